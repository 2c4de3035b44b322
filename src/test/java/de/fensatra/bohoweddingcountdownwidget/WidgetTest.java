/*
 * Robolectric tests for the home-screen widget. Creating a NewWidgetProvider widget records its id
 * in the WIDGETS preference and asks for UpdaterService. The service then redraws the widget in
 * the chosen theme with the set text and a ticking countdown, and posts a foreground notification.
 * A tap on the widget opens MainActivity. Deleting the last widget stops the service and clears
 * its static timer. The Launcher shadow lets provider-wide updates reach each widget, so
 * getViewFor sees what the service pushes.
 */
package de.fensatra.bohoweddingcountdownwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Notification;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.RemoteViews;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registers the Launcher shadow for every test in this class.
 */
@Config(shadows = WidgetTest.Launcher.class)
public class WidgetTest extends AppTestCase {

    /** The launcher's part that Robolectric leaves out: an update for the provider reaches its widgets. */
    @Implements(AppWidgetManager.class)
    public static class Launcher extends ShadowAppWidgetManager {
        @Implementation
        protected void updateAppWidget(ComponentName provider, RemoteViews views) {
            // getAppWidgetIds lists the widgets made with createWidget for that provider, and the
            // id-based overload then applies the views to each of them. A provider with no widgets
            // gets an empty array, so nothing is updated.
            updateAppWidget(getAppWidgetIds(provider), views);
        }
    }

    @Test
    public void serviceShowsCountdownInSelectedThemeOpensAppAndStopsWithLastWidget() throws Exception {
        preffy.put(Preffy.WIDGET_THEME, "Blue");
        preffy.put(Preffy.WIDGET_TEXT, "Until we say yes");
        AppWidgetManager manager = AppWidgetManager.getInstance(app);
        // The widget is created with the estate layout, yet the check below expects the blue
        // theme's background, so the test shows that the service applies WIDGET_THEME rather than
        // keeping the creation layout.
        int widgetId = shadowOf(manager).createWidget(NewWidgetProvider.class, R.layout.theme_estatewedding);
        assertEquals(Collections.singletonList(widgetId), preffy.getIntArray(Preffy.WIDGETS));
        Intent serviceStart = shadowOf(app).getNextStartedService();
        assertEquals(UpdaterService.class.getName(), serviceStart.getComponent().getClassName());

        // Robolectric only records the start request, so the service is built by hand from that
        // intent; startCommand(0, 1) passes flags 0 and start id 1.
        ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class, serviceStart).create().startCommand(0, 1);
        waitTick();
        View widget = shadowOf(manager).getViewFor(widgetId);
        assertEquals(((ColorDrawable) View.inflate(app, R.layout.theme_bluewedding, null).getBackground()).getColor(),
                ((ColorDrawable) widget.findViewById(R.id.widgetLayout).getBackground()).getColor());
        assertEquals("Until we say yes", text(widget, R.id.textViewText));
        // With no date set yet, the countdown shows four zero groups.
        assertEquals("00 00 00 00", text(widget, R.id.textView));
        // A target year of 2100 together with TIME_AND_DATE_SET gives a running, non-zero
        // countdown, so a later reading must differ from the first.
        preffy.put(Preffy.DATE_YEAR, 2100);
        preffy.put(Preffy.TIME_AND_DATE_SET, true);
        waitTick();
        String first = text(shadowOf(manager).getViewFor(widgetId), R.id.textView);
        assertNotEquals(first, waitForNewText(() -> text(shadowOf(manager).getViewFor(widgetId), R.id.textView)));
        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Until we say yes", notification.extras.getString(Notification.EXTRA_TITLE));

        // Reports UpdaterService as running, the state in which the tap must open MainActivity and
        // the deletion must stop the service.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(app, UpdaterService.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
        shadowOf(manager).getViewFor(widgetId).findViewById(R.id.textView).performClick();
        waitTick();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), opened.getComponent().getClassName());

        // Deleting the only widget must empty WIDGETS, stop the service and null the static mTimer
        // that all service instances share.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setClass(app, NewWidgetProvider.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, widgetId));
        waitTick();
        assertTrue(preffy.getIntArray(Preffy.WIDGETS).isEmpty());
        assertEquals(UpdaterService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertNull(UpdaterService.mTimer);

        // With no running service and the record of started services cleared, a DISABLED broadcast
        // must not start UpdaterService again, because no widget is left.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.emptyList());
        shadowOf(app).clearStartedServices();
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DISABLED).setClass(app, NewWidgetProvider.class));
        waitTick();
        assertTrue("not started again without widgets", shadowOf(app).getAllStartedServices().isEmpty());
    }

    @Test
    public void serviceStartedWithoutWidgetsLeavesNoTimerOnceDestroyed() {
        // The service is started while WIDGETS is empty and still creates a timer.
        NewWidgetProvider.startService(app);
        ServiceController<UpdaterService> service = Robolectric.buildService(UpdaterService.class, shadowOf(app).getNextStartedService()).create().startCommand(0, 1);
        // The timer is captured before destroy, because the static field may be cleared. A
        // cancelled java.util.Timer throws IllegalStateException on any later schedule, which
        // proves that destroy cancelled it.
        Timer timer = UpdaterService.mTimer;
        service.destroy();
        assertThrows(IllegalStateException.class, () -> timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 0));
    }
}
