/*
 * Stand-in for the tracking server behind HelperWS, which can't be had here. It serves, from
 * stubs/server/data.json, the requests that HelperWS makes, in the JSON shapes that the app parses.
 * Bus report times and dispatch days in the data are relative to the time of each request.
 */
package trackerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class TrackerServer {

    /** HelperWS reads its base address from this system property. */
    public static final String PROPERTY = "secureapp.server";
    public static final String DATA = "stubs/server/data.json";

    private final JSONObject data;
    private HttpServer server;

    public TrackerServer(Path dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
    }

    /** Starts on a free port of 127.0.0.1 and returns the base address, ending in "/api/". */
    public String start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/api/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/";
    }

    public void stop() {
        server.stop(0);
    }

    private static class Failure extends Exception {
        final int status;
        final Object body;

        Failure(int status, Object body) {
            this.status = status;
            this.body = body;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        Object body;
        try {
            String path = exchange.getRequestURI().getPath().substring("/api/".length());
            Map<String, String> fields = parse(exchange.getRequestURI().getRawQuery());
            if ("POST".equals(exchange.getRequestMethod())) {
                fields.putAll(parse(read(exchange.getRequestBody())));
            }
            body = answer(exchange.getRequestMethod() + " " + path, fields);
        } catch (Failure failure) {
            status = failure.status;
            body = failure.body;
        } catch (Exception e) {
            status = 500;
            body = new JSONObject(Map.of("error", true, "message", String.valueOf(e.getMessage())));
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private Object answer(String request, Map<String, String> fields) throws Exception {
        switch (request) {
            case "POST login":
                return login(required(fields, "email", "password"));
            case "GET cooperativas":
                return cooperativas(required(fields, "tipo_usuario", "cooperativa_id"));
            case "POST cooperativas/getrutas":
                return rutas(required(fields, "cooperativa_id").get("cooperativa_id"));
            case "POST cooperativas/getcoordenadas":
                return coordenadas(required(fields, "ruta_id").get("ruta_id"));
            case "GET unidades":
                return unidades(required(fields, "usuario_id", "cooperativa_id"));
            case "POST despachos/socios":
                return despachosSocios(required(fields, "unidad_id", "desde", "hasta"));
            case "GET cooperativas/getPC":
                return puntosControl(required(fields, "cooperativa_id").get("cooperativa_id"));
            case "POST despachos/enlinea":
                return despachoEnLinea(required(fields, "despacho_id").get("despacho_id"));
            default:
                throw new Failure(404, new JSONObject(Map.of("error", true, "message", "Not found: " + request)));
        }
    }

    private JSONObject login(Map<String, String> fields) throws JSONException {
        JSONObject answer = new JSONObject().put("error", false).put("user", JSONObject.NULL);
        JSONObject usuario = find("usuarios", "email", fields.get("email"));
        if (usuario != null && usuario.getString("password").equals(fields.get("password"))) {
            String cooperativaId = usuario.optString("cooperativa_id", null);
            answer.put("user", new JSONObject()
                    .put("_id", usuario.getString("_id"))
                    .put("email", usuario.getString("email"))
                    .put("tipo_usuario", usuario.getJSONObject("tipo_usuario"))
                    .put("cooperativa", cooperativaId == null ? JSONObject.NULL
                            : new JSONObject().put("_id", cooperativaId)));
        }
        return answer;
    }

    /** A user bound to a cooperative gets that one; the text "null" (no cooperative) gets all. */
    private JSONArray cooperativas(Map<String, String> fields) throws JSONException {
        String cooperativaId = fields.get("cooperativa_id");
        JSONArray answer = new JSONArray();
        JSONArray cooperativas = data.getJSONArray("cooperativas");
        for (int i = 0; i < cooperativas.length(); i++) {
            JSONObject cooperativa = cooperativas.getJSONObject(i);
            if (!"null".equals(cooperativaId) && !cooperativa.getString("_id").equals(cooperativaId)) {
                continue;
            }
            answer.put(new JSONObject()
                    .put("_id", cooperativa.getString("_id"))
                    .put("descripcion", cooperativa.getString("descripcion"))
                    .put("estado", cooperativa.getString("estado"))
                    .put("rutas", rutas(cooperativa, false)));
        }
        return answer;
    }

    private JSONArray rutas(String cooperativaId) throws Exception {
        JSONObject cooperativa = find("cooperativas", "_id", cooperativaId);
        if (cooperativa == null) {
            throw notFound("cooperativa", cooperativaId);
        }
        return rutas(cooperativa, true);
    }

    /** The cooperative's routes with their control points, for getrutas each under "puntoControl". */
    private JSONArray rutas(JSONObject cooperativa, boolean wrapped) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONArray rutas = cooperativa.getJSONArray("rutas");
        for (int r = 0; r < rutas.length(); r++) {
            JSONObject ruta = rutas.getJSONObject(r);
            JSONArray puntos = new JSONArray();
            JSONArray ids = ruta.getJSONArray("puntos");
            for (int p = 0; p < ids.length(); p++) {
                JSONObject punto = find("puntos_control", "_id", ids.getString(p));
                puntos.put(wrapped ? new JSONObject().put("puntoControl", punto) : punto);
            }
            answer.put(new JSONObject()
                    .put("_id", ruta.getString("_id"))
                    .put("descripcion", ruta.getString("descripcion"))
                    .put("estado", ruta.getString("estado"))
                    .put("recorrido", ruta.opt("recorrido"))
                    .put("puntos", puntos));
        }
        return answer;
    }

    private JSONObject coordenadas(String rutaId) throws Exception {
        JSONObject ruta = findRuta(rutaId);
        if (ruta == null) {
            throw notFound("ruta", rutaId);
        }
        return new JSONObject().put("_id", rutaId).put("recorrido", ruta.opt("recorrido"));
    }

    private JSONObject unidades(Map<String, String> fields) throws Exception {
        if (find("usuarios", "_id", fields.get("usuario_id")) == null) {
            throw notFound("usuario", fields.get("usuario_id"));
        }
        long now = System.currentTimeMillis();
        JSONArray unidades = new JSONArray();
        JSONArray rutasUnidad = new JSONArray();
        JSONArray all = data.getJSONArray("unidades");
        for (int i = 0; i < all.length(); i++) {
            JSONObject unidad = new JSONObject(all.getJSONObject(i).toString());
            if (!unidad.getString("cooperativa_id").equals(fields.get("cooperativa_id"))) {
                continue;
            }
            long reporte = now - unidad.getLong("minutos_reporte") * 60000L;
            unidad.remove("minutos_reporte");
            unidad.put("fecha_gps", mongoDate(reporte)).put("fecha", mongoDate(reporte + 2000));
            unidades.put(unidad);
            JSONObject ruta = find("rutas_unidad", "unidad_id", unidad.getString("_id"));
            if (ruta != null) {
                rutasUnidad.put(ruta);
            }
        }
        return new JSONObject().put("unidades", unidades).put("rutasUnidad", rutasUnidad);
    }

    /** The unit's dispatches from the start of desde to the end of hasta (yyyy-MM-dd). */
    private JSONObject despachosSocios(Map<String, String> fields) throws Exception {
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setLenient(false);
        Date desde;
        Date hasta;
        try {
            desde = day.parse(fields.get("desde"));
            hasta = day.parse(fields.get("hasta"));
        } catch (ParseException e) {
            throw invalid("fecha", "Las fechas deben tener el formato yyyy-MM-dd");
        }
        if (desde.after(hasta)) {
            throw invalid("hasta", "La fecha hasta debe ser igual o posterior a la fecha desde");
        }
        String unidadId = fields.get("unidad_id");
        if (find("unidades", "_id", unidadId) == null) {
            throw notFound("unidad", unidadId);
        }
        long end = hasta.getTime() + 24L * 3600 * 1000;
        JSONArray answer = new JSONArray();
        JSONArray despachos = data.getJSONArray("despachos");
        for (int i = 0; i < despachos.length(); i++) {
            JSONObject despacho = despachos.getJSONObject(i);
            long salida = time(despacho.getInt("dias_atras"), despacho.getString("hora"));
            if (despacho.getString("unidad_id").equals(unidadId) && salida >= desde.getTime() && salida < end) {
                answer.put(despacho(despacho));
            }
        }
        return new JSONObject().put("despacho", answer);
    }

    private JSONObject despachoEnLinea(String despachoId) throws Exception {
        JSONObject despacho = find("despachos", "_id", despachoId);
        if (despacho == null) {
            throw notFound("despacho", despachoId);
        }
        return new JSONObject().put("despacho", new JSONArray().put(despacho(despacho)));
    }

    private JSONObject despacho(JSONObject despacho) throws JSONException {
        int dias = despacho.getInt("dias_atras");
        SimpleDateFormat full = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        JSONObject ruta = findRuta(despacho.getString("ruta_id"));
        JSONObject rutaJson = new JSONObject()
                .put("descripcion", ruta.getString("descripcion"))
                .put("tipo_ruta", ruta.getString("tipo_ruta"));
        if (ruta.has("rutapadre")) {
            rutaJson.put("rutapadre", new JSONObject().put("descripcion", findRuta(ruta.getString("rutapadre")).getString("descripcion")));
        }
        JSONArray puntos = new JSONArray();
        JSONArray own = despacho.getJSONArray("puntos");
        for (int p = 0; p < own.length(); p++) {
            JSONObject punto = own.getJSONObject(p);
            String marca = punto.getString("marca");
            puntos.put(new JSONObject()
                    .put("descripcion", find("puntos_control", "_id", punto.getString("punto_id")).getString("descripcion"))
                    .put("tiempo_esperado", punto.isNull("esperado") ? JSONObject.NULL : mongoDate(time(dias, punto.getString("esperado"))))
                    .put("marca", marca.isEmpty() ? "" : full.format(new Date(time(dias, marca))))
                    .put("intervalo", punto.getString("intervalo")));
        }
        JSONObject unidad = find("unidades", "_id", despacho.getString("unidad_id"));
        return new JSONObject()
                .put("_id", despacho.getString("_id"))
                .put("conductor", new JSONObject().put("nombre", despacho.getString("conductor")))
                .put("fecha", full.format(new Date(time(dias, despacho.getString("hora")))))
                .put("ruta", rutaJson)
                .put("unidad", new JSONObject().put("descripcion", unidad.getString("descripcion")))
                .put("contador_inicial", despacho.getString("contador_inicial"))
                .put("estado", despacho.getString("estado"))
                .put("puntos_control", puntos);
    }

    /** Every control point of the cooperative's routes, once each. */
    private JSONArray puntosControl(String cooperativaId) throws JSONException {
        JSONArray answer = new JSONArray();
        JSONObject cooperativa = find("cooperativas", "_id", cooperativaId);
        if (cooperativa == null) {
            return answer;
        }
        Map<String, Boolean> seen = new HashMap<>();
        JSONArray rutas = cooperativa.getJSONArray("rutas");
        for (int r = 0; r < rutas.length(); r++) {
            JSONArray ids = rutas.getJSONObject(r).getJSONArray("puntos");
            for (int p = 0; p < ids.length(); p++) {
                if (seen.put(ids.getString(p), true) == null) {
                    answer.put(find("puntos_control", "_id", ids.getString(p)));
                }
            }
        }
        return answer;
    }

    private JSONObject find(String table, String key, String value) throws JSONException {
        JSONArray rows = data.getJSONArray(table);
        for (int i = 0; i < rows.length(); i++) {
            if (rows.getJSONObject(i).optString(key).equals(value)) {
                return rows.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject findRuta(String rutaId) throws JSONException {
        JSONArray cooperativas = data.getJSONArray("cooperativas");
        for (int i = 0; i < cooperativas.length(); i++) {
            JSONArray rutas = cooperativas.getJSONObject(i).getJSONArray("rutas");
            for (int r = 0; r < rutas.length(); r++) {
                if (rutas.getJSONObject(r).getString("_id").equals(rutaId)) {
                    return rutas.getJSONObject(r);
                }
            }
        }
        return null;
    }

    /** Today less diasAtras days, at hh:mm in this machine's time zone, in epoch milliseconds. */
    private static long time(int diasAtras, String hourMinute) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -diasAtras);
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hourMinute.substring(0, 2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(hourMinute.substring(3, 5)));
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    private static JSONObject mongoDate(long millis) throws JSONException {
        return new JSONObject().put("$date", new JSONObject().put("$numberLong", String.valueOf(millis)));
    }

    private static Map<String, String> required(Map<String, String> fields, String... names) throws Exception {
        for (String name : names) {
            if (fields.get(name) == null || fields.get(name).isEmpty()) {
                throw invalid(name, "El campo " + name + " es obligatorio");
            }
        }
        return fields;
    }

    /** 422: "errors" for ValidatorWS.parserJsonError, "messages" for HelperWS.parserJson. */
    private static Failure invalid(String field, String message) throws JSONException {
        JSONObject messages = new JSONObject().put(field, message);
        return new Failure(422, new JSONObject().put("error", true).put("messages", messages)
                .put("errors", new JSONObject().put(field, new JSONArray().put(message))));
    }

    private static Failure notFound(String what, String id) throws JSONException {
        return new Failure(404, new JSONObject().put("error", true).put("message", "No existe " + what + " " + id));
    }

    private static Map<String, String> parse(String encoded) throws UnsupportedEncodingException {
        Map<String, String> fields = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                String name = equals < 0 ? pair : pair.substring(0, equals);
                String value = equals < 0 ? "" : pair.substring(equals + 1);
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            }
        }
        return fields;
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
