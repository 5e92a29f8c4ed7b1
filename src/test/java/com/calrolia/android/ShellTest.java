/*
 * Drives the main activity through its tabs, settings, subscriptions, scanner and foreground sync
 * against the sample kiosk from KioskServer. It also holds the static helpers kiosk, fetch, idle
 * and waitFor that ListsTest and ReaderTest import. setUp clears the once-per-foreground flag,
 * reports the process as foreground and saves stub credentials. It then builds the activity with
 * no tabs shown and applies the kiosk until the first tab reads News. Billing runs through
 * ShadowBilling, whose static SUBSCRIBED set the tests fill and tearDown clears, and the scanner
 * view is shadowed as well.
 */
package com.calrolia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.*;
import android.widget.*;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.calrolia.android.fragments.*;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.navigationClasses.Subscription;
import com.calrolia.android.stubs.ShadowZBarScannerView;
import com.calrolia.android.stubs.kiosk.KioskServer;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import me.dm7.barcodescanner.zbar.Result;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.*;
import org.robolectric.shadows.*;

/** Main screen, settings, subscriptions, scanner, foreground sync; sample kiosk over HTTP. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@Config(shadows = {ShadowZBarScannerView.class, ShellTest.ShadowBilling.class}, instrumentedPackages = "com.anjlab.android.iab.v3")
public class ShellTest {
    /** Play billing is absent here; only this test marks a subscription as bought. */
    @Implements(BillingProcessor.class)
    public static class ShadowBilling {
        /**
         * The set is static and shared by every test, which is why tearDown empties it.
         * isInitialized reports true only while it holds a product, so billing looks uninitialized
         * otherwise.
         */
        static final Set<String> SUBSCRIBED = new HashSet<>();

        @Implementation
        public boolean isInitialized() {
            return !SUBSCRIBED.isEmpty();
        }

        @Implementation
        public boolean isSubscribed(String productId) {
            return SUBSCRIBED.contains(productId);
        }
    }

    private Application app;
    private MainActivity_Dynamic activity;
    private String base;

    @Before
    public void setUp() throws Exception {
        base = KioskServer.httpBase();
        app = RuntimeEnvironment.getApplication();
        // Clearing the flag lets the first focus change in a test start a sync.
        BaseActivity.isApiRun = false;
        setForeground(true);
        Global_function.saveUrlSharePref(base, "YOUR_KIOSK_ID");
        activity = Robolectric.buildActivity(MainActivity_Dynamic.class).setup().get();
        // Before any sync, no collection tab is shown.
        assertEquals(View.GONE, tab(1).getVisibility());
        activity.synchronisedView(kiosk());
        waitFor(() -> "News".equals(tab(1).getText().toString()));
    }

    @After
    public void tearDown() {
        ShadowBilling.SUBSCRIBED.clear();
    }

    @Test
    public void mainScreenShowsThreeCollectionTabsAndMore() {
        assertEquals("Magazines", tab(2).getText().toString());
        assertEquals("Reader", tab(3).getText().toString());
        // The fourth tab's label comes from the language text "more", not from the kiosk.
        assertEquals(Global_function.getLanguageText("more"), tab(4).getText().toString());
        assertTrue(shown() instanceof DocumentsFragment);
        tab(4).performClick();
        idle();
        assertTrue(shown() instanceof MoreFragment);
        tab(1).performClick();
        idle();
        assertTrue(shown() instanceof DocumentsFragment);
        activity.findViewById(R.id.fa_main_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void settingsSwitchKioskFailAndReset() {
        // The advanced entry reveals the server host and kiosk id fields together with the save
        // action.
        openPanel(R.id.tv_menu_settings);
        activity.findViewById(R.id.rl_navigation_setting_advanced).performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_header_save).getVisibility());
        // Saving another kiosk id on the same server syncs that kiosk. It has two collections, so
        // tabs 3 and 4 stay hidden and the new id is stored in the credentials.
        save(base, "second-kiosk");
        waitFor(() -> "Second News".equals(tab(1).getText().toString()));
        assertEquals("Second Web", tab(2).getText().toString());
        assertEquals(View.GONE, tab(3).getVisibility());
        assertEquals(View.GONE, tab(4).getVisibility());
        assertEquals("second-kiosk", Global_function.getUpdatedCredentials(app).getKiosk_id());

        // When the server address fails, an alert dialog shows the request error.
        save("http://127.0.0.1:1/kiosk/", "second-kiosk");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        assertEquals("Request failed: not found 404", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();

        // The default server is started before the reset so the sync that follows can succeed.
        // Empty host and id bring back the default kiosk id and a URL other than the test base.
        KioskServer.startDefault();
        save("", "");
        waitFor(() -> "News".equals(tab(1).getText().toString()));
        assertEquals("YOUR_KIOSK_ID", Global_function.getUpdatedCredentials(app).getKiosk_id());
        assertNotEquals(base, Global_function.getUpdatedCredentials(app).getUrl());

        // Confirming the reset dialog clears the stored tabs and finishes the activity.
        activity.findViewById(R.id.rl_reset_setting).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(0, MyApplication.getInstance().getDatabase().getTabsView().size());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void subscriptionsListOffersAndToastWhenSubscribed() throws Exception {
        // Monthly is marked bought before the panel opens. Its row (position 1) then shows the
        // already-subscribed toast instead of buying, while the yearly row at position 2 starts a
        // subscription.
        ShadowBilling.SUBSCRIBED.add("com.calrolia.sub.monthly");
        openPanel(R.id.tv_menu_subscriptions);
        ListView lv = activity.findViewById(R.id.list_subscription);
        assertEquals(View.VISIBLE, lv.getVisibility());
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        View monthly = lv.getAdapter().getView(1, null, lv);
        assertEquals("Monthly", ((TextView) monthly.findViewById(R.id.tv_subscription_title)).getText().toString());
        monthly.performClick();
        assertEquals(Global_function.getLanguageText(Commons.ALREADY_SUBSCRIPTION), ShadowToast.getTextOfLatestToast());
        lv.getAdapter().getView(2, null, lv).performClick();
        assertTrue(Subscription.getInstance().isSubscribing);

        // Offline, the offers stored by the start's subscription request are listed.
        Global_function.updateSubscriptionOnLocalDb(fetch("subscriptions"), MyApplication.getInstance().getDatabase(), app);
        Global_function.saveUrlSharePref("http://127.0.0.1:1/kiosk/", "YOUR_KIOSK_ID");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        lv.setAdapter(null);
        openPanel(R.id.tv_menu_subscriptions);
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
        assertEquals("Yearly", ((TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_subscription_title)).getText().toString());
    }

    @Test
    public void scannedKioskIdIsSavedAndSynced() {
        // Storage is granted beforehand. Opening the scanner still requests a permission set that
        // includes the camera.
        shadowOf(app).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        openPanel(R.id.tv_menu_scanner);
        String[] asked = shadowOf(activity).getLastRequestedPermission().requestedPermissions;
        assertTrue("the camera is asked for", Arrays.asList(asked).contains(android.Manifest.permission.CAMERA));
        shadowOf(app).grantPermissions(android.Manifest.permission.CAMERA);
        // new int[n] is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is answered as granted.
        activity.onRequestPermissionsResult(activity.scanner.PERMISSION_ALL, asked, new int[asked.length]);
        // The scanner view is added as the single child of content_frame, inside the inner drawer.
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
        assertTrue(activity.doubleDrawerView.isInnerDrawerOpen());
        Result result = new Result();
        result.setContents("second-kiosk");
        // A scan result's contents are saved as the kiosk id. The inner drawer closes and that
        // kiosk is synced.
        activity.scanner.handleResult(result);
        assertEquals("second-kiosk", Global_function.getUpdatedCredentials(app).getKiosk_id());
        assertFalse(activity.doubleDrawerView.isInnerDrawerOpen());
        waitFor(() -> "Second News".equals(tab(1).getText().toString()));
        // A click on the drawer view removes the scanner and leaves the outer drawer closed.
        activity.doubleDrawerView.performClick();
        assertEquals(0, ((ViewGroup) activity.findViewById(R.id.content_frame)).getChildCount());
        assertFalse(activity.doubleDrawerView.isOuterDrawerOpen());
    }

    @Test
    public void foregroundSyncRunsOncePerForegroundPeriod() throws Exception {
        // The last sync is set two hours back, so the first focus change syncs. A second focus
        // change in the same foreground period does not, even after the date is set back again.
        // About 0.5 s of idle-and-sleep rounds (25 × 20 ms) confirms the date stays unchanged.
        Date old = new Date(System.currentTimeMillis() - 2 * 60 * 60 * 1000L);
        Global_function.setLastSync(app, old);
        focusChange();
        waitFor(() -> Global_function.getLastSync(app).after(old));

        Global_function.setLastSync(app, old);
        focusChange();
        for (int i = 0; i < 25; i++) {
            idle();
            Thread.sleep(20);
        }
        assertEquals(old, Global_function.getLastSync(app));

        // In the background a focus change does not set isApiRun. After returning to the
        // foreground, the next focus change syncs again.
        setForeground(false);
        focusChange();
        assertFalse(BaseActivity.isApiRun);
        setForeground(true);
        focusChange();
        waitFor(() -> Global_function.getLastSync(app).after(old));
    }

    private void focusChange() {
        activity.onWindowFocusChanged(true);
        // 1100 ms of looper time also runs tasks posted with delays up to that length after the
        // focus change.
        shadowOf(Looper.getMainLooper()).idleFor(1100, TimeUnit.MILLISECONDS);
    }

    private void setForeground(boolean foreground) {
        // The shadowed ActivityManager reports a single process for this package. Its importance
        // is foreground or cached.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 1, new String[]{app.getPackageName()});
        info.importance = foreground ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND : ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));
    }

    private void openPanel(int menuEntry) {
        // The menu button opens the navigation panel first; only then is the entry clicked.
        activity.findViewById(R.id.fa_main_menu).performClick();
        activity.findViewById(menuEntry).performClick();
        idle();
    }

    private void save(String host, String kiosk) {
        ((EditText) activity.findViewById(R.id.et_setting_server_host)).setText(host);
        ((EditText) activity.findViewById(R.id.et_setting_kiosk_uuid)).setText(kiosk);
        activity.findViewById(R.id.tv_header_save).performClick();
    }

    private TextView tab(int n) {
        // n is 1-based, so tab(4) is tab_4. Any n outside 1 to 4 throws
        // ArrayIndexOutOfBoundsException.
        return activity.findViewById(new int[]{R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4}[n - 1]);
    }

    private androidx.fragment.app.Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /** The sample kiosk as the server serves it over HTTP. */
    static JSONObject kiosk() throws Exception {
        // This is the response the tests apply through synchronisedView, fetched with minified=1.
        return fetch("documents?minified=1");
    }

    static JSONObject fetch(String path) throws Exception {
        // The path is always built on the stub's base with the same fixed kiosk id, whatever
        // credentials are saved. The whole body is read as UTF-8 and parsed as one JSON object.
        try (InputStream in = new URL(KioskServer.httpBase() + "YOUR_KIOSK_ID/" + path).openStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    static void idle() {
        // Runs only main-looper tasks that are already due; delayed tasks wait for idleFor.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds (10 s at most); async tasks run on real threads. */
    static void waitFor(BooleanSupplier condition) {
        // There are at most 500 rounds of idling plus a 20 ms sleep, about 10 s, so work on real
        // background threads can finish. The final idle and assert fail the test if the condition
        // never holds.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        idle();
        assertTrue(condition.getAsBoolean());
    }
}
