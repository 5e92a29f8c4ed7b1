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

/** Storage: validity window, collection sync into SQLite (reload flag, deletions), Documents_pojo parcel. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private static String day(int offset) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date(System.currentTimeMillis() + offset * 86400000L));
    }

    @Test
    public void validityWindow() {
        assertTrue(DateUtils.isDateValid(day(-1), day(1)));
        assertTrue(DateUtils.isDateValid(day(0), day(0)));
        assertFalse(DateUtils.isDateValid(day(2), day(10)));
        assertFalse(DateUtils.isDateValid(day(-10), day(-2)));
        assertTrue(DateUtils.isDateValid("", day(3)));
        assertTrue(DateUtils.isDateValid(day(-3), null));
        assertTrue(DateUtils.isDateValid(null, ""));
        assertFalse(DateUtils.isDateValid("", day(-1)));
    }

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
        new UpdateCollectionParser(() -> done[0] = true, null).execute(collection);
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
    public void syncMarksChangedShaForReloadAndDeletesWhatIsGone() throws Exception {
        DatabaseHelper db = MyApplication.getInstance().getDatabase();
        sync(collection(section("s1", doc("d1", "a"), doc("d2", "a")), section("s2", doc("d3", "a"))));
        assertEquals(Arrays.asList("s1", "s2"), sectionIds(db));
        assertEquals(2, db.getTabsDocuments("c1", "s1", null).size());
        assertFalse(db.getDocument("d1").isReloadVisible());
        assertEquals("#112233", db.getSectionUI("s2").getBackground_color());
        assertNotNull(RealmController.getElementsJson("d1"));
        assertEquals("qss-d1-a", db.getSignedQss("d1", "1"));

        sync(collection(section("s1", doc("d1", "b"))));
        assertEquals(Arrays.asList("s1"), sectionIds(db));
        assertTrue(db.getDocument("d1").isReloadVisible());
        assertEquals("qss-d1-b", db.getSignedQss("d1", "1"));
        assertNull(db.getDocument("d2"));
        assertNull(db.getDocument("d3"));
        assertNull(db.getSectionUI("s2"));
        assertNull(RealmController.getElementsJson("d3"));
        assertEquals(1, db.getAllDocuments().size());
    }

    @Test
    public void documentSurvivesParcel() throws Exception {
        Documents_pojo d = new Documents_pojo(null, doc("d9", "x").put("price", "2.99 EUR")
                .put("date_valid_until", "2099-12-31").put("magazine_page_teaser_page_range", "3-3"),
                Arrays.asList("premium"), Arrays.asList("sub_monthly"));
        d.setCollection_id("c1");
        d.setPdf_path("/tmp/d9.pdf");
        d.setPage_no(3);
        d.setReloadVisible(true);
        d.setPurchased(true);
        Parcel p = Parcel.obtain();
        d.writeToParcel(p, 0);
        p.setDataPosition(0);
        Documents_pojo r = Documents_pojo.CREATOR.createFromParcel(p);
        p.recycle();
        assertEquals("d9", r.getDocument_id());
        assertEquals("T d9", r.getDocument_title());
        assertEquals("x", r.getSha_checksum());
        assertEquals("2.99 EUR", r.getPrice());
        assertEquals("2099-12-31", r.getDate_valid_until());
        assertEquals("3-3", r.getMagazine_page_teaser_page_range());
        assertEquals(Arrays.asList("premium"), r.getAccess_tags());
        assertEquals(Arrays.asList("sub_monthly"), r.getSubscriptions_list());
        assertEquals("c1", r.getCollection_id());
        assertNull(r.getSection_id());
        assertEquals("/tmp/d9.pdf", r.getPdf_path());
        assertEquals(3, r.getPage_no());
        assertTrue(r.isReloadVisible() && r.isPurchased());
        assertFalse(r.isDownloaded() || r.isRestorePurchaseRequired());
    }
}
