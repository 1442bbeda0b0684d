/*
 * Collects the app's web-service calls, each a one-shot HTTP request built from the URL base and
 * an endpoint path. Every method builds an HttpRequest with a verb, adds form fields or a query
 * string, executes it, and hands back either the body text or the HttpResponse itself.
 * String-returning methods report failure in-band: "no" for a body that is not JSON, and "Helper:
 * " plus the exception message when the call throws. HttpResponse-returning methods return null on
 * an exception and otherwise leave status checks to the caller. The class keeps no mutable state,
 * and the base URL is read once from a system property with a built-in default. GetDireccion alone
 * targets a different host with the credential-free client.
 */
package com.ec.kimersoft.secureapp.WS;

import com.kimerasoft_ec.httpclient.HttpRequest;
import com.kimerasoft_ec.httpclient.HttpRequestNoCredentiasl;
import com.kimerasoft_ec.httpclient.HttpResponse;

import java.util.Iterator;

import org.json.JSONObject;

public class HelperWS {
    //Debe ir las rutas del webService; the system property "secureapp.server" points it elsewhere
    private final static String URL = System.getProperty("secureapp.server", "https://tracker.example/api/");


    /**
     * Parser Json básico
     * @param json: Json a serparar
     * @return mensajes de error separados por salto de línea, o el json completo si no hay error
     */
    public String parserJson(JSONObject json){

        try {
            // The "error" value is compared as text to "true". A missing "error" key throws and
            // lands in the catch.
            if (json.getString("error").equals("true")) {
                JSONObject message = json.getJSONObject("messages");

                if (message != null) {
                    Iterator<String> keys = message.keys();
                    String cadena = "";

                    // Each value under "messages" is appended followed by a newline, in the order
                    // keys() yields. For example, {"email":"a","password":"b"} gives "a\nb\n".
                    while (keys.hasNext()) {
                        String currentKey = keys.next();
                        cadena += message.getString(currentKey)+"\n";
                    }
                    return cadena;
                }
                return "invalid";

            } else {
                // With no error, the whole object comes back as JSON text, so callers must tell a
                // message list from a payload.
                return json.toString();
            }
        }catch (Exception e){
            // Parse failures are returned as text with this prefix instead of being thrown.
            return "ErrorActivity: " + e.getMessage();
        }
    }

    //Login////////////////////////////////////////////////////////////////////////////////////////
    public String Login(String email, String password){
        // "no" stays the result when the login body is not valid JSON.
        String resultado = "no";

        try{

            String urlLogin = URL + "login";
            HttpRequest request = new HttpRequest(urlLogin, false, "POST");
            request.appendFormData("email", email);
            request.appendFormData("password", password);

            HttpResponse response = request.execute();

            String  html = response.getBody();


            if (ValidatorWS.isJSONValid(html)){
                resultado = parserJson(new JSONObject(html));
            }

        }catch (Exception ex){
            // Exceptions become a "Helper: " string, so the caller always gets a String and never
            // an exception.
            return "Helper: " + ex.getMessage();
        }

        return resultado;
    }

    //Cooperativas////////////////////////////////////////////////////////////////////////////////
    public String GetRutas(String cooperativaID){
        String resultado = "";

        try {
            // The cooperativa_id goes in the POST form body even though the path ends with "?".
            String urlp = URL + "cooperativas/getrutas?";
            HttpRequest request = new HttpRequest(urlp, false, "POST");
            request.appendFormData("cooperativa_id", cooperativaID);
            // The body is returned without a JSON check, so callers get whatever text the server
            // sent.
            resultado = request.execute().getBody();

        }catch (Exception e){
            return "Helper: " + e.getMessage();
        }
        return resultado;
    }

    public String GetCoordenadas(String rutaID){
        String resultado = "";

        try {
            String urlp = URL + "cooperativas/getcoordenadas?";
            HttpRequest request = new HttpRequest(urlp, false, "POST");
            request.appendFormData("ruta_id", rutaID);
            resultado = request.execute().getBody();

        }catch (Exception e){
            return "Helper: " + e.getMessage();
        }
        return resultado;
    }

    //Unidades////////////////////////////////////////////////////////////////////////////////////

    public String Get_Buses(String Usuario_Id, String Cooperativa_Id){
        String  resultado = "no";

        try{

            // The ids are inserted as given, so they must not contain characters that need URL
            // encoding.
            String urlBus = URL + "unidades?usuario_id=" + Usuario_Id + "&cooperativa_id=" + Cooperativa_Id;

            HttpRequest request = new HttpRequest(urlBus,false, "GET");

            HttpResponse response = request.execute();
            String  html = response.getBody();

            if (ValidatorWS.isJSONValid(html)){

                // A valid JSON body is returned as raw text. Anything else yields "no".
                return html;

            }else {
                return  resultado;
            }

        }catch (Exception ex){
            return "Helper: " + ex.getMessage();
        }
    }

    //Cooperativas Bluetooth//////////////////////////////////////////////////////////////////////
    public String Get_Cooperativas(String tipo_Usuario, String cooperativa_id){
        String resultado = "no";
        try{

            // Same pattern as Get_Buses: the query parameters are concatenated unencoded, and a
            // non-JSON body yields "no".
            String urlCooperativa = URL + "cooperativas?tipo_usuario=" + tipo_Usuario + "&cooperativa_id="+cooperativa_id;
            HttpRequest request = new HttpRequest(urlCooperativa, false, "GET");

            HttpResponse response = request.execute();
            String  html = response.getBody();

            if (ValidatorWS.isJSONValid(html)){
                return html;

            }else {
                return resultado;
            }

        }catch (Exception e){
            return "Helper: " + e.getMessage();
        }
    }

    public String Get_CooperativasBluetooth(){
        String resultado = "no";
        try{

            // Takes no parameters and returns the full list body only if it parses as JSON.
            String urlCooperativa = URL + "cooperativas/getall";
            HttpRequest request = new HttpRequest(urlCooperativa, false, "GET");

            HttpResponse response = request.execute();
            String  html = response.getBody();

            if (ValidatorWS.isJSONValid(html)){
                return html;

            }else {
                return resultado;
            }

        }catch (Exception e){
            return "Helper: " + e.getMessage();
        }
    }

    public String Get_PuntosControlBluetooth(String cooperativa_id){
        String resultado = "no";
        try{

            // The cooperativa_id is passed in the query string, unlike GetRutas, which posts it as
            // form data.
            String urlCooperativa = URL + "cooperativas/getPC?cooperativa_id=" + cooperativa_id;
            HttpRequest request = new HttpRequest(urlCooperativa, false, "GET");

            HttpResponse response = request.execute();
            String  html = response.getBody();

            if (ValidatorWS.isJSONValid(html)){
                return html;

            }else {
                return resultado;
            }

        }catch (Exception e){
            return "Helper: " + e.getMessage();
        }
    }

    //Despachos///////////////////////////////////////////////////////////////////////////////////
    public HttpResponse GetDespachos(String conductor_id){
        // Returns the response whatever its status code. Callers such as TempAsync branch on
        // getStatusCode().
        HttpResponse response = null;

        try {
            String urlp = URL + "despachos";
            HttpRequest request = new HttpRequest(urlp, false, "POST");
            request.appendFormData("conductor_id", conductor_id);
            response = request.execute();

        }catch (Exception e){
            // response is assigned only by execute(), so if execute() or request setup throws,
            // null is returned here.
            return response;
        }
        return response;
    }

    public HttpResponse ackDespacho(String despacho_id){
        HttpResponse response = null;

        try {
            String urlp = URL + "despachos/ack";
            HttpRequest request = new HttpRequest(urlp, false, "POST");
            request.appendFormData("despacho_id", despacho_id);
            response = request.execute();

        }catch (Exception e){
            return response;
        }
        return response;
    }

    public HttpResponse panicButton(String unidad_id, String conductor_id, String numero){
        HttpResponse response = null;

        try {
            String urlp = URL + "despachos/panic";
            HttpRequest request = new HttpRequest(urlp, false, "POST");
            request.appendFormData("unidad_id", unidad_id);
            request.appendFormData("conductor_id", conductor_id);
            request.appendFormData("numero", numero);
            response = request.execute();

        }catch (Exception e){
            return response;
        }
        return response;
    }

    /**
     * Whatever id the caller passes is sent as the despacho_id form field. TempAsync passes the
     * stored user's id.
     */
    public HttpResponse GetDespachoEnLinea(String despacho_id){
        HttpResponse response = null;

        try {
            String urlp = URL + "despachos/enlinea";
            HttpRequest request = new HttpRequest(urlp, false, "POST");
            request.appendFormData("despacho_id", despacho_id);
            response = request.execute();

        }catch (Exception e){
            return response;
        }
        return response;
    }

    public HttpResponse GetDespachosSocios(String unidad_id, String fecha_inicio, String fecha_fin){
        HttpResponse response = null;

        try {
            // The date range is sent as given under "desde" and "hasta", with no time part added,
            // unlike the velocity queries.
            String urlp = URL + "despachos/socios";
            HttpRequest request = new HttpRequest(urlp, false, "POST");
            request.appendFormData("unidad_id", unidad_id);
            request.appendFormData("desde", fecha_inicio);
            request.appendFormData("hasta", fecha_fin);
            response = request.execute();

        }catch (Exception e){
            return response;
        }
        return response;
    }

    //Velocidad
    public HttpResponse GetVelocidadGeneral(String cooperativa_id, String usuario_id, String desde, String hasta){
        HttpResponse response = null;

        try {
            String urlp = URL + "unidad/velocidadGeneral";
            HttpRequest request = new HttpRequest(urlp, false, "POST");
            request.appendFormData("cooperativaId", cooperativa_id);
            request.appendFormData("usuario_id", usuario_id);
            // A time of day is appended so the range covers whole days. A desde of D is sent as "D
            // 00:00:00" and a hasta of H as "H 23:59:59".
            request.appendFormData("desde", desde + " 00:00:00");
            request.appendFormData("hasta", hasta + " 23:59:59");
            response = request.execute();

        }catch (Exception e){
            return response;
        }
        return response;
    }

    public HttpResponse GetVelocidadEspecifica(String cooperativa_id, String unidad_id, String usuario_id, String desde, String hasta){
        HttpResponse response = null;

        try {
            String urlp = URL + "unidad/velocidadEspecifica";
            HttpRequest request = new HttpRequest(urlp, false, "POST");
            request.appendFormData("cooperativaId", cooperativa_id);
            request.appendFormData("usuario_id", usuario_id);
            request.appendFormData("desde", desde + " 00:00:00");
            request.appendFormData("hasta", hasta + " 23:59:59");
            // An empty unidad_id leaves the field out of the request entirely. A null unidad_id
            // throws here, and null is returned.
            if (!unidad_id.isEmpty()){
                request.appendFormData("unidad_id", unidad_id);
            }
            response = request.execute();

        }catch (Exception e){
            return response;
        }
        return response;
    }

    //Direcciones//////////////////////////////////////////////////////////////////////////////////
    public HttpResponse GetDireccion(String lat, String lon){
        HttpResponse response = null;

        try {
            // This goes to a separate geocoder, so it uses the client that sends no credentials.
            String urlp = "https://geocoder.example/reverse?format=json&lat=" + lat + "&lon=" + lon;
            HttpRequestNoCredentiasl request = new HttpRequestNoCredentiasl(urlp, false, "GET");
            response = request.execute();

        }catch (Exception e){
            return response;
        }
        return response;
    }
}
