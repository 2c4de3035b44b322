/*
 * Keeps track of the placed countdown widgets and the service that updates them. onUpdate rebuilds
 * the id map from AppWidgetManager, copies the ids into UpdaterService.sAppWidgetIds, saves them
 * under Preffy.WIDGETS and starts the service. onDeleted drops the removed ids and refreshes the
 * same two copies. Once no ids are left, it stops the service and its timer. onReceive restarts a
 * stopped service while saved ids exist, and it opens MainActivity on a "timClick" action.
 */
package de.fensatra.bohoweddingcountdownwidget;

import android.app.ActivityManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class NewWidgetProvider extends AppWidgetProvider {

    public static final String ACTION_AUTO_UPDATE = "AUTO_UPDATE";
    /**
     * Contains all the currently open Widgets their current AppWidgetId in the content layout
     */
    private static Map<Integer, Integer> currentAppWidgetIds = new ConcurrentHashMap<>();

    /**
     * The static map lives only as long as the process; each pass rebuilds the service's id list
     * from the map and saves it.
     */
    @Override
    public void onDeleted(Context context, int[] appWidgetIds) {
        for (int appWidgetId : appWidgetIds) {
            for (int appWidgetId2 : appWidgetIds) {
                if (currentAppWidgetIds.containsKey(appWidgetId2)) {
                    currentAppWidgetIds.remove(appWidgetId2);
                }
            }
            UpdaterService.sAppWidgetIds.clear();
            UpdaterService.sAppWidgetIds.addAll(currentAppWidgetIds.values());
            saveInstancesOfWidgets(context);
        }
        // With no widget left, RUN is cleared, the service stopped and its timer cancelled so no
        // further updates fire.
        if (currentAppWidgetIds.size() == 0) {
            UpdaterService.RUN = false;
            Intent intent = new Intent(context, UpdaterService.class);
            context.stopService(intent);

            if (UpdaterService.mTimer != null) {
                UpdaterService.mTimer.cancel();
            }
            UpdaterService.mTimer = null;
        }
        super.onDeleted(context, appWidgetIds);
    }


    /**
     * Reads the saved list rather than the static map, because the map is empty after the process
     * restarts until onUpdate runs.
     */
    List<Integer> getCurrentAppWidgetIds(Context context) {
        Preffy preffy = new Preffy(context);
        return preffy.getIntArray(Preffy.WIDGETS);
    }

    /**
     * Stored as a comma-separated string through putIntArray.
     */
    private void saveInstancesOfWidgets(Context context) {
        new Preffy(context).putIntArray(Preffy.WIDGETS, new ArrayList<>(currentAppWidgetIds.values()));
    }

    /**
     * Matches running services by their fully qualified class name.
     */
    private boolean isMyServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    private void reassembleList(Context context, AppWidgetManager appWidgetManager) {
        appWidgetManager.getInstalledProviders();
        // Fetches every id of this provider, not just those passed to onUpdate, so the map is
        // replaced with the full current set; each id is both key and value.
        int[] lIds = appWidgetManager.getAppWidgetIds(new ComponentName(context, NewWidgetProvider.class));
        System.out.print("timDebug lAEnge: " + lIds.length);
        currentAppWidgetIds.clear();
        for (int lIdsEintrag : lIds) {
            currentAppWidgetIds.put(lIdsEintrag, lIdsEintrag);
        }
        UpdaterService.sAppWidgetIds.addAll(currentAppWidgetIds.values());
        saveInstancesOfWidgets(context);
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        reassembleList(context, appWidgetManager);
        UpdaterService.RUN = true;
        startService(context);
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }


    /**
     * RUN is set before starting. On Android 8 and up the service is started as a foreground
     * service, and any exception from starting is only logged.
     */
    public static void startService(Context context) {
        final Intent intent = new Intent(context, UpdaterService.class);
        UpdaterService.RUN = true;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Log.d("Service", "started service for oreo");
                ContextCompat.startForegroundService(context, intent);
            } else {
                context.startService(intent);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // super first hands standard widget broadcasts to onUpdate or onDeleted, so those run
        // before the service check below.
        super.onReceive(context, intent);
        System.out.println(intent.getAction());

        // Any broadcast restarts a stopped service while widgets are saved; a "timClick" opens the
        // app only when the service is already running.
        if (!isMyServiceRunning(UpdaterService.class, context)) {
            // Without saved widgets there is nothing to update, so no service is started.
            if (getCurrentAppWidgetIds(context).isEmpty()) return;
            try {
                startService(context);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if ("timClick".equalsIgnoreCase(intent.getAction()))
            openApp(context);
    }

    /**
     * NEW_TASK is needed because the activity is started from a receiver's context, not from an
     * activity.
     */
    private void openApp(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }




}
