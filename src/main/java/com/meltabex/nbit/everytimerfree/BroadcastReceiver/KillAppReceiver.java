/*
 * Sends the user to the home screen, which moves the current foreground app out of view. A worker
 * thread then asks ActivityManager to kill the background processes of the package named in the
 * "packageName" extra. It makes three attempts, one second apart.
 */
package com.meltabex.nbit.everytimerfree.BroadcastReceiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class KillAppReceiver extends BroadcastReceiver {

  /**
   * Stored before the thread starts, so the worker thread can reach the system service after
   * onReceive returns.
   */
  private Context appContext;

  @Override
  public void onReceive(Context context, Intent intent) {

    String killTargetApp = intent.getExtras().getString("packageName");
    appContext = context;

    ActivityManager activityManager = (ActivityManager)
        context.getSystemService(Context.ACTIVITY_SERVICE);

    // 홈 화면으로 이동합니다.
    Intent startMain = new Intent(Intent.ACTION_MAIN);
    startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startMain.addCategory(Intent.CATEGORY_HOME);
    context.startActivity(startMain);

    // 지정된 프로세스 종료 함수 호출
    // 3회 시도를 합니다.
    KillAppThread kill = new KillAppThread(killTargetApp);
    kill.start();
  }

  class KillAppThread extends Thread
  {
    private String pkgName;

    public KillAppThread(String pkgName)
    {
      this.pkgName = pkgName;
    }

    public void run()
    {
      // Three attempts; an interrupt during the one-second sleep ends the loop early.
      for(int i=0;i<3;i++) {
        try
        {
          ActivityManager activityManager = (ActivityManager)
              appContext.getSystemService(Context.ACTIVITY_SERVICE);

          activityManager.killBackgroundProcesses(pkgName);
          Thread.sleep(1000);
        }
        catch (InterruptedException e)
        {
          break;
        }
      }
    }
  }

}
