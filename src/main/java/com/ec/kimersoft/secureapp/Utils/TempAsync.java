/*
 * Runs one background check of the online dispatch service for the logged-in user and reports the
 * outcome back to the Login screen. Before the work starts, onPreExecute opens LoadActivity.
 * doInBackground reads the stored user, posts that user's id through HelperWS.GetDespachoEnLinea,
 * and turns the HTTP result into the shared error and error_message fields. onPostExecute then
 * reads those fields on the main thread and always sends the "finish_load" broadcast. Only when an
 * error was recorded does it also close Login and show the message.
 */
package com.ec.kimersoft.secureapp.Utils;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.ec.kimersoft.secureapp.LoadActivity;
import com.ec.kimersoft.secureapp.Login;
import com.ec.kimersoft.secureapp.R;
import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.WS.HelperWS;
import com.ec.kimersoft.secureapp.WS.ValidatorWS;
import com.kimerasoft_ec.httpclient.HttpResponse;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

public class TempAsync extends AsyncTask <Void, Void, Void> {

    /**
     * Held weakly so the task does not keep the Login activity alive. Every callback calls get()
     * directly, so the activity must still exist whenever a callback runs.
     */
    private WeakReference<Login> activityReference;
    /**
     * Written only in doInBackground and read in onPostExecute. AsyncTask runs onPostExecute after
     * doInBackground has returned, so the values are settled by then.
     */
    private boolean error = false;
    private String error_message = "";


    public TempAsync(Login context){
        activityReference = new WeakReference<>(context);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Shows the loading screen before the request begins. The "finish_load" broadcast in
        // onPostExecute is the only end signal this task sends.
        activityReference.get().startActivity(new Intent(activityReference.get().getApplicationContext(),LoadActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);

        // Both branches send the same "finish_load" broadcast. The error branch also finishes
        // Login and shows error_message.
        if (error) {
            Handler mainHandler = new Handler(activityReference.get().getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("finish_load");
                    activityReference.get().sendBroadcast(intent);
                    // The broadcast goes out before finish(). The toast uses the application
                    // context, so it can still appear after the activity is finishing.
                    activityReference.get().finish();
                    Toast.makeText(activityReference.get().getApplicationContext(), error_message, Toast.LENGTH_SHORT).show();
                }
            });
        }else {
            Handler mainHandler = new Handler(activityReference.get().getMainLooper());
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent("finish_load");
                    activityReference.get().sendBroadcast(intent);
                }
            });
        }
    }

    @Override
    protected Void doInBackground(Void... voids) {

        // open() is inside the try, so the finally block closes the DataSource even when opening
        // or the request throws.
        DataSource dataSource = new DataSource(activityReference.get().getApplicationContext());

        try{

            dataSource.open();
            HelperWS helperWS = new HelperWS();

            // The stored user's id is what gets sent as the request's despacho_id form field.
            HttpResponse response = helperWS.GetDespachoEnLinea(dataSource.select_usuario(activityReference.get().getApplicationContext()).getId());

            if (response != null){

                // Only 404, 500 and 422 set an error directly, and 200/201 only check the body
                // format. Any other status, for example 302, leaves error false and counts as
                // success.
                if (response.getStatusCode() == 404){

                    error = true;
                    error_message = "Error de Servidor 404";


                }else if( response.getStatusCode() == 500 ){

                    error = true;
                    error_message = "Error con conexión al servidor de " + activityReference.get().getString(R.string.app_name);

                }else if( response.getStatusCode() == 422 ) {
                    // A 422 body is parsed as a JSON object whose "errors" values become the
                    // message, one per line.
                    JSONObject json = new JSONObject(response.getBody());
                    error = true;
                    error_message = ValidatorWS.parserJsonError(json);

                }else if ( (response.getStatusCode() == 200 || response.getStatusCode() == 201) ){

                    // On success the body is not stored, only checked to be a JSON object or
                    // array.
                    if (!ValidatorWS.isJSONValid(response.getBody())){

                        error = true;
                        error_message = "Error al traer datos";
                    }
                }
            }else {
                // HelperWS returns a null response when its request throws, which is reported here
                // as "Internet".
                error = true;
                error_message = "Internet";
            }


        }catch (Exception ex){

            error = true;
            // Any failure, including JSON parsing of a 422 body, ends up here as the exception's
            // message.
            error_message = ex.getMessage();
        }
        finally {
            dataSource.close();
        }

        return null;
    }
}
