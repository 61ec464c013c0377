package com.freshdesk.mobihelp;

import android.content.Context;
import android.widget.Toast;

/**
 * Stand-in for the support desk SDK, which no registry serves: it only tells the user which of
 * its two screens was asked for.
 */
public class Mobihelp {
    public static void showSupport(Context context) {
        Toast.makeText(context, "Support", Toast.LENGTH_LONG).show();
    }

    public static void showFeedback(Context context) {
        Toast.makeText(context, "Feedback", Toast.LENGTH_LONG).show();
    }
}
