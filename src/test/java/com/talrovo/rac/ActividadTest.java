package com.talrovo.rac;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ActividadTest {

    @Test
    public void launchIntentOpensActividad() {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(Actividad.class.getName(), launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(Actividad.class, launch).setup().get();
        assertFalse(activity.isFinishing());
    }
}
