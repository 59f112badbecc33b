package com.aldenix.core.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatTextView;

import com.aldenix.core.R;

/**
 * Works just like a regular textView, but has the extra option of setting a font from assets.
 */
public class CustomTextView extends AppCompatTextView {

    /**
     * No attributes, so init does nothing and the default typeface is kept.
     */
    public CustomTextView(Context context) {
        super(context);
        init(null);
    }

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public CustomTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    /**
     * Setter for any fonts you wish to use that come as part of the assets.
     * @param font file name WITHOUT path. You must place your assets in "assets/fonts"
     */
    public void setFont(String font) {
        try {
            // The name is taken relative to the assets fonts folder, e.g. "a.ttf" loads
            // "fonts/a.ttf".
            Typeface tf = Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font);
            setTypeface(tf);
        } catch (Exception e) {
            // ignore, no font set
        }
    }

    private void init(@Nullable AttributeSet attrs) {
        if (attrs != null) {
            TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.CustomTextView);
            // Index 0 is the first attribute of the CustomTextView styleable; an absent or empty
            // value sets no font.
            String font = ta.getString(0);
            if (!TextUtils.isEmpty(font)) {
                setFont(font);
            }
            // The TypedArray is returned to the pool once the font has been read.
            ta.recycle();
        }
    }
}
