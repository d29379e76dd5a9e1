/*
 * Static device, telephony, sensor and package queries that give back no data. The identifier
 * getters return empty strings, or two of them in an array for per-SIM IDs. The sensor and package
 * getters log the call and return null. The methods that do ask the system (URL-scheme handlers,
 * top activity, process name, memory) first call isPortocolAgreedAndContextOk. That method reads
 * agreePortocolClicked from the privacy_policy preferences. Until the flag is true, these methods
 * fall back to null, false, an empty string, the caller's activity or the fixed package name.
 */
package net.qualatia.jxm.hooks;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.hardware.Sensor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import net.qualatia.jxm.utils.SPUtils;

public class TelephoneUtils {

    private static HashMap<String, Activity> RuningActivitys = new HashMap<>();
    public static boolean isRuningActivity=false;

    public static String getDeviceId() {
        return "";
    }

    /**
     * Returns two empty IDs whatever simCount is, e.g. simCount 1 or 3 still gives a two-element
     * array.
     */
    public static String[] getDeviceId(Context context, int simCount) {
        return new String[]{"", ""};
    }

    public static String getSimSerialNumber() {
        return "";
    }

    public static String getSubscriberId() {
        return "";
    }

    public static String getIMSI(int simCount) {
        return "";
    }

    public static String getIMSI() {
        return "";
    }

    public static String getIMSI(Context context) {
        return "";
    }

    public static String getOAID(Context context) {
        return "";
    }
    public static String getOAID() {
        return "";
    }

    public static String getAL(Context context) {
        return "";
    }

    /**
     * Null means no sensor is available, so callers must treat the sensor as absent.
     */
    public static Sensor getDefaultSensor(int type) {
        Log.d("hook", "hook  hardware.Sensor-> " + "getDefaultSensor");
        return null;
    }

    /**
     * Returns null rather than an empty list, so callers must check for null before iterating; the
     * same holds for the next two sensor getters.
     */
    public static List<Sensor> getDynamicSensorList(int type) {
        Log.d("hook", "hook  hardware.Sensor-> " + "getDynamicSensorList");
        return null;
    }

    public static List<Sensor> getSensorList(int type) {
        Log.d("hook", "hook  hardware.Sensor-> " + "getSensorList");
        return null;
    }

    public static List<Sensor> getSensors(int type) {
        Log.d("hook", "hook  hardware.Sensor-> " + "getSensors");
        return null;
    }

    /**
     * Logs the package name, flags and user ID, then returns null as if nothing matched; the other
     * package getters below work the same way.
     */
    public static PackageInfo getPackAsUser(String name, int flag, int userId) {
        Log.d("hook", "hook  -> " + "getPackAsUser" + name + " -> " + flag + " -> " + userId);
        return null;
    }

    public static PackageInfo getPmPack(String packageName, int flag, int userId) {
        Log.d("hook", "hook  -> " + "getPmPack" + packageName + " -> " + flag + " -> " + userId);
        return null;
    }

    public static String getPackage(String packageName, int flag) {
        Log.d("hook", "hook  -> " + "getPackage" + packageName + " -> " + flag);
        return null;
    }

    public static PackageInfo getPackAsUser2(String name, int flag) {
        Log.d("hook", "hook  -> " + "getPackAsUser" + name + " -> " + flag + " -> ");
        return null;
    }

    public static PackageInfo getPmPack2(String packageName, int flag) {
        Log.d("hook", "hook  -> " + "getPmPack2" + packageName + " -> " + flag + " -> ");
        return null;
    }

    public static String getPackage2(String packageName, int flag) {
        Log.d("hook", "hook  -> " + "getPackage" + packageName + " -> " + flag);
        return null;
    }

    /**
     * 查询能打开该 url 的应用包名及版本, 以 JSON 数组返回
     * @return
     */
    public static String getStartupSechemeList(Context context,String url) {
        // Consent is checked against AppState's context, not the context argument; the argument is
        // only used for the package queries.
        if (!isPortocolAgreedAndContextOk(null)) {
            return null;
        }
        try {
            JSONArray jsonArray=new JSONArray();
            Intent intent=new Intent();
            intent.setData( Uri.parse(url));
            PackageManager pm=context.getPackageManager();
            // Flags of 0 return every activity whose intent filter matches the URL's scheme and
            // data.
            List<ResolveInfo> dataList=pm.queryIntentActivities(intent,0);
            if (dataList!=null){
                int N = dataList.size();
                for (int i=0;i<N;i++){
                    ResolveInfo resolveInfo = dataList.get(i);
                    // Each handler becomes {"pn": package name, "ver": versionName}; e.g. two
                    // matching activities give a two-element array.
                    JSONObject jsonObject=new JSONObject();
                    jsonObject.put("pn",resolveInfo.activityInfo.packageName);
                    // If a package cannot be found here, the exception is caught below and the
                    // whole list is dropped, returning null instead of a partial array.
                    jsonObject.put("ver",context.getPackageManager().getPackageInfo(resolveInfo.activityInfo.packageName,0).versionName);
                    jsonArray.add(jsonObject);
                }
            }
            // No matching activity gives "[]", which differs from null; null means no consent or
            // an error.
            return jsonArray.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     *
     * 通过调用 DCloud 的 RuningAcitvityUtil.RuningActivitys 中的activity
     * @param activity
     * @return
     */
    public static Activity getTopRuningActivity(Activity activity) throws ClassNotFoundException, NoSuchMethodException, InvocationTargetException, IllegalAccessException {
        // Without consent, the caller's activity is returned unchanged.
        if (!isPortocolAgreedAndContextOk(null)) {
            return activity;
        }
        try {
            Class runningActivityUtilsClass = Class.forName("io.dcloud.common.util.RuningAcitvityUtil");
            Field runingActivitysField = runningActivityUtilsClass.getDeclaredField("RuningActivitys");
            runingActivitysField.setAccessible(true);
            HashMap<String, Activity> runingActivitys = (HashMap<String, Activity>) runingActivitysField.get(null);
            ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
            // Only the foreground task is asked for; an empty list makes get(0) throw
            // IndexOutOfBoundsException, which leaves this method because only reflection
            // exceptions are caught.
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            ActivityManager.RunningTaskInfo runningTaskInfo = tasks.get(0);
            // First choice is DCloud's own map of running activities, keyed by the top task's
            // activity class name.
            if (runingActivitys.containsKey(runningTaskInfo.topActivity.getClassName())) {
                activity = runingActivitys.get(runningTaskInfo.topActivity.getClassName());
            }else{
                //反射DCLoudApplicationImpl 中的topActiveMap
                Class appClazz=Class.forName("io.dcloud.application.DCLoudApplicationImpl");
                // self() is static, so invoke(null) returns the application instance whose
                // topActiveMap is read.
                Method getAppMethod=appClazz.getMethod("self");
                Field topActiveMapField = appClazz.getDeclaredField("topActiveMap");
                topActiveMapField.setAccessible(true);
                ConcurrentHashMap<String,WeakReference<Activity>> topActiveMap=(ConcurrentHashMap<String,WeakReference<Activity>>)topActiveMapField.get(getAppMethod.invoke(null));
                // The fallback applies only to this login activity, looked up in
                // DCLoudApplicationImpl's weak map. A missing entry or a cleared reference keeps
                // the caller's activity.
                if ("com.g.gysdk.view.ELoginActivity".equals(runningTaskInfo.topActivity.getClassName())){
                    WeakReference<Activity> topActivityRef = topActiveMap.get(runningTaskInfo.topActivity.getClassName());
                    Activity topActivity = topActivityRef == null ? null : topActivityRef.get();
                    if (topActivity==null){
                        return activity;
                    }
                    activity=topActivity;
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            // Each reflection failure is logged, and the method returns the caller's activity,
            // because activity is only reassigned after a lookup succeeds.
            e.printStackTrace();
        }
        return activity;
    }

    /**
     * Returns null in every case.
     */
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses() {
        if (!isPortocolAgreedAndContextOk(null)) {

        }
        return null;
    }

    /**
     * Consent check shared by the querying methods: a null context falls back to AppState's
     * context. If that is also null the answer is false; otherwise it is the stored
     * agreePortocolClicked flag, which defaults to false when missing.
     */
    public static  boolean isPortocolAgreedAndContextOk(Context context) {
        if (context==null) {
            context = AppState.current().getContext();
            if (context == null) {
                return false;
            }
        }
        return SPUtils.getInstance(context, "privacy_policy").getBoolean("agreePortocolClicked", false);
    }

    /**
     * 判断指定名称的进程是否正在运行
     * @param context
     * @param processName
     * @return
     */
    public static boolean isRunningProcess(Context context, String processName) {
        if (!isPortocolAgreedAndContextOk(context)) {
            return false;
        }
        // A null ActivityManager, an empty name or a null process list all give false; the match
        // is exact and case-sensitive.
        ActivityManager activityManager = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        if (activityManager != null && !TextUtils.isEmpty(processName)) {
            List<ActivityManager.RunningAppProcessInfo> processInfoList = activityManager.getRunningAppProcesses();
            if (processInfoList != null) {
                for (ActivityManager.RunningAppProcessInfo info : processInfoList) {
                    if (TextUtils.equals(info.processName, processName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 获取当前进程名
     *
     * @param context
     * @return
     */
    public static String getCurrentProcessName(Context context) {
        if (!isPortocolAgreedAndContextOk(context)) {
            // Before consent, the fixed package name is returned; getAppName repeats the same
            // consent check.
            return  "net.qualatia.jxm";
        }
        return getAppName(context);
    }

    /**
     * 根据当前进程 pid 获取进程名
     * @param context
     * @return
     */
    public static String getAppName(Context context) {
        if (!isPortocolAgreedAndContextOk(context)) {
            Log.d("HOOK","getAppName-> net.qualatia.jxm");
            return  "net.qualatia.jxm";
        }
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.
                getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> infos = mActivityManager.getRunningAppProcesses();
        // A null or empty process list falls back to the package name, which matches the main
        // process's default name.
        if (infos == null || infos.isEmpty()) {
            return context.getPackageName();
        }
        String appName = "";
        // The pid must match and have a non-empty name; if no entry matches, the result is an
        // empty string, not the package name.
        for (ActivityManager.RunningAppProcessInfo info : infos) {
            if (info.pid == pid && !TextUtils.isEmpty(info.processName)) {
                appName = info.processName;
            }
        }
        Log.d("HOOK","getAppName:" + appName);
        return appName;
    }

    private static String getAppUseMem(Context context) {
        if (!isPortocolAgreedAndContextOk(context)) {
            return "";
        }
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            // Now the app process info
            for (ActivityManager.RunningAppProcessInfo info : activityManager.getRunningAppProcesses()) {
                // The first process with the app's uid is used; other processes under the same uid
                // are ignored.
                if (context.getApplicationInfo().uid == info.uid) {

                    // 只需要拿到应用的Dalvik私有内存，这里通过uid进行过滤后，pids只存在一个值即可
                    String memory = activityManager.getProcessMemoryInfo(new int[]{info.pid})[0].dalvikPrivateDirty + "kb";
                    // memory already ends in "kb", so this log line shows it twice, e.g.
                    // "2048kbkb", while the returned value has it once.
                    Log.d("HOOK","getAppUseMem:" + memory + "kb");
                    return memory;
                }
            }

            return "";
        } catch (Throwable e) {
            e.printStackTrace();
            return "";
        }

    }

}
