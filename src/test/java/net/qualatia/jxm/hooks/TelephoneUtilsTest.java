package net.qualatia.jxm.hooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;

import com.alibaba.fastjson.JSON;

import io.dcloud.common.util.RuningAcitvityUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class TelephoneUtilsTest {

    private static final String URL = "shopapp://open";
    private final Context context = RuntimeEnvironment.getApplication();
    private final ActivityManager activityManager =
            (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

    @After
    public void tearDown() {
        RuningAcitvityUtil.RuningActivitys.clear();
    }

    @Test
    public void everyGatedQueryIsRefusedWithoutContextOrAgreement() throws Exception {
        handledBy("com.a", "1.0");
        runningProcess("net.qualatia.jxm:shop");
        Activity caller = Robolectric.setupActivity(Activity.class);
        Activity tracked = Robolectric.setupActivity(Activity.class);
        topTask("com.a.Main", tracked);

        AppState.current().setContext(null);
        agree();
        assertRefused(null, caller);

        AppState.current().setContext(context);
        context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit().clear().commit();
        assertRefused(context, caller);

        agree();
        assertJson("[{\"pn\":\"com.a\",\"ver\":\"1.0\"}]", TelephoneUtils.getStartupSechemeList(context, URL));
        assertTrue(TelephoneUtils.isRunningProcess(context, "net.qualatia.jxm:shop"));
        assertEquals("net.qualatia.jxm:shop", TelephoneUtils.getCurrentProcessName(context));
        assertSame(tracked, TelephoneUtils.getTopRuningActivity(caller));
    }

    @Test
    public void startupSchemeListNamesEachAppThatHandlesTheUrl() {
        agree();
        assertEquals("[]", TelephoneUtils.getStartupSechemeList(context, URL));
        handledBy("com.a", "1.0");
        handledBy("com.b", "2.5");
        assertJson("[{\"pn\":\"com.a\",\"ver\":\"1.0\"},{\"pn\":\"com.b\",\"ver\":\"2.5\"}]",
                TelephoneUtils.getStartupSechemeList(context, URL));
    }

    @Test
    public void processQueriesReadTheRunningProcessList() {
        agree();
        runningProcess("net.qualatia.jxm:shop");
        assertTrue(TelephoneUtils.isRunningProcess(context, "net.qualatia.jxm:shop"));
        assertFalse(TelephoneUtils.isRunningProcess(context, "com.other"));
        assertEquals("net.qualatia.jxm:shop", TelephoneUtils.getAppName(context));

        shadowOf(activityManager).setProcesses(Collections.emptyList());
        assertEquals("net.qualatia.jxm", TelephoneUtils.getAppName(context));
    }

    @Test
    public void topRunningActivityIsTheTrackedOneElseTheCallers() throws Exception {
        agree();
        Activity caller = Robolectric.setupActivity(Activity.class);
        Activity tracked = Robolectric.setupActivity(Activity.class);
        topTask("com.a.Main", tracked);
        assertSame(tracked, TelephoneUtils.getTopRuningActivity(caller));

        topTask("com.a.Other", null);
        assertSame(caller, TelephoneUtils.getTopRuningActivity(caller));

        topTask("com.g.gysdk.view.ELoginActivity", null);
        assertSame(caller, TelephoneUtils.getTopRuningActivity(caller));
    }

    private static void assertRefused(Context context, Activity caller) throws Exception {
        assertNull(TelephoneUtils.getStartupSechemeList(caller, URL));
        assertFalse(TelephoneUtils.isRunningProcess(context, "net.qualatia.jxm:shop"));
        assertEquals("net.qualatia.jxm", TelephoneUtils.getCurrentProcessName(context));
        assertEquals("net.qualatia.jxm", TelephoneUtils.getAppName(context));
        assertSame(caller, TelephoneUtils.getTopRuningActivity(caller));
    }

    private static void assertJson(String expected, String actual) {
        assertEquals(JSON.parse(expected), JSON.parse(actual));
    }

    private void agree() {
        context.getSharedPreferences("privacy_policy", Context.MODE_PRIVATE).edit()
                .putBoolean("agreePortocolClicked", true).commit();
    }

    private void handledBy(String packageName, String versionName) {
        ResolveInfo resolveInfo = new ResolveInfo();
        resolveInfo.activityInfo = new ActivityInfo();
        resolveInfo.activityInfo.packageName = packageName;
        resolveInfo.activityInfo.name = packageName + ".Main";
        shadowOf(context.getPackageManager()).addResolveInfoForIntent(
                new Intent().setData(Uri.parse(URL)), resolveInfo);
        PackageInfo packageInfo = new PackageInfo();
        packageInfo.packageName = packageName;
        packageInfo.versionName = versionName;
        shadowOf(context.getPackageManager()).installPackage(packageInfo);
    }

    private void runningProcess(String name) {
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo();
        info.pid = Process.myPid();
        info.processName = name;
        shadowOf(activityManager).setProcesses(Arrays.asList(info));
    }

    private void topTask(String className, Activity tracked) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName("com.a", className);
        shadowOf(activityManager).setTasks(Arrays.asList(task));
        if (tracked != null) {
            RuningAcitvityUtil.RuningActivitys.put(className, tracked);
        }
    }
}
