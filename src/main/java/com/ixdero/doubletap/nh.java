/*
 * Broadcast receiver that first starts the ser service and then forwards the event to it as an
 * action intent. When the intent has extras, the int userAnswer selects the action: 1, 2, 112 and
 * 1133 map to ACTION_LOCK, ACTION_DLOCK, ACTION_SWITCHPROXIMITYLOCK and
 * ACTION_SWITCHPROXIMITYUNLOCK. Any other value, including a missing key read as 0, sends nothing
 * more. Without extras, screen-off and screen-on broadcasts become ACTION_SCL and ACTION_USCL.
 */
package com.ixdero.doubletap;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class nh extends BroadcastReceiver
{
	
	@Override
	public void onReceive(Context context, Intent intent)
	{		
		Intent in = new Intent(context, ser.class);
	    // setPackage keeps this start and every later one inside this app.
	    in.setPackage("com.ixdero.doubletap");
		context.startService(in);
		
		Bundle answerBundle = intent.getExtras();
		if(answerBundle != null)
		{			
			int userAnswer = answerBundle.getInt("userAnswer");

			if(userAnswer == 1)
			{
				Intent ac = new Intent(ser.ACTION_LOCK);
			    ac.setPackage("com.ixdero.doubletap");
				context.startService(ac);
			}

			else if(userAnswer == 2)
			{
				Intent dc = new Intent(ser.ACTION_DLOCK);
				dc.setPackage("com.ixdero.doubletap");
				context.startService(dc);
			}
			
			else if(userAnswer == 112)
			{
				Intent dc = new Intent(ser.ACTION_SWITCHPROXIMITYLOCK);
				dc.setPackage("com.ixdero.doubletap");
				context.startService(dc);
			}
			
			else if(userAnswer == 1133)
			{
				Intent dc = new Intent(ser.ACTION_SWITCHPROXIMITYUNLOCK);
				dc.setPackage("com.ixdero.doubletap");
				context.startService(dc);
			}
			
		}
		else
		{
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				Intent scl = new Intent(ser.ACTION_SCL);
				scl.setPackage("com.ixdero.doubletap");
				context.startService(scl);
			}
			else if(intent.getAction().equals(Intent.ACTION_SCREEN_ON)){
				Intent uscl = new Intent(ser.ACTION_USCL);
				uscl.setPackage("com.ixdero.doubletap");
				context.startService(uscl);
			}
		}
	}
}
