/*
 * Reports whether the device has a connected active network, using the Android connectivity
 * service through a stored context. The constructor stores the activity, and isNetworkAvailableIn
 * can replace that context before it checks.
 */
package com.evvarix.mp3.music.downloader.core.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {
    private Context context;public NetworkChecker(Activity activity){
    this.context=activity;
}

    @SuppressWarnings("MissingPermission")
    public boolean isNetworkAvailable() {
        // A checker built with a null activity fails here with a message, rather than inside the
        // service lookup.
        if(context==null)
            throw new NullPointerException("Activity is null.");
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network yields null, which counts as offline. A network that exists but is not
        // yet connected also returns false.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }
    // Uses the given context (and keeps it) when present, otherwise falls back to the stored one.
    @SuppressWarnings("MissingPermission")
    public boolean isNetworkAvailableIn(Context context){
       if(context!=null) {
           // The replacement is permanent, so later calls to isNetworkAvailable use this context
           // too.
           this.context = context;
           ConnectivityManager connectivityManager
                   = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
           NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
           return activeNetworkInfo != null && activeNetworkInfo.isConnected();
       }else{
           return isNetworkAvailable();
       }
    }
}
