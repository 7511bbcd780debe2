/*
 * Walks the app screen by screen for a manual run. Each round lets one second of main-looper time
 * pass, dumps the screen, then follows the first activity that screen started, for at most ten
 * screens. The local server lives only for the walk, and the finally block stops it even when a
 * screen throws.
 */
package com.melsavio.ad86;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import server.PlusServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app the way Android does, with Robolectric as the host and the server stand-in on
 * this machine: App from the manifest, then the launcher activity, then each activity the shown
 * screen starts. Prints each screen's class and visible texts and writes target/screens/N-Class.png.
 * Run by the README's start command; not a test.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        // This uses the same port as ServerTest, so it cannot run while a test class holds that
        // port; binding then throws.
        PlusServer server = PlusServer.start(PlusServer.PORT, new File("stubs/server/config.json"));
        try {
            File dir = new File("target/screens");
            dir.mkdirs();
            Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            for (int n = 1; activity != null && n <= 10; n++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
                show(activity, new File(dir, n + "-" + activity.getClass().getSimpleName() + ".png"));
                Intent next = shadowOf(activity).getNextStartedActivity();
                // Cleared first so the walk ends when a screen starts nothing, or only an intent
                // without a component such as a browser view of a URL.
                activity = null;
                if (next != null && next.getComponent() != null) {
                    Class<? extends Activity> type = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
                    // The intent is passed on so the new screen sees its extras.
                    activity = Robolectric.buildActivity(type, next).setup().get();
                }
            }
        } finally {
            server.stop();
        }
    }

    private static void show(Activity activity, File png) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collectTexts(root, texts);
        System.out.println("Screen " + activity.getClass().getSimpleName() + ": " + texts + " -> " + png);
        // Sized from the laid-out decor view, so createBitmap throws if either side is 0. NATIVE
        // graphics mode makes draw produce real pixels, and PNG ignores the quality argument.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Depth first in child order. A view that is not shown, whether hidden itself or through an
     * ancestor, is skipped with its whole subtree, and empty texts are left out.
     */
    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
