/*
 * Process-wide singleton that holds a Context for code that has none of its own. It also has
 * public slots for device values, each with a flag that records whether it was read.
 * JXMApplication and UpdateActivity set the context, and TelephoneUtils reads it through
 * getContext before it checks privacy consent.
 */
package net.qualatia.jxm.hooks;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppState {

    /**
     * Each value field starts as null, and its matching Read flag starts as false.
     */
    public String mac = null;
    public String macSerial = null;
    public String deviceId = null;
    public String uuid = null;
    public String subscriberId = null;
    public String ssid = null;
    public String ip = null;
    public List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = null;
    public boolean macRead = false;
    public boolean macSerialRead = false;
    public boolean deviceIdRead = false;
    public boolean uuidRead = false;
    public boolean subscriberIdRead = false;
    public boolean ssidRead = false;
    public boolean ipRead = false;
    public boolean runningAppProcessesRead = false;
    public boolean getTopRuningActivity = false;

    AppState mPreference;
    private Context mContext;

    /**
     * Holder idiom: the JVM creates the instance lazily and only once, when current() is first
     * called.
     */
    private static class SingletonHolder {
        static final AppState instance = new AppState();
    }

    public static AppState current() {
        return SingletonHolder.instance;
    }

    /**
     * This public flag is separate from the agreePortocolClicked preference that TelephoneUtils
     * reads; setting one does not update the other.
     */
    public boolean agreePortocolClicked=false;

    public Context getContext() {
        return mContext;
    }

    /**
     * Last caller wins. The application and UpdateActivity both set the application context.
     */
    public void setContext(Context ctx) {
        mContext = ctx;
    }

}
