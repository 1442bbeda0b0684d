/*
 * Checks the dispatch screen, which is opened from the bus screen's menu. Each test logs in and
 * waits for the first bus poll; open() then follows the started intent into DespachoViewActivity.
 * A search starts LoadActivity while the query runs. search() pauses the dispatch screen, launches
 * that LoadActivity and waits for it to finish before resuming. Cards are read by binding each
 * adapter position into a new holder. Dates are compared with today shifted by whole days, so the
 * checks hold on any day.
 */
package com.ec.kimersoft.secureapp;

import static com.ec.kimersoft.secureapp.AppTestSupport.app;
import static com.ec.kimersoft.secureapp.AppTestSupport.launch;
import static com.ec.kimersoft.secureapp.AppTestSupport.nextStarted;
import static com.ec.kimersoft.secureapp.AppTestSupport.text;
import static com.ec.kimersoft.secureapp.AppTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.recyclerview.widget.RecyclerView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DispatchTest {

    /**
     * principal comes from setUp; controller and despachos stay null until a test calls open().
     */
    private Principal principal;
    private ActivityController<DespachoViewActivity> controller;
    private DespachoViewActivity despachos;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.startServer();
        principal = AppTestSupport.loginAndPollBuses().get();
    }

    private void open() throws Exception {
        // The menu item starts the screen by intent; nextStarted waits for that intent and fails
        // if another activity is started first.
        shadowOf(principal).clickMenuItem(R.id.despachos);
        controller = Robolectric.buildActivity(DespachoViewActivity.class, nextStarted(DespachoViewActivity.class)).setup();
        despachos = controller.get();
    }

    /** Taps the search icon; while LoadActivity is up this screen is paused, as on the phone. */
    private void search() throws Exception {
        despachos.findViewById(R.id.iv_buscar).performClick();
        // Pausing before LoadActivity appears mirrors the phone, where the covered screen is
        // paused; resuming once the loading screen is finishing brings it back to the front.
        controller.pause();
        LoadActivity load = launch(nextStarted(LoadActivity.class));
        waitFor(load::isFinishing);
        controller.resume();
    }

    /**
     * Creates and binds a new holder with view type 0 for every position, so each item gets a
     * view, not only those the RecyclerView laid out; an adapter with several view types would
     * need the real type.
     */
    private List<View> cards() {
        RecyclerView list = despachos.findViewById(R.id.rv_despachos);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        List<View> cards = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(list, 0);
            adapter.bindViewHolder(holder, i);
            cards.add(holder.itemView);
        }
        return cards;
    }

    private static String card(View card, int id) {
        return ((android.widget.TextView) card.findViewById(id)).getText().toString();
    }

    /**
     * Formats today plus offset days as yyyy-MM-dd in the default zone: day(0) is today and
     * day(-1) is yesterday.
     */
    private static String day(int offset) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, offset);
        return new SimpleDateFormat("yyyy-MM-dd").format(calendar.getTime());
    }

    @Test
    public void todaysDispatchesOfTheChosenUnitShowAsCards() throws Exception {
        open();
        Spinner units = despachos.findViewById(R.id.sp_unidad);
        assertEquals(4, units.getAdapter().getCount());
        assertEquals("12 - GBA-1234", units.getSelectedItem());
        assertTrue(((RadioButton) despachos.findViewById(R.id.rb_Hoy)).isChecked());
        // Hoy fills both ends of the range with today's date.
        assertEquals(day(0), text(despachos, R.id.tv_FechaInicio));
        assertEquals(day(0), text(despachos, R.id.tv_FechaFin));

        search();

        List<View> cards = cards();
        assertEquals(2, cards.size());
        View done = cards.get(0);
        assertEquals("Ruta 1 Centro - Norte", card(done, R.id.tv_ruta_nombre));
        assertEquals("Carlos Mendoza", card(done, R.id.tv_conductor));
        assertEquals(day(0) + " 06:30", card(done, R.id.tv_hora_salida));
        assertEquals("45075", card(done, R.id.tv_conteo));
        assertEquals("Finalizado", card(done, R.id.tv_estado));
        assertEquals("Terminal Centro\nParque Norte\nTerminal Norte\n", card(done, R.id.tv_punto));
        assertEquals("06:30\n06:50\n07:10\n", card(done, R.id.tv_tiempo));
        assertEquals("06:30\n06:53\n07:08\n", card(done, R.id.tv_marca));
        // Each offset is the mark minus the planned time: 06:30-06:30 = 0, 06:53-06:50 = 3 and
        // 07:08-07:10 = -2 minutes. The single late offset (3) shows in tv_at and the single early
        // one (-2) in tv_ad.
        assertEquals("0\n3\n-2\n", card(done, R.id.tv_at_ad));
        assertEquals("3", card(done, R.id.tv_at));
        assertEquals("-2", card(done, R.id.tv_ad));

        // A route of another type is named by its parent route; a pending dispatch has no offsets.
        View pending = cards.get(1);
        assertEquals("Ruta 1 Centro - Norte", card(pending, R.id.tv_ruta_nombre));
        assertEquals("Pendiente", card(pending, R.id.tv_estado));
        assertEquals("07:30\n-\n", card(pending, R.id.tv_tiempo));
        assertEquals("07:31\n-\n", card(pending, R.id.tv_marca));
        assertEquals("", card(pending, R.id.tv_at_ad));
        // With no offsets, tv_at reads 0 rather than staying empty.
        assertEquals("0", card(pending, R.id.tv_at));
    }

    @Test
    public void yesterdayAndAPickedRangeChooseTheDates() throws Exception {
        open();
        ((RadioButton) despachos.findViewById(R.id.rb_Ayer)).setChecked(true);
        // Checking Ayer puts yesterday in the start date.
        assertEquals(day(-1), text(despachos, R.id.tv_FechaInicio));
        search();
        assertEquals(1, cards().size());
        assertEquals("Ruta 2 Sur - Centro", card(cards().get(0), R.id.tv_ruta_nombre));

        ((RadioButton) despachos.findViewById(R.id.rb_Personalizado)).setChecked(true);
        // Personalizado clears the start date and shows the date icon, so the dates must come from
        // the picker.
        assertEquals("", text(despachos, R.id.tv_FechaInicio));
        assertEquals(View.VISIBLE, despachos.findViewById(R.id.iv_Fechas).getVisibility());
        pickRange(-3, 0);
        assertEquals(day(-3), text(despachos, R.id.tv_FechaInicio));
        assertEquals(day(0), text(despachos, R.id.tv_FechaFin));
        shadowOf(Looper.getMainLooper()).idle();
        search();
        assertEquals(3, cards().size());
    }

    /**
     * Opens the range picker (a DialogFragment tagged Datepickerdialog), sets its first DatePicker
     * to the start and its second to the end, then confirms.
     */
    private void pickRange(int startOffset, int endOffset) {
        despachos.findViewById(R.id.iv_Fechas).performClick();
        // Commits the dialog's fragment transaction at once, so findFragmentByTag finds it.
        despachos.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) despachos.getFragmentManager().findFragmentByTag("Datepickerdialog");
        AlertDialog dialog = (AlertDialog) picker.getDialog();
        List<DatePicker> pickers = new ArrayList<>();
        collect(dialog.getWindow().getDecorView(), pickers);
        int[] offsets = {startOffset, endOffset};
        // Needs at least two DatePickers, with the start picker first in the view tree.
        for (int i = 0; i < 2; i++) {
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DATE, offsets[i]);
            pickers.get(i).updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        }
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Depth-first walk that stops at each DatePicker, so a picker's own inner views are not
     * searched.
     */
    private static void collect(View view, List<DatePicker> pickers) {
        if (view instanceof DatePicker) {
            pickers.add((DatePicker) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), pickers);
            }
        }
    }

    @Test
    public void customRangeWithoutDatesSendsNothing() throws Exception {
        open();
        ((RadioButton) despachos.findViewById(R.id.rb_Personalizado)).setChecked(true);
        despachos.findViewById(R.id.iv_buscar).performClick();
        // With no dates the toast is shown at once, before any query starts.
        assertEquals("Datos incompletos", ShadowToast.getTextOfLatestToast());
        shadowOf(Looper.getMainLooper()).idle();
        // Drains every started intent; each must have no component, the kind nextStarted skips, so
        // no LoadActivity or other screen was opened.
        for (Intent started; (started = shadowOf(app()).getNextStartedActivity()) != null; ) {
            assertNull(started.getComponent());
        }
    }

    @Test
    public void reversedRangeToastsTheServersErrorsAndCloses() throws Exception {
        open();
        ((RadioButton) despachos.findViewById(R.id.rb_Personalizado)).setChecked(true);
        // pickRange(0, -2) puts the end date two days before the start date.
        pickRange(0, -2);
        search();
        // On a server error the screen closes itself, so waiting for isFinishing makes sure the
        // toast has been shown.
        waitFor(despachos::isFinishing);
        // The toast shows the server's error list as it came, with brackets, quotes and the
        // trailing newline.
        assertEquals("[\"La fecha hasta debe ser igual o posterior a la fecha desde\"]\n", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchWhoseScreenIsGoneEndsWithoutACrash() throws Exception {
        // Runs the inner GetDespachos task with null for the screen and bus id b1; it passes if
        // neither the background work nor onPostExecute throws.
        AppTestSupport.runWithoutScreen(DespachoViewActivity.class.getName() + "$GetDespachos", null, "b1");
    }

    @Test
    public void unitUnknownToTheServerToastsError404AndCloses() throws Exception {
        // Adds a fifth unit, disco 404, that the server does not know; it becomes spinner entry 4,
        // after the four polled buses.
        AppTestSupport.storeBusWithoutPosition("b404", "404", "GBX-0404");
        open();
        ((Spinner) despachos.findViewById(R.id.sp_unidad)).setSelection(4);
        search();
        waitFor(despachos::isFinishing);
        // The status code appears in the toast text.
        assertEquals("Error de Servidor 404", ShadowToast.getTextOfLatestToast());
    }
}
