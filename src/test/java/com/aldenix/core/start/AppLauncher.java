/*
 * Launches the app's launcher activity under Robolectric with native graphics and runs the main
 * looper for a set number of seconds. It then walks the view tree to print every visible text or
 * hint in the window, and writes the drawn window to a PNG file. The run time and the output path
 * come from system properties.
 */
package com.aldenix.core.start;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start command's launcher (not a test): launches the manifest's launcher activity, lets the
 * start run, prints the texts on the screen and writes a screenshot. Run by {@link StartApp}.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launch intent is the one the manifest declares for this package, and its component
        // names the activity class to build.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().get();
        // start.seconds defaults to 4; the main looper is advanced that far so delayed work in the
        // start has run before the screen is read.
        ShadowLooper.idleMainLooper(Long.getLong("start.seconds", 4), java.util.concurrent.TimeUnit.SECONDS);
        View decor = activity.getWindow().getDecorView();
        System.out.println("== Screen texts ==");
        printTexts(decor);
        // Each side is at least 1 because createBitmap rejects a zero width or height, which a
        // window not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        String path = System.getProperty("start.screenshot", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== Screenshot: " + path);
    }

    private static void printTexts(View view) {
        // An invisible or gone view is skipped together with its whole subtree, so a visible child
        // inside a hidden parent is never printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            CharSequence hint = ((TextView) view).getHint();
            // A hint is printed only when the text is empty, and in brackets: an empty field with
            // hint "Phone" prints "[Phone]".
            if (text != null && text.length() > 0) {
                System.out.println(text);
            } else if (hint != null && hint.length() > 0) {
                System.out.println("[" + hint + "]");
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
