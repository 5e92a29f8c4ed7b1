/*
 * A static helper hub for the kiosk app. It wraps two preference files, sends the access-tag and
 * purchase requests, stores server JSON in the local database, checks network and permissions,
 * manages publication files and the AES key, and decides whether a document may be read or a
 * collection tab shown. Opening a document runs updateDocument, then openPdf, which downloads the
 * file if needed, then startReader. Access checks join the stored access tags (name to product id)
 * with the purchase flags written by addIaAppPurchase. Most methods reach shared state through
 * MyApplication.getInstance(), so they expect the application to exist already.
 */
package com.calrolia.android.global;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.core.content.ContextCompat;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.databases.RealmController;
import com.calrolia.android.encryption.KeyStoreWrapper;
import com.calrolia.android.global.utils.DateUtils;
import com.calrolia.android.imageLoader.ImageLoader;
import com.calrolia.android.interfaces.JsonResultInterface;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Collection_pojo;
import com.calrolia.android.pojo.CredentialsPojo;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pojo.Elements_pojo;
import com.calrolia.android.pojo.Subscription_pojo;
import com.calrolia.android.pspdfkit.PsdpdfKit;
import com.calrolia.android.serverHandler.App_Url;
import com.calrolia.android.serverHandler.DownloadFileTask;
import com.calrolia.android.serverHandler.JsonRequestHandler;
import com.calrolia.android.serverHandler.RequestCode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.SecretKey;

public class Global_function {

    /**
     * A separate file holding only the server URL and kiosk id, so clearServerSharedPref forgets
     * the server without touching the other settings.
     */
    private static final String SERVER_PREFS = "server_host";
    /**
     * The same file name KioskPreferences uses, so clearAllSharePref also removes the kiosk styles
     * and settings along with the last sync time and purchase flags.
     */
    private static final String MAIN_PREFS = "kiosk_prefs";
    /**
     * Stored as epoch milliseconds. When absent, getLastSync reports no sync yet.
     */
    private static final String LAST_SYNC = "last_sync";
    /**
     * English texts keyed by the ids that getLanguageText receives; it is filled once by the
     * static block below.
     */
    private static final Map<String, String> TEXTS = new HashMap<>();
    /**
     * One request handler shared by every server call in the app.
     */
    private static final JsonRequestHandler serviceHandler = new JsonRequestHandler();
    /**
     * Created on first use by getImageLoader.
     */
    private static ImageLoader imageLoader;
    /** Set after a purchase; the publication lists are rebuilt from the DB when next shown. */
    public static boolean publicationsChanged;

    static {
        // A flat list of pairs: each even index is a key and the next index is its text. The array
        // must keep an even length, or the loop reads past its end.
        String[] t = {"more", "More", "internet_connection", "No internet connection", "load_doc", "Loading document...",
                "connection", "Connection", "loggedInAs", "Logged in as", "loadedPublications", "Loaded publications",
                "availablePublications", "Available publications", "version", "Version", "apnsToken", "Push token",
                "advanced", "Advanced", "serverHost", "Server host", "kioskUUID", "Kiosk UUID",
                "resetSettings", "Reset settings", Commons.ALREADY_SUBSCRIPTION, "You are already subscribed"};
        for (int i = 0; i < t.length; i += 2)
            TEXTS.put(t[i], t[i + 1]);
    }

    //region preferences
    public static SharedPreferences getDataFromServerHost(Context context) {
        return context.getSharedPreferences(SERVER_PREFS, Context.MODE_PRIVATE);
    }

    public static SharedPreferences getSharedPreferences(Context context) {
        return context.getSharedPreferences(MAIN_PREFS, Context.MODE_PRIVATE);
    }

    public static void saveUrlSharePref(String url, String kioskId) {
        // Writes through the application instance, so no activity is needed. apply() saves in the
        // background.
        getDataFromServerHost(MyApplication.getInstance()).edit().putString(Commons.URL, url).putString(Commons.KIOSK_ID, kioskId).apply();
    }

    public static CredentialsPojo getUpdatedCredentials(Context context) {
        SharedPreferences prefs = getDataFromServerHost(context);
        // Missing values come back as empty strings, never null, which is why callers check them
        // with getValue.
        return new CredentialsPojo(prefs.getString(Commons.URL, ""), prefs.getString(Commons.KIOSK_ID, ""));
    }

    public static void clearServerSharedPref() {
        getDataFromServerHost(MyApplication.getInstance()).edit().clear().apply();
    }

    public static void clearAllSharePref() {
        getSharedPreferences(MyApplication.getInstance()).edit().clear().apply();
    }

    public static Date getLastSync(Context context) {
        long time = getSharedPreferences(context).getLong(LAST_SYNC, -1);
        // -1 marks a value never set, since a stored timestamp is not negative. The result is null
        // until the first setLastSync.
        return time < 0 ? null : new Date(time);
    }

    public static void setLastSync(Context context, Date date) {
        // Only the epoch milliseconds are kept, and date must not be null.
        getSharedPreferences(context).edit().putLong(LAST_SYNC, date.getTime()).apply();
    }

    /** Records a purchase made on this device: pref flag "type_productId" = value. */
    public static void addIaAppPurchase(String productId, String type, String value) {
        // For example, addIaAppPurchase("p1", "purchase", "true") writes purchase_p1 = true, which
        // is the key and value hasAccessTagsIap later checks.
        getSharedPreferences(MyApplication.getInstance()).edit().putString(type + "_" + productId, value).apply();
    }
    //endregion

    //region server
    public static JsonRequestHandler getServiceHandler() {
        return serviceHandler;
    }

    public static void accessTagsIapApi(Context context, JsonResultInterface callback) {
        // Nothing to ask before a server is saved; displaySplashScreen asks again once it is.
        if (getValue(getDataFromServerHost(context).getString(Commons.URL, "")))
            getServiceHandler().getJsonObjReq(callback, context, App_Url.accesstagsUrl(context), RequestCode.accessTags, false, "");
    }

    /** Stores the access tags as name -> product id. */
    public static void addAccessTagsIap(JSONObject json) {
        // A missing access_tags array leaves the map empty, and that empty map is still passed to
        // saveAccessTags.
        JSONArray array = json.optJSONArray(Commons.ACCESS_TAGS);
        Map<String, String> tags = new LinkedHashMap<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject tag = array.optJSONObject(i);
            // Keyed by tag name, so a repeated name keeps the last product id. LinkedHashMap keeps
            // the server's order.
            tags.put(tag.optString("name"), tag.optString("gp_product_id"));
        }
        MyApplication.getInstance().getDatabase().saveAccessTags(tags);
    }

    /** The "android" block becomes the terms entry, then every subscription is stored. */
    public static void updateSubscriptionOnLocalDb(JSONObject json, DatabaseHelper databaseHelper, Context context) {
        JSONObject android = json.optJSONObject("android");
        if (android != null) {
            // The terms entry is the only one saved with the true flag. Its title is the
            // android.text string, or an empty string when that key is missing or null.
            Subscription_pojo terms = new Subscription_pojo();
            terms.setTitle(hasJsonString(android, "text"));
            databaseHelper.addSubscription(terms, true);
        }
        JSONArray array = json.optJSONArray(Commons.SUBSCRIPTIONS);
        for (int i = 0; array != null && i < array.length(); i++) {
            try {
                // An entry that is not an object throws JSONException, which is logged and
                // skipped, so one bad subscription does not stop the rest.
                databaseHelper.addSubscription(new Subscription_pojo(array.getJSONObject(i)), false);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static void updatePurchaseOnServer(Context context, TransactionDetails details) {
        if (details == null)
            return;
        // Sent with a null callback, so no reply is handled in this class. A null details object
        // sends nothing.
        getServiceHandler().getJsonObjReq(null, context, App_Url.getPurchaseUrl(context, details.productId, details.orderId), RequestCode.purchase, false, "");
    }

    public static String hasJsonString(JSONObject json, String key) {
        // Turns both a missing key and a JSON null into an empty string; optString on its own
        // would give the text "null" for a JSON null.
        return json.isNull(key) ? "" : json.optString(key);
    }
    //endregion

    //region device
    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Having no ConnectivityManager or no active network counts as offline.
        return info != null && info.isConnected();
    }

    public static String checkNetworkType(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnected())
            return "No connection";
        // Any connected network that is not Wi-Fi, such as Ethernet, is reported as Mobile.
        return info.getType() == ConnectivityManager.TYPE_WIFI ? "WiFi" : "Mobile";
    }

    private static NetworkInfo activeNetwork(Context context) {
        // A null context yields null network info, so both callers report that there is no
        // connection.
        ConnectivityManager cm = context == null ? null : (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean checkStoragePermission(Context context) {
        // All three permissions must be granted, camera included; the first denied one makes the
        // result false.
        for (String p : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA})
            if (ContextCompat.checkSelfPermission(context, p) != PackageManager.PERMISSION_GRANTED)
                return false;
        return true;
    }

    public static void getScreenSize(Activity activity) {
    }

    public static void keyboardClose(Activity activity) {
        if (activity == null)
            return;
        ((InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .hideSoftInputFromWindow(activity.getWindow().getDecorView().getWindowToken(), 0);
    }

    public static void visibilityHide(View view) {
        if (view != null)
            view.setVisibility(View.GONE);
    }

    public static void visibilityVisible(View view) {
        if (view != null)
            view.setVisibility(View.VISIBLE);
    }

    /**
     * A synchronized lazy singleton. It holds the application context, not the caller's, so the
     * loader never keeps an activity alive.
     */
    public static synchronized ImageLoader getImageLoader(Context context) {
        if (imageLoader == null)
            imageLoader = new ImageLoader(context.getApplicationContext());
        return imageLoader;
    }
    //endregion

    //region texts and values
    public static boolean getValue(String value) {
        // Null, empty and whitespace-only strings count as no value; for example, "  " gives false
        // and " a" gives true.
        return value != null && value.trim().length() > 0;
    }

    public static String getLanguageText(String key) {
        String text = TEXTS.get(key);
        // An unknown key returns the key itself, so a missing text shows its id instead of null.
        return text != null ? text : key;
    }

    public static String fetchDocumentPrice(Documents_pojo documents_pojo) {
        // A blank price shows the label Buy instead.
        return getValue(documents_pojo.getPrice()) ? documents_pojo.getPrice() : "Buy";
    }
    //endregion

    //region local files
    public static File getFilePath() {
        // All downloaded PDFs live in this folder, named <document_id>.pdf as updateDocument
        // expects.
        return new File(MyApplication.getInstance().getFilesDir(), "publications");
    }

    public static String getBlurredPagePath(String pdfPath) {
        // For example, /x/12.pdf becomes /x/12_blurred.pdf. A path not ending in .pdf just gets
        // _blurred.pdf appended, and blank input gives an empty string.
        return getValue(pdfPath) ? pdfPath.replaceFirst("\\.pdf$", "") + "_blurred.pdf" : "";
    }

    public static File createPdfTempFile() {
        File dir = MyApplication.getInstance().getCacheDir();
        try {
            // createTempFile creates a file with a unique name in the cache folder. If that fails,
            // a name built from nanoTime is returned and the file is not created.
            return File.createTempFile("download", ".pdf", dir);
        } catch (IOException e) {
            return new File(dir, "download" + System.nanoTime() + ".pdf");
        }
    }

    public static SecretKey encryptKey() {
        // Each call builds a new wrapper, but all wrappers read the same key file, so the key is
        // the same.
        return new KeyStoreWrapper(MyApplication.getInstance()).getAesKeyData();
    }

    public static boolean deletePdfsFromLocal(File file) {
        // Returns false when the file was not deleted, for example when it does not exist.
        return file.delete();
    }

    public static void clearAllDataFromLocal() {
        File[] files = getFilePath().listFiles();
        // listFiles returns null when the folder is missing, which makes this a no-op. Only the
        // folder's direct entries are deleted.
        for (int i = 0; files != null && i < files.length; i++)
            files[i].delete();
    }

    public static void deleteAllDataFromAllTables(Context context) {
        MyApplication.getInstance().getDatabase().deleteAllTables();
    }
    //endregion

    //region documents
    /** Sets pdf_path and downloaded from whether the document's local file exists. */
    public static void updateDocument(Documents_pojo documents_pojo) {
        File file = new File(getFilePath(), documents_pojo.getDocument_id() + ".pdf");
        // A zero-length file counts as not downloaded, so an empty file on disk leads to a fresh
        // download.
        boolean exists = file.isFile() && file.length() > 0;
        documents_pojo.setPdf_path(exists ? file.getAbsolutePath() : null);
        documents_pojo.setDownloaded(exists);
    }

    public static List<Documents_pojo> getPdfList(String text, DatabaseHelper databaseHelper) {
        // Blank search text returns an empty list without querying the database.
        if (!getValue(text))
            return new ArrayList<>();
        // Only documents within their valid-from/until dates, as the lists show them.
        List<Documents_pojo> list = databaseHelper.searchDocuments(text.trim());
        // removeIf needs searchDocuments to return a list that can be changed.
        list.removeIf(dp -> !DateUtils.isDateValid(dp.getDate_valid_from(), dp.getDate_valid_until()));
        return list;
    }

    public static void openPdf(final Context context, Documents_pojo documents_pojo, int mode) {
        // The download state is refreshed first, so a file deleted since the last check is fetched
        // again rather than opened.
        updateDocument(documents_pojo);
        if (documents_pojo.isDownloaded()) {
            startReader(context, documents_pojo);
        } else if (!isNetworkAvailable(context)) {
            AlertDialogs.getToastMessage(context, getLanguageText("internet_connection"));
        } else {
            // The reader opens from the task's callback, using the document the task passes back.
            new DownloadFileTask(context, (path, progressBar, doc) -> startReader(context, doc), null, documents_pojo, true, null).execute();
        }
    }

    private static void startReader(Context context, Documents_pojo documents_pojo) {
        Intent intent = new Intent(context, PsdpdfKit.class);
        intent.putExtra(Commons.DOCUMENTS, documents_pojo);
        // A non-activity context, such as the application, needs NEW_TASK, or startActivity
        // throws.
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static void refreshPublications() {
        publicationsChanged = true;
    }

    /** Page ranges like "2-3", "3" or "1,4-5" (1-based); "" or a malformed part matches no page. */
    private static boolean isPageInRange(String range, int page) {
        // For "1,4-5" and page 4, the part "1" gives bounds [1], and 4 is above 1. The part "4-5"
        // gives 4 ≤ 4 ≤ 5, so the result is true.
        for (String part : range.split(",")) {
            String[] bounds = part.trim().split("-");
            try {
                // A single number such as "3" splits to one bound, which serves as both the lower
                // and upper end.
                if (page >= Integer.parseInt(bounds[0].trim()) && page <= Integer.parseInt(bounds[bounds.length - 1].trim()))
                    return true;
            } catch (NumberFormatException ignored) {
            }
        }
        return false;
    }

    public static boolean isSplitBlurredPage(Documents_pojo documents_pojo, int pageNo) {
        // pageNo is compared as given against the 1-based premium blurred range.
        return isPageInRange(documents_pojo.getMagazine_premium_blurred_page_range(), pageNo);
    }

    public static boolean isTeaserVisible(Documents_pojo documents_pojo) {
        // Uses the document's own current page number against its teaser range.
        return isPageInRange(documents_pojo.getMagazine_page_teaser_page_range(), documents_pojo.getPage_no());
    }

    public static List<Elements_pojo> getElementList(int pageNo, String documentId) {
        List<Elements_pojo> list = new ArrayList<>();
        String json = RealmController.getElementsJson(documentId);
        // When no JSON is stored for the document, the result is an empty list.
        if (json == null)
            return list;
        try {
            // The stored JSON is an object keyed by page number as text; for example, {"3":[...]}
            // holds page 3's elements. Entries that are not objects are skipped.
            JSONArray array = new JSONObject(json).optJSONArray(String.valueOf(pageNo));
            for (int i = 0; array != null && i < array.length(); i++)
                if (array.optJSONObject(i) != null)
                    list.add(new Elements_pojo(array.optJSONObject(i)));
        } catch (JSONException e) {
            // If the stored string cannot be parsed, the error is logged and the list comes back
            // empty.
            e.printStackTrace();
        }
        return list;
    }
    //endregion

    //region access
    /** true when one of the document's access tags is among the stored access tags. */
    public static boolean hasAccessTags(DatabaseHelper databaseHelper, Documents_pojo documents_pojo) {
        // Any stored tag name counts here, whether or not it was purchased.
        Map<String, String> stored = databaseHelper.getAccessTags();
        // A document with no access tags never matches.
        for (String tag : documents_pojo.getAccess_tags())
            if (stored.containsKey(tag))
                return true;
        return false;
    }

    /** true when the product of one of the document's access tags was purchased on this device. */
    public static boolean hasAccessTagsIap(Documents_pojo documents_pojo) {
        Map<String, String> stored = MyApplication.getInstance().getDatabase().getAccessTags();
        SharedPreferences prefs = getSharedPreferences(MyApplication.getInstance());
        for (String tag : documents_pojo.getAccess_tags()) {
            String productId = stored.get(tag);
            // The tag must map to a non-blank product id, and that product's purchase_ flag must
            // equal "true".
            if (getValue(productId) && "true".equals(prefs.getString("purchase_" + productId, null)))
                return true;
        }
        return false;
    }

    /** Decides whether each collection has anything to show. */
    public static void isTabShowOrNot(List<Collection_pojo> collections, BillingProcessor billingProcessor) {
        DatabaseHelper db = MyApplication.getInstance().getDatabase();
        for (Collection_pojo cp : collections) {
            String type = cp.getCollection_type();
            boolean show = false;
            // Tabs of type documents are shown when the collection has at least one section.
            // documentview tabs are shown when it has matching documents, and webview and appview
            // tabs when they carry a non-blank URL. Any other type stays hidden.
            if (Commons.DOCUMENTS.equals(type))
                show = !db.getSectionForCollection(cp.getCollection_id()).isEmpty();
            else if (Commons.DOCUMENTVIEW.equals(type))
                show = !db.getParticularDocuments(Commons.DOCUMENTVIEW, cp.getCollection_id()).isEmpty();
            else if ("webview".equals(type) || "appview".equals(type))
                show = getValue(cp.getUrl());
            cp.setTab_show(show);
        }
    }

    public static boolean isTabDoc(Collection_pojo collection_pojo, BillingProcessor billingProcessor) {
        // Only reads the flag that isTabShowOrNot set, so that method must run first.
        return collection_pojo.isTab_show();
    }
    //endregion
}
