/*
 * Robolectric tests for stored data: the DateUtils start and end validity window, a Documents_pojo
 * round trip through a Parcel, and UpdateCollectionParser syncs into the app database. Collections
 * are built from small JSON helpers. The parser runs either as a task whose callback is awaited on
 * the main looper, or through a direct reflective call to doInBackground. The tests then inspect
 * sections, documents, section styles, element JSON and signed QSS values across two syncs.
 */
package com.calrolia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Parcel;

import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.databases.RealmController;
import com.calrolia.android.global.utils.DateUtils;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pojo.Section_pojo;
import com.calrolia.android.serverHandler.UpdateCollectionParser;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Storage: validity window; a collection sync into SQLite (reload flag, deletions). */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    /**
     * Formats today shifted by whole days as yyyy-MM-dd; 86400000 ms is one day and the L keeps
     * the product a long, so offset -1 gives yesterday's date.
     */
    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void validityWindow() {
        // A window from today to today includes today, so both bounds count the day itself.
        assertTrue(DateUtils.isDateValid(day(0), day(0)));
        // An empty end sets no upper bound, so only the start two days ahead fails.
        assertFalse(DateUtils.isDateValid(day(2), ""));
        // A null start sets no lower bound, so only the end of yesterday fails.
        assertFalse(DateUtils.isDateValid(null, day(-1)));
        assertTrue(DateUtils.isDateValid(null, ""));
    }

    @Test
    public void documentSurvivesTheParcelThatCarriesItToTheReader() throws Exception {
        // Built with a null first argument and lists of access tags and subscriptions, then given
        // fields set after parsing, so the parcel must carry both parsed and later-set values.
        Documents_pojo dp = new Documents_pojo(null, doc("d9", "x").put("gp_product_id", "p9").put("magazine_premium_blurred_page_range", "2-3"),
                Arrays.asList("premium"), Arrays.asList("sub_monthly"));
        dp.setSection_id("s9");
        dp.setPdf_path("/tmp/d9.pdf");
        dp.setRestorePurchaseRequired(true);
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(dp, 0);
        // Rewinds to the start; without it, readParcelable would begin after the written data.
        parcel.setDataPosition(0);
        Documents_pojo back = parcel.readParcelable(Documents_pojo.class.getClassLoader(), Documents_pojo.class);
        // Pages '2' comes from the JSON; the lists are compared through their string form.
        assertEquals(Arrays.asList("d9", "p9", "2-3", "s9", "/tmp/d9.pdf", "2", "[premium]", "[sub_monthly]"), Arrays.asList(back.getDocument_id(), back.getGp_product_id(),
                back.getMagazine_premium_blurred_page_range(), back.getSection_id(), back.getPdf_path(), back.getPages(), "" + back.getAccess_tags(), "" + back.getSubscriptions_list()));
        assertTrue(back.isRestorePurchaseRequired());
    }

    /**
     * A minimal document with one page of empty elements. Its signed QSS value embeds the id and
     * checksum, so the value stored after a later sync can be told apart.
     */
    private static JSONObject doc(String id, String sha) throws Exception {
        return new JSONObject().put("id", id).put("title", "T " + id).put("pages", "2").put("sha_checksum", sha)
                .put("access_tags", new JSONArray()).put("subscriptions", new JSONArray().put("sub_monthly"))
                .put("elements", new JSONObject().put("1", new JSONArray()))
                .put("signed_qss", new JSONObject().put("1", "qss-" + id + "-" + sha));
    }

    private static JSONObject section(String id, JSONObject... docs) throws Exception {
        return new JSONObject().put("id", id).put("title", "S " + id).put("presentation", "grid")
                .put("styles", new JSONObject().put("background_color", "#112233"))
                .put("documents", new JSONArray(Arrays.asList(docs)));
    }

    private static JSONObject collection(JSONObject... sections) throws Exception {
        return new JSONObject().put("id", "c1").put("title", "News").put("collection_type", "documents")
                .put("sections", new JSONArray(Arrays.asList(sections)));
    }

    private static void sync(JSONObject collection) throws Exception {
        boolean[] done = {false};
        // The lambda is the update listener, run on the main thread when the task finishes; the
        // null second argument is the activity.
        new UpdateCollectionParser(() -> done[0] = true, null).execute(collection);
        // Same polling as in the billing tests: up to about 10 seconds of main-looper idling.
        for (int i = 0; i < 500 && !done[0]; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertTrue("sync finished", done[0]);
    }

    private static List<String> sectionIds(DatabaseHelper db) {
        List<String> ids = new ArrayList<>();
        for (Section_pojo s : db.getSectionForCollection("c1")) ids.add(s.getSection_id());
        return ids;
    }

    @Test
    public void collectionThatFailsPartWayLeavesNoTransactionOpen() throws Exception {
        // A section without 'styles' is the input that fails part way.
        JSONObject noStyles = section("s1", doc("d1", "a"));
        noStyles.remove("styles");
        // doInBackground is protected, so reflection calls it directly on the test thread; any
        // exception it let escape would fail the test.
        Method run = UpdateCollectionParser.class.getDeclaredMethod("doInBackground", JSONObject[].class);
        run.setAccessible(true);
        run.invoke(new UpdateCollectionParser(() -> { }, null), (Object) new JSONObject[]{collection(noStyles)});
        // An open transaction here would mean a begin was not matched by an end on the failure
        // path.
        assertFalse(MyApplication.getInstance().getDatabase().getWritableDatabase().inTransaction());
    }

    @Test
    public void syncMarksChangedShaForReloadAndDeletesWhatIsGone() throws Exception {
        DatabaseHelper db = MyApplication.getInstance().getDatabase();
        // First sync: s1 with two documents, s2 with one, all with checksum 'a'.
        sync(collection(section("s1", doc("d1", "a"), doc("d2", "a")), section("s2", doc("d3", "a"))));
        assertEquals(Arrays.asList("s1", "s2"), sectionIds(db));
        assertEquals(2, db.getTabsDocuments("c1", "s1", null).size());
        // A newly stored document is not flagged for reload.
        assertFalse(db.getSectionDocuments("c1", "s1").get(0).isReloadVisible());
        assertEquals("#112233", db.getSectionUI("s2").getBackground_color());
        assertNotNull(RealmController.getElementsJson("d1"));
        assertEquals("qss-d1-a", db.getSignedQss("d1", "1"));

        // The second sync drops d2, s2 and d3 and changes d1's checksum from 'a' to 'b'.
        sync(collection(section("s1", doc("d1", "b"))));
        assertEquals(Arrays.asList("s1"), sectionIds(db));
        List<Documents_pojo> left = db.getAllDocuments();
        assertEquals(1, left.size());
        // The changed checksum flags the remaining document for reload.
        assertTrue(left.get(0).isReloadVisible());
        assertEquals("qss-d1-b", db.getSignedQss("d1", "1"));
        // Removing s2 also removes its UI row, and removing d3 removes its element JSON.
        assertNull(db.getSectionUI("s2"));
        assertNull(RealmController.getElementsJson("d3"));
    }
}
