/*
 * Draws each placed widget with two icons showing whether the settings stored as "pal" and "paul"
 * are on, and wires each icon to a broadcast to nh carrying its own userAnswer code. The flags are
 * read once per update, and the same views are built for every widget id.
 */
package com.ixdero.doubletap;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.RemoteViews;

public class pofn extends AppWidgetProvider {
    SharedPreferences prefsPrivate;
    private final String PREFS_PRIVATE_CurrentSong = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager,
                         int[] appWidgetIds) {
        prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE_CurrentSong, 0);
        String lockValue = prefsPrivate.getString("pal", "n");
        // Only the exact string "y" counts as on; a missing key reads as "n".
        Boolean proximity_lock = lockValue.equals("y");
        String unlockValue = prefsPrivate.getString("paul", "n");
        Boolean proximity_unlock = unlockValue.equals("y");
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews remoteView = new RemoteViews(context.getPackageName(),
                    R.layout.pofn);
            if (proximity_lock)
                remoteView.setImageViewResource(R.id.proxl, R.drawable.proximitylon);
            else
                remoteView.setImageViewResource(R.id.proxl, R.drawable.proximityloff);
            if (proximity_unlock)
                remoteView.setImageViewResource(R.id.proxul, R.drawable.proximityulon);
            else
                remoteView.setImageViewResource(R.id.proxul, R.drawable.proximityuloff);

            Intent homeIntent2 = new Intent(context, nh.class);
            Bundle yesBundle2 = new Bundle();
            yesBundle2.putInt("userAnswer", 112);
            homeIntent2.putExtras(yesBundle2);
            // The two intents differ only in extras, which do not make intents distinct, so the
            // separate request codes 11090 and 110901 keep two PendingIntents; with a shared code
            // FLAG_UPDATE_CURRENT would overwrite one's extras with the other's.
            PendingIntent pendinghomeIntent2 = PendingIntent.getBroadcast(context, 11090, homeIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.proxl, pendinghomeIntent2);

            Intent homeIntent3 = new Intent(context, nh.class);
            Bundle yesBundle3 = new Bundle();
            yesBundle3.putInt("userAnswer", 1133);
            homeIntent3.putExtras(yesBundle3);
            PendingIntent pendinghomeIntent3 = PendingIntent.getBroadcast(context, 110901, homeIntent3, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.proxul, pendinghomeIntent3);
            // Sends the finished views to this widget id; the click targets do not depend on the
            // id, so every instance triggers the same broadcasts.
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
        }
    }
}
