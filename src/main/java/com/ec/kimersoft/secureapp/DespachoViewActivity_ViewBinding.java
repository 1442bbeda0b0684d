/*
 * Connects views of DespachoViewActivity's layout to the activity's fields and later releases
 * them. The constructor finds each required view by id in the source view, casts it to the field's
 * type and assigns it to the target. The iv_buscar image also gets a debounced click listener that
 * calls the activity's onClick(). unbind() clears the same fourteen fields the constructor set and
 * removes that listener; the target is cleared on the first call, so a second call throws
 * IllegalStateException.
 */
package com.ec.kimersoft.secureapp;

import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.searchSpinnerKimerasoft.SearchableSpinner;

public class DespachoViewActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null on the first unbind(), which is how a repeated unbind() is detected.
   */
  private DespachoViewActivity target;

  /**
   * Kept separately so unbind() can still detach the click listener after target.ivBuscar has been
   * set to null.
   */
  private View ivBuscarView;

  public DespachoViewActivity_ViewBinding(DespachoViewActivity target) {
    // Uses the window's decor view as the root, so ids are searched across the activity's whole
    // view hierarchy.
    this(target, target.getWindow().getDecorView());
  }

  public DespachoViewActivity_ViewBinding(final DespachoViewActivity target, View source) {
    this.target = target;

    View view;
    target.spUnidad = Utils.findRequiredViewAsType(source, R.id.sp_unidad, "field 'spUnidad'", SearchableSpinner.class);
    // Fetched uncast first because this one view both fills a field and receives the click
    // listener; findRequiredView throws, naming this description, when the id is not in the
    // layout.
    view = Utils.findRequiredView(source, R.id.iv_buscar, "field 'ivBuscar' and method 'onClick'");
    target.ivBuscar = Utils.castView(view, R.id.iv_buscar, "field 'ivBuscar'", ImageView.class);
    ivBuscarView = view;
    // The debouncing listener filters rapid repeated clicks before they reach target.onClick().
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClick();
      }
    });
    // rvDespacho is bound as a RelativeLayout and rvDespachos as the RecyclerView, so keep their
    // ids and types paired when editing the layout.
    target.rvDespacho = Utils.findRequiredViewAsType(source, R.id.rv_despacho, "field 'rvDespacho'", RelativeLayout.class);
    target.rbHoy = Utils.findRequiredViewAsType(source, R.id.rb_Hoy, "field 'rbHoy'", RadioButton.class);
    target.rbAyer = Utils.findRequiredViewAsType(source, R.id.rb_Ayer, "field 'rbAyer'", RadioButton.class);
    target.rbPersonalizado = Utils.findRequiredViewAsType(source, R.id.rb_Personalizado, "field 'rbPersonalizado'", RadioButton.class);
    target.rgFechas = Utils.findRequiredViewAsType(source, R.id.rg_Fechas, "field 'rgFechas'", RadioGroup.class);
    target.tvFechaInicioText = Utils.findRequiredViewAsType(source, R.id.tv_FechaInicio_Text, "field 'tvFechaInicioText'", TextView.class);
    target.tvFechaInicio = Utils.findRequiredViewAsType(source, R.id.tv_FechaInicio, "field 'tvFechaInicio'", TextView.class);
    target.tvFechaFinText = Utils.findRequiredViewAsType(source, R.id.tv_FechaFin_Text, "field 'tvFechaFinText'", TextView.class);
    target.tvFechaFin = Utils.findRequiredViewAsType(source, R.id.tv_FechaFin, "field 'tvFechaFin'", TextView.class);
    target.ivFechas = Utils.findRequiredViewAsType(source, R.id.iv_Fechas, "field 'ivFechas'", ImageView.class);
    target.rlFechasPersonalizado = Utils.findRequiredViewAsType(source, R.id.rl_FechasPersonalizado, "field 'rlFechasPersonalizado'", RelativeLayout.class);
    target.rvDespachos = Utils.findRequiredViewAsType(source, R.id.rv_despachos, "field 'rvDespachos'", RecyclerView.class);
  }

  @Override
  public void unbind() {
    DespachoViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.spUnidad = null;
    target.ivBuscar = null;
    target.rvDespacho = null;
    target.rbHoy = null;
    target.rbAyer = null;
    target.rbPersonalizado = null;
    target.rgFechas = null;
    target.tvFechaInicioText = null;
    target.tvFechaInicio = null;
    target.tvFechaFinText = null;
    target.tvFechaFin = null;
    target.ivFechas = null;
    target.rlFechasPersonalizado = null;
    target.rvDespachos = null;

    // Removing the listener drops the anonymous class's captured reference to the activity.
    ivBuscarView.setOnClickListener(null);
    ivBuscarView = null;
  }
}
