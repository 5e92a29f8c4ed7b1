package com.calrolia.android.databases;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.ElementsJsonPojo;

/** Page elements JSON per document, kept in the app's SQLite DB (table "elements"). */
public class RealmController {

    private static SQLiteDatabase db() {
        return MyApplication.getInstance().getDatabase().getWritableDatabase();
    }

    public static void addOrUpdate(ElementsJsonPojo e) {
        ContentValues v = new ContentValues();
        v.put("document_id", e.getDocument_id());
        v.put("json_result", e.getJson_result());
        db().insertWithOnConflict("elements", null, v, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static void deleteDocumentElements(String documentId) {
        db().delete("elements", "document_id = ?", new String[]{documentId});
    }

    public static String getElementsJson(String documentId) {
        Cursor c = db().rawQuery("SELECT json_result FROM elements WHERE document_id = ?", new String[]{documentId});
        try {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
