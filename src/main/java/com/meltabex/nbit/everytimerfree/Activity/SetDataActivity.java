/*
 * Starts the system Settings app's data usage screen by naming its component directly, and does
 * nothing further itself.
 */
package com.meltabex.nbit.everytimerfree.Activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

/**
 * Opened from the mobile data notification: it opens the data usage settings, where the user
 * switches mobile data.
 */
public class SetDataActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent dataSettings = new Intent(Intent.ACTION_MAIN);
    dataSettings.setComponent(new ComponentName("com.android.settings",
        "com.android.settings.Settings$DataUsageSummaryActivity"));
    // NEW_TASK runs the settings screen in its own task; CLEAR_TOP closes any activities above an
    // existing instance of it there.
    dataSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    startActivity(dataSettings);
  }
}
