/*
 * Hosts the main screen: up to three collection tabs and a More tab built from the stored
 * collections, plus a two-level drawer whose inner panel shows settings, subscriptions or a
 * barcode scanner. buildTabs reads the collections, makes one fragment per visible slot and shows
 * the first. It reruns through updateNewView after inForeGround's sync, which is requested at most
 * once per SYNC_INTERVAL_DEFAULT milliseconds and whose reply is handed to Parser. Resume,
 * purchase and billing callbacks only mark document badges stale and refresh the visible list. The
 * scanner field is set only while the scanner panel runs, and stopScanner runs whenever that panel
 * closes so the camera is stopped.
 */
package com.calrolia.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calrolia.android.font.SansOpenRegularText;
import com.calrolia.android.fragments.AppFragment;
import com.calrolia.android.fragments.DocumentsFragment;
import com.calrolia.android.fragments.MoreFragment;
import com.calrolia.android.fragments.WebFragment;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.interfaces.JsonResultInterface;
import com.calrolia.android.interfaces.UpdateNewViewInterface;
import com.calrolia.android.java.DoubleDrawerView;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.navigationClasses.Setting;
import com.calrolia.android.navigationClasses.Subscription;
import com.calrolia.android.navigationClasses.ZbarScanner;
import com.calrolia.android.pojo.Collection_pojo;
import com.calrolia.android.pojo.CredentialsPojo;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pspdfkit.PspdfFragment;
import com.calrolia.android.serverHandler.App_Url;
import com.calrolia.android.serverHandler.Parser;
import com.calrolia.android.serverHandler.RequestCode;

import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/** Up to three collection tabs plus "more", search and the drawer (Settings, Subscriptions, scanner). */
public class MainActivity_Dynamic extends BaseActivity implements View.OnClickListener, UpdateNewViewInterface, JsonResultInterface {
    /**
     * The outer drawer holds the menu; the inner drawer shows one panel at a time, chosen by
     * openPanel.
     */
    public DoubleDrawerView doubleDrawerView;
    /**
     * Index i of TAB_IDS, tabViews and tabFragments belongs to one slot; slots 0 to 2 take
     * collections and slot 3 is always the More tab.
     */
    private final int[] TAB_IDS = {R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4};
    private final TextView[] tabViews = new TextView[4];
    /**
     * A null entry means the slot is hidden and taps on its tab view are ignored.
     */
    private final Fragment[] tabFragments = new Fragment[4];
    /**
     * Save action in the panel header; it is handed to Setting and shown only for the settings
     * panel.
     */
    private SansOpenRegularText tv_header_save;
    /**
     * Non-null only between startScanner and stopScanner; onRequestPermissionsResult uses it to
     * tell whether the scanner asked for a permission.
     */
    ZbarScanner scanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_dynamic);
        doubleDrawerView = findViewById(R.id.double_drawer);
        tv_header_save = findViewById(R.id.tv_header_save);
        // Each tab view gets this activity as its listener once, here; buildTabs later changes
        // only text and visibility.
        for (int i = 0; i < 4; i++) {
            tabViews[i] = findViewById(TAB_IDS[i]);
            tabViews[i].setOnClickListener(this);
        }
        for (int id : new int[]{R.id.double_drawer, R.id.fa_main_search, R.id.fa_main_menu, R.id.fa_header_back, R.id.tv_menu_settings, R.id.tv_menu_subscriptions, R.id.tv_menu_scanner})
            findViewById(id).setOnClickListener(this);
        buildTabs();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before refreshing, so one change causes one refresh.
        if (Global_function.publicationsChanged) {
            Global_function.publicationsChanged = false;
            refreshLists();
        }
    }

    private void buildTabs() {
        // Resets the static fragment instances before tabFragment asks for them again.
        setFragmentsNull();
        List<Collection_pojo> collections = MyApplication.getInstance().getDatabase().getAllCollections(bp);
        // Called before the slot loop, which reads isTab_show on these same objects.
        Global_function.isTabShowOrNot(collections, bp);
        // The first three stored collections hold the tab slots (a hidden one leaves its slot out);
        // More lists the shown collections after them, as MoreFragment does.
        boolean more = false;
        // More is shown when any collection past the third passes isTabDoc; with five collections
        // where only the fifth passes, the More tab still appears.
        for (int i = 3; i < collections.size(); i++) more |= Global_function.isTabDoc(collections.get(i), bp);
        int first = -1;
        for (int i = 0; i < 4; i++) {
            tabFragments[i] = null;
            // Slot i shows collection i only, and a hidden collection is not replaced by a later
            // one. Example: with A hidden and B, C, D shown, slot 0 is gone, B and C fill slots 1
            // and 2, and D can appear only under More.
            if (i < 3 && i < collections.size() && collections.get(i).isTab_show()) {
                tabFragments[i] = tabFragment(collections.get(i), i + 1);
                tabViews[i].setText(collections.get(i).getTitle());
            } else if (i == 3 && more) {
                MoreFragment moreFragment = MoreFragment.getInstance();
                moreFragment.updateBilling(bp);
                tabFragments[i] = moreFragment;
                tabViews[i].setText(Global_function.getLanguageText("more"));
            }
            // Every slot's visibility is set on each build, so a slot that was shown before and is
            // empty now gets hidden.
            tabViews[i].setVisibility(tabFragments[i] != null ? View.VISIBLE : View.GONE);
            // first ends as the lowest visible slot, which becomes the selected tab.
            if (first < 0 && tabFragments[i] != null) first = i;
        }
        // Back-stack entries left by the old tab fragments are popped before the new tab is shown.
        clearBackStack();
        if (first >= 0) {
            showTab(first);
        } else if (current() != null) {
            getSupportFragmentManager().beginTransaction().remove(current()).commitAllowingStateLoss();
        }
    }

    /**
     * pos is the 1-based slot number; for documents collections it picks one of the three per-slot
     * DocumentsFragment instances and is also passed in the arguments.
     */
    private Fragment tabFragment(Collection_pojo cp, int pos) {
        String type = cp.getCollection_type();
        Bundle args = new Bundle();
        Fragment fragment;
        if (Commons.DOCUMENTS.equals(type)) {
            DocumentsFragment df = pos == 1 ? DocumentsFragment.getInstance1() : pos == 2 ? DocumentsFragment.getInstance2() : DocumentsFragment.getInstance3();
            df.updateBilling(bp);
            args.putString("collection_id", cp.getCollection_id());
            args.putInt("pos", pos);
            fragment = df;
        } else if (Commons.DOCUMENTVIEW.equals(type)) {
            // Shows the first stored document of the collection in ORDER, latest date_valid_from
            // first; the collection must hold at least one document, since get(0) on an empty list
            // throws.
            Documents_pojo dp = MyApplication.getInstance().getDatabase().getParticularDocuments(Commons.DOCUMENTVIEW, cp.getCollection_id()).get(0);
            Global_function.updateDocument(dp);
            args.putParcelable(Commons.OBJECT, dp);
            args.putBoolean("home", true);
            fragment = PspdfFragment.getInstanceTab();
        } else {
            // Web and app collections get the collection through their constructors and return
            // without arguments; any type other than documents, documentview or webview gets an
            // AppFragment.
            return "webview".equals(type) ? new WebFragment(cp) : new AppFragment(cp);
        }
        fragment.setArguments(args);
        return fragment;
    }

    private void showTab(int index) {
        // commitAllowingStateLoss lets this run from callbacks that arrive after the state is
        // saved, where commit would throw; a switch made then is not kept in the saved state.
        getSupportFragmentManager().beginTransaction().replace(R.id.frame_container, tabFragments[index]).commitAllowingStateLoss();
        for (int i = 0; i < 4; i++) {
            boolean selected = i == index;
            // Only the selected tab gets the highlight background and white text; 0 clears the
            // background of the others.
            tabViews[i].setBackgroundColor(selected ? ContextCompat.getColor(this, R.color.shell_tab_selected) : 0);
            tabViews[i].setTextColor(selected ? 0xFFFFFFFF : ContextCompat.getColor(this, R.color.shell_text));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        for (int i = 0; i < 4; i++) {
            // A tap on a hidden slot matches no other id below, so nothing happens.
            if (id == TAB_IDS[i] && tabFragments[i] != null) {
                clearBackStack();
                showTab(i);
                return;
            }
        }
        if (id == R.id.fa_main_search) {
            startActivity(new Intent(this, SearchActivity.class));
        } else if (id == R.id.fa_main_menu) {
            doubleDrawerView.openOuterDrawer();
        } else if (id == R.id.fa_header_back) {
            closeInnerPanel();
        } else if (id == R.id.double_drawer) {
            // a tap beside the panels closes the drawer, and a running scanner with it
            stopScanner();
            doubleDrawerView.closeOuterDrawer();
        } else if (id == R.id.tv_menu_settings) {
            Setting.getInstance().setInfo(this, doubleDrawerView, tv_header_save);
            // The save action appears only if the advanced settings block is already visible when
            // the panel opens.
            openPanel(R.id.sv_panel_settings, R.string.shell_settings, findViewById(R.id.ll_settings_advance).getVisibility() == View.VISIBLE);
        } else if (id == R.id.tv_menu_subscriptions) {
            Subscription.getInstance().handleView(this, doubleDrawerView);
            openPanel(R.id.list_subscription, R.string.shell_subscriptions, false);
        } else if (id == R.id.tv_menu_scanner) {
            // The panel opens before the scanner starts; content_frame is the view that
            // stopScanner empties.
            openPanel(R.id.content_frame, R.string.shell_scanner, false);
            startScanner();
        }
    }

    private void openPanel(int panelId, int titleRes, boolean showSave) {
        ((TextView) findViewById(R.id.tv_header_panel_title)).setText(titleRes);
        tv_header_save.setVisibility(showSave ? View.VISIBLE : View.GONE);
        doubleDrawerView.openInnerDrawer(findViewById(panelId));
    }

    private void startScanner() {
        // Stops any running scanner first, so a second tap does not leave the previous one
        // running.
        stopScanner();
        scanner = ZbarScanner.getInstance();
        scanner.handleView(this, doubleDrawerView);
    }

    private void stopScanner() {
        // Must run before scanner is cleared, because inBackGroundFunctionality reads the field to
        // stop the camera.
        inBackGroundFunctionality();
        scanner = null;
        ((ViewGroup) findViewById(R.id.content_frame)).removeAllViews();
    }

    private void closeInnerPanel() {
        stopScanner();
        doubleDrawerView.closeInnerDrawer();
    }

    @Override
    public void onBackPressed() {
        // Back closes the innermost open layer first: the panel, then the drawer, then the default
        // behaviour.
        if (doubleDrawerView.isInnerDrawerOpen()) {
            closeInnerPanel();
        } else if (doubleDrawerView.isOuterDrawerOpen()) {
            doubleDrawerView.closeOuterDrawer();
        } else {
            super.onBackPressed();
        }
    }

    public void synchronisedView(JSONObject response) {
        new Parser(this, response, this, false).execute();
    }

    @Override
    public void updateNewView() {
        // A rebuild can be requested after the activity has begun closing; fragment changes then
        // are skipped.
        if (!isFinishing() && !isDestroyed()) buildTabs();
    }

    /**
     * Clears every static fragment instance that tabFragment and buildTabs fetch through
     * getInstance calls.
     */
    public void setFragmentsNull() {
        DocumentsFragment.setInstance1();
        DocumentsFragment.setInstance2();
        DocumentsFragment.setInstance3();
        MoreFragment.setInstance();
        PspdfFragment.setInstanceTab();
    }

    private void refreshLists() {
        // The badge flags of all three slots are set, but only the fragment now on screen is
        // refreshed at once.
        DocumentsFragment.isBadgeUpdate1 = DocumentsFragment.isBadgeUpdate2 = DocumentsFragment.isBadgeUpdate3 = true;
        if (current() instanceof DocumentsFragment) ((DocumentsFragment) current()).refreshList();
    }

    private Fragment current() {
        // The fragment now in the tab container, or null when none has been added.
        return getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private void clearBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        // popBackStackImmediate throws once the state is saved, so the pop is skipped then and the
        // entries stay until a later call.
        if (fm.getBackStackEntryCount() > 0 && !fm.isStateSaved())
            fm.popBackStackImmediate(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    @Override
    public void inForeGround() {
        Date lastSync = Global_function.getLastSync(this);
        // Sync is throttled: with SYNC_INTERVAL_DEFAULT of, say, 600000 ms and a last sync 300000
        // ms ago, it returns; with no recorded sync it always requests.
        if (lastSync != null && System.currentTimeMillis() - lastSync.getTime() < Commons.SYNC_INTERVAL_DEFAULT) return;
        CredentialsPojo credentials = Global_function.getUpdatedCredentials(this);
        // The reply comes back to JsonResultSuccess or JsonResultError with
        // RequestCode.Synchronizing.
        Global_function.getServiceHandler().getJsonObjReq(this, this, App_Url.getDocumentUrlMinified(credentials.getUrl(), credentials.getKiosk_id()), RequestCode.Synchronizing, false, null);
    }

    @Override
    public void inBackGroundFunctionality() {
        // Called on going to the background and by stopScanner; with no scanner running it does
        // nothing.
        if (scanner != null) scanner.stopCamera();
    }

    @Override
    public void JsonResultSuccess(JSONObject jsonObject, RequestCode requestCode) {
        // Every successful request is treated as a sync response; requestCode is not checked.
        synchronisedView(jsonObject);
    }

    /**
     * Failed requests are dropped, and the tabs keep showing the stored data.
     */
    @Override
    public void JsonResultError(JSONObject jsonObject, RequestCode requestCode) { }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // While a subscription purchase runs, its result goes only to Subscription and super is
        // skipped.
        if (Subscription.getInstance().isSubscribing) {
            Subscription.getInstance().onActivityResult(requestCode, resultCode, data);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // The reader tab's purchase flow reports here, not to the fragment.
            if (current() instanceof PspdfFragment) current().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty result array, as when the request is cancelled, counts as denied; otherwise
        // every entry must be granted.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) granted &= result == PackageManager.PERMISSION_GRANTED;
        // The scanner restarts only if it asked for this permission and its panel is still open;
        // otherwise the result is ignored.
        if (scanner != null && requestCode == scanner.PERMISSION_ALL && granted && doubleDrawerView.isInnerDrawerOpen()) {
            startScanner();
        }
    }

    @Override
    protected void onProductPurchasedMethod(@NonNull String productId, @Nullable TransactionDetails details) {
        // A purchase refreshes the document lists only; the tabs are not rebuilt.
        refreshLists();
    }

    @Override
    protected void onPurchaseHistoryRestoredMethod() { }

    @Override
    protected void onBillingErrorMethod(int errorCode, @Nullable Throwable error) { }

    @Override
    protected void onBillingInitializedMethod(BillingProcessor processor) {
        // Refreshes the lists again once bp has initialized.
        refreshLists();
    }
}
