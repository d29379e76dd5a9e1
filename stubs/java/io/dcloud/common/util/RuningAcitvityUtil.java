package io.dcloud.common.util;

import android.app.Activity;

import java.util.HashMap;

/**
 * Stand-in for the DCloud runtime's table of running activities, keyed by class name, with only
 * the member that TelephoneUtils.getTopRuningActivity looks up by reflection.
 */
public class RuningAcitvityUtil {

    public static HashMap<String, Activity> RuningActivitys = new HashMap<>();
}
