/*
 * Drives the main activity against the sample kiosk that KioskServer serves over HTTP, covering
 * the documents tab, the More list and search. setUp saves credentials for the stub server,
 * fetches the kiosk JSON and applies it through sync, which waits until the activity shows a new
 * DocumentsFragment. Tests read the shown fragment through shown(), lay recycler views out off
 * screen with texts(), and move around with click(), openMore() and back(). Each of these idles
 * the main looper so fragment transactions finish before the asserts run. The fetched JSON is kept
 * so a test can edit it and apply it again.
 */
package com.calrolia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static android.view.View.MeasureSpec.*;
import static com.calrolia.android.ShellTest.*;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.*;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.*;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.calrolia.android.fragments.*;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pspdfkit.PsdpdfKit;
import com.calrolia.android.stubs.kiosk.KioskServer;

import java.util.*;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Documents tab, "more" list, search; sample kiosk over HTTP. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    private MainActivity_Dynamic activity;
    /**
     * setUp fetches this again before every test, so changes made by one test do not carry into
     * the next.
     */
    private JSONObject kiosk;

    @Before
    public void setUp() throws Exception {
        // The kiosk id and stub address are saved before the activity is built, so the activity's
        // later requests, such as the pull-to-refresh, reach the stub server.
        Global_function.saveUrlSharePref(KioskServer.httpBase(), "YOUR_KIOSK_ID");
        kiosk = kiosk();
        activity = Robolectric.buildActivity(MainActivity_Dynamic.class).setup().get();
        sync(kiosk);
    }

    @Test
    public void documentsTabShowsValidDocumentsAndRefreshes() throws Exception {
        // After sync, the first collection is shown as a DocumentsFragment.
        DocumentsFragment df = (DocumentsFragment) shown();
        RecyclerView rv = df.getView().findViewById(R.id.sectioned_recycler_view);
        List<String> texts = texts(rv);
        assertTrue(texts.containsAll(Arrays.asList("Latest", "More News", "Morning Edition", "Sports Teaser")));
        // Old News is left out of the tab; the test treats it as a document that is not valid.
        assertFalse(texts.contains("Old News"));
        // The text laid out right after a title is its price label. A free document reads "Free";
        // a priced one shows the amount and currency.
        assertEquals("Free", texts.get(texts.indexOf("Morning Edition") + 1));
        assertEquals("2.99 EUR", texts.get(texts.indexOf("Premium Report") + 1));
        // The first section lays out as a two-column grid. The second lays out as a horizontal row
        // with its own background color.
        assertEquals(2, ((GridLayoutManager) ((RecyclerView) rv.getChildAt(0).findViewById(R.id.rv_section_documents)).getLayoutManager()).getSpanCount());
        assertEquals(RecyclerView.HORIZONTAL, ((LinearLayoutManager) ((RecyclerView) rv.getChildAt(1).findViewById(R.id.rv_section_documents)).getLayoutManager()).getOrientation());
        assertEquals(Color.parseColor("#ECEFF1"), ((ColorDrawable) rv.getChildAt(1).getBackground()).getColor());

        // bumpCollection changes c1 on the server, so only a real refetch can show the "(updated)"
        // title. The refresh spinner stays on while the request is in flight and goes off when the
        // new list is shown.
        KioskServer.bumpCollection("c1");
        SwipeRefreshLayout swipe = df.getView().findViewById(R.id.swiperefresh);
        df.onRefresh();
        assertTrue(swipe.isRefreshing());
        waitFor(() -> texts(rv).contains("Morning Edition (updated)"));
        assertFalse(swipe.isRefreshing());
    }

    @Test
    public void moreListsLaterCollectionsAndOpensEachByType() throws Exception {
        // The More list holds the collections beyond the tab slots; the sample kiosk puts three
        // there.
        ListView lv = openMore();
        assertEquals(3, lv.getAdapter().getCount());
        assertEquals("Web", rowTitle(lv, 0));

        // Each row opens according to its collection type: a web row opens a WebFragment loading
        // its URL, an app row opens an AppFragment whose first child opens the store listing with
        // ACTION_VIEW, and a documents row opens a DocumentsFragment.
        click(lv, 0);
        assertTrue(shown() instanceof WebFragment);
        assertEquals("https://example.org/", shadowOf((WebView) shown().getView()).getLastLoadedUrl());
        // back() pops the back stack and checks that More is shown again, so each click starts
        // from the list.
        back();
        click(lv, 1);
        assertTrue(shown() instanceof AppFragment);
        ((ViewGroup) shown().getView()).getChildAt(0).performClick();
        Intent store = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW + " market://details?id=com.example.app", store.getAction() + " " + store.getDataString());
        back();
        click(lv, 2);
        assertTrue(shown() instanceof DocumentsFragment);
        RecyclerView rv = shown().getView().findViewById(R.id.sectioned_recycler_view);
        assertTrue(texts(rv).contains("Archive Issue"));

        // "Reader" (documentview) moved past the first three
        JSONArray cs = kiosk.getJSONArray("collections");
        // Raising c3's sorting to 99 moves it after the others, out of the tabs and into the third
        // row of More. A row of this type starts the reader activity directly with its document r1
        // instead of showing a fragment.
        for (int i = 0; i < cs.length(); i++) {
            if ("c3".equals(cs.getJSONObject(i).getString("id"))) cs.getJSONObject(i).put("sorting", 99);
        }
        sync(kiosk);
        lv = openMore();
        assertEquals("Reader", rowTitle(lv, 2));
        click(lv, 2);
        Intent reader = shadowOf(activity).getNextStartedActivity();
        assertEquals(PsdpdfKit.class.getName(), reader.getComponent().getClassName());
        assertEquals("r1", ((Documents_pojo) reader.getParcelableExtra(Commons.DOCUMENTS)).getDocument_id());

        // "Magazines" (second) shows nothing: its slot is left out and no collection is both a tab and in More
        cs.getJSONObject(1).put("sections", new JSONArray());
        sync(kiosk);
        List<String> tabs = new ArrayList<>();
        // Only visible tabs are collected, in tab order.
        for (int id : new int[]{R.id.tab_1, R.id.tab_2, R.id.tab_3, R.id.tab_4})
            if (activity.findViewById(id).getVisibility() == View.VISIBLE) tabs.add(((TextView) activity.findViewById(id)).getText().toString());
        assertEquals(Arrays.asList("News", "Web", "More"), tabs);
        lv = openMore();
        assertEquals(Arrays.asList("Apps", "Archive", "Reader"), Arrays.asList(rowTitle(lv, 0), rowTitle(lv, 1), rowTitle(lv, 2)));
    }

    @Test
    public void searchListsMatchesAndOpensDocument() throws Exception {
        // SearchActivity is built on its own and searches the kiosk applied in setUp. An unmatched
        // query gives an empty adapter.
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        SearchView sv = search.findViewById(R.id.search_pdf);
        ListView lv = search.findViewById(android.R.id.list);
        sv.setQuery("no such title", false);
        assertEquals(0, lv.getAdapter().getCount());
        sv.setQuery("news", false);
        // "news" lists Morning Edition and then Evening Edition, neither of which has the word in
        // its title, and leaves out Old News. The match is therefore not a plain title substring
        // test.
        assertEquals("in date only, not Old News", Arrays.asList("Morning Edition", "Evening Edition"), Arrays.asList(rowTitle(lv, 0), rowTitle(lv, 1)));
        assertEquals(2, lv.getAdapter().getCount());
        sv.setQuery("Evening", false);
        assertEquals(1, lv.getAdapter().getCount());
        assertEquals("Evening Edition", rowTitle(lv, 0));
        // Opening a result runs asynchronously, so the test polls for the started activity. The
        // document handed to the reader is d2 and already reports itself as downloaded.
        lv.performItemClick(lv.getAdapter().getView(0, null, lv), 0, 0);
        waitFor(() -> shadowOf(search).peekNextStartedActivity() != null);
        Intent reader = shadowOf(search).getNextStartedActivity();
        assertEquals(PsdpdfKit.class.getName(), reader.getComponent().getClassName());
        Documents_pojo dp = reader.getParcelableExtra(Commons.DOCUMENTS);
        assertEquals("d2", dp.getDocument_id());
        assertTrue(dp.isDownloaded());
    }

    /**
     * Keeping the old fragment and comparing by identity makes the wait end only when a fresh
     * DocumentsFragment replaces it, not while the previous one is still shown.
     */
    private void sync(JSONObject response) {
        Fragment old = shown();
        activity.synchronisedView(response);
        waitFor(() -> shown() != old && shown() instanceof DocumentsFragment);
    }

    /**
     * The fourth tab opens More. The list is read from the new fragment's view, so it reflects the
     * latest sync.
     */
    private ListView openMore() {
        activity.findViewById(R.id.tab_4).performClick();
        idle();
        assertTrue(shown() instanceof MoreFragment);
        return shown().getView().findViewById(android.R.id.list);
    }

    private void click(ListView lv, int pos) {
        // No row view is passed. The position doubles as the item id.
        lv.performItemClick(null, pos, pos);
        idle();
    }

    private void back() {
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        assertTrue(shown() instanceof MoreFragment);
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    /**
     * This assumes the adapter's row view is itself a TextView; any other row layout fails the
     * cast.
     */
    private static String rowTitle(ListView lv, int pos) {
        return ((TextView) lv.getAdapter().getView(pos, null, lv)).getText().toString();
    }

    /** Texts shown once laid out. */
    private static List<String> texts(RecyclerView rv) {
        // Measuring at exactly 1080 px wide and at most 4000 px high, then laying out, makes the
        // RecyclerView bind its rows. Without layout it has no children to read, and rows past
        // 4000 px are never collected.
        rv.measure(makeMeasureSpec(1080, EXACTLY), makeMeasureSpec(4000, AT_MOST));
        rv.layout(0, 0, 1080, rv.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        collect(rv, out);
        return out;
    }

    /**
     * Collection is depth first: a view's own text comes before its children's, in child order.
     */
    private static void collect(View v, List<String> out) {
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

}
