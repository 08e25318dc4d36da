/*
 * Asks the package manager for the package's launch intent and turns its component name into an
 * activity class. It then runs that class through create, start and resume and draws its decor
 * view into a bitmap. The bitmap is saved as PNG; native graphics mode makes the drawing produce
 * real pixels.
 */
package de.lanlevio.communicatorsprachassistent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start in its host: starts the manifest's launcher activity in Robolectric and writes
 * a screenshot of its window to target/launch.png. Run it with: mvn test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Returns null when no launcher activity is declared, and the next line then fails with a
        // `NullPointerException`.
        Intent start = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // `asSubclass` throws `ClassCastException` if the launcher class is not an `Activity`.
        Activity activity = Robolectric.buildActivity(
                Class.forName(start.getComponent().getClassName()).asSubclass(Activity.class), start)
                .setup().get();
        View window = activity.getWindow().getDecorView();
        // Uses the sizes laid out during setup; a zero width or height would make `createBitmap`
        // throw.
        Bitmap shot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(shot));
        // The path is relative to the working directory, and `FileOutputStream` throws if "target"
        // does not exist there.
        try (FileOutputStream out = new FileOutputStream("target/launch.png")) {
            // PNG is lossless, so the quality value 100 does not change the output.
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
