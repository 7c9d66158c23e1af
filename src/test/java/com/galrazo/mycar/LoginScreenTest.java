/*
 * Opens whatever activity the manifest names as launcher, as a phone's home screen would, and
 * checks for the phone and password fields. It then taps 登录 with both fields empty and expects the
 * toast asking for a phone number.
 */
package com.galrazo.mycar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.galrazo.mycar.activity.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class LoginScreenTest extends AppTest {
    @Test
    public void launcherOpensTheLoginScreenAndAnEmptyPhoneIsTold() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent is passed in as well, so the activity starts with the same intent a
        // launcher sends.
        Activity login = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        assertNotNull(login.findViewById(R.id.et_phone));
        assertNotNull(login.findViewById(R.id.et_pass));
        click(screen(login), "登录");
        assertEquals("请输入电话号码", toast());
    }
}
