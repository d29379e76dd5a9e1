package net.qualatia.jxm.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import net.qualatia.jxm.R;
import net.qualatia.jxm.hooks.AppState;
import net.qualatia.jxm.utils.SPUtils;

/**
 * 隐私政策: 同意后进入商城, 不同意则关闭
 */
public class PrivacyPolicyActivity extends AppCompatActivity {

    private SPUtils privacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        privacyPolicy = SPUtils.getInstance(this, "privacy_policy");
        // 已同意过, 直接进入商城
        if (privacyPolicy.getBoolean("agreePortocolClicked", false)) {
            openShop();
            return;
        }
        setContentView(R.layout.activity_privacy_policy);
        findViewById(R.id.btn_agree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                privacyPolicy.putBoolean("agreePortocolClicked", true);
                AppState.current().agreePortocolClicked = true;
                openShop();
            }
        });
        findViewById(R.id.btn_disagree).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void openShop() {
        startActivity(new Intent(this, SimpleWebActivity.class));
        finish();
    }
}
