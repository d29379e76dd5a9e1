package io.dcloud.application;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the DCloud runtime's application singleton, with only the members that
 * TelephoneUtils.getTopRuningActivity looks up by reflection.
 */
public class DCLoudApplicationImpl {

    private static final DCLoudApplicationImpl instance = new DCLoudApplicationImpl();

    ConcurrentHashMap<String, WeakReference<Activity>> topActiveMap = new ConcurrentHashMap<>();

    public static DCLoudApplicationImpl self() {
        return instance;
    }
}
