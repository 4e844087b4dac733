/*
 * Starts a BackendServer on port 80, turns the package's launch intent into an activity class, and
 * drives that activity through Robolectric's lifecycle until it is visible. It then drains the
 * main looper, draws the decor view into a bitmap and saves it as a PNG. Finally it walks the view
 * tree to print visible texts. The finally block stops the server even when any step throws.
 */
package com.teldatra.flowplus;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The app's host here (not a test; the build's test run leaves it out): with the backend stand-in
 * running, Robolectric starts the manifest's launcher activity, writes a PNG of its screen to
 * target/start.png and prints the texts on it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The server is created before the activity, so it is already listening while the activity
        // starts up.
        BackendServer server = new BackendServer(80);
        try {
            Context app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            // asSubclass throws ClassCastException if the manifest's launcher class is not an
            // Activity.
            Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, launch).setup().visible().get();
            // Runs the tasks queued on the main looper during startup, so the screen is drawn and
            // read after them.
            shadowOf(Looper.getMainLooper()).idle();
            View root = activity.getWindow().getDecorView().getRootView();
            // The qualifiers give a 360x640 dp screen at xhdpi (2 px per dp), so a full-screen
            // decor view yields a 720x1280 bitmap.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                // PNG is lossless, so Android ignores the quality argument of 100. The target
                // directory must already exist, or the stream constructor throws.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen " + activity.getClass().getSimpleName() + " written to target/start.png; its texts:");
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    /**
     * Depth-first, in child order. A view that is invisible or gone is skipped together with its
     * whole subtree. TextView subclasses such as buttons and edit fields print as texts.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE)
            return;
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            // An empty text prints the hint in brackets instead, which shows "[null]" when no hint
            // is set.
            System.out.println(tv.getText().length() > 0 ? "  " + tv.getText() : "  [" + tv.getHint() + "]");
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
