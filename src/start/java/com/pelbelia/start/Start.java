/*
 * Robolectric run that brings up the app against a local StandInServer. start takes the port from
 * the host string resource and serves files from stubs/server/data. It wraps show in try/finally,
 * so the server stops even when show throws. show renders MainActivity, walks its view tree to
 * print texts, and draws the decor view into a PNG.
 */
package com.pelbelia.start;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelbelia.Wait;
import com.pelbelia.main.R;
import com.pelbelia.main.activity.MainActivity;
import com.pelbelia.server.StandInServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: starts the stand-in server on the port of the host setting, launches MainActivity under Robolectric, prints the texts on screen and saves
 * target/start/main.png. Run with `mvn -B -Pstart test`.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        Uri host = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.host));
        // Uses the port of the host resource, so the app's requests to that host reach this
        // server. Uri.getPort returns -1 when the string names no port.
        StandInServer server = new StandInServer(host.getPort(), new File("stubs/server/data")).start();
        System.out.println("stand-in server: " + server.url());
        try {
            show();
        } finally {
            // Runs even if show throws, so the port is freed for the next run.
            server.stop();
        }
    }

    private void show() throws Exception {
        // setup drives the activity through create, start and resume, and visible attaches its
        // window so the decor view is laid out with a size.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        Wait.until(() -> true);
        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // The bitmap takes the decor view's laid-out size. A zero width or height would make
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/start");
        // mkdirs returns false when the folder already exists. The result is not checked; if the
        // folder is still missing, the write below fails.
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "main.png"))) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + new File(dir, "main.png").getAbsolutePath());
    }

    private static void printTexts(View v) {
        // A hidden or gone view is skipped together with all its children, so only texts on screen
        // are printed.
        if (v.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty TextViews are left out of the output.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            System.out.println("text: " + ((TextView) v).getText());
        }
        if (v instanceof ViewGroup) {
            // Recurses depth-first in child order, so each parent's text prints before its
            // children's.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                printTexts(((ViewGroup) v).getChildAt(i));
            }
        }
    }
}
