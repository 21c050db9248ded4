package ru.melvomex.goodapps1;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import ru.melvomex.goodapps1.activities.MainActivity;

/**
 * The start command (mvn -Pstart test), not a test: starts the app as a device does, with the
 * stub server on loopback, prints the texts of the first screen and saves a picture of it.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp extends AppTestCase {
    @Test
    public void start() throws Exception {
        MainActivity activity = launch();
        idleFor(1000);
        View window = activity.getWindow().getDecorView();
        System.out.println("=== " + activity.getSupportActionBar().getTitle() + " ===");
        for (String text : texts(window))
            System.out.println(text);

        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(bitmap));
        File file = new File("target/start-screen.png").getAbsoluteFile();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen saved to " + file);
    }
}
