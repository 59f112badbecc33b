/*
 * Base holder for chat message cells. It owns a CellBasePresenter, a text-object detector that
 * styles and filters links, tags, phone numbers and email addresses in message text, and a map of
 * child item views keyed by slot. The detector asks the holder's protected hooks first and falls
 * back to the TextControllerDetector defaults when a hook returns null or the holder reference is
 * cleared, so subclasses customize text by overriding those hooks. Children arrive through
 * attachItem, which places them in containers the subclass supplies via containerForSlot and links
 * their presenters to this one. The remaining view-contract methods are empty for subclasses to
 * fill.
 */
package com.aldenix.core.viewholders.cells;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.helper.tagging.TextController;
import com.aldenix.core.helper.tagging.TextControllerDetector;
import com.aldenix.core.model.Message;
import com.aldenix.core.model.base.PacketBase;
import com.aldenix.core.model.base.StreamPalette;
import com.aldenix.core.mvp.presenter.cells.CellPresenter;
import com.aldenix.core.mvp.presenter.cells.base.CellBasePresenter;
import com.aldenix.core.mvp.view.contract.cells.CellBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellItemBaseView;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;

import java.lang.ref.WeakReference;
import java.util.HashMap;

public class CellBaseViewHolder extends RecyclerView.ViewHolder implements CellBaseView {

    private final CellBasePresenter presenter;
    private final TextController.ObjectDetector detector;
    /**
     * Holds one child per slot; attaching again to the same slot replaces the earlier entry.
     */
    private final HashMap<CellParentView.Slot, CellItemBaseView> childViews = new HashMap<>();
    protected CellParentView.Appearance appearance;
    protected WeakReference<Context> context;


    public CellBaseViewHolder(View itemView, CellParentView.Appearance appearance) {
        super(itemView);

        // The detector reads the holder through this weak reference and uses its own default
        // behavior once the reference is cleared.
        final WeakReference<CellBaseViewHolder> ref = new WeakReference<>(this);
        this.context = new WeakReference<>(itemView.getContext());
        this.appearance = appearance;
        // createPresenter is overridable and runs inside this constructor, before any subclass
        // field initializer or constructor body. An override may use appearance and context, which
        // are already set, but must not rely on subclass fields.
        presenter = createPresenter();

        // Link typing, tag testing and selection read the message from the presenter captured
        // here, not through the weak holder reference.
        final CellBasePresenter lambdaP = presenter;
        detector = new TextControllerDetector() {
            @Override
            public boolean isTypeAllowed(ObjectType type) {
                CellBaseViewHolder vh = ref.get();
                return vh != null ? vh.isTextObjectTypeAllowed(type) : super.isTypeAllowed(type);
            }

            @Override
            public Integer colorForType(ObjectType type) {
                CellBaseViewHolder vh = ref.get();
                Integer value;
                // Every style hook follows the same pattern: the assignment inside the condition
                // keeps the hook's value, and a null value means the detector default is used.
                return vh != null && (value = vh.colorForTextObjectType(type)) != null ? value : super.colorForType(type);
            }

            @Override
            public Integer styleForType(ObjectType type) {
                CellBaseViewHolder vh = ref.get();
                Integer value;
                return vh != null && (value = vh.styleForTextObjectType(type)) != null ? value : super.styleForType(type);
            }

            @Override
            public Integer sizeForType(ObjectType type) {
                CellBaseViewHolder vh = ref.get();
                Integer value;
                return vh != null && (value = vh.sizeForTextObjectType(type)) != null ? value : super.sizeForType(type);
            }

            @Override
            public Boolean underlineForType(ObjectType type) {
                CellBaseViewHolder vh = ref.get();
                Boolean value;
                return vh != null && (value = vh.underlineForTextObjectType(type)) != null ? value : super.underlineForType(type);
            }

            @Override
            public ObjectType linkType(String link) {
                Message message = lambdaP.getMessage();
                // A link that occurs case-insensitively in the URL of a message with numeric type
                // 3 is shown as the primary link. With no message, the detector's default is
                // used.
                if (message != null && message.getNumType() == PacketBase.TYPE_LINK_PREVIEW &&
                        message.getUrl() != null &&
                        message.getUrl().toLowerCase().contains(link.toLowerCase()))
                    return ObjectType.LINK_PRIMARY;

                return super.linkType(link);
            }

            @Override
            public String replacementForObject(TextObject textObject) {
                CellBaseViewHolder vh = ref.get();
                String value;
                return vh != null && (value = vh.replacementForTextObject(textObject)) != null ? value : super.replacementForObject(textObject);
            }

            @Override
            public boolean testObject(TextObject obj) {
                // A user tag counts as an object only when the presenter's current message has a
                // tag for that value. With no message the tag is rejected, and every other type
                // uses the detector's own test.
                if (obj.getType() == ObjectType.USER_TAG) {
                    Message message = lambdaP.getMessage();
                    if (message == null)
                        return false;

                    return message.getUserTag(obj.getValue()) != null;
                }
                return super.testObject(obj);
            }

            @Override
            public void onTextControllerObjectSelected(TextController controller, Object identity) {
                // Selection is forwarded even when there is no current message; a long click needs
                // a message and is dropped otherwise.
                lambdaP.handleSelectObject(identity);
            }

            @Override
            public void onTextControllerObjectLongClick(TextController controller, Object identity) {
                Message message = lambdaP.getMessage();
                if (message == null)
                    return;

                lambdaP.handleLongOn(message, identity);
            }
        };
    }

    /**
     * Null means no override, so the detector's own color is used.
     */
    protected Integer colorForTextObjectType(TextControllerDetector.ObjectType type) {
        return null;
    }

    protected Integer sizeForTextObjectType(TextControllerDetector.ObjectType type) {
        // Converts 13sp to pixels with the display's scaledDensity, for example 13 × 2.0 = 26 px,
        // truncated by the int cast. All three branches give the same size, and any other type
        // returns null so the detector default is kept.
        if (type == TextControllerDetector.ObjectType.LINK ||
                type == TextControllerDetector.ObjectType.LINK_PRIMARY)
            return (int) (13.0f * itemView.getContext().getResources().getDisplayMetrics().scaledDensity);
        else if (type == TextControllerDetector.ObjectType.HASH_TAG ||
                type == TextControllerDetector.ObjectType.USER_TAG)
            return (int) (13.0f * itemView.getContext().getResources().getDisplayMetrics().scaledDensity);
        else if (type == TextControllerDetector.ObjectType.PHONE_NUMBER ||
                type == TextControllerDetector.ObjectType.EMAIL_ADDRESS)
            return (int) (13.0f * itemView.getContext().getResources().getDisplayMetrics().scaledDensity);
        return null;
    }

    protected Integer styleForTextObjectType(TextControllerDetector.ObjectType type) {
        // These six detected types are drawn bold; any other type falls through to the detector's
        // style.
        if (type == TextControllerDetector.ObjectType.LINK ||
                type == TextControllerDetector.ObjectType.LINK_PRIMARY ||
                type == TextControllerDetector.ObjectType.USER_TAG ||
                type == TextControllerDetector.ObjectType.HASH_TAG ||
                type == TextControllerDetector.ObjectType.EMAIL_ADDRESS ||
                type == TextControllerDetector.ObjectType.PHONE_NUMBER)
            return Typeface.BOLD;

        return null;
    }

    protected Boolean underlineForTextObjectType(TextControllerDetector.ObjectType type) {
        return null;
    }

    protected String replacementForTextObject(TextControllerDetector.TextObject textObject) {
        return null;
    }

    /**
     * Every type is allowed in the base holder, and the detector's isTypeAllowed returns this
     * answer while the holder is still reachable.
     */
    protected boolean isTextObjectTypeAllowed(TextControllerDetector.ObjectType type) {
        return true;
    }

    protected CellBasePresenter createPresenter() {
        return new CellBasePresenter(this);
    }

    public CellBasePresenter getPresenter() {
        return presenter;
    }

    public TextController.ObjectDetector getDetector() {
        return detector;
    }

    @Override
    public void attachItem(CellItemBaseView itemView, CellParentView.Slot slot) {
        if (itemView == null)
            return;

        // The child is recorded before the container check, so getAttachedItem returns it even
        // when the slot has no container.
        childViews.put(slot, itemView);

        ViewGroup container = containerForSlot(slot);
        // The base containerForSlot always returns null, so in this class children are only
        // recorded: they are never laid into a container or linked to the presenter.
        if (container == null)
            return;

        // The child is laid into the container before its presenter is linked to this cell's
        // presenter.
        itemView.attachToCell(this, container, appearance, slot);
        itemView.getPresenter().setParentPresenter(presenter);
    }

    protected ViewGroup containerForSlot(CellParentView.Slot slot) {
        return null;
    }

    @Override
    public int getMaxWidth() {
        // Full display width in pixels, taken from the context held weakly since construction.
        return context.get().getResources().getDisplayMetrics().widthPixels;
    }

    @Override
    public CellItemBaseView getAttachedItem(CellParentView.Slot slot) {
        return childViews.get(slot);
    }

    @Override
    public CellParentView.Appearance getAppearance() {
        return appearance;
    }

    /**
     * This and the contract methods below are no-ops here. Subclasses that support highlighting,
     * read markers, alignment, tools, forwarding or palettes override them.
     */
    @Override
    public void highlight() {

    }

    @Override
    public void setLastRead(Integer index) {

    }

    @Override
    public void setMark(int markState) {

    }

    @Override
    public void updateMessage(Message message) {

    }

    @Override
    public void attach() {

    }

    @Override
    public void detach() {

    }

    /**
     * The base unbind does no cleanup: the presenter, the detector and the childViews map keep
     * their contents.
     */
    @Override
    public void unbind() {

    }

    @Override
    public void setupAlignment(Message message, boolean revertScrolling) {

    }

    @Override
    public void setTool(CellPresenter.Tool tool) {

    }

    @Override
    public void setBackgroundResource(CellParentView.Slot slot, int resId) {

    }

    @Override
    public void updateLayoutParams(CellParentView.Slot slot, boolean required, boolean withAttachedImage) {

    }

    @Override
    public void showForward(boolean animated) {
    }

    @Override
    public void hideForward(boolean animated) {
    }

    @Override
    public void showTool(boolean animated) {
    }

    @Override
    public void hideTool(boolean animated) {
    }

    @Override
    public void setStreamPalette(StreamPalette palette) {

    }


}
