/*
 * Pages through gallery previews as fragments, building each page from the gallery presenter and
 * its position. It tracks the current primary fragment and moves its own listener registration to
 * each new one as the pager switches pages. Resume and pause from that fragment only are passed to
 * a weakly held listener. The count and the presenter are read when the pager asks for them;
 * setCount only stores the value.
 */
package com.aldenix.core.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.aldenix.core.fragment.PreviewItemFragment;
import com.aldenix.core.mvp.presenter.GalleryPresenter;

import java.lang.ref.WeakReference;

public class PreviewPagerAdapter extends FragmentStatePagerAdapter implements PreviewItemFragment.Listener {

    public interface Listener {
        void onPrimaryItemSet(int position);
        void onPrimaryResumed();
        void onPrimaryPaused();
    }

    private int count = 0;
    
    private GalleryPresenter galleryPresenter;
    private WeakReference<Listener> mListener;
    private PreviewItemFragment currentFragment;

    public PreviewPagerAdapter(FragmentManager level, Listener listener) {
        // Only the current page is resumed and the others are held at started, so resume and pause
        // follow the visible page.
        super(level, FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        mListener = new WeakReference<Listener>(listener);
    }

    @Override
    public Fragment getItem(int position) {
        // The presenter is read when the page is created, so pages made before setGalleryPresenter
        // get null.
        return PreviewItemFragment.newGalleryInstance(position, galleryPresenter);
    }

    public void setGalleryPresenter(GalleryPresenter galleryPresenter) {
        this.galleryPresenter = galleryPresenter;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public PreviewItemFragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public int getCount() {
        return count;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {

        super.setPrimaryItem(container, position, object);
        // The pager calls this again for the same object, so the changed flag limits the listener
        // work to real page switches.
        boolean changed = false;

        if (object instanceof PreviewItemFragment) {
            if (currentFragment != object) {
                changed = true;
                if (currentFragment != null) {
                    // The old fragment is unregistered so it no longer calls into this adapter.
                    currentFragment.setListener(null);
                }
            }
            currentFragment = (PreviewItemFragment) object;
        }
        else {
            // A primary object that is not a preview fragment clears the current one, and that
            // counts as a change.
            if (currentFragment != null) {
                changed = true;
                currentFragment.setListener(null);
            }
            currentFragment = null;
        }

        if (changed && currentFragment != null) {
            currentFragment.setListener(this);
        }

        Listener l = mListener.get();
        // Fires only on a change and reports the new position, even when no preview fragment is
        // now current.
        if (l != null && changed) {
            l.onPrimaryItemSet(position);
        }
    }

    @Override
    public void onPreviewResumed(PreviewItemFragment fragment) {
        // The identity check drops callbacks from any fragment that is not the current primary
        // one.
        if (fragment == currentFragment) {
            Listener l = mListener.get();
            if (l != null) {
                l.onPrimaryResumed();
            }
        }
    }

    @Override
    public void onPreviewPaused(PreviewItemFragment fragment) {
        if (fragment == currentFragment) {
            Listener l = mListener.get();
            if (l != null) {
                l.onPrimaryPaused();
            }
        }
    }
}
