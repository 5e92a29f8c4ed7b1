/*
 * Keeps the kiosk data in nine tables. Collections contain sections and documents, each section
 * has at most one style row, and each document may have a checksum, signed query strings per page
 * and an elements entry, all linked by id strings, not foreign keys. Reads go through query, which
 * turns each row into a JSONObject for a Mapper. Writes go through upsert and delete, which take
 * an optional open database so they can join a caller's transaction. With no foreign keys,
 * deleteCollectionsNotIn and deleteDocuments remove dependent rows by hand, and a schema version
 * change drops and recreates everything.
 */
package com.calrolia.android.databases;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.calrolia.android.global.Commons;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Collection_pojo;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pojo.SectionUiPojo;
import com.calrolia.android.pojo.Section_pojo;
import com.calrolia.android.pojo.SignedQssPojo;
import com.calrolia.android.pojo.Subscription_pojo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The app's SQLite store. All helpers of one Application share one connection, so writes from the
 * thread holding UpdateCollectionParser's transaction join it. Columns carry the JSON keys, so rows
 * are read back through the pojos' JSON constructors; add/update are upserts.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    /**
     * Every table that onCreate makes; onUpgrade and deleteAllTables walk this list, so a new
     * table must be added here too.
     */
    private static final String[] TABLES = {"collections", "sections", "section_styles", "documents", "checksums",
            "signed_qss", "elements", "subscriptions", "access_tags"};
    /**
     * Newest date_valid_from first, with id as the tie-break; the dates are TEXT, so they compare
     * as strings.
     */
    private static final String ORDER = " ORDER BY date_valid_from DESC, id";
    /**
     * The helper whose connection every helper of the same application context uses; it is read
     * and written under the class lock.
     */
    private static DatabaseHelper shared;
    /**
     * The application context, compared in getWritableDatabase to tell whether shared belongs to
     * the same application.
     */
    private final Context app;

    /**
     * Builds one pojo from a row as query presents it: NULL columns absent, INTEGER columns as
     * longs, everything else as strings.
     */
    interface Mapper<T> {
        T map(JSONObject row) throws JSONException;
    }

    public DatabaseHelper(Context context) {
        // The parameter is reassigned inside the super call so that app holds the same context the
        // helper was opened with; a null context falls back to MyApplication, and an Activity is
        // never kept.
        super(context = context == null ? MyApplication.getInstance() : context.getApplicationContext(), "kiosk.db", null, 1);
        app = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE collections (id TEXT PRIMARY KEY, title TEXT, collection_type TEXT, url TEXT,"
                + " sorting INTEGER, collection_timestamp INTEGER)");
        db.execSQL("CREATE TABLE sections (id TEXT PRIMARY KEY, collection_id TEXT, title TEXT, description TEXT,"
                + " presentation TEXT, layout_group TEXT, sorting INTEGER)");
        db.execSQL("CREATE TABLE section_styles (section_id TEXT PRIMARY KEY, collection_id TEXT,"
                + " background_color TEXT, title_color TEXT)");
        db.execSQL("CREATE TABLE documents (id TEXT PRIMARY KEY, title TEXT, description TEXT, pages TEXT,"
                + " sha_checksum TEXT, cover TEXT, pdf_url TEXT, gp_product_id TEXT, price TEXT, date_valid_from TEXT,"
                + " date_valid_until TEXT, magazine_premium_blurred_page_range TEXT, magazine_page_teaser_page_range TEXT,"
                + " magazine_page_teaser_image_url TEXT, access_tags TEXT, subscriptions TEXT, collection_id TEXT,"
                + " collection_type TEXT, section_id TEXT, reload_visible INTEGER)");
        db.execSQL("CREATE TABLE checksums (document_id TEXT PRIMARY KEY, sha_checksum TEXT)");
        db.execSQL("CREATE TABLE signed_qss (document_id TEXT, key TEXT, value TEXT, PRIMARY KEY (document_id, key))");
        db.execSQL("CREATE TABLE elements (document_id TEXT PRIMARY KEY, json_result TEXT)");
        db.execSQL("CREATE TABLE subscriptions (id TEXT, title TEXT, gp_product_id TEXT, price TEXT, is_terms INTEGER)");
        db.execSQL("CREATE TABLE access_tags (name TEXT PRIMARY KEY, gp_product_id TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version bump discards every stored row.
        for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        DatabaseHelper owner;
        synchronized (DatabaseHelper.class) {
            // The first helper to ask becomes the owner, and later helpers with the same app
            // delegate to it, so all share one SQLiteDatabase and one transaction state; a helper
            // with another app context takes over.
            if (shared == null || shared.app != app) shared = this;
            owner = shared;
        }
        // The owner opens its own connection; any other helper recurses once into the owner, which
        // then takes this branch.
        return owner == this ? super.getWritableDatabase() : owner.getWritableDatabase();
    }

    <T> List<T> query(Mapper<T> mapper, String sql, String... args) {
        List<T> list = new ArrayList<>();
        // Reads also use the writable connection, so they see rows written earlier in a
        // transaction that is open on the same thread.
        try (Cursor c = getWritableDatabase().rawQuery(sql, args)) {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    // Columns are mapped by their stored type in each row: integers as longs, NULL
                    // skipped so that str and isNull see it as missing, everything else as text.
                    // For example, sorting 3 becomes 3L, and a NULL title leaves no title key.
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) row.put(c.getColumnName(i), c.getLong(i));
                    else if (!c.isNull(i)) row.put(c.getColumnName(i), c.getString(i));
                }
                list.add(mapper.map(row));
            }
        } catch (JSONException e) {
            // JSON failures are rethrown unchecked, so callers need no throws clause.
            throw new IllegalStateException(e);
        }
        return list;
    }

    static <T> T first(List<T> list) {
        // Returns null when there are no rows, so single-row getters return null when nothing
        // matches.
        return list.isEmpty() ? null : list.get(0);
    }

    /** Insert or replace one row; kv holds column, value pairs (INTEGER columns take numbers as text). */
    void upsert(SQLiteDatabase db, String table, Object... kv) {
        ContentValues v = new ContentValues();
        // Values are stored as text, and SQLite's INTEGER affinity turns numeric text such as "3"
        // back into the number 3. Keys and values alternate, so kv must have even length and
        // String keys.
        for (int i = 0; i < kv.length; i += 2) v.put((String) kv[i], kv[i + 1] == null ? null : kv[i + 1].toString());
        (db != null ? db : getWritableDatabase()).insertWithOnConflict(table, null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    void delete(SQLiteDatabase db, String column, String value, String... tables) {
        // Deletes by a single column, so every listed table must have a column of that name.
        for (String table : tables)
            (db != null ? db : getWritableDatabase()).delete(table, column + " = ?", new String[]{value});
    }

    private void inTransaction(Runnable work) {
        SQLiteDatabase db = beginTransaction();
        try {
            // The commit happens only if work finishes; an exception ends the transaction
            // unmarked, rolls it back and propagates. Inside an outer transaction this one joins
            // it, and a failure here rolls back the outer one too.
            work.run();
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    private static String str(JSONObject row, String key) {
        // Missing and NULL both give null, unlike optString, which gives an empty string.
        return row.isNull(key) ? null : row.optString(key);
    }

    private static List<String> strings(String json) throws JSONException {
        List<String> list = new ArrayList<>();
        // Reads the JSON array text written by addDocuments; null or empty text gives an empty
        // list.
        JSONArray array = new JSONArray(json == null || json.isEmpty() ? "[]" : json);
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    /**
     * Paired with endTransaction; all writes passed this db join the transaction.
     */
    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    public void endTransaction(SQLiteDatabase db) {
        // Always marks success, so everything since beginTransaction is committed; a rollback
        // needs the transaction ended without this method.
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // collections

    private final Mapper<Collection_pojo> collection = r -> new Collection_pojo(r, r.optLong("collection_timestamp"));

    public void updateCollection(SQLiteDatabase db, Collection_pojo c) {
        upsert(db, "collections", "id", c.getCollection_id(), "title", c.getTitle(), "collection_type", c.getCollection_type(),
                "url", c.getUrl(), "sorting", c.getSorting(), "collection_timestamp", c.getCollection_timestamp());
    }

    public Collection_pojo getCollection(String collectionId, BillingProcessor bp) {
        return first(query(collection, "SELECT * FROM collections WHERE id = ?", collectionId));
    }

    public List<Collection_pojo> getTabsView() {
        // Ordered by sorting; equal sorting falls back to rowid, which is the order in which rows
        // were last written.
        return query(collection, "SELECT * FROM collections ORDER BY sorting, rowid");
    }

    public List<Collection_pojo> getAllCollections(BillingProcessor bp) {
        return getTabsView();
    }

    /** Deletes every collection whose id is not in ids, with its sections, styles and documents. */
    public void deleteCollectionsNotIn(Set<String> ids) {
        // Runs in one transaction, so a failure keeps every collection. Example: ids {A, B} with
        // A, B and C stored removes C's documents one by one through deleteDocuments, then its
        // sections and styles, then C itself.
        inTransaction(() -> {
            for (Collection_pojo c : getTabsView()) {
                String id = c.getCollection_id();
                if (ids.contains(id)) continue;
                for (Documents_pojo d : query(document, "SELECT * FROM documents WHERE collection_id = ?", id))
                    deleteDocuments(null, d);
                delete(null, "collection_id", id, "sections", "section_styles");
                delete(null, "id", id, "collections");
            }
        });
    }

    // sections and their styles

    private final Mapper<Section_pojo> section = r -> {
        Section_pojo s = new Section_pojo(r);
        s.setCollection_id(str(r, "collection_id"));
        return s;
    };

    public List<Section_pojo> getSectionForCollection(String collectionId) {
        // Ordered by sorting, then by write order.
        return query(section, "SELECT * FROM sections WHERE collection_id = ? ORDER BY sorting, rowid", collectionId);
    }

    public void addSection(SQLiteDatabase db, Section_pojo s) {
        upsert(db, "sections", "id", s.getSection_id(), "collection_id", s.getCollection_id(), "title", s.getSection_title(),
                "description", s.getSection_description(), "presentation", s.getPresentation(),
                "layout_group", s.getLayout_group(), "sorting", s.getSorting());
    }

    public void updateSection(SQLiteDatabase db, Section_pojo s) {
        addSection(db, s);
    }

    public void deleteSection(SQLiteDatabase db, Section_pojo s) {
        // Removes only the section row; its style and documents stay until they are deleted
        // separately.
        delete(db, "id", s.getSection_id(), "sections");
    }

    public SectionUiPojo getSectionUI(String sectionId) {
        // Returns null when the section has no style row.
        return first(query(r -> {
            SectionUiPojo ui = new SectionUiPojo(r);
            ui.setSection_id(str(r, "section_id"));
            ui.setCollection_id(str(r, "collection_id"));
            return ui;
        }, "SELECT * FROM section_styles WHERE section_id = ?", sectionId));
    }

    public void addSectionStyle(SQLiteDatabase db, SectionUiPojo ui) {
        upsert(db, "section_styles", "section_id", ui.getSection_id(), "collection_id", ui.getCollection_id(),
                "background_color", ui.getBackground_color(), "title_color", ui.getTitle_color());
    }

    public void updateSectionStyle(SQLiteDatabase db, SectionUiPojo ui) {
        addSectionStyle(db, ui);
    }

    public void deleteSectionStyle(SQLiteDatabase db, SectionUiPojo ui) {
        // A null style is ignored.
        if (ui != null) delete(db, "section_id", ui.getSection_id(), "section_styles");
    }

    // documents

    private final Mapper<Documents_pojo> document = r -> {
        // access_tags and subscriptions are stored as JSON array text and decoded back into lists
        // here.
        Documents_pojo d = new Documents_pojo(null, r, strings(str(r, "access_tags")), strings(str(r, "subscriptions")));
        d.setCollection_id(str(r, "collection_id"));
        d.setCollection_type(str(r, "collection_type"));
        d.setSection_id(str(r, "section_id"));
        // reload_visible is stored as 1 or 0; a missing value reads as false.
        d.setReloadVisible(r.optInt("reload_visible") == 1);
        return d;
    };

    public void addDocuments(SQLiteDatabase db, Documents_pojo d) {
        // Replaces the whole row, so every column must be supplied each time; the two lists become
        // JSON array text through JSONArray's toString.
        upsert(db, "documents", "id", d.getDocument_id(), "title", d.getDocument_title(), "description", d.getDescription(),
                "pages", d.getPages(), "sha_checksum", d.getSha_checksum(), "cover", d.getCover(), "pdf_url", d.getPdf_url(),
                "gp_product_id", d.getGp_product_id(), "price", d.getPrice(), "date_valid_from", d.getDate_valid_from(),
                "date_valid_until", d.getDate_valid_until(),
                "magazine_premium_blurred_page_range", d.getMagazine_premium_blurred_page_range(),
                "magazine_page_teaser_page_range", d.getMagazine_page_teaser_page_range(),
                "magazine_page_teaser_image_url", d.getMagazine_page_teaser_image_url(),
                "access_tags", new JSONArray(d.getAccess_tags()), "subscriptions", new JSONArray(d.getSubscriptions_list()),
                "collection_id", d.getCollection_id(), "collection_type", d.getCollection_type(),
                "section_id", d.getSection_id(), "reload_visible", d.isReloadVisible() ? 1 : 0);
    }

    public void updateDocuments(SQLiteDatabase db, Documents_pojo d) {
        addDocuments(db, d);
    }

    /** Deletes the document row with its checksum, signed query strings and elements. */
    public void deleteDocuments(SQLiteDatabase db, Documents_pojo d) {
        // Dependent rows are found by document_id; sections and collections are left untouched.
        delete(db, "id", d.getDocument_id(), "documents");
        delete(db, "document_id", d.getDocument_id(), "checksums", "signed_qss", "elements");
    }

    public List<Documents_pojo> getSectionDocuments(String collectionId, String sectionId) {
        return query(document, "SELECT * FROM documents WHERE collection_id = ? AND section_id = ?" + ORDER,
                collectionId, sectionId);
    }

    public List<Documents_pojo> getTabsDocuments(String collectionId, String sectionId, BillingProcessor bp) {
        List<Documents_pojo> list = getSectionDocuments(collectionId, sectionId);
        for (Documents_pojo d : list) {
            String id = d.getGp_product_id();
            // Purchase state is computed on each read and never stored: false without bp or
            // without a product id, otherwise whatever bp reports.
            d.setPurchased(bp != null && !id.isEmpty() && bp.isPurchased(id));
        }
        return list;
    }

    public List<Documents_pojo> getParticularDocuments(String type, String collectionId) {
        // Filters by both type and collection, newest first; tabFragment takes the first of these.
        return query(document, "SELECT * FROM documents WHERE collection_type = ? AND collection_id = ?" + ORDER,
                type, collectionId);
    }

    public List<Documents_pojo> getAllDocuments() {
        return query(document, "SELECT * FROM documents" + ORDER);
    }

    /** Documents of documents/documentview collections whose title or description contains text. */
    public List<Documents_pojo> searchDocuments(String text) {
        // LIKE matches without regard to case for ASCII letters, and % or _ in the text act as
        // wildcards; for example, "tax" matches "Annual Tax Report".
        String like = "%" + text + "%";
        return query(document, "SELECT * FROM documents WHERE (title LIKE ? OR description LIKE ?)"
                + " AND collection_type IN (?, ?)" + ORDER, like, like, Commons.DOCUMENTS, Commons.DOCUMENTVIEW);
    }

    // checksums (the sha the local pdf was loaded with) and signed query strings per page

    public String getCheckSum(SQLiteDatabase db, String documentId) {
        String sha = first(query(r -> r.optString("sha_checksum"), "SELECT sha_checksum FROM checksums WHERE document_id = ?", documentId));
        // An empty string means no checksum is stored, so any sha compared with it differs.
        return sha == null ? "" : sha;
    }

    public void addChecksum(SQLiteDatabase db, Documents_pojo d) {
        // Keyed by document_id, so storing again replaces the earlier sha.
        upsert(db, "checksums", "document_id", d.getDocument_id(), "sha_checksum", d.getSha_checksum());
    }

    public void updateChecksum(SQLiteDatabase db, Documents_pojo d) {
        addChecksum(db, d);
    }

    public String getSignedQss(String documentId, String pageKey) {
        // Returns null when that page of the document has no signed value.
        return first(query(r -> str(r, "value"), "SELECT value FROM signed_qss WHERE document_id = ? AND key = ?", documentId, pageKey));
    }

    public void addSignedQSS(SQLiteDatabase db, SignedQssPojo q) {
        // document_id and key together form the primary key, so one value is kept per page key.
        upsert(db, "signed_qss", "document_id", q.getDocument_id(), "key", q.getKey(), "value", q.getValue());
    }

    public void updateSignedQSS(SQLiteDatabase db, SignedQssPojo q) {
        addSignedQSS(db, q);
    }

    public void deleteDocumentSignedQss(String documentId) {
        delete(null, "document_id", documentId, "signed_qss");
    }

    public void batchAddSignedQss(List<SignedQssPojo> list) {
        // One transaction for the whole list gives a single commit instead of one per row, and
        // either all rows are written or none are.
        inTransaction(() -> {
            for (SignedQssPojo q : list) addSignedQSS(null, q);
        });
    }

    // subscriptions (the terms entry has is_terms = 1)

    public void addSubscription(Subscription_pojo p, boolean isTerms) {
        // subscriptions has no primary key, so each call appends a row; repeated adds give
        // duplicates until deleteAllSubscription clears the table.
        upsert(null, "subscriptions", "id", p.getSubscriptionId(), "title", p.getTitle(), "gp_product_id", p.getGp_product_id(),
                "price", p.getPrice(), "is_terms", isTerms ? 1 : 0);
    }

    public List<Subscription_pojo> getAllTermsServices() {
        // Only terms rows, in insertion order.
        return query(Subscription_pojo::new, "SELECT * FROM subscriptions WHERE is_terms = 1 ORDER BY rowid");
    }

    public List<Subscription_pojo> getAllSubscriptions() {
        // Only offer rows, in insertion order.
        return query(Subscription_pojo::new, "SELECT * FROM subscriptions WHERE is_terms = 0 ORDER BY rowid");
    }

    public void deleteAllSubscription() {
        getWritableDatabase().delete("subscriptions", null, null);
    }

    // access tags (tag name -> Play product id)

    public void saveAccessTags(Map<String, String> nameToProductId) {
        // The table is emptied and refilled in one transaction, so a failure keeps the old tags.
        inTransaction(() -> {
            getWritableDatabase().delete("access_tags", null, null);
            for (Map.Entry<String, String> e : nameToProductId.entrySet())
                upsert(null, "access_tags", "name", e.getKey(), "gp_product_id", e.getValue());
        });
    }

    public Map<String, String> getAccessTags() {
        Map<String, String> map = new HashMap<>();
        // An identity mapper yields the raw rows; a NULL product id comes back as an empty string.
        for (JSONObject r : query(r -> r, "SELECT * FROM access_tags")) map.put(r.optString("name"), r.optString("gp_product_id"));
        return map;
    }

    public void deleteAllTables() {
        // Empties the rows but keeps the schema; each table is cleared on its own, not inside one
        // transaction.
        for (String table : TABLES) getWritableDatabase().delete(table, null, null);
    }
}
