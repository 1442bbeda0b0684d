/*
 * RecyclerView adapter that shows each DespachoView as a card from cardview_despacho.
 * onCreateViewHolder inflates the card, and ViewHolder looks up its text views once.
 * onBindViewHolder fills route, driver, departure time, totals, status and count. It then turns
 * four per-control-point lists into newline-separated text, one entry per line, in four text
 * views. The list is kept by reference, and getDatos hands the same object back.
 */
package com.ec.kimersoft.secureapp.AdaptersList;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ec.kimersoft.secureapp.Class.DespachoView;
import com.ec.kimersoft.secureapp.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class DespachoAdapter extends RecyclerView.Adapter<DespachoAdapter.ViewHolder> implements Serializable {

    /**
     * Held by reference; getItemCount and onBindViewHolder read it directly, so the caller must
     * issue a notify call for changes to show.
     */
    ArrayList<DespachoView> datos;

    public DespachoAdapter(ArrayList<DespachoView> datos) {
        this.datos = datos;
    }

    @Override
    public DespachoAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot lets RecyclerView add the card itself while still using
        // the parent's layout params.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_despacho, parent, false);
        return new DespachoAdapter.ViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(DespachoAdapter.ViewHolder holder, int position) {
        try {

            holder.tvRuta.setText(datos.get(position).getRuta());
            holder.tvConductor.setText(datos.get(position).getConductor());
            holder.tvHoraSalida.setText(datos.get(position).getFechaSalida());
            holder.tvAT.setText(datos.get(position).getTotalAT());
            holder.tvAD.setText(datos.get(position).getTotalAD());
            // Only the exact status "C" shows Finalizado; any other value, including lowercase
            // "c", shows Pendiente, and a null status throws into the catch.
            holder.tvEstado.setText((datos.get(position).getEstado().equals("C")) ? "Finalizado" : "Pendiente");
            holder.tvConteo.setText(datos.get(position).getConteo());

            // Each list becomes one string with a newline after every entry, e.g. ["Norte",
            // "Centro"] gives "Norte\nCentro\n", and an empty list gives an empty string.
            String PUNTOS_CONTROL = "";
            Iterator<String> PuntosControlDataCorrecta = datos.get(position).getPuntosControl().iterator();
            while (PuntosControlDataCorrecta.hasNext()) {
                String key = PuntosControlDataCorrecta.next();
                PUNTOS_CONTROL += key + "\n";
            }

            String PUNTOS_CONTROL_HORAS = "";
            Iterator<String> PuntosControlHorasDataCorrecta = datos.get(position).getPuntosControlTiempoSalida().iterator();
            while (PuntosControlHorasDataCorrecta.hasNext()) {
                String key = PuntosControlHorasDataCorrecta.next();
                PUNTOS_CONTROL_HORAS += key + "\n";
            }

            String PUNTOS_CONTROL_ATAD = "";
            Iterator<String> PuntosControlATADDataCorrecta = datos.get(position).getPuntosControlATAD().iterator();
            while (PuntosControlATADDataCorrecta.hasNext()) {
                String key = PuntosControlATADDataCorrecta.next();
                PUNTOS_CONTROL_ATAD += key + "\n";
            }

            String PUNTOS_CONTROL_MARCADA = "";
            Iterator<String> PuntosControlMarcadaDataCorrecta = datos.get(position).getPuntosControlMarcada().iterator();
            while (PuntosControlMarcadaDataCorrecta.hasNext()) {
                String key = PuntosControlMarcadaDataCorrecta.next();
                PUNTOS_CONTROL_MARCADA += key + "\n";
            }

            // The four columns are set only after all strings are built, so an exception in any
            // loop leaves all four showing the recycled card's old values.
            holder.tvPunto.setText(PUNTOS_CONTROL);
            holder.tvTiempo.setText(PUNTOS_CONTROL_HORAS);
            holder.tvAtAd.setText(PUNTOS_CONTROL_ATAD);
            holder.tvMarca.setText(PUNTOS_CONTROL_MARCADA);

        } catch (Exception e) {
            // Errors show as a short toast with the exception message instead of crashing; fields
            // set before the failure keep their new values.
            Toast.makeText(holder.cvCardview.getContext(), "Error " + e.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onBindViewHolder(DespachoAdapter.ViewHolder holder, int position, List<Object> payloads) {
        super.onBindViewHolder(holder, position, payloads);
    }

    @Override
    public int getItemCount() {
        return this.datos.size();
    }

    /**
     * Returns the live list, so edits made through it change what the adapter shows after a notify
     * call.
     */
    public ArrayList<DespachoView> getDatos() {
        return datos;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the card and its text views so binding does no view lookups; cvCardview also supplies
     * the context for the error toast.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        CardView cvCardview;

        TextView tvRuta, tvConductor, tvHoraSalida, tvAT, tvAD, tvConteo, tvEstado, tvPunto, tvTiempo, tvMarca, tvAtAd;

        ViewHolder(View itemView) {
            super(itemView);
            cvCardview = itemView.findViewById(R.id.card_view);
            tvRuta = itemView.findViewById(R.id.tv_ruta_nombre);
            tvConductor = itemView.findViewById(R.id.tv_conductor);
            tvHoraSalida = itemView.findViewById(R.id.tv_hora_salida);
            tvAT = itemView.findViewById(R.id.tv_at);
            tvAD = itemView.findViewById(R.id.tv_ad);
            tvConteo = itemView.findViewById(R.id.tv_conteo);
            tvEstado = itemView.findViewById(R.id.tv_estado);
            tvPunto = itemView.findViewById(R.id.tv_punto);
            tvTiempo = itemView.findViewById(R.id.tv_tiempo);
            tvMarca = itemView.findViewById(R.id.tv_marca);
            tvAtAd = itemView.findViewById(R.id.tv_at_ad);
        }
    }
}
