package com.aldenix.core.helper;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.aldenix.core.R;
import com.aldenix.core.app.AldenixBuddyApplication;
import com.aldenix.core.config.Limits;

import java.lang.ref.WeakReference;
import java.util.Objects;

@SuppressWarnings({"WeakerAccess", "unused"})
public class UiUtil {

    public static void hideKeyboard(Context context, EditText editText) {
        if (context == null || editText== null) return;
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
        if (imm == null) return;
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        editText.clearFocus();
    }

    public static void showKeyboard(Context context, EditText editText) {
        if (context == null || editText== null) return;
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE) ;
        if (imm == null) return;
        imm.showSoftInput(editText, 0);
    }

    public static void setText(TextView t, String txt) {
        if (t == null) return;
        // An empty or null text hides the view, unlike setTextReadmore, which hides only when
        // asked.
        if (txt == null || txt.isEmpty()) {
            t.setVisibility(View.GONE);
            t.setText("");
            return;
        }
        t.setVisibility(View.VISIBLE);
        t.setText(txt);
    }

    /** same as setTextReadmore(t, txt, false): the visibility of the text field is left untouched
     */
    public static void setTextReadmore(TextView t, String txt) {
        setTextReadmore(t, txt, false);
    }

    /** sets txt, truncated with a clickable "read more" suffix when too long;
     * when showOrHide is true, also shows the view for non-empty text and hides it otherwise
     */
    public static void setTextReadmore(TextView t, String txt, Boolean showOrHide) {
        if (t == null) return;
        if (txt == null || txt.isEmpty()) {
            t.setText("");
            // Boxed Boolean; passing null here throws a NullPointerException when it is unboxed.
            if (showOrHide){
                t.setVisibility(View.GONE);
            }
            // Stores the empty value so the next non-empty text is not taken for a repeat.
            t.setTag(R.id.TAG_READMORE_ORIG, txt);
            return;
        }
        if (showOrHide) t.setVisibility(View.VISIBLE);

        // to save time if txt is the same as previous call
        String orig = (String)t.getTag(R.id.TAG_READMORE_ORIG);
        // Skipping here also skips the visibility code below, which has already run.
        if (orig != null && Objects.equals(orig, txt)) return;

        t.setTag(R.id.TAG_READMORE_ORIG, txt);

        // Limit of 150 characters; an unchanged result means no truncation happened.
        String str = StringUtils.ellipsize(txt, Limits.READMORE_LIMIT);
        if (Objects.equals(str, txt)) {
            // the same string, need not be ellipsized.
            t.setText(txt);
            // Removes any movement method left from an earlier truncated text in a reused view.
            t.setMovementMethod(null);
        }
        else {
            // its truncated
            String mRead = t.getContext().getString(R.string.read_more);
            String sReadmore = str + "\n" + mRead;
            SpannableString spannableString = new SpannableString(sReadmore);

            // The span is weakly tied to the view so the text does not keep the view alive.
            WeakReference<TextView> tvTextReadmore = new WeakReference<>(t);

            ClickableSpan clickableSpan = new ClickableSpan() {

                @Override
                public void onClick(View widget) {
                    TextView tv = tvTextReadmore.get();
                    if (tv == null) return;
                    // Shows the full text, but the stored tag is unchanged, so the same text
                    // passed again keeps it expanded.
                    tv.setText(txt);
                    tv.setMovementMethod(null);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                    TextView tv = tvTextReadmore.get();
                    if (tv == null) return;
                    // The link takes the current text colour instead of the link colour.
                    ds.setColor(tv.getCurrentTextColor());
                }
            };

            int end = spannableString.length();
            // The span covers exactly the read-more label at the end of the text.
            int start = end - mRead.length();
            spannableString.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            spannableString.setSpan(new StyleSpan(Typeface.BOLD), start, end, 0);
            t.setText(spannableString);
            t.setMovementMethod(ClickableMovementMethod.getInstance());

            // Clicks are handled by the span through the movement method, not by the view.
            t.setClickable(false);
            t.setLongClickable(false);
        }
    }

    public static void hideKeyboard(Context context, View view) {
        // No null checks, unlike the EditText overload; a null context or view throws.
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) return;
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int convertPxToDp(int px) {
        // Uses the horizontal physical dpi rather than the density bucket, so the result differs
        // from convertPixelsToDp.
        float density = Resources.getSystem().getDisplayMetrics().xdpi / 160;
        return Math.round(px / density);
    }

    public static int getColor(Context context, int id) {
        int color;
        // ContextCompat.getColor also handles older API levels, so both branches give the same
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            color = ContextCompat.getColor(context, id);
        } else {
            //noinspection deprecation
            color = context.getResources().getColor(id);
        }
        return color;
    }
    public static int getColor(int id) {
        return getColor(AldenixBuddyApplication.getInstance(), id);
    }

    public static void setOnClickListener(View.OnClickListener listener, View... views) {
        for (View view: views) {
            if (view != null) {
                view.setOnClickListener(listener);
            }
        }
    }
    public static void setOnTouchListener(View.OnTouchListener listener, View... views) {
        for (View view: views) {
            if (view != null) {
                view.setOnTouchListener(listener);
            }
        }
    }

    public static void wrapUnwrapWidth (View v, boolean shouldWrap) {

        if (v == null) return;
        // The cast below is only valid for ConstraintLayout parameters, so other parents are
        // skipped.
        if (!(v.getParent() instanceof ConstraintLayout)) return;

        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams)v.getLayoutParams();
        if (shouldWrap) {
            lp.width = ConstraintLayout.LayoutParams.WRAP_CONTENT;
            lp.matchConstraintDefaultWidth = ConstraintLayout.LayoutParams.MATCH_CONSTRAINT_WRAP;
        }
        else {
            // Width 0 means match constraints: spread fills the space between the constraints.
            lp.width = 0;
            lp.matchConstraintDefaultWidth = ConstraintSet.MATCH_CONSTRAINT_SPREAD;
        }
        v.setLayoutParams(lp);
        v.requestLayout();
    }

    public static void setDraweeBothIcons(int icon, SimpleDraweeView... drawees) {
        for (SimpleDraweeView d: drawees) {
            if (d == null) continue;
            GenericDraweeHierarchy gdh = d.getHierarchy();
            if (gdh == null) continue;
            // The same icon serves as both the placeholder and the failure image.
            gdh.setPlaceholderImage(icon);
            gdh.setFailureImage(icon);
        }
    }

    /**
     * applies visibility to view and view.getParent()
     * @param view the view to apply visibility to
     * @param visibility one of the View.[Visible | Invisible | Gone] enums
     */
    public static void setVisibilityWithParent(View view, int visibility) {
        setVisibilityWithParent(view, visibility, true);
    }

    /**
     * applies visibility to view and view.getParent() optionally
     * @param view the view to apply visibility to
     * @param visibility one of the View.[Visible | Invisible | Gone] enums
     * @param applyViewAlso when false, does NOT apply  'visibility'  to 'view' but only to it's parent, default true.
     */
    public static void setVisibilityWithParent(View view, int visibility, boolean applyViewAlso) {
        // Throws if the view has no parent or its parent is not a View.
        View parent = (View)view.getParent();
        if (parent != null) parent.setVisibility(visibility);

        if (applyViewAlso) view.setVisibility(visibility);
    }


    /**
     * This method converts pixel to dp equivalents
     * @param px pixels that need to be converted
     * @param context context to get resources and device specific display metrics
     * @return returns converted dp
     */
    public static float convertPixelsToDp (float px, Context context){
        // densityDpi / 160 is the density scale; for example 90 px at 480 dpi is 30 dp.
        return px / ((float)context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

    /**
     * This method converts dp unit to equivalent device specific value in pixels
     * @param dp   A value in dp (Device independent Pixels). Unit to convert to pixels
     * @param context  Context to get resources and device specific display metrics
     *
     * @return  float  A floating point value to represent pixels equivalent to dp according to device
     */
    public static float convertDpToPixel(float dp, Context context) {
        // Inverse of convertPixelsToDp; 10 dp at 480 dpi is 30 px.
        return dp * ((float) context.getResources().getDisplayMetrics().densityDpi / DisplayMetrics.DENSITY_DEFAULT);
    }

}
