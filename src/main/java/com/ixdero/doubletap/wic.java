/*
 * Home-screen widget provider that gives each of its widgets one click target. Tapping it
 * broadcasts to nh with "userAnswer" set to 1. Any broadcast this provider receives rebuilds that
 * view for all its widget ids.
 */
package com.ixdero.doubletap;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.RemoteViews;

public class wic extends AppWidgetProvider {
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.wic);
        Intent homeIntent2 = new Intent(context,nh.class);
        Bundle yesBundle2 = new Bundle();
        yesBundle2.putInt("userAnswer", 1);
        homeIntent2.putExtras(yesBundle2);
        // FLAG_UPDATE_CURRENT with fixed request code 2201 reuses one pending intent, replacing
        // its extras on each rebuild.
        PendingIntent pendinghomeIntent2 = PendingIntent.getBroadcast(context, 2201, homeIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
        remoteViews.setOnClickPendingIntent(R.id.dclick, pendinghomeIntent2);
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);

    }


    @Override
    public void onReceive(Context ctx, Intent intent) {
        AppWidgetManager mgr=AppWidgetManager.getInstance(ctx);
        ComponentName cn=new ComponentName(ctx, wic.class);

        onUpdate(ctx, mgr, mgr.getAppWidgetIds(cn));
    }
}
