/*
 * Holds the views of one list row; AdapterBusList fills it once when inflating template_buslist
 * and stores it as that row's tag.
 */
package com.ec.kimersoft.secureapp.AdaptersList;

import android.widget.ImageView;
import android.widget.TextView;

public class HolderBusList {
    TextView tv_persons;
    TextView tv_placa;
    TextView tv_energy;
    TextView tv_time_speed;

    ImageView iv_persons;
    ImageView iv_energy;
    ImageView iv_bus;
    ImageView iv_atmplataform;
    ImageView iv_puerta;
    ImageView ivPuertaAtras;

    TextView tv_conductor_nombre;
    TextView tv_ruta_nombre_fecha;
}
