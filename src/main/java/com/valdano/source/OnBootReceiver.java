package com.valdano.source;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class OnBootReceiver extends BroadcastReceiver {
  
  @Override
  public void onReceive(Context context, Intent intent) {
      try {
          RegisterListener.startServices(context);
      } catch (Exception e) {
          System.out.println("Exception: " + e + " ::OnBootReceiver::onReceive_2");
      }
    System.out.println("******OnBootReceiver******");
  }

}
