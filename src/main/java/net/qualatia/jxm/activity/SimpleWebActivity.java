/*
 * Screen that shows one web page in a WebView. onCreate inflates the layout, finds the WebView and
 * calls initWebView. initWebView installs a client that shows load errors in a toast and keeps
 * link navigation inside the same view. It then turns on JavaScript, disables caching and loads
 * the shop start page, tagged with the channel from FileUtils.
 */
package net.qualatia.jxm.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import net.qualatia.jxm.R;
import net.qualatia.jxm.utils.FileUtils;

/**
 * webview activity
 */
public class SimpleWebActivity extends AppCompatActivity {

    private WebView mWebView = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_web);
        // initWebView uses mWebView straight away, so the layout must contain wv_main or the next
        // step throws a NullPointerException.
        mWebView = findViewById(R.id.wv_main);
        // 加载网页文件
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        final SimpleWebActivity activity = this;
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                System.out.println("onReceivedError:" + description);
                Toast.makeText(activity, description, Toast.LENGTH_SHORT).show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                System.out.println("shouldOverrideUrlLoading url:" + url);
                view.loadUrl(url);
                // Loading the URL here and returning true keeps every clicked link inside this
                // WebView instead of handing it to another app.
                return true;
            }
        });

        mWebView.setVerticalScrollBarEnabled(false);
        WebSettings webSettings = mWebView.getSettings();
        // LOAD_NO_CACHE fetches every resource from the network, so the page is always current but
        // does not work offline.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // 支持javascript
        webSettings.setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Compatibility mode lets the HTTPS page load some plain-HTTP subresources; the
            // setting only exists from API 21, hence the version check.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        // The channel is read again each time the activity is created and is appended as the last
        // query parameter.
        String url = "https://shop.example/mall/pages/index/index?channel=" + FileUtils.getChannel(this);
        mWebView.loadUrl(url);

    }
}
