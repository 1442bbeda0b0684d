/*
 * Signs a user in on a background thread and fills the local SQLite store before opening the main
 * screen. onPreExecute opens LoadActivity. doInBackground checks for a newer store version, calls
 * HelperWS.Login and saves the user. It then downloads cooperatives with their routes, route paths
 * and control points through DataSource, sending "finish_load" broadcasts with a "message" extra
 * as progress. The outcome travels in the error and error_message fields, which onPostExecute
 * reads on the main thread to open the store, ErrorActivity or Principal, after a last
 * "finish_load" broadcast and closing the database.
 */
package com.ec.kimersoft.secureapp.AsyncTasks;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.widget.Toast;

import com.ec.kimersoft.secureapp.ErrorActivity;
import com.ec.kimersoft.secureapp.LoadActivity;
import com.ec.kimersoft.secureapp.Principal;
import com.ec.kimersoft.secureapp.R;
import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;
import com.ec.kimersoft.secureapp.WS.HelperWS;
import com.ec.kimersoft.secureapp.WS.ValidatorWS;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

public class LoginTask extends AsyncTask<Void, Void, Void> {

    private Context context;
    private String user;
    private String password;

    private String conductor_id;

    /**
     * Written only by doInBackground and read by onPostExecute; error_message holds either text
     * for ErrorActivity or the sentinel "UPDATE", which sends the user to the store listing
     * instead.
     */
    private boolean error;
    private String error_message;
    /**
     * Created only after a login reply that contains a user, so it stays null on early failures;
     * onPostExecute closes it only when it is set.
     */
    private DataSource dataSource;

    private boolean isConductor;

    public LoginTask(Context mainActivity, String user, String password) {
        this.context = mainActivity;
        this.password = password;
        this.user = user;
        isConductor = false;
        conductor_id = "";
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // The loading screen starts before any network work; the progress broadcasts and the final
        // one all carry the same "finish_load" action.
        context.startActivity(new Intent(context, LoadActivity.class));
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Sent without a "message" extra, unlike the progress broadcasts, and before either
        // outcome screen is started.
        Intent intent = new Intent("finish_load");
        context.sendBroadcast(intent);

        if (error) {
            // Posting queues the screen change behind the current main-thread message, so it runs
            // after dataSource.close below has already happened.
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (error_message.equals("UPDATE")) {
                        // An update blocks login entirely: no user data was downloaded and only
                        // the store listing opens.
                        Intent i = new Intent(Intent.ACTION_VIEW);
                        i.setData(Uri.parse("market://details?id=com.ec.kimerasoft.secureapp"));
                        context.startActivity(i);
                    } else {
                        // All other failures, including raw server replies copied into
                        // error_message, reach ErrorActivity as the "error" extra.
                        context.startActivity(new Intent(context, ErrorActivity.class).putExtra("error", error_message));
                    }
                }
            });
        } else {
            new Handler(context.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    // The greeting uses the user name as typed, not a value from the server reply.
                    Toast.makeText(context, "Bienvenido: " + user, Toast.LENGTH_LONG).show();
                    context.startActivity(new Intent(context, Principal.class));
                }
            });

        }

        if (dataSource != null) {
            dataSource.close();
        }
    }


    @Override
    protected Void doInBackground(Void... voids) {
        try {
            error = false;

            //Validar si existe actualizacion del app
            boolean update = web_update();

            if (update) {
                error = true;
                error_message = "UPDATE";
                return null;
            }

            //DESCARGAR Y GUARDAR USUARIO
            Intent intent_1 = new Intent("finish_load");
            intent_1.putExtra("message", "Cargando Usuario...");
            context.sendBroadcast(intent_1);

            //Verificar el Login
            HelperWS helper = new HelperWS();
            String login = helper.Login(user, password);

            // A reply that is not valid JSON, or is "no", fails the login; the else branch shows
            // the raw reply as the error, replacing "no" with the credentials message.
            if (ValidatorWS.isJSONValid(login) && !login.equals("no")) {

                //Validar si la respuesta contiene el usuario
                if (new JSONObject(login).isNull("user")) {
                    error = true;
                    error_message = "Usuario y/o contraseña incorrectos";
                    return null;
                }

                //Guardar el Usuario en la DB
                dataSource = new DataSource(context);

                try {
                    dataSource.open();

                    Datos_sqlite datos_sqlite = new Datos_sqlite();
                    datos_sqlite.setId(new JSONObject(login).getJSONObject("user").getString("_id"));
                    datos_sqlite.setEmail(new JSONObject(login).getJSONObject("user").getString("email"));
                    datos_sqlite.setPassword(password);
                    // The role is the first letter of tipo_usuario.descripcion upper-cased, e.g.
                    // "conductor" gives "C"; an empty descripcion throws on substring and ends in
                    // the catch below.
                    datos_sqlite.setRol(new JSONObject(login).getJSONObject("user").getJSONObject("tipo_usuario").getString("descripcion").substring(0, 1).toUpperCase());
                    datos_sqlite.setTipo_usuario(new JSONObject(login).getJSONObject("user").getJSONObject("tipo_usuario").getString("valor"));
                    // A null or absent cooperativa leaves the cooperative id null, and that null
                    // is passed unchanged to Get_Cooperativas.
                    datos_sqlite.setId_cooperativa(new JSONObject(login).getJSONObject("user").isNull("cooperativa") ? null : new JSONObject(login).getJSONObject("user").getJSONObject("cooperativa").getString("_id"));

                    //Insertar los datos en la base de datos
                    long usuario_local = dataSource.Insert_Usuario(datos_sqlite, context);

                    // Insert_Usuario's result is treated as a row id: only values above 0 count as
                    // stored, and anything else stops the login.
                    if (usuario_local > 0) {

                        //DESCARGAR Y GUARDAR COOPERATIVAS
                        Intent intent_2 = new Intent("finish_load");
                        intent_2.putExtra("message", "Cargando Cooperativa...");
                        context.sendBroadcast(intent_2);

                        String cooperativas = new HelperWS().Get_Cooperativas(datos_sqlite.getTipo_usuario(), datos_sqlite.getId_cooperativa());
                        if (ValidatorWS.isJSONValid(cooperativas)&& !cooperativas.equals("no")) {

                            JSONArray cooperativasJsonArray = new JSONArray(cooperativas);

                            // An empty cooperative list is an error, so a user whose reply lists
                            // no cooperative cannot log in.
                            if (cooperativasJsonArray.length() > 0) {
                                //Recorrer todas las cooperativas
                                for (int i = 0; i < cooperativasJsonArray.length(); i++) {

                                    //Guardar las cooperativas en la base de datos
                                    Datos_sqlite datos_sqlite_Cooperativas = new Datos_sqlite();
                                    datos_sqlite_Cooperativas.setCooperativa_id(cooperativasJsonArray.getJSONObject(i).getString("_id"));
                                    datos_sqlite_Cooperativas.setDescripcion_cooperativa(cooperativasJsonArray.getJSONObject(i).getString("descripcion"));
                                    datos_sqlite_Cooperativas.setEstado_cooperativa(cooperativasJsonArray.getJSONObject(i).getString("estado"));

                                    //Insertar los datos en la base de datos
                                    long cooperativa_local = dataSource.Insert_Cooperativas(datos_sqlite_Cooperativas, context);

                                    // A failed cooperative insert stops the whole login, but rows
                                    // already inserted for earlier entries are not removed here.
                                    if (cooperativa_local > 0) {
                                        //Si tiene rutas registradas insertarlas en la base de datos
                                        if (!cooperativasJsonArray.getJSONObject(i).isNull("rutas")) {

                                            //Recorrer todas las rutas
                                            JSONArray rutasArray = cooperativasJsonArray.getJSONObject(i).getJSONArray("rutas");
                                            for (int r = 0; r < rutasArray.length(); r++) {

                                                Datos_sqlite datos_sqlite_Rutas = new Datos_sqlite();
                                                datos_sqlite_Rutas.setId_ruta(rutasArray.getJSONObject(r).getString("_id"));
                                                datos_sqlite_Rutas.setDescripcion_ruta(rutasArray.getJSONObject(r).getString("descripcion"));
                                                datos_sqlite_Rutas.setEstado_ruta(rutasArray.getJSONObject(r).getString("estado"));
                                                datos_sqlite_Rutas.setCooperativa_id(cooperativasJsonArray.getJSONObject(i).getString("_id"));

                                                //Insertar los datos en la base de datos
                                                long ruta_local = dataSource.Insert_Rutas_Cooperativas(datos_sqlite_Rutas, context);

                                                //Si la ruta se cargo correctamente recorrer el array de recorridos
                                                if (ruta_local > 0) {

                                                    //Si tiene recorrido insertarlo en la base de datos
                                                    if (!rutasArray.getJSONObject(r).isNull("recorrido")) {

                                                        //Recorrer todos los recorridos
                                                        JSONArray recorridoArray = rutasArray.getJSONObject(r).getJSONArray("recorrido");
                                                        for (int r2 = 0; r2 < recorridoArray.length(); r2++) {
                                                            Datos_sqlite datos_sqlite_Recorrido = new Datos_sqlite();
                                                            datos_sqlite_Recorrido.setId_ruta(rutasArray.getJSONObject(r).getString("_id"));
                                                            // Path points missing lat or lng are stored with
                                                            // null coordinates rather than skipped, and the
                                                            // insert result is not checked.
                                                            datos_sqlite_Recorrido.setLatitud_recorrido(recorridoArray.getJSONObject(r2).has("lat") ? recorridoArray.getJSONObject(r2).getString("lat") : null);
                                                            datos_sqlite_Recorrido.setLongitud_recorrido(recorridoArray.getJSONObject(r2).has("lng") ? recorridoArray.getJSONObject(r2).getString("lng") : null);

                                                            //Insertar los datos en la base de datos
                                                            dataSource.Insert_Recorrido_Rutas_Cooperativas(datos_sqlite_Recorrido, context);
                                                        }
                                                    }

                                                    //Si tiene puntos de control insertarlo en la base de datos
                                                    if (!rutasArray.getJSONObject(r).isNull("puntos")) {

                                                        //Recorrer todos los puntos de control
                                                        JSONArray puntosControlArray = rutasArray.getJSONObject(r).getJSONArray("puntos");
                                                        for (int r3 = 0; r3 < puntosControlArray.length(); r3++) {
                                                            Datos_sqlite datos_sqlite_PuntosControl = new Datos_sqlite();
                                                            datos_sqlite_PuntosControl.setId_ruta(rutasArray.getJSONObject(r).getString("_id"));
                                                            // _id, descripcion and estado are required, because
                                                            // getString throws for a missing key and aborts the
                                                            // login through the catch below; latitud, longitud
                                                            // and radio may be absent and become null.
                                                            datos_sqlite_PuntosControl.setId_puntocontrol(puntosControlArray.getJSONObject(r3).getString("_id"));
                                                            datos_sqlite_PuntosControl.setDescripcionpunto(puntosControlArray.getJSONObject(r3).getString("descripcion"));
                                                            datos_sqlite_PuntosControl.setLatitud_punto(puntosControlArray.getJSONObject(r3).has("latitud") ? puntosControlArray.getJSONObject(r3).getString("latitud") : null);
                                                            datos_sqlite_PuntosControl.setLongitud_punto(puntosControlArray.getJSONObject(r3).has("longitud") ? puntosControlArray.getJSONObject(r3).getString("longitud") : null);
                                                            datos_sqlite_PuntosControl.setRadio_punto(puntosControlArray.getJSONObject(r3).has("radio") ? puntosControlArray.getJSONObject(r3).getString("radio") : null);
                                                            datos_sqlite_PuntosControl.setEstado_punto(puntosControlArray.getJSONObject(r3).getString("estado"));

                                                            //Insertar los datos en la base de datos
                                                            dataSource.Insert_Punto_Control_Rutas_Cooperativas(datos_sqlite_PuntosControl, context);
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    } else {
                                        error = true;
                                        error_message = "Error al almacenar datos localmente";
                                        return null;
                                    }

                                }
                            } else {
                                error = true;
                                error_message = "Base de datos vacia...";
                                return null;
                            }

                        } else {
                            // A cooperative reply that is not valid JSON, or is "no", ends the
                            // login with the raw reply, or with a connection message for "no".
                            error = true;
                            error_message = cooperativas;

                            if (cooperativas.equals("no")) {
                                error_message = "Error de conexion al servidor de: " + context.getString(R.string.app_name);
                            }
                            return null;
                        }

                    } else {
                        error = true;
                        error_message = "Error al almacenar datos localmente";
                        return null;
                    }
                } catch (Exception e) {
                    // Any exception from parsing or storing, such as a missing required key, is
                    // reported as a server connection error with the exception's message appended.
                    error_message = "Error de conexion al servidor de: " + context.getString(R.string.app_name) + " Error: " + e.getMessage();
                    error = true;
                    return null;
                }
            } else {
                error = true;
                error_message = login;

                if (login.equals("no")) {
                    error_message = "Usuario y/o contraseña incorrectos";
                }
                return null;
            }
        } catch (Exception e) {
            // Catches failures outside the storage block, such as the Login call itself or parsing
            // its reply at the user check.
            error = true;
            error_message = "ErrorActivity de conexion al servidor de: " + context.getString(R.string.app_name) + e.getMessage();
        }
        return null;
    }

    /**
     * Returns true only when the installed version is lower than the version read from the store
     * page. Any failure gives false: no network, the div missing (first() returns null) or
     * non-numeric version text.
     */
    private boolean web_update() {
        boolean actualizada = false;

        try {
            //Obtenemos la version actual del app
            PackageInfo info = context.getPackageManager().getPackageInfo("com.ec.kimerasoft.secureapp", 0);
            String version_actual = info.versionName;
            Document document = Jsoup.connect("https://play.google.com/store/apps/details?id=com.ec.kimerasoft.secureapp&hl=en")
                    .timeout(30000)
                    .userAgent("Mozilla/5.0 (Windows; U; WindowsNT 5.1; en-US; rv1.8.1.6) Gecko/20070725 Firefox/2.0.0.6")
                    .referrer("http://www.google.com")
                    .get();
            // The page is fetched with a 30-second timeout and a desktop browser user agent, and
            // the version is the own text of the first div marked itemprop=softwareVersion.
            Elements all = document.select("div[itemprop=softwareVersion]");

            String playstore_version = all.first().ownText();

            //Validar si la version local es inferior a version de la nube
            // Both are padded with ".0" to the same number of parts, so "1.2" compares as "1.2.0"
            // against "1.1.5".
            while (version_actual.split("\\.").length < playstore_version.split("\\.").length) version_actual += ".0";
            while (playstore_version.split("\\.").length < version_actual.split("\\.").length) playstore_version += ".0";
            // Example: installed "1.2" pads to "1.2.0" with value 10200, and store "1.1.5" gives
            // 10105, so there is no update; installed "1.1" gives 10100, which is lower than 10105
            // and does ask for one.
            if (value(version_actual) < value(playstore_version)) {
                actualizada = true;
            }

        } catch (Exception e) {
        }

        return actualizada;
    }

    /**
     * Folds a dotted version into one number, weighting each part by 100 per place from the right:
     * "2.10" is value("2") * 100 + 10 = 210. A non-numeric part throws NumberFormatException,
     * which web_update catches.
     */
    private long value(String string) {
        string = string.trim();
        if (string.contains(".")) {
            final int index = string.lastIndexOf(".");
            return value(string.substring(0, index)) * 100 + value(string.substring(index + 1));
        } else {
            return Long.valueOf(string);
        }
    }
}
