/*
 * Starts the activity that the manifest names as launcher, without starting the server or storing
 * a user, and checks that it is Login with its user, password and login views.
 */
package com.ec.kimersoft.secureapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginScreenTest {

    @Test
    public void launcherShowsLoginFormOnEmptyDatabase() throws Exception {
        android.content.Context context = RuntimeEnvironment.getApplication();
        // The launcher is taken from the package manager instead of naming Login, so this also
        // fails if the manifest points elsewhere.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup runs create, start and resume, as the system does on launch.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();

        assertEquals(Login.class, activity.getClass());
        assertNotNull(activity.findViewById(R.id.et_user));
        assertNotNull(activity.findViewById(R.id.et_password));
        assertNotNull(activity.findViewById(R.id.bt_login));
    }
}
