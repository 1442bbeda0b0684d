/*
 * Shows a cooperative's buses on a map, refreshed by a polling loop, with a sliding panel that
 * lists them and an optional route overlay. Each Handler tick starts UpdateUnidades, which
 * downloads unit data from the web service into the local SQLite store. When that succeeds, it
 * calls Refresh_Bus on the main thread to redraw the markers and the list from the store, and its
 * finally block schedules the next tick. When a route id has been placed in the static
 * ruta_select, onResume starts CoordenadasTask, which stores that route's path points and then
 * calls CargarRutaMapa to draw stops, circles and the path over the buses. Map markers are tied
 * back to stored buses through their marker ids, and the selected cooperative id filters every bus
 * query.
 */
package com.ec.kimersoft.secureapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.MenuItemCompat;

import com.ec.kimersoft.secureapp.AdaptersList.AdapterBusList;
import com.ec.kimersoft.secureapp.Class.MapWrapperLayout;
import com.ec.kimersoft.secureapp.Class.TimeStampToDateTime;
import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;
import com.ec.kimersoft.secureapp.WS.HelperWS;
import com.ec.kimersoft.secureapp.WS.ValidatorWS;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.sothree.slidinguppanel.SlidingUpPanelLayout;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class Principal extends AppCompatActivity implements OnMapReadyCallback,
        GoogleMap.OnMyLocationButtonClickListener, GoogleMap.OnMyLocationClickListener{

    /**
     * Sliding panel that holds the bus list; it is collapsed whenever a bus, a route or a reset is
     * chosen.
     */
    private SlidingUpPanelLayout mLayout;
    /**
     * Request code sent with the permission request made in permisos().
     */
    private static final int REQUEST_PERMISSION=10;
    /**
     * Null until onMapReady delivers the map; every drawing method uses it.
     */
    private GoogleMap mMap;
    /**
     * Created while the activity is constructed on the main thread, so the ticks posted to it run
     * there; it carries the polling loop through runnable_Buses.
     */
    private Handler handler= new Handler();
    /**
     * Scratch reference to the marker just added in a drawing loop; only the last one is kept.
     */
    private Marker marker_bus;
    private EditText et_buscar;
    private ImageView iv_buscar;
    private ImageView iv_clean;
    /**
     * Scratch position of the bus being drawn in a marker loop.
     */
    private LatLng driver_position;
    /**
     * Delay in milliseconds before the next poll. It starts at 5000, so the first poll comes 5 s
     * after onCreate. Every UpdateUnidades run sets it to 35000, so each later poll starts 35 s
     * after the previous fetch ends.
     */
    private int UPDATE_MAP=5000;
    /**
     * Buses last read by Refresh_Bus for the selected cooperative; CargarRutaMapa redraws its bus
     * markers from this list instead of querying again.
     */
    private ArrayList<Datos_sqlite> buses= new ArrayList<Datos_sqlite>();
    private Context context;
    private ListView lv_BusList;
    /**
     * Most recently started polling task, kept so onDestroy can cancel it.
     */
    private UpdateUnidades updateUnidades;

    /**
     * A single inflated info-window view shared by all markers; getInfoContents refills its text
     * views for whichever marker is being shown.
     */
    private  ViewGroup infoWindow;
    private TextView tv_dailycounter;
    private TextView tv_serverdate;
    private TextView tv_gpsdate;
    private TextView tv_placa;
    private TextView tv_totalcounter;
    private TextView tv_status;
    private TextView tv_speed;
    /**
     * Route id handed to this screen through a static field; onResume consumes it once and always
     * resets it to null.
     */
    public static String ruta_select;
    /**
     * Route currently drawn. It survives after ruta_select is cleared, so every successful poll
     * can draw the same route again. A reset through Refresh_Bus(true) clears it.
     */
    private static String ruta_select_mapa;
    /**
     * Replaced by a new adapter on every refresh or search; the list's item click reads the bus
     * from whichever adapter is current.
     */
    private AdapterBusList adapterBusList;
    /**
     * Activity-wide connection, opened in onCreate, reopened lazily by handlers that find it null,
     * and closed in onDestroy.
     */
    private DataSource dataSource;
    /**
     * Stored user row, reread on every poll to get the user id and cooperative id for the request.
     */
    private  Datos_sqlite datos_sqlite;
    private MapWrapperLayout mapWrapperLayout;
    /**
     * Cooperative whose buses are shown; null until the menu spinner is filled. It is passed to
     * every select_Buses call and to the despacho and Rutas screens.
     */
    private String id_cooperativaSelect;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens, even though the layout has a
        // search field.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_principal);
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives later in onMapReady, so mMap stays null until then.
        mapFragment.getMapAsync(this);
        setTitle("");
        context = this;
        // Both selections start cleared; the options menu sets the cooperative, and onResume reads
        // the route.
        id_cooperativaSelect = null;
        ruta_select=null;
        mLayout = findViewById(R.id.sliding_layout);
        lv_BusList=findViewById(R.id.lv_BusList);
        // Inflated without a parent because the view is only handed to the map as info-window
        // contents and is never added to the layout.
        infoWindow= (ViewGroup) getLayoutInflater().inflate(R.layout.template_info_window_map,null);
        tv_dailycounter=infoWindow.findViewById(R.id.tv_dailycounter);
        tv_gpsdate=infoWindow.findViewById(R.id.tv_gpsdate);
        tv_placa=infoWindow.findViewById(R.id.tv_placa);
        tv_serverdate=infoWindow.findViewById(R.id.tv_serverdate);
        tv_totalcounter=infoWindow.findViewById(R.id.tv_totalcounter);
        tv_status=infoWindow.findViewById(R.id.tv_statud);
        tv_speed=infoWindow.findViewById(R.id.tv_velocidad);

        et_buscar=findViewById(R.id.et_buscar);
        iv_buscar=findViewById(R.id.iv_buscar);
        iv_clean=findViewById(R.id.iv_clean);

        // Failures here are swallowed; each handler below opens the DataSource again when it is
        // still null.
        try {
            dataSource = new DataSource(getApplicationContext());
            dataSource.open();
        }catch (Exception ex){}
        lv_BusList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (dataSource == null) {
                        dataSource = new DataSource(getApplicationContext());
                        dataSource.open();
                    }


                    // The adapter's rows are the Datos_sqlite objects it was built with, so the
                    // clicked position maps straight to a bus.
                    Datos_sqlite BusSeleccionado = (Datos_sqlite) adapterBusList.getItem(position);
                    if (BusSeleccionado!=null) {
                        mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                        // A bus stored without coordinates cannot be centred, so the user gets a
                        // toast instead.
                        if (BusSeleccionado.getLatitud()!=null && BusSeleccionado.getLongitud()!=null) {
                            // Coordinates are stored as strings and parsed here; a non-numeric
                            // value throws and ends in the empty catch.
                            LatLng posicion_navegacion = new LatLng(Double.parseDouble(BusSeleccionado.getLatitud()), Double.parseDouble(BusSeleccionado.getLongitud()));
                            // Zoom 17 is closer than the zoom 13 used for the initial view.
                            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(posicion_navegacion, 17));//Mover a la posicion asignada
                        }else{
                            Toast.makeText(getApplicationContext(),"Ocurrio un problema al buscar la unidad  en el mapa",Toast.LENGTH_SHORT).show();
                        }
                    }else{
                        Toast.makeText(getApplicationContext(),"Ocurrio un problema al buscar la unidad  en el mapa",Toast.LENGTH_SHORT).show();
                    }


                }catch (Exception ex){

                }



            }
        });
        iv_buscar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the filter and the compared fields are upper-cased, so matching ignores
                // case: typing "ab" becomes "AB" and matches a plate such as "PAB-1234".
                String filtro=et_buscar.getText().toString().toUpperCase();
                try {
                    if (!filtro.equals("")) {
                        if (dataSource==null) {
                            dataSource = new DataSource(getApplicationContext());
                            dataSource.open();
                        }

                        // Filters in memory over the full list for the selected cooperative; a bus
                        // is kept when its plate or its disco contains the text anywhere.
                        ArrayList<Datos_sqlite> buses = dataSource.select_Buses(getApplicationContext(),id_cooperativaSelect);
                        ArrayList<Datos_sqlite> buses_finales= new ArrayList<Datos_sqlite>();
                        for (Datos_sqlite buses_filtro:buses){
                            if (buses_filtro.getPlaca().toUpperCase().contains(filtro) || buses_filtro.getDisco().toUpperCase().contains(filtro)){
                                buses_finales.add(buses_filtro);
                            }
                        }
                        // Only the list changes; the markers on the map stay as they were.
                        adapterBusList = new AdapterBusList(getApplicationContext(), buses_finales);
                        lv_BusList.setAdapter(adapterBusList);
                        adapterBusList.notifyDataSetChanged();
                    }else{
                        if (dataSource==null) {
                            dataSource = new DataSource(getApplicationContext());
                            dataSource.open();
                        }

                        // An empty search restores the full list, again without touching the map.
                        ArrayList<Datos_sqlite> buses = dataSource.select_Buses(getApplicationContext(),id_cooperativaSelect);
                       if (buses!=null) {
                           adapterBusList = new AdapterBusList(getApplicationContext(), buses);
                           lv_BusList.setAdapter(adapterBusList);
                           adapterBusList.notifyDataSetChanged();
                       }
                    }
                }catch (Exception ex){}

            }
        });
        mLayout.addPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {

            }

            @Override
            public void onPanelStateChanged(View panel, SlidingUpPanelLayout.PanelState previousState, SlidingUpPanelLayout.PanelState newState) {

            }
        });
        mLayout.setFadeOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


            }
        });
        // Reset button: it collapses the panel and redraws every bus with limpiar_ruta true, which
        // also forgets the selected route so later polls do not draw it again.
        iv_clean.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
                Refresh_Bus(true);
            }
        });



        // The first poll runs after UPDATE_MAP (5000 ms); each run then schedules the next one
        // itself.
        handler.postDelayed(runnable_Buses,UPDATE_MAP);
        //Actualizar unidades




    }



    /**
     * Asks for all four permissions together when any one of them is missing; it does nothing when
     * all are granted.
     */
    public void permisos(){
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)!= PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)!= PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)!= PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)!= PackageManager.PERMISSION_GRANTED){
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.INTERNET,Manifest.permission.BLUETOOTH,Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION},REQUEST_PERMISSION);
        }
    }
    //#region Mapas

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // Fixed starting camera position at zoom 13, shown before any bus is known.
        LatLng guayaquil= new LatLng(-2.1456883,-79.9024778);
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(guayaquil,13));
        mapWrapperLayout = findViewById(R.id.map_relative_layout);
        // The wrapper receives the map and a 59 dp offset, converted to pixels for this screen's
        // density.
        mapWrapperLayout.init(mMap, getPixelsFromDp(this, 59));

        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the map's default info-window frame, and the map then asks
                // getInfoContents for the body.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                Datos_sqlite bus_seleccionado=new Datos_sqlite();
                try {
                    if (dataSource==null){
                        dataSource= new DataSource(getApplicationContext());
                        dataSource.open();
                    }
                    // Update_MarkerId stored each marker id against its bus when the markers were
                    // drawn, so this maps a tapped marker back to its stored row.
                    bus_seleccionado=dataSource.select_BusesByMarkerId(getApplicationContext(),marker.getId());
                    if (bus_seleccionado!=null){
                        tv_speed.setText(bus_seleccionado.getVelocidad()+" Km/h");
                        // Status codes: "M" means moving and "D" means stopped; anything else,
                        // including the "" stored for a null field, is shown as GPS lost.
                        switch (bus_seleccionado.getEstadoMovil()){
                            case "M":
                                tv_status.setText("Movimiento");
                                break;
                            case "D":
                                tv_status.setText("Detenido");
                                break;
                                default:
                                    tv_status.setText("Perdida GPS");

                        }
                        tv_dailycounter.setText(bus_seleccionado.getContadorDiario());
                        // The stored dates are the $numberLong strings read in UpdateUnidades;
                        // TimeStampToDateTime converts them to display text.
                        tv_gpsdate.setText(TimeStampToDateTime.Converter(bus_seleccionado.getFechagps(),true));
                        tv_serverdate.setText(TimeStampToDateTime.Converter(bus_seleccionado.getFechaservidor(),true));
                        tv_totalcounter.setText(bus_seleccionado.getContadorTotal());
                        tv_placa.setText(bus_seleccionado.getDisco());
                    }

                }catch (Exception ex){

                }
                // When the lookup finds no bus, null makes the map fall back to its default
                // info-window contents.
                if (bus_seleccionado!=null) {
                    mapWrapperLayout.setMarkerWithInfoWindow(marker, infoWindow);
                    return infoWindow;
                }else{
                    return null;
                }
            }
        });
        // Without fine or coarse location, the my-location layer and its listeners are not set up
        // here; Refresh_Bus and onResume enable the layer later once permission is granted.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mMap.setMyLocationEnabled(true);
        mMap.setOnMyLocationButtonClickListener(this);
        mMap.setOnMyLocationClickListener(this);

    }

    /**
     * Converts dp to whole pixels, rounding to the nearest value: 59 dp at density 1.5 is 88.5,
     * adding 0.5 gives 89.0, and the cast yields 89.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Override
    protected void onResume() {
        super.onResume();
        context = this;
        try {
            permisos();
            // The location layer is enabled again on every resume when fine location is granted.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                mMap.setMyLocationEnabled(true);
            }else{
                permisos();
            }

            if (dataSource == null) {
                dataSource = new DataSource(getApplicationContext());
                dataSource.open();
            }

            //Cargar coordenadas de ruta seleccionada
            if (ruta_select!=null){
                ruta_select_mapa=ruta_select;
                CoordenadasTask coordenadasTask= new CoordenadasTask(ruta_select,this);
                coordenadasTask.execute();
                ruta_select=null;
                mLayout.setPanelState(SlidingUpPanelLayout.PanelState.COLLAPSED);
            }

        }catch (Exception ex){

        }finally {
            // Clears the handoff even when something above fails, so the same selection is never
            // processed twice.
            ruta_select=null;
        }

    }

    /**
     * Rebuilds the map for one route. It clears the map, redraws the bus markers from the cached
     * buses list, then adds stop flags with circles and finally the path polyline from stored
     * route data. A null ruta_id leaves the map untouched.
     */
    private void CargarRutaMapa(String ruta_id){
        try {
            if (dataSource == null) {
                dataSource = new DataSource(getApplicationContext());
                dataSource.open();
            }
            if (ruta_id != null) {
                // Clearing also removes the bus markers, which is why the buses are redrawn right
                // after and their marker ids stored again.
                mMap.clear();
                PolylineOptions lineOptions = null;
                PolylineOptions lineOptionsBorde= null;
                for (Datos_sqlite unidad : buses){
                    if (unidad.getLatitud()!=null && unidad.getLongitud()!=null){
                        driver_position = new LatLng(Double.parseDouble(unidad.getLatitud()), Double.parseDouble(unidad.getLongitud()));
                        marker_bus = mMap.addMarker(new MarkerOptions()
                                .position(driver_position)
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.autobu))
                                .title(unidad.getDisco())
                                .snippet("Disco: "+unidad.getDisco()+"\nVelocidad: "+unidad.getVelocidad())
                                .rotation(Float.parseFloat(unidad.getAngulo())));
                        // The new marker ids replace the old ones in storage, so info-window
                        // lookups still find the bus after the redraw.
                        unidad.setMarkerId(marker_bus.getId());
                        dataSource.Update_MarkerId(unidad,getApplicationContext());
                    }
                }

                //Cargar paradas
                ArrayList<Datos_sqlite> paradas_rutas=dataSource.select_Puntos_Control_Rutas_Cooperativas(getApplicationContext(),ruta_id);
                for (Datos_sqlite parada : paradas_rutas){
                    // A stop without latitude, longitude or radius is skipped entirely: it gets
                    // neither flag nor circle.
                    if (parada.getLatitud_punto()!=null && parada.getLongitud_punto()!=null && parada.getRadio_punto()!=null) {
                        mMap.addMarker(new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(parada.getLatitud_punto()), Double.parseDouble(parada.getLongitud_punto())))
                                .icon(BitmapDescriptorFactory.fromResource(R.drawable.flag))
                                .title(parada.getDescripcionpunto()));
                        // The radius comes straight from the stored string and is in metres, as
                        // the Maps API measures it; for example, "150" draws a 150 m ring around
                        // the flag.
                        mMap.addCircle(new CircleOptions()
                                .center(new LatLng(Double.parseDouble(parada.getLatitud_punto()),Double.parseDouble(parada.getLongitud_punto())))
                                .radius(Double.parseDouble(parada.getRadio_punto()))
                                .strokeWidth(10)
                                .strokeColor(Color.GREEN)
                                .fillColor(Color.argb(128, 255, 0, 0)));
                    }
                }



                //Cargar recorrido
                ArrayList<Datos_sqlite> recorridos_rutas=dataSource.select_Recorridos_Rutas_Cooperativas(getApplicationContext(),ruta_id);
                // Reads the points that CoordenadasTask stored; a point with a missing coordinate
                // is skipped.
                for (Datos_sqlite recorrido : recorridos_rutas){
                    if (recorrido.getLatitud_recorrido()!=null && recorrido.getLongitud_recorrido()!=null) {
                        // Both options are created on the first usable point. A route with no
                        // usable points therefore adds no polyline, and lineOptionsBorde is always
                        // set whenever lineOptions is.
                        if (lineOptions==null){
                            lineOptions = new PolylineOptions().width(20).color(getResources().getColor(R.color.greencolor));
                        }
                        if (lineOptionsBorde==null){
                            lineOptionsBorde = new PolylineOptions().width(8).color(getResources().getColor(R.color.whitecolor));
                        }

                        lineOptions.add(new LatLng(Double.parseDouble(recorrido.getLatitud_recorrido()), Double.parseDouble(recorrido.getLongitud_recorrido())));
                        lineOptionsBorde.add(new LatLng(Double.parseDouble(recorrido.getLatitud_recorrido()), Double.parseDouble(recorrido.getLongitud_recorrido())));
                    }
                }
                // The 20 px green line and the 8 px white line are built from exactly the same
                // points.
                if (lineOptions!=null) {
                    mMap.addPolyline(lineOptions);
                    mMap.addPolyline(lineOptionsBorde);
                }

            }
        }catch (Exception ex){
            // Any parse or database failure stops drawing at that point, and its message is shown.
            Toast.makeText(getApplicationContext(),"error: "+ex.getMessage(),Toast.LENGTH_LONG).show();
        }
    }

    //#endregion

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed, so pressing it does not close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map keep its default behaviour of moving the camera to the
        // user's location.
        return false;
    }

    @Override
    public void onMyLocationClick(@NonNull Location location) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the polling loop: the pending tick is removed and the running task is cancelled,
        // so its finally block schedules no further tick and its onPostExecute does not run.
        handler.removeCallbacks(runnable_Buses);
        if (updateUnidades != null) updateUnidades.cancel(false);
        if (dataSource != null) dataSource.close();
    }

    /**
     * Background fetch of all buses for the logged-in user's cooperative into SQLite. It holds the
     * activity only weakly and reaches the activity's delay, handler and Refresh_Bus through that
     * reference.
     */
    private static class UpdateUnidades extends AsyncTask<Void, Void,Void> {

        private WeakReference<Principal> activityReference;
        /**
         * Set when the user lacks ids, when the response is invalid or lists no units, or when any
         * step throws; onPostExecute then skips the refresh.
         */
        private boolean error=false;
        private String error_message="";
        // only retain a weak reference to the activity
        public UpdateUnidades(Principal context) {
            activityReference = new WeakReference<>(context);
        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(Void response)
        {
            super.onPostExecute(response);
            if (!error) {

                // A false error flag means the cycle succeeded. Refresh_Bus is then posted to the
                // main looper, so it runs after this callback returns.
                Handler handler = new Handler(activityReference.get().getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                       activityReference.get().Refresh_Bus(false);
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            // A separate DataSource for the background thread, apart from the activity's own
            // connection; it is closed in finally.
            DataSource dataSource = new DataSource(activityReference.get().getApplicationContext());
            try {

                //region Carga datos de unidades
                dataSource.open();
                // From this point on, polls are 35000 ms apart.
                activityReference.get().UPDATE_MAP=35000;
                activityReference.get().datos_sqlite =dataSource.select_usuario(activityReference.get().getApplicationContext());
                // Without a stored user id and cooperative id, nothing is fetched and the cycle
                // counts as failed.
                if (activityReference.get().datos_sqlite.getId()!=null && activityReference.get().datos_sqlite.getId_cooperativa() !=null) {
                    HelperWS helperWS_Buses = new HelperWS();
                    String Json_Bus = helperWS_Buses.Get_Buses(activityReference.get().datos_sqlite.getId(), activityReference.get().datos_sqlite.getId_cooperativa());
                    if (ValidatorWS.isJSONValid(Json_Bus)) {
                        //region Procesar Unidades
                        JSONArray jsonBuses = new JSONObject(Json_Bus).getJSONArray("unidades");
                        JSONArray jsonRutas = new JSONObject(Json_Bus).getJSONArray("rutasUnidad");
                        if (jsonBuses.length() > 0) {

                            for (int i = 0; i < jsonBuses.length(); i++) {
                                Datos_sqlite buses = new Datos_sqlite();
                                // A null JSON field becomes "", except latitude and longitude, which stay
                                // null so that the later null checks skip a bus without a position, and
                                // the angle, which becomes "0" so that the marker is drawn unrotated.
                                buses.setId_bus(jsonBuses.getJSONObject(i).isNull("_id") ? "" : jsonBuses.getJSONObject(i).getString("_id"));
                                buses.setVelocidad(jsonBuses.getJSONObject(i).isNull("velocidad_actual") ? "" : jsonBuses.getJSONObject(i).getString("velocidad_actual"));
                                buses.setId_cooperativa(jsonBuses.getJSONObject(i).isNull("cooperativa_id") ? "" : jsonBuses.getJSONObject(i).getString("cooperativa_id"));
                                buses.setLongitud(jsonBuses.getJSONObject(i).isNull("longitud") ? null : jsonBuses.getJSONObject(i).getString("longitud"));
                                buses.setLatitud(jsonBuses.getJSONObject(i).isNull("latitud") ? null : jsonBuses.getJSONObject(i).getString("latitud"));
                                buses.setImei(jsonBuses.getJSONObject(i).isNull("imei") ? "" : jsonBuses.getJSONObject(i).getString("imei"));
                                buses.setAngulo(jsonBuses.getJSONObject(i).isNull("angulo") ? "0" : jsonBuses.getJSONObject(i).getString("angulo"));
                                buses.setPlaca(jsonBuses.getJSONObject(i).isNull("placa") ? "" : jsonBuses.getJSONObject(i).getString("placa"));
                                buses.setDisco(jsonBuses.getJSONObject(i).isNull("descripcion") ? "" : jsonBuses.getJSONObject(i).getString("descripcion"));
                                // Dates arrive as nested objects; only the $numberLong string
                                // inside $date is kept.
                                buses.setFechagps(jsonBuses.getJSONObject(i).isNull("fecha_gps") ? "" : jsonBuses.getJSONObject(i).getJSONObject("fecha_gps").getJSONObject("$date").getString("$numberLong"));
                                buses.setFechaservidor(jsonBuses.getJSONObject(i).isNull("fecha") ? "" : jsonBuses.getJSONObject(i).getJSONObject("fecha").getJSONObject("$date").getString("$numberLong"));
                                buses.setContadorDiario(jsonBuses.getJSONObject(i).isNull("contador_diario") ? "" : jsonBuses.getJSONObject(i).getString("contador_diario"));
                                buses.setContadorTotal(jsonBuses.getJSONObject(i).isNull("contador_total") ? "" : jsonBuses.getJSONObject(i).getString("contador_total"));
                                buses.setBateria(jsonBuses.getJSONObject(i).isNull("bateria") ? "" : jsonBuses.getJSONObject(i).getString("bateria"));
                                buses.setVoltaje(jsonBuses.getJSONObject(i).isNull("voltaje") ? "" : jsonBuses.getJSONObject(i).getString("voltaje"));
                                buses.setEstadoMovil(jsonBuses.getJSONObject(i).isNull("estado_movil") ? "" : jsonBuses.getJSONObject(i).getString("estado_movil"));
                                buses.setEstado(jsonBuses.getJSONObject(i).isNull("estado") ? "" : jsonBuses.getJSONObject(i).getString("estado"));
                                buses.setIsatm(jsonBuses.getJSONObject(i).isNull("is_atm") ? "" : jsonBuses.getJSONObject(i).getString("is_atm"));
                                buses.setPuerta(jsonBuses.getJSONObject(i).isNull("puerta") ? "" : jsonBuses.getJSONObject(i).getString("puerta"));
                                buses.setPuertaAtras(jsonBuses.getJSONObject(i).isNull("puerta_trasera") ? "" : jsonBuses.getJSONObject(i).getString("puerta_trasera"));
                                // Route fields default to "" and are filled only when a
                                // rutasUnidad entry matches this unit.
                                buses.setRutaNombre("");
                                buses.setFechaSalida("");
                                buses.setConductorNombre("");
                                //region Datos Rutas a Unidades
                                for (int j=0;j<jsonRutas.length();j++){
                                    if (buses.getId_bus().trim().equals(ValidatorWS.parserJsonArray(jsonRutas.getJSONObject(j),"unidad_id").trim())){
                                        buses.setRutaNombre(ValidatorWS.parserJsonArray(jsonRutas.getJSONObject(j),"ruta_actual"));
                                        buses.setFechaSalida(ValidatorWS.parserJsonArray(jsonRutas.getJSONObject(j),"ruta_fecha"));
                                        buses.setConductorNombre(ValidatorWS.parserJsonArray(jsonRutas.getJSONObject(j),"ruta_conductor")) ;
                                        break;
                                    }
                                }
                                //endregion

                                dataSource.Insert_Buses(buses, activityReference.get().getApplicationContext());

                            }

                        } else {
                            error = true;
                        }
            //endregion
                    } else {
                        error = true;
                    }
                } else {
                    error = true;
                }
                //endregion

            } catch (Exception ex) {
                error=true;
            }finally {
                dataSource.close();
                // Runs in finally, so the next poll is scheduled even when the fetch or parsing
                // fails. The loop only stops when onDestroy removes the callback and cancels the task.
                if (!isCancelled()) activityReference.get().handler.postDelayed(activityReference.get().runnable_Buses,activityReference.get().UPDATE_MAP);
            }
            // The result is carried by the error flag, not by the return value.
            return null;
        }
    }

    /**
     * Each tick creates a new UpdateUnidades because an AsyncTask instance can run only once; the
     * field keeps it so onDestroy can cancel it.
     */
    private Runnable runnable_Buses=new Runnable() {
        @Override
        public void run() {
            try {
                 updateUnidades= new UpdateUnidades(Principal.this);
                updateUnidades.execute();
            }catch (Exception ex){
            }
        }
    };

    /**
     * Redraws all bus markers and the list from storage for id_cooperativaSelect. With
     * limpiar_ruta false, the current route is drawn again over them; with true, the route
     * selection is forgotten.
     */
    public void Refresh_Bus(boolean limpiar_ruta){
        buses = dataSource.select_Buses(getApplicationContext(),id_cooperativaSelect);
        // Without fine or coarse location permission it returns before touching the map or the
        // list, so neither one refreshes.
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            return;
        }
        mMap.setMyLocationEnabled(true);
        // With no stored buses, the map keeps its old markers and the search text stays; only the
        // list is reset.
        if (buses!=null && buses.size()>0){
            // Clearing also drops the route overlay and the stop markers, which is why
            // CargarRutaMapa may run below.
            mMap.clear();
            // Clears the search so the list shows all buses rather than an old filter.
            et_buscar.setText("");
            for (Datos_sqlite unidad : buses){
                if (unidad.getLatitud()!=null && unidad.getLongitud()!=null){
                    driver_position = new LatLng(Double.parseDouble(unidad.getLatitud()), Double.parseDouble(unidad.getLongitud()));
                    marker_bus = mMap.addMarker(new MarkerOptions()
                            .position(driver_position)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.autobu))
                            .title(unidad.getDisco())
                            .snippet("Disco: "+unidad.getDisco()+"\nVelocidad: "+unidad.getVelocidad())
                            .rotation(Float.parseFloat(unidad.getAngulo())));
                    unidad.setMarkerId(marker_bus.getId());
                    dataSource.Update_MarkerId(unidad,getApplicationContext());
                }

            }
        }
        // A null result becomes an empty list, so the adapter never receives null.
        if (buses==null) {
            buses = new ArrayList<>();
        }
        //Cargar en el listview
        adapterBusList= new AdapterBusList(getApplicationContext(),buses);
        lv_BusList.setAdapter(adapterBusList);
        adapterBusList.notifyDataSetChanged();
        if (!limpiar_ruta){
            // With ruta_select_mapa null, CargarRutaMapa does nothing, so a poll without a chosen
            // route shows only buses. Otherwise it clears the map again and draws buses plus the
            // route.
            CargarRutaMapa(ruta_select_mapa);
        }else{
            ruta_select=null;//si seleccion el boton clean del sliding limpiar parada que esta seleccionada.
            ruta_select_mapa=null;
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.option_menu, menu);
        MenuItem menu_Spinner = menu.findItem(R.id.sp_Cooperativa);
        Spinner spinner_menu = (Spinner) MenuItemCompat.getActionView(menu_Spinner);
        try {

            //Llenar cooperativas
            if (dataSource == null) {
                dataSource = new DataSource(getApplicationContext());
                dataSource.open();
            }
            //region Cooperativas
            ArrayList<Datos_sqlite> cooperativas = dataSource.select_Cooperativas(context);
            List<String> labels_cooperativas = new ArrayList<String>();
            int posicion_cooperativa = 0;
            int i = 0;
            // Labels and ids come from the same list in the same order, so a spinner position maps
            // back to its cooperative. If several entries match the user's cooperative, the last
            // one wins.
            for (Datos_sqlite nombreCooperativa : cooperativas) {
                labels_cooperativas.add(nombreCooperativa.getDescripcion_cooperativa());
                if (dataSource.select_usuario(getApplicationContext()).getId_cooperativa() != null) {
                    if (nombreCooperativa.getCooperativa_id().equals(dataSource.select_usuario(getApplicationContext()).getId_cooperativa())) {
                        posicion_cooperativa = i;
                        id_cooperativaSelect = nombreCooperativa.getCooperativa_id();
                    }
                } else {
                    // For a user without a cooperative, the first entry becomes the selection,
                    // matching setSelection(0) below.
                    if (i == 0) {
                        id_cooperativaSelect = nombreCooperativa.getCooperativa_id();
                    }
                }
                i++;
            }

            ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(context,
                    android.R.layout.simple_list_item_1, labels_cooperativas);
            dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner_menu.setAdapter(dataAdapter);
            if (dataSource.select_usuario(getApplicationContext()).getId_cooperativa() != null) {
                spinner_menu.setSelection(posicion_cooperativa);
                spinner_menu.setEnabled(false);
            } else {
                spinner_menu.setEnabled(true);
                spinner_menu.setSelection(0);
            }
            //endregion

        }catch (Exception ex){

        }

        spinner_menu.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                try {
                    if (dataSource == null) {
                        dataSource = new DataSource(getApplicationContext());
                        dataSource.open();
                    }
                    // Reads the cooperatives again and indexes them by position; this relies on
                    // select_Cooperativas returning the same order it had when the labels were
                    // built.
                    ArrayList<Datos_sqlite> lista_coperativas = dataSource.select_Cooperativas(getApplicationContext());

                    // Switching cooperative redraws everything through Refresh_Bus(true), which
                    // also drops the selected route.
                    id_cooperativaSelect=lista_coperativas.get(position).getCooperativa_id();
                    //Limpiar y recargar en mapa
                    Refresh_Bus(true);

                }catch (Exception ex){
                    ex.getMessage();
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Logout: deletes the stored buses, cooperatives and user in that order, then closes
            // this screen.
            case R.id.close_session:
                try {

                    if (dataSource == null) {
                        dataSource = new DataSource(getApplicationContext());
                        dataSource.open();
                    }
                    dataSource.delete_BUSES(getApplicationContext());
                    dataSource.delete_COOPERATIVA(getApplicationContext());
                    dataSource.delete_USER(getApplicationContext());
                    finish();
                }catch (Exception ex){

                }


                return true;
            case R.id.despachos:
                try {

                    if (dataSource == null) {
                        dataSource = new DataSource(getApplicationContext());
                        dataSource.open();
                    }

                    // The despacho screen opens only when the selected cooperative has at least
                    // one stored bus; otherwise the tap does nothing.
                    if (dataSource.select_Buses(getApplicationContext(),id_cooperativaSelect)!=null && dataSource.select_Buses(getApplicationContext(),id_cooperativaSelect).size()>0) {
                        Intent despachosActivity = new Intent(getApplicationContext(), DespachoViewActivity.class).putExtra("id_cooperativa",id_cooperativaSelect);
                        startActivity(despachosActivity);
                    }

                }catch (Exception ex){

                }
                return true;
            case R.id.rutas:
                // The route screen opens without that check and receives the cooperative id, which
                // can still be null.
                Intent rutasActivity=new Intent(getApplicationContext(),Rutas.class).putExtra("id_cooperativa",id_cooperativaSelect);
                startActivity(rutasActivity);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fetches one route's path points, stores them, then draws the route. LoadActivity is started
     * before the fetch, and a "finish_load" broadcast is sent once the fetch is over.
     */
    private static class CoordenadasTask extends AsyncTask<Void, Void,Void> {
        private String ruta_id;
        /**
         * Opened in doInBackground and closed in the posted runnable after the drawing or the
         * toast.
         */
        DataSource dataSource;
        private boolean error;
        private WeakReference<Principal> activityReference;
        private String error_message;
        CoordenadasTask(String ruta_id, Principal context) {
            this.ruta_id=ruta_id;
            activityReference = new WeakReference<>(context);
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            error=false;
            // Starts LoadActivity before the download; the finish_load broadcast in onPostExecute
            // is sent whether or not the fetch failed.
            activityReference.get().startActivity(new Intent(activityReference.get().getApplicationContext(), LoadActivity.class));
        }
        @Override
        protected void onPostExecute(Void v) {
            super.onPostExecute(v);
            Intent intentFinishLoad=new Intent("finish_load");
            activityReference.get().sendBroadcast(intentFinishLoad);
            // Both branches post to the main looper, so the drawing or the toast runs after this
            // callback returns; the weak reference is cleared only after it has been used.
            if (error){
                Handler handler = new Handler(activityReference.get().getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        Toast.makeText(activityReference.get().getApplicationContext(),"Coordenadas no disponible: "+error_message,Toast.LENGTH_LONG).show();
                        activityReference.clear();
                        if (dataSource!=null){dataSource.close();}
                    }
                });
            }else{

                Handler handler = new Handler(activityReference.get().getApplicationContext().getMainLooper());
                handler.post(new Runnable() {
                    public void run() {
                        // CargarRutaMapa reads the points just stored and also redraws the buses
                        // from the activity's cached list.
                        activityReference.get().CargarRutaMapa(ruta_id);
                        activityReference.clear();
                        if (dataSource!=null){dataSource.close();}
                    }
                });
            }
        }

        @Override
        protected Void doInBackground(Void... args) {
            try {
                error=false;
                dataSource= new DataSource(activityReference.get().getApplicationContext());
                dataSource.open();
                HelperWS helperWS= new HelperWS();
                String json_parada=helperWS.GetCoordenadas(ruta_id);
                if (ValidatorWS.isJSONValid(json_parada)){
                    // All stored coordinates are deleted as soon as the response is valid JSON,
                    // before the recorrido key is checked, so a response without that key leaves
                    // no stored path.
                    dataSource.delete_COORDENADAS(activityReference.get().getApplicationContext());
                    error = false;
                    JSONObject coordenadas = new JSONObject(json_parada);
                    // Checking both has and isNull means a missing key and an explicit null both
                    // count as having no coordinates.
                    if (coordenadas.has("recorrido")
                            && !coordenadas.isNull("recorrido")){
                        JSONArray json_recorrido = coordenadas.getJSONArray("recorrido");
                        for (int i=0;i<json_recorrido.length();i++){
                            Datos_sqlite datos_coordenadas= new Datos_sqlite();
                            datos_coordenadas.setId_ruta(ruta_id);
                            // Points without lat or lng are stored with null and are skipped later
                            // when the route is drawn.
                            datos_coordenadas.setLatitud_recorrido(json_recorrido.getJSONObject(i).has("lat") ? json_recorrido.getJSONObject(i).getString("lat") : null);
                            datos_coordenadas.setLongitud_recorrido(json_recorrido.getJSONObject(i).has("lng") ? json_recorrido.getJSONObject(i).getString("lng") : null);
                            dataSource.Insert_Recorrido_Rutas_Cooperativas(datos_coordenadas,activityReference.get().getApplicationContext());
                        }
                    }else{
                        error_message="No existen coordenadas";
                        error = true;
                    }
                }else{
                    error_message="ErrorActivity al obtener coordenadas";
                    error = true;
                }
            }catch (Exception ex){
                error = true;
                // This message is the text shown in the error toast.
                error_message=ex.getMessage();

            }
            return null;
        }
    }
}
