/*
 * Checks the bus screen after a login and its first poll. Before each test, setUp starts the
 * shared stub server, logs in with location granted and waits until the 5 s poll fills the bus
 * list with four rows. The checks read the map's work as GoogleMap.TAG log lines (marker, camera,
 * clear), the database through count, and the list by building adapter rows directly. The log is
 * cleared just before that first poll, so marker lines come from that poll alone unless a test
 * clears the log again.
 */
package com.ec.kimersoft.secureapp;

import static com.ec.kimersoft.secureapp.AppTestSupport.count;
import static com.ec.kimersoft.secureapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.core.view.MenuItemCompat;

import com.ec.kimersoft.secureapp.Class.TimeStampToDateTime;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicReference;
import java.util.stream.Collectors;

/**
 * Main-looper time moves only when a test idles it, which is how the 5 s and 35 s polls are
 * reached on demand.
 */
@RunWith(RobolectricTestRunner.class)
public class BusesTest {

    /**
     * All three are set anew by setUp before each test: the controller drives the screen's
     * lifecycle, and list is its bus list.
     */
    private ActivityController<Principal> controller;
    private Principal principal;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Only the first call in a run starts the server; later calls reuse its URL.
        AppTestSupport.startServer();
        // Returns only once the adapter holds four rows, so every test begins with the first poll
        // already stored and drawn.
        controller = AppTestSupport.loginAndPollBuses();
        principal = controller.get();
        list = principal.findViewById(R.id.lv_BusList);
    }

    /**
     * Gives the map's log messages in order; the tests look for prefixes such as marker, camera
     * and clear to see what the screen asked the map to do.
     */
    static List<String> mapLog() {
        return ShadowLog.getLogsForTag(GoogleMap.TAG).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Asks the adapter for a new row with no recycled view, so each call reflects the adapter's
     * current data rather than what is on screen.
     */
    private View row(int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Uses the shadow's record of the resource the drawable came from, so icons can be compared
     * with R.drawable ids.
     */
    private static int image(View row, int id) {
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void pollStoresBusesDrawsMarkersAndFillsTheList() throws Exception {
        // Four buses are stored but only three markers are drawn; the fourth has no position, as a
        // later test shows.
        assertEquals(4, count("buses"));
        List<String> drawn = mapLog().stream().filter(line -> line.startsWith("marker")).collect(Collectors.toList());
        assertEquals(3, drawn.size());
        // Only the start of each marker line is checked (id, position, rotation, title), so any
        // later part of the line may change.
        assertTrue(drawn.get(0), drawn.get(0).startsWith("marker m0 at -2.17,-79.89 rotation 90.0 title 12"));
        assertTrue(drawn.get(2), drawn.get(2).startsWith("marker m2 at -2.15,-79.895 rotation 0.0 title 37"));

        View moving = row(0);
        assertEquals("12", text(moving, R.id.tv_placa));
        // The date is matched by pattern only, since it depends on the server's time and the time
        // zone; the speed must read 42 km/h exactly.
        assertTrue(text(moving, R.id.tv_time_speed).matches("\\( \\d\\d/\\d\\d/\\d{4} \\d\\d:\\d\\d:\\d\\d \\| 42 km/h \\)"));
        assertEquals("45210| 135", text(moving, R.id.tv_passangers));
        assertEquals("12.6v.", text(moving, R.id.tv_energy));
        assertEquals("Carlos Mendoza", text(moving, R.id.tv_conductor_nombre));
        assertEquals("Ruta 1 Centro - Norte (06:30)", text(moving, R.id.tv_ruta_nombre_fecha));
        // Row 2 has no route, so its route line is empty rather than a name with a time in
        // brackets.
        assertEquals("", text(row(2), R.id.tv_ruta_nombre_fecha));

        // Later polls come every 35 s and refresh the same rows.
        ShadowLog.clear();
        // Advancing 35 s fires the next poll. A clear line proves the map was redrawn, and counts
        // that stay at four show that a poll updates rows instead of adding duplicates.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        waitFor(() -> mapLog().contains("clear"));
        assertEquals(4, count("buses"));
        assertEquals(4, list.getAdapter().getCount());
    }

    @Test
    public void pollStillWaitingWhenTheMapClosesNeverRuns() throws Exception {
        // Occupies the AsyncTask serial executor, so the poll queued at 35 s cannot start until
        // the latch opens.
        CountDownLatch hold = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(() -> {
            try {
                hold.await();
            } catch (InterruptedException ignored) {
            }
        });
        // Schedules the next poll, whose task now waits behind the blocker.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        // Closes the screen while that poll is still queued.
        controller.pause().stop().destroy();
        ShadowLog.clear();
        hold.countDown();
        CountDownLatch done = new CountDownLatch(1);
        // The serial executor runs tasks one at a time in order, so this marker completes only
        // after the queued poll has had its turn.
        AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
        done.await();
        // Delivers anything the poll posted to the main thread; no clear line means nothing was
        // drawn for the closed screen.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(mapLog().contains("clear"));
    }

    @Test
    public void rowIconsTellMovingStoppedAndSilentBusesAndDoorStates() {
        View moving = row(0);
        View stopped = row(1);
        View silent = row(2);
        // Rows 0, 1 and 2 are the moving, stopped and silent buses, the same order as the states
        // in the info window test, and each state picks its own bus icon.
        assertEquals(R.drawable.bus_g, image(moving, R.id.iv_bus));
        assertEquals(R.drawable.energy_g, image(moving, R.id.iv_energy));
        assertEquals(R.drawable.persons_g, image(moving, R.id.iv_persons));
        assertEquals(R.drawable.bus_r, image(stopped, R.id.iv_bus));
        assertEquals(R.drawable.persons_r, image(stopped, R.id.iv_persons));
        assertEquals(R.drawable.bus_v, image(silent, R.id.iv_bus));
        assertEquals(R.drawable.energy_v, image(silent, R.id.iv_energy));

        assertEquals(R.drawable.closedoor, image(moving, R.id.iv_puerta));
        assertEquals(R.drawable.opendoor, image(moving, R.id.iv_puerta_atras));
        assertEquals(R.drawable.opendoor, image(stopped, R.id.iv_puerta));
        assertEquals(R.drawable.closedoor, image(stopped, R.id.iv_puerta_atras));
        // A silent bus shows no door state: its door views are gone rather than given an icon.
        assertEquals(View.GONE, silent.findViewById(R.id.iv_puerta).getVisibility());
        assertEquals(View.GONE, silent.findViewById(R.id.iv_puerta_atras).getVisibility());
    }

    @Test
    public void timeStampConverterTakesFiveHoursAndGivesEmptyForBadInput() {
        long millis = 1700000000000L;
        SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
        // With the flag true the time is moved back five hours: for 1700000000000 ms it must print
        // the date of 1700000000000 - 18000000 = 1699982000000 ms in the default zone.
        assertEquals(format.format(new Date(millis - 5 * 3600 * 1000L)), TimeStampToDateTime.Converter(String.valueOf(millis), true));
        assertEquals(format.format(new Date(millis)), TimeStampToDateTime.Converter(String.valueOf(millis), false));
        // Empty and null input both give an empty string rather than an exception.
        assertEquals("", TimeStampToDateTime.Converter("", true));
        assertEquals("", TimeStampToDateTime.Converter(null, true));
    }

    @Test
    public void infoWindowShowsTheTappedBusesDetails() throws Exception {
        // The map comes back through a callback, so it is kept in a reference and polled until it
        // is set.
        AtomicReference<GoogleMap> map = new AtomicReference<>();
        ((SupportMapFragment) principal.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(map::set);
        waitFor(map::get);
        String[] states = {"Movimiento", "Detenido", "Perdida GPS"};
        for (int i = 0; i < states.length; i++) {
            // The markers carry only the ids m0 to m2 from the first poll and empty options, so
            // the window's content can come only from the marker id.
            Marker marker = new Marker(map.get(), "m" + i, new MarkerOptions());
            marker.showInfoWindow();
            assertTrue(marker.isInfoWindowShown());
            View shown = infoWindow();
            assertEquals(states[i], text(shown, R.id.tv_statud));
        }
        // After the loop the window still shows the last marker, m2, the bus titled 37 at the
        // first poll.
        View shown = infoWindow();
        assertEquals("37", text(shown, R.id.tv_placa));
        assertEquals("0 Km/h", text(shown, R.id.tv_velocidad));
        assertEquals("12", text(shown, R.id.tv_dailycounter));
        assertEquals("9800", text(shown, R.id.tv_totalcounter));
        assertFalse(text(shown, R.id.tv_gpsdate).isEmpty());
        assertFalse(text(shown, R.id.tv_serverdate).isEmpty());
    }

    /**
     * Reads Principal's private infoWindow field by reflection; renaming that field breaks this
     * test at run time, not at compile time.
     */
    private View infoWindow() throws Exception {
        java.lang.reflect.Field field = Principal.class.getDeclaredField("infoWindow");
        field.setAccessible(true);
        return (View) field.get(principal);
    }

    @Test
    public void rowTapMovesTheCameraAndSearchFiltersByPlateOrDisco() {
        ShadowLog.clear();
        // Tapping row 1 moves the camera to that bus at zoom 17.
        list.performItemClick(row(1), 1, 0);
        assertTrue(mapLog().contains("camera -2.21,-79.895 zoom 17.0"));

        EditText search = principal.findViewById(R.id.et_buscar);
        // Lowercase gbb finds plate GBB-5678, so plate matching ignores case; 37 then finds the
        // bus by its disco.
        search.setText("gbb");
        principal.findViewById(R.id.iv_buscar).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("GBB-5678", ((Datos_sqlite) list.getAdapter().getItem(0)).getPlaca());
        search.setText("37");
        principal.findViewById(R.id.iv_buscar).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("37", ((Datos_sqlite) list.getAdapter().getItem(0)).getDisco());
    }

    @Test
    public void polledBusWithoutPositionIsListedNotDrawnAndItsRowTapToasts() {
        assertEquals(3, mapLog().stream().filter(line -> line.startsWith("marker")).count());
        assertEquals(4, list.getAdapter().getCount());
        assertEquals("GBD-3456", ((Datos_sqlite) list.getAdapter().getItem(3)).getPlaca());
        // Row 3 is the bus with no marker; tapping it cannot move the camera, so a toast is shown
        // instead.
        list.performItemClick(row(3), 3, 0);
        assertEquals("Ocurrio un problema al buscar la unidad  en el mapa", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cooperativeSpinnerListsStoredCooperativesAndReloadsOnChoice() {
        // The menu is built on a MenuBuilder so that the cooperative spinner can be taken from its
        // item's action view.
        Menu menu = new MenuBuilder(principal);
        principal.onCreateOptionsMenu(menu);
        Spinner spinner = (Spinner) MenuItemCompat.getActionView(menu.findItem(R.id.sp_Cooperativa));
        assertEquals(1, spinner.getAdapter().getCount());
        assertEquals("Cooperativa Guayas", spinner.getSelectedItem());
        // The one stored cooperative is the spinner's only entry, and the spinner stays disabled.
        assertFalse(spinner.isEnabled());

        ShadowLog.clear();
        // Calling the listener directly stands for choosing that entry: the map is cleared and the
        // same three markers and four rows come back.
        spinner.getOnItemSelectedListener().onItemSelected(spinner, null, 0, 0);
        assertTrue(mapLog().contains("clear"));
        assertEquals(3, mapLog().stream().filter(line -> line.startsWith("marker")).count());
        assertEquals(4, list.getAdapter().getCount());
    }
}
