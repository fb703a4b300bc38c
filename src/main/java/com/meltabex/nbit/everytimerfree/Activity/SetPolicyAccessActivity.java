/*
 * Sends the user to the system screen that grants notification-policy (Do Not Disturb) access, on
 * API 23 and later. Below API 23 it starts nothing, and it sets no layout of its own.
 */
package com.meltabex.nbit.everytimerfree.Activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;

public class SetPolicyAccessActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Intent policyAccessSettings = null;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      policyAccessSettings = new Intent(
          Settings.ACTION_NOTIFICATION_POLICY_ACCESS_SETTINGS);
      // NEW_TASK with CLEAR_TOP opens the settings screen in its own task, clearing any activities
      // above an existing instance of it.
      policyAccessSettings.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
          | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }
    if (policyAccessSettings != null) {
      startActivity(policyAccessSettings);
    }
  }
}
