/*
 * Describes one section of a collection: its ids, presentation, layout group, title, description,
 * sort order, UI colours and view type, and two lists of publications. One constructor reads
 * server JSON and the other takes values already stored. Neither sets the collection id, which the
 * caller assigns with setCollection_id.
 */
package com.calrolia.android.pojo;

import com.calrolia.android.sectionHeaders.RecyclerViewType;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Section_pojo {
    private String section_id;
    private String collection_id;
    private String presentation;
    private String layout_group;
    private String section_title;
    private String section_description;
    private int sorting;
    private SectionUiPojo sectionUiPojo;
    private RecyclerViewType recyclerViewType;
    /**
     * Both lists start empty, never null, until a setter replaces them. The setters store whatever
     * list they get, null included.
     */
    private List<Documents_pojo> documents_list = new ArrayList<>();
    /**
     * Kept separately from documents_list; nothing in this class keeps the two lists in step.
     */
    private List<Documents_pojo> visibleDocuments = new ArrayList<>();

    /**
     * Missing keys give empty strings and a sorting value of 0. On this path sectionUiPojo and
     * recyclerViewType stay null, so callers must check them before use.
     */
    public Section_pojo(JSONObject json) {
        section_id = json.optString("id");
        presentation = json.optString("presentation");
        layout_group = json.optString("layout_group");
        section_title = json.optString("title");
        section_description = json.optString("description");
        sorting = json.optInt("sorting");
    }

    /**
     * Takes every field at once, including the UI colours and view type that the JSON constructor
     * leaves null.
     */
    public Section_pojo(String section_id, String presentation, String layout_group, String section_title,
                        String section_description, int sorting, int visible, SectionUiPojo sectionUiPojo,
                        RecyclerViewType recyclerViewType) {
        this.section_id = section_id;
        this.presentation = presentation;
        this.layout_group = layout_group;
        this.section_title = section_title;
        this.section_description = section_description;
        this.sorting = sorting;
        this.sectionUiPojo = sectionUiPojo;
        this.recyclerViewType = recyclerViewType;
    }

    public String getSection_id() {
        return section_id;
    }

    public String getCollection_id() {
        return collection_id;
    }

    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getPresentation() {
        return presentation;
    }

    public String getLayout_group() {
        return layout_group;
    }

    public String getSection_title() {
        return section_title;
    }

    public String getSection_description() {
        return section_description;
    }

    public int getSorting() {
        return sorting;
    }

    public SectionUiPojo getSectionUiPojo() {
        return sectionUiPojo;
    }

    public RecyclerViewType getRecyclerViewType() {
        return recyclerViewType;
    }

    public List<Documents_pojo> getDocuments_list() {
        // Returns the live list, so adding to it changes this section.
        return documents_list;
    }

    public void setDocuments_list(List<Documents_pojo> documents_list) {
        this.documents_list = documents_list;
    }

    public List<Documents_pojo> getVisibleDocuments() {
        return visibleDocuments;
    }

    public void setVisibleDocuments(List<Documents_pojo> visibleDocuments) {
        this.visibleDocuments = visibleDocuments;
    }
}
