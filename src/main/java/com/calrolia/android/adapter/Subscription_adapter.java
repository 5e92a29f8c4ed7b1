/*
 * Binds subscription entries to item_subscription rows; ArrayAdapter supplies only the list and
 * item access, and every row is inflated and filled here. Each row's price, state, links, listener
 * and clickability are set on every call, in both directions, because a recycled view may come
 * from the other kind of row.
 */
package com.calrolia.android.adapter;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calrolia.android.R;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.navigationClasses.Subscription;
import com.calrolia.android.pojo.Subscription_pojo;

import java.util.List;

/** Row 0 is the terms entry with its links; other rows are offers, a tap goes to Subscription.setOnClickListener. */
public class Subscription_adapter extends ArrayAdapter<Subscription_pojo> {
    private final Subscription subscription;
    private final String privacy_url, terms_of_service_url;

    public Subscription_adapter(Context context, List<Subscription_pojo> list, Subscription subscription, String privacy_url, String terms_of_service_url) {
        // Resource 0 is never used, since getView inflates its own layout.
        super(context, 0, list);
        this.subscription = subscription;
        this.privacy_url = privacy_url;
        this.terms_of_service_url = terms_of_service_url;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_subscription, parent, false);
        }
        final Subscription_pojo pojo = getItem(position);
        boolean terms = position == 0;
        ((TextView) convertView.findViewById(R.id.tv_subscription_title)).setText(pojo.getTitle());
        TextView price = convertView.findViewById(R.id.tv_subscription_price);
        price.setText(pojo.getPrice());
        price.setVisibility(terms ? View.GONE : View.VISIBLE);
        TextView state = convertView.findViewById(R.id.tv_subscription_state);
        state.setText(pojo.isSubscribed() ? R.string.lists_subscribed : R.string.lists_subscribe);
        state.setVisibility(terms ? View.GONE : View.VISIBLE);
        link(convertView.findViewById(R.id.tv_subscription_privacy), terms ? privacy_url : null);
        link(convertView.findViewById(R.id.tv_subscription_terms), terms ? terms_of_service_url : null);
        // In Android, setOnClickListener makes a view clickable even when given null, so
        // setClickable must come after it to leave the terms row inert.
        convertView.setOnClickListener(terms ? null : v -> subscription.setOnClickListener(pojo));
        convertView.setClickable(!terms);
        return convertView;
    }

    private void link(View v, final String url) {
        // A link shows only when getValue accepts its url, and offer rows pass null. The listener
        // is set either way, and a hidden view receives no taps.
        v.setVisibility(Global_function.getValue(url) ? View.VISIBLE : View.GONE);
        v.setOnClickListener(view -> {
            try {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (ActivityNotFoundException e) {
                // Thrown when no app can open the url; the tap then does nothing.
                e.printStackTrace();
            }
        });
    }
}
