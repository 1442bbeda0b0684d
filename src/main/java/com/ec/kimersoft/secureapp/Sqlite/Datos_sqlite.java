/*
 * Plain mutable holder of String fields, each with a getter and setter and no validation, used as
 * one record type for points, users, cooperatives, routes, buses, positions and Bluetooth data.
 * Only the fields a caller sets are filled; the rest stay null. PuntoControlsTask, for example,
 * sets id_puntocontrol, pdi_punto, descripcionpunto, the three punto coordinates and
 * fechaservidor, then passes the object to DataSource.Insert_PC_Bluetooth.
 */
package com.ec.kimersoft.secureapp.Sqlite;

public class Datos_sqlite {

    //variables para el bluetooth
    private String pdi_punto, mac_bluetooth, nombre_bluetooth, fecha_salida, conductor, id_despacho, ruta, punto_control, hora_punto, puerta ;
    //Variables para el usuario, coop, ruta puntos de control
    private String tipo_usuario,  tipo_punto;

    /**
     * estadoMovil and markerId are read and written through accessors declared further down.
     */
    private String estadoMovil, markerId;

    /**
     * These are distinct from conductor, ruta and fecha_salida above. setFechaSalida and
     * setFecha_salida, for instance, write different fields, and neither updates the other.
     */
    private String conductorNombre, rutaNombre, fechaSalida;

    public String getRutaNombre() {
        return rutaNombre;
    }

    public void setRutaNombre(String rutaNombre) {
        this.rutaNombre = rutaNombre;
    }

    public String getConductorNombre() {
        return conductorNombre;
    }

    public void setConductorNombre(String conductorNombre) {
        this.conductorNombre = conductorNombre;
    }

    public String getFechaSalida() {
        return fechaSalida;
    }

    public void setFechaSalida(String fechaSalida) {
        this.fechaSalida = fechaSalida;
    }

    //puerta atras
    private String  puertaAtras;

    /**
     * puertaAtras is its own field, independent of puerta.
     */
    public String getPuertaAtras() {
        return puertaAtras;
    }

    public void setPuertaAtras(String puertaAtras) {
        this.puertaAtras = puertaAtras;
    }

    /**
     * tipo_usuario and tipo_punto are free text; nothing here checks them against a set of values.
     */
    public String getTipo_usuario() {
        return tipo_usuario;
    }

    public void setTipo_usuario(String tipo_usuario) {
        this.tipo_usuario = tipo_usuario;
    }

    public String getTipo_punto() {
        return tipo_punto;
    }

    public void setTipo_punto(String tipo_punto) {
        this.tipo_punto = tipo_punto;
    }

    /**
     * Filled from the JSON key "pdi" when control points are refreshed.
     */
    public String getPdi_punto() {
        return pdi_punto;
    }

    public void setPdi_punto(String pdi_punto) {
        this.pdi_punto = pdi_punto;
    }

    /**
     * The MAC address and name of the Bluetooth device are stored as given, with no format check.
     */
    public String getMac_bluetooth() {
        return mac_bluetooth;
    }

    public void setMac_bluetooth(String mac_bluetooth) {
        this.mac_bluetooth = mac_bluetooth;
    }

    public String getNombre_bluetooth() {
        return nombre_bluetooth;
    }

    public void setNombre_bluetooth(String nombre_bluetooth) {
        this.nombre_bluetooth = nombre_bluetooth;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getId_despacho() {
        return id_despacho;
    }

    public void setId_despacho(String id_despacho) {
        this.id_despacho = id_despacho;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    /**
     * Returns fecha_salida, not the fechaSalida field that getFechaSalida reads.
     */
    public String getFecha_salida() {
        return fecha_salida;
    }

    public void setFecha_salida(String fecha_salida) {
        this.fecha_salida = fecha_salida;
    }

    public String getPunto_control() {
        return punto_control;
    }

    public void setPunto_control(String punto_control) {
        this.punto_control = punto_control;
    }

    /**
     * hora_punto is independent of fechagps and fechaservidor, and no format is applied to it.
     */
    public String getHora_punto() {
        return hora_punto;
    }

    public void setHora_punto(String hora_punto) {
        this.hora_punto = hora_punto;
    }

    public String getPuerta() {
        return puerta;
    }

    public void setPuerta(String puerta) {
        this.puerta = puerta;
    }

    /**
     * isatm and disco are plain text fields; nothing here restricts their values.
     */
    private String isatm, disco;





    public String getIsatm() {
        return isatm;
    }

    public void setIsatm(String isatm) {
        this.isatm = isatm;
    }

    public String getDisco() {
        return disco;
    }

    public void setDisco(String disco) {
        this.disco = disco;
    }

    /**
     * id, email, password and rol form the user fields; password is kept as whatever String the
     * caller sets.
     */
    private String id;
    private String email;
    private String password;
    private String rol;
    /**
     * id_cooperativa is a different field from cooperativa_id, which is declared further down;
     * each has its own getter and setter.
     */
    private String id_cooperativa;



    private String descripcion_cooperativa;
    private String estado_cooperativa;
    private String id_ruta;
    private String descripcion_ruta;

    /**
     * When PuntoControlsTask sets fechaservidor, it holds the device's local time in yyyy/MM/dd
     * HH:mm:ss form, not a time from the server.
     */
    private String fechagps,fechaservidor;

    private String estado;
    private String descripcionpunto;
    //bus
    private String id_bus;
    private String imei;
    private String estado_ruta;
    /**
     * Holds the control point's "_id" from the web service response.
     */
    private String id_puntocontrol;
    /**
     * When the response lacks latitud, longitud or radio, PuntoControlsTask stores "--" in the
     * matching field, so these fields do not always hold numeric text.
     */
    private String latitud_punto;
    private String longitud_punto;
    private String radio_punto;
    private String estado_punto;
    /**
     * Coordinates of the route trace, kept apart from latitud and longitud below and from the
     * punto coordinates above.
     */
    private String latitud_recorrido;
    private String longitud_recorrido;

    private String latitud;
    private String longitud;
    /**
     * Speed, battery and angle are stored as text; callers must convert them if they need numbers.
     */
    private String velocidad;
    private String bateria;
    private String angulo;

    private String placa;
    /**
     * Counters and voltage are also text, so compared as Strings "10" sorts before "9".
     */
    private String contadorTotal;
    private String contadorDiario;
    private String voltaje;

    /**
     * Filled from the JSON key "descripcion" when control points are refreshed.
     */
    public String getDescripcionpunto() {
        return descripcionpunto;
    }

    public void setDescripcionpunto(String descripcionpunto) {
        this.descripcionpunto = descripcionpunto;
    }

    /**
     * Returns a field declared after these methods; Java allows this because field order does not
     * matter inside method bodies.
     */
    public String getCooperativa_id() {
        return cooperativa_id;
    }

    public void setCooperativa_id(String cooperativa_id) {
        this.cooperativa_id = cooperativa_id;
    }

    public String getDescripcion_cooperativa() {
        return descripcion_cooperativa;
    }

    public void setDescripcion_cooperativa(String descripcion_cooperativa) {
        this.descripcion_cooperativa = descripcion_cooperativa;
    }

    public String getEstado_cooperativa() {
        return estado_cooperativa;
    }

    public void setEstado_cooperativa(String estado_cooperativa) {
        this.estado_cooperativa = estado_cooperativa;
    }

    public String getId_ruta() {
        return id_ruta;
    }

    public void setId_ruta(String id_ruta) {
        this.id_ruta = id_ruta;
    }

    public String getDescripcion_ruta() {
        return descripcion_ruta;
    }

    public void setDescripcion_ruta(String descripcion_ruta) {
        this.descripcion_ruta = descripcion_ruta;
    }

    public String getEstado_ruta() {
        return estado_ruta;
    }

    public void setEstado_ruta(String estado_ruta) {
        this.estado_ruta = estado_ruta;
    }

    public String getId_puntocontrol() {
        return id_puntocontrol;
    }

    public void setId_puntocontrol(String id_puntocontrol) {
        this.id_puntocontrol = id_puntocontrol;
    }

    public String getLatitud_punto() {
        return latitud_punto;
    }

    public void setLatitud_punto(String latitud_punto) {
        this.latitud_punto = latitud_punto;
    }

    public String getLongitud_punto() {
        return longitud_punto;
    }

    public void setLongitud_punto(String longitud_punto) {
        this.longitud_punto = longitud_punto;
    }

    public String getRadio_punto() {
        return radio_punto;
    }

    public void setRadio_punto(String radio_punto) {
        this.radio_punto = radio_punto;
    }

    public String getEstado_punto() {
        return estado_punto;
    }

    public void setEstado_punto(String estado_punto) {
        this.estado_punto = estado_punto;
    }

    public String getLatitud_recorrido() {
        return latitud_recorrido;
    }

    public void setLatitud_recorrido(String latitud_recorrido) {
        this.latitud_recorrido = latitud_recorrido;
    }

    public String getLongitud_recorrido() {
        return longitud_recorrido;
    }

    public void setLongitud_recorrido(String longitud_recorrido) {
        this.longitud_recorrido = longitud_recorrido;
    }

    public String getMarkerId() {
        return markerId;
    }

    public void setMarkerId(String markerId) {
        this.markerId = markerId;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    /**
     * id_bus, imei and placa describe the bus and are independent Strings.
     */
    public String getId_bus() {
        return id_bus;
    }

    public void setId_bus(String id_bus) {
        this.id_bus = id_bus;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getPlaca() {
        return placa;
    }

    public void setPlaca(String placa) {
        this.placa = placa;
    }

    public String getContadorTotal() {
        return contadorTotal;
    }

    public void setContadorTotal(String contadorTotal) {
        this.contadorTotal = contadorTotal;
    }

    public String getContadorDiario() {
        return contadorDiario;
    }

    public void setContadorDiario(String contadorDiario) {
        this.contadorDiario = contadorDiario;
    }

    public String getVoltaje() {
        return voltaje;
    }

    public void setVoltaje(String voltaje) {
        this.voltaje = voltaje;
    }

    /**
     * Declared after its accessors; it remains separate from id_cooperativa.
     */
    private String cooperativa_id;

    public String getEstadoMovil() {
        return estadoMovil;
    }

    public void setEstadoMovil(String estadoMovil) {
        this.estadoMovil = estadoMovil;
    }

    public String getLatitud() {
        return latitud;
    }

    public void setLatitud(String latitud) {
        this.latitud = latitud;
    }

    public String getLongitud() {
        return longitud;
    }

    public void setLongitud(String longitud) {
        this.longitud = longitud;
    }

    public String getBateria() {
        return bateria;
    }

    public void setBateria(String bateria) {
        this.bateria = bateria;
    }

    public String getAngulo() {
        return angulo;
    }

    public void setAngulo(String angulo) {
        this.angulo = angulo;
    }

    public String getFechagps() {
        return fechagps;
    }

    public void setFechagps(String fechagps) {
        this.fechagps = fechagps;
    }

    /**
     * Returns whatever text was set; no format is enforced here.
     */
    public String getFechaservidor() {
        return fechaservidor;
    }

    public void setFechaservidor(String fechaservidor) {
        this.fechaservidor = fechaservidor;
    }



    public String getVelocidad() {
        return velocidad;
    }

    public void setVelocidad(String velocidad) {
        this.velocidad = velocidad;
    }


    /**
     * Reads id_cooperativa, not cooperativa_id; the two can hold different values.
     */
    public String getId_cooperativa() {
        return id_cooperativa;
    }

    public void setId_cooperativa(String id_cooperativa) {
        this.id_cooperativa = id_cooperativa;
    }


    /**
     * Returns the stored value exactly as it was set.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * id is the general record id, separate from id_puntocontrol, id_ruta, id_bus and id_despacho.
     */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRol() {
        return rol;
    }

    public void setRol(String rol) {
        this.rol = rol;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }
}
