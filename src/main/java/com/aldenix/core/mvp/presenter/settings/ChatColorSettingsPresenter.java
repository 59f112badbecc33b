/*
 * Lets the user choose light or dark text colours for a chat palette and saves the choice. The
 * palette comes from the given StreamBase, or, when none is given, from the cached user's
 * background data for the channel type. setup picks combined or separate mode and shows the
 * current palette in the view. The select methods edit a copy of the palette, and updatePalette
 * saves it, going back to the chat on success.
 */
package com.aldenix.core.mvp.presenter.settings;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.config.Configs;
import com.aldenix.core.managers.SHChannelManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.UserUtils;
import com.aldenix.core.model.User;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.view.contract.ChatColorSettingsFragmentView;
import com.aldenix.core.ui.navigation.actions.ActionBackChat;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class ChatColorSettingsPresenter extends PresenterBase {

    /**
     * A null base means the palette belongs to the cached user's wallpaper for type rather than to
     * a channel.
     */
    private StreamBase base;
    private ChannelType type;
    /**
     * When true, text and header are set as one choice, and each text choice resets the header
     * dark flag to null.
     */
    boolean combined = false;

    public ChatColorSettingsPresenter(ChatColorSettingsFragmentView view) {
        super(view);
    }


    /**
     * Returns null only when base is null and no user is cached. Callers treat that as nothing to
     * show or change.
     */
    private StreamPalette getPalette(){

        if ( base == null ){
            User user = SHUserManager.getInstance().getCachedUser();

            if ( user == null )
                return null;

            return UserUtils.getUserBackgroundData(user, type).getPalette();
        }

        return base.getPalette();

    }


    public void setup(StreamBase base, ChannelType type){

        ChatColorSettingsFragmentView view = getViewAs();
        if ( view == null )
            return;

        this.base = base;
        this.type = type;

        // Combined mode covers user wallpapers and every channel type except FEED. Only a FEED
        // channel gets separate header control.
        if (base == null || type != ChannelType.FEED ) {
            combined = true;
            view.configureCombined();
        } else {
            combined = false;
            view.configureSeparate();
        }

        updateTextColors();


    }

    /**
     * Item indexes: 0 is light text, 1 is dark text, -1 is no selection. Example: a palette with a
     * background and dark text selects text item 1, and with base null the header item is always
     * -1.
     */
    private void updateTextColors(){

        ChatColorSettingsFragmentView view = getViewAs();
        if ( view == null )
            return;

        StreamPalette palette = getPalette();

        if ( palette == null ){
            view.selectTextColorItem(-1);
            view.selectHeaderColorItem(-1);
            return;
        }

        if ( StreamPalette.hasBackground(palette)){
            boolean darkText = StreamPalette.isDarkText(palette);
            if ( darkText )
                view.selectTextColorItem(1);
            else view.selectTextColorItem(0);
        }
        else view.selectTextColorItem(-1);

        if (base == null ) {
            view.selectHeaderColorItem(-1);
        } else if ( StreamPalette.hasBackground(palette) || StreamPalette.hasHeaderBackground(palette) ){
            boolean darkText = StreamPalette.isDarkHeaderText(palette);
            if ( darkText )
                view.selectHeaderColorItem(1);
            else view.selectHeaderColorItem(0);
        }
        else view.selectHeaderColorItem(-1);
    }

    public void selectTextColorOption(int which){

        StreamPalette palette = getPalette();
        if ( palette == null )
            return;

        // Edits go to palette.copy(), and only updatePalette stores the result.
        palette = palette.copy();

        // Any value other than 0 means dark.
        if ( which == 0 ){
            palette.setTextColorDark(false);
            if (combined)
                palette.setHeaderTextColorDark(null);
        }
        else {
            palette.setTextColorDark(true);
            if (combined)
                palette.setHeaderTextColorDark(null);
        }

        updatePalette(palette);
    }

    public void selectHeaderColorOption(int which){

        StreamPalette palette = getPalette();
        if ( palette == null )
            return;

        palette = palette.copy();

        if ( which == 0 ){
            palette.setHeaderTextColorDark(false);
        }
        else {
            palette.setHeaderTextColorDark(true);
        }

        updatePalette(palette);
    }

    public void updatePalette(StreamPalette palette){

        ChatColorSettingsFragmentView view = getViewAs();
        if ( view == null )
            return;

        Completable completable;

        // Channel palettes are saved through the channel manager. Wallpaper palettes need a cached
        // user; without one nothing is saved and no error is shown.
        if ( base != null ){
            completable = SHChannelManager.getInstance().updateChannelPalette(base, palette);
        }else {

            User user = SHUserManager.getInstance().getCachedUser();
            if ( user == null )
                return;

            completable = SHUserManager.getInstance().updateWallpaperPalette(user, type, palette);
        }

        // The save is limited to Configs.OPERATION_TIMEOUT seconds. A timeout shows the connection
        // error dialog, any other failure shows the global one, and success returns to the chat.
        Disposable d = completable.timeout(Configs.OPERATION_TIMEOUT, TimeUnit.SECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .compose(view.getOperationHelper().getComposeCompletable())
                .subscribe(
                        () -> getView().navigate(new ActionBackChat()),
                        error -> {

                            if ( error instanceof TimeoutException )
                                view.showInternetConnectionErrorDialog();
                            else view.showGlobalErrorDialog();

                        }
                );

        baseCompositeSubscription.add(d);


    }
}
