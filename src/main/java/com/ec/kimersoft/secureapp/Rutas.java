/*
 * Lets the user pick a route for the cooperative whose id arrives in the "id_cooperativa" extra.
 * onCreate opens SQLite and starts RutaTask. The task shows LoadActivity, fetches the routes from
 * the web service and replaces the stored routes and their control points. It then sends the
 * "finish_load" broadcast and fills the spinner from the database. Accept runs the same query
 * again, takes the row at the spinner's selected position, stores its id in Principal.ruta_select
 * and finishes. The activity and the task each open and close their own DataSource.
 */
package com.ec.kimersoft.secureapp;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;
import com.ec.kimersoft.secureapp.WS.HelperWS;
import com.ec.kimersoft.secureapp.WS.ValidatorWS;

import custom_font.MyTextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Rutas extends AppCompatActivity {

    private MyTextView  bt_aceptar;
    /**
     * Stays null when the intent carries no extras.
     */
    private String id_cooperativa;
    private DataSource dataSource;
    private Spinner sp_rutas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rutas);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            id_cooperativa = extras.getString("id_cooperativa");
        }

        bt_aceptar = findViewById(R.id.bt_accept);
        sp_rutas = findViewById(R.id.sp_rutas);


        try {
            dataSource = new DataSource(getApplicationContext());
            dataSource.open();
        } catch (Exception e) {
            Toast.makeText(getApplicationContext(), "ErrorActivity a traer rutas", Toast.LENGTH_LONG).show();
            // finish() does not end onCreate, so the task below is still started after a failed
            // open.
            finish();
        }

        RutaTask task = new RutaTask(Rutas.this);
        task.execute();

        bt_aceptar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Recreated only when the constructor in onCreate threw.
                    if (dataSource == null) {
                        dataSource = new DataSource(getApplicationContext());
                        dataSource.open();
                    }
                    // The spinner lists descriptions in the order this query returns them, so
                    // repeating the query maps the selected position back to its row. With nothing
                    // selected the position is -1, get() throws and the toast below is shown.
                    Datos_sqlite ruta = dataSource.select_Rutas_Cooperativas(getApplicationContext(), id_cooperativa).get(sp_rutas.getSelectedItemPosition());
                    Principal.ruta_select = ruta.getId_ruta();

                } catch (Exception ex) {
                    Toast.makeText(getApplicationContext(), "ErrorActivity a traer rutas ex: " + ex.getMessage(), Toast.LENGTH_LONG).show();
                }
                // Runs on success and failure alike, so after an error Principal.ruta_select keeps
                // whatever value it had.
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dataSource != null)
            dataSource.close();
    }

    /**
     * Downloads the cooperative's routes and their control points into SQLite, showing
     * LoadActivity while it runs. It holds the activity through a WeakReference so the activity is
     * not kept alive; once the activity is gone, onPostExecute only closes the database.
     */
    private static class RutaTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<Rutas> activityReference;
        DataSource dataSource;
        /**
         * Written in doInBackground and read in onPostExecute; AsyncTask makes background writes
         * visible on the main thread.
         */
        boolean error;
        String error_message="";

        RutaTask(Rutas activity) {
            activityReference = new WeakReference<Rutas>(activity);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error = false;

            // Shown before the network work starts; LoadActivity consumes the back key until
            // "finish_load" arrives.
            Intent ob = new Intent(activityReference.get().getApplicationContext(), LoadActivity.class);
            activityReference.get().startActivity(ob);
        }

        @Override
        protected Void doInBackground(Void... voids) {

            try {

                error = false;
                dataSource = new DataSource(activityReference.get().getApplicationContext());
                dataSource.open();

                HelperWS helperWS = new HelperWS();
                // The web service is queried with the cooperative handed in the intent extra.
                // Rows are stored under this id.
                String cooperativa_id = activityReference.get().id_cooperativa;

                String respuesta = helperWS.GetRutas(cooperativa_id);

                if (ValidatorWS.isJSONValid(respuesta)) {

                    // Stored routes are deleted only after the response is valid JSON, so a failed
                    // call leaves the previous rows in place.
                    dataSource.delete_RUTAS(activityReference.get().getApplicationContext());

                    error = false;
                    JSONArray datos = new JSONArray(respuesta);
                    // Each element needs "_id" and "descripcion"; a missing key throws
                    // JSONException, which ends the loop with the earlier rows already inserted
                    // and sets error.
                    for (int i = 0; i < datos.length(); i++) {
                        Datos_sqlite dato = new Datos_sqlite();
                        dato.setId_ruta(datos.getJSONObject(i).getString("_id"));
                        dato.setDescripcion_ruta(datos.getJSONObject(i).getString("descripcion"));
                        dato.setCooperativa_id(cooperativa_id);
                        long insert = dataSource.Insert_Rutas_Cooperativas(dato, activityReference.get().getApplicationContext());
                        // Control points are saved only when the route insert returned a positive
                        // row id.
                        if (insert > 0) {
                            if (!datos.getJSONObject(i).isNull("puntos")) {
                                JSONArray puntos_control = datos.getJSONObject(i).getJSONArray("puntos");
                                for (int j = 0; j < puntos_control.length(); j++) {
                                    Datos_sqlite dato_ruta = new Datos_sqlite();
                                    if (!puntos_control.isNull(j)) {
                                        dato_ruta.setId_ruta(datos.getJSONObject(i).getString("_id"));
                                        // getString turns a nested object into its JSON text, so
                                        // this accepts "puntoControl" either as an object or as a
                                        // string holding JSON.
                                        JSONObject ruta_control = new JSONObject(puntos_control.getJSONObject(j).getString("puntoControl"));
                                        dato_ruta.setId_puntocontrol(ruta_control.getString("_id"));
                                        dato_ruta.setDescripcionpunto(ruta_control.getString("descripcion"));
                                        // latitud, longitud and radio are optional and stored as
                                        // null when absent, while estado is required and throws
                                        // when missing.
                                        dato_ruta.setLatitud_punto(ruta_control.has("latitud")?ruta_control.getString("latitud"):null);
                                        dato_ruta.setLongitud_punto(ruta_control.has("longitud")?ruta_control.getString("longitud"):null);
                                        dato_ruta.setRadio_punto(ruta_control.has("radio")?ruta_control.getString("radio"):null);
                                        dato_ruta.setEstado_punto(ruta_control.getString("estado"));
                                        dataSource.Insert_Punto_Control_Rutas_Cooperativas(dato_ruta, activityReference.get().getApplicationContext());
                                    }
                                }
                            }
                        }

                    }
                } else {
                    error_message = "ErrorActivity al obtener las rutas";
                    error = true;
                }

            } catch (Exception ex) {
                error = true;
                error_message = ex.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            try {
                Intent intent = new Intent("finish_load");
                // If the activity has been collected, get() returns null, the exception is caught
                // here, and the check below still closes the database.
                activityReference.get().sendBroadcast(intent);
            }
            catch (Exception ex)
            {

            }

            if (activityReference.get() == null) {
                if (dataSource != null)
                    dataSource.close();
                return;
            }

            if (error) {
                // onPostExecute already runs on the main thread; posting queues the work as a
                // later message on the main looper.
                Handler handler = new Handler(activityReference.get().getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                            Toast.makeText(activityReference.get().getApplicationContext(), "Rutas no disponible: "+error_message, Toast.LENGTH_LONG).show();
                            activityReference.get().finish();
                            // After clear(), get() returns null, so the reference is dropped only
                            // once the activity is no longer needed.
                            activityReference.clear();
                            if (dataSource != null)
                                dataSource.close();
                        }

                });

            }
            else {
                Handler handler = new Handler(activityReference.get().getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        List<String> rutas = new ArrayList<>();
                        // Reads routes by the activity's id_cooperativa, the id they were stored under.
                        ArrayList<Datos_sqlite> info = dataSource.select_Rutas_Cooperativas(activityReference.get().getApplicationContext(), activityReference.get().id_cooperativa);
                        // A null result finishes the activity, yet an adapter with an empty list
                        // is still set on the spinner below.
                        if (info != null) {
                            for (Datos_sqlite t : info) {
                                rutas.add(t.getDescripcion_ruta());
                            }
                        } else {
                            Toast.makeText(activityReference.get().getApplicationContext(), "Rutas no disponible", Toast.LENGTH_LONG).show();
                            activityReference.get().finish();
                        }
                        ArrayAdapter<String> adapter = new ArrayAdapter<String>(activityReference.get().getApplicationContext(),android.R.layout.simple_list_item_1,rutas);
                        activityReference.get().sp_rutas.setAdapter(adapter);
                        adapter.notifyDataSetChanged();

                        // Done last because the query above needs the DataSource to be open.
                        activityReference.clear();
                        if (dataSource != null)
                            dataSource.close();
                    }

                });
            }


        }
    }
}
