package de.fensatra.bohoweddingcountdownwidget;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.squareup.picasso.PicassoProvider;

import de.fensatra.bohoweddingcountdownwidget.themes.BackgroundManager;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.function.Supplier;

/**
 * The host's part for each test: the manifest's content providers, and the process-wide
 * singletons of the app and of FileProvider dropped, as a new process would have them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected Application app;
    protected Preffy preffy;
    private final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startProcess() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // The manifest's providers are set up by hand, as a starting process would do. The share
        // test needs FileProvider.
        Robolectric.setupContentProvider(PicassoProvider.class);
        Robolectric.setupContentProvider(FileProvider.class);
        // FileProvider keeps its path strategies in this static map. A fresh map stops one test's
        // provider from answering in the next.
        setStatic(FileProvider.class, "sCache", new HashMap<>());
        // These statics outlive a test in the same JVM. Nulling them makes the next getInstance
        // build from this test's application.
        setStatic(DueCounter.class, "instance", null);
        setStatic(BackgroundManager.class, "instance", null);
        setStatic(CalendarTextEntries.class, "instance", null);
        setStatic(UpdaterService.class, "preffy", null);
        // Cancel before dropping the reference, or the old timer thread keeps posting into the
        // next test.
        if (UpdaterService.mTimer != null) UpdaterService.mTimer.cancel();
        UpdaterService.mTimer = null;
        // Ids from an earlier test would otherwise stay in the static collection.
        UpdaterService.sAppWidgetIds.clear();
        preffy = new Preffy(app);
    }

    /** Starts an activity as the system does: created, started and resumed. */
    protected <T extends Activity> T start(Class<T> type) {
        ActivityController<T> controller = Robolectric.buildActivity(type).setup();
        // Kept so that pauseActivities can pause it after the test.
        started.add(controller);
        return controller.get();
    }

    /** The wedding date and time as the settings popup saves them. */
    protected void saveWeddingDate(Calendar due) {
        preffy.put(Preffy.DATE_YEAR, due.get(Calendar.YEAR));
        preffy.put(Preffy.DATE_MONTH, due.get(Calendar.MONTH));
        preffy.put(Preffy.DATE_DAY, due.get(Calendar.DAY_OF_MONTH));
        preffy.put(Preffy.TIME_HOUR, due.get(Calendar.HOUR_OF_DAY));
        preffy.put(Preffy.TIME_MINUTE, due.get(Calendar.MINUTE));
        preffy.put(Preffy.TIME_AND_DATE_SET, true);
    }

    /** Pauses what is still running, so no timer of this test ticks into the next one. */
    @After
    public void pauseActivities() {
        for (ActivityController<?> controller : started) controller.pause();
    }

    /**
     * Static fields only: with a null target, an instance field throws NullPointerException.
     */
    static void setStatic(Class<?> type, String name, Object value) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    static Object getField(Object target, String name) throws Exception {
        // getClass plus getDeclaredField finds only fields of the runtime class itself. A
        // superclass field throws NoSuchFieldException.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    /** Waits for the next tick of a one-second timer and runs what it posted. */
    static void waitTick() throws InterruptedException {
        // 1.5 s covers one full one-second period plus slack, so at least one tick has fired.
        Thread.sleep(1500);
        shadowOf(getMainLooper()).idle();
    }

    /** Runs what the timers post until the text changes, for three seconds at most. */
    static String waitForNewText(Supplier<CharSequence> text) throws InterruptedException {
        String before = text.get().toString();
        // At most 60 rounds of 50 ms, 3 s in all. The loop stops at the first change.
        for (int i = 0; i < 60 && before.equals(text.get().toString()); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        // On timeout the unchanged text is returned, and the caller's assertion decides.
        return text.get().toString();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Hidden views are included; callers filter with isShown where it matters.
     */
    static <T extends View> List<T> findAll(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        // The root comes before its children, depth first.
        if (type.isInstance(root)) found.add(type.cast(root));
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                found.addAll(findAll(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return found;
    }
}
