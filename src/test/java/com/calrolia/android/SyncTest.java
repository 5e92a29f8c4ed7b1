/*
 * Drives SplashScreen under Robolectric against KioskServer and checks what the app ends up with:
 * the activity it starts, the kiosk id in the server-host preferences, the database's collection
 * ids, the last-sync date and toasts. Each test builds the activity and polls the main looper with
 * waitUntil until a condition holds. It then calls settle, which runs four more seconds of looper
 * time and counts any further starts, so a late callback that opens a second screen is caught.
 * serverCollectionIds fetches the expected list over HTTP from the saved base URL, so it needs the
 * server up and must run before that URL is changed.
 */
package com.calrolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;

import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Collection_pojo;
import com.calrolia.android.serverHandler.App_Url;
import com.calrolia.android.stubs.kiosk.KioskServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** SplashScreen syncs a kiosk from the server into the database and opens the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    private Application app;

    @Before
    public void setUp() {
        KioskServer.startDefault();
        app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA);
    }

    @Test
    public void startSyncsDefaultKioskAndOpensMainScreen() throws Exception {
        Intent next = runSplash(new Intent(app, SplashScreen.class));
        assertEquals(MainActivity_Dynamic.class.getName(), next.getComponent().getClassName());
        assertEquals("YOUR_KIOSK_ID", savedKiosk());
        // Compared as ordered lists, so the tabs read back from the database must match the
        // server's answer in both content and order.
        assertEquals(serverCollectionIds("YOUR_KIOSK_ID"), storedCollectionIds());
        assertNotNull(Global_function.getLastSync(app));
        // Reads the "premium" key of the stored access tags; its value must have arrived through
        // the same first sync.
        assertEquals("com.calrolia.tag.premium", MyApplication.getInstance().getDatabase().getAccessTags().get("premium"));
    }

    @Test
    public void staleSyncRefreshesTheSavedKioskAndOpensTheMainScreenOnce() throws Exception {
        runSplash(new Intent(app, SplashScreen.class));
        // Keeps the current base URL but saves a different kiosk, so the next start should sync
        // "second-kiosk" rather than the default.
        Global_function.saveUrlSharePref(Global_function.getUpdatedCredentials(app).getUrl(), "second-kiosk");
        // 20 * 60 * 1000 = 1,200,000 ms, so the saved sync time is twenty minutes old, which this
        // test expects SplashScreen to treat as stale.
        Date old = new Date(System.currentTimeMillis() - 20 * 60 * 1000L);
        Global_function.setLastSync(app, old);
        Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class)).setup();
        // A last-sync date later than old shows that the refresh has run.
        waitUntil(() -> Global_function.getLastSync(app).after(old));
        // Exactly one start in the four settle seconds: the refresh opens the main screen once and
        // never a second time.
        assertEquals(1, settle());
        assertEquals(serverCollectionIds("second-kiosk"), storedCollectionIds());
    }

    @Test
    public void firstStartWithTheServerDownStopsOnceItsRequestsFail() throws Exception {
        KioskServer.setDown(true);
        try {
            // Cleared so that the count below holds only the toasts from this start.
            ShadowToast.reset();
            Robolectric.buildActivity(SplashScreen.class, new Intent(app, SplashScreen.class)).setup();
            // Four seconds of looper time must pass without any activity start.
            assertEquals("nothing stored to show", 0, settle());
            int toasts = ShadowToast.shownToastCount();
            assertTrue(toasts > 0);
            // Another four seconds must leave the toast count unchanged; a new toast would mean
            // requests were still being issued after the first ones failed.
            settle();
            assertEquals("no new requests", toasts, ShadowToast.shownToastCount());
        } finally {
            KioskServer.setDown(false);
        }
    }

    @Test
    public void viewLinkSwitchesToThatKiosk() throws Exception {
        runSplash(new Intent(app, SplashScreen.class));
        // Read before the switch; the next check needs the two kiosks to answer different
        // collections, or the final equality would prove nothing.
        List<String> second = serverCollectionIds("second-kiosk");
        assertTrue(!second.equals(storedCollectionIds()));

        // The kiosk id is the host of the deep link; setClass below points the intent at
        // SplashScreen while keeping this data.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("calrolia://second-kiosk"));
        Intent next = runSplash(view.setClass(app, SplashScreen.class));
        assertTrue(next.getBooleanExtra("isUrlScheme", false));
        assertEquals("second-kiosk", savedKiosk());
        assertEquals(second, storedCollectionIds());
    }

    @Test
    public void unreachableServerShowsToast() throws Exception {
        runSplash(new Intent(app, SplashScreen.class));
        List<String> stored = storedCollectionIds();
        int closedPort;
        // Binding port 0 lets the OS pick a free port, and closing the socket at once leaves it
        // unbound, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Same kiosk, unreachable base URL: every request from the next start fails.
        Global_function.saveUrlSharePref("http://127.0.0.1:" + closedPort + "/kiosk/", "YOUR_KIOSK_ID");
        ShadowToast.reset();

        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("calrolia://YOUR_KIOSK_ID"));
        Robolectric.buildActivity(SplashScreen.class, view.setClass(app, SplashScreen.class)).setup();
        // Waits for the error toast rather than for a started activity.
        waitUntil(() -> ShadowToast.showedToast("Something went wrong"));
        // The failed sync must leave the tabs from the first run untouched.
        assertEquals(stored, storedCollectionIds());
        // With tabs stored, the error opens the main screen once.
        assertEquals(1, settle());
    }

    /** Starts SplashScreen, returns the first activity it starts, then lets its late callbacks settle (it may start no other). */
    private Intent runSplash(Intent intent) throws Exception {
        Robolectric.buildActivity(SplashScreen.class, intent).setup();
        // Peeks, so the intent stays queued for getNextStartedActivity to take on the next line.
        waitUntil(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        // After the first start has been taken, a 0 here means no second start came in the next
        // four seconds.
        assertEquals(0, settle());
        return next;
    }

    /** Runs the main looper for 4 s; returns how many activities were started meanwhile. */
    private int settle() throws InterruptedException {
        // 40 rounds of 100 ms make the four seconds of looper time; the 20 ms real sleep gives
        // background threads wall time to post their results between rounds.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        int started = 0;
        while (shadowOf(app).getNextStartedActivity() != null) started++;
        return started;
    }

    /** Runs the main looper (and its 2 s redirect delay) until cond holds, at most 15 s. */
    private static void waitUntil(BooleanSupplier cond) throws InterruptedException {
        // The deadline is 15 s of wall-clock time, not looper time.
        long end = System.currentTimeMillis() + 15000;
        while (!cond.getAsBoolean()) {
            // Once the deadline passes, the test fails with "timed out" instead of looping
            // forever.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
    }

    private String savedKiosk() {
        // Gives null when no kiosk id has been saved.
        return Global_function.getDataFromServerHost(app).getString(Commons.KIOSK_ID, null);
    }

    private List<String> storedCollectionIds() {
        List<String> ids = new ArrayList<>();
        // Keeps the order getTabsView returns, which the comparisons with the server's list depend
        // on.
        for (Collection_pojo c : MyApplication.getInstance().getDatabase().getTabsView())
            ids.add(c.getCollection_id());
        return ids;
    }

    /** The collection ids the server answers for a kiosk, in order, on the app's saved base URL. */
    private List<String> serverCollectionIds(String kiosk) throws Exception {
        SharedPreferences prefs = Global_function.getDataFromServerHost(app);
        // Built from whatever base URL the app last saved, so the test asks the same server the
        // app used.
        String url = App_Url.getDocumentUrlMinified(prefs.getString(Commons.URL, null), kiosk);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            in.transferTo(out);
        }
        // Expects a JSON object whose "collections" array holds objects with a string "id"; a
        // missing key throws and fails the test.
        JSONArray collections = new JSONObject(out.toString("UTF-8")).getJSONArray("collections");
        List<String> ids = new ArrayList<>();
        for (int i = 0; i < collections.length(); i++)
            ids.add(collections.getJSONObject(i).getString("id"));
        return ids;
    }
}
