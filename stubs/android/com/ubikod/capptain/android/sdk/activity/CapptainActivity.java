package com.ubikod.capptain.android.sdk.activity;

import android.app.Activity;

/**
 * Stand-in for Capptain's CapptainActivity (Capptain analytics SDK, served by no registry). The real class reports
 * the activity's sessions to Capptain; here it is a plain Activity, so the scanning screens built on it run as
 * they are.
 */
public abstract class CapptainActivity extends Activity {
}
