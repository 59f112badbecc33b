/*
 * Shows one media item as a square grid cell: a Fresco-loaded thumbnail, a GIF badge, a video icon
 * with its duration, and an optional numbered selection frame. Callers call preBindMedia first,
 * because both image loading and click forwarding read the PreBindInfo. They then call bindMedia
 * for each item, which clears the selection and refreshes the badges and image. Thumbnail taps go
 * through onClick, which runs the Embrace pre-click hook, then handleClick, which passes them to
 * the registered OnMediaGridClickListener along with the item and view holder.
 */
package com.aldenix.core.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.format.DateUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.aldenix.core.R;
import com.aldenix.core.helper.FrescoHelper;
import com.aldenix.core.model.Item;

import io.embrace.android.embracesdk.ViewSwazzledHooks;

import java.util.Locale;
import java.util.Objects;

public class MediaGrid extends SquareFrameLayout implements View.OnClickListener {

    private SimpleDraweeView mThumbnail;
    private ImageView mGifTag;
    private ImageView video_icon;
    private TextView mVideoDuration;
    private RoundedFrameLayout mSelectedFrame;
    private TextView mSelectedText;
    /**
     * Zero-based position in the selection order; any negative value means not selected and hides
     * the frame.
     */
    private int selectedPos = -1;
    /**
     * Content URI of the last image loaded, kept across rebinds so setImage can skip reloading
     * when a recycled cell gets the same item again.
     */
    private Uri prevUri = null;

    private Item mMedia;
    private PreBindInfo mPreBindInfo;
    private OnMediaGridClickListener mListener;
    static long $_classId=2016089308;

    public MediaGrid(Context context) {
        super(context);
        init(context);
    }

    public MediaGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.media_grid_content, this, true);
        video_icon=(ImageView) findViewById(R.id.video_icon);
        mThumbnail = (SimpleDraweeView) findViewById(R.id.media_thumbnail);
        mGifTag = (ImageView) findViewById(R.id.gif);
        mVideoDuration = (TextView) findViewById(R.id.video_duration);
        mSelectedFrame = (RoundedFrameLayout) findViewById(R.id.selected_frame);
        mSelectedText = (TextView) findViewById(R.id.selected_text);

        mThumbnail.setOnClickListener(this);
    }

    /**
     * Only thumbnail clicks are forwarded, and only while a listener is set; the view holder comes
     * from the PreBindInfo, so preBindMedia must have run before the first click.
     */
    private void handleClick(View v) {
        if (mListener != null) {
            if (v == mThumbnail) {
                mListener.onThumbnailClicked(mThumbnail, mMedia, mPreBindInfo.mViewHolder);
            }
        }
    }

    public void preBindMedia(PreBindInfo info) {
        mPreBindInfo = info;
    }

    public void bindMedia(Item media) {
        mMedia = media;
        // Every bind resets the cell to unselected, so a caller that wants a number shown must
        // call setSelectedPos after bindMedia.
        setSelectedPos(-1);
        setGifTag();
        setImage();
        setVideoDuration();
    }
    public void setSelectedPos(int pos){
        selectedPos=pos;
        if(selectedPos<0)
            mSelectedFrame.setVisibility(View.GONE);
        else {
            mSelectedFrame.setVisibility(View.VISIBLE);
            // Shown 1-based: position 0 displays "1" and position 4 displays "5"; Locale.ENGLISH
            // keeps the digits ASCII whatever the device locale.
            mSelectedText.setText(String.format(Locale.ENGLISH,"%d",selectedPos+1));
        }
    }
    public Item getMedia() {
        return mMedia;
    }

    private void setGifTag() {
        mGifTag.setVisibility(mMedia.isGif() ? VISIBLE : GONE);
    }

    private void setImage() {
        // A null prevUri means nothing has loaded yet, so the first bind always loads; later binds
        // load only when the URI changed, so rebinding the same item keeps the current image
        // without a new request.
        if (prevUri == null || !Objects.equals(prevUri, mMedia.getContentUri())) {
            prevUri = mMedia.getContentUri();
            FrescoHelper .loadInto( mThumbnail)
                    .uri( prevUri)
                    .resize( ResizeOptions.forDimensions(mPreBindInfo.mResize,mPreBindInfo.mResize))
                    .load();
        }
    }

    private void setVideoDuration() {
        if (mMedia.isVideo()) {
            video_icon.setVisibility(VISIBLE);
            mVideoDuration.setVisibility(VISIBLE);
            // duration is treated as milliseconds and divided by 1000 into the seconds
            // formatElapsedTime expects; for example 75000 gives 75 seconds, shown as "01:15".
            mVideoDuration.setText(DateUtils.formatElapsedTime(mMedia.duration / 1000));
        } else {
            video_icon.setVisibility(GONE);
            mVideoDuration.setVisibility(GONE);
        }
    }

    public void setOnMediaGridClickListener(OnMediaGridClickListener listener) {
        mListener = listener;
    }
    public void removeOnMediaGridClickListener() {
        mListener = null;
    }
    public interface OnMediaGridClickListener {
        void onThumbnailClicked(ImageView thumbnail, Item item, RecyclerView.ViewHolder holder);
    }
    /**
     * Per-cell settings handed over before binding: mResize sizes the decoded thumbnail and
     * mViewHolder is passed back with thumbnail clicks.
     */
    public static class PreBindInfo {
        int mResize;
        Drawable mPlaceholder;
        boolean mCheckViewCountable;
        RecyclerView.ViewHolder mViewHolder;

        public PreBindInfo(int resize, Drawable placeholder, boolean checkViewCountable, RecyclerView.ViewHolder viewHolder) {
            mResize = resize;
            mPlaceholder = placeholder;
            mCheckViewCountable = checkViewCountable;
            mViewHolder = viewHolder;
        }
    }

    public long $_getClassId() {
        return $_classId;
    }
    @Override
    public void onClick(View v) {
        //Hook for Embrace to work
        //Skipped when a subclass reports a different class id
        if($_getClassId()!=$_classId) {
            handleClick(v);
            return;
        }
        // Runs the Embrace hook with this listener and the clicked view before the click is
        // handled; both branches end in handleClick, so the click is delivered either way.
        ViewSwazzledHooks.OnClickListener._preOnClick(this, v);
        handleClick(v);
    }
}
