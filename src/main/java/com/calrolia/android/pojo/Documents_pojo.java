/*
 * Models one publication: its server description read from JSON, the access tags and subscriptions
 * that apply to it, and local state such as the PDF path, last page, and purchase and download
 * flags. It passes between components as a Parcelable whose constructor reads fields in exactly
 * the order writeToParcel writes them. Text fields from the server default to empty strings, so
 * the strings that can be null are mainly the local-state ones set later.
 */
package com.calrolia.android.pojo;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/** A publication. Parcelable only (Serializable too would make putExtra ambiguous). */
public class Documents_pojo implements Parcelable {
    private String document_id;
    private String document_title = "";
    private String description = "";
    /**
     * Kept as text. It defaults to "0" both here and when the key is absent.
     */
    private String pages = "0";
    private String sha_checksum = "";
    private String cover = "";
    private String pdf_url = "";
    private String gp_product_id = "";
    private String price = "";
    /**
     * An empty value counts as no bound if these are passed to DateUtils.isDateValid.
     */
    private String date_valid_from = "";
    private String date_valid_until = "";
    private String magazine_premium_blurred_page_range = "";
    private String magazine_page_teaser_page_range = "";
    private String magazine_page_teaser_image_url = "";
    /**
     * Never null after the JSON constructor, because a null argument keeps this empty list.
     */
    private List<String> access_tags = new ArrayList<>();
    private List<String> subscriptions_list = new ArrayList<>();
    /**
     * This field and those below are not read from the JSON. They stay null, zero or false until
     * their setters run or a parcel fills them.
     */
    private String collection_id;
    private String collection_type;
    private String section_id;
    private String pdf_path;
    private int page_no;
    private boolean reloadVisible;
    private boolean restorePurchaseRequired;
    private boolean purchased;
    private boolean downloaded;

    /**
     * Every key except id is optional: optString yields an empty string for a missing key, and
     * pages falls back to "0". The lists passed in are stored as given, so later changes to them
     * show up here.
     */
    public Documents_pojo(Context context, JSONObject json, List<String> accessTags, List<String> subscriptions) throws JSONException {
        // getString throws JSONException when id is missing, so callers must handle it.
        document_id = json.getString("id");
        document_title = json.optString("title");
        description = json.optString("description");
        pages = json.optString("pages", "0");
        // Stored as text only; nothing here checks a file against it.
        sha_checksum = json.optString("sha_checksum");
        cover = json.optString("cover");
        pdf_url = json.optString("pdf_url");
        gp_product_id = json.optString("gp_product_id");
        price = json.optString("price");
        date_valid_from = json.optString("date_valid_from");
        date_valid_until = json.optString("date_valid_until");
        magazine_premium_blurred_page_range = json.optString("magazine_premium_blurred_page_range");
        magazine_page_teaser_page_range = json.optString("magazine_page_teaser_page_range");
        magazine_page_teaser_image_url = json.optString("magazine_page_teaser_image_url");
        if (accessTags != null) access_tags = accessTags;
        if (subscriptions != null) subscriptions_list = subscriptions;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them. A field added, removed or moved
     * must change in both methods, or every later field is read from the wrong slot.
     */
    protected Documents_pojo(Parcel in) {
        document_id = in.readString();
        document_title = in.readString();
        description = in.readString();
        pages = in.readString();
        sha_checksum = in.readString();
        cover = in.readString();
        pdf_url = in.readString();
        gp_product_id = in.readString();
        price = in.readString();
        date_valid_from = in.readString();
        date_valid_until = in.readString();
        magazine_premium_blurred_page_range = in.readString();
        magazine_page_teaser_page_range = in.readString();
        magazine_page_teaser_image_url = in.readString();
        // createStringArrayList returns null when a null list was written, so these lists are null
        // only if they were null before parcelling.
        access_tags = in.createStringArrayList();
        subscriptions_list = in.createStringArrayList();
        collection_id = in.readString();
        collection_type = in.readString();
        section_id = in.readString();
        pdf_path = in.readString();
        page_no = in.readInt();
        // Booleans travel as ints, and any non-zero value reads as true.
        reloadVisible = in.readInt() != 0;
        restorePurchaseRequired = in.readInt() != 0;
        purchased = in.readInt() != 0;
        downloaded = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(document_id);
        dest.writeString(document_title);
        dest.writeString(description);
        dest.writeString(pages);
        dest.writeString(sha_checksum);
        dest.writeString(cover);
        dest.writeString(pdf_url);
        dest.writeString(gp_product_id);
        dest.writeString(price);
        dest.writeString(date_valid_from);
        dest.writeString(date_valid_until);
        dest.writeString(magazine_premium_blurred_page_range);
        dest.writeString(magazine_page_teaser_page_range);
        dest.writeString(magazine_page_teaser_image_url);
        // A null list is written so that it reads back as null in the parcel constructor.
        dest.writeStringList(access_tags);
        dest.writeStringList(subscriptions_list);
        dest.writeString(collection_id);
        dest.writeString(collection_type);
        dest.writeString(section_id);
        dest.writeString(pdf_path);
        // Written as 1 or 0 to match the != 0 reads in the parcel constructor.
        dest.writeInt(page_no);
        dest.writeInt(reloadVisible ? 1 : 0);
        dest.writeInt(restorePurchaseRequired ? 1 : 0);
        dest.writeInt(purchased ? 1 : 0);
        dest.writeInt(downloaded ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this factory through the public static field named CREATOR, so renaming it
     * breaks unparcelling.
     */
    public static final Creator<Documents_pojo> CREATOR = new Creator<Documents_pojo>() {
        @Override
        public Documents_pojo createFromParcel(Parcel in) {
            return new Documents_pojo(in);
        }

        @Override
        public Documents_pojo[] newArray(int size) {
            // Used when the framework unparcels arrays of publications.
            return new Documents_pojo[size];
        }
    };

    public String getDocument_id() {
        return document_id;
    }

    public String getDocument_title() {
        return document_title;
    }

    public String getDescription() {
        return description;
    }

    public String getPages() {
        return pages;
    }

    public String getSha_checksum() {
        return sha_checksum;
    }

    public String getCover() {
        return cover;
    }

    public String getPdf_url() {
        return pdf_url;
    }

    public String getGp_product_id() {
        return gp_product_id;
    }

    /**
     * Null becomes an empty string, which keeps this field non-null as the JSON constructor leaves
     * it.
     */
    public void setGp_product_id(String gp_product_id) {
        this.gp_product_id = gp_product_id == null ? "" : gp_product_id;
    }

    public String getPrice() {
        return price;
    }

    /**
     * Follows the same null-to-empty rule as setGp_product_id.
     */
    public void setPrice(String price) {
        this.price = price == null ? "" : price;
    }

    public String getDate_valid_from() {
        return date_valid_from;
    }

    public String getDate_valid_until() {
        return date_valid_until;
    }

    public String getMagazine_premium_blurred_page_range() {
        return magazine_premium_blurred_page_range;
    }

    public String getMagazine_page_teaser_page_range() {
        return magazine_page_teaser_page_range;
    }

    public String getMagazine_page_teaser_image_url() {
        return magazine_page_teaser_image_url;
    }

    /**
     * Returns the live list, so edits change this object's state.
     */
    public List<String> getAccess_tags() {
        return access_tags;
    }

    /**
     * Also returns the live list, which is shared with whatever list the constructor was given.
     */
    public List<String> getSubscriptions_list() {
        return subscriptions_list;
    }

    public String getCollection_id() {
        return collection_id;
    }

    /**
     * These local-state setters store null as given, unlike setPrice and setGp_product_id.
     */
    public void setCollection_id(String collection_id) {
        this.collection_id = collection_id;
    }

    public String getCollection_type() {
        return collection_type;
    }

    public void setCollection_type(String collection_type) {
        this.collection_type = collection_type;
    }

    public String getSection_id() {
        return section_id;
    }

    public void setSection_id(String section_id) {
        this.section_id = section_id;
    }

    public String getPdf_path() {
        return pdf_path;
    }

    public void setPdf_path(String pdf_path) {
        this.pdf_path = pdf_path;
    }

    public int getPage_no() {
        return page_no;
    }

    /**
     * The page number is stored as given; nothing here checks its range.
     */
    public void setPage_no(int page_no) {
        this.page_no = page_no;
    }

    public boolean isReloadVisible() {
        return reloadVisible;
    }

    public void setReloadVisible(boolean reloadVisible) {
        this.reloadVisible = reloadVisible;
    }

    public boolean isRestorePurchaseRequired() {
        return restorePurchaseRequired;
    }

    public void setRestorePurchaseRequired(boolean restorePurchaseRequired) {
        this.restorePurchaseRequired = restorePurchaseRequired;
    }

    public boolean isPurchased() {
        return purchased;
    }

    public void setPurchased(boolean purchased) {
        this.purchased = purchased;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }
}
