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
 * The app's SQLite store. Every instance works on ONE shared connection per process (the first
 * helper made for the current Application), so writes made on the thread that holds a transaction
 * (UpdateCollectionParser's, through any other helper or RealmController) join it instead of
 * waiting for it. Columns are named after the JSON keys, so rows are read back through the pojos'
 * JSON constructors. add/update methods are upserts.
 */
public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String NAME = "kiosk.db";
    private static final int VERSION = 1;
    private static final String[] TABLES = {"collections", "sections", "section_styles", "documents", "checksums",
            "signed_qss", "elements", "subscriptions", "access_tags"};
    private static DatabaseHelper shared;
    private final Context app;

    private interface Mapper<T> {
        T map(JSONObject row) throws JSONException;
    }

    public DatabaseHelper(Context context) {
        super(context == null ? MyApplication.getInstance() : context.getApplicationContext(), NAME, null, VERSION);
        app = context == null ? MyApplication.getInstance() : context.getApplicationContext();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE collections (id TEXT PRIMARY KEY, title TEXT, collection_type TEXT, url TEXT,"
                + " sorting INTEGER, collection_timestamp INTEGER)");
        db.execSQL("CREATE TABLE sections (id TEXT PRIMARY KEY, collection_id TEXT, title TEXT, description TEXT,"
                + " presentation TEXT, layout_group TEXT, sorting INTEGER, visible INTEGER)");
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
        for (String table : TABLES) db.execSQL("DROP TABLE IF EXISTS " + table);
        onCreate(db);
    }

    @Override
    public SQLiteDatabase getWritableDatabase() {
        DatabaseHelper owner;
        synchronized (DatabaseHelper.class) {
            if (shared == null || shared.app != app) shared = this;
            owner = shared;
        }
        return owner == this ? super.getWritableDatabase() : owner.getWritableDatabase();
    }

    @Override
    public SQLiteDatabase getReadableDatabase() {
        return getWritableDatabase();
    }

    private SQLiteDatabase db(SQLiteDatabase db) {
        return db != null ? db : getWritableDatabase();
    }

    private <T> List<T> query(Mapper<T> mapper, String sql, String... args) {
        List<T> list = new ArrayList<>();
        Cursor c = getWritableDatabase().rawQuery(sql, args);
        try {
            while (c.moveToNext()) {
                JSONObject row = new JSONObject();
                for (int i = 0; i < c.getColumnCount(); i++) {
                    if (c.getType(i) == Cursor.FIELD_TYPE_INTEGER) row.put(c.getColumnName(i), c.getLong(i));
                    else if (!c.isNull(i)) row.put(c.getColumnName(i), c.getString(i));
                }
                list.add(mapper.map(row));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        } finally {
            c.close();
        }
        return list;
    }

    private static <T> T first(List<T> list) {
        return list.isEmpty() ? null : list.get(0);
    }

    private static void upsert(SQLiteDatabase db, String table, ContentValues values) {
        db.insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    private static String str(JSONObject row, String key) {
        return row.isNull(key) ? null : row.optString(key);
    }

    private static List<String> strings(String json) throws JSONException {
        List<String> list = new ArrayList<>();
        JSONArray array = new JSONArray(json == null || json.isEmpty() ? "[]" : json);
        for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
        return list;
    }

    // ---- transaction used by UpdateCollectionParser

    public SQLiteDatabase beginTransaction() {
        SQLiteDatabase db = getWritableDatabase();
        db.beginTransaction();
        return db;
    }

    public void endTransaction(SQLiteDatabase db) {
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    // ---- collections

    private final Mapper<Collection_pojo> collection = r -> new Collection_pojo(r, r.optLong("collection_timestamp"));

    public void updateCollection(SQLiteDatabase db, Collection_pojo c) {
        ContentValues v = new ContentValues();
        v.put("id", c.getCollection_id());
        v.put("title", c.getTitle());
        v.put("collection_type", c.getCollection_type());
        v.put("url", c.getUrl());
        v.put("sorting", c.getSorting());
        v.put("collection_timestamp", c.getCollection_timestamp());
        upsert(db(db), "collections", v);
    }

    public Collection_pojo getCollection(String collectionId, BillingProcessor bp) {
        return first(query(collection, "SELECT * FROM collections WHERE id = ?", collectionId));
    }

    public List<Collection_pojo> getTabsView() {
        return query(collection, "SELECT * FROM collections ORDER BY sorting, rowid");
    }

    public List<Collection_pojo> getAllCollections(BillingProcessor bp) {
        return getTabsView();
    }

    /** Deletes every collection whose id is not in ids, with its sections, styles and documents. */
    public void deleteCollectionsNotIn(Set<String> ids) {
        SQLiteDatabase db = beginTransaction();
        try {
            for (Collection_pojo c : getTabsView()) {
                if (ids.contains(c.getCollection_id())) continue;
                for (Documents_pojo d : query(document, "SELECT * FROM documents WHERE collection_id = ?", c.getCollection_id())) {
                    deleteDocuments(db, d);
                }
                for (String table : new String[]{"sections", "section_styles"}) {
                    db.delete(table, "collection_id = ?", new String[]{c.getCollection_id()});
                }
                db.delete("collections", "id = ?", new String[]{c.getCollection_id()});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- sections and their styles

    private final Mapper<Section_pojo> section = r -> {
        Section_pojo s = new Section_pojo(r);
        s.setCollection_id(str(r, "collection_id"));
        return s;
    };

    public List<Section_pojo> getAllSections() {
        return query(section, "SELECT * FROM sections ORDER BY sorting, rowid");
    }

    public List<Section_pojo> getSectionForCollection(String collectionId) {
        return query(section, "SELECT * FROM sections WHERE collection_id = ? ORDER BY sorting, rowid", collectionId);
    }

    public void addSection(SQLiteDatabase db, Section_pojo s) {
        ContentValues v = new ContentValues();
        v.put("id", s.getSection_id());
        v.put("collection_id", s.getCollection_id());
        v.put("title", s.getSection_title());
        v.put("description", s.getSection_description());
        v.put("presentation", s.getPresentation());
        v.put("layout_group", s.getLayout_group());
        v.put("sorting", s.getSorting());
        v.put("visible", s.getVisible());
        upsert(db(db), "sections", v);
    }

    public void updateSection(SQLiteDatabase db, Section_pojo s) {
        addSection(db, s);
    }

    public void deleteSection(SQLiteDatabase db, Section_pojo s) {
        db(db).delete("sections", "id = ?", new String[]{s.getSection_id()});
    }

    public SectionUiPojo getSectionUI(String sectionId) {
        return first(query(r -> {
            SectionUiPojo ui = new SectionUiPojo(r);
            ui.setSection_id(str(r, "section_id"));
            ui.setCollection_id(str(r, "collection_id"));
            return ui;
        }, "SELECT * FROM section_styles WHERE section_id = ?", sectionId));
    }

    public void addSectionStyle(SQLiteDatabase db, SectionUiPojo ui) {
        if (ui == null) return;
        ContentValues v = new ContentValues();
        v.put("section_id", ui.getSection_id());
        v.put("collection_id", ui.getCollection_id());
        v.put("background_color", ui.getBackground_color());
        v.put("title_color", ui.getTitle_color());
        upsert(db(db), "section_styles", v);
    }

    public void updateSectionStyle(SQLiteDatabase db, SectionUiPojo ui) {
        addSectionStyle(db, ui);
    }

    public void deleteSectionStyle(SQLiteDatabase db, SectionUiPojo ui) {
        if (ui != null) db(db).delete("section_styles", "section_id = ?", new String[]{ui.getSection_id()});
    }

    // ---- documents

    private final Mapper<Documents_pojo> document = r -> {
        Documents_pojo d = new Documents_pojo(null, r, strings(str(r, "access_tags")), strings(str(r, "subscriptions")));
        d.setCollection_id(str(r, "collection_id"));
        d.setCollection_type(str(r, "collection_type"));
        d.setSection_id(str(r, "section_id"));
        d.setReloadVisible(r.optInt("reload_visible") == 1);
        return d;
    };

    public void addDocuments(SQLiteDatabase db, Documents_pojo d) {
        ContentValues v = new ContentValues();
        v.put("id", d.getDocument_id());
        v.put("title", d.getDocument_title());
        v.put("description", d.getDescription());
        v.put("pages", d.getPages());
        v.put("sha_checksum", d.getSha_checksum());
        v.put("cover", d.getCover());
        v.put("pdf_url", d.getPdf_url());
        v.put("gp_product_id", d.getGp_product_id());
        v.put("price", d.getPrice());
        v.put("date_valid_from", d.getDate_valid_from());
        v.put("date_valid_until", d.getDate_valid_until());
        v.put("magazine_premium_blurred_page_range", d.getMagazine_premium_blurred_page_range());
        v.put("magazine_page_teaser_page_range", d.getMagazine_page_teaser_page_range());
        v.put("magazine_page_teaser_image_url", d.getMagazine_page_teaser_image_url());
        v.put("access_tags", new JSONArray(d.getAccess_tags()).toString());
        v.put("subscriptions", new JSONArray(d.getSubscriptions_list()).toString());
        v.put("collection_id", d.getCollection_id());
        v.put("collection_type", d.getCollection_type());
        v.put("section_id", d.getSection_id());
        v.put("reload_visible", d.isReloadVisible() ? 1 : 0);
        upsert(db(db), "documents", v);
    }

    public void updateDocuments(SQLiteDatabase db, Documents_pojo d) {
        addDocuments(db, d);
    }

    /** Deletes the document row with its checksum, signed query strings and elements. */
    public void deleteDocuments(SQLiteDatabase db, Documents_pojo d) {
        String[] id = {d.getDocument_id()};
        db(db).delete("documents", "id = ?", id);
        for (String table : new String[]{"checksums", "signed_qss", "elements"}) {
            db(db).delete(table, "document_id = ?", id);
        }
    }

    private static final String ORDER = " ORDER BY date_valid_from DESC, id";

    public List<Documents_pojo> getSectionDocuments(String collectionId, String sectionId) {
        return query(document, "SELECT * FROM documents WHERE collection_id = ? AND section_id = ?" + ORDER,
                collectionId, sectionId);
    }

    public List<Documents_pojo> getTabsDocuments(String collectionId, String sectionId, BillingProcessor bp) {
        List<Documents_pojo> list = getSectionDocuments(collectionId, sectionId);
        for (Documents_pojo d : list) {
            String id = d.getGp_product_id();
            d.setPurchased(bp != null && !id.isEmpty() && bp.isPurchased(id));
        }
        return list;
    }

    public List<Documents_pojo> getParticularDocuments(String type, String collectionId) {
        return query(document, "SELECT * FROM documents WHERE collection_type = ? AND collection_id = ?" + ORDER,
                type, collectionId);
    }

    public List<Documents_pojo> getAllDocuments() {
        return query(document, "SELECT * FROM documents" + ORDER);
    }

    public Documents_pojo getDocument(String documentId) {
        return first(query(document, "SELECT * FROM documents WHERE id = ?", documentId));
    }

    /** Documents of documents/documentview collections whose title or description contains text. */
    public List<Documents_pojo> searchDocuments(String text) {
        String like = "%" + (text == null ? "" : text) + "%";
        return query(document, "SELECT * FROM documents WHERE (title LIKE ? OR description LIKE ?)"
                + " AND collection_type IN (?, ?)" + ORDER, like, like, Commons.DOCUMENTS, Commons.DOCUMENTVIEW);
    }

    // ---- checksums (the sha the local pdf was loaded with)

    public String getCheckSum(SQLiteDatabase db, String documentId) {
        Cursor c = db(db).rawQuery("SELECT sha_checksum FROM checksums WHERE document_id = ?", new String[]{documentId});
        try {
            return c.moveToFirst() && !c.isNull(0) ? c.getString(0) : "";
        } finally {
            c.close();
        }
    }

    public void addChecksum(SQLiteDatabase db, Documents_pojo d) {
        ContentValues v = new ContentValues();
        v.put("document_id", d.getDocument_id());
        v.put("sha_checksum", d.getSha_checksum());
        upsert(db(db), "checksums", v);
    }

    public void updateChecksum(SQLiteDatabase db, Documents_pojo d) {
        addChecksum(db, d);
    }

    // ---- signed query strings per page

    public String getSignedQss(String documentId, String pageKey) {
        Cursor c = getWritableDatabase().rawQuery("SELECT value FROM signed_qss WHERE document_id = ? AND key = ?",
                new String[]{documentId, pageKey});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }

    public void addSignedQSS(SQLiteDatabase db, SignedQssPojo q) {
        ContentValues v = new ContentValues();
        v.put("document_id", q.getDocument_id());
        v.put("key", q.getKey());
        v.put("value", q.getValue());
        upsert(db(db), "signed_qss", v);
    }

    public void updateSignedQSS(SQLiteDatabase db, SignedQssPojo q) {
        addSignedQSS(db, q);
    }

    public void deleteDocumentSignedQss(String documentId) {
        getWritableDatabase().delete("signed_qss", "document_id = ?", new String[]{documentId});
    }

    public void batchAddSignedQss(List<SignedQssPojo> list) {
        SQLiteDatabase db = beginTransaction();
        try {
            for (SignedQssPojo q : list) addSignedQSS(db, q);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    // ---- subscriptions (terms entry rows have is_terms = 1)

    public void addSubscription(Subscription_pojo p, boolean isTerms) {
        ContentValues v = new ContentValues();
        v.put("id", p.getSubscriptionId());
        v.put("title", p.getTitle());
        v.put("gp_product_id", p.getGp_product_id());
        v.put("price", p.getPrice());
        v.put("is_terms", isTerms ? 1 : 0);
        getWritableDatabase().insert("subscriptions", null, v);
    }

    private List<Subscription_pojo> subscriptions(boolean terms) {
        return query(Subscription_pojo::new, "SELECT * FROM subscriptions WHERE is_terms = ? ORDER BY rowid", terms ? "1" : "0");
    }

    public List<Subscription_pojo> getAllTermsServices() {
        return subscriptions(true);
    }

    public List<Subscription_pojo> getAllSubscriptions() {
        return subscriptions(false);
    }

    public void deleteAllSubscription() {
        getWritableDatabase().delete("subscriptions", null, null);
    }

    // ---- access tags (tag name -> Play product id)

    public void saveAccessTags(Map<String, String> nameToProductId) {
        SQLiteDatabase db = beginTransaction();
        try {
            db.delete("access_tags", null, null);
            for (Map.Entry<String, String> e : nameToProductId.entrySet()) {
                ContentValues v = new ContentValues();
                v.put("name", e.getKey());
                v.put("gp_product_id", e.getValue());
                upsert(db, "access_tags", v);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public Map<String, String> getAccessTags() {
        Map<String, String> map = new HashMap<>();
        for (JSONObject r : query(r -> r, "SELECT * FROM access_tags")) {
            map.put(r.optString("name"), r.optString("gp_product_id"));
        }
        return map;
    }

    public void deleteAllTables() {
        SQLiteDatabase db = getWritableDatabase();
        for (String table : TABLES) db.delete(table, null, null);
    }
}
