/*
 * Offers static UI helpers: dp and pixel conversion through the display density, scaled padding,
 * and resizing a view's layout params or ConstraintLayout max sizes. It also picks text and reply
 * colors, matches phone numbers, and builds two-color gradient drawables from a fixed palette that
 * getDrawableByIndex cycles through.
 */
package com.aldenix.core.ui.support;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.Pair;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.aldenix.core.R;
import com.aldenix.core.helper.UiUtil;
import com.aldenix.core.mvp.view.contract.cells.CellParentView;

import java.util.Arrays;
import java.util.List;

public class ShUiHelper {

	private static final String TAG = "ShUiHelper";

	/**
	 * Divides by density; at a density of 2.0, 30 px gives 15 dp.
	 */
	public static float dpFromPx(Context context, float px) {
		return px / context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Returns dp per single pixel, for example 0.5 at density 2.0.
	 */
	public static float dpFromPx(Context context) {
		return dpFromPx(context, 1f);
	}

	/**
	 * Multiplies by density; at density 3.0, 10 dp gives 30 px, and the one-argument overload
	 * therefore returns the density itself.
	 */
	public static float pxFromDp(Context context, float dp) {
		return dp * context.getResources().getDisplayMetrics().density;
	}

	public static float pxFromDp(Context context) {
		return pxFromDp(context, 1f);
	}

	/**
	 * Each edge is multiplied and then truncated by the int cast, so 3 × 1.5 = 4.5 becomes 4 px,
	 * not 5.
	 */
	public static void setPaddingsMul(View view,
	                                  float left,
	                                  float top,
	                                  float right,
	                                  float bottom,
	                                  float mul) {
		view.setPadding(
						(int) (left * mul),
						(int) (top * mul),
						(int) (right * mul),
						(int) (bottom * mul));
	}

	/**
	 * Any exception, such as a null from getLayoutParams when the view has no params yet, is
	 * printed and swallowed, leaving the view unchanged.
	 */
	public static <T extends ViewGroup.LayoutParams> void updateLayoutParams(View view, int width, int height) {
		try {
			ViewGroup.LayoutParams svp = view.getLayoutParams();
			svp.width = width;
			svp.height = height;
			view.setLayoutParams(svp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Only works when the view holds ConstraintLayout.LayoutParams; otherwise the cast throws and
	 * the exception is printed and swallowed. Both constrained flags are set together with the max
	 * values.
	 */
	public static <T extends ConstraintLayout.LayoutParams> void updateLayoutMaxParams(View view, int width, int height) {
		try {
			ConstraintLayout.LayoutParams svp = (ConstraintLayout.LayoutParams) view.getLayoutParams();
			svp.constrainedWidth = true;
			svp.constrainedHeight = true;
			svp.matchConstraintMaxWidth = width;
			svp.matchConstraintMaxHeight = height;
			view.setLayoutParams(svp);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Holds start and end color pairs for the gradients. Arrays.asList makes the list fixed-size,
	 * and getDrawableByIndex wraps its index over these seven entries.
	 */
	static List<Pair<Integer, Integer>> colors = Arrays.asList(
					new Pair<>(Color.parseColor("#D5B4FF"), Color.parseColor("#A5E7FB")),
					new Pair<>(Color.parseColor("#6F7FFF"), Color.parseColor("#8CE2FB")),
					new Pair<>(Color.parseColor("#A7A8B5"), Color.parseColor("#D4D5DE")),
					new Pair<>(Color.parseColor("#A09AF4"), Color.parseColor("#F7BEFF")),
					new Pair<>(Color.parseColor("#FE575F"), Color.parseColor("#F65B7C")),
					new Pair<>(Color.parseColor("#5CD55B"), Color.parseColor("#9EFA9E")),
					new Pair<>(Color.parseColor("#73838B"), Color.parseColor("#60D8FF"))
	);

	/**
	 * Returns the same reply grey whatever own is.
	 */
	public static int getReplyColor(boolean own) {
		return UiUtil.getColor(R.color.reply_grey);
	}

	/**
	 * Own messages get the primary color except in FEED; every other case uses the regular text
	 * color. For example, own in COMMENTS gives colorPrimary, and own in FEED gives text_color.
	 */
	public static int getTextColor(boolean own, CellParentView.Appearance appearance) {
		return UiUtil.getColor(own && appearance != CellParentView.Appearance.FEED ? R.color.colorPrimary : R.color.text_color);
	}

	/**
	 * Requires the whole string to fit the platform PHONE pattern; a null argument makes matcher
	 * throw.
	 */
	public static boolean verifyPhoneNumber(String phoneNumber) {
		return Patterns.PHONE.matcher(phoneNumber).matches();
	}

	/**
	 * Takes the index modulo the list size, so index 9 maps to entry 2. A negative index keeps a
	 * negative remainder (-1 % 7 = -1), and get then throws. Each call builds a new left-to-right
	 * gradient.
	 */
	public static Drawable getDrawableByIndex(int index) {
		int index1 = index % colors.size();
		Pair<Integer, Integer> option = colors.get(index1);
		Drawable drawable = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT,
						new int[]{option.first, option.second});
		return drawable;
	}
}
