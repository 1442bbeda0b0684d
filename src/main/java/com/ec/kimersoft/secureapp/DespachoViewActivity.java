/*
 * Lets the user pick one bus unit of a cooperative and a date range (today, yesterday or a custom
 * range), then fetches that unit's dispatch records from a web service and shows them in a list.
 * onCreate fills the spinner from the cooperative's buses in the local SQLite store, using the
 * cooperative id passed in the intent extras, and wires the radio buttons so that
 * fechaDesde/fechaHasta and the two date labels always change together. The search click maps the
 * chosen spinner entry back to a bus and, if both dates are set, starts GetDespachos, which parses
 * the JSON reply into DespachoView objects in the shared data list. onResume wraps that list in a
 * new adapter each time the activity comes back to the foreground, such as after the loading
 * screen that the task opens.
 */
package com.ec.kimersoft.secureapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.borax12.materialdaterangepicker.date.DatePickerDialog;
import com.ec.kimersoft.secureapp.AdaptersList.DespachoAdapter;
import com.ec.kimersoft.secureapp.Class.DespachoView;
import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;
import com.ec.kimersoft.secureapp.Utils.Utils;
import com.ec.kimersoft.secureapp.WS.HelperWS;
import com.ec.kimersoft.secureapp.WS.ValidatorWS;
import com.kimerasoft_ec.httpclient.HttpResponse;
import com.searchSpinnerKimerasoft.SearchableSpinner;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONObject;

public class DespachoViewActivity extends AppCompatActivity implements DatePickerDialog.OnDateSetListener {

    /**
     * Shared by the activity and GetDespachos: the task clears and refills it, and onResume wraps
     * it in a new adapter. It is never reassigned, so the null check in onResume always passes.
     */
    private ArrayList<DespachoView> data = new ArrayList<>();

    @BindView(R.id.iv_Fechas)
    ImageView ivFechas;
    @BindView(R.id.tv_FechaInicio_Text)
    TextView tvFechaInicioText;
    @BindView(R.id.tv_FechaInicio)
    TextView tvFechaInicio;
    @BindView(R.id.tv_FechaFin)
    TextView tvFechaFin;
    @BindView(R.id.tv_FechaFin_Text)
    TextView tvFechaFinText;
    @BindView(R.id.rl_FechasPersonalizado)
    RelativeLayout rlFechasPersonalizado;
    @BindView(R.id.rb_Hoy)
    RadioButton rbHoy;
    @BindView(R.id.rb_Ayer)
    RadioButton rbAyer;
    @BindView(R.id.rb_Personalizado)
    RadioButton rbPersonalizado;
    @BindView(R.id.rg_Fechas)
    RadioGroup rgFechas;
    @BindView(R.id.sp_unidad)
    SearchableSpinner spUnidad;
    @BindView(R.id.iv_buscar)
    ImageView ivBuscar;
    @BindView(R.id.rv_despachos)
    RecyclerView rvDespachos;
    @BindView(R.id.rv_despacho)
    RelativeLayout rvDespacho;

    /**
     * Start and end of the range as yyyy-MM-dd text. An empty string means not chosen yet, and the
     * search click refuses to start a request while either one is empty.
     */
    private String fechaDesde;
    private String fechaHasta;
    /**
     * Read from the intent extras. It limits both the buses offered in the spinner and the bus
     * lookup on search to this cooperative.
     */
    private String id_cooperativa;
    private DespachoAdapter despachoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_despacho_view);
        ButterKnife.bind(this);
        this.setTitle("Despachos");
        Bundle bundle = getIntent().getExtras();
        // finish() only schedules the close, so the rest of onCreate still runs with
        // id_cooperativa left null when there are no extras.
        if (bundle != null) {
            id_cooperativa = bundle.getString("id_cooperativa");
        } else {
            finish();
        }
        // Both dates start empty. The rbHoy.setChecked(true) call at the end of onCreate then
        // replaces them with today's date.
        fechaHasta = "";
        fechaDesde = "";

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvDespachos.setLayoutManager(linearLayoutManager);

        // Each spinner entry is "disco - placa", and onClick splits on " - " and keeps the first
        // part to look the bus up again, so this format and that split must stay in step. For
        // example, disco " 12 " with plate "ABC123" becomes "12 - ABC123", which maps back to
        // "12"; the trim makes the stored disco match its text in the entry.
        DataSource dataSource = new DataSource(getApplicationContext());
        try {
            dataSource.open();
            ArrayList<Datos_sqlite> buses = dataSource.select_Buses(getApplicationContext(), id_cooperativa);
            ArrayList<String> unidades = new ArrayList<>();
            for (Datos_sqlite bus : buses) {
                unidades.add(bus.getDisco().trim() + " - " + bus.getPlaca());
            }
            ArrayAdapter spAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item, unidades);
            spUnidad.setAdapter(spAdapter);

        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            dataSource.close();
        }
        // Today's range: start and end are the same day, built by hand as yyyy-MM-dd.
        // Calendar.MONTH counts from zero, hence the +1, and single digits get a leading zero, so
        // month index 2 becomes "03" and day 5 becomes "05".
        rbHoy.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvFechaFin.setText("");
                    tvFechaInicio.setText("");
                    // The picker icon is hidden because a fixed range needs no picking.
                    ivFechas.setVisibility(View.GONE);

                    Calendar mCal = Calendar.getInstance();
                    int year = mCal.get(Calendar.YEAR);
                    int month = mCal.get(Calendar.MONTH) + 1;
                    int day = mCal.get(Calendar.DAY_OF_MONTH);
                    String fecha = "" + year + "-" + ((month < 10) ? "0" + String.valueOf(month) : String.valueOf(month)) + "-" + ((day < 10) ? "0" + String.valueOf(day) : String.valueOf(day));
                    tvFechaInicio.setText(fecha);
                    tvFechaFin.setText(fecha);
                    fechaDesde = fecha;
                    fechaHasta = fecha;
                }
            }
        });
        // Yesterday's range. add(DATE, -1) lets Calendar cross month and year boundaries, so on
        // the first of a month this gives the last day of the month before.
        rbAyer.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvFechaFin.setText("");
                    tvFechaInicio.setText("");
                    ivFechas.setVisibility(View.GONE);

                    Calendar mCal = Calendar.getInstance();
                    mCal.add(Calendar.DATE, -1);
                    int year = mCal.get(Calendar.YEAR);
                    int month = mCal.get(Calendar.MONTH) + 1;
                    int day = mCal.get(Calendar.DAY_OF_MONTH);
                    String fecha = "" + year + "-" + ((month < 10) ? "0" + String.valueOf(month) : String.valueOf(month)) + "-" + ((day < 10) ? "0" + String.valueOf(day) : String.valueOf(day));
                    tvFechaInicio.setText(fecha);
                    tvFechaFin.setText(fecha);
                    fechaDesde = fecha;
                    fechaHasta = fecha;
                }
            }
        });
        // Custom range: both dates are cleared, so a search is blocked until onDateSet fills them,
        // and the icon that opens the range picker is shown.
        rbPersonalizado.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    tvFechaFin.setText("");
                    tvFechaInicio.setText("");
                    fechaDesde = "";
                    fechaHasta = "";
                    ivFechas.setVisibility(View.VISIBLE);
                }
            }
        });
        // Opens the range picker on today's date. The activity is passed as the listener, so the
        // chosen range arrives in onDateSet.
        ivFechas.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // prevent double tap
                Utils.preventTwoClick(v);

                // Open the range picker starting at the current date
                Calendar now = Calendar.getInstance();
                DatePickerDialog dpd = DatePickerDialog.newInstance(DespachoViewActivity.this, now.get(Calendar.YEAR), now.get(Calendar.MONTH), now.get(Calendar.DAY_OF_MONTH));
                dpd.show(getFragmentManager(), "Datepickerdialog");
            }
        });
        // Checking "today" here fires the listener registered above, which sets the initial range.
        // If this call ran before the listener was set, both dates would stay empty.
        rbHoy.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (data != null) {
                // A new adapter is built over the same list on each resume, so whatever
                // GetDespachos put in data since the last resume gets shown.
                despachoAdapter = new DespachoAdapter(data);
                rvDespachos.setAdapter(despachoAdapter);
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Resolves the spinner entry to a bus by its disco. An empty spinner makes getSelectedItem
     * return null, and the resulting exception ends in the catch, which shows its message. A
     * request starts only when the bus is found and both dates are set.
     */
    @OnClick(R.id.iv_buscar)
    public void onClick() {
        DataSource dataSource = new DataSource(getApplicationContext());
        try {
            dataSource.open();
            Datos_sqlite bus = dataSource.select_BusesByDisco(getApplicationContext(), spUnidad.getSelectedItem().toString().split(" - ")[0], id_cooperativa);
            if (bus != null) {
                if (!fechaHasta.isEmpty() && !fechaDesde.isEmpty()) {
                    // Only the bus id is handed over. The task reads fechaDesde and fechaHasta
                    // from the activity when it runs in the background.
                    new GetDespachos(this,bus.getId_bus()).execute();
                } else {
                    Toast.makeText(getApplicationContext(), "Datos incompletos", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(getApplicationContext(), "Error al traer bus", Toast.LENGTH_LONG).show();
            }
        } catch (Exception ex) {
            Toast.makeText(getApplicationContext(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            dataSource.close();
        }
    }

    /**
     * Receives the custom range from the picker. Months are zero-based as in Calendar, and both
     * ends are formatted the same way as in the radio-button handlers before being stored in the
     * fields used by the search.
     */
    @Override
    public void onDateSet(DatePickerDialog view, int year, int monthOfYear, int dayOfMonth, int yearEnd, int monthOfYearEnd, int dayOfMonthEnd) {

        int month = monthOfYear + 1;
        int monthEnd = monthOfYearEnd + 1;

        String fecha_inicio = "" + String.valueOf(year) + "-" + ((month < 10) ? "0" + String.valueOf(month) : String.valueOf(month)) + "-" + ((dayOfMonth < 10) ? "0" + String.valueOf(dayOfMonth) : String.valueOf(dayOfMonth));
        String fecha_fin = "" + String.valueOf(yearEnd) + "-" + ((monthEnd < 10) ? "0" + String.valueOf(monthEnd) : String.valueOf(monthEnd)) + "-" + ((dayOfMonthEnd < 10) ? "0" + String.valueOf(dayOfMonthEnd) : String.valueOf(dayOfMonthEnd));

        tvFechaInicio.setText(fecha_inicio);
        tvFechaFin.setText(fecha_fin);
        fechaDesde = fecha_inicio;
        fechaHasta = fecha_fin;
    }

    /**
     * Static with a weak reference so a running request does not keep a destroyed activity in
     * memory; results go straight into the activity's data list. Once the activity is gone the
     * task does nothing more.
     */
    private static class GetDespachos extends AsyncTask<Void, Void, Void> {

        /**
         * Bus id sent to the dispatch service.
         */
        private String idUnidad = "";

        private WeakReference<DespachoViewActivity> activityReference;
        /**
         * Written in doInBackground and read in onPostExecute, which runs after it on the UI
         * thread. error_message is the text shown to the user.
         */
        private boolean error = false;
        private String error_message = "";

        public GetDespachos(DespachoViewActivity context, String idUnidad) {
            this.activityReference = new WeakReference<>(context);
            this.idUnidad=idUnidad;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Opens LoadActivity as a loading screen while the request runs, started from the
            // application context with FLAG_ACTIVITY_NEW_TASK.
            activityReference.get().startActivity(new Intent(activityReference.get().getApplicationContext(), LoadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // The activity may have been collected while the request ran. In that case nothing is
            // shown or broadcast.
            if (activityReference.get() == null) {
                return;
            }
            // On error, this activity broadcasts the "finish_load" action, closes itself and
            // toasts the message, so the user goes back to the previous screen. On success, only
            // the broadcast is sent.
            if (error) {
                new Handler(activityReference.get().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent finish = new Intent("finish_load");
                        activityReference.get().sendBroadcast(finish);
                        activityReference.get().finish();
                        Toast.makeText(activityReference.get().getApplicationContext(), error_message, Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                new Handler(activityReference.get().getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Intent finish = new Intent("finish_load");
                        activityReference.get().sendBroadcast(finish);
                    }
                });
            }
            new Handler(activityReference.get().getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Intent finish = new Intent("finish_load");
                    activityReference.get().sendBroadcast(finish);
                }
            });
        }

        @Override
        protected Void doInBackground(Void... voids) {
            // Returns at once if the activity is already gone, leaving error false.
            if (activityReference.get() == null) {
                return null;
            }
            DataSource dataSource = new DataSource(activityReference.get().getApplicationContext());
            try {
                dataSource.open();
                HelperWS helperWS = new HelperWS();
                // The reply is mapped by status: null gives "Internet", 404 and 500 give fixed
                // texts, 422 gives the validation message parsed from the body, 200/201 are parsed
                // as data, and any other code gives "Error de Servidor" plus the code. Any
                // exception, including missing JSON keys, sets error and uses the exception's
                // message.
                final HttpResponse response = helperWS.GetDespachosSocios(idUnidad, activityReference.get().fechaDesde,activityReference.get().fechaHasta);
                if (response != null) {
                    int code = response.getStatusCode();
                    if (code == 404) {
                        error = true;
                        error_message = "Error de Servidor 404";
                    } else if (code == 500) {
                        error = true;
                        error_message = "Error con conexión al servidor de " + activityReference.get().getString(R.string.app_name);
                    } else if (code == 422) {
                        error_message = ValidatorWS.parserJsonError(new JSONObject(response.getBody()));
                        error = true;
                    } else if (code == 200 || code == 201) {
                        String respuesta = response.getBody();
                        if (ValidatorWS.isJSONValid(respuesta)) {
                            JSONObject js = new JSONObject(respuesta);
                            // The body must be an object holding a "despacho" array. The list is
                            // cleared only after the body passes the JSON check, so an invalid
                            // body leaves the previous results in place.
                            JSONArray array = js.getJSONArray("despacho");
                            activityReference.get().data.clear();
                            for (int i = 0; i < array.length(); i++) {
                                DespachoView despachoView = new DespachoView();
                                despachoView.setId(ValidatorWS.parserJsonArray(array.getJSONObject(i), "_id"));
                                despachoView.setConductor(ValidatorWS.parserJsonArray(array.getJSONObject(i).getJSONObject("conductor"), "nombre"));
                                despachoView.setFechaSalida(ValidatorWS.parserJsonArray(array.getJSONObject(i), "fecha"));
                                // Routes of type "I" or "C" use their own description. Any other
                                // type takes the description of the nested "rutapadre" object,
                                // which must then be present or getJSONObject throws and the whole
                                // fetch is reported as an error.
                                if (ValidatorWS.parserJsonArray(array.getJSONObject(i).getJSONObject("ruta"), "tipo_ruta").equals("I") || ValidatorWS.parserJsonArray(array.getJSONObject(i).getJSONObject("ruta"), "tipo_ruta").equals("C")) {
                                    despachoView.setRuta(ValidatorWS.parserJsonArray(array.getJSONObject(i).getJSONObject("ruta"), "descripcion"));
                                } else {
                                    despachoView.setRuta(ValidatorWS.parserJsonArray(array.getJSONObject(i).getJSONObject("ruta").getJSONObject("rutapadre"), "descripcion"));
                                }
                                // One-based position in the reply, used as a display index.
                                despachoView.setIndex(String.valueOf(i + 1));
                                despachoView.setUnidad(ValidatorWS.parserJsonArray(array.getJSONObject(i).getJSONObject("unidad"), "descripcion"));
                                despachoView.setConteo(ValidatorWS.parserJsonArray(array.getJSONObject(i), "contador_inicial"));
                                String estado = ValidatorWS.parserJsonArray(array.getJSONObject(i), "estado");
                                despachoView.setEstado(estado);
                                ArrayList<String> puntosControl = new ArrayList<>();
                                ArrayList<String> puntosControlTiempoSalida = new ArrayList<>();
                                ArrayList<String> puntosControlMarcada = new ArrayList<>();
                                ArrayList<String> puntosControlATAD = new ArrayList<>();
                                int ad = 0;
                                int at = 0;
                                JSONArray puntosControlJson = array.getJSONObject(i).getJSONArray("puntos_control");
                                for (int j = 0; j < puntosControlJson.length(); j++) {
                                    puntosControl.add(ValidatorWS.parserJsonArray(puntosControlJson.getJSONObject(j), "descripcion"));
                                    String pmarcada = "";
                                    // An empty "marca" becomes "-". Otherwise only the part after
                                    // the first space is kept, so a "date time" value keeps its
                                    // time. A value with no space throws, and that fails the whole
                                    // fetch.
                                    if (ValidatorWS.parserJsonArray(puntosControlJson.getJSONObject(j), "marca").isEmpty()) {
                                        pmarcada = "-";
                                    } else {
                                        pmarcada = ValidatorWS.parserJsonArray(puntosControlJson.getJSONObject(j), "marca").split(" ")[1];
                                    }
                                    puntosControlMarcada.add(pmarcada);
                                    // A missing or null "tiempo_esperado", or an empty
                                    // "$numberLong" inside its "$date", gives "-". Otherwise the
                                    // number becomes HH:mm in the device's default time zone; the
                                    // pattern has no space, so the split leaves it unchanged.
                                    if (puntosControlJson.getJSONObject(j).has("tiempo_esperado") && (!puntosControlJson.getJSONObject(j).isNull("tiempo_esperado"))) {
                                        String tiempo = ValidatorWS.parserJsonArray(puntosControlJson.getJSONObject(j).getJSONObject("tiempo_esperado").getJSONObject("$date"), "$numberLong");
                                        if (tiempo.equals("")) {
                                            puntosControlTiempoSalida.add("-");
                                        } else {
                                            Date fechahora = Utils.getDateTimeFromTimestamp(Long.parseLong(tiempo));
                                            String format = new SimpleDateFormat("HH:mm").format(fechahora);
                                            puntosControlTiempoSalida.add(format.split(" ")[0]);
                                        }
                                    } else {
                                        puntosControlTiempoSalida.add("-");
                                    }
                                    // Intervals are collected only for state "C". For any other
                                    // state puntosControlATAD stays empty, while the other three
                                    // lists get one entry per control point. Positive intervals
                                    // add to at and negative ones to ad, so ad is never above
                                    // zero. For intervals 3, -2, 0, 5 the result is at = 8 and ad
                                    // = -2, and a missing interval counts as 0.
                                    if (estado.equals("C")) {
                                        String ptAD = ValidatorWS.parserJsonArray(puntosControlJson.getJSONObject(j), "intervalo");
                                        int intAD = 0;
                                        if (!ptAD.isEmpty()) {
                                            intAD = Integer.parseInt(ptAD);
                                        }
                                        puntosControlATAD.add(String.valueOf(intAD));
                                        if (intAD > 0) {
                                            at += intAD;
                                        } else if (intAD < 0) {
                                            ad += intAD;
                                        }
                                    }
                                }
                                despachoView.setTotalAD(String.valueOf(ad));
                                despachoView.setTotalAT(String.valueOf(at));
                                despachoView.setPuntosControl(puntosControl);
                                despachoView.setPuntosControlTiempoSalida(puntosControlTiempoSalida);
                                despachoView.setPuntosControlATAD(puntosControlATAD);
                                despachoView.setPuntosControlMarcada(puntosControlMarcada);
                                // Records are appended in the order the server sent them, so the
                                // display index follows that order.
                                activityReference.get().data.add(despachoView);
                            }
                        } else {
                            error = true;
                            error_message = "Error al traer datos";
                        }
                    } else {
                        error = true;
                        error_message = "Error de Servidor " + code;
                    }
                } else {
                    error = true;
                    error_message = "Internet";
                }
            } catch (Exception ex) {
                error = true;
                error_message = ex.getMessage();
            } finally {
                dataSource.close();
            }
            return null;
        }
    }
}
