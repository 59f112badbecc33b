package com.aldenix.core.views;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

import com.aldenix.core.helper.UiUtil;

/**
 *
 *
 *The MaxHeightRecyclerView class caps the height of the usual
 *RecyclerView class at a fixed maximum. By default RecyclerView does not provide this property.
 *
 **/
public class MaxHeightRecyclerView extends RecyclerView {
    private int mMaxHeight;

    public MaxHeightRecyclerView(Context context) {
        super(context);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaxHeightRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // The height cap is whatever UiUtil.convertPxToDp returns for 2500.
        int h = UiUtil.convertPxToDp(2500);
        // The parent's height spec is discarded, so the cap applies in any measure mode. AT_MOST
        // lets the list be shorter than the cap but never taller.
        heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST);
        super.onMeasure(widthSpec, heightSpec);
    }
}
