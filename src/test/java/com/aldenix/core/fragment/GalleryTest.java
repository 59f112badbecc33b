/*
 * Robolectric tests for the media gallery and the sending of pictures. Each test signs Ann up,
 * creates a group or feed, starts the hub and opens the gallery, either with ActionToGallery or
 * through the app's own pickers. It then checks the pager's pages, the stored messages or the
 * voice-note files. Helpers create the chat, post feed album messages with set times, open a group
 * on the hub and list recorded voice notes. Photos are real PNG files written on the host with
 * javax ImageIO.
 */
package com.aldenix.core.fragment;

import android.Manifest;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.aldenix.core.R;
import com.aldenix.core.activity.HomePageActivity;
import com.aldenix.core.app.DeviceMedia;
import com.aldenix.core.app.Session;
import com.aldenix.core.db.dataAccess.MessageDataAccess;
import com.aldenix.core.helper.DateTimeHelper;
import com.aldenix.core.managers.SHMessageManager;
import com.aldenix.core.managers.SHOperationManager;
import com.aldenix.core.managers.SHUserManager;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.managers.utils.MessageUtils;
import com.aldenix.core.managers.utils.RxFbUtils;
import com.aldenix.core.model.Channel;
import com.aldenix.core.model.Feed;
import com.aldenix.core.model.Gallery;
import com.aldenix.core.model.Message;
import com.aldenix.core.mvp.presenter.GalleryPresenter;
import com.aldenix.core.ui.navigation.actions.ActionGoChat;
import com.aldenix.core.ui.navigation.actions.ActionToGallery;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import javax.imageio.ImageIO;

import static com.aldenix.core.app.Session.top;
import static com.aldenix.core.app.Session.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A photo picked in a chat opens in the gallery, gets a caption and is sent into the chat; "Select media" hands the
 * gallery only the photos still picked; a voice note still recording is dropped when the page changes; a feed's
 * gallery keeps each album together.
 * Native graphics, as the photo is decoded into the pipeline's pooled bitmaps.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest {

    @Test
    public void pickedPhotoIsSentIntoTheChat() throws Exception {
        Channel chat = newChat("Photos");
        HomePageActivity activity = open(chat);

        // An 8 by 8 blank RGB image written to the app's cache as a PNG gives the gallery a
        // decodable local file.
        File png = new File(activity.getCacheDir(), "photo.png");
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
        Gallery gallery = new Gallery();
        gallery.setStreamBase(chat);
        // The media list is a mutable ArrayList wrapping the single photo.
        gallery.setMedias(new ArrayList<>(Collections.singletonList(MediaUtils.INSTANCE.mediaData(Uri.fromFile(png), false))));
        activity.navigate(new ActionToGallery(gallery, ActionToGallery.Type.SEND));
        waitFor(() -> top(activity) instanceof GalleryFragment);

        View page = top(activity).requireView();
        ViewPager pager = page.findViewById(R.id.pager);
        // The pager holds one page per media item, so a single photo gives a count of 1.
        waitFor(() -> pager.getAdapter().getCount() == 1);
        ((EditText) page.findViewById(R.id.etCaption)).setText("Sunset");
        page.findViewById(R.id.send_image_view).performClick();
        // Sending closes the gallery and returns to the hub.
        waitFor(() -> top(activity) instanceof MainHomeFragment);

        // The photo is encoded through Fresco's image pipeline and uploaded; the message then
        // leaves its uploading state and the server holds it with the media's url.
        Message[] sent = new Message[1];
        waitFor(() -> {
            // Reads every locally stored message on the io scheduler and blocks for the result.
            // The last one in the chat wins.
            for (Message message : Single.fromCallable(() -> MessageDataAccess.getMessageDao().getAll())
                    .subscribeOn(Schedulers.io()).blockingGet()) {
                if (chat.getId().equals(message.getStreamId())) sent[0] = message;
            }
            return sent[0] != null && !sent[0].isUploading();
        });
        assertEquals("Sunset", sent[0].getCaption());
        // The server copy is read back and decoded, so caption and content are compared with what
        // was stored remotely.
        Message stored = MessageUtils.INSTANCE.decode(Session.await(RxFbUtils.INSTANCE.observeSingleValueEvent(
                SHMessageManager.INSTANCE.referenceFor(sent[0]))));
        assertEquals("Sunset", stored.getCaption());
        assertEquals(sent[0].getContent(), stored.getContent());
        // The content must now be an http url. The content itself is passed as the assertion
        // message, so a failure shows it.
        assertTrue(sent[0].getContent(), sent[0].getContent().startsWith("http"));
    }

    /** Ann taps a photo of her feed where two albums were posted interleaved; the gallery pages each album whole, newest album first. */
    @Test
    public void feedGalleryKeepsEachAlbumTogetherNewestAlbumFirst() throws Exception {
        Session.signUp("Ann");
        Feed feed = new Feed();
        feed.setName("Ann news");
        Session.await(SHOperationManager.INSTANCE.createFeed(feed).toSingleDefault(feed));
        waitFor(() -> feed.getId().equals(SHUserManager.INSTANCE.getCachedUser().getFeedId()));
        // Album a's photos posted at minutes 1 and 3, album b's at minutes 2 and 4.
        long t = System.currentTimeMillis() - 3_600_000;
        // Both album messages are stamped at t. The photos follow at t plus 1, 2, 3 and 4 minutes,
        // alternating between a and b.
        Message a = post(feed, null, "a", t), b = post(feed, null, "b", t);
        post(feed, a, "a1", t + 60_000);
        post(feed, b, "b1", t + 120_000);
        post(feed, a, "a2", t + 180_000);
        post(feed, b, "b2", t + 240_000);

        HomePageActivity activity = Session.startOnMainHub();
        activity.navigate(new ActionGoChat(feed, ActionGoChat.Type.FROM_MAIN));
        waitFor(() -> top(activity) instanceof FeedFragment && top(activity).getView() != null);
        View[] photo = new View[1];
        waitFor(() -> {
            RecyclerView album = top(activity).requireView().findViewById(R.id.merge_list);
            // The first child of merge_list is taken as the album's first photo cell.
            return album != null && (photo[0] = album.getChildAt(0)) != null;
        });
        long down = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at (1, 1) inside the cell make a plain tap, not a long
        // press.
        photo[0].dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 1, 1, 0));
        photo[0].dispatchTouchEvent(MotionEvent.obtain(down, down + 50, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> top(activity) instanceof GalleryFragment && top(activity).getView() != null);

        ViewPager pager = top(activity).requireView().findViewById(R.id.pager);
        // Four pages, one for each photo. The two album messages themselves are not pages.
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 4);
        GalleryPresenter gallery = (GalleryPresenter) ((GalleryFragment) top(activity)).getPresenterBase();
        List<String> pages = new ArrayList<>();
        for (int i = 0; i < 4; i++) pages.add(gallery.getItemState(i).getMessage().getCaption());
        // Expected order: album b's photos, posted at minutes 2 and 4, then album a's, posted at
        // minutes 1 and 3. Each album stays in posting order.
        assertEquals(Arrays.asList("b1", "b2", "a1", "a2"), pages);
    }

    @Test
    public void photoTakenBackOutOfSelectMediaIsNotInTheGallery() throws Exception {
        Channel chat = newChat("Album");
        // Installs three media items on the device; the grid below must show three cells.
        DeviceMedia.install(3);
        HomePageActivity activity = open(chat);
        Session.tap(activity, R.id.llphoto);
        Session.answer(activity.getString(R.string.select_media));
        waitFor(() -> top(activity) instanceof PhotoLibraryFragment && top(activity).getView() != null);

        // Three photos picked, then the first tapped again (its cell redrawn since) to take it back out.
        RecyclerView grid = top(activity).requireView().findViewById(R.id.recyclerview);
        waitFor(() -> grid.getChildCount() == 3);
        // Cells 0, 1 and 2 are picked, then cell 0 again to unpick it. Idling after each click
        // lets the cell redraw before the next one.
        for (int i : new int[]{0, 1, 2, 0}) {
            assertTrue(grid.getChildAt(i).findViewById(R.id.media_thumbnail).performClick());
            Session.idle();
        }
        Session.tap(activity, R.id.tvDone);
        waitFor(() -> top(activity) instanceof GalleryFragment && top(activity).getView() != null);
        ViewPager pager = top(activity).requireView().findViewById(R.id.pager);
        waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // Only the two photos still picked reach the gallery.
        assertEquals(2, pager.getAdapter().getCount());
    }

    /** Ann starts a voice note on the first of two photos and swipes on: it is dropped, and the next page records afresh. */
    @Test
    public void swipingAwayWhileRecordingDropsTheVoiceNote() throws Exception {
        Channel chat = newChat("Voices");
        HomePageActivity activity = open(chat);
        // Audio permission is granted up front so that recording can start.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ArrayList<MediaUtils.MediaData> photos = new ArrayList<>();
        for (String name : new String[]{"one.png", "two.png"}) {
            File png = new File(activity.getCacheDir(), name);
            ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", png);
            photos.add(MediaUtils.INSTANCE.mediaData(Uri.fromFile(png), false));
        }
        Gallery gallery = new Gallery();
        gallery.setStreamBase(chat);
        gallery.setMedias(photos);
        activity.navigate(new ActionToGallery(gallery, ActionToGallery.Type.SEND));
        waitFor(() -> top(activity) instanceof GalleryFragment && top(activity).getView() != null);

        View actions = top(activity).requireView().findViewById(R.id.tools_container);
        ViewPager pager = top(activity).requireView().findViewById(R.id.pager);
        // Polls until the recording control is found and clicked.
        waitFor(() -> Session.click(actions, activity.getString(R.string.recording)));
        // The first .m4a file in the cache is taken as the note being recorded.
        File note = voiceNotes(activity)[0];
        // Moving to page two and idling must delete the unfinished note.
        pager.setCurrentItem(1);
        Session.idle();
        assertFalse(note.exists());
        // On the new page, a new recording starts and stops normally.
        assertTrue(Session.click(actions, activity.getString(R.string.recording)));
        assertTrue(Session.click(actions, activity.getString(R.string.stop)));
    }

    /** Ann's post with this caption into her feed, stamped at this time: an album of two photos, or (album given) a photo of it. */
    private static Message post(Feed feed, Message album, String caption, long at) throws InterruptedException {
        Message message = SHMessageManager.INSTANCE.prepareMessage(feed, null, SHUserManager.INSTANCE.getCachedUser(), null);
        // An album is a "merge" message with a count of 2 and empty content. A photo is a "photo"
        // message that points to its album by mergeId and carries a file url built from its own
        // id.
        message.setType(album == null ? "merge" : "photo");
        message.setMergeCount(album == null ? 2 : 0);
        message.setMergeId(album == null ? null : album.getId());
        message.setContent(album == null ? "" : "file:///sdcard/DCIM/" + message.getId() + ".png");
        message.setCaption(caption);
        // The UTC timestamp and the server time are both set from the same instant, at.
        message.setTimestamp(DateTimeHelper.getTimeInUTC(new Date(at)));
        message.setServerTs(at);
        Session.write(SHMessageManager.INSTANCE.sendMessage(message));
        return message;
    }

    /** Ann, signed up, with a group of her own by that name. */
    private static Channel newChat(String name) throws InterruptedException {
        Session.signUp("Ann");
        Channel chat = new Channel();
        chat.setName(name);
        return Session.await(SHOperationManager.INSTANCE.createChannelWithUsers(chat, Collections.emptyList(), true).toSingleDefault(chat));
    }

    /** The voice notes recorded into the app's cache (the external one when mounted). */
    private static File[] voiceNotes(HomePageActivity activity) {
        // Uses the external cache when it is available and the internal cache otherwise.
        File dir = activity.getExternalCacheDir() != null ? activity.getExternalCacheDir() : activity.getCacheDir();
        return dir.listFiles((folder, name) -> name.endsWith(".m4a"));
    }

    private static HomePageActivity open(Channel chat) throws InterruptedException {
        HomePageActivity activity = Session.startOnMainHub();
        activity.navigate(new ActionGoChat(chat, ActionGoChat.Type.FROM_MAIN));
        // Returns once the group's chat screen is on top.
        waitFor(() -> top(activity) instanceof GroupFragment);
        return activity;
    }
}
