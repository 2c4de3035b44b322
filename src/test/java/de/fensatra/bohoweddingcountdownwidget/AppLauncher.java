package de.fensatra.bohoweddingcountdownwidget;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Starts the app in its host here, Robolectric: `mvn -B test -Dtest=AppLauncher`. It does the
 * host's part only (the manifest's content providers), starts MainActivity with the settings a
 * returning user has saved, lets the countdown tick, then prints the texts on screen and saves a
 * screenshot to target/screenshot.png.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FileProvider.class);

        Preffy preffy = new Preffy(org.robolectric.RuntimeEnvironment.getApplication());
        Calendar wedding = Calendar.getInstance();
        wedding.add(Calendar.DATE, 100);
        preffy.put(Preffy.BRIDE, "Anna");
        preffy.put(Preffy.GROOM, "Ben");
        preffy.put(Preffy.DATE_YEAR, wedding.get(Calendar.YEAR));
        preffy.put(Preffy.DATE_MONTH, wedding.get(Calendar.MONTH));
        preffy.put(Preffy.DATE_DAY, wedding.get(Calendar.DAY_OF_MONTH));
        preffy.put(Preffy.TIME_HOUR, 14);
        preffy.put(Preffy.TIME_MINUTE, 0);
        preffy.put(Preffy.TIME_AND_DATE_SET, true);

        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        for (int second = 0; second < 3; second++) {
            Thread.sleep(1000);
            shadowOf(getMainLooper()).idle();
            System.out.println("countdown: " + ((TextView) activity.findViewById(R.id.textView)).getText());
        }

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screenshot.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/screenshot.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE && ((TextView) view).getText().length() > 0) {
            System.out.println("text: " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
