/*
 * Stores each document's page-elements JSON as one row keyed by document_id and reads or drops it
 * again. Every call reaches the application's single DatabaseHelper through db().
 * Global_function.getElementList reads these rows back through getElementsJson.
 */
package com.calrolia.android.databases;

import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.ElementsJsonPojo;

/** Page elements JSON per document, kept in the app's SQLite DB (table "elements"). */
public class RealmController {

    private static DatabaseHelper db() {
        return MyApplication.getInstance().getDatabase();
    }

    public static void addOrUpdate(ElementsJsonPojo e) {
        // document_id is passed as the key column of the upsert and json_result as the value
        // column; the element JSON is stored as one string.
        db().upsert(null, "elements", "document_id", e.getDocument_id(), "json_result", e.getJson_result());
    }

    public static void deleteDocumentElements(String documentId) {
        db().delete(null, "document_id", documentId, "elements");
    }

    public static String getElementsJson(String documentId) {
        // first() takes json_result from the first row returned, if any.
        // Global_function.getElementList treats a null here as no elements stored for that
        // document.
        return DatabaseHelper.first(db().query(r -> r.optString("json_result"), "SELECT json_result FROM elements WHERE document_id = ?", documentId));
    }
}
