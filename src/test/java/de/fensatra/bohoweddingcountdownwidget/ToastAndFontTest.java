/*
 * Robolectric tests for two helpers. CustomToast's tappable toast must show in a touchable popup,
 * and both its text and its image must call the listener. UpdaterService.getFontBitmap must draw
 * text in the given colour into a bitmap of the expected height.
 */
package de.fensatra.bohoweddingcountdownwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.Test;

public class ToastAndFontTest extends AppTestCase {

    @Test
    public void toastWithListenerReachesItOnTap() {
        ChangeBackgroundActivity activity = start(ChangeBackgroundActivity.class);
        // A one-element array lets the lambda count taps, because a captured local must be
        // effectively final.
        int[] taps = {0};
        CustomToast.createCustomToastWithListner("Tap me", R.drawable.premium_120, activity, () -> taps[0]++);
        PopupWindow window = shadowOf(app).getLatestPopupWindow();
        assertTrue("shown in a window that takes taps", window.isShowing() && window.isTouchable());
        View toast = window.getContentView();
        assertEquals("Tap me", text(toast, R.id.text));
        toast.findViewById(R.id.text).performClick();
        toast.findViewById(R.id.image).performClick();
        assertEquals(2, taps[0]);
    }

    @Test
    public void fontBitmapDrawsTheTextWithTheAppFont() {
        Bitmap bitmap = UpdaterService.getFontBitmap(app, "100", Color.RED, 30);
        int sizePx = UpdaterService.convertDiptoPix(app, 30);
        // The expected height is the pixel size divided by 0.75; if 30 dp converts to 90 px, the
        // bitmap must be (int) (90 / 0.75) = 120 px tall.
        assertEquals((int) (sizePx / 0.75), bitmap.getHeight());
        boolean drawn = false;
        for (int x = 0; x < bitmap.getWidth() && !drawn; x++) {
            for (int y = 0; y < bitmap.getHeight() && !drawn; y++) {
                drawn = bitmap.getPixel(x, y) == Color.RED;
            }
        }
        assertTrue(drawn);
    }
}
