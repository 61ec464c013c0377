package com.ixdero.doubletap;

import android.app.admin.DeviceAdminReceiver;

/**
 * The device admin receiver through which wfp and ser lock the screen (policy in xml/admin).
 */
public class MyAdmin extends DeviceAdminReceiver {
}
