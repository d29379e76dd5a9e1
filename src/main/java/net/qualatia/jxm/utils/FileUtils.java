package net.qualatia.jxm.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.io.File;
import java.io.IOException;

import okio.BufferedSource;
import okio.Okio;

public class FileUtils {

    /**
     * 渠道名, 取自 manifest 中的 CHANNEL meta-data
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? null : info.metaData.getString("CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 读取文件内容, 读取失败返回 null
     */
    public static String readJsonFile(String path) {
        try (BufferedSource source = Okio.buffer(Okio.source(new File(path)))) {
            return source.readUtf8();
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
