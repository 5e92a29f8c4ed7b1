/*
 * Builds the subscription list shown in the navigation drawer and runs the subscribe flow through
 * BillingProcessor. handleView resets the list and creates the billing processor, and the list is
 * loaded only when onBillingInitialized calls fetchSubscription. Online, the server reply becomes
 * a terms entry followed by one entry per product, each marked subscribed or not, and store prices
 * are filled in afterwards. Offline, the same kind of list is built from the local database. The
 * adapter's item clicks come in through setOnClickListener, and the host activity must forward
 * onActivityResult so the billing processor receives the purchase result.
 */
package com.calrolia.android.navigationClasses;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.Constants;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calrolia.android.R;
import com.calrolia.android.adapter.Subscription_adapter;
import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.global.AlertDialogs;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.interfaces.JsonResultInterface;
import com.calrolia.android.java.BillingUtils;
import com.calrolia.android.java.DoubleDrawerView;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Subscription_pojo;
import com.calrolia.android.serverHandler.App_Url;
import com.calrolia.android.serverHandler.JsonRequestHandler;
import com.calrolia.android.serverHandler.RequestCode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Subscription implements JsonResultInterface, BillingProcessor.IBillingHandler {

    private static Subscription mInstance;
    /**
     * This same list is handed to the adapter, so changes made in place here show up after
     * notifyDataSetChanged.
     */
    private List<Subscription_pojo> list = new ArrayList<Subscription_pojo>();
    private Subscription_adapter adapter;
    private DoubleDrawerView doubleDrawerView;
    private JsonRequestHandler requestHandler;
    private AppCompatActivity activity;
    private ListView lv;
    /**
     * Set to false in handleView and to true just before bp.subscribe starts a purchase.
     */
    public boolean isSubscribing;
    /**
     * Set only from a server reply. On the offline path they hold the values from an earlier
     * reply, or null if there was none.
     */
    private String privacy_url, terms_of_service_url;

    private BillingProcessor bp;
    private Subscription_pojo pojo;
    /**
     * isResponseReady becomes true in onBillingInitialized and gates clicks. hasPurchased is
     * recomputed on every click and set to true after a purchase.
     */
    private boolean hasPurchased, isResponseReady;

    /**
     * Created lazily and then reused, so the list, adapter and billing processor carry over
     * between drawer openings.
     */
    public static synchronized Subscription getInstance() {
        if (mInstance == null) {
            mInstance = new Subscription();
        }

        return mInstance;
    }

    /**
     * Starting from a new list stops entries from piling up when the panel is opened again.
     * Loading waits until the new processor reports onBillingInitialized.
     */
    public void handleView(AppCompatActivity activity, DoubleDrawerView doubleDrawerView) {
        isSubscribing = false;
        list = new ArrayList<Subscription_pojo>();
        this.activity = activity;
        this.doubleDrawerView = doubleDrawerView;
        bp = new BillingProcessor(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
        lv = activity.findViewById(R.id.list_subscription);
    }

    private void fetchSubscription() {
        if (Global_function.isNetworkAvailable(activity)) {

            requestHandler = Global_function.getServiceHandler();
            requestHandler.getJsonObjReq(this, activity, App_Url.getSubscriptionUrl(activity), RequestCode.Subscription, true, "Subscribing");
        } else {
            // Offline: build the list from the locally stored terms and subscriptions
            DatabaseHelper helper = MyApplication.getInstance().getDatabase();
            // Terms rows are added first and subscription rows after them, giving the same layout
            // as the online list. The subscribed flag of every row is then recomputed from the
            // billing processor.
            list.addAll(helper.getAllTermsServices());
            list.addAll(helper.getAllSubscriptions());

            for (int i = 0; i < list.size(); i++) {
                Subscription_pojo pojo = list.get(i);
                if (BillingUtils.checkIfUserIsSusbcribed(bp, pojo.getGp_product_id())) {
                    pojo.setSubscribed(true);
                } else {
                    pojo.setSubscribed(false);
                }
            }
            adapter = new Subscription_adapter(activity, list, Subscription.this, privacy_url, terms_of_service_url);
            lv.setAdapter(adapter);

        }

    }

    @Override
    public void JsonResultSuccess(JSONObject response, RequestCode requestCode) {
        // Collects the product ids in server order for the price query.
        ArrayList<String> list_ = new ArrayList<>();

        try {
            // A missing "android" object throws before anything is added. A missing subscriptions
            // array leaves only the terms entry in the list, and no adapter is set. Both
            // exceptions are caught and printed.
            JSONObject json = response.getJSONObject("android");
            Subscription_pojo termsPojo = new Subscription_pojo();
            termsPojo.setTitle(Global_function.hasJsonString(json, "text"));
            privacy_url = Global_function.hasJsonString(json, "privacy_url");
            terms_of_service_url = Global_function.hasJsonString(json, "terms_of_service_url");
            // The terms entry always sits at index 0, which the price loop relies on when it skips
            // that index.
            list.add(termsPojo);

            JSONArray array = response.getJSONArray(Commons.SUBSCRIPTIONS);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                Subscription_pojo pojo = new Subscription_pojo(object);
                if (BillingUtils.checkIfUserIsSusbcribed(bp, pojo.getGp_product_id())) {
                    pojo.setSubscribed(true);
                } else {
                    pojo.setSubscribed(false);
                }
                list_.add(pojo.getGp_product_id());
                list.add(pojo);
            }
            adapter = new Subscription_adapter(activity, list, Subscription.this, privacy_url, terms_of_service_url);
            lv.setAdapter(adapter);

            // Runs after the adapter is attached, so the list appears first and the prices fill in
            // afterwards.
            updatePricingFromPlayStore(list_);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void updatePricingFromPlayStore(ArrayList<String> list_) {
        Bundle querySkus = new Bundle();
        querySkus.putStringArrayList("ITEM_ID_LIST", list_);
        try {
            // A synchronous query for subscription details of the collected ids. Any exception,
            // including bad JSON, is caught and printed, and the prices are left unchanged.
            Bundle skuDetails = MyApplication.getServiceInstance().getSkuDetails(Constants.GOOGLE_API_VERSION, activity.getPackageName(), "subs", querySkus);

            int response = skuDetails.getInt("RESPONSE_CODE");
            if (response == Constants.BILLING_RESPONSE_RESULT_OK) {
                ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                // A response code other than OK, or an empty details list, leaves every price
                // untouched.
                if (responseList != null && responseList.size() != 0)
                    for (int i = 0; i < responseList.size(); i++) {
                        String thisResponse = responseList.get(i);
                        JSONObject object = new JSONObject(thisResponse);

                        String sku = object.getString("productId");
                        String price = object.getString("price");

                        // Index 0 holds the terms entry, so products start at 1
                        for (int j = 1; j < list.size(); j++) {
                            // Only the first list entry whose product id matches gets the price.
                            if (list.get(j).getGp_product_id().equals(sku)) {
                                list.get(j).setPrice(price);
                                break;
                            }
                        }

                        // Refreshes the list after each detail entry, so it is refreshed once per
                        // product the store returns.
                        adapter.notifyDataSetChanged();

                    }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void JsonResultError(JSONObject response, RequestCode requestCode) {
        // The list stays as it was, empty after a fresh handleView, and only this toast is shown.
        AlertDialogs.getToastMessage(activity, "Something went wrong");
    }

    @Override
    public void onProductPurchased(@NonNull String productId, @Nullable TransactionDetails details) {
        // pojo is the entry stored by the most recent setOnClickListener call.
        pojo.setSubscribed(true);
        hasPurchased = true;
        // The purchase is recorded locally first, then reported to the server with the transaction
        // details.
        Global_function.addIaAppPurchase(productId, "purchase", "true");
        Global_function.updatePurchaseOnServer(activity, details);
        for (int i = 0; i < list.size(); i++) {
            Subscription_pojo pojo1 = list.get(i);
            // The flag is copied only to entries where getValue holds for both product ids and the
            // ids are equal.
            if (Global_function.getValue(pojo1.getGp_product_id()) && Global_function.getValue(pojo.getGp_product_id())) {
                if (pojo1.getGp_product_id().equals(pojo.getGp_product_id())) {
                    pojo1.setSubscribed(pojo.isSubscribed());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPurchaseHistoryRestored() {
        Timber.tag("**SUB**").d("onPurchaseHistoryRestored()");
    }

    @Override
    public void onBillingError(int errorCode, @Nullable Throwable error) {
        Timber.tag("**SUB**").d("onBillingError() code: " + errorCode + " message: " + (error != null ? error.getMessage() : "null"));
    }

    @Override
    public void onBillingInitialized() {
        isResponseReady = true;
        // Fetching waits for billing to be ready, so the subscribed checks made while building the
        // list have an initialized processor to ask.
        fetchSubscription();
    }

    public void setOnClickListener(Subscription_pojo pojo_) {
        // The subscription state is checked afresh on each click, and the entry is stored for
        // onProductPurchased. Until billing is initialized, a click does nothing else.
        hasPurchased = BillingUtils.checkIfUserIsSusbcribed(bp, pojo_.getGp_product_id());
        this.pojo = pojo_;
        if (isResponseReady) {
            if (hasPurchased) {
                AlertDialogs.getToastMessage(activity, Global_function.getLanguageText(Commons.ALREADY_SUBSCRIPTION));
            } else {
                isSubscribing = true;
                bp.subscribe(activity, pojo_.getGp_product_id());
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Timber.tag("**SUB**").d("onActivityResult");
        // A false result means the billing processor did not treat this result as its own. It is
        // only logged.
        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
            Timber.tag("**SUB**").d("!bp.handleActivityResult");
        }
    }


}
