package com.CysaTix.XpressMobile;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start on its host, Robolectric: launches MainActivity, lets the start-up download
 * finish, prints the branch spinner's items and writes the screen to target/screen.png. Run by the
 * README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ShadowLog.stream = System.out;
        // The app's background tasks run as they are started, their results on the main looper.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Spinner branches = activity.findViewById(R.id.sp_Branch);
        for (int i = 0; i < branches.getCount(); i++) {
            System.out.println("Branch spinner: " + branches.getItemAtPosition(i));
        }
        System.out.println("Screen written to target/screen.png");
    }
}
