package net.qualatia.jxm.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import net.qualatia.jxm.R;
import net.qualatia.jxm.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class UpdateActivityTest {

    private final MockWebServer server = new MockWebServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        System.setProperty("update.url", server.url("/release_update_version.json").toString());
    }

    @After
    public void tearDown() throws Exception {
        System.clearProperty("update.url");
        server.shutdown();
    }

    @Test
    public void noNewerVersionGoesOnToPrivacyPolicy() {
        server.enqueue(new MockResponse().setBody(updateInfo(1, "1.0.0", false)));
        assertGoesOnToPrivacyPolicy(launch());
    }

    @Test
    public void unreachableServerGoesOnToPrivacyPolicy() throws Exception {
        server.shutdown();
        assertGoesOnToPrivacyPolicy(launch());
    }

    @Test
    public void unreadableUpdateInfoGoesOnToPrivacyPolicy() {
        server.enqueue(new MockResponse().setBody("<html>login</html>"));
        assertGoesOnToPrivacyPolicy(launch());
    }

    @Test
    public void apkUpdateIsOfferedAndLaterGoesOn() {
        server.enqueue(new MockResponse().setBody(updateInfo(2, "1.0.0", false)));
        Activity activity = launch();
        Dialog dialog = waitForDialog();
        assertEquals("更新内容：\n\nfixes", text(dialog, R.id.tv_update_content));
        dialog.findViewById(R.id.tv_no_update).performClick();
        assertGoesOnToPrivacyPolicy(activity);
    }

    @Test
    public void forcedApkUpdateHasNoLaterButton() {
        server.enqueue(new MockResponse().setBody(updateInfo(2, "1.0.0", true)));
        launch();
        assertEquals(View.GONE, waitForDialog().findViewById(R.id.tv_no_update).getVisibility());
    }

    @Test
    public void apkUpdateIsInstalledOnceUnknownAppsAreAllowed() throws Exception {
        server.enqueue(new MockResponse().setBody(updateInfo(2, "1.0.0", false)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(new byte[]{1, 2, 3})));
        Activity activity = launch();
        waitForDialog().findViewById(R.id.tv_update).performClick();
        ShadowActivity shadow = shadowOf(activity);
        waitUntil(() -> shadow.peekNextStartedActivityForResult() != null);

        server.takeRequest();
        assertEquals("/app.apk", server.takeRequest().getPath());
        ShadowActivity.IntentForResult settings = shadow.getNextStartedActivityForResult();
        assertEquals(10086, settings.requestCode);
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, settings.intent.getAction());
        assertEquals("package:net.qualatia.jxm", settings.intent.getDataString());

        shadowOf(activity.getPackageManager()).setCanRequestPackageInstalls(true);
        shadow.receiveResult(settings.intent, Activity.RESULT_OK, null);
        Intent install = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://net.qualatia.jxm.fileprovider/apk/update.apk", install.getDataString());
        assertArrayEquals(new byte[]{1, 2, 3},
                Files.readAllBytes(new File(activity.getFilesDir(), "update.apk").toPath()));
    }

    @Test
    public void apkOfAnotherChannelComesFromTheChannelUrl() throws Exception {
        server.enqueue(new MockResponse().setBody(updateInfo(2, "1.0.0", false)));
        server.enqueue(new MockResponse().setBody("apk"));
        Activity activity = launch();
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo("net.qualatia.jxm")
                .applicationInfo.metaData.putString("CHANNEL", "huawei");
        waitForDialog().findViewById(R.id.tv_update).performClick();

        server.takeRequest();
        RecordedRequest apk = server.takeRequest();
        assertEquals("/channel/huawei.apk", apk.getPath());
    }

    @Test
    public void newerWebResourcesAreUnpackedIntoWww() throws Exception {
        File www = new File(Environment.getDataDirectory().getPath()
                + "/data/net.qualatia.jxm/files/apps/__UNI__D1CC641/www/");
        www.mkdirs();
        File manifest = new File(www, "manifest.json");
        Files.write(manifest.toPath(), webManifest("1.0.10"));
        server.enqueue(new MockResponse().setBody(updateInfo(1, "1.1.0", false)));
        server.enqueue(new MockResponse().setBody(new Buffer().write(zip("manifest.json", webManifest("1.1.0")))));

        Activity activity = launch();
        waitUntil(() -> FileUtils.readJsonFile(manifest.getPath()).contains("1.1.0"));
        assertEquals(new String(webManifest("1.1.0"), StandardCharsets.UTF_8),
                FileUtils.readJsonFile(manifest.getPath()));
        assertGoesOnToPrivacyPolicy(activity);
    }

    private String updateInfo(int androidVersion, String uniVersion, boolean forceUpdate) {
        return "{\"androidVersion\":" + androidVersion + ",\"uniVersion\":\"" + uniVersion + "\","
                + "\"forceUpdate\":" + forceUpdate + ",\"updateConent\":\"fixes\","
                + "\"androidUrl\":\"" + server.url("/app.apk") + "\","
                + "\"androidChannelUrl\":\"" + server.url("/channel/%s%s%s%.apk") + "\","
                + "\"zipUrl\":\"" + server.url("/www.zip") + "\"}";
    }

    private static byte[] webManifest(String versionName) {
        return ("{\"version\":{\"name\":\"" + versionName + "\"}}").getBytes(StandardCharsets.UTF_8);
    }

    private static byte[] zip(String name, byte[] content) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry(name));
            zip.write(content);
        }
        return bytes.toByteArray();
    }

    private static Activity launch() {
        return Robolectric.buildActivity(UpdateActivity.class).setup().get();
    }

    private static void assertGoesOnToPrivacyPolicy(Activity activity) {
        waitUntil(activity::isFinishing);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyPolicyActivity.class.getName(), next.getComponent().getClassName());
    }

    private static Dialog waitForDialog() {
        waitUntil(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog());
        return ShadowDialog.getLatestDialog();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The update check answers on OkHttp's thread and posts to the paused main looper. */
    static void waitUntil(BooleanSupplier condition) {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
