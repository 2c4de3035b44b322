/*
 * Tests the background picker, ChangeBackgroundActivity. Clicking a listed card stores its name
 * under BG_TYPE and closes the picker, and a MainActivity started afterwards shows the matching
 * drawable. The Custom card refuses to act without PREMIUM. With PREMIUM, it starts a photo pick,
 * and the result's content Uri is resolved through the Gallery provider. The chosen file is then
 * copied to a path stored in CUST_BG and decoded on the main screen.
 */
package de.fensatra.bohoweddingcountdownwidget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;
import android.widget.LinearLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

public class ChangeBackgroundActivityTest extends AppTestCase {

    /** The gallery: answers the picked photo's file path, as the media store does. */
    public static class Gallery extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance itself; the test sets the path
         * before registering the provider, and query reads it again on each call.
         */
        static String path;

        /**
         * Ignores the Uri, projection and selection: every query answers one row with a single
         * DATA column holding path, the column the picker reads to get a file path from the picked
         * Uri.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[]{path});
            return cursor;
        }

        /**
         * onCreate returns true so the provider counts as started; the writing operations do
         * nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return "image/jpeg"; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * Polls up to 100 times, advancing the looper 100 ms and sleeping 20 ms each round, because
     * the image may arrive after start; if none arrives the cast yields null and getBitmap throws
     * NullPointerException instead of an assertion message.
     */
    private static Bitmap shownBackground(MainActivity main) throws InterruptedException {
        ImageView background = main.findViewById(R.id.backgroundImageViewMain);
        for (int i = 0; i < 100 && background.getDrawable() == null; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        return ((BitmapDrawable) background.getDrawable()).getBitmap();
    }

    /**
     * The reference colour is the top-left pixel of the resource decoded directly, compared with
     * the top-left pixel MainActivity shows.
     */
    private int pngColor(int drawable) {
        return BitmapFactory.decodeResource(app.getResources(), drawable).getPixel(0, 0);
    }

    /**
     * Card order is fixed: index 0 is Default, 1 Custom and 4 Bridge, so the clicks below depend
     * on it.
     */
    @Test
    public void listedBackgroundOrDefaultIsStoredAndShown() throws Exception {
        ChangeBackgroundActivity activity = start(ChangeBackgroundActivity.class);
        LinearLayout cards = activity.findViewById(R.id.llCardViews);
        String[] names = {"Default", "Custom", "Hands", "Shoes", "Bridge", "Luxurious", "Sunset", "Rose", "Harmony"};
        assertEquals(names.length, cards.getChildCount());
        for (int i = 0; i < names.length; i++) assertEquals(names[i], text(cards.getChildAt(i), R.id.tvCardViewBgName));

        cards.getChildAt(4).performClick();
        assertEquals("Bridge", preffy.getString(Preffy.BG_TYPE));
        assertTrue(activity.isFinishing());
        // The effect is checked on a newly started MainActivity, not on the picker, which is
        // already finishing.
        assertEquals(pngColor(R.drawable.bg_bridge), shownBackground(start(MainActivity.class)).getPixel(0, 0));

        // A second pass shows that Default overwrites an earlier choice and maps to boho_bg rather
        // than to a file.
        activity = start(ChangeBackgroundActivity.class);
        ((LinearLayout) activity.findViewById(R.id.llCardViews)).getChildAt(0).performClick();
        assertEquals("Default", preffy.getString(Preffy.BG_TYPE));
        assertEquals(pngColor(R.drawable.boho_bg), shownBackground(start(MainActivity.class)).getPixel(0, 0));
    }

    /**
     * Without PREMIUM the Custom card only shows a toast: the picker stays open and no activity is
     * started.
     */
    @Test
    public void customBackgroundNeedsPremiumThenSavesThePickedPhoto() throws Exception {
        ChangeBackgroundActivity activity = start(ChangeBackgroundActivity.class);
        LinearLayout cards = activity.findViewById(R.id.llCardViews);
        cards.getChildAt(1).performClick();
        // The toast uses a custom view, so its message is read from the TextView with id text
        // inside it.
        assertEquals(app.getString(R.string.only_with_premium), text(ShadowToast.getLatestToast().getView(), R.id.text));
        assertFalse(activity.isFinishing());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());

        preffy.put(Preffy.PREMIUM, true);
        cards.getChildAt(1).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());

        // A 40 by 30 blue JPEG in the cache dir is the picked photo; its odd size lets the end of
        // the test tell it apart from any drawable.
        File photo = new File(app.getCacheDir(), "photo.jpg");
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            picture.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        Gallery.path = photo.getPath();
        Robolectric.setupContentProvider(Gallery.class, "gallery");
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://gallery/photo/1")));

        assertTrue(activity.isFinishing());
        assertEquals("Custom", preffy.getString(Preffy.BG_TYPE));
        String saved = preffy.getString(Preffy.CUST_BG);
        assertNotNull(saved);
        assertTrue(new File(saved).exists());
        // BackgroundSetter decodes the saved file with no options, so 40 by 30 proves the stored
        // file is the picked photo.
        Bitmap shown = shownBackground(start(MainActivity.class));
        assertEquals(40, shown.getWidth());
        assertEquals(30, shown.getHeight());
    }
}
