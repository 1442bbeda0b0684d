/*
 * Defines the schema of the app's local SQLite database and the helper the Android framework uses
 * to open it. Each table's name and column names are public string constants, so other code can
 * build queries and ContentValues with the same spellings. The private CREATE TABLE strings are
 * assembled from those constants when the class loads. onCreate runs all twelve statements on a
 * fresh database, and onUpgrade drops the same twelve tables and calls onCreate again, so a
 * version change rebuilds an empty schema.
 */
package com.ec.kimersoft.secureapp.Sqlite;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The framework calls onCreate when the database file does not exist yet, and onUpgrade when the
 * file's stored version is lower than DATABASE_VERSION. A table added here must appear in both
 * methods to survive the next upgrade.
 */
public class MySQLiteHelper extends SQLiteOpenHelper {

    //Atributos

    public static final String DATABASE_NAME = "infinitysolutions.db";
    /**
     * Changing this value is the only trigger for a rebuild: a device holding version 8 gets
     * onUpgrade(db, 8, 9) on its next open and loses every row. Lowering it makes the framework
     * call onDowngrade, which SQLiteOpenHelper does not override here and which throws by default.
     */
    public static final int DATABASE_VERSION = 9;


    //USUARIO
    public static final String TABLE_USUARIO = "usuario";
    /**
     * This table declares no primary key, so the schema accepts several rows with the same
     * id_usuario; callers that want one row per user must delete or update before inserting.
     */
    public static final String COLUMN_USUARIO_ID_USUARIO = "id_usuario";
    public static final String COLUMN_USUARIO_EMAIL = "email";
    public static final String COLUMN_USUARIO_PASSWORD = "password";
    public static final String COLUMN_USUARIO_ID_COOPERATIVA = "id_cooperativa";
    public static final String COLUMN_USUARIO_ROL = "rol";

    /**
     * SQLite picks column affinity from the type name, so "longtext" gets TEXT affinity because it
     * contains TEXT, and char(1) gets TEXT affinity because it contains CHAR; the length 1 is not
     * enforced.
     */
    private static final String TABLE_CREATE_USUARIO = "CREATE TABLE " + TABLE_USUARIO +
            " ( " +
            COLUMN_USUARIO_ID_USUARIO + " longtext NOT NULL, " +
            COLUMN_USUARIO_EMAIL + " longtext NOT NULL, " +
            COLUMN_USUARIO_PASSWORD + " longtext NOT NULL, " +
            COLUMN_USUARIO_ID_COOPERATIVA + " longtext NULL, " +
            COLUMN_USUARIO_ROL + " char(1) NULL" +
            " );";

    //BUSES
    public static final String TABLE_BUSES = "buses";
    public static final String COLUMN_BUS_ID_BUS = "id_bus";
    /**
     * The string "id_cooperativa" is shared with the usuario, cooperativas and rutas_cooperativas
     * columns, so a join over these tables needs table-qualified names.
     */
    public static final String COLUMN_BUS_COOPERATIVA_ID = "id_cooperativa";
    public static final String COLUMN_BUS_ANGULO = "angulo";
    public static final String COLUMN_BUS_BATERIA = "bateria";
    public static final String COLUMN_BUS_CONTADOR_DIARIO = "contadorDiario";
    public static final String COLUMN_BUS_FECHAGPS = "fechagps";
    public static final String COLUMN_BUS_FECHASERVIDOR = "fechaservidor";
    public static final String COLUMN_BUS_ISATM = "isatm";
    public static final String COLUMN_BUS_ESTADO = "estado";
    public static final String COLUMN_BUS_ESTADO_MOVIL = "estadoMovil";
    public static final String COLUMN_BUS_IMEI = "imei";
    /**
     * With TEXT affinity, a number stored here is kept as text and compared as text, so "10" sorts
     * before "9" unless the query casts it, for example CAST(latitud AS REAL).
     */
    public static final String COLUMN_BUS_LATITUD = "latitud";
    public static final String COLUMN_BUS_LONGITUD = "longitud";
    public static final String COLUMN_BUS_PLACA = "placa";
    public static final String COLUMN_BUS_DISCO = "disco";
    public static final String COLUMN_BUS_VELOCIDAD = "velocidad";
    public static final String COLUMN_BUS_VOLTAJE = "voltaje";
    public static final String COLUMN_BUS_PUERTA = "puerta";
    public static final String COLUMN_BUS_PUERTA_ATRAS = "puerta_atras";
    public static final String COLUMN_BUS_CONTADOR_TOTAL = "contadorTotal";
    public static final String COLUMN_BUS_CONDUCTOR_NOMBRE = "conductornombre";
    public static final String COLUMN_BUS_RUTA_NOMBRE = "rutanombre";
    public static final String COLUMN_BUS_MARKER_ID = "markerId";
    public static final String COLUMN_BUS_CONDUCTOR_FECHA_SALIDA = "fechasalida";


    /**
     * id_bus is the only key in this table, so inserting a second row with an existing id fails
     * with a constraint error unless the caller uses replace or update. The column order here
     * differs from the order of the constants above, so code should read columns by name rather
     * than by index.
     */
    private static final String TABLE_CREATE_BUSES = "CREATE TABLE " + TABLE_BUSES +
            " ( " +
            COLUMN_BUS_ID_BUS + " longtext NOT NULL PRIMARY KEY, " +
            COLUMN_BUS_IMEI + " longtext NULL, " +
            COLUMN_BUS_ANGULO + " longtext NULL, " +
            COLUMN_BUS_BATERIA + " longtext NULL, " +
            COLUMN_BUS_CONTADOR_DIARIO + " longtext  NULL, " +
            COLUMN_BUS_CONTADOR_TOTAL + " longtext NULL, " +
            COLUMN_BUS_COOPERATIVA_ID + " longtext NULL, " +
            COLUMN_BUS_ESTADO + " longtext NULL, " +
            COLUMN_BUS_ESTADO_MOVIL + " longtext NULL, " +
            COLUMN_BUS_FECHAGPS + " longtext NULL, " +
            COLUMN_BUS_FECHASERVIDOR + " longtext NULL, " +
            COLUMN_BUS_LATITUD + " longtext NULL, " +
            COLUMN_BUS_LONGITUD + " longtext NULL, " +
            COLUMN_BUS_PLACA + " longtext NULL, " +
            COLUMN_BUS_DISCO + " longtext NULL, " +
            COLUMN_BUS_VELOCIDAD + " longtext NULL, " +
            COLUMN_BUS_VOLTAJE + " longtext NULL, " +
            COLUMN_BUS_PUERTA + " longtext NULL, " +
            COLUMN_BUS_PUERTA_ATRAS + " longtext NULL, " +
            COLUMN_BUS_ISATM + " longtext NULL, " +
            COLUMN_BUS_CONDUCTOR_NOMBRE + " longtext NULL, " +
            COLUMN_BUS_RUTA_NOMBRE + " longtext NULL, " +
            COLUMN_BUS_CONDUCTOR_FECHA_SALIDA + " longtext NULL, " +
            COLUMN_BUS_MARKER_ID + " longtext NULL" +
            " );";

    //COOPERATIVAS
    public static final String TABLE_COOPERATIVAS = "cooperativas";
    /**
     * id_cooperativa is the primary key here, so each cooperative has at most one row, while buses
     * and routes repeat that id as a plain column with no declared foreign key.
     */
    public static final String COLUMN_COOPERATIVAS_ID = "id_cooperativa";
    public static final String COLUMN_COOPERATIVAS_DESCRIPCION = "descripcion";
    public static final String COLUMN_COOPERATIVAS_ESTADO = "estado";

    private static final String TABLE_CREATE_COOPERATIVA = "CREATE TABLE " + TABLE_COOPERATIVAS +
            " ( " +
            COLUMN_COOPERATIVAS_ID + " longtext NOT NULL PRIMARY KEY, " +
            COLUMN_COOPERATIVAS_DESCRIPCION + " longtext NULL, " +
            COLUMN_COOPERATIVAS_ESTADO + " longtext NULL" +
            " );";

    //RUTAS_COOPERATIVAS
    public static final String TABLE_RUTAS_COOPERATIVAS = "rutas_cooperativas";
    /**
     * id_ruta is unique in this table and is the value that recorrido and puntos_control rows
     * repeat to belong to a route.
     */
    public static final String COLUMN_RUTAS_COOPERATIVAS_ID_RUTA = "id_ruta";
    public static final String COLUMN_RUTAS_COOPERATIVAS_ID_COOPERATIVA = "id_cooperativa";
    public static final String COLUMN_RUTAS_COOPERATIVAS_DESCRIPCION = "descripcion";
    public static final String COLUMN_RUTAS_COOPERATIVAS_ESTADO = "estado";

    private static final String TABLE_CREATE_RUTA_COOPERATIVA = "CREATE TABLE " + TABLE_RUTAS_COOPERATIVAS +
            " ( " +
            COLUMN_RUTAS_COOPERATIVAS_ID_RUTA + " longtext NOT NULL PRIMARY KEY, " +
            COLUMN_RUTAS_COOPERATIVAS_ID_COOPERATIVA + " longtext NULL, " +
            COLUMN_RUTAS_COOPERATIVAS_DESCRIPCION + " longtext NULL, " +
            COLUMN_RUTAS_COOPERATIVAS_ESTADO + " longtext NULL" +
            " );";

    //RECORRIDO_RUTAS_COOPERATIVAS
    public static final String TABLE_RECORRIDO_RUTAS_COOPERATIVAS = "recorrido_rutas_cooperativas";
    /**
     * Has no key and no sequence column, so one id_ruta can own any number of point rows; an
     * ordering of the points can only come from the query that reads them.
     */
    public static final String COLUMN_RECORRIDO_RUTAS_COOPERATIVAS_ID_RUTA = "id_ruta";
    public static final String COLUMN_RECORRIDO_RUTAS_COOPERATIVAS_LATITUD = "latitud";
    public static final String COLUMN_RECORRIDO_RUTAS_COOPERATIVAS_LONGITUD = "longitud";

    private static final String TABLE_CREATE_RECORRIDO_RUTA_COOPERATIVA = "CREATE TABLE " + TABLE_RECORRIDO_RUTAS_COOPERATIVAS +
            " ( " +
            COLUMN_RECORRIDO_RUTAS_COOPERATIVAS_ID_RUTA + " longtext NOT NULL, " +
            COLUMN_RECORRIDO_RUTAS_COOPERATIVAS_LATITUD + " longtext NULL, " +
            COLUMN_RECORRIDO_RUTAS_COOPERATIVAS_LONGITUD + " longtext NULL" +
            " );";

    //PUNTOS_CONTROL_RUTAS_COOPERATIVAS
    public static final String TABLE_PUNTOS_CONTROL_RUTAS_COOPERATIVAS = "puntos_control_rutas_cooperativas";
    /**
     * Both ids are NOT NULL, but there is no primary key or unique constraint, so the same control
     * point id can be stored twice for one route.
     */
    public static final String COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_ID_PUNTO = "id_puntoControl";
    public static final String COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_ID_RUTA = "id_ruta";
    public static final String COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_RADIO = "radio";
    public static final String COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_LATITUD = "latitud";
    public static final String COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_LONGITUD = "longitud";
    public static final String COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_ESTADO = "estado";
    public static final String COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_DESCRIPCION = "descripcion";

    private static final String TABLE_CREATE_PUNTO_CONTROL_RUTA_COOPERATIVA = "CREATE TABLE " + TABLE_PUNTOS_CONTROL_RUTAS_COOPERATIVAS +
            " ( " +
            COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_ID_PUNTO + " longtext NOT NULL, " +
            COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_ID_RUTA + " longtext NOT NULL, " +
            COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_LATITUD + " longtext NULL, " +
            COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_LONGITUD + " longtext NULL, " +
            COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_RADIO + " longtext NULL, " +
            COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_ESTADO + " longtext NULL, " +
            COLUMN_PUNTOS_CONTROL_RUTAS_COOPERATIVAS_DESCRIPCION + " longtext NULL" +
            " );";

    //BLUETOOTH
    public static final String TABLE_BUS_BLUETOOTH = "bus_bluetooth";
    /**
     * Every column accepts NULL and none is a key, so a row may be inserted with any subset of
     * fields and duplicates are kept.
     */
    public static final String COLUMN_BUS_BLUETOOTH_DISCO = "disco";
    public static final String COLUMN_BUS_BLUETOOTH_CONDUCTOR = "conductor";
    public static final String COLUMN_BUS_BLUETOOTH_LATITUD = "latitud";
    public static final String COLUMN_BUS_BLUETOOTH_LONGITUD = "longitud";
    public static final String COLUMN_BUS_BLUETOOTH_VELOCIDAD = "velocidad";
    public static final String COLUMN_BUS_BLUETOOTH_ANGULO = "angulo";
    public static final String COLUMN_BUS_BLUETOOTH_PLACA = "placa";

    private static final String TABLE_CREATE_BUS_BLUETOOTH = "CREATE TABLE " + TABLE_BUS_BLUETOOTH +
            " ( " +
            COLUMN_BUS_BLUETOOTH_DISCO + " longtext NULL, " +
            COLUMN_BUS_BLUETOOTH_CONDUCTOR + " longtext NULL, " +
            COLUMN_BUS_BLUETOOTH_LATITUD + " longtext NULL, " +
            COLUMN_BUS_BLUETOOTH_LONGITUD + " longtext NULL, " +
            COLUMN_BUS_BLUETOOTH_VELOCIDAD + " longtext NULL, " +
            COLUMN_BUS_BLUETOOTH_ANGULO + " longtext NULL, " +
            COLUMN_BUS_BLUETOOTH_PLACA + " longtext NULL" +
            " );";


    //DESPACHO CAB
    public static final String TABLE_DESPACHO_CAB = "despacho_cab";
    /**
     * This table and despacho_detail both name their column "id", and the schema declares no
     * relation between them, so matching a header to its details depends on the values stored.
     */
    public static final String COLUMN_DESPACHO_CAB_ID = "id";
    public static final String COLUMN_DESPACHO_CAB_CONDUCTOR = "conductor";
    public static final String COLUMN_DESPACHO_CAB_RUTA = "ruta";
    public static final String COLUMN_DESPACHO_CAB_SALIDA = "salida";
    public static final String COLUMN_DESPACHO_CAB_UNIDAD = "unidad";

    /**
     * All five columns are nullable, so the schema accepts an empty row, and nothing stops several
     * headers with the same id.
     */
    private static final String TABLE_CREATE_DESPACHO_CAB = "CREATE TABLE " + TABLE_DESPACHO_CAB +
            " ( " +
            COLUMN_DESPACHO_CAB_ID + " longtext NULL, " +
            COLUMN_DESPACHO_CAB_CONDUCTOR + " longtext NULL, " +
            COLUMN_DESPACHO_CAB_RUTA + " longtext NULL, " +
            COLUMN_DESPACHO_CAB_SALIDA + " longtext NULL, " +
            COLUMN_DESPACHO_CAB_UNIDAD + " longtext NULL" +
            " );";

    //DESPACHO DETAIL
    public static final String TABLE_DESPACHO_DETAIL = "despacho_detail";
    /**
     * Each detail row holds one hora and punto pair, so one id can have many rows here.
     */
    public static final String COLUMN_DESPACHO_DET_HORA = "hora";
    public static final String COLUMN_DESPACHO_DET_ID = "id";
    public static final String COLUMN_DESPACHO_DET_PUNTO = "punto";

    private static final String TABLE_CREATE_DESPACHO_DET = "CREATE TABLE " + TABLE_DESPACHO_DETAIL +
            " ( " +
            COLUMN_DESPACHO_DET_HORA + " longtext NULL, " +
            COLUMN_DESPACHO_DET_ID + " longtext NULL, " +
            COLUMN_DESPACHO_DET_PUNTO + " longtext NULL" +
            " );";

    //BLUETOOTH
    public static final String TABLE_BLUETOOTH = "bluetooth";
    /**
     * mac is neither unique nor NOT NULL, so the same device can be listed more than once.
     */
    public static final String COLUMN_BLUETOOTH_NOMBRE = "nombre";
    public static final String COLUMN_BLUETOOTH_MAC = "mac";

    private static final String TABLE_CREATE_BLUETOOTH = "CREATE TABLE " + TABLE_BLUETOOTH +
            " ( " +
            COLUMN_BLUETOOTH_NOMBRE + " longtext NULL, " +
            COLUMN_BLUETOOTH_MAC + " longtext NULL" +
            " );";


    //PUNTO CONTROL
    public static final String TABLE_PUNTOCONTROL = "puntocontrolbluetooth";
    /**
     * Same point fields as puntos_control_rutas_cooperativas but under different names and with
     * every column nullable, including id.
     */
    public static final String COLUMN_PC_ID = "id";
    public static final String COLUMN_PC_PDI = "pdi";
    public static final String COLUMN_PC_DESCRIPCION = "descripcion";
    public static final String COLUMN_PC_HORA = "hora";
    public static final String COLUMN_PC_LATITUD = "latitud";
    public static final String COLUMN_PC_LONGITUD = "longitud";
    public static final String COLUMN_PC_RADIO = "radio";

    private static final String TABLE_CREATE_PC_BLUETOOTH = "CREATE TABLE " + TABLE_PUNTOCONTROL +
            " ( " +
            COLUMN_PC_ID + " longtext NULL, " +
            COLUMN_PC_PDI + " longtext NULL, " +
            COLUMN_PC_DESCRIPCION + " longtext NULL, " +
            COLUMN_PC_HORA + " longtext NULL, " +
            COLUMN_PC_LATITUD + " longtext NULL, " +
            COLUMN_PC_LONGITUD + " longtext NULL, " +
            COLUMN_PC_RADIO + " longtext NULL" +
            " );";

    //PUNTO CONTROL RECORRIDO
    public static final String TABLE_PUNTOCONTROLRECORRIDO = "puntocontrolrecorridobluetooth";
    /**
     * The recorrido table below reuses COLUMN_PC_DESCRIPCION and COLUMN_PC_HORA, so renaming
     * either constant changes both tables at once.
     */
    public static final String COLUMN_PC_TIPO = "tipo";

    /**
     * Holds three columns, tipo, descripcion and hora, with no id, so rows cannot be tied back to
     * a specific point in puntocontrolbluetooth.
     */
    private static final String TABLE_CREATE_PC_RECORRIDO_BLUETOOTH = "CREATE TABLE " + TABLE_PUNTOCONTROLRECORRIDO +
            " ( " +
            COLUMN_PC_TIPO + " longtext NULL, " +
            COLUMN_PC_DESCRIPCION + " longtext NULL, " +
            COLUMN_PC_HORA + " longtext NULL" +
            " );";



    //Constructor
    public MySQLiteHelper(Context context) {
        // A null cursor factory gives the framework's default cursors. The constructor does not
        // open the file; it is opened, and onCreate or onUpgrade run, on the first
        // getReadableDatabase or getWritableDatabase call.
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    //Causara la creación de la estructura de la tabla
    @Override
    public void onCreate(SQLiteDatabase database) {
        // No table declares a foreign key, so the creation order carries no constraint and the
        // statements could be reordered. Any one failing statement throws, and the rest are not
        // run.
        database.execSQL(TABLE_CREATE_USUARIO);
        database.execSQL(TABLE_CREATE_BUSES);
        database.execSQL(TABLE_CREATE_COOPERATIVA);
        database.execSQL(TABLE_CREATE_RUTA_COOPERATIVA);
        database.execSQL(TABLE_CREATE_RECORRIDO_RUTA_COOPERATIVA);
        database.execSQL(TABLE_CREATE_PUNTO_CONTROL_RUTA_COOPERATIVA);
        database.execSQL(TABLE_CREATE_BUS_BLUETOOTH);
        database.execSQL(TABLE_CREATE_DESPACHO_CAB);
        database.execSQL(TABLE_CREATE_DESPACHO_DET);
        database.execSQL(TABLE_CREATE_BLUETOOTH);
        database.execSQL(TABLE_CREATE_PC_BLUETOOTH);
        database.execSQL(TABLE_CREATE_PC_RECORRIDO_BLUETOOTH);
    }

    //Será invocado cuando la versión de la base de datos se incrementa
    //Se borran las tablas y se crean de nuevo
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper runs onUpgrade inside a transaction, so everything from the first DROP
        // to the end of onCreate commits as one unit. A failed statement is thrown on, so the
        // transaction rolls back and the old version stays recorded.
        try {
            // IF EXISTS lets the upgrade start from any older version, including one that never
            // had some of these tables; a plain DROP would throw there.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_USUARIO);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUSES);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_COOPERATIVAS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RUTAS_COOPERATIVAS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_RECORRIDO_RUTAS_COOPERATIVAS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUNTOS_CONTROL_RUTAS_COOPERATIVAS);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BUS_BLUETOOTH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DESPACHO_CAB);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DESPACHO_DETAIL);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_BLUETOOTH);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUNTOCONTROL);
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_PUNTOCONTROLRECORRIDO);
            // Reusing onCreate makes an upgraded database structurally identical to a fresh
            // install. oldVersion and newVersion are not read, so every upgrade path discards all
            // stored data.
            onCreate(db);
        } catch (Exception e1) {
            // The wrapper changes the exception type callers see: a SQLException from execSQL
            // arrives as a RuntimeException with the SQL error as its cause, so a catch for
            // SQLException around getWritableDatabase will not match it.
            throw new RuntimeException(e1);
        }
    }

}
