/*
 * Serializable bean holding one dispatch's display data: text fields such as state, totals, count,
 * unit, route, driver and departure time, plus lists of control points. Every getter returns the
 * stored reference and every setter stores the given one. A list changed after a get or set
 * therefore changes this object too, and each field is null until set.
 */
package com.ec.kimersoft.secureapp.Class;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * All fields are Strings or ArrayLists of Strings, which Java serialization can write, so an
 * instance can be serialized whole.
 */
public class DespachoView implements Serializable {

    /**
     * Fields are package-private, so classes in the same package can read them without the
     * accessors.
     */
    ArrayList<String> puntosControlMarcada;
    ArrayList<String> puntosControlATAD;
    String estado;
    /**
     * Totals and the count are kept as text, so callers must parse them before doing arithmetic.
     */
    String totalAD;
    String totalAT;
    String conteo;
    String unidad;
    String index;
    String id;
    String ruta;
    String conductor;
    String fechaSalida;
    /**
     * The four point lists are independent; nothing here keeps their sizes in step.
     */
    ArrayList<String> puntosControl;
    ArrayList<String> puntosControlTiempoSalida;

    public ArrayList<String> getPuntosControlMarcada() {
        return puntosControlMarcada;
    }

    public void setPuntosControlMarcada(ArrayList<String> puntosControlMarcada) {
        this.puntosControlMarcada = puntosControlMarcada;
    }

    public ArrayList<String> getPuntosControlATAD() {
        return puntosControlATAD;
    }

    public void setPuntosControlATAD(ArrayList<String> puntosControlATAD) {
        this.puntosControlATAD = puntosControlATAD;
    }

    public String getEstado() {
        return estado;
    }

    public void setEstado(String estado) {
        this.estado = estado;
    }

    public String getTotalAD() {
        return totalAD;
    }

    public void setTotalAD(String totalAD) {
        this.totalAD = totalAD;
    }

    public String getTotalAT() {
        return totalAT;
    }

    public void setTotalAT(String totalAT) {
        this.totalAT = totalAT;
    }

    public String getConteo() {
        return conteo;
    }

    public void setConteo(String conteo) {
        this.conteo = conteo;
    }

    public String getUnidad() {
        return unidad;
    }

    public void setUnidad(String unidad) {
        this.unidad = unidad;
    }

    public String getIndex() {
        return index;
    }

    public void setIndex(String index) {
        this.index = index;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getRuta() {
        return ruta;
    }

    public void setRuta(String ruta) {
        this.ruta = ruta;
    }

    public String getConductor() {
        return conductor;
    }

    public void setConductor(String conductor) {
        this.conductor = conductor;
    }

    public String getFechaSalida() {
        return fechaSalida;
    }

    public void setFechaSalida(String fechaSalida) {
        this.fechaSalida = fechaSalida;
    }

    public ArrayList<String> getPuntosControl() {
        return puntosControl;
    }

    public void setPuntosControl(ArrayList<String> puntosControl) {
        this.puntosControl = puntosControl;
    }

    public ArrayList<String> getPuntosControlTiempoSalida() {
        return puntosControlTiempoSalida;
    }

    public void setPuntosControlTiempoSalida(ArrayList<String> puntosControlTiempoSalida) {
        this.puntosControlTiempoSalida = puntosControlTiempoSalida;
    }
}
