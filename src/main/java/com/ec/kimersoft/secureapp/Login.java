/*
 * Login screen. On start it opens the local SQLite DataSource and, when a stored user with a
 * non-empty id exists, starts Principal right away. The login button clears the stored user, bus
 * and cooperative rows, then runs LoginTask with the trimmed user name and password, or opens
 * ErrorActivity when either field is blank. The screen also requests its runtime permissions, sets
 * a StrictMode thread policy that permits all operations, and closes the DataSource in onDestroy.
 */
package com.ec.kimersoft.secureapp;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ec.kimersoft.secureapp.AsyncTasks.LoginTask;
import com.ec.kimersoft.secureapp.Sqlite.DataSource;
import com.ec.kimersoft.secureapp.Sqlite.Datos_sqlite;

import custom_font.MyEditText;
import custom_font.MyTextView;

public class Login extends AppCompatActivity {

    /**
     * Filled by ButterKnife.bind in onCreate, while the other views are looked up by hand with
     * findViewById.
     */
    @BindView(R.id.version)
    MyTextView version;
    private MyTextView bt_Login, tv_help, tv_bluetooth;
    private MyEditText et_UserName;
    private MyEditText et_Password;
    private Context context;
    private DataSource dataSource;
    public static String EXTRA_DEVICE_ADDRESS = "device_address";
    private TextView tv_title;

    private static final int REQUEST_PERMISSION = 10;
    private static final int REQUEST_ENABLE_BT = 7;

    /**
     * Built once and shared; permitAll turns off StrictMode's checks, so work such as disk or
     * network access on the main thread raises no violation.
     */
    private static StrictMode.ThreadPolicy ThreadPolicy = new StrictMode.ThreadPolicy.Builder().permitAll().build();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Must come after setContentView so that the @BindView id exists in the inflated layout.
        ButterKnife.bind(Login.this);

        StrictMode.setThreadPolicy(ThreadPolicy);


        bt_Login = findViewById(R.id.bt_login);
        tv_help = findViewById(R.id.tv_help);
        et_Password = findViewById(R.id.et_password);
        et_UserName = findViewById(R.id.et_user);
        tv_title = findViewById(R.id.tv_title);

        Typeface font = Typeface.createFromAsset(getAssets(),"fonts/ArgonPERSONAL-Regular.otf");
        tv_title.setTypeface(font);

        // Kept so the anonymous click listener can pass this Activity, rather than the application
        // context, to LoginTask.
        context = this;

        try {
            dataSource = new DataSource(getApplicationContext());
            dataSource.open();
            // A stored user with an id means a previous login; Principal is started over this
            // screen, which is not finished and stays in the back stack.
            Datos_sqlite usuario_db = dataSource.select_usuario(getApplicationContext());
            if (usuario_db != null && usuario_db.getId() != null && !usuario_db.getId().equals("")) {
                Intent ob = new Intent(getApplicationContext(), Principal.class);
                startActivity(ob);
            }
        } catch (Exception e) {
            // Any failure while creating, opening or reading the database shows a toast and closes
            // the screen.
            Toast.makeText(getApplicationContext(), "ErrorActivity al iniciar sesión", Toast.LENGTH_LONG).show();
            finish();
        }

        bt_Login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // dataSource is null only when the DataSource constructor in onCreate threw;
                    // the clearing is skipped in that case.
                    if (dataSource != null) {
                        // The old rows are deleted on every press, even when the field check below
                        // then fails.
                        dataSource.delete_USER(getApplicationContext());
                        dataSource.delete_BUSES(getApplicationContext());
                        dataSource.delete_COOPERATIVA(getApplicationContext());
                    }
                    // Emptiness is checked after trimming, so input made only of spaces counts as
                    // incomplete.
                    if (et_UserName.getText().toString().trim().length() > 0 && et_Password.getText().toString().trim().length() > 0) {
                        // Trimmed values are sent, e.g. " op1 " and "pw " go out as "op1" and
                        // "pw".
                        LoginTask task = new LoginTask(context, et_UserName.getText().toString().trim(), et_Password.getText().toString().trim());
                        task.execute();
                    } else {
                        startActivity(new Intent(getApplicationContext(), ErrorActivity.class).putExtra("error", "Datos Incompletos"));
                    }
                } catch (Exception e) {
                    // The exception's message may be null, in which case ErrorActivity shows empty
                    // text.
                    startActivity(new Intent(getApplicationContext(), ErrorActivity.class).putExtra("error", e.getMessage()));
                }
            }
        });

        tv_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent ob = new Intent(getApplicationContext(), Help.class);
                startActivity(ob);
            }
        });

        version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });


        // Runs on every creation; permisos() sends no request when all four permissions are
        // already granted.
        permisos();

    }

    private void validateConection() {
        if (dataSource == null) {
            dataSource = new DataSource(getApplicationContext());
            try {
                dataSource.open();
            } catch (Exception ex) {
                Toast.makeText(getApplicationContext(), "ErrorActivity del sistema...", Toast.LENGTH_LONG).show();
            }
        }

    }

    /**
     * Requests all four permissions together when any one of them is missing. Results come back
     * under REQUEST_PERMISSION.
     */
    public void permisos() {
        // If we don't have permissions, ask user for permissions
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.INTERNET)
                != PackageManager.PERMISSION_GRANTED
                ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.BLUETOOTH)
                        != PackageManager.PERMISSION_GRANTED ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
                        ||
                ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION)
                        != PackageManager.PERMISSION_GRANTED
        ) {

            // The system prompts only for permissions that are not yet granted; INTERNET and
            // BLUETOOTH are normal permissions that are granted at install.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.INTERNET,
                            Manifest.permission.BLUETOOTH,
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                    }, REQUEST_PERMISSION);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Checked because onCreate may have failed before it created the DataSource.
        if (dataSource != null) {
            dataSource.close();
        }
    }
}
