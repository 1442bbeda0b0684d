/*
 * Tests sign-in and sign-out. A successful login through AppTestSupport must store the user, its
 * cooperative, and the routes with their paths and points, then open Principal. Missing or wrong
 * credentials must show ErrorActivity and store nothing. A user already stored must go straight to
 * Principal. The help link must open Help. Closing the session must empty the stored tables and
 * finish Principal.
 */
package com.ec.kimersoft.secureapp;

import static com.ec.kimersoft.secureapp.AppTestSupport.app;
import static com.ec.kimersoft.secureapp.AppTestSupport.count;
import static com.ec.kimersoft.secureapp.AppTestSupport.launch;
import static com.ec.kimersoft.secureapp.AppTestSupport.nextStarted;
import static com.ec.kimersoft.secureapp.AppTestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SessionTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
    }

    @Test
    public void loginStoresTheUsersDataAndOpensPrincipal() throws Exception {
        AppTestSupport.loginAndOpenPrincipal();

        assertTrue(AppTestSupport.lastLoad.isFinishing());
        assertEquals("Bienvenido: " + AppTestSupport.USER, ShadowToast.getTextOfLatestToast());
        assertEquals(1, count("usuario"));
        assertEquals(1, count("cooperativas"));
        assertEquals(3, count("rutas_cooperativas"));
        // The 7 path rows and 7 point rows are totals across the 3 routes.
        assertEquals(7, count("recorrido_rutas_cooperativas"));
        assertEquals(7, count("puntos_control_rutas_cooperativas"));
        Datos_sqlite user = new DataSource(app()).select_usuario(app());
        assertEquals("u100", user.getId());
        assertEquals("c1", user.getId_cooperativa());
        assertEquals("S", user.getRol());
        // The stored password must not contain the plain text that was typed.
        assertFalse(user.getPassword().contains(AppTestSupport.PASSWORD));
    }

    @Test
    public void loginErrorsShowTheErrorScreenWhichATapCloses() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        // With both fields empty, the login click shows "Datos Incompletos" without any server
        // call being needed.
        login.findViewById(R.id.bt_login).performClick();
        ErrorActivity error = launch(nextStarted(ErrorActivity.class));
        assertEquals("Datos Incompletos", text(error, R.id.tv_message));
        error.findViewById(R.id.tv_message).performClick();
        assertTrue(error.isFinishing());

        ((TextView) login.findViewById(R.id.et_user)).setText(AppTestSupport.USER);
        ((TextView) login.findViewById(R.id.et_password)).setText("wrong");
        // A wrong password makes TrackerServer.login answer "user": null, which must show the
        // bad-credentials message and leave usuario empty.
        login.findViewById(R.id.bt_login).performClick();
        error = launch(nextStarted(ErrorActivity.class));
        assertEquals("Usuario y/o contraseña incorrectos", text(error, R.id.tv_message));
        assertEquals(0, count("usuario"));
    }

    @Test
    public void storedUserSkipsTheLoginForm() throws Exception {
        AppTestSupport.storeUser("u100", "c1");

        // No click follows setup, so Principal has to start from Login's own setup once a user is
        // stored.
        Robolectric.buildActivity(Login.class).setup();

        nextStarted(Principal.class);
    }

    @Test
    public void helpOpensFromLogin() throws Exception {
        Login login = Robolectric.buildActivity(Login.class).setup().get();
        login.findViewById(R.id.tv_help).performClick();
        Help help = launch(nextStarted(Help.class));
        assertEquals(app().getString(R.string.help_text), text(help, R.id.tv_help_text));
    }

    @Test
    public void closeSessionDeletesTheStoredDataAndClosesTheMap() throws Exception {
        Principal principal = AppTestSupport.loginAndOpenPrincipal();

        // The menu item alone must clear usuario, buses and cooperativas and finish Principal.
        shadowOf(principal).clickMenuItem(R.id.close_session);

        assertEquals(0, count("usuario"));
        assertEquals(0, count("buses"));
        assertEquals(0, count("cooperativas"));
        assertTrue(principal.isFinishing());
    }
}
