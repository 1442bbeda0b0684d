package com.ec.kimersoft.secureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;
import com.ec.kimersoft.secureapp.Sqlite.MySQLiteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.Supplier;

import trackerserver.TrackerServer;

/**
 * Shared steps of the tests: the stub tracking server (one for the run, before HelperWS loads),
 * starting the activities that the app starts, and waiting for its AsyncTasks.
 */
public final class AppTestSupport {

    public static final String USER = "socio@cooperativa.ec";
    public static final String PASSWORD = "clave123";

    private static String serverUrl;
    public static LoadActivity lastLoad;

    private AppTestSupport() {
    }

    public static synchronized void startServer() throws Exception {
        // Only the first call starts a server. Later calls keep the same server and property for
        // the rest of the run.
        if (serverUrl == null) {
            serverUrl = new TrackerServer(Paths.get(TrackerServer.DATA)).start();
            System.setProperty(TrackerServer.PROPERTY, serverUrl);
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Creates, starts and resumes the activity that an intent names, as the system would. */
    public static <T extends Activity> T launch(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Runs the main looper until the condition holds, while background work goes on. */
    public static <T> T waitFor(Supplier<T> condition) throws InterruptedException {
        // 300 rounds of 20 ms is about 6 s of sleep before the test fails.
        for (int i = 0; i < 300; i++) {
            T value = condition.get();
            // Null and Boolean.FALSE mean "not yet". Any other value, TRUE included, ends the wait
            // and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            // Idling lets results that AsyncTasks posted run. The sleep gives their threads time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        fail("timed out");
        // fail throws, so this return never runs.
        return null;
    }

    /**
     * Waits for the next activity that the app starts and returns its intent. On the way it skips
     * the system's permission prompt and, unless a LoadActivity is expected, opens each
     * LoadActivity, as the phone would, keeping the last one in {@link #lastLoad}.
     */
    public static Intent nextStarted(Class<? extends Activity> expected) throws InterruptedException {
        Intent intent = waitFor(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            // && binds tighter than ||. Intents without a component are always skipped, and
            // LoadActivity ones are skipped unless LoadActivity is expected.
            while (next != null && (next.getComponent() == null || expected != LoadActivity.class
                    && next.getComponent().getClassName().equals(LoadActivity.class.getName()))) {
                if (next.getComponent() != null) {
                    // Setting up each LoadActivity runs its work as the phone would. Only the last
                    // one is kept.
                    lastLoad = Robolectric.buildActivity(LoadActivity.class, next).setup().get();
                }
                next = shadowOf(app()).getNextStartedActivity();
            }
            return next;
        });
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Logs the demo user in through the Login screen and returns the Principal that opens. */
    public static Principal loginAndOpenPrincipal() throws Exception {
        return loginAndBuildPrincipal().get();
    }

    public static ActivityController<Principal> loginAndBuildPrincipal() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        ((TextView) login.findViewById(R.id.et_user)).setText(USER);
        ((TextView) login.findViewById(R.id.et_password)).setText(PASSWORD);
        login.findViewById(R.id.bt_login).performClick();
        // Principal is built from the intent that Login started, so it gets whatever extras Login
        // put in.
        return Robolectric.buildActivity(Principal.class, nextStarted(Principal.class)).setup();
    }

    /** Logs in with the location permissions granted and lets the first bus poll (at 5 s) draw. */
    public static ActivityController<Principal> loginAndPollBuses() throws Exception {
        // Granted before Principal is built, so its setup already sees the permissions.
        shadowOf(app()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        ActivityController<Principal> controller = loginAndBuildPrincipal();
        ListView list = controller.get().findViewById(R.id.lv_BusList);
        // Cleared so the map log holds only the first poll's lines.
        ShadowLog.clear();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // Four rows is the stub server's bus count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 4);
        return controller;
    }

    /** Replaces the stored user, as a login would store it; a null cooperative is an unbound user. */
    public static void storeUser(String id, String cooperativa) {
        DataSource dataSource = new DataSource(app());
        // Deleted first, so exactly one user row remains.
        dataSource.delete_USER(app());
        Datos_sqlite user = new Datos_sqlite();
        user.setId(id);
        user.setEmail(USER);
        user.setPassword(PASSWORD);
        user.setId_cooperativa(cooperativa);
        dataSource.Insert_Usuario(user, app());
    }

    /** Stores a bus of cooperative c1 that no poll brings: it has no position. */
    public static void storeBusWithoutPosition(String id, String disco, String placa) {
        Datos_sqlite bus = new Datos_sqlite();
        bus.setId_bus(id);
        bus.setId_cooperativa("c1");
        bus.setDisco(disco);
        bus.setPlaca(placa);
        new DataSource(app()).Insert_Buses(bus, app());
    }

    /**
     * Runs one of the app's AsyncTasks, built with the given arguments, whose screen is already
     * gone: its weak reference to the screen gives null, as after the system dropped the screen.
     */
    public static void runWithoutScreen(String task, Object... arguments) throws Exception {
        Class<?> type = Class.forName(task);
        // Takes the first declared constructor. The task should have just one, and the arguments
        // must match it in order.
        Constructor<?> constructor = type.getDeclaredConstructors()[0];
        constructor.setAccessible(true);
        Object instance = constructor.newInstance(arguments);
        Method background = type.getDeclaredMethod("doInBackground", Void[].class);
        background.setAccessible(true);
        // Cast to Object so the array is passed as the one argument and not spread as varargs.
        background.invoke(instance, (Object) new Void[0]);
        Method post = type.getDeclaredMethod("onPostExecute", Void.class);
        post.setAccessible(true);
        // The (Void) cast passes one null argument instead of a null argument array.
        post.invoke(instance, (Void) null);
    }

    public static int count(String table) {
        // The table name is joined into the SQL, so pass only fixed table names. The cursor closes
        // at the end of the block.
        try (Cursor cursor = new MySQLiteHelper(app()).getReadableDatabase().rawQuery("SELECT COUNT(*) FROM " + table, null)) {
            assertNotNull(cursor);
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
