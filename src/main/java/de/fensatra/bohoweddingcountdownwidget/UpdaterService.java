/*
 * Keeps the home-screen countdown widget ticking from a long-running service. onStartCommand reads
 * the stored widget ids, starts a once-per-second timer through AsynchTaskTimer, and shows the
 * foreground notification on Android O and later. Each timer tick is posted to a Handler, which
 * runs initializeAll to rebuild the widget views from the current theme, the DueCounter's
 * remaining time and the saved widget text. All timers share the static mTimer, and helpers share
 * the static preffy, which onStartCommand must set before the first tick. onDestroy restarts the
 * service while stored widget ids remain and otherwise cancels the timer.
 */
package de.fensatra.bohoweddingcountdownwidget;

import android.app.Notification;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.util.TypedValue;
import android.widget.RemoteViews;

import androidx.core.app.JobIntentService;
import androidx.core.app.NotificationCompat;
import androidx.core.content.ContextCompat;

import de.fensatra.bohoweddingcountdownwidget.themes.ThemeManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class UpdaterService extends JobIntentService {
    private static Preffy preffy;

    /**
     * JobIntentService requires the same job id, here 50, for every enqueue of this service class.
     */
    public static void enqueueWork(Context context, Intent work) {
        enqueueWork(context, UpdaterService.class, 50, work);
    }

    public static ArrayList<Integer> sAppWidgetIds = new ArrayList<>();
    public static Timer mTimer;
    public static final long NOTIFY_INTERVAL = 1000 ; // 1 secs
    public static boolean RUN = false;
    private static Calendar calendar;
    static long mDue =  432000000 + System.currentTimeMillis();
    private ThemeManager themeManager = null;

    private static final String WIDGET_LIST = "WIDGET_LIST";
    private static int services = 0;

    public UpdaterService() {
    }

    @Override
    protected void onHandleWork(Intent intent) {
        Log.d("service", "on handle work");
        onHandleIntent(intent);
    }

    private static int counter = 0;
    @Override
    public void onDestroy() {
        // services counts onStartCommand calls minus destructions and is only printed.
        services--;
        System.out.println("timDebug: service daed " + services);
        super.onDestroy();

        Preffy pref = getPreffy(this);
        ArrayList<Integer> widgetList = pref.getIntArray(Preffy.WIDGETS);
        // As long as any widget id is stored, the service asks to be started again, both as
        // enqueued work and as a foreground service.
        if(widgetList.size() > 0) {
            Log.d(UpdaterService.class.getName(), "will restart the service");
            sendBroadcast(new Intent("YouWillNeverKillMe"));
            UpdaterService.enqueueWork(this, new Intent());
            ContextCompat.startForegroundService(this, new Intent(this, UpdaterService.class));
        }
        else
        {
            Log.d(UpdaterService.class.getName(), "no need to restart because there is no widget");
            if (mTimer != null) {
                mTimer.cancel();
            }
        }
    }

    /**
     * The first caller's context creates the single shared Preffy; later contexts are ignored.
     */
    private static Preffy getPreffy(Context context){
        if (preffy == null){
            preffy = new Preffy(context) ;
        }
        return preffy ;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        services++;
        if (preffy == null){
            preffy = new Preffy(getApplicationContext()) ;
        }

        // A null intent or one without extras comes, among other cases, from the system restarting
        // a START_STICKY service, so the widget ids are then reloaded from storage.
        if(null == intent || intent.getExtras() == null)
        {
            sAppWidgetIds = new ArrayList<>(preffy.getIntArray(Preffy.WIDGETS));
        }

        if (mTimer != null) {
            mTimer.cancel();
        }
        else
        {
            mTimer = new Timer();
        }

        Preffy preffy = new Preffy(this);
        ArrayList<Integer> widgetIds = preffy.getIntArray(Preffy.WIDGETS);
        // AsynchTaskTimer replaces the shared timer on each call, so with several stored ids only
        // the timer from the last call keeps firing; with none, mTimer stays as left above.
        for(Integer widgetId : widgetIds) {
            AsynchTaskTimer(this, widgetId);    // create 0 delay timer.
        }

        // From Android O a service started with startForegroundService must call startForeground
        // soon, which showIcon does.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showIcon();
        }
        // START_STICKY lets the system recreate the service after killing it, and it then passes a
        // null intent.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null ;
    }

    protected void onHandleIntent(Intent intent) {

    }

    public void AsynchTaskTimer(Context context, int widgetId) {
        // Create a dedicated runnable to be able to add the context and the widgetId as parameter
        class InitializeRunnable implements Runnable {

            @Override
            public void run() {
                // Exceptions are printed and swallowed so that one failed update does not stop the
                // following ticks.
                try {
                    initializeAll(context, widgetId);
                } catch (Exception e){
                    System.out.print(e.toString()) ;
                }

            }
        }
        // handler to call on the UI thread.
        final Handler handler = new Handler();

        TimerTask mTask = new TimerTask() {
            @Override
            public void run() {
                handler.post(new InitializeRunnable());
            }
        };
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        // Starts at once and repeats every NOTIFY_INTERVAL ms, so the widget's seconds field moves
        // every second.
        mTimer.schedule(mTask, 0, NOTIFY_INTERVAL);
    }



    private int getNotificationIcon() {
        // Returns wd from API 21 on and icon_small below.
        boolean useWhiteIcon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
        return useWhiteIcon ? R.drawable.wd : R.drawable.icon_small;
    }

    private void showIcon(){
        Intent intent = new Intent(this, MainActivity.class);
        int flags = 0;
        // From Android S a PendingIntent must declare whether it is mutable, so the flag is added
        // only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags = PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, flags);

        String textBelow = getPreffy(getApplicationContext()).getString(Preffy.WIDGET_TEXT, getString(R.string.sample_widget_text));

        Notification notification = new NotificationCompat.Builder(this, MainActivity.CHANNEL_ID)
                .setContentTitle(textBelow)
                .setContentText("")
                .setSmallIcon(getNotificationIcon())
                .setContentIntent(pendingIntent)
                .setOnlyAlertOnce(true)
                .build();

        // Notification id 1 is reused, so repeated calls replace the same notification instead of
        // stacking.
        startForeground(1, notification);
    }

    private RemoteViews getWidgetRemoteView() {
        // Built anew for every update, so a theme change shows at the next tick.
        return new RemoteViews(getPackageName(), themeManager.getCurrentTheme().getLayout());
    }

    // Formats a duration in milliseconds as "days hours minutes seconds", each with two digits.
    public static String millisToString(long  millis) {
        // Hours, minutes and seconds are totals, so the modulo in the format keeps only the
        // remainder: 93,784,000 ms gives 1 day, 26 h → 02, 1563 min → 03, 93784 s → 04, i.e. "01
        // 02 03 04".
        long days    = TimeUnit.MILLISECONDS.toDays(millis);
        long hours   = TimeUnit.MILLISECONDS.toHours(millis);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(millis);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(millis);
        return String.format("%02d %02d %02d %02d", days, hours%24, minutes%60, seconds%60);
    }
/**
     * Sets all views of the widget and pushes them to the widget manager.
     */


    public void initializeAll(Context context, int widgetId) {
        if(null == themeManager) {
            themeManager = new ThemeManager(context);
        }
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance( this ) ;
        RemoteViews views = getWidgetRemoteView();

        // Relies on the static preffy set in onStartCommand; the count comes from getDue() in
        // milliseconds.
        DueCounter dueCounter = DueCounter.getInstance(preffy);
        views.setTextViewText(R.id.textView, millisToString(dueCounter.getDue()));

        String[] widgetTexts = getResources().getStringArray(R.array.array_name);
        // When the saved text equals the last entry of the widget text array, the text line is left
        // empty.
        if(preffy.getString(Preffy.WIDGET_TEXT, "").equalsIgnoreCase(widgetTexts[widgetTexts.length - 1]))
        {
            views.setTextViewText(R.id.textViewText, "");
        }
        else
        {
            // Falls back to the first array entry when no text has been saved.
            String widgetText = preffy.getString(Preffy.WIDGET_TEXT, getResources().getStringArray(R.array.array_name)[0]);
            views.setTextViewText(R.id.textViewText, widgetText);
        }

        setOnWidgetClick(views, context);
        ComponentName provider = new ComponentName(this, NewWidgetProvider.class);
        // Updating by provider sets these views on every widget instance of NewWidgetProvider, not
        // only on widgetId.
        appWidgetManager.updateAppWidget(provider, views);
    }

    public static Bitmap getFontBitmap(Context context, String text,  int color, float sizeDp )
    {
        int sizePx = convertDiptoPix(context, sizeDp);
        // Two integer divisions give about a ninth of the size: 90 px text gets 10 px padding on
        // each side.
        int  padding = sizePx/3 /3;
        Paint paint = new Paint();
        Typeface typeface = Typeface.createFromAsset(context.getAssets(),"tahu.ttf");// use your custom font
        paint.setAntiAlias(true); // smooth

        paint.setTypeface(typeface);
        paint.setColor(color); // text color
        paint.setTextSize(sizePx); // text size in pixels
        int textWidth = (int) (paint.measureText(text) + padding * 2); // round
        // Height is sizePx × 4/3, e.g. 90 px gives 120 px, and the baseline drawn at y = sizePx
        // leaves a third of sizePx below it for descenders.
        int height = (int) (sizePx / 0.75); // get the height
        Bitmap bitmap = Bitmap.createBitmap(textWidth, height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);

        canvas.drawText(text, padding, sizePx , paint);
        return bitmap;
    }
    public static int convertDiptoPix(Context context, float dip) {
        // Multiplies by the display density and truncates: 24 dp at density 2.0 gives 48 px.
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
    }

    /**
     * Adds on click listeners to the views.
     */
    void setOnWidgetClick(RemoteViews views, Context context) {
        Intent intent = new Intent(context, NewWidgetProvider.class);
        intent.setAction("timClick");

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent across the per-second
        // updates instead of creating new ones.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            flags |= PendingIntent.FLAG_MUTABLE;
        }
        PendingIntent pending = PendingIntent.getBroadcast(context, 0, intent,
                flags);

        // All three views send the same "timClick" broadcast to NewWidgetProvider, so a tap
        // anywhere on the widget has one effect.
        views.setOnClickPendingIntent(R.id.textView, pending);
        views.setOnClickPendingIntent(R.id.textViewText, pending);
        views.setOnClickPendingIntent(R.id.widgetLayout, pending);
    }
}
