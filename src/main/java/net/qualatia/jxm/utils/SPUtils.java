package net.qualatia.jxm.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 读写
 */
public class SPUtils {

    private final SharedPreferences mPreferences;

    private SPUtils(SharedPreferences preferences) {
        mPreferences = preferences;
    }

    public static SPUtils getInstance(Context context, String name) {
        return new SPUtils(context.getSharedPreferences(name, Context.MODE_PRIVATE));
    }

    public boolean getBoolean(String key, boolean defValue) {
        return mPreferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        mPreferences.edit().putBoolean(key, value).apply();
    }
}
