package net.qualatia.jxm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import net.qualatia.jxm.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SimpleWebActivityTest {

    @Test
    public void shopLoadsWithChannelAndKeepsLinksInside() {
        SimpleWebActivity activity = Robolectric.buildActivity(SimpleWebActivity.class).setup().get();
        WebView webView = activity.findViewById(R.id.wv_main);
        assertEquals("https://shop.example/mall/pages/index/index?channel=official",
                shadowOf(webView).getLastLoadedUrl());

        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "https://shop.example/mall/pages/cart/cart"));
        assertEquals("https://shop.example/mall/pages/cart/cart", shadowOf(webView).getLastLoadedUrl());

        client.onReceivedError(webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED",
                "https://shop.example/");
        assertEquals("net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }
}
