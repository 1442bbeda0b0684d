/*
 * Binds a list of Datos_sqlite bus records to rows built from template_buslist. getView reuses
 * recycled rows through a HolderBusList kept as the view tag and fills the text views from the
 * record at that position. It then picks icon sets: red when the speed is zero or missing, green
 * when the bus is moving, and a third set when the last GPS time is 30 or more minutes old, which
 * overrides the first two. The list is held by reference, so callers change it and then call
 * notifyDataSetChanged to redraw.
 */
package com.ec.kimersoft.secureapp.AdaptersList;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ec.kimersoft.secureapp.Class.TimeStampToDateTime;
import com.ec.kimersoft.secureapp.R;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;

import java.util.ArrayList;
import java.util.Date;

public class AdapterBusList extends BaseAdapter {

    private Context context;

    /**
     * This is the same list the caller passed in, not a copy; getCount and getView read it on
     * every call, so changes to it show after notifyDataSetChanged.
     */
    private ArrayList<Datos_sqlite> buses;

    public AdapterBusList(Context context, ArrayList<Datos_sqlite> buses) {
        this.context = context;
        this.buses = buses;
    }

    public int getCount() {
        return buses.size();
    }

    public Object getItem(int position) {
        return buses.get(position);
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        //Variables
        HolderBusList holder = null;

        //Creamos el holder
        if (convertView == null) {
            // A new row is inflated only when the list has no recycled view to give; its views are
            // looked up once and cached in the holder, which the else branch gets back from the
            // tag.
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.template_buslist, parent, false);

            holder = new HolderBusList();
            holder.tv_persons = convertView.findViewById(R.id.tv_passangers);
            holder.tv_placa = convertView.findViewById(R.id.tv_placa);
            holder.tv_energy = convertView.findViewById(R.id.tv_energy);
            holder.tv_time_speed = convertView.findViewById(R.id.tv_time_speed);
            holder.iv_persons = convertView.findViewById(R.id.iv_persons);
            holder.iv_energy = convertView.findViewById(R.id.iv_energy);
            holder.iv_bus = convertView.findViewById(R.id.iv_bus);
            holder.iv_puerta = convertView.findViewById(R.id.iv_puerta);
            holder.ivPuertaAtras = convertView.findViewById(R.id.iv_puerta_atras);
            holder.tv_conductor_nombre = convertView.findViewById(R.id.tv_conductor_nombre);
            holder.tv_ruta_nombre_fecha = convertView.findViewById(R.id.tv_ruta_nombre_fecha);
            // The tag lets the else branch skip findViewById for recycled rows; without it the
            // cast there would return null and every later setText would throw.
            convertView.setTag(holder);
        } else {
            holder = (HolderBusList) convertView.getTag();
        }

        // Any exception in the block below ends binding for this row silently, so views not yet
        // set keep the text and icons of whatever record the recycled row showed before.
        try {

            //Holder Data
            holder.tv_placa.setText(buses.get(position).getDisco());
            // The speed string is shown exactly as stored, e.g. a speed of "42" shows as "(
            // <converted time> | 42 km/h )".
            holder.tv_time_speed.setText("( "+ TimeStampToDateTime.Converter(buses.get(position).getFechagps(), true)+" | "+buses.get(position).getVelocidad()+" km/h )");
            // Shows the total count, then the daily count; e.g. 120 and 8 give "120| 8".
            holder.tv_persons.setText(buses.get(position).getContadorTotal()+"| "+buses.get(position).getContadorDiario());
            holder.tv_energy.setText(buses.get(position).getVoltaje()+"v.");
            holder.tv_conductor_nombre.setText(buses.get(position).getConductorNombre());

            // An empty route name blanks the line, so a recycled row does not keep another bus's
            // route.
            if(!buses.get(position).getRutaNombre().isEmpty()){
                holder.tv_ruta_nombre_fecha.setText(buses.get(position).getRutaNombre()+" ("+buses.get(position).getFechaSalida()+")");
            }else{
                holder.tv_ruta_nombre_fecha.setText("");
            }

            //Validate data
            double velocidad = buses.get(position).getVelocidad().isEmpty() ? 0 : Double.parseDouble(buses.get(position).getVelocidad());

            // An empty speed counts as 0 and so as stopped, while a non-numeric speed throws and
            // skips the rest of the row.
            if (velocidad <= 0) {
                holder.iv_bus.setImageResource(R.drawable.bus_r);
                holder.iv_energy.setImageResource(R.drawable.energy_r);
                holder.iv_persons.setImageResource(R.drawable.persons_r);
            }

            //validate move
            if (velocidad > 0) {
                // Moving buses get the green icon set, but the staleness check below may still
                // replace it.
                holder.iv_bus.setImageResource(R.drawable.bus_g);
                holder.iv_energy.setImageResource(R.drawable.energy_g);
                holder.iv_persons.setImageResource(R.drawable.persons_g);
            }

            //Puertas
            if(buses.get(position).getPuerta().equals("PUERTA CERRADA (DELANTERA)")){
                // The front-door icon shows only for these two exact strings; any other value,
                // including a different letter case, hides it with GONE so it takes no space.
                holder.iv_puerta.setVisibility(View.VISIBLE);
                holder.iv_puerta.setImageResource(R.drawable.closedoor);
            }else if(buses.get(position).getPuerta().equals("PUERTA ABIERTA (DELANTERA)")){
                holder.iv_puerta.setVisibility(View.VISIBLE);
                holder.iv_puerta.setImageResource(R.drawable.opendoor);
            }else{
                holder.iv_puerta.setVisibility(View.GONE);
            }

            //Puertas
            if(buses.get(position).getPuertaAtras().equals("PUERTA CERRADA (TRASERA)")){
                // The rear door follows the same exact-match rule, with its own strings.
                holder.ivPuertaAtras.setVisibility(View.VISIBLE);
                holder.ivPuertaAtras.setImageResource(R.drawable.closedoor);
            }else if(buses.get(position).getPuertaAtras().equals("PUERTA ABIERTA (TRASERA)")){
                holder.ivPuertaAtras.setVisibility(View.VISIBLE);
                holder.ivPuertaAtras.setImageResource(R.drawable.opendoor);
            }else{
                holder.ivPuertaAtras.setVisibility(View.GONE);
            }

            //Minutos del Ultimo Report
            Long timeStamp = Long.parseLong(buses.get(position).getFechagps());
            // getFechagps must hold epoch milliseconds as decimal text; a non-numeric value throws
            // and leaves the red or green icons in place.
            Date fechaGps = new Date(timeStamp);

            //fecha Actual del Celular
            Date fechaActual = new Date();

            //Calculas la diferencia en milisegundos entre la ultima fecha y la fecha actual
            long diferencia = fechaActual.getTime() - fechaGps.getTime();

            //Se convierte a segundos
            long diferenciaSegundos = (diferencia) / 1000;

            //Se convierte a minutos
            long diferenciaMinutos = diferenciaSegundos / 60;

            //Validacion de Ultimo Reporte
            if (diferenciaMinutos >= 30) {
                // Example: last fix at 10:00 and phone clock at 10:45 give 2,700,000 ms, then 2700
                // s, then 45 min, so the stale icons replace red or green. Integer division makes
                // 29 min 59 s count as 29, so that row is still not stale.
                holder.iv_bus.setImageResource(R.drawable.bus_v);
                holder.iv_energy.setImageResource(R.drawable.energy_v);
                holder.iv_persons.setImageResource(R.drawable.persons_v);
            }

        } catch (Exception e) {

        }

        return convertView;
    }

    /**
     * Only delegates to BaseAdapter; callers use it after changing the shared list so the list
     * view calls getView again.
     */
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

}
