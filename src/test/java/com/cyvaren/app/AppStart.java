package com.cyvaren.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start command (not one of the tests): starts the stub server, launches the
 * launcher activity under Robolectric, follows it to the screen it reaches (logging in first when
 * -Dstart.user, -Dstart.password and -Dstart.staff=true|false are given), prints that screen's
 * visible text and saves a picture of it as target/screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends TestSupport {

    @Test
    public void start() throws Exception {
        System.out.println("Stub server: " + server.baseUrl());
        String user = System.getProperty("start.user");
        // start.password defaults to empty, and start.staff counts only when set to "true" (in any
        // case).
        Activity screen = user == null ? launch()
                : login(user, System.getProperty("start.password", ""), Boolean.getBoolean("start.staff"));
        View root = screen.getWindow().getDecorView();
        System.out.println("Screen: " + screen.getClass().getName());
        for (String text : visibleTexts(root)) {
            System.out.println("  " + text);
        }
        // Drawing starts the lists' layout animations; the main looper's clock then runs a frame at
        // a time until they have ended, and the picture is drawn after them.
        draw(root);
        while (animating(root)) {
            // Each pass moves the main looper's clock 100 ms and redraws; animations only step
            // when they are drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            draw(root);
        }
        Bitmap picture = draw(root);
        // The path is relative to the working directory; FileOutputStream throws if target/ is
        // missing.
        File file = new File("target/screen.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect.
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture: " + file.getAbsolutePath());
    }

    private static boolean animating(View view) {
        // Only an animation that has started and not yet ended counts; one that is set but never
        // started would otherwise keep the loop running.
        if (view.getAnimation() != null && view.getAnimation().hasStarted() && !view.getAnimation().hasEnded()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (animating(((ViewGroup) view).getChildAt(i))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Draws the screen at 480 x 800 at the main looper's time: views read the window's drawing
     * time, which only a system frame would otherwise set, to run their animations.
     */
    private static Bitmap draw(View root) {
        // The root must be attached to a window, or mAttachInfo is null; a shown activity's decor
        // view is attached.
        ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime", SystemClock.uptimeMillis());
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Same 480 x 800 frame as MenuScreenSupport.layout.
        root.layout(0, 0, 480, 800);
        Bitmap picture = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        return picture;
    }
}
