/*
 * Checks a remote JSON description of the latest release and chooses between installing a new APK,
 * refreshing the local web assets, or doing nothing. startUpdateProcess fetches the JSON
 * asynchronously, stores it in updateInfoMap and posts startUpdate to the handler. The other
 * methods that read the map return early, or return false, while it is still null. An APK update,
 * found by comparing integer version codes, takes priority over an assets update, found by
 * comparing dotted version names with the local manifest.json. Each outcome and user choice is
 * reported to the handler as an UpdateType message, and the downloads themselves are handed to
 * DownloadsUtil.
 */
package net.qualatia.jxm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;

import dc.squareup.okhttp3.Call;
import dc.squareup.okhttp3.Callback;
import dc.squareup.okhttp3.OkHttpClient;
import dc.squareup.okhttp3.Request;
import dc.squareup.okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.util.Map;

import net.qualatia.jxm.R;

/**
 * 版本更新管理器
 */

public class UpdateManager {
    DownloadsUtil downloadsUtil;
    private Context mContext;
    private Handler mHandler;
    /**
     * Parsed update JSON, null until a 200 response parses; it is written on the OkHttp callback
     * thread and read after startUpdate is posted to the handler.
     */
    private Map updateInfoMap;

    public UpdateManager(Context context, Handler handler) {
        mContext = context;
        mHandler = handler;
        downloadsUtil = new DownloadsUtil(mContext);
    }

    public DownloadsUtil getApkDownloadsUtil() {
        return downloadsUtil;
    }

    /**
     * Only one branch runs: APK first, then assets, else UPDATE_NULL, so an assets update waits
     * until the APK is current.
     */
    public void startUpdate() {
        if (null == updateInfoMap) {
            return;
        }
        if (isApkUpdate()) {
            sendMessage(UpdateType.UPDATE_APK.ordinal(), UpdateType.UPDATE_APK);
            showApkUpdateDialog();
        } else if (isAssetsUpdate()) {
            String url = (String) updateInfoMap.get("zipUrl");
            // The zip download starts before UPDATE_STATIC is sent, so the handler learns of it
            // after the call returns.
            downloadsUtil.downloadZip(url);
            sendMessage(UpdateType.UPDATE_STATIC.ordinal(), UpdateType.UPDATE_STATIC);
        } else {
            sendMessage(UpdateType.UPDATE_NULL.ordinal(), UpdateType.UPDATE_NULL);
        }
    }

    public boolean isApkUpdate() {
        if (null == updateInfoMap) {
            return false;
        }
        int currentVersionCode = getVersionCode();
        // Expects androidVersion to be an integer in the JSON; it is unboxed, so it must be
        // present.
        int newVersionCode = (Integer) updateInfoMap.get("androidVersion");
        Log.d("UPDATE", "isApkUpdate currentVersionCode:" + currentVersionCode + " : " + newVersionCode);
        // Strictly greater, so equal codes, or a code of 0 from getVersionCode against a positive
        // remote code, decide the result directly.
        return newVersionCode > currentVersionCode;
    }

    public boolean isAssetsUpdate() {
        if (null == updateInfoMap) {
            return false;
        }
        String wgtPath = getWgtPath(mContext);
        File wwwFile = new File(wgtPath);
        String[] filePath = wwwFile.list();
        // list() gives null when the directory does not exist or cannot be read, and an empty
        // array when it holds nothing; both mean no assets update.
        if (filePath == null) {
            return false;
        }
        if (filePath.length > 0) {
            String manifestJson = FileUtils.readJsonFile(wgtPath + "/manifest.json");
            try {
                JSONObject jsonObject = JSON.parseObject(manifestJson);
                JSONObject version = jsonObject.getJSONObject("version");
                String[] currentVersion = version.getString("name").split("\\.");
                String[] newVersion = ((String) updateInfoMap.get("uniVersion")).split("\\.");
                boolean result = false;
                // 逐段比较版本号, 缺少的段按 0 计
                for (int i = 0; i < Math.max(currentVersion.length, newVersion.length); i++) {
                    int current = i < currentVersion.length ? Integer.parseInt(currentVersion[i]) : 0;
                    int latest = i < newVersion.length ? Integer.parseInt(newVersion[i]) : 0;
                    if (latest != current) {
                        result = latest > current;
                        break;
                    }
                }

                return result;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    /**
     * 网页资源目录, DownloadsUtil.downloadZip 解压到这里
     */
    public static String getWgtPath(Context context) {
        // Built under the data directory from the package name, so it matches the app's own files
        // directory for the primary user.
        return (Environment.getDataDirectory().getPath() +
                "/data/" + context.getPackageName()
                + "/files/apps/__UNI__D1CC641/www/");
    }

    /**
     * Both what and obj carry the UpdateType, so the handler can switch on either; reordering the
     * enum changes the what codes.
     */
    public void sendMessage(int what, Object object) {
        //发送消息通知handler在主线程中更新UI
        Message msg = mHandler.obtainMessage(what, object);
        mHandler.sendMessage(msg);
    }

    public void downloadApk_new_to_test() {
        if (null == updateInfoMap) {
            return;
        }
        String channel = FileUtils.getChannel(mContext);
        Log.d("UPDATE", "downloadApk channel:" + channel);
        // Always uses the channel URL, replacing each "%s%s%s%" with the channel name, whatever
        // that name is.
        String url = ((String) updateInfoMap.get("androidChannelUrl")).replace("%s%s%s%", channel);
        downloadsUtil.downloadApkFile(url);
    }


    public void downloadApk() {
        if (null == updateInfoMap) {
            return;
        }
        String channel = FileUtils.getChannel(mContext);
        Log.d("UPDATE", "downloadApk channel:" + channel);
        // A null channel or "official" (any case) uses androidUrl; otherwise channel "abc" turns
        // "x/%s%s%s%.apk" into "x/abc.apk".
        if (null != channel && !"official".equalsIgnoreCase(channel)) {
            String url = ((String) updateInfoMap.get("androidChannelUrl")).replace("%s%s%s%", channel);
            downloadsUtil.downloadApkFile(url);
        } else {
            String url = (String) updateInfoMap.get("androidUrl");
            downloadsUtil.downloadApkFile(url);
        }

    }

    /**
     * 获取当前应用程序的版本号
     */
    public int getVersionCode() {
        PackageManager packageManager = mContext.getPackageManager();
        PackageInfo packageInfo;
        // Stays 0 if the package lookup fails, so any positive remote code then counts as newer.
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(mContext.getPackageName(), 0);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    public void startUpdateProcess() {
        OkHttpClient client = new OkHttpClient();
        Request.Builder builder = new Request.Builder();
        // 更新信息地址, 可由系统属性 update.url 指定
        builder.url(System.getProperty("update.url", "https://updates.example/release_update_version.json")).get();
        client.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network errors and non-200 replies both end as UPDATE_FAIL, and startUpdate is
                // not run.
                sendMessage(UpdateType.UPDATE_FAIL.ordinal(), UpdateType.UPDATE_FAIL);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                Log.d("TAG", "onResponse: " + response.toString());
                if (response.code() == 200) {
                    try {
                        // string() reads the whole body and closes it, so only the non-200 branch
                        // closes the body explicitly.
                        JSONObject jsonObject = JSON.parseObject(response.body().string());
                        updateInfoMap = JSONObject.toJavaObject(jsonObject, Map.class);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        sendMessage(UpdateType.UPDATE_FAIL.ordinal(), UpdateType.UPDATE_FAIL);
                        return;
                    }
                    // Runs on the OkHttp thread, so startUpdate is posted to the handler's thread,
                    // where the dialog may be shown.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            startUpdate();
                        }
                    });
                } else {
                    response.body().close();
                    sendMessage(UpdateType.UPDATE_FAIL.ordinal(), UpdateType.UPDATE_FAIL);
                }
            }
        });
    }

    /**
     * apk更新弹窗
     */
    public void showApkUpdateDialog() {
        if (null == updateInfoMap) {
            return;
        }
        final AlertDialog apkUpdateDialog = new AlertDialog.Builder(mContext).create();
        // The content view is set on the window after show(), replacing the default alert layout
        // with dialog_apk_update.
        apkUpdateDialog.show();
        // Back presses and outside taps do not close it; only the two buttons dismiss the dialog.
        apkUpdateDialog.setCancelable(false);
        Window window = apkUpdateDialog.getWindow();
        if (null != window) {
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setContentView(R.layout.dialog_apk_update);
            window.setGravity(Gravity.CENTER);

            TextView tv_update_content = window.findViewById(R.id.tv_update_content);
            TextView tv_no_update = window.findViewById(R.id.tv_no_update);
            TextView tv_update = window.findViewById(R.id.tv_update);
            String updateContent = (String) updateInfoMap.get("updateConent");
            // Unboxed at the if below, so forceUpdate must be present as a boolean.
            Boolean forceUpdate = (Boolean) updateInfoMap.get("forceUpdate");
            String str = "更新内容：" + "\n\n" + updateContent;
            SpannableStringBuilder stringBuilder = new SpannableStringBuilder();
            stringBuilder.append(str);
            tv_update_content.setMovementMethod(LinkMovementMethod.getInstance());
            tv_update_content.setText(stringBuilder, TextView.BufferType.SPANNABLE);

            // With a forced update the cancel button is hidden and the dialog cannot be cancelled,
            // so Update is the only way out.
            if (forceUpdate) {
                tv_no_update.setVisibility(View.GONE);
            } else {
                //判断是否为强制更新，如是，则不需要此按钮
                tv_no_update.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        sendMessage(UpdateType.UPDATE_CANCEL.ordinal(), UpdateType.UPDATE_CANCEL);
                        apkUpdateDialog.cancel();
                    }
                });
            }
            tv_update.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The download starts before the dialog closes; the channel rules in
                    // downloadApk pick the URL.
                    downloadApk();
                    apkUpdateDialog.cancel();

                }
            });
        }
    }


    /**
     * Ordinals serve as Message.what codes in sendMessage, so the order of these constants is part
     * of the handler contract.
     */
    public enum UpdateType {
        UPDATE_APK, UPDATE_STATIC, UPDATE_NULL, UPDATE_CANCEL, UPDATE_FAIL
    }

}
