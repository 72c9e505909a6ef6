package com.talrovo.rac;

import android.app.Activity;

/**
 * The screen that a tapped reminder opens, and the app's launcher activity.
 */
public class Actividad extends Activity {
}
