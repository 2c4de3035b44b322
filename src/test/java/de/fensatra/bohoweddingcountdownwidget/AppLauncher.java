package de.fensatra.bohoweddingcountdownwidget;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;

import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Starts the app in its host here, Robolectric: `mvn -B test -Dtest=AppLauncher`. The host's part
 * (the manifest's content providers) is AppTestCase's; this starts MainActivity with the settings a
 * returning user has saved, lets the countdown tick, then prints the texts on screen and saves a
 * screenshot to target/screenshot.png.
 */
public class AppLauncher extends AppTestCase {

    @Test
    public void launch() throws Exception {
        Calendar wedding = Calendar.getInstance();
        // The wedding is 100 days ahead at 14:00, so the three ticks below stay well inside a
        // countdown.
        wedding.add(Calendar.DATE, 100);
        wedding.set(Calendar.HOUR_OF_DAY, 14);
        wedding.set(Calendar.MINUTE, 0);
        saveWeddingDate(wedding);
        preffy.put(Preffy.BRIDE, "Anna");
        preffy.put(Preffy.GROOM, "Ben");

        MainActivity activity = start(MainActivity.class);
        // Three one-second rounds. Each sleep lets the real timer fire, then idle runs what it
        // posted to the main looper.
        for (int second = 0; second < 3; second++) {
            Thread.sleep(1000);
            shadowOf(getMainLooper()).idle();
            System.out.println("countdown: " + ((TextView) activity.findViewById(R.id.textView)).getText());
        }

        View root = activity.getWindow().getDecorView();
        for (TextView text : findAll(root, TextView.class)) {
            if (text.isShown() && text.getText().length() > 0) System.out.println("text: " + text.getText());
        }
        // The decor view has a size only because start() resumed the activity. A zero width or
        // height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }
}
