/*
 * Points the GCM library's receiver at this package's GCMIntentService, which handles incoming
 * messages.
 */
package com.obratix;

import android.content.Context;

public class GCMBroadcastReceiver extends com.google.android.gcm.GCMBroadcastReceiver {
    @Override
    protected String getGCMIntentServiceClassName(Context context) {
        return "com.obratix.GCMIntentService";
    }
}
