/*
 * A TextView that can switch its typeface to a font file from the app's assets, reporting whether
 * loading succeeded.
 */
package com.aldenix.core.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;

import androidx.appcompat.widget.AppCompatTextView;

public class HmTextView extends AppCompatTextView {

    private static final String TAG = "HmTextView";

    public HmTextView(Context context) {
        super(context);
    }

    public HmTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HmTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * font is a path relative to the assets root, and the given context supplies the assets; if
     * loading fails the current typeface stays, the failure is logged and false is returned.
     */
    public boolean setCustomFont(Context context, String font) {
        Typeface tf;

        try {
            tf = Typeface.createFromAsset(context.getAssets(), font);
        } catch (Exception e) {
            Log.d(TAG, "setCustomFont: Could not get typeface: "+font);
            return false;
        }
        setTypeface(tf);

        return true;
    }
}
