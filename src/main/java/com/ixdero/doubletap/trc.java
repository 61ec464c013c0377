/*
 * Refreshes each placed widget from settings keyed by its id: a stored style of 1 paints the
 * background with a saved colour, 2 loads a picture from a saved URL, and anything else keeps the
 * layout's look. Every widget then gets a click that broadcasts to nh with userAnswer 1. Pictures
 * come through the shared Universal Image Loader instance, which is set up here on first use.
 */
package com.ixdero.doubletap;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

public class trc extends AppWidgetProvider {
    /**
     * Transparent placeholders keep the widget blank while loading or after a failure; RGB_565
     * stores two bytes per pixel instead of four, halving the bitmap's memory.
     */
    DisplayImageOptions displayOptions = new  DisplayImageOptions.Builder()
            .showImageOnFail(android.R.color.transparent)
            .showImageForEmptyUri(android.R.color.transparent)
            .showImageOnLoading(android.R.color.transparent)
            .resetViewBeforeLoading(true)
            .cacheOnDisk(true)
            .bitmapConfig(Bitmap.Config.RGB_565)
            .build();
    SharedPreferences prefsPrivate;
    private final String PREFS_PRIVATE_CurrentSong = "crnsduiodlskjskdjadjKLDOfakfFJ2-13392189038NM-CJKLJ082KJ";
    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        ImageLoader il = ImageLoader.getInstance();
        // The loader is a process-wide singleton and must be configured before loadImage, so a
        // default setup is created only the first time.
        if (!il.isInited()) il.init(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));

        prefsPrivate = context.getSharedPreferences(PREFS_PRIVATE_CurrentSong,0);
        for (int i = 0; i < appWidgetIds.length; i++) {
            int appWidgetId = appWidgetIds[i];
            RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.trc);
            // Stored widget style: 1 = background colour, 2 = image from a saved URL
            int type = prefsPrivate.getInt(""+appWidgetId,0);
            if(type==1){
                int color = prefsPrivate.getInt("color="+appWidgetId,-1);
                // -1 marks an unset colour, so opaque white, whose ARGB int is also -1, is never
                // applied.
                if(color != -1)
                    remoteView.setInt(R.id.dclick, "setBackgroundColor", color);
            }
            else if(type==2){
                String url = prefsPrivate.getString("url="+appWidgetId,"0");
                if(!url.matches("0")){
                    // The image loads on the loader's own threads, and the widget is updated again
                    // once it is there. A failed load leaves the default image.
                    il.loadImage(url,displayOptions,new SimpleImageLoadingListener(){
                        @Override
                        public void onLoadingComplete(String imageUri, View view, Bitmap bmp) {
                            // This iteration's RemoteViews also holds the click intent, so
                            // whichever of this update and the one below runs last, the widget
                            // ends with both picture and click action.
                            remoteView.setImageViewBitmap(R.id.dclick,bmp);
                            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
                        }
                    });
                }
            }
            Intent homeIntent2 = new Intent(context, nh.class);
            Bundle yesBundle2 = new Bundle();
            yesBundle2.putInt("userAnswer", 1);
            homeIntent2.putExtras(yesBundle2);
            PendingIntent pendinghomeIntent2 =
                    PendingIntent.getBroadcast(context, 1101, homeIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
            remoteView.setOnClickPendingIntent(R.id.dclick, pendinghomeIntent2);
            appWidgetManager.updateAppWidget(appWidgetId, remoteView);
        }
    }
}
