/*
 * Keeps the app's local SQLite data: the signed-in user, a paired Bluetooth device, dispatch
 * headers with their control-point times, buses, cooperatives with their routes, control points
 * and route tracks, and Bluetooth control-point logs. Values move between columns and Datos_sqlite
 * objects through that class's getters and setters. Every method shares one SQLiteDatabase handle
 * obtained from MySQLiteHelper, and most public methods call verify_conexion first, so callers may
 * skip open(). Inserts return a row id, while the Insert_* methods that first ask an Exist_* check
 * switch to an update and return a row count. Insert_DespachoJSON takes the next dispatch id from
 * select_DespachosID, writes the header, then writes one detail row per JSON point.
 */
package com.ec.kimersoft.secureapp.Sqlite;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.SecureRandom;
import java.sql.SQLException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * Holds one helper and the database handle it opens. Each data method takes its own Context, which
 * verify_conexion uses only when it has to build a new helper.
 */
public class DataSource {

    // Database fields
    private SQLiteDatabase database;
    /**
     * Built in the constructor. verify_conexion replaces it with a helper built from the caller's
     * Context when database is still null or this field is null.
     */
    private MySQLiteHelper dbHelper;

    /**
     * Only builds the helper and opens nothing, so database stays null until open() or the first
     * verify_conexion call.
     */
    public DataSource(Context context){
        dbHelper = new MySQLiteHelper(context);
    }

    public void open()throws SQLException{
        // SQLiteOpenHelper.getReadableDatabase normally returns the same writable database that
        // getWritableDatabase gives, and the insert, update and delete calls below write through
        // that handle.
        database = dbHelper.getReadableDatabase();
    }

    public void close(){
        // Closes the helper's database but leaves the database field pointing at the closed
        // handle. The next verify_conexion sees isOpen() as false and fetches a fresh handle from
        // the same helper.
        dbHelper.close();
    }

    /**
     * Precondition: open() or a verify_conexion call must have run first, because database is null
     * until then and isOpen() would be called on null.
     */
    public boolean is_open()
    {
        return database.isOpen();
    }

    /**
     * Ensures database holds an open handle before any query. There are three cases. With no
     * handle yet, a helper is built from c and asked for the database. With a closed handle and an
     * existing helper, that helper reopens it. With a closed handle and no helper, it acts as in
     * the first case. An open handle is left unchanged, and c is used only when a new helper is
     * needed.
     */
    public void verify_conexion(Context c)
    {
        if(database!=null)
        {
            if(!this.database.isOpen())
            {
                if(dbHelper!=null)
                {
                    database = dbHelper.getReadableDatabase();
                }
                else
                {
                    dbHelper = new MySQLiteHelper(c);
                    database = dbHelper.getReadableDatabase();
                }
            }
        }
        else
        {
            // A null database means neither open() nor verify_conexion has run yet. A new helper
            // is built here even when the constructor's helper exists, so that earlier helper is
            // replaced.
            dbHelper = new MySQLiteHelper(c);
            database = dbHelper.getReadableDatabase();
        }
    }

    /**
     * Inserts one user row and returns its row id. Returns 0 when the insert throws;
     * SQLiteDatabase.insert itself returns -1 on a failure it does not throw for. The password is
     * stored only as a salted hash.
     */
    public long Insert_Usuario(Datos_sqlite usuario, Context c){

        verify_conexion(c);

        long id = 0;
        ContentValues values = new ContentValues();
        values.put("id_usuario", usuario.getId());
        values.put("email", usuario.getEmail());
        values.put("rol", usuario.getRol());
        values.put("id_cooperativa", usuario.getId_cooperativa());
        // The stored text differs on every call for the same password because the salt is random,
        // so a later check must recompute the hash with the salt kept before the colon. A null
        // password or a hashing failure stores NULL.
        values.put("password", hash_password(usuario.getPassword()));

        try{
            // Unlike the Bluetooth, dispatch and bus inserts, no Exist check comes first. Calling
            // this again adds another row unless the table rejects it, and select_usuario returns
            // the last row it reads.
            id = database.insert("usuario", null, values);

        }
        catch (Exception ex)
        {
        }

        return id;

    }

    /**
     * PBKDF2 hash of the password with a random salt, stored as "salt:hash" in Base64. A null
     * password stays null.
     */
    private static String hash_password(String password) {
        if (password == null) {
            return null;
        }
        try {
            // 16 random salt bytes. With the 256-bit key below, the hash is 32 bytes, so the
            // stored text is 24 Base64 characters of salt, a colon and 44 characters of hash, 69
            // characters in all.
            byte[] salt = new byte[16];
            new SecureRandom().nextBytes(salt);
            // Uses 10000 HMAC-SHA1 iterations and a 256-bit output. To compare a password later,
            // the same iteration count, key length and decoded salt must be used.
            byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
                    .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 256)).getEncoded();
            // NO_WRAP keeps line breaks out of both encoded parts, so splitting at the single
            // colon recovers salt and hash.
            return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (GeneralSecurityException e) {
            return null;
        }
    }

    /**
     * Reads every usuario row into a single object. Each loop pass overwrites the same fields, so
     * with several rows the last row read is returned. No rows or any exception gives null. The
     * password field comes back as the stored salt:hash text.
     */
    public Datos_sqlite select_usuario(Context c){

       Datos_sqlite usuario = new Datos_sqlite();
        try{
            verify_conexion(c);
            String q = "SELECT * FROM usuario";
            Cursor cursor = database.rawQuery(q, null);


            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    // getColumnIndex returns -1 for a column the table lacks, and reading column
                    // -1 throws. The catch below turns that into a null result, and the same holds
                    // for every select in this class.
                    usuario.setId(cursor.getString(cursor.getColumnIndex("id_usuario")));
                    usuario.setEmail(cursor.getString(cursor.getColumnIndex("email")));
                    usuario.setId_cooperativa(cursor.getString(cursor.getColumnIndex("id_cooperativa")));
                    usuario.setPassword(cursor.getString(cursor.getColumnIndex("password")));
                    usuario.setRol(cursor.getString(cursor.getColumnIndex("rol")));
                    cursor.moveToNext();
                }
            }
            else
            {
                usuario = null;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            usuario = null;
        }

        return usuario;
    }

    /**
     * Treats bluetooth as one stored device. If any row exists, every row is overwritten with the
     * new nombre and mac; otherwise one row is inserted. Returns the new row id after an insert (0
     * if the insert threw, -1 if it failed without throwing) or the number of rows changed after
     * an update.
     */
    public long Insert_Bluetooth(Datos_sqlite datos, Context c)
    {

        verify_conexion(c);
        boolean exist;
        long id = 0;
        ContentValues values = new ContentValues();
        values.put("nombre", datos.getNombre_bluetooth());
        values.put("mac", datos.getMac_bluetooth());

        // Checks for any row at all, not for this MAC, so pairing a different device replaces the
        // stored one instead of adding a second.
        exist = Exist_Bluetooth(c);

        if(exist==false)
        {
            try{
                id = database.insert("bluetooth", null, values);

            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            // A null where clause makes update touch all rows. This call sits outside any try, so
            // an exception here reaches the caller.
            id = database.update("bluetooth",values,null,null);
        }

        return id;

    }

    /**
     * Returns true when the table has at least one row, because moveToFirst is false on an empty
     * cursor. Any exception is reported as false, which sends Insert_Bluetooth down the insert
     * path.
     */
    public boolean Exist_Bluetooth(Context c)
    {

        try
        {
            verify_conexion(c);
            String q = "SELECT * FROM bluetooth";
            Cursor cursor = database.rawQuery(q, null);

            boolean r = cursor.moveToFirst();

            cursor.close();

            return r;
        }
        catch (Exception ex)
        {
            return false;
        }

    }

    /**
     * Returns one object per row with only nombre and mac set. An empty table or any exception
     * gives null rather than an empty list, so callers must check for null.
     */
    public ArrayList<Datos_sqlite> select_Bluetooth(Context c)
    {

        ArrayList<Datos_sqlite> el = new ArrayList<Datos_sqlite>();
        try
        {
            verify_conexion(c);
            String q = "SELECT * FROM bluetooth";
            Cursor cursor = database.rawQuery(q, null);


            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setNombre_bluetooth(cursor.getString(cursor.getColumnIndex("nombre")));
                    e.setMac_bluetooth(cursor.getString(cursor.getColumnIndex("mac")));

                    el.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                el = null;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            el = null;
        }

        return el;
    }

    /**
     * Removes every stored device. The next Insert_Bluetooth then inserts instead of updating.
     */
    public void Delete_Bluetooth(Context c)
    {
        verify_conexion(c);
        database.delete("bluetooth", null, null);
    }

    /**
     * Empties bus_bluetooth. The next Insert_BusBluetooth then inserts a fresh row instead of
     * updating the existing one.
     */
    public void Delete_BusBluetooth(Context c)
    {

        verify_conexion(c);
        database.delete("bus_bluetooth", null, null);

    }

    /**
     * Inserts or updates one dispatch header keyed by id, with Exist_DespachoCab choosing the
     * path. Returns the row id on insert (0 if the insert threw, -1 on a reported failure) or the
     * count of rows updated. Insert_DespachoJSON treats any positive value as success.
     */
    public long Insert_DespachoCab(Datos_sqlite datos, Context c)
    {

        boolean exist;

        verify_conexion(c);
        long id = 0;
        ContentValues values = new ContentValues();
        values.put("id", datos.getId_despacho());
        values.put("conductor", datos.getConductor());
        values.put("ruta", datos.getRuta());
        values.put("salida", datos.getFecha_salida());
        values.put("unidad", datos.getDisco());


        // The existence check and the write are two separate statements, so a row added by other
        // code between them is not seen here.
        exist = Exist_DespachoCab(c,datos.getId_despacho());

        if(exist==false) {

            try {
                id = database.insert("despacho_cab", null, values);

            } catch (Exception ex) {
            }
        }
        else
        {
            // The where clause keeps the update to the single header with this id. Other headers
            // are untouched, unlike the Bluetooth updates that rewrite every row.
            id = database.update("despacho_cab", values, "id=?", new String[]{String.valueOf(datos.getId_despacho())});
        }
        return id;

    }

    /**
     * Returns true when a header row with this id exists. Any exception counts as absent, so
     * Insert_DespachoCab then attempts an insert.
     */
    public boolean Exist_DespachoCab(Context c, String id)
    {

        try
        {
            String q = "SELECT * FROM despacho_cab WHERE id=?";

            verify_conexion(c);
            // String.valueOf on a null id yields the text "null", so a null id matches only a row
            // whose id is that literal text.
            Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(id)});

            boolean r = cursor.moveToFirst();

            cursor.close();

            return r;
        }
        catch (Exception ex)
        {
            return false;
        }

    }

    /**
     * A null id lists every header; otherwise only rows with that id are returned. Each row
     * becomes a new object with id, conductor, ruta, salida and unidad set. No rows or any
     * exception gives null.
     */
    public ArrayList<Datos_sqlite> select_DespachosCab(Context c, String id)
    {

        ArrayList<Datos_sqlite> el = new ArrayList<Datos_sqlite>();

        try{
            String q;
            String[] args;

            if(id==null) {
                q = "SELECT * FROM despacho_cab";
                args = null;
            }
            else
            {
                q = "SELECT * FROM despacho_cab WHERE id = ?";
                args = new String[]{id};
            }
            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, args);


            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setId_despacho(cursor.getString(cursor.getColumnIndex("id")));
                    e.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
                    e.setRuta(cursor.getString(cursor.getColumnIndex("ruta")));
                    e.setFecha_salida(cursor.getString(cursor.getColumnIndex("salida")));
                    e.setDisco(cursor.getString(cursor.getColumnIndex("unidad")));

                    el.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                el = null;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            el = null;
        }

        return el;
    }

    /**
     * A null id empties despacho_cab; otherwise only that header is removed. Detail rows stay in
     * place, and Delete_DespachoDet clears them separately.
     */
    public void Delete_DespachoCab(Context c, String id)
    {
        verify_conexion(c);
        if(id==null) {
            database.delete("despacho_cab", null, null);
        }
        else
        {
            database.delete("despacho_cab","id=?", new String[]{id});
        }
    }

    /**
     * Inserts or updates one control-point time keyed by the pair of dispatch id and punto, so a
     * dispatch keeps one hora per punto. For example, writing punto "A" twice for dispatch "3"
     * leaves one row holding the second hora. Return values follow Insert_DespachoCab.
     */
    public long Insert_DespachoDetail(Datos_sqlite datos, Context c)
    {

        boolean exist;
        verify_conexion(c);
        long id = 0;
        ContentValues values = new ContentValues();
        values.put("id", datos.getId_despacho());
        values.put("hora", datos.getHora_punto());
        values.put("punto", datos.getPunto_control());

        exist = Exist_DespachoDetail(c,datos.getId_despacho(),datos.getPunto_control());

        if(exist==false) {
            try {
                id = database.insert("despacho_detail", null, values);

            } catch (Exception ex) {
            }
        }
        else
        {
            // Both key columns are matched, so only the row for this dispatch and this punto
            // changes.
            id = database.update("despacho_detail",values,"id=?  and " +
                    "punto=?",new String[]{String.valueOf(datos.getId_despacho()), String.valueOf(datos.getPunto_control())});
        }
        return id;

    }

    /**
     * Returns true when a detail row exists for this dispatch id and punto. Null arguments become
     * the text "null" through String.valueOf, and any exception counts as absent.
     */
    public boolean Exist_DespachoDetail(Context c, String id,String punto)
    {

        try
        {
            String q = "SELECT * FROM despacho_detail WHERE id=?" +
                    " and punto=?";

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(id), String.valueOf(punto)});

            boolean r = cursor.moveToFirst();

            cursor.close();

            return r;
        }
        catch (Exception ex)
        {
            return false;
        }

    }

    /**
     * A null id lists the details of all dispatches; otherwise one dispatch's rows, each with
     * hora, id and punto set. There is no ORDER BY, so rows come back in whatever order SQLite
     * returns. No rows or any exception gives null.
     */
    public ArrayList<Datos_sqlite> select_DespachosDet(Context c, String id)
    {

        ArrayList<Datos_sqlite> El = new ArrayList<Datos_sqlite>();
        try{
            String q;
            String[] args;

            if(id==null) {
                q = "SELECT * FROM despacho_detail";
                args = null;
            }
            else
            {
                q = "SELECT * FROM despacho_detail WHERE id = ?";
                args = new String[]{id};
            }
            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, args);

            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setHora_punto(cursor.getString(cursor.getColumnIndex("hora")));
                    e.setId_despacho(cursor.getString(cursor.getColumnIndex("id")));
                    e.setPunto_control(cursor.getString(cursor.getColumnIndex("punto")));

                    El.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                El = null;
            }

            cursor.close();

        }
        catch (Exception ex)
        {
            El = null;
        }

        return El;
    }

    /**
     * A null id empties despacho_detail; otherwise only that dispatch's points are removed.
     * Headers are handled by Delete_DespachoCab.
     */
    public void Delete_DespachoDet(Context c, String id)
    {
        verify_conexion(c);
        if(id==null) {
            database.delete("despacho_detail", null, null);
        }
        else
        {
            database.delete("despacho_detail","id=?", new String[]{id});
        }
    }

    /**
     * Treats bus_bluetooth as a single row, like Insert_Bluetooth. If any row exists, all rows are
     * overwritten with disco, placa, latitud, longitud, velocidad, conductor and angulo; otherwise
     * one row is inserted. Returns a row id or an update count.
     */
    public long Insert_BusBluetooth(Datos_sqlite datos, Context c)
    {

        boolean exist;
        verify_conexion(c);
        long id = 0;
        ContentValues values = new ContentValues();
        values.put("disco", datos.getDisco());
        values.put("placa", datos.getPlaca());
        values.put("latitud", datos.getLatitud());
        values.put("longitud", datos.getLongitud());
        values.put("velocidad", datos.getVelocidad());
        values.put("conductor", datos.getConductor());
        values.put("angulo", datos.getAngulo());

        exist = Exist_BusBluetooth(c);

        if(exist==false) {
            try {
                id = database.insert("bus_bluetooth", null, values);

            } catch (Exception ex) {
            }
        }
        else
        {
            // The null where clause updates every row. This call is outside the try, so its
            // exceptions reach the caller.
            id = database.update("bus_bluetooth",values,null,null);
        }
        return id;

    }

    /**
     * Returns true when bus_bluetooth has any row. An exception gives false and leads
     * Insert_BusBluetooth to insert.
     */
    public boolean Exist_BusBluetooth(Context c)
    {

        try
        {
            verify_conexion(c);
            String q = "SELECT * FROM bus_bluetooth";
            Cursor cursor = database.rawQuery(q, null);

            boolean r = cursor.moveToFirst();

            cursor.close();

            return r;
        }
        catch (Exception ex)
        {
            return false;
        }

    }

    /**
     * Returns one object per bus_bluetooth row with the seven stored fields set. An empty table or
     * any exception gives null.
     */
    public ArrayList<Datos_sqlite> select_BusBluetooth(Context c)
    {

        ArrayList<Datos_sqlite> el = new ArrayList<Datos_sqlite>();
        try
        {
            verify_conexion(c);
            String q = "SELECT * FROM bus_bluetooth";
            Cursor cursor = database.rawQuery(q, null);


            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setDisco(cursor.getString(cursor.getColumnIndex("disco")));
                    e.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    e.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
                    e.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
                    e.setVelocidad(cursor.getString(cursor.getColumnIndex("velocidad")));
                    e.setConductor(cursor.getString(cursor.getColumnIndex("conductor")));
                    e.setAngulo(cursor.getString(cursor.getColumnIndex("angulo")));

                    el.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                el = null;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            el = null;
        }

        return el;
    }

    /**
     * Stores one dispatch from a JSON object holding asignacion, ruta, conductor, unidad and a
     * puntos array of objects with hora and punto. A missing header key throws JSONException
     * before anything is written. A missing puntos array or point key throws after the header, and
     * possibly some details, are already stored. Returns -1 when the header write gives 0 or less;
     * otherwise it returns the result of the last detail write attempted.
     */
    public long Insert_DespachoJSON(JSONObject puntos, Context c) throws JSONException {
        int id;
        long result = 0,tmp;

        verify_conexion(c);
        // The new dispatch id is the highest stored dispatch id plus one. For example, with
        // headers "1", "2" and "5" the dispatch is stored as id "6". select_DespachosID returns 0
        // on empty tables or on any error, so the first id is "1".
        id = select_DespachosID(c);
        id = id+1;

        // One Datos_sqlite is reused for the header and every detail. Insert_DespachoDetail reads
        // only id, hora and punto, so the header fields left on the object do not reach the detail
        // table.
        Datos_sqlite insert = new Datos_sqlite();
        insert.setId_despacho(String.valueOf(id));

        insert.setFecha_salida(puntos.getString("asignacion"));
        insert.setRuta(puntos.getString("ruta"));
        insert.setConductor(puntos.getString("conductor"));
        insert.setDisco(puntos.getString("unidad"));
        tmp = Insert_DespachoCab(insert,c);

        // tmp is a row id after an insert but a row count after an update. Since id is one past
        // the highest stored id, a header with that id does not exist when select_DespachosID read
        // both tables, so this is normally the insert path.
        if(tmp>0)
        {
            JSONArray aux = puntos.getJSONArray("puntos");

            // Writes points in array order and stops at the first detail write returning 0 or
            // less. Details written before the stop, and the header, stay stored.
            for(int j=0; j < aux.length(); j++) {

                insert.setHora_punto(aux.getJSONObject(j).getString("hora"));
                insert.setPunto_control(aux.getJSONObject(j).getString("punto"));
                insert.setId_despacho(String.valueOf(id));

                tmp = Insert_DespachoDetail(insert,c);
                if(tmp<=0)
                {
                    break;
                }
            }
            // After a break, tmp holds the failing value, 0 or -1. After a full loop it holds the
            // last detail's row id. With an empty puntos array it still holds the header's
            // positive result, so the call reports success.
            result = tmp;
        }
        else
        {
            result = -1;
        }

        return result;
    }

    /**
     * Returns the highest dispatch id stored in despacho_cab or despacho_detail, so an id left by
     * a deleted dispatch is not handed out again. MAX always gives exactly one row, NULL (read as
     * 0) when both tables are empty, so the loop reads a single value.
     */
    public int select_DespachosID(Context c)
    {
        int count = 0;

        try
        {
            verify_conexion(c);
            // CAST makes ids compare as numbers. Compared as text, "9" would rank above "10" and
            // the next id would be 10 again; cast, the maximum is 10 and the next id is 11.
            String q = "SELECT MAX(CAST(id AS INTEGER)) FROM (SELECT id FROM despacho_cab UNION ALL SELECT id FROM despacho_detail)";
            Cursor cursor = database.rawQuery(q, null);

            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    count = cursor.getInt(0);
                    cursor.moveToNext();
                }
            }
            else
            {
                count = 0;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            count = 0;
        }

        return count;
    }

    /**
     * Inserts or updates one bus keyed by id_bus. Both branches write the same 23 columns, and
     * markerId is not among them, so an update keeps a marker set earlier by Update_MarkerId.
     * Returns a row id after an insert or a row count after an update.
     */
    public long Insert_Buses(Datos_sqlite bus, Context c)
    {
        long id = 0;
        boolean exist;
        verify_conexion(c);
        exist = Exist_Buses(c,bus.getId_bus());
        if(exist==false)
        {
            ContentValues values = new ContentValues();
            values.put("angulo", bus.getAngulo());
            values.put("bateria", bus.getBateria());
            values.put("contadorDiario", bus.getContadorDiario());
            values.put("contadorTotal", bus.getContadorTotal());
            values.put("id_cooperativa", bus.getId_cooperativa());
            values.put("estado", bus.getEstado());
            values.put("estadoMovil", bus.getEstadoMovil());
            values.put("fechagps", bus.getFechagps());
            values.put("fechaservidor", bus.getFechaservidor());
            values.put("id_bus", bus.getId_bus());
            values.put("placa", bus.getPlaca());
            values.put("disco", bus.getDisco());
            values.put("imei", bus.getImei());
            values.put("velocidad", bus.getVelocidad());
            values.put("latitud", bus.getLatitud());
            values.put("longitud", bus.getLongitud());
            values.put("voltaje", bus.getVoltaje());
            values.put("isatm", bus.getIsatm());
            values.put("puerta", bus.getPuerta());
            values.put("puerta_atras", bus.getPuertaAtras());
            values.put("conductornombre", bus.getConductorNombre());
            values.put("fechasalida", bus.getFechaSalida());
            values.put("rutanombre", bus.getRutaNombre());


            try
            {
                id = database.insert("buses", null, values);
            }
            catch (Exception ex)
            {
            }
        }
        else
        {
            // This list matches the insert values above. A column added to only one list makes
            // inserts and updates store different fields.
            ContentValues values = new ContentValues();
            values.put("angulo", bus.getAngulo());
            values.put("bateria", bus.getBateria());
            values.put("contadorDiario", bus.getContadorDiario());
            values.put("contadorTotal", bus.getContadorTotal());
            values.put("id_cooperativa", bus.getId_cooperativa());
            values.put("estado", bus.getEstado());
            values.put("estadoMovil", bus.getEstadoMovil());
            values.put("fechagps", bus.getFechagps());
            values.put("fechaservidor", bus.getFechaservidor());
            values.put("id_bus", bus.getId_bus());
            values.put("placa", bus.getPlaca());
            values.put("disco", bus.getDisco());
            values.put("imei", bus.getImei());
            values.put("velocidad", bus.getVelocidad());
            values.put("latitud", bus.getLatitud());
            values.put("longitud", bus.getLongitud());
            values.put("voltaje", bus.getVoltaje());
            values.put("isatm", bus.getIsatm());
            values.put("puerta", bus.getPuerta());
            values.put("puerta_atras", bus.getPuertaAtras());
            values.put("conductornombre", bus.getConductorNombre());
            values.put("fechasalida", bus.getFechaSalida());
            values.put("rutanombre", bus.getRutaNombre());

            // Returns the number of rows whose id_bus matched, not a row id.
            id = database.update("buses",values,"id_bus=?",new String[]{String.valueOf(bus.getId_bus())});
        }
        return id;
    }

    /**
     * Returns true when a bus with this id_bus exists. A null id becomes the text "null", and any
     * exception counts as absent, which sends Insert_Buses to the insert path.
     */
    public boolean Exist_Buses(Context c, String id)
    {

        try
        {
            String q = "SELECT * FROM buses WHERE id_bus = ?";

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(id)});

            boolean r = cursor.moveToFirst();

            cursor.close();

            return r;
        }
        catch (Exception ex)
        {
            return false;
        }

    }


    /**
     * A null coop lists all buses; otherwise only that cooperative's buses. Unlike the single-bus
     * selects below, this one reads isatm but not markerId, so its objects carry no marker id. No
     * rows or any exception gives null.
     */
    public ArrayList<Datos_sqlite> select_Buses(Context c, String coop)
    {
        ArrayList<Datos_sqlite> el = new ArrayList<Datos_sqlite>();
        try
        {
            String q;
            String[] args;

            if(coop==null) {
                q = "SELECT * FROM buses";
                args = null;
            }
            else
            {
                q = "SELECT * FROM buses WHERE id_cooperativa = ?";
                args = new String[]{coop};
            }

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, args);
            if (cursor.moveToFirst())
            {
                while (cursor.isAfterLast() == false)
                {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setId_bus(cursor.getString(cursor.getColumnIndex("id_bus")));
                    e.setFechagps(cursor.getString(cursor.getColumnIndex("fechagps")));
                    e.setFechaservidor(cursor.getString(cursor.getColumnIndex("fechaservidor")));
                    e.setAngulo(cursor.getString(cursor.getColumnIndex("angulo")));
                    e.setBateria(cursor.getString(cursor.getColumnIndex("bateria")));
                    e.setId_cooperativa(cursor.getString(cursor.getColumnIndex("id_cooperativa")));
                    e.setEstadoMovil(cursor.getString(cursor.getColumnIndex("estadoMovil")));
                    e.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
                    e.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    e.setDisco(cursor.getString(cursor.getColumnIndex("disco")));
                    e.setContadorDiario(cursor.getString(cursor.getColumnIndex("contadorDiario")));
                    e.setContadorTotal(cursor.getString(cursor.getColumnIndex("contadorTotal")));
                    e.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                    e.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
                    e.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
                    e.setVelocidad(cursor.getString(cursor.getColumnIndex("velocidad")));
                    e.setVoltaje(cursor.getString(cursor.getColumnIndex("voltaje")));
                    e.setIsatm(cursor.getString(cursor.getColumnIndex("isatm")));
                    e.setPuerta(cursor.getString(cursor.getColumnIndex("puerta")));
                    e.setPuertaAtras(cursor.getString(cursor.getColumnIndex("puerta_atras")));
                    e.setConductorNombre(cursor.getString(cursor.getColumnIndex("conductornombre")));
                    e.setFechaSalida(cursor.getString(cursor.getColumnIndex("fechasalida")));
                    e.setRutaNombre(cursor.getString(cursor.getColumnIndex("rutanombre")));

                    el.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                el = null;
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            el = null;
        }

        return el;
    }

    /**
     * Looks up a bus by the markerId stored with Update_MarkerId. If several rows share that
     * value, a new object is built for each row and the last one is returned. No match or any
     * exception gives null. isatm is not read here.
     */
    public Datos_sqlite select_BusesByMarkerId(Context c, String marker)
    {
        Datos_sqlite e;
        try
        {
            String q = "SELECT * FROM buses WHERE markerId = ?";

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(marker)});
            if (cursor.moveToFirst())
            {
                // Assigning null before the loop gives e a definite value on every path to the
                // return. After a successful moveToFirst the loop body always runs at least once.
                e = null;
                while (cursor.isAfterLast() == false)
                {
                    e = new Datos_sqlite();
                    e.setId_bus(cursor.getString(cursor.getColumnIndex("id_bus")));
                    e.setFechagps(cursor.getString(cursor.getColumnIndex("fechagps")));
                    e.setFechaservidor(cursor.getString(cursor.getColumnIndex("fechaservidor")));
                    e.setAngulo(cursor.getString(cursor.getColumnIndex("angulo")));
                    e.setBateria(cursor.getString(cursor.getColumnIndex("bateria")));
                    e.setId_cooperativa(cursor.getString(cursor.getColumnIndex("id_cooperativa")));
                    e.setEstadoMovil(cursor.getString(cursor.getColumnIndex("estadoMovil")));
                    e.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
                    e.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    e.setDisco(cursor.getString(cursor.getColumnIndex("disco")));
                    e.setContadorDiario(cursor.getString(cursor.getColumnIndex("contadorDiario")));
                    e.setContadorTotal(cursor.getString(cursor.getColumnIndex("contadorTotal")));
                    e.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                    e.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
                    e.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
                    e.setVelocidad(cursor.getString(cursor.getColumnIndex("velocidad")));
                    e.setVoltaje(cursor.getString(cursor.getColumnIndex("voltaje")));
                    e.setMarkerId(cursor.getString(cursor.getColumnIndex("markerId")));
                    e.setPuerta(cursor.getString(cursor.getColumnIndex("puerta")));
                    e.setPuertaAtras(cursor.getString(cursor.getColumnIndex("puerta_atras")));
                    e.setConductorNombre(cursor.getString(cursor.getColumnIndex("conductornombre")));
                    e.setFechaSalida(cursor.getString(cursor.getColumnIndex("fechasalida")));
                    e.setRutaNombre(cursor.getString(cursor.getColumnIndex("rutanombre")));

                    cursor.moveToNext();
                }
            }
            else
            {
                e = null;
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            e = null;
        }

        return e;
    }

    /**
     * Reads one bus the same way as select_BusesByMarkerId, keyed on id_bus. Insert_Buses updates
     * rather than adds when an id_bus already exists, so rows it writes are one per id_bus.
     */
    public Datos_sqlite select_BusesById(Context c, String id)
    {
        Datos_sqlite e;
        try
        {
            String q = "SELECT * FROM buses WHERE id_bus = ?";

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(id)});
            if (cursor.moveToFirst())
            {
                e = null;
                while (cursor.isAfterLast() == false)
                {
                    e = new Datos_sqlite();
                    e.setId_bus(cursor.getString(cursor.getColumnIndex("id_bus")));
                    e.setFechagps(cursor.getString(cursor.getColumnIndex("fechagps")));
                    e.setFechaservidor(cursor.getString(cursor.getColumnIndex("fechaservidor")));
                    e.setAngulo(cursor.getString(cursor.getColumnIndex("angulo")));
                    e.setBateria(cursor.getString(cursor.getColumnIndex("bateria")));
                    e.setId_cooperativa(cursor.getString(cursor.getColumnIndex("id_cooperativa")));
                    e.setEstadoMovil(cursor.getString(cursor.getColumnIndex("estadoMovil")));
                    e.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
                    e.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    e.setDisco(cursor.getString(cursor.getColumnIndex("disco")));
                    e.setContadorDiario(cursor.getString(cursor.getColumnIndex("contadorDiario")));
                    e.setContadorTotal(cursor.getString(cursor.getColumnIndex("contadorTotal")));
                    e.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                    e.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
                    e.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
                    e.setVelocidad(cursor.getString(cursor.getColumnIndex("velocidad")));
                    e.setVoltaje(cursor.getString(cursor.getColumnIndex("voltaje")));
                    e.setMarkerId(cursor.getString(cursor.getColumnIndex("markerId")));
                    e.setPuerta(cursor.getString(cursor.getColumnIndex("puerta")));
                    e.setPuertaAtras(cursor.getString(cursor.getColumnIndex("puerta_atras")));
                    e.setConductorNombre(cursor.getString(cursor.getColumnIndex("conductornombre")));
                    e.setFechaSalida(cursor.getString(cursor.getColumnIndex("fechasalida")));
                    e.setRutaNombre(cursor.getString(cursor.getColumnIndex("rutanombre")));

                    cursor.moveToNext();
                }
            }
            else
            {
                e = null;
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            e = null;
        }

        return e;
    }

    /**
     * Matches on disco and id_cooperativa together, with the same field set as the other
     * single-bus reads. A null for either argument becomes the text "null" and matches only rows
     * holding that text.
     */
    public Datos_sqlite select_BusesByDisco(Context c, String disco, String coop)
    {
        Datos_sqlite e;
        try
        {
            String q = "SELECT * FROM buses WHERE disco = ? and id_cooperativa=?";

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, new String[]{String.valueOf(disco), String.valueOf(coop)});
            if (cursor.moveToFirst())
            {
                e = null;
                while (cursor.isAfterLast() == false)
                {
                    e = new Datos_sqlite();
                    e.setId_bus(cursor.getString(cursor.getColumnIndex("id_bus")));
                    e.setFechagps(cursor.getString(cursor.getColumnIndex("fechagps")));
                    e.setFechaservidor(cursor.getString(cursor.getColumnIndex("fechaservidor")));
                    e.setAngulo(cursor.getString(cursor.getColumnIndex("angulo")));
                    e.setBateria(cursor.getString(cursor.getColumnIndex("bateria")));
                    e.setId_cooperativa(cursor.getString(cursor.getColumnIndex("id_cooperativa")));
                    e.setEstadoMovil(cursor.getString(cursor.getColumnIndex("estadoMovil")));
                    e.setEstado(cursor.getString(cursor.getColumnIndex("estado")));
                    e.setPlaca(cursor.getString(cursor.getColumnIndex("placa")));
                    e.setDisco(cursor.getString(cursor.getColumnIndex("disco")));
                    e.setContadorDiario(cursor.getString(cursor.getColumnIndex("contadorDiario")));
                    e.setContadorTotal(cursor.getString(cursor.getColumnIndex("contadorTotal")));
                    e.setImei(cursor.getString(cursor.getColumnIndex("imei")));
                    e.setLatitud(cursor.getString(cursor.getColumnIndex("latitud")));
                    e.setLongitud(cursor.getString(cursor.getColumnIndex("longitud")));
                    e.setVelocidad(cursor.getString(cursor.getColumnIndex("velocidad")));
                    e.setVoltaje(cursor.getString(cursor.getColumnIndex("voltaje")));
                    e.setMarkerId(cursor.getString(cursor.getColumnIndex("markerId")));
                    e.setPuerta(cursor.getString(cursor.getColumnIndex("puerta")));
                    e.setPuertaAtras(cursor.getString(cursor.getColumnIndex("puerta_atras")));
                    e.setConductorNombre(cursor.getString(cursor.getColumnIndex("conductornombre")));
                    e.setFechaSalida(cursor.getString(cursor.getColumnIndex("fechasalida")));
                    e.setRutaNombre(cursor.getString(cursor.getColumnIndex("rutanombre")));

                    cursor.moveToNext();
                }
            }
            else
            {
                e = null;
            }
            cursor.close();
        }
        catch(Exception ex)
        {
            e = null;
        }

        return e;
    }

    /**
     * Writes only markerId for the bus with the given id_bus. Returns the count of rows changed,
     * which is 0 when no bus row has that id, so Insert_Buses must run first for the marker to be
     * stored and found by select_BusesByMarkerId.
     */
    public long Update_MarkerId(Datos_sqlite marcador, Context c)
    {
        long id;
        verify_conexion(c);
        ContentValues values = new ContentValues();
        values.put("markerId", marcador.getMarkerId());

        id=database.update("buses",values,"id_bus=?",new String[]{String.valueOf(marcador.getId_bus())});

        return id;
    }

    /**
     * Plain insert with no existence check. A repeated call adds another row unless the table
     * rejects it, in which case insert returns -1 or throws and the 0 start value is returned.
     */
    public long Insert_Cooperativas(Datos_sqlite cooperativa, Context c){

        verify_conexion(c);
        long id = 0;
        ContentValues values = new ContentValues();
        values.put("id_cooperativa", cooperativa.getCooperativa_id());
        values.put("descripcion", cooperativa.getDescripcion_cooperativa());
        values.put("estado", cooperativa.getEstado_cooperativa());


        try{
            id = database.insert("cooperativas", null, values);

        }
        catch (Exception ex)
        {
        }

        return id;

    }

    /**
     * Returns every cooperative with id, descripcion and estado set through the
     * Cooperativa_id-style setters. An empty table or any exception gives null.
     */
    public ArrayList<Datos_sqlite> select_Cooperativas(Context c){

        ArrayList<Datos_sqlite> El = new ArrayList<Datos_sqlite>();

        try{
            verify_conexion(c);
            String q = "SELECT * FROM cooperativas";
            Cursor cursor = database.rawQuery(q, null);


            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setCooperativa_id(cursor.getString(cursor.getColumnIndex("id_cooperativa")));
                    e.setDescripcion_cooperativa(cursor.getString(cursor.getColumnIndex("descripcion")));
                    e.setEstado_cooperativa(cursor.getString(cursor.getColumnIndex("estado")));

                    El.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                El = null;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            El = null;
        }

        return El;
    }

    /**
     * The route's id_cooperativa comes from getCooperativa_id, the field select_Cooperativas
     * fills, not from getId_cooperativa, which the user and bus methods use. Plain insert with no
     * existence check.
     */
    public long Insert_Rutas_Cooperativas(Datos_sqlite ruta, Context c){

        verify_conexion(c);
        long id = 0;
        ContentValues values = new ContentValues();
        values.put("id_ruta", ruta.getId_ruta());
        values.put("id_cooperativa", ruta.getCooperativa_id());
        values.put("descripcion", ruta.getDescripcion_ruta());
        values.put("estado", ruta.getEstado_ruta());


        try{
            id = database.insert("rutas_cooperativas", null, values);

        }
        catch (Exception ex)
        {
        }

        return id;

    }

    /**
     * A null coop lists every route; otherwise only the routes of that cooperative. An empty
     * result or any exception gives null.
     */
    public ArrayList<Datos_sqlite> select_Rutas_Cooperativas(Context c, String coop){

        ArrayList<Datos_sqlite> El = new ArrayList<Datos_sqlite>();

        try{
            String q;
            String[] args;

            if(coop==null) {
                q = "SELECT * FROM rutas_cooperativas";
                args = null;
            }
            else
            {
                q = "SELECT * FROM rutas_cooperativas WHERE id_cooperativa = ?";
                args = new String[]{coop};
            }

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, args);


            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setId_ruta(cursor.getString(cursor.getColumnIndex("id_ruta")));
                    e.setCooperativa_id(cursor.getString(cursor.getColumnIndex("id_cooperativa")));
                    e.setDescripcion_ruta(cursor.getString(cursor.getColumnIndex("descripcion")));
                    e.setEstado_ruta(cursor.getString(cursor.getColumnIndex("estado")));

                    El.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                El = null;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            El = null;
        }

        return El;
    }

    /**
     * Plain insert of one control point for a route. The *_punto getters used here are the fields
     * select_Puntos_Control_Rutas_Cooperativas fills, so a point read there can be written back
     * unchanged.
     */
    public long Insert_Punto_Control_Rutas_Cooperativas(Datos_sqlite pc, Context c){

        verify_conexion(c);
        long id = 0;
        ContentValues values = new ContentValues();
        values.put("id_puntoControl", pc.getId_puntocontrol());
        values.put("id_ruta", pc.getId_ruta());
        values.put("latitud", pc.getLatitud_punto());
        values.put("longitud", pc.getLongitud_punto());
        values.put("radio", pc.getRadio_punto());
        // The estado column holds the point's status, read back into it in the select below.
        values.put("estado", pc.getEstado_punto());
        values.put("descripcion", pc.getDescripcionpunto());

        try{
            id = database.insert("puntos_control_rutas_cooperativas", null, values);

        }
        catch (Exception ex)
        {
        }

        return id;

    }

    /**
     * Unlike the other list selects, an empty result returns an empty list, not null; only an
     * exception gives null. A null ruta returns the points of every route.
     */
    public ArrayList<Datos_sqlite> select_Puntos_Control_Rutas_Cooperativas(Context c, String ruta){

        ArrayList<Datos_sqlite> El = new ArrayList<Datos_sqlite>();

        try{
            String q;
            String[] args;
            if(ruta==null) {
                q = "SELECT * FROM puntos_control_rutas_cooperativas";
                args = null;
            }
            else
            {
                q = "SELECT * FROM puntos_control_rutas_cooperativas WHERE id_ruta = ?";
                args = new String[]{ruta};
            }

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, args);


            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setId_puntocontrol(cursor.getString(cursor.getColumnIndex("id_puntoControl")));
                    e.setId_ruta(cursor.getString(cursor.getColumnIndex("id_ruta")));
                    e.setLatitud_punto(cursor.getString(cursor.getColumnIndex("latitud")));
                    e.setLongitud_punto(cursor.getString(cursor.getColumnIndex("longitud")));
                    e.setRadio_punto(cursor.getString(cursor.getColumnIndex("radio")));
                    e.setEstado_punto(cursor.getString(cursor.getColumnIndex("estado")));
                    e.setDescripcionpunto(cursor.getString(cursor.getColumnIndex("descripcion")));

                    El.add(e);
                    cursor.moveToNext();
                }
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            El = null;
        }

        return El;
    }
    //INSERTAR EL RECORRIDO DE LAS RUTAS
    public long Insert_Recorrido_Rutas_Cooperativas(Datos_sqlite recorrido, Context c){

        verify_conexion(c);
        long id = 0;
        ContentValues values = new ContentValues();

        // Each call adds one track point for a route. No sequence column is written, and the read
        // below has no ORDER BY, so points come back in whatever order SQLite returns.
        values.put("id_ruta", recorrido.getId_ruta());
        values.put("latitud", recorrido.getLatitud_recorrido());
        values.put("longitud", recorrido.getLongitud_recorrido());

        try{
            id = database.insert("recorrido_rutas_cooperativas", null, values);

        }
        catch (Exception ex)
        {
        }

        return id;

    }

    //OBTENER EL RECORRIDO DE LAS RUTAS
    public ArrayList<Datos_sqlite> select_Recorridos_Rutas_Cooperativas(Context c, String ruta){

        // A null ruta returns the track points of every route; otherwise only that route's. Each
        // object carries id_ruta and the recorrido latitude and longitude fields. An empty result
        // or any exception gives null.
        ArrayList<Datos_sqlite> El = new ArrayList<Datos_sqlite>();

        try{
            String q;
            String[] args;
            if(ruta==null) {
                q = "SELECT * FROM recorrido_rutas_cooperativas";
                args = null;
            }
            else
            {
                q = "SELECT * FROM recorrido_rutas_cooperativas WHERE id_ruta = ?";
                args = new String[]{ruta};
            }

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, args);


            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();

                    e.setId_ruta(cursor.getString(cursor.getColumnIndex("id_ruta")));
                    e.setLatitud_recorrido(cursor.getString(cursor.getColumnIndex("latitud")));
                    e.setLongitud_recorrido(cursor.getString(cursor.getColumnIndex("longitud")));

                    El.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                El = null;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            El = null;
        }

        return El;
    }

    /**
     * Clears the stored user, after which select_usuario returns null.
     */
    public void delete_USER(Context c)
    {
        verify_conexion(c);
        database.delete("usuario", null, null);
    }

    /**
     * Removes every bus together with its markerId. Update_MarkerId then changes nothing until
     * Insert_Buses adds the bus again.
     */
    public void delete_BUSES(Context c)
    {
        verify_conexion(c);
        database.delete("buses", null, null);
    }

    /**
     * Empties the four cooperative tables: points and track first, then routes, then cooperatives.
     * With no where clause, each table is emptied whole.
     */
    public void delete_COOPERATIVA(Context c)
    {
        verify_conexion(c);
        database.delete("puntos_control_rutas_cooperativas", null, null);
        database.delete("recorrido_rutas_cooperativas", null, null);
        database.delete("rutas_cooperativas", null, null);
        database.delete("cooperativas", null, null);
    }

    /**
     * Clears control points and routes but keeps route tracks and cooperatives. It does not call
     * verify_conexion, so database must already be open, and c is not used.
     */
    public void delete_RUTAS(Context c)
    {
        database.delete("puntos_control_rutas_cooperativas", null, null);
        database.delete("rutas_cooperativas", null, null);
    }

    /**
     * Clears only the route tracks. Like delete_RUTAS it skips verify_conexion and needs an
     * already open database, and the Context is not used.
     */
    public void delete_COORDENADAS(Context c)
    {
        database.delete("recorrido_rutas_cooperativas", null, null);
    }

    /**
     * The hora column is filled from getFechaservidor and read back into setFechaservidor by
     * select_PC_Bluetooth, so the value round-trips under that field. id comes from
     * getId_puntocontrol, and there is no existence check before the insert.
     */
    public long Insert_PC_Bluetooth(Datos_sqlite pc, Context c){

        verify_conexion(c);
        long id = 0;
        ContentValues values = new ContentValues();
        values.put("id", pc.getId_puntocontrol());
        values.put("pdi", pc.getPdi_punto());
        values.put("descripcion", pc.getDescripcionpunto());
        values.put("latitud", pc.getLatitud_punto());
        values.put("longitud", pc.getLongitud_punto());
        values.put("radio", pc.getRadio_punto());
        values.put("hora", pc.getFechaservidor());


        try{
            id = database.insert("puntocontrolbluetooth", null, values);

        }
        catch (Exception ex)
        {
        }

        return id;

    }

    /**
     * A null pdi lists every stored point; otherwise only rows with that pdi. Each object gets id,
     * pdi, descripcion, position, radio and hora. An empty result or any exception gives null.
     */
    public ArrayList<Datos_sqlite> select_PC_Bluetooth(Context c, String pdi){

        ArrayList<Datos_sqlite> El = new ArrayList<Datos_sqlite>();

        try{
            String q;
            String[] args;
            if(pdi==null) {
                q = "SELECT * FROM puntocontrolbluetooth";
                args = null;
            }
            else
            {
                q = "SELECT * FROM puntocontrolbluetooth WHERE pdi=?";
                args = new String[]{pdi};
            }

            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, args);

            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setId_puntocontrol(cursor.getString(cursor.getColumnIndex("id")));
                    e.setPdi_punto(cursor.getString(cursor.getColumnIndex("pdi")));
                    e.setDescripcionpunto(cursor.getString(cursor.getColumnIndex("descripcion")));
                    e.setLatitud_punto(cursor.getString(cursor.getColumnIndex("latitud")));
                    e.setLongitud_punto(cursor.getString(cursor.getColumnIndex("longitud")));
                    e.setRadio_punto(cursor.getString(cursor.getColumnIndex("radio")));
                    e.setFechaservidor(cursor.getString(cursor.getColumnIndex("hora")));

                    El.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                El = null;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            El = null;
        }

        return El;
    }

    /**
     * Adds one log entry with tipo, descripcion and hora, the last taken from getFechaservidor. No
     * existence check, so repeated calls add repeated rows.
     */
    public long Insert_PC_Recorrido_Bluetooth(Datos_sqlite pc, Context c){

        verify_conexion(c);
        long id = 0;
        ContentValues values = new ContentValues();
        values.put("tipo", pc.getTipo_punto());
        values.put("descripcion", pc.getDescripcionpunto());
        values.put("hora", pc.getFechaservidor());


        try{
            id = database.insert("puntocontrolrecorridobluetooth", null, values);

        }
        catch (Exception ex)
        {
        }

        return id;

    }

    public ArrayList<Datos_sqlite> select_PC_RECORRIDO_Bluetooth(Context c){

        ArrayList<Datos_sqlite> El = new ArrayList<Datos_sqlite>();

        try{

            // LIMIT 10 with no ORDER BY returns at most ten rows, and the query does not fix which
            // ten.
            String q="SELECT * FROM puntocontrolrecorridobluetooth LIMIT 10";


            verify_conexion(c);
            Cursor cursor = database.rawQuery(q, null);

            if (cursor.moveToFirst()) {
                while (cursor.isAfterLast() == false) {
                    Datos_sqlite e = new Datos_sqlite();
                    e.setTipo_punto(cursor.getString(cursor.getColumnIndex("tipo")));
                    e.setDescripcionpunto(cursor.getString(cursor.getColumnIndex("descripcion")));
                    e.setFechaservidor(cursor.getString(cursor.getColumnIndex("hora")));

                    El.add(e);
                    cursor.moveToNext();
                }
            }
            else
            {
                El = null;
            }

            cursor.close();
        }
        catch (Exception ex)
        {
            El = null;
        }

        return El;
    }

    /**
     * Empties puntocontrolbluetooth after making sure the database is open.
     */
    public void delete_PC_Bluetooth(Context c)
    {
        verify_conexion(c);
        database.delete("puntocontrolbluetooth", null, null);
    }

    /**
     * Empties the log read by select_PC_RECORRIDO_Bluetooth, which then returns null until new
     * entries are inserted.
     */
    public void delete_PC_Recorrido_Bluetooth(Context c)
    {
        verify_conexion(c);
        database.delete("puntocontrolrecorridobluetooth", null, null);
    }
}
