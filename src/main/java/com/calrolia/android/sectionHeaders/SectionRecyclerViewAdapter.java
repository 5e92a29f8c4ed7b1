/*
 * Builds a two-level list. Each outer row binds one section's title and colours and gives its
 * inner RecyclerView a fresh DocumentAdapter, which shows each document's title, price label and
 * cover and opens the reader on tap. Both adapters inflate rows through the shared holder helper,
 * and colours pass through parseColor so bad server values fall back to defaults. The section list
 * is held by reference, and updateList makes no notify call, so the caller must notify the adapter
 * after swapping it.
 */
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

import java.util.List;

/** One row per section (title in its colours) over its visible documents: two columns (GRID) or a horizontal strip. */
public class SectionRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Used for layout managers, strings, image loading and the click handler, both here and in the
     * inner adapter.
     */
    private final Context context;
    private List<Section_pojo> section_list;

    public SectionRecyclerViewAdapter(Context context, Activity activity, Fragment fragment, List<Section_pojo> section_list, BillingProcessor bp, int pos) {
        this.context = context;
        this.section_list = section_list;
    }

    public void updateList(List<Section_pojo> section_list) {
        this.section_list = section_list;
    }

    /** An empty or malformed colour keeps the default. */
    static int parseColor(String color, int def) {
        // Trimming lets padded values such as ' #112233 ' parse; Color.parseColor rejects unknown
        // names and malformed hex such as '#12345' with IllegalArgumentException, and the catch
        // turns that into def.
        try {
            return Global_function.getValue(color) ? Color.parseColor(color.trim()) : def;
        } catch (IllegalArgumentException e) {
            return def;
        }
    }

    /**
     * The anonymous subclass is needed because RecyclerView.ViewHolder is abstract; views are
     * looked up by id at bind time rather than cached. Inflating with attachToRoot false keeps the
     * row XML's layout params, sized against parent.
     */
    static RecyclerView.ViewHolder holder(ViewGroup parent, int layout) {
        return new RecyclerView.ViewHolder(LayoutInflater.from(parent.getContext()).inflate(layout, parent, false)) {
        };
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every section uses the same row layout, so viewType is ignored.
        return holder(parent, R.layout.item_section);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Section_pojo sp = section_list.get(position);
        SectionUiPojo ui = sp.getSectionUiPojo();
        TextView title = holder.itemView.findViewById(R.id.tv_section_title);
        title.setText(sp.getSection_title());
        // A section without UI settings gets black titles and a transparent background. Both
        // colours are set on every bind so a recycled row never keeps the previous section's
        // colours.
        title.setTextColor(parseColor(ui == null ? null : ui.getTitle_color(), Color.BLACK));
        holder.itemView.setBackgroundColor(parseColor(ui == null ? null : ui.getBackground_color(), Color.TRANSPARENT));
        boolean grid = sp.getRecyclerViewType() != RecyclerViewType.LINEAR_HORIZONTAL;
        RecyclerView rv = holder.itemView.findViewById(R.id.rv_section_documents);
        // The grid has nested scrolling turned off so vertical flings move the outer list; the
        // horizontal strip keeps it enabled.
        rv.setNestedScrollingEnabled(!grid);
        // A new layout manager and adapter are set on every bind, because the recycled inner list
        // may have shown a section of the other type.
        rv.setLayoutManager(grid ? new GridLayoutManager(context, 2)
                : new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        rv.setAdapter(new DocumentAdapter(sp.getVisibleDocuments(), grid));
    }

    @Override
    public int getItemCount() {
        return section_list.size();
    }

    /**
     * Non-static so it can reach the outer context for strings, image loading and opening the
     * reader.
     */
    class DocumentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final List<Documents_pojo> docs;
        private final boolean grid;

        DocumentAdapter(List<Documents_pojo> docs, boolean grid) {
            this.docs = docs;
            this.grid = grid;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder h = holder(parent, R.layout.item_document);
            // In the grid each cell fills its column. For example, on a 1080px-wide list with two
            // spans, a cell is about 540px wide. In the strip the row layout's own width stands.
            if (grid) h.itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            return h;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Documents_pojo dp = docs.get(position);
            View v = holder.itemView;
            ((TextView) v.findViewById(R.id.tv_document_title)).setText(dp.getDocument_title());
            // purchased (resolved by the database query), else the price, else free; the reader handles the paywall
            ((TextView) v.findViewById(R.id.tv_document_price)).setText(dp.isPurchased() ? context.getString(R.string.lists_purchased)
                    : Global_function.getValue(dp.getPrice()) ? dp.getPrice() : context.getString(R.string.lists_free));
            ImageView cover = v.findViewById(R.id.iv_document_cover);
            Global_function.getImageLoader(context).DisplayImage(dp.getCover(), cover, R.drawable.item_cover_placeholder);
            // The listener is replaced on each bind and captures this position's document, so a
            // recycled cell opens the document it currently shows.
            v.setOnClickListener(view -> Global_function.openPdf(context, dp, 0));
        }

        @Override
        public int getItemCount() {
            // A section with no visible documents shows its title over an empty inner list.
            return docs.size();
        }
    }
}
