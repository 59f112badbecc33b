/*
 * Bitmap and view utilities: hands out unique view ids on any API level, crops a bitmap into a
 * circle with an optional ring border, and asks the media scanner to index a saved file.
 */
package com.aldenix.core.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.InsetDrawable;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

public class UiHelper {

    private static final String TAG = UiHelper.class.getSimpleName();

    private static final AtomicInteger sNextGeneratedId = new AtomicInteger(1);
    private static AnimationDrawable singletonPageAnimationDrawable = null;
    private static InsetDrawable singletonInsetDrawable = null;

    public static int generateViewId() {
        if (Build.VERSION.SDK_INT < 17) {
            // Compare-and-set loop: if another thread advanced the counter between get and
            // compareAndSet, it retries, so no two callers get the same id.
            for (;;) {
                final int result = sNextGeneratedId.get();
                // aapt-generated IDs have the high byte nonzero; clamp to the range under that.
                int newValue = result + 1;
                // E.g. result 0x00FFFFFF gives 0x01000000, over the limit, so after returning
                // 0x00FFFFFF the counter goes back to 1.
                if (newValue > 0x00FFFFFF) newValue = 1; // Roll over to 1, not 0.
                if (sNextGeneratedId.compareAndSet(result, newValue)) {
                    return result;
                }
            }
        }
        else {
            return View.generateViewId();
        }
    }

    /**
     * The output is a square of side max(width, height); input is drawn at its own pixel size,
     * with width and height used only to centre it on the shorter axis.
     */
    public static Bitmap createEncircledBitmap(Bitmap input, int width, int height, float strokeWidth, int strokeColor) {
        int rectContraint = 0; // square
        // E.g. width 200, height 100: side 200, offset 100, so case 2 shifts the input down by 100
        // - 50 = 50 pixels.
        if (width > height) rectContraint = 2;  // restricted by height
        else if (height > width) rectContraint = 1; // restricted by width

        int circleSize = Math.max(width, height);
        int offset = circleSize / 2;
        Bitmap output = Bitmap.createBitmap(circleSize,
                circleSize, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xffffffff;
        final Paint paint = new Paint();
        paint.setAntiAlias(true);

        canvas.drawARGB(0, 0, 0, 0);

        paint.setColor(color);
        // Radius offset - 1 keeps the circle one pixel inside the square edge.
        canvas.drawCircle(offset, offset, offset - 1, paint);

        // SRC_IN keeps input pixels only where the white circle was drawn, leaving the corners
        // transparent.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        int rectOffsetX = 0;
        int rectOffsetY = 0;
        switch(rectContraint) {
            case 1:
                rectOffsetX = offset - width/2;
                break;
            case 2:
            rectOffsetY = offset - height/2;
            break;
        }
        canvas.drawBitmap(input, rectOffsetX, rectOffsetY, paint);

        if (strokeWidth > 0) {
            // Draw circular border around photo
            Paint paintStroke = new Paint();
            paintStroke.setAntiAlias(true);
            paintStroke.setColor(strokeColor);
            paintStroke.setStrokeWidth(strokeWidth);
            paintStroke.setStyle(Paint.Style.STROKE);
            // A stroke straddles its path, so the radius drops by half the width: strokeWidth 5
            // with offset 100 gives radius 97, stroke spanning 94.5 to 99.5.
            canvas.drawCircle(offset, offset, (float) (offset - Math.ceil(strokeWidth / 2)), paintStroke);
        }

        return output;
    }

    /**
     * Sends a media scanner broadcast with a file URI so the system indexes the file.
     */
    public static void addImageToGallery(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        Uri uri = Uri.fromFile(file);
        intent.setData(uri);
        context.sendBroadcast(intent);
    }
}
