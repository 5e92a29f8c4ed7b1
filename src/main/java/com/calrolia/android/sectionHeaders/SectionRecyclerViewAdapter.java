package com.calrolia.android.sectionHeaders;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.calrolia.android.R;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pojo.SectionUiPojo;
import com.calrolia.android.pojo.Section_pojo;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per section: its title in the section's colours and a nested list of the section's visible
 * documents, two columns for GRID and a horizontal strip for LINEAR_HORIZONTAL.
 */
public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<SectionRecyclerViewAdapter.Holder> {
    private final Context context;
    private final Activity activity;
    private final Fragment fragment;
    private final BillingProcessor bp;
    private List<Section_pojo> section_list;

    public SectionRecyclerViewAdapter(Context context, Activity activity, Fragment fragment, List<Section_pojo> section_list, BillingProcessor bp, int pos) {
        this.context = context;
        this.activity = activity;
        this.fragment = fragment;
        this.section_list = section_list;
        this.bp = bp;
    }

    public void updateList(List<Section_pojo> section_list) {
        this.section_list = section_list;
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(View v) {
            super(v);
        }
    }

    /** An empty or malformed colour keeps the given default. */
    static int parseColor(String color, int def) {
        try {
            return Global_function.getValue(color) ? Color.parseColor(color.trim()) : def;
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /** Purchased (stored state or billing) first, then the price, else free. */
    String priceLabel(Documents_pojo dp) {
        String id = dp.getGp_product_id();
        if (dp.isPurchased() || (bp != null && Global_function.getValue(id) && bp.isPurchased(id))) {
            return context.getString(R.string.lists_purchased);
        }
        return Global_function.getValue(dp.getPrice()) ? dp.getPrice() : context.getString(R.string.lists_free);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_section, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Section_pojo sp = section_list.get(position);
        SectionUiPojo ui = sp.getSectionUiPojo();
        TextView title = holder.itemView.findViewById(R.id.tv_section_title);
        title.setText(sp.getSection_title());
        title.setTextColor(parseColor(ui == null ? null : ui.getTitle_color(), Color.BLACK));
        holder.itemView.setBackgroundColor(parseColor(ui == null ? null : ui.getBackground_color(), Color.TRANSPARENT));
        boolean grid = sp.getRecyclerViewType() != RecyclerViewType.LINEAR_HORIZONTAL;
        RecyclerView rv = holder.itemView.findViewById(R.id.rv_section_documents);
        rv.setNestedScrollingEnabled(!grid);
        rv.setLayoutManager(grid ? new GridLayoutManager(context, 2)
                : new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        List<Documents_pojo> docs = sp.getVisibleDocuments();
        rv.setAdapter(new DocumentAdapter(docs == null ? new ArrayList<Documents_pojo>() : docs, grid));
    }

    @Override
    public int getItemCount() {
        return section_list == null ? 0 : section_list.size();
    }

    class DocumentAdapter extends RecyclerView.Adapter<Holder> {
        private final List<Documents_pojo> docs;
        private final boolean grid;

        DocumentAdapter(List<Documents_pojo> docs, boolean grid) {
            this.docs = docs;
            this.grid = grid;
        }

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_document, parent, false);
            if (grid) {
                v.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            return new Holder(v);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final Documents_pojo dp = docs.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.tv_document_title)).setText(dp.getDocument_title());
            ((TextView) v.findViewById(R.id.tv_document_price)).setText(priceLabel(dp));
            ImageView cover = v.findViewById(R.id.iv_document_cover);
            Global_function.getImageLoader(context).DisplayImage(dp.getCover(), cover, R.drawable.item_cover_placeholder);
            v.setOnClickListener(view -> {
                // The reader handles the paywall; a detached tab opens nothing.
                if (fragment == null || fragment.isAdded()) {
                    Global_function.openPdf(activity != null ? activity : context, dp, 0);
                }
            });
        }

        @Override
        public int getItemCount() {
            return docs.size();
        }
    }
}
