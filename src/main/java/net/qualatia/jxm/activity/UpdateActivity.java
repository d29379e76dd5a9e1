/*
 * Start-up screen that runs the update check before the app is entered. onCreate stores the
 * application context in AppState, starts UpdateManager with this screen's handler and keeps its
 * APK downloader. UpdateManager reports its outcome as an UpdateType in Message.obj. Failed,
 * cancelled, static and no-update outcomes open PrivacyPolicyActivity and close this screen. When
 * the user comes back from the unknown-sources install setting, onActivityResult tries the APK
 * install again.
 */
package net.qualatia.jxm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import net.qualatia.jxm.R;
import net.qualatia.jxm.hooks.AppState;
import net.qualatia.jxm.utils.DownloadsUtil;
import net.qualatia.jxm.utils.UpdateManager;

public class UpdateActivity extends AppCompatActivity {

    /**
     * onActivityResult compares the request code with this value to tell when the user returns
     * from the install-permission settings screen.
     */
    public static final int REQUEST_CODE_INSTALL_SETTING_UNKNOW_APP = 10086;
    private UpdateManager updateManager;
    DownloadsUtil apkDownloadsUtil;

    /**
     * The handler is created while the activity is being constructed, so it is bound to the main
     * looper and handleMessage runs on the UI thread.
     */
    private Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            super.handleMessage(msg);
            // Message.obj must be an UpdateType; any other object makes this cast throw.
            UpdateManager.UpdateType updateType = (UpdateManager.UpdateType) msg.obj;
            switch(updateType){
                case UPDATE_FAIL:// 版本更新失败, 进入应用
                case UPDATE_CANCEL:// 取消更新, 进入应用
                case UPDATE_STATIC:
                case UPDATE_NULL:// 没有新版本，进入应用
                    Intent intent = new Intent(UpdateActivity.this, PrivacyPolicyActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                // Any other UpdateType is ignored and this screen stays open.
                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_update);
        AppState.current().setContext(getApplicationContext());

        updateManager = new UpdateManager(this, handler);
        updateManager.startUpdateProcess();

        // This is read after startUpdateProcess, so it holds whatever downloader the manager has
        // by then; it may be null, which onActivityResult checks.
        apkDownloadsUtil=updateManager.getApkDownloadsUtil();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_INSTALL_SETTING_UNKNOW_APP) {
            // 请求安装未知应用来源的返回.
            if ( apkDownloadsUtil!=null)
                apkDownloadsUtil.installAPK();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clearing the queue stops a late update result from starting PrivacyPolicyActivity after
        // this screen is gone.
        handler.removeCallbacksAndMessages(null);
    }
}
