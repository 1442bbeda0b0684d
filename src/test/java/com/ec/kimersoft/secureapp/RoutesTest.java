/*
 * Tests the Rutas screen and how Principal draws the route chosen there. setUp logs in and polls
 * buses through AppTestSupport, keeping the controller of the Principal it ends on. openRutas
 * opens Rutas from Principal's menu and waits until the spinner has an adapter. accept selects an
 * entry, confirms it, clears the log and runs Principal through pause and resume. Map drawing is
 * checked through the lines of BusesTest.mapLog, filtered by their leading word: marker, circle or
 * polyline.
 */
package com.ec.kimersoft.secureapp;

import static com.ec.kimersoft.secureapp.AppTestSupport.app;
import static com.ec.kimersoft.secureapp.AppTestSupport.count;
import static com.ec.kimersoft.secureapp.AppTestSupport.launch;
import static com.ec.kimersoft.secureapp.AppTestSupport.nextStarted;
import static com.ec.kimersoft.secureapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(org.robolectric.RobolectricTestRunner.class)
public class RoutesTest {

    /**
     * Kept so that accept can drive Principal's pause and resume after a route is chosen.
     */
    private ActivityController<Principal> controller;
    private Principal principal;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        controller = AppTestSupport.loginAndPollBuses();
        principal = controller.get();
    }

    private Rutas openRutas() throws Exception {
        shadowOf(principal).clickMenuItem(R.id.rutas);
        Rutas rutas = launch(nextStarted(Rutas.class));
        Spinner spinner = rutas.findViewById(R.id.sp_rutas);
        // The spinner gets its adapter only after the routes are fetched, so the test waits for
        // it.
        waitFor(() -> spinner.getAdapter() != null);
        return rutas;
    }

    private void accept(Rutas rutas, int position) {
        ((Spinner) rutas.findViewById(R.id.sp_rutas)).setSelection(position);
        rutas.findViewById(R.id.bt_accept).performClick();
        assertTrue(rutas.isFinishing());
        // The log is cleared before resume, so drawn() sees only what Principal logs after the
        // choice.
        ShadowLog.clear();
        controller.pause().resume();
    }

    /**
     * Returns, in logged order, the map log lines that start with kind.
     */
    private static List<String> drawn(String kind) {
        return BusesTest.mapLog().stream().filter(line -> line.startsWith(kind)).collect(Collectors.toList());
    }

    @Test
    public void chosenRouteIsDownloadedDrawnRedrawnAndCleaned() throws Exception {
        Rutas rutas = openRutas();
        Spinner spinner = rutas.findViewById(R.id.sp_rutas);
        assertEquals(3, spinner.getAdapter().getCount());
        assertEquals("Ruta 1 Centro - Norte", spinner.getAdapter().getItem(0));

        accept(rutas, 0);
        waitFor(() -> !drawn("polyline").isEmpty());
        // The first route stores 4 path rows, which matches the 4 points of each polyline below.
        assertEquals(4, count("recorrido_rutas_cooperativas"));
        assertEquals(6, drawn("marker").size());
        assertTrue(drawn("marker").get(3), drawn("marker").get(3).contains("title Terminal Centro icon resource 0x" + Integer.toHexString(R.drawable.flag)));
        List<String> circles = drawn("circle");
        assertEquals(3, circles.size());
        assertTrue(circles.get(1), circles.get(1).startsWith("circle at -2.16,-79.892 radius 40.0 m"));
        // Two polylines are drawn, a 20 px dark green one and an 8 px white one, each with the 4
        // path points. The substring drops the bracketed point list, so only width, colour and
        // count are compared.
        assertEquals(List.of("polyline width 20.0 px color #FF2E7D32 points 4", "polyline width 8.0 px color #FFFFFFFF points 4"),
                drawn("polyline").stream().map(line -> line.substring(0, line.indexOf(" [")))
                        .collect(Collectors.toList()));

        ShadowLog.clear();
        // Advancing the main looper by 35 seconds must bring both polylines back after the log was
        // cleared.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        waitFor(() -> drawn("polyline").size() == 2);

        ShadowLog.clear();
        principal.findViewById(R.id.iv_clean).performClick();
        // Right after the clean button, 3 markers are drawn and no polyline. After another 35
        // seconds the 6 markers return, but the route stays off the map.
        assertEquals(3, drawn("marker").size());
        assertTrue(drawn("polyline").isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(35));
        waitFor(() -> drawn("marker").size() == 6);
        assertTrue(drawn("polyline").isEmpty());
    }

    @Test
    public void routeWithoutPathToastsThatItHasNoCoordinates() throws Exception {
        // The third route has no path, so only the toast appears and nothing is drawn.
        accept(openRutas(), 2);
        waitFor(() -> "Coordenadas no disponible: No existen coordenadas".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(drawn("polyline").isEmpty());
    }

    @Test
    public void routesAreListedForTheCooperativeHandedInWithTheirPointsStatus() throws Exception {
        AppTestSupport.storeUser("u100", null);

        // Opens Rutas directly, with the cooperative id as an extra, instead of through
        // Principal's menu.
        Rutas rutas = launch(new Intent(app(), Rutas.class).putExtra("id_cooperativa", "c1"));
        Spinner spinner = rutas.findViewById(R.id.sp_rutas);
        waitFor(() -> spinner.getAdapter() != null);
        assertEquals(3, spinner.getAdapter().getCount());
        assertFalse(rutas.isFinishing());
        List<Datos_sqlite> puntos = new DataSource(app()).select_Puntos_Control_Rutas_Cooperativas(app(), "r1");
        assertEquals(3, puntos.size());
        assertEquals("A", puntos.get(0).getEstado_punto());
    }

    @Test
    public void routesTaskWhoseScreenIsGoneEndsWithoutACrash() throws Exception {
        // The test passes only if running the inner RutaTask with no screen throws nothing.
        AppTestSupport.runWithoutScreen(Rutas.class.getName() + "$RutaTask", (Object) null);
    }

    @Test
    public void failedRoutesDownloadClosesTheScreenWithAToast() throws Exception {
        // "c404" is not a cooperative, so TrackerServer.rutas answers 404; Rutas must finish and
        // show the "Rutas no disponible: " toast.
        Rutas rutas = launch(new Intent(app(), Rutas.class).putExtra("id_cooperativa", "c404"));
        waitFor(rutas::isFinishing);
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Rutas no disponible: "));
    }
}
