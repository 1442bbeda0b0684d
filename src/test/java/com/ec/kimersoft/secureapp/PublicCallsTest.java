/*
 * Exercises the app's local SQLite store and two of its background tasks under Robolectric. Each
 * test first calls AppTestSupport.startServer and gets an opened DataSource, so it can read back
 * what a task wrote. Task tests build an activity, run PuntoControlsTask or TempAsync, and use
 * waitFor to wait until the screen finishes or a toast appears. They then check both the stored
 * rows and what the user sees. Storage tests check replacement of single rows, numbering of
 * dispatch ids, deletes by id or by null, and that selects with no rows return null rather than an
 * empty list.
 */
package com.ec.kimersoft.secureapp;

import static com.ec.kimersoft.secureapp.AppTestSupport.app;
import static com.ec.kimersoft.secureapp.AppTestSupport.launch;
import static com.ec.kimersoft.secureapp.AppTestSupport.nextStarted;
import static com.ec.kimersoft.secureapp.AppTestSupport.text;
import static com.ec.kimersoft.secureapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.ec.kimersoft.secureapp.AsyncTasks.PuntoControlsTask;
import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;
import com.ec.kimersoft.secureapp.Sqlite.MySQLiteHelper;
import com.ec.kimersoft.secureapp.Utils.TempAsync;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PublicCallsTest {

    /**
     * Opened in setUp and used by every test, both to seed rows before a task runs and to read
     * back what the task stored.
     */
    private DataSource dataSource;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        dataSource = new DataSource(app());
        dataSource.open();
    }

    /**
     * Runs a Help activity through its full setup lifecycle, giving the tasks a live Activity to
     * report to; the task tests then poll its isFinishing.
     */
    private static Help screen() {
        return Robolectric.buildActivity(Help.class).setup().get();
    }

    /**
     * Builds a control point row with only id, pdi, description, type and server date set, leaving
     * latitude and radius unset. For example, punto("pc1", "101") gives description "Punto pc1"
     * and type "E"; the trail test later reads that "E" back.
     */
    private static Datos_sqlite punto(String id, String pdi) {
        Datos_sqlite punto = new Datos_sqlite();
        punto.setId_puntocontrol(id);
        punto.setPdi_punto(pdi);
        punto.setDescripcionpunto("Punto " + id);
        punto.setTipo_punto("E");
        punto.setFechaservidor("2026/01/01 08:00:00");
        return punto;
    }

    @Test
    public void controlPointsTaskReplacesTheStoredPointsOfTheCooperative() throws Exception {
        // The seeded "old" row makes the count of 5 below meaningful: it shows the task's answer
        // replaced the table's contents instead of being added to them.
        dataSource.Insert_PC_Bluetooth(punto("old", "1"), app());
        Help screen = screen();
        new PuntoControlsTask(screen, "c1").execute();
        waitFor(screen::isFinishing);
        // The success toast is compared exactly, so the trailing space in the expected text is
        // required.
        waitFor(() -> "Puntos de Control Actualizados ".equals(ShadowToast.getTextOfLatestToast()));

        List<Datos_sqlite> puntos = dataSource.select_PC_Bluetooth(app(), null);
        assertEquals(5, puntos.size());
        assertEquals("pc1", puntos.get(0).getId_puntocontrol());
        assertEquals("-2.1900", puntos.get(0).getLatitud_punto());
        // The stored server date is checked only against the yyyy/MM/dd HH:mm:ss pattern, not
        // against a fixed value.
        assertTrue(puntos.get(0).getFechaservidor().matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        // The point with pdi "105" is expected to hold "--" in latitude and radius instead of
        // numbers.
        Datos_sqlite manual = dataSource.select_PC_Bluetooth(app(), "105").get(0);
        assertEquals("--", manual.getLatitud_punto());
        assertEquals("--", manual.getRadio_punto());
    }

    @Test
    public void controlPointsTaskKeepsOldRowsOnAnEmptyAnswerAndShowsAFailedCall() throws Exception {
        dataSource.Insert_PC_Bluetooth(punto("old", "1"), app());
        Help screen = screen();
        // For "c9", TrackerServer.puntosControl finds no cooperative and answers an empty array.
        // The task still finishes the screen and leaves the single seeded row in place.
        new PuntoControlsTask(screen, "c9").execute();
        waitFor(screen::isFinishing);
        assertEquals(1, dataSource.select_PC_Bluetooth(app(), null).size());

        // An empty cooperative id makes TrackerServer.required answer 422. The task then starts
        // ErrorActivity with the connection-error message and, again, leaves the stored row
        // untouched.
        new PuntoControlsTask(screen(), "").execute();
        ErrorActivity error = launch(nextStarted(ErrorActivity.class));
        assertTrue(text(error, R.id.tv_message).startsWith("ErrorActivity de conexion al servidor de: SecureApp"));
        assertEquals(1, dataSource.select_PC_Bluetooth(app(), null).size());
    }

    @Test
    public void onlineDispatchRequestSucceedsForAKnownDispatch() throws Exception {
        // The stored value "d1" is what TempAsync sends as despacho_id; the error cases below show
        // this through the despacho_id messages.
        AppTestSupport.storeUser("d1", null);
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        new TempAsync(login).execute();
        LoadActivity load = launch(nextStarted(LoadActivity.class));
        waitFor(load::isFinishing);
        // On success LoadActivity starts and finishes, while Login stays open.
        assertFalse(login.isFinishing());
    }

    @Test
    public void onlineDispatchRequestErrorsCloseLoginWithAToast() throws Exception {
        // Each row holds the value to store and the toast expected when Login closes. "u100" is
        // not a dispatch, so TrackerServer.despachoEnLinea answers 404. An empty value fails
        // required(), and the toast shows the 422 "errors" array as text, with a trailing newline.
        // null means no stored user; only Login closing is checked for it.
        String[][] cases = {
                {"u100", "Error de Servidor 404"},
                {"", "[\"El campo despacho_id es obligatorio\"]\n"},
                {null, null}};
        for (String[] example : cases) {
            if (example[0] == null) {
                dataSource.delete_USER(app());
            } else {
                AppTestSupport.storeUser(example[0], null);
            }
            Login login = Robolectric.buildActivity(Login.class).setup().get();
            new TempAsync(login).execute();
            // Every case, including the one with no user, must end with Login finishing before its
            // toast is read.
            waitFor(login::isFinishing);
            if (example[1] != null) {
                assertEquals(example[1], ShadowToast.getTextOfLatestToast());
            }
        }
    }

    @Test
    public void localStoreKeepsOneDeviceAndOneBusPosition() {
        Datos_sqlite device = new Datos_sqlite();
        device.setNombre_bluetooth("Lector 1");
        device.setMac_bluetooth("00:11:22:33:44:55");
        // The first insert returns a positive id. A second insert of the same device returns 1 and
        // leaves one row carrying the new name, so the table keeps a single reader.
        assertTrue(dataSource.Insert_Bluetooth(device, app()) > 0);
        device.setNombre_bluetooth("Lector 2");
        assertEquals(1, dataSource.Insert_Bluetooth(device, app()));
        assertEquals(1, dataSource.select_Bluetooth(app()).size());
        assertEquals("Lector 2", dataSource.select_Bluetooth(app()).get(0).getNombre_bluetooth());

        Datos_sqlite bus = new Datos_sqlite();
        bus.setDisco("12");
        bus.setLatitud("-2.17");
        // The second insert replaces the first bus position instead of adding a row, so the latest
        // latitude -2.18 is what remains.
        dataSource.Insert_BusBluetooth(bus, app());
        bus.setLatitud("-2.18");
        dataSource.Insert_BusBluetooth(bus, app());
        assertEquals(1, dataSource.select_BusBluetooth(app()).size());
        assertEquals("-2.18", dataSource.select_BusBluetooth(app()).get(0).getLatitud());
        dataSource.Delete_BusBluetooth(app());
        // Once the table is empty, the select returns null, not an empty list.
        assertNull(dataSource.select_BusBluetooth(app()));
    }

    @Test
    public void dispatchJsonIsStoredAsHeaderAndDetailsUnderTheNextId() throws Exception {
        JSONObject despacho = new JSONObject()
                .put("asignacion", "2026-01-01 06:30").put("ruta", "Ruta 1").put("conductor", "Carlos").put("unidad", "12")
                .put("puntos", new JSONArray()
                        .put(new JSONObject().put("hora", "06:30").put("punto", "Terminal Centro"))
                        .put(new JSONObject().put("hora", "06:50").put("punto", "Parque Norte")));
        // Each Insert_DespachoJSON stores one header plus one detail row per element of "puntos",
        // under the next id. Two inserts of the same JSON give ids 1 and 2.
        assertTrue(dataSource.Insert_DespachoJSON(despacho, app()) > 0);
        assertTrue(dataSource.Insert_DespachoJSON(despacho, app()) > 0);

        assertEquals(2, dataSource.select_DespachosCab(app(), null).size());
        Datos_sqlite cab = dataSource.select_DespachosCab(app(), "2").get(0);
        // The header keeps "conductor", and "unidad" is read back as disco.
        assertEquals("Carlos", cab.getConductor());
        assertEquals("12", cab.getDisco());
        List<Datos_sqlite> detalle = dataSource.select_DespachosDet(app(), "2");
        assertEquals(2, detalle.size());
        // Detail rows keep the order of "puntos", so index 1 is the 06:50 stop.
        assertEquals("Parque Norte", detalle.get(1).getPunto_control());
        assertEquals("06:50", detalle.get(1).getHora_punto());

        // Deleting id 1 by details and then by header leaves one header and the two detail rows of
        // id 2.
        dataSource.Delete_DespachoDet(app(), "1");
        dataSource.Delete_DespachoCab(app(), "1");
        assertEquals(1, dataSource.select_DespachosCab(app(), null).size());
        assertEquals(2, dataSource.select_DespachosDet(app(), null).size());
        // put changes the same JSONObject in place, so the insert below also carries conductor
        // "Luis". This one is stored as id 3, while header 2 keeps "Carlos".
        assertTrue(dataSource.Insert_DespachoJSON(despacho.put("conductor", "Luis"), app()) > 0);
        assertEquals("Carlos", dataSource.select_DespachosCab(app(), "2").get(0).getConductor());
        assertEquals("Luis", dataSource.select_DespachosCab(app(), "3").get(0).getConductor());
        // Only header 3 is deleted, not its details. The next insert is still numbered 4, and the
        // two detail rows of 3 remain alongside the two of 4.
        dataSource.Delete_DespachoCab(app(), "3");
        assertTrue(dataSource.Insert_DespachoJSON(despacho, app()) > 0);
        assertEquals(2, dataSource.select_DespachosDet(app(), "4").size());
        assertEquals(2, dataSource.select_DespachosDet(app(), "3").size());
        // A null id deletes every row; afterwards the header select returns null.
        dataSource.Delete_DespachoDet(app(), null);
        dataSource.Delete_DespachoCab(app(), null);
        assertNull(dataSource.select_DespachosCab(app(), null));
    }

    @Test
    public void failedUpgradeKeepsTheOldVersion() {
        SQLiteDatabase database = new MySQLiteHelper(app()).getWritableDatabase();
        // Replacing the usuario table with a view and lowering the stored version by one makes the
        // next helper open run an upgrade, which this test expects to throw.
        database.execSQL("DROP TABLE usuario");
        database.execSQL("CREATE VIEW usuario AS SELECT 1");
        database.setVersion(MySQLiteHelper.DATABASE_VERSION - 1);
        database.close();

        assertThrows(RuntimeException.class, () -> new MySQLiteHelper(app()).getWritableDatabase());
        // The file is reopened read-only, bypassing the helper so that no upgrade is tried again.
        // SQLiteOpenHelper runs the upgrade and the version change in one transaction, so a failed
        // upgrade leaves the version one below.
        database = SQLiteDatabase.openDatabase(app().getDatabasePath(MySQLiteHelper.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
        assertEquals(MySQLiteHelper.DATABASE_VERSION - 1, database.getVersion());
        database.close();
    }

    @Test
    public void controlPointsAreFoundByPdiAndTheTrailListsAtMostTen() {
        dataSource.Insert_PC_Bluetooth(punto("pc1", "101"), app());
        dataSource.Insert_PC_Bluetooth(punto("pc2", "102"), app());
        assertEquals(2, dataSource.select_PC_Bluetooth(app(), null).size());
        assertEquals("pc2", dataSource.select_PC_Bluetooth(app(), "102").get(0).getId_puntocontrol());
        // A pdi with no stored point gives null.
        assertNull(dataSource.select_PC_Bluetooth(app(), "999"));

        // Twelve trail inserts with the same pdi must list back as only ten.
        for (int i = 0; i < 12; i++) {
            dataSource.Insert_PC_Recorrido_Bluetooth(punto("pc" + i, "1"), app());
        }
        assertEquals(10, dataSource.select_PC_RECORRIDO_Bluetooth(app()).size());
        assertEquals("E", dataSource.select_PC_RECORRIDO_Bluetooth(app()).get(0).getTipo_punto());
    }

    @Test
    public void busByIdCarriesItsDisco() {
        Datos_sqlite bus = new Datos_sqlite();
        bus.setId_bus("b1");
        bus.setDisco("12");
        bus.setPlaca("GBA-1234");
        dataSource.Insert_Buses(bus, app());
        Datos_sqlite found = dataSource.select_BusesById(app(), "b1");
        assertEquals("GBA-1234", found.getPlaca());
        assertEquals("12", found.getDisco());
        // An unknown bus id gives null.
        assertNull(dataSource.select_BusesById(app(), "b2"));
    }
}
