/*
 * Exercises the settings popup opened from iv_settings. Saving updates the names and widget text
 * on the main screen and triggers the notification-permission prompt, and the date and time
 * pickers set the countdown target. DueCounter and NameDisplayer are also tested on their own.
 * Popups and dialogs are found through Robolectric's latest-popup and latest-dialog records, so
 * each step reads the most recent one right after the click that opens it.
 */
package de.fensatra.bohoweddingcountdownwidget;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.os.Build;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

public class SettingsPopupTest extends AppTestCase {

    /**
     * The popup only appears once the looper runs the posted work, so idle comes before reading
     * the latest popup.
     */
    private View openPopup(MainActivity activity) {
        activity.findViewById(R.id.iv_settings).performClick();
        shadowOf(getMainLooper()).idle();
        return shadowOf(app).getLatestPopupWindow().getContentView();
    }

    /**
     * Date and time picker dialogs are AlertDialogs, so confirm presses the positive button of
     * either.
     */
    private static void confirm(Dialog dialog) {
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
    }

    /**
     * The spinner's selection listener is delivered through the looper, hence the idle after
     * setSelection.
     */
    private static void select(Spinner spinner, int position) {
        spinner.setSelection(position);
        shadowOf(getMainLooper()).idle();
    }

    @Test
    public void savesNamesAndWidgetTextAndAsksForNotifications() throws Exception {
        MainActivity activity = start(MainActivity.class);
        String[] widgetTexts = app.getResources().getStringArray(R.array.array_name);
        View popup = openPopup(activity);
        ((EditText) popup.findViewById(R.id.edt_bride)).setText("Anna");
        ((EditText) popup.findViewById(R.id.edt_groom)).setText("Ben");
        // Entry 2 of array_name; the label shows it only after a countdown tick, hence waitTick
        // before the check.
        select(popup.findViewById(R.id.spinner_popup_widget_text), 2);
        popup.findViewById(R.id.btn_popup_save).performClick();

        assertEquals("Anna & Ben", text(activity.findViewById(R.id.mainLayout), R.id.groomBrideName));
        waitTick();
        assertEquals(widgetTexts[2], text(activity.findViewById(R.id.mainLayout), R.id.textViewText));
        // With permission not granted, saving raises a dialog with notification_reasoning, and
        // confirming it requests POST_NOTIFICATIONS.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.notification_reasoning), shadowOf(dialog).getMessage());
        confirm(dialog);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Reopening preselects the saved entry. Choosing the last entry takes effect even though
        // the popup is closed without saving, and closing raises a new alert dialog.
        popup = openPopup(activity);
        Spinner spinner = popup.findViewById(R.id.spinner_popup_widget_text);
        assertEquals("the saved text is selected", 2, spinner.getSelectedItemPosition());
        select(spinner, widgetTexts.length - 1);
        popup.findViewById(R.id.btn_popup_close).performClick();
        assertNotSame(dialog, ShadowAlertDialog.getLatestAlertDialog());
        waitTick();
        assertEquals("the last entry blanks the label", "", text(activity.findViewById(R.id.mainLayout), R.id.textViewText));

        // Once POST_NOTIFICATIONS is granted, saving raises no new dialog.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        openPopup(activity).findViewById(R.id.btn_popup_save).performClick();
        assertSame("no dialog once granted", dialog, ShadowAlertDialog.getLatestAlertDialog());

        // Denied again, but with SDK_INT forced to 32 no dialog appears; the finally block
        // restores the real level for later tests.
        shadowOf(app).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        int sdk = Build.VERSION.SDK_INT;
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 32);
        try {
            openPopup(activity).findViewById(R.id.btn_popup_save).performClick();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertSame("no dialog below API 33, which has no such permission", dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pickedDateAndTimeSetTheCountdownTarget() throws Exception {
        MainActivity activity = start(MainActivity.class);
        View popup = openPopup(activity);
        Calendar now = Calendar.getInstance();
        Calendar due = Calendar.getInstance();
        due.add(Calendar.DATE, 10);

        // A date 10 days ahead is picked; as the first date it keeps the current hour, and the
        // field shows it in the locale's short date format.
        popup.findViewById(R.id.et_popup_date).performClick();
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(due.get(Calendar.YEAR), due.get(Calendar.MONTH), due.get(Calendar.DAY_OF_MONTH));
        confirm(datePicker);
        assertEquals(due.get(Calendar.MONTH), preffy.getInt(Preffy.DATE_MONTH));
        assertEquals("a first date keeps the current time", now.get(Calendar.HOUR_OF_DAY), preffy.getInt(Preffy.TIME_HOUR));
        assertEquals(android.text.format.DateFormat.getDateFormat(app).format(due.getTime()),
                ((EditText) popup.findViewById(R.id.et_popup_date)).getText().toString());

        // The time 6:45 is picked, and the seconds of due are zeroed to match the stored target.
        popup.findViewById(R.id.iv_time).performClick();
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        due.set(Calendar.HOUR_OF_DAY, 6);
        due.set(Calendar.MINUTE, 45);
        due.set(Calendar.SECOND, 0);
        timePicker.updateTime(6, 45);
        confirm(timePicker);
        assertEquals(45, preffy.getInt(Preffy.TIME_MINUTE));

        // Only the first five characters, days and hours, are compared, so seconds passing between
        // the two readings cannot make them differ.
        waitTick();
        String expected = UpdaterService.millisToString(due.getTimeInMillis() - System.currentTimeMillis());
        assertEquals(expected.substring(0, 5), text(activity.findViewById(R.id.mainLayout), R.id.textView).substring(0, 5));
    }

    @Test
    public void dueCounterCountsDownBeforeAndUpAfterTheWedding() {
        // With no date saved, getDue is 0. For both +2 and -2 days the result is about two days,
        // so the count goes down before the wedding and up after it. Seconds are not stored: at
        // 10:00:45 the target becomes 10:00, giving 2 days minus 45 s ahead and 2 days plus 45 s
        // behind, within the bounds.
        DueCounter counter = DueCounter.getInstance(preffy);
        assertEquals("no date set", 0, counter.getDue());
        long day = 24 * 60 * 60 * 1000L;
        for (int days : new int[]{2, -2}) {
            Calendar due = Calendar.getInstance();
            due.add(Calendar.DATE, days);
            saveWeddingDate(due);
            long left = counter.getDue();
            assertTrue(days + " days: " + left, left > 2 * day - 61000 && left <= 2 * day + 60000);
        }
    }

    @Test
    public void namesLineShowsBrideFirstOrTheOneName() {
        // NameDisplayer reads the preferences on each call. Names are trimmed, the bride comes
        // first joined by &, and a single name stands alone.
        NameDisplayer names = new NameDisplayer(preffy);
        assertEquals("", names.getNameString());
        preffy.put(Preffy.GROOM, " Ben ");
        assertEquals("Ben", names.getNameString());
        preffy.put(Preffy.BRIDE, "Anna");
        assertEquals("Anna & Ben", names.getNameString());
        preffy.put(Preffy.GROOM, "");
        assertEquals("Anna", names.getNameString());
    }
}
