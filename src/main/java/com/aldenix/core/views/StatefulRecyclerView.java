/*
 * RecyclerView that saves its layout manager's state, including scroll position, together with the
 * normal view state in one Bundle. On restore it holds the layout manager state back instead of
 * applying it at once. restorePosition applies the held state, and setAdapter calls it
 * automatically unless setRestoreOnAdapter(false) was used.
 */
package com.aldenix.core.views;

import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

public class StatefulRecyclerView extends RecyclerView {
    private static final String SAVED_SUPER_STATE = "super-state", SAVED_LAYOUT_MANAGER = "layout-manager-state";
    private boolean restoreOnAdapter = true;
    private Parcelable mLayoutManagerSavedState;

    public StatefulRecyclerView(Context context) {
        super(context);  }

    public StatefulRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);  }

    public StatefulRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);  }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle state = new Bundle();
        state.putParcelable(SAVED_SUPER_STATE, super.onSaveInstanceState());
        if(getLayoutManager() != null) {
            state.putParcelable(SAVED_LAYOUT_MANAGER, getLayoutManager().onSaveInstanceState());
        }
        return state;
    }

    @Override
    protected void onRestoreInstanceState( Parcelable state ) {
        if(state instanceof Bundle ) {
            Bundle bundle = (Bundle) state;

            // State that is not a Bundle goes to the superclass unchanged; for a Bundle the inner
            // super state is unwrapped first, because the superclass expects the object it saved
            // itself.
            mLayoutManagerSavedState = bundle.getParcelable( SAVED_LAYOUT_MANAGER );
            state = bundle.getParcelable( SAVED_SUPER_STATE );
        }

        super.onRestoreInstanceState( state );
    }

    public void restorePosition() {
        if( mLayoutManagerSavedState != null ) {
            RecyclerView.LayoutManager layoutManager = getLayoutManager();

            if( layoutManager != null ) {
                layoutManager.onRestoreInstanceState( mLayoutManagerSavedState );
            }
            // Cleared even without a layout manager, so held state is applied at most once and
            // later calls do nothing.
            mLayoutManagerSavedState = null;
        }
    }

    public final void setRestoreOnAdapter( boolean restore ) {
        restoreOnAdapter = restore;
    }

    @Override
    public void setAdapter( Adapter adapter ) {
        super.setAdapter( adapter );

        if(restoreOnAdapter) {
            restorePosition();
        }
    }
}
