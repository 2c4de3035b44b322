/*
 * Drives MainActivity through the selected theme, names and ticking countdown, and through
 * stepping the theme ring to apply or buy a theme. It also covers the premium purchase, sharing
 * the preview, the review popup, interstitial throttling and the first-start showcase. A purchase
 * succeeds only after BillingClient.grantNextPurchaseForTesting, so an unprimed click is a
 * purchase that does not go through. Colours are compared by value, as a ColorDrawable colour or a
 * top-left pixel, not by resource identity.
 */
package de.fensatra.bohoweddingcountdownwidget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RatingBar;

import androidx.core.content.ContextCompat;

import com.android.billingclient.api.BillingClient;
import com.github.amlcurran.showcaseview.ShowcaseView;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.junit.Test;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class MainActivityTest extends AppTestCase {

    private MainActivity start() {
        return start(MainActivity.class);
    }

    /**
     * Anything not a ColorDrawable is taken as a BitmapDrawable; another drawable type makes the
     * cast throw ClassCastException.
     */
    private static int color(Drawable drawable) {
        if (drawable instanceof ColorDrawable) return ((ColorDrawable) drawable).getColor();
        return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
    }

    /**
     * Inflates the theme layout on its own and takes its root background, the reference for what
     * the preview must show.
     */
    private int themeColor(int layout) {
        return color(View.inflate(app, layout, null).getBackground());
    }

    @Test
    public void mainScreenShowsSelectedThemeNamesAndTickingCountdown() throws Exception {
        // The stored theme name Poppy must map to the theme_mohnwedding layout, checked below.
        preffy.put(Preffy.WIDGET_THEME, "Poppy");
        preffy.put(Preffy.BRIDE, "Anna");
        preffy.put(Preffy.GROOM, "Ben");
        // Due is 3 days 30 minutes ahead; after the 1.5 s tick the countdown reads 03 days, 00
        // hours, 29 minutes, hence the prefix 03 00 2.
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 3);
        due.add(Calendar.MINUTE, 30);
        saveWeddingDate(due);

        MainActivity activity = start();
        View main = activity.findViewById(R.id.mainLayout);
        assertEquals(themeColor(R.layout.theme_mohnwedding), color(main.findViewById(R.id.widgetLayout).getBackground()));
        assertEquals("Anna & Ben", text(main, R.id.groomBrideName));
        waitTick();
        String first = text(main, R.id.textView);
        assertTrue(first, first.startsWith("03 00 2"));
        assertEquals("Until our wedding", text(main, R.id.textViewText));
        // waitForNewText proves the text changes again within three seconds, so the timer keeps
        // ticking.
        assertNotEquals(first, waitForNewText(() -> text(main, R.id.textView)));

        // Both exit_button and buttonDone finish the activity; a fresh start is needed because the
        // first one is already finishing.
        activity.findViewById(R.id.exit_button).performClick();
        assertTrue(activity.isFinishing());
        MainActivity again = start();
        again.findViewById(R.id.buttonDone).performClick();
        assertTrue(again.isFinishing());
    }

    @Test
    public void themesRingPreviewAndApplyOrBuy() {
        MainActivity activity = start();
        ImageButton apply = activity.findViewById(R.id.applyTheme);
        View next = activity.findViewById(R.id.buttonNextTheme);
        // At start the selected theme is the applied one, so apply begins disabled.
        assertFalse("the selected theme is applied already", apply.isEnabled());

        // One step back lands on Rosali, which is not owned, so the apply button shows buy_120 and
        // the preview shows Rosali's background.
        activity.findViewById(R.id.buttonPrevTheme).performClick();
        assertEquals("Rosali", text(activity.findViewById(R.id.mainLayout), R.id.themeNameFader));
        assertEquals(themeColor(R.layout.theme_rosawedding), color(activity.findViewById(R.id.widgetLayout).getBackground()));
        assertEquals(color(ContextCompat.getDrawable(app, R.drawable.buy_120)), color(apply.getBackground()));
        // After 3.1 s of looper time the theme name has faded to alpha 0.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(0f, activity.findViewById(R.id.themeNameFader).getAlpha(), 0.01f);

        next.performClick();
        next.performClick();
        assertEquals("Autum", text(activity.findViewById(R.id.mainLayout), R.id.themeNameFader));
        // Autum, two steps on, is owned, so the button shows ok_120; applying stores it, then
        // disables and dims the button to 0.5.
        assertEquals(color(ContextCompat.getDrawable(app, R.drawable.ok_120)), color(apply.getBackground()));
        apply.performClick();
        assertEquals("Autum", preffy.getString(Preffy.WIDGET_THEME));
        assertFalse(apply.isEnabled());
        assertEquals(0.5f, apply.getAlpha(), 0f);

        // Two more steps reach Vintage, which must be bought; clicking apply without a granted
        // purchase leaves WIDGET_THEME and THEME_Vintage unchanged.
        next.performClick();
        next.performClick();
        apply.performClick();
        assertEquals("unpaid: nothing changes", "Autum", preffy.getString(Preffy.WIDGET_THEME));
        assertFalse(preffy.getBool("THEME_Vintage"));

        // With a purchase granted, one click sets the THEME_Vintage flag and applies the theme at
        // once.
        BillingClient.grantNextPurchaseForTesting();
        apply.performClick();
        assertTrue(preffy.getBool("THEME_Vintage"));
        assertEquals("Vintage", preffy.getString(Preffy.WIDGET_THEME));
    }

    @Test
    public void premiumPurchaseUnlocksThemesAndRemovesAds() {
        MainActivity activity = start();
        ImageButton buy = activity.findViewById(R.id.buyPremium);
        // An unprimed click leaves PREMIUM unset, the banner visible and the button usable.
        buy.performClick();
        assertFalse(preffy.getBool(Preffy.PREMIUM));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertTrue(buy.isEnabled());

        BillingClient.grantNextPurchaseForTesting();
        buy.performClick();
        assertTrue(preffy.getBool(Preffy.PREMIUM));
        // The banner becomes INVISIBLE rather than GONE, so the layout keeps its space.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.adView).getVisibility());
        assertFalse(buy.isEnabled());
        assertEquals(0.5f, buy.getAlpha(), 0f);
        // Three steps reach Vintage, which premium makes shareable and appliable without buying
        // the theme itself.
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.buttonNextTheme).performClick();
        assertTrue("Vintage can be shared", activity.findViewById(R.id.btn_share).isEnabled());
        activity.findViewById(R.id.applyTheme).performClick();
        assertEquals("Vintage", preffy.getString(Preffy.WIDGET_THEME));

        // A start with PREMIUM already saved loads no banner and begins with the buy button
        // disabled.
        MainActivity premiumStart = start();
        assertFalse(((AdView) premiumStart.findViewById(R.id.adView)).isLoaded());
        assertFalse(premiumStart.findViewById(R.id.buyPremium).isEnabled());
    }

    @Test
    public void shareWritesPreviewAsJpegForOwnedThemesOnly() {
        // With the start theme, share opens a chooser around ACTION_SEND whose stream Uri comes
        // from the app's FileProvider authority; its last path segment names the file in the
        // external Pictures dir.
        MainActivity activity = start();
        activity.findViewById(R.id.btn_share).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("de.fensatra.bohoweddingcountdownwidget.provider", uri.getAuthority());
        File picture = new File(activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES), uri.getLastPathSegment());
        // inJustDecodeBounds reads the MIME type and size without decoding pixels; the width must
        // equal the preview view's width.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(picture.getPath(), options);
        assertEquals("image/jpeg", options.outMimeType);
        assertEquals(activity.findViewById(R.id.widgetPreview).getWidth(), options.outWidth);

        // Three steps reach Vintage, which is not owned, so share is disabled.
        for (int i = 0; i < 3; i++) activity.findViewById(R.id.buttonNextTheme).performClick();
        assertFalse("Vintage is locked", activity.findViewById(R.id.btn_share).isEnabled());
    }

    @Test
    public void reviewPopupOpensStoreForFourStarsOrMore() {
        // The popup appears only after the looper runs, and showing it sets the ASKED_FOR_REVIEW:
        // flag in the app's _pref file.
        MainActivity activity = start();
        activity.findViewById(R.id.btn_like).performClick();
        shadowOf(getMainLooper()).idle();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertTrue(app.getSharedPreferences(app.getPackageName() + "_pref", 0).getBoolean("ASKED_FOR_REVIEW:", false));
        ((RatingBar) popup.getContentView().findViewById(R.id.ratingBar)).setRating(4);
        // The rating listener acts on setRating alone: at 4 stars it starts an ACTION_VIEW intent
        // for the app's store page and dismisses the popup.
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=de.fensatra.bohoweddingcountdownwidget", store.getDataString());
        assertFalse(popup.isShowing());

        // The popup opens again despite the flag; at 3 stars it is dismissed without starting
        // anything.
        activity.findViewById(R.id.btn_like).performClick();
        shadowOf(getMainLooper()).idle();
        popup = shadowOf(app).getLatestPopupWindow();
        ((RatingBar) popup.getContentView().findViewById(R.id.ratingBar)).setRating(3);
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(popup.isShowing());
    }

    @Test
    public void adsLoadAndInterstitialShowsAtMostOnceInTwoSeconds() throws Exception {
        MainActivity activity = start();
        // Both the banner and the first interstitial are loaded during start.
        assertTrue(((AdView) activity.findViewById(R.id.adView)).isLoaded());
        assertTrue(((InterstitialAd) getField(activity, "mInterstitialAd")).isLoaded());

        // Opening the calendar shows the interstitial and records the time it was shown in
        // lastTimeIntersticialShown.
        activity.findViewById(R.id.iv_calendar).performClick();
        long shown = (long) getField(activity, "lastTimeIntersticialShown");
        assertTrue(shown > 0);
        assertTrue("the closed ad loads the next one", ((InterstitialAd) getField(activity, "mInterstitialAd")).isLoaded());
        // A second click within two seconds keeps the old timestamp; after 2.1 s of real sleep a
        // third shows again, so the gap is measured in wall-clock time.
        activity.findViewById(R.id.iv_calendar).performClick();
        assertEquals(shown, getField(activity, "lastTimeIntersticialShown"));
        Thread.sleep(2100);
        activity.findViewById(R.id.iv_calendar).performClick();
        assertTrue((long) getField(activity, "lastTimeIntersticialShown") > shown);
    }

    @Test
    public void showcaseStepsThroughOnceOnFirstStart() {
        // Each hide must reveal exactly one new showcase; the loop collects them until no new one
        // appears, which must take four steps.
        MainActivity activity = start();
        List<ShowcaseView> shown = new ArrayList<>();
        List<ShowcaseView> current;
        while (!(current = newShowcases(activity, shown)).isEmpty()) {
            assertEquals(1, current.size());
            shown.add(current.get(0));
            current.get(0).hide();
            shadowOf(getMainLooper()).idle();
        }
        assertEquals(4, shown.size());

        // A second start shows none, so the finished walkthrough is remembered across activities.
        MainActivity second = start();
        assertTrue(findAll(second.getWindow().getDecorView(), ShowcaseView.class).isEmpty());
    }

    /**
     * removeAll compares views by equals, which for views is identity, so only showcases not yet
     * hidden remain.
     */
    private static List<ShowcaseView> newShowcases(MainActivity activity, List<ShowcaseView> seen) {
        List<ShowcaseView> found = findAll(activity.getWindow().getDecorView(), ShowcaseView.class);
        found.removeAll(seen);
        return found;
    }
}
