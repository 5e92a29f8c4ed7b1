/*
 * Applies server JSON for one or more collections to the local database on a background thread,
 * then tells the screen to refresh on the main thread. Each collection row is replaced first. A
 * documents collection then has its sections, section styles and documents compared by id with
 * what was stored, and rows are deleted, updated or added to match. A single-document collection
 * updates just that document. All SQLite writes for one collection use the db handle opened in
 * updateCollection, which the helper methods share through fields; element JSON goes to
 * RealmController, and signed pages are written next to each document.
 */
package com.calrolia.android.serverHandler;

import android.app.Activity;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;

import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.databases.RealmController;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.interfaces.UpdateNewViewInterface;
import com.calrolia.android.pojo.Collection_pojo;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pojo.ElementsJsonPojo;
import com.calrolia.android.pojo.SectionUiPojo;
import com.calrolia.android.pojo.Section_pojo;
import com.calrolia.android.pojo.SignedQssPojo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateCollectionParser extends AsyncTask<JSONObject, Integer, String> {


    /**
     * Weak so a finished or destroyed activity can still be collected while the task runs; get()
     * may return null by then.
     */
    private WeakReference<Activity> activityWeakReference;
    private UpdateNewViewInterface updateNewViewInterface;
    /**
     * Both are replaced for every collection in updateCollection, and the finally block in
     * doInBackground reads db to close a transaction left open by the last one.
     */
    private DatabaseHelper databaseHelper;
    private SQLiteDatabase db;

    public UpdateCollectionParser(UpdateNewViewInterface updateNewViewInterface, Activity activity) {
        activityWeakReference = new WeakReference<>(activity);
        this.updateNewViewInterface = updateNewViewInterface;
    }

    @Override
    protected String doInBackground(JSONObject... jsonObjectMain) {

        // One JSONException stops the loop, so collections after the failing one in the same call
        // are not applied.
        try {
            for (JSONObject jsonObject : jsonObjectMain) {
                updateCollection(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } finally {
            // a collection that failed part-way is rolled back, not left in an open transaction
            if (db != null && db.inTransaction())
                db.endTransaction();
        }

        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        // Runs after success and after a caught JSONException alike, so the view refreshes either
        // way.
        updateNewViewInterface.updateNewView();

    }


    /**
     * Opens the transaction, writes the collection row, then branches on the collection type. It
     * reaches databaseHelper.endTransaction(db) only when nothing threw; otherwise the finally
     * block in doInBackground ends the open transaction.
     */
    private void updateCollection(JSONObject jsonObject) throws JSONException {

        databaseHelper = new DatabaseHelper(activityWeakReference.get());
        // Every write below passes this handle, so all of them fall inside the one transaction
        // begun here.
        db = databaseHelper.beginTransaction();

        Collection_pojo collection_pojo = updateCollectionFromJson(jsonObject);
        String collection_id = collection_pojo.getCollection_id();

        // Collection types other than DOCUMENTS and DOCUMENTVIEW only get their collection row
        // updated.
        if (collection_pojo.getCollection_type().equals(Commons.DOCUMENTS)) {

            List<JSONObject> sectionsJson = getSectionsJson(jsonObject.getJSONArray(Commons.SECTIONS));
            // Read before any section write, so the comparisons below are against the state stored
            // before this sync.
            List<Section_pojo> sectionsFromDb = databaseHelper.getSectionForCollection(collection_id);

            Map<String, Section_pojo> jsonSectionsMap = getSections(sectionsJson);
            // Sections built from JSON are stamped with this collection's id so added and updated
            // rows point to it.
            for (Section_pojo section : jsonSectionsMap.values()) section.setCollection_id(collection_id);
            Map<String, Section_pojo> dbMapCollection = sectionMapFromList(sectionsFromDb);

            Map<String, SectionUiPojo> styleJsonMap = getSectionsDocStyle(sectionsJson, collection_id);
            Map<String, SectionUiPojo> dbStyleUiMap = getSectionsUi(sectionsFromDb);

            // Example: stored sections A and B with JSON sections B and C gives A deleted, B
            // updated and C added.
            updateSections(dbMapCollection, jsonSectionsMap);
            updateSectionsUi(dbStyleUiMap, styleJsonMap);

            // Runs last and takes the stored documents from the section list read before the
            // section writes, so documents of deleted sections are still found there.
            updateSectionsDocuments(sectionsJson, sectionsFromDb, collection_pojo);

        }
        else if(collection_pojo.getCollection_type().equals(Commons.DOCUMENTVIEW)){

            JSONObject jsonDocument = jsonObject.getJSONObject(Commons.DOCUMENT);
            updateDocumentFromJson(jsonDocument, collection_pojo, null);

        }

        databaseHelper.endTransaction(db);

    }

    /**
     * The pojo gets the time of this sync as its timestamp, and the row is written through the
     * shared transaction handle.
     */
    private Collection_pojo updateCollectionFromJson(JSONObject jsonObject) {

        Collection_pojo collection_pojo = new Collection_pojo(jsonObject, System.currentTimeMillis());
        databaseHelper.updateCollection(db, collection_pojo);

        return collection_pojo;
    }

    private List<JSONObject> getSectionsJson(JSONArray sectionsArray) throws JSONException {
        List<JSONObject> sectionObjectList = new ArrayList<>();
        for (int i = 0; i < sectionsArray.length(); i++) {
            JSONObject section = sectionsArray.getJSONObject(i);
            sectionObjectList.add(section);
        }
        return sectionObjectList;
    }

    /**
     * Keyed by section id; if two JSON sections share an id, the later one wins.
     */
    private Map<String, Section_pojo> getSections(List<JSONObject> sectionObjectList) {
        Map<String, Section_pojo> fromJsonMap = new HashMap<>();
        for (JSONObject jsonObject : sectionObjectList) {
            Section_pojo sectionPojo = new Section_pojo(jsonObject);
            fromJsonMap.put(sectionPojo.getSection_id(), sectionPojo);
        }

        return fromJsonMap;
    }

    /**
     * Maps the stored documents of every previously stored section by id, then builds a pojo for
     * each JSON document, writes its elements and signed pages, and sets its reload flag. Stored
     * documents absent from the JSON are deleted, and the rest are updated or added.
     */
    private void updateSectionsDocuments(List<JSONObject> sectionsJsonList, List<Section_pojo> sectionsFromDb, Collection_pojo collection_pojo) throws JSONException {

        Map<String, Documents_pojo> dbDocumentsMap = getDbSectionDocuments(sectionsFromDb);

        Map<String, Documents_pojo> updatedDocumentHashMap = new HashMap<>();

        for (JSONObject jsonObject : sectionsJsonList) {

            JSONArray documentArray = jsonObject.getJSONArray(Commons.DOCUMENTS);

            for (int j = 0; j < documentArray.length(); j++)
            {

                JSONObject jsonDocument = documentArray.getJSONObject(j);

                Documents_pojo documents_pojo = new Documents_pojo(activityWeakReference.get(), jsonDocument, getAccessTags(jsonDocument), getSubscriptions(jsonDocument));
                documents_pojo.setCollection_type(collection_pojo.getCollection_type());
                documents_pojo.setCollection_id(collection_pojo.getCollection_id());
                // The document's section is the id of the enclosing JSON section, not a field of
                // the document itself.
                documents_pojo.setSection_id(Global_function.hasJsonString(jsonObject, Commons.ID));

                // Elements and signed pages are written as each document is read, before the
                // checksum check and before the document row.
                insertElements(jsonDocument, documents_pojo.getDocument_id());

                insertUpdateSignedQss(jsonDocument, documents_pojo);

                // An empty string means no checksum is stored for this document yet.
                String existing_shaChecksum = databaseHelper.getCheckSum(db, documents_pojo.getDocument_id());

                // A stored checksum that differs from the new one marks the document for reload,
                // e.g. stored "a1" and received "b2". An equal one leaves the flag as the pojo
                // built it. Neither case rewrites the stored checksum.
                if (existing_shaChecksum.length() != 0)
                {
                    if (!documents_pojo.getSha_checksum().equals(existing_shaChecksum)) {
                        documents_pojo.setReloadVisible(true);
                    }

                }
                else {
                    // First time this document is seen: no reload prompt, and its checksum is
                    // recorded.
                    documents_pojo.setReloadVisible(false);
                    databaseHelper.addChecksum(db, documents_pojo);
                }

                // A document id repeated across sections keeps only its last occurrence.
                updatedDocumentHashMap.put(documents_pojo.getDocument_id(), documents_pojo);

            }

        }

        // Stored documents that the server no longer lists are removed, even when their section
        // still exists.
        for (Map.Entry<String, Documents_pojo> documentObj : dbDocumentsMap.entrySet()) {

            if (!updatedDocumentHashMap.containsKey(documentObj.getKey())) {
                //delete the document
                databaseHelper.deleteDocuments(db, documentObj.getValue());
            }

        }

        // Update when the id was stored before this sync, otherwise insert.
        for (Map.Entry<String, Documents_pojo> updatedDocumentObj : updatedDocumentHashMap.entrySet()) {

            if (dbDocumentsMap.containsKey(updatedDocumentObj.getKey())) {
                databaseHelper.updateDocuments(db, updatedDocumentObj.getValue());
            }
            else {
                databaseHelper.addDocuments(db, updatedDocumentObj.getValue());
            }

        }

    }



    /**
     * Every JSON section must carry a STYLES object, or getJSONObject throws and the whole
     * collection is abandoned.
     */
    private Map<String, SectionUiPojo> getSectionsDocStyle(List<JSONObject> sectionObjectList, String collection_id) throws JSONException {
        Map<String, SectionUiPojo> sectionUiPojoHashMap = new HashMap<>();
        for (JSONObject jsonObject : sectionObjectList) {
            JSONObject stylesObj = jsonObject.getJSONObject(Commons.STYLES);
            SectionUiPojo sectionUiPojo = new SectionUiPojo(stylesObj);
            sectionUiPojo.setCollection_id(collection_id);
            sectionUiPojo.setSection_id(Global_function.hasJsonString(jsonObject, Commons.ID));
            sectionUiPojoHashMap.put(sectionUiPojo.getSection_id(), sectionUiPojo);
        }

        return sectionUiPojoHashMap;
    }

    private Map<String, Section_pojo> sectionMapFromList(List<Section_pojo> sectionPojoList) {
        Map<String, Section_pojo> update_Map = new HashMap<>();
        for (Section_pojo section_pojo : sectionPojoList) {
            update_Map.put(section_pojo.getSection_id(), section_pojo);
        }

        return update_Map;
    }

    /**
     * One stored style is looked up per stored section and keyed by section id, whatever
     * getSectionUI returns for it.
     */
    private Map<String, SectionUiPojo> getSectionsUi(List<Section_pojo> sectionPojoList) {

        Map<String, SectionUiPojo> sectionUiPojoHashMap = new HashMap<>();
        for (Section_pojo section_pojo : sectionPojoList) {
            String section_id = section_pojo.getSection_id();

            SectionUiPojo sectionUiPojo = databaseHelper.getSectionUI(section_id);
            sectionUiPojoHashMap.put(section_id, sectionUiPojo);
        }

        return sectionUiPojoHashMap;
    }

    /**
     * Gathers the stored documents of every stored section into one map keyed by document id, so
     * documents that moved between sections still match.
     */
    private Map<String, Documents_pojo> getDbSectionDocuments(List<Section_pojo> sectionPojoList) {
        Map<String, Documents_pojo> dbDocumentsMap = new HashMap<>();
        for (Section_pojo section_pojo : sectionPojoList) {
            List<Documents_pojo> documentList = databaseHelper.getSectionDocuments(section_pojo.getCollection_id(), section_pojo.getSection_id());
            for (Documents_pojo documents_pojo : documentList) {

                dbDocumentsMap.put(documents_pojo.getDocument_id(), documents_pojo);

            }
        }

        return dbDocumentsMap;
    }




    /**
     * Deletes first, then updates or adds, matching by section id alone. Section contents are not
     * compared, so every matching section is rewritten.
     */
    private void updateSections(Map<String, Section_pojo> existingSection_map,  Map<String, Section_pojo> jsonSectionsMap) {

        for (Map.Entry<String, Section_pojo> sectionObj : existingSection_map.entrySet()) {
            if (!jsonSectionsMap.containsKey(sectionObj.getKey())) {
                //this section not exists so delete the section
                databaseHelper.deleteSection(db, sectionObj.getValue());
            }
        }

        for (Map.Entry<String, Section_pojo> updateDbSection : jsonSectionsMap.entrySet()) {

            if (existingSection_map.containsKey(updateDbSection.getKey())) {

                //update the section data
                databaseHelper.updateSection(db, updateDbSection.getValue());

            } else {
                //add the section
                databaseHelper.addSection(db, updateDbSection.getValue());
            }
        }

    }

    /**
     * Same comparison as updateSections, applied to section style rows keyed by section id.
     */
    private void updateSectionsUi(Map<String, SectionUiPojo> existingSection_ui_map,  Map<String, SectionUiPojo> jsonSectionUiMap) {

        for (Map.Entry<String, SectionUiPojo> sectionUiObj : existingSection_ui_map.entrySet()) {
            if (!jsonSectionUiMap.containsKey(sectionUiObj.getKey())) {
                //this section not exists so delete the section
                databaseHelper.deleteSectionStyle(db, sectionUiObj.getValue());
            }
        }

        for (Map.Entry<String, SectionUiPojo> updatedSectionUI : jsonSectionUiMap.entrySet()) {

            if (existingSection_ui_map.containsKey(updatedSectionUI.getKey())) {

                //update the section data
                databaseHelper.updateSectionStyle(db, updatedSectionUI.getValue());

            } else {
                //add the section
                databaseHelper.addSectionStyle(db, updatedSectionUI.getValue());
            }
        }


    }




    /**
     * Handles a single-document collection: the section id is null, and the document row is always
     * updated, never added or deleted. When no checksum is stored, it is written with
     * updateChecksum rather than addChecksum.
     */
    private void updateDocumentFromJson(JSONObject document, Collection_pojo collection_pojo, String section_id) throws JSONException {

        Documents_pojo existingDocument = new Documents_pojo(activityWeakReference.get(), document, getAccessTags(document), getSubscriptions(document));

        insertElements(document, existingDocument.getDocument_id());

        insertUpdateSignedQss(document, existingDocument);

        existingDocument.setCollection_type(collection_pojo.getCollection_type());
        existingDocument.setCollection_id(collection_pojo.getCollection_id());
        existingDocument.setSection_id(section_id);

        String existing_shaChecksum = databaseHelper.getCheckSum(db, existingDocument.getDocument_id());

        if (existing_shaChecksum.length() != 0)
        {
            if (!existingDocument.getSha_checksum().equals(existing_shaChecksum))
            {
                existingDocument.setReloadVisible(true);

            }

        }
        else {
            existingDocument.setReloadVisible(false);
            databaseHelper.updateChecksum(db, existingDocument);
        }

        databaseHelper.updateDocuments(db, existingDocument);
    }



    private void insertElements(JSONObject document, String document_id) throws JSONException
    {

        // Only an object value is stored; a missing key or any other type leaves the document's
        // stored elements unchanged.
        if (document.has("elements") && document.get("elements") instanceof JSONObject)
        {
            JSONObject elementsObj = document.getJSONObject("elements");

            ElementsJsonPojo elementsJsonPojo = new ElementsJsonPojo();
            elementsJsonPojo.setDocument_id(document_id);
            elementsJsonPojo.setJson_result(elementsObj.toString());

            // Does not use the db handle, so this write is not part of the transaction opened in
            // updateCollection.
            RealmController.addOrUpdate(elementsJsonPojo);

        }

    }

    /**
     * Pages run from 1 to the document's page count, which must parse as an int. For example,
     * pages "3" checks keys "1", "2" and "3", and a key "4" is ignored. Pages missing from
     * signed_qss keep their stored value.
     */
    private void insertUpdateSignedQss(JSONObject documentResponse, Documents_pojo existingDocument) throws JSONException {

        if (documentResponse.has("signed_qss"))
        {

            JSONObject signedQssObj = documentResponse.getJSONObject("signed_qss");

            int pages = Integer.parseInt(existingDocument.getPages());

            for (int i = 1; i <= pages; i++)
            {

                String signedQssValue = databaseHelper.getSignedQss(existingDocument.getDocument_id(), String.valueOf(i));
                boolean isSignedQssExists = true;

                // Null or empty counts as no stored value, so the page is added rather than
                // updated.
                if (signedQssValue == null || signedQssValue.equals(""))
                {
                    isSignedQssExists = false;
                }


                if (signedQssObj.has(String.valueOf(i)))
                {

                    SignedQssPojo signedQssPojo = new SignedQssPojo();
                    signedQssPojo.setKey(String.valueOf(i));
                    signedQssPojo.setValue(Global_function.hasJsonString(signedQssObj, String.valueOf(i)));
                    signedQssPojo.setDocument_id(existingDocument.getDocument_id());

                    if (isSignedQssExists)
                    {
                        databaseHelper.updateSignedQSS(db, signedQssPojo);
                    }
                    else {
                        databaseHelper.addSignedQSS(db, signedQssPojo);
                    }
                }

            }

        }
    }



    /**
     * The SUBSCRIPTIONS key must hold an array; if it is missing or of another type, getJSONArray
     * throws.
     */
    private List<String> getSubscriptions(JSONObject data) throws JSONException {
        List<String> subscriptionList = new ArrayList<>();
        JSONArray subscriptionArray = data.getJSONArray(Commons.SUBSCRIPTIONS);
        for(int i = 0; i<subscriptionArray.length(); i++) {

            subscriptionList.add(subscriptionArray.getString(i));

        }
        return subscriptionList;
    }

    /**
     * Tags may be an object, whose values are taken and keys dropped (e.g. {"a":"x","b":"y"} gives
     * x and y), or an array of strings taken in order. Any other value type gives an empty list,
     * and a missing key throws from data.get.
     */
    private List<String> getAccessTags(JSONObject data) throws JSONException {

        Object accessTagObj =  data.get(Commons.ACCESS_TAGS);

        List<String> accessTags = new ArrayList<>();

        if (accessTagObj instanceof JSONObject) {

            JSONObject access = data.getJSONObject(Commons.ACCESS_TAGS);
            for (Iterator<String> iter = access.keys(); iter.hasNext(); ) {
                String key = iter.next();
                accessTags.add(access.getString(key));
            }

        }
        if (accessTagObj instanceof JSONArray) {

           JSONArray access = data.getJSONArray(Commons.ACCESS_TAGS);
           for (int i = 0; i < access.length(); i++) {
               String object = access.getString(i);
               accessTags.add(object);
           }

        }


        return accessTags;

    }

}
