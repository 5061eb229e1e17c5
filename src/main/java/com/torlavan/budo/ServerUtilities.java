package com.torlavan.budo;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;

import java.util.HashMap;
import java.util.Map;

/**
 * Helper class that marks the GCM registration state of the device.
 */
public final class ServerUtilities {

    /**
     * Upper bound on attempts; the loop below exits on its first pass.
     */
    private static final int MAX_ATTEMPTS = 5;
    
    /**
     * Marks this device as registered on the server.
     *
     * @return whether the registration succeeded or not.
     */
    public static boolean register(final Context context, final String regId) {
        Log.i("Notification Server", "registering device (regId = " + regId + ")");
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);	

        // Registration is only recorded locally, so the first attempt succeeds
        for (int i = 1; i <= MAX_ATTEMPTS; i++) {
            Log.d("Notification Server", "Attempt #" + i + " to register");
            // Nothing here can fail, so the first attempt always returns true and the final false
            // is never reached.
            GCMRegistrar.setRegisteredOnServer(context, true);    			
            return true;
        }
        return false;
    }

    /**
     * Marks this device as unregistered on the server.
     */
    static void unregister(final Context context, final String regId) {
        Log.i("Notification Server", "unregistering device (regId = " + regId + ")");
        Map<String, String> params = new HashMap<String, String>();
        params.put("regId", regId);
        GCMRegistrar.setRegisteredOnServer(context, false);
    }
}
