/*
 * Application class that runs the DCloud base setup first, then keeps the application context in a
 * static field and gives it to the AppState singleton.
 */
package net.qualatia.jxm;

import android.content.Context;
import android.util.Log;

import io.dcloud.application.DCloudApplication;

import net.qualatia.jxm.hooks.AppState;

public class JXMApplication extends DCloudApplication {

    /**
     * Stays null until onCreate runs, so getContext returns null if it is called earlier.
     */
    private static Context context;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.d("hook", "hook  ->  JXMApplication.onCreate!!! ");
        context = getApplicationContext();
        AppState.current().setContext(context);
    }

    public static Context getContext() {
        return context;
    }
}
