/*
 * Abstract base for editing a stream's name and picture. It tracks the selected image, whether
 * that image is a temporary file to delete when it is replaced, and whether the existing image was
 * removed, and it sets the image preview's visibility on the view. setup must run first: it
 * records the channel type, stream and original name that later methods compare against, then
 * calls the subclass hooks for title and image. Saving goes through the subclass's
 * updateInformation, which handleClick calls. A forum linked to a feed cannot change its picture.
 */
package com.aldenix.core.mvp.presenter.base;

import android.net.Uri;

import com.aldenix.core.base.PresenterBase;
import com.aldenix.core.managers.enums.ChannelType;
import com.aldenix.core.managers.utils.MediaUtils;
import com.aldenix.core.model.Forum;
import com.aldenix.core.model.base.StreamBase;
import com.aldenix.core.mvp.view.contract.base.EditProfileBaseFragmentView;

public abstract class EditProfileBasePresenter extends PresenterBase
{
    private final String TAG = EditProfileBasePresenter.class.getSimpleName();
    protected ChannelType channelType;
    protected StreamBase streamBase;

    /**
     * When selectedImageTemp is true, this file is deleted through MediaUtils whenever it is
     * replaced or removed.
     */
    protected Uri selectedImage = null;

    /**
     * Whether the stream already has an image; this class never sets it, so it stays false unless
     * a subclass sets it.
     */
    protected boolean hasImage = false;
    protected boolean selectedImageTemp = false;
    /**
     * Cleared again when updateSelectedImage gets a non-null image, and read by hasImage.
     */
    protected boolean imageRemoved = false;
    /**
     * Set only by setImageRemoved and read only by onBackButtonClick, where it asks for
     * confirmation.
     */
    protected boolean imageRemovedSave = false;
    protected boolean skipNoImage = false;
    protected boolean skipNoWallpaper = false;
    protected boolean isFeedForum = false;
    protected String originalName = null;

    public EditProfileBasePresenter(EditProfileBaseFragmentView view)
    {
        super(view);
    }

    public void setSkipNoImage(boolean skipNoImage) {
        this.skipNoImage = skipNoImage;
    }

    public void setSkipNoWallpaper(boolean skipNoWallpaper) {
        this.skipNoWallpaper = skipNoWallpaper;
    }

    public boolean isSkipNoImage()
    {
        return skipNoImage;
    }
    public boolean isSkipNoWallpaper()
    {
        return skipNoWallpaper;
    }

    protected void updateImageUi(String profileImage, String cacheKey)
    {
        EditProfileBaseFragmentView myView = (EditProfileBaseFragmentView)getViewAs();
        if (myView == null)
            return;
        if (profileImage != null)
        {
            myView.setTempImageVisibility(true);
            myView.updateImageView(profileImage, cacheKey);
        }
        else
            myView.setTempImageVisibility(false);
    }

    protected void updateImageUi(Uri profileImage)
    {
        EditProfileBaseFragmentView myView = (EditProfileBaseFragmentView)getViewAs();
        if (myView == null)
            return;
        if (profileImage != null)
        {
            myView.setTempImageVisibility(true);
            myView.updateImageView(profileImage);
        }
        else
            myView.setTempImageVisibility(false);
    }

    protected abstract void setUpTitle();

    public abstract void setupProfileImage();

    public abstract void updateInformation(String name);

    //Here we setup the basic information about the stream.
    public void setup(StreamBase streamBase, ChannelType type)
    {
        EditProfileBaseFragmentView myView = (EditProfileBaseFragmentView)getViewAs();
        // With no attached view, nothing is recorded, not even the stream or the channel type.
        if (myView == null) return;

        this.channelType = type;
        this.streamBase = streamBase;

        // Reset on every setup so that a previous forum's flag does not carry over.
        isFeedForum = false;

        if (streamBase != null)
        {
            originalName = streamBase.getName();
        }

        // Don't let a feed forum update the cover image - it comes from the feed anyway.
        if (this.streamBase instanceof Forum)
        {
            Forum forum = (Forum)this.streamBase;

            // A forum with a non-empty feed id counts as a feed forum: showPhotoSelection returns
            // early and the preview below stays hidden.
            if (forum.getFeedId() != null && !forum.getFeedId().isEmpty())
            {
                isFeedForum = true;
            }
        }

        setUpTitle();
        setupProfileImage();
        updateProfileImage();
        // For example, a new selection with no removal on a feed forum still hides the preview,
        // because isFeedForum is true.
        myView.setTempImageVisibility(hasImage() && !isFeedForum);
    }

    public void showPhotoSelection()
    {
        if (isFeedForum) return;

        EditProfileBaseFragmentView myView = (EditProfileBaseFragmentView)getViewAs();
        if (myView == null) return;

        myView.openProfileImageUpdateDialog(hasImage());
    }

    public void setImageRemoved()
    {
        EditProfileBaseFragmentView myView = (EditProfileBaseFragmentView)getViewAs();
        if (myView == null) return;

        // A temporary file is deleted before its reference is dropped; a non-temporary one is left
        // in place.
        if (selectedImage != null && selectedImageTemp)
            MediaUtils.getInstance().deleteMedia(selectedImage);

        selectedImage = null;
        selectedImageTemp = false;
        imageRemoved = true;
        imageRemovedSave = true;

        // If the view already reports an image change, the removal is not kept as a pending change
        // for the back-button check.
        if (myView.isImageChange())
            imageRemovedSave = false;

        myView.setTempImageVisibility(false);
        myView.updateImageView(null);
    }

    public void onBackButtonClick(String name)
    {
        EditProfileBaseFragmentView myView = (EditProfileBaseFragmentView)getViewAs();
        if (myView == null) return;

        // Confirmation is asked for when the name differs from the original, when there is an
        // image and the view reports a change, or when a removal is pending. Otherwise the edit is
        // cancelled; for example, original name "A" with "A" typed and nothing else changed
        // cancels.
        if (originalName != null && !originalName.equals(name))
            myView.confirmUpdateDialog();
        else if (hasImage() && myView.isImageChange())
            myView.confirmUpdateDialog();
        else if (imageRemovedSave)
            myView.confirmUpdateDialog();
        else
            myView.onCancelClick();
    }

    public void updateSelectedImage(Uri selectedUri, boolean tempImage)
    {
        EditProfileBaseFragmentView myView = (EditProfileBaseFragmentView)getViewAs();
        if (myView == null) return;

        if (selectedImage != null && selectedImageTemp)
            MediaUtils.getInstance().deleteMedia(selectedImage);

        selectedImage = selectedUri;
        selectedImageTemp = tempImage;
        // Selecting null counts as removing the image.
        imageRemoved = (selectedUri == null);
        updateImageUi(selectedImage);

        myView.setTempImageVisibility(selectedImage != null);
    }

    public void handleClick(String name)
    {
        updateInformation(name);
    }

    public void updateProfileImage()
    {
        EditProfileBaseFragmentView myView = (EditProfileBaseFragmentView)getViewAs();
        if (myView == null)
            return;

        // A selected image is shown first; otherwise a forum always hides the preview, and other
        // types show it only when there is no existing image.
        if (selectedImage != null)
            updateImageUi(selectedImage);
        else if (channelType == ChannelType.FORUM)
            myView.setTempImageVisibility(false);
        else
            myView.setTempImageVisibility(!hasImage);
    }

    public Uri getSelectedImage() {
        return selectedImage;
    }

    public boolean isSelectedImageTemp() {
        return selectedImageTemp;
    }

    public boolean isImageRemoved() {
        return imageRemoved;
    }

    public boolean hasImage() {
        // For example, with hasImage true and imageRemoved true this returns false; a later
        // non-null selection clears imageRemoved, so it returns true again.
        return !imageRemoved && (hasImage || selectedImage != null);
    }

    public boolean checkNextEnable(String name)
    {
        // Always true here; subclasses may override it to check the name.
        return true;
    }
}
