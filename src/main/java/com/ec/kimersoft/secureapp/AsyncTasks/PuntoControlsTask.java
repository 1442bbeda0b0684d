/*
 * Replaces the locally stored Bluetooth control points of one cooperativa with the list a web
 * service returns, while a loading screen is shown. onPreExecute opens LoadActivity.
 * doInBackground opens a DataSource, fetches and validates the JSON, clears the point tables if
 * the array has entries, and inserts one row per entry. onPostExecute broadcasts "finish_load" and
 * closes the DataSource, then either opens ErrorActivity with a message or shows a toast and
 * finishes the calling Activity. The three steps share state only through the error, error_message
 * and dataSource fields.
 */
package com.ec.kimersoft.secureapp.AsyncTasks;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.ec.kimersoft.secureapp.ErrorActivity;
import com.ec.kimersoft.secureapp.LoadActivity;
import com.ec.kimersoft.secureapp.R;
import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;
import com.ec.kimersoft.secureapp.WS.HelperWS;
import com.ec.kimersoft.secureapp.WS.ValidatorWS;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONArray;

public class PuntoControlsTask extends AsyncTask<Void, Void , Void> {

    /**
     * The success path casts this to Activity, so it must be an Activity or that cast throws.
     */
    private Context context;
    private boolean error;
    private String error_message;
    private String cooperativaId;
    /**
     * Stays null if the DataSource constructor throws, which is why onPostExecute checks it before
     * closing.
     */
    private DataSource dataSource;
    public PuntoControlsTask(Context context, String cooperativaId){

        this.context=context;
        this.cooperativaId=cooperativaId;
    }
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        context.startActivity(new Intent(context, LoadActivity.class));
    }
    @Override
    protected void onPostExecute(Void result) {
        super.onPostExecute(result);

        // Sent before the success/error branch, so it goes out on both outcomes.
        Intent intent = new Intent("finish_load");
        context.sendBroadcast(intent);

        // dataSource was opened in doInBackground, so it is closed here on both paths.
        if(dataSource!=null){
            dataSource.close();
        }
        if(error){

            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    context.startActivity(new Intent(context, ErrorActivity.class)
                            .putExtra("error",error_message));
                }
            });
        }else{
            new Handler(context.getMainLooper()).post(new Runnable() {
                public void run() {
                    Toast.makeText(context, "Puntos de Control Actualizados ",Toast.LENGTH_LONG).show();
                    if(!((Activity)context).isDestroyed()){
                        ((Activity)context).finish();
                    }
                }
            });

        }
    }
    @Override
    protected Void doInBackground(Void... params) {
        String response;
        JSONArray data;

        try {
            dataSource = new DataSource(context);
            dataSource.open();
            //Llamada a web service de puntos de control de la cooperativa
            response = new HelperWS().Get_PuntosControlBluetooth(cooperativaId);

            //Recogemos todas los puntos de control y sus propiedades y Validacion Json
            if (ValidatorWS.isJSONValid(response)) {
                //Se Llenan la base de datos
                data=new JSONArray(response);

                // Old points are deleted only for a non-empty array. A response of [] keeps the
                // stored points, inserts nothing and still ends in the success toast.
                if(data.length()>0) {
                    dataSource.delete_PC_Bluetooth(context);//Borro los puntos de control de la base
                    dataSource.delete_PC_Recorrido_Bluetooth(context);
                }
                for (int i = 0; i < data.length(); i++) {
                    Datos_sqlite data_sqlite = new Datos_sqlite();
                    // _id, pdi and descripcion are required. A missing key makes getString throw
                    // into the catch below, and any deletions and rows already inserted stay in
                    // place.
                    data_sqlite.setId_puntocontrol(data.getJSONObject(i).getString("_id"));
                    data_sqlite.setPdi_punto(data.getJSONObject(i).getString("pdi"));
                    data_sqlite.setDescripcionpunto(data.getJSONObject(i).getString("descripcion"));
                    // latitud, longitud and radio are optional; an entry without one of them is
                    // stored with "--" in its place.
                    data_sqlite.setLatitud_punto( data.getJSONObject(i).has("latitud")?data.getJSONObject(i).getString("latitud"):"--");
                    data_sqlite.setLongitud_punto( data.getJSONObject(i).has("longitud")?data.getJSONObject(i).getString("longitud"):"--");
                    data_sqlite.setRadio_punto( data.getJSONObject(i).has("radio")?data.getJSONObject(i).getString("radio"):"--");
                    // This is the device clock when the row is built, not a value from the server.
                    data_sqlite.setFechaservidor(getDateTime());
                    dataSource.Insert_PC_Bluetooth(data_sqlite,context);
                }

            } else {
                //fue un mensaje de error
                error=true;
                error_message= "ErrorActivity de conexion al servidor de: "+context.getString(R.string.app_name)+"ErrorActivity de W.S.";
            }


        } catch (Exception ex) {
            //error de conexion al servidor
            error=true;
            // Covers database, web service and JSON failures alike; if the exception has no
            // message, the text ends in "null".
            error_message= "ErrorActivity de conexion al servidor de: "+context.getString(R.string.app_name)+ex.getMessage();
        }


        return null;
    }
    /**
     * Uses the default locale and time zone, with a 24-hour clock.
     */
    private String getDateTime() {
        //OBTENEMOS LA  FECHA Y HORA DEL SISTEMA
        SimpleDateFormat dateFormat = new SimpleDateFormat(
                "yyyy/MM/dd HH:mm:ss");
        Date date = new Date();
        return dateFormat.format(date);
    }
}
