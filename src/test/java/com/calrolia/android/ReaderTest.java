/*
 * Exercises the reader activity PsdpdfKit and its PspdfFragment on documents of the sample kiosk.
 * setUp points credentials at KioskServer, fetches the kiosk, stores its kiosk object and sets the
 * shared reader instance. launch goes through Global_function.openPdf as the app does, captures
 * the started intent and builds the activity from it; open also waits until the document loads.
 * Tests reach the current reader through the static PspdfFragment.pdfFragment_pspdf and its
 * PSPDFKit PdfFragment, and read or replace the reader's private state by reflection. Panels are
 * driven with rows, pick and tap, each idling the main looper afterward.
 */
package com.calrolia.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static com.calrolia.android.ShellTest.*;

import android.app.*;
import android.content.Intent;
import android.util.SizeF;
import android.view.*;
import android.widget.*;

import com.anjlab.android.iab.v3.*;
import com.calrolia.android.databases.RealmController;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.global.storage.KioskPreferences;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pspdfkit.*;
import com.calrolia.android.stubs.kiosk.KioskServer;
import com.pspdfkit.ui.PdfFragment;

import java.io.*;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.*;

/** The reader opens downloaded documents, stores and links their extras, and keeps paid pages locked. */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

    private Application app;
    private JSONObject kiosk;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        Global_function.saveUrlSharePref(KioskServer.httpBase(), "YOUR_KIOSK_ID");
        kiosk = kiosk();
        // Only the inner "kiosk" object of the response is saved to KioskPreferences.
        KioskPreferences.getInstance().saveKiosk(kiosk.getJSONObject("kiosk"));
        // The reader instance is static and read by every test. It is set here and again in launch
        // before each open.
        PspdfFragment.setInstancePspdf();
    }

    @Test
    public void readDownloadedDocument() throws Exception {
        Documents_pojo d1 = doc("d1");
        // Without a local file, opening has to download the document first; afterward the file is
        // not empty.
        assertFalse(localFile("d1").exists());
        PsdpdfKit activity = open(d1);
        assertTrue("downloaded first", localFile("d1").length() > 0);
        PdfFragment pdf = PspdfFragment.pdfFragment_pspdf.fragment;
        assertEquals("Morning Edition", text(activity, R.id.tv_pspdf_title));

        // The first click bookmarks the current page and shows the badge. The badge follows the
        // current page: index 1 hides it and index 0 shows it again. A second click on the same
        // page removes the bookmark.
        click(activity, R.id.fa_pdf_bookmark);
        assertEquals(1, pdf.getDocument().getBookmarkProvider().getBookmarks().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_bookmark_icon).getVisibility());
        pdf.setPageIndex(1);
        assertNotEquals("page change updates the badge", View.VISIBLE, activity.findViewById(R.id.ic_bookmark_icon).getVisibility());
        pdf.setPageIndex(0);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_bookmark_icon).getVisibility());
        click(activity, R.id.fa_pdf_bookmark);
        assertTrue(pdf.getDocument().getBookmarkProvider().getBookmarks().isEmpty());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.ic_bookmark_icon).getVisibility());
        // a bookmark on page 2 is listed, and picking it from page 1 returns there
        pdf.setPageIndex(1);
        click(activity, R.id.fa_pdf_bookmark);
        pdf.setPageIndex(0);
        click(activity, R.id.fa_pdf_bookmark_list);
        assertEquals("Page 2", pick(activity, R.id.outlineView, 0));
        assertEquals(1, pdf.getPageIndex());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ic_bookmark_icon).getVisibility());

        // a search for words on page 3 selects that hit
        click(activity, R.id.fa_pdf_search);
        ((EditText) ((ViewGroup) activity.findViewById(R.id.modularSearchView)).getChildAt(0)).setText("page 3 OF");
        assertEquals(1, rows(activity.findViewById(R.id.modularSearchView)).size());
        assertEquals("Page 3", pick(activity, R.id.modularSearchView, 0));
        assertEquals(2, pdf.getPageIndex());

        assertEquals(View.VISIBLE, activity.findViewById(R.id.fa_pdf_text).getVisibility());
        click(activity, R.id.fa_pdf_text);
        // The text view is started on the application context, so the intent is taken from the
        // application shadow. The screen built from it shows the title and the extracted text of
        // the page.
        Intent textIntent = shadowOf(app).getNextStartedActivity();
        assertEquals(PdfTextExtraction.class.getName(), textIntent.getComponent().getClassName());
        Activity notes = Robolectric.buildActivity(PdfTextExtraction.class, textIntent).setup().get();
        assertEquals("Morning Edition", text(notes, R.id.tv_pdf_text_title));
        assertTrue(text(notes, R.id.tv_pdf_text).contains("Page 3 of Morning Edition"));

        // The menu button opens the thumbnail panel; its back button hides the panel again.
        click(activity, R.id.fa_pdf_menu);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_thumb_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.thumbnailGrid).getVisibility());
        click(activity, R.id.fa_thumbnail_back);
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.ll_thumb_view).getVisibility());

        click(activity, R.id.fa_pdf_search);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.modularSearchView).getVisibility());
        // The first back press only closes the open search panel. The second finishes the
        // activity.
        activity.onBackPressed();
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.modularSearchView).getVisibility());
        assertFalse("back only closed the search", activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void damagedFileIsDownloadedAgain() throws Exception {
        // Garbage bytes are written at the download path before opening. The first check passes if
        // the file is gone or its length has changed, and after loading, the file is longer than
        // the garbage.
        File file = localFile("d2");
        file.getParentFile().mkdirs();
        byte[] garbage = "not an encrypted pdf at all, just some garbage bytes".getBytes(StandardCharsets.UTF_8);
        Files.write(file.toPath(), garbage);
        launch(doc("d2"));
        assertFalse("damaged file deleted", file.exists() && Files.readAllBytes(file.toPath()).length == garbage.length);
        waitFor(() -> PspdfFragment.pdfFragment_pspdf.fragment.getDocument() != null);
        assertTrue(file.length() > garbage.length);

        // a download that is no PDF either is not downloaded again and again
        Documents_pojo noPdf = doc("d1");
        // Changing the URL ending from .pdf to .png makes the download return something that is
        // not a PDF. The reader then shows an error toast and clears isCurrentlyDownloading
        // instead of starting another download.
        setField(noPdf, "pdf_url", noPdf.getPdf_url().replace(".pdf", ".png"));
        launch(noPdf);
        waitFor(() -> ShadowToast.showedToast("Something went wrong"));
        assertFalse(PspdfFragment.pdfFragment_pspdf.isCurrentlyDownloading);
    }

    @Test
    public void documentWithoutSectionHidesTheProgress() throws Exception {
        Documents_pojo d2 = doc("d2");
        // With no section id, the progress dialog is no longer showing once the document has
        // loaded.
        d2.setSection_id(null);
        open(d2);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void documentExtrasBecomeLinks() throws Exception {
        Documents_pojo d1 = doc("d1");
        open(d1);
        // The first open stores the document's elements and a signed value per page; page "2" of
        // d1 gets the value the stub serves.
        waitFor(() -> RealmController.getElementsJson("d1") != null);
        assertEquals("qss-d1-2", MyApplication.getInstance().getDatabase().getSignedQss("d1", "2"));

        // Stored elements are turned into links when a document loads.
        PsdpdfKit again = open(d1);
        PdfFragment pdf = PspdfFragment.pdfFragment_pspdf.fragment;
        assertEquals(2, pdf.getAnnotations(0).size());
        assertEquals(1, pdf.getAnnotations(1).size());
        assertEquals(1, pdf.getAnnotations(2).size());
        // The points are in page units. (170, 360) lies beside the pagenext link and changes
        // nothing. (190, 360) hits it and moves to index 1, where (110, 370) hits the pageprevious
        // link and goes back to 0.
        tap(pdf, 170, 360);
        assertEquals("beside the pagenext link", 0, pdf.getPageIndex());
        tap(pdf, 190, 360);
        assertEquals("the pagenext link moved one page", 1, pdf.getPageIndex());
        tap(pdf, 110, 370);
        assertEquals("pageprevious", 0, pdf.getPageIndex());
        again.finish();
    }

    @Test
    public void blurredPagesNeedPurchase() throws Exception {
        // d4 has paid pages, but the overlay is hidden on its free first page.
        PsdpdfKit activity = open(doc("d4"));
        PspdfFragment reader = PspdfFragment.pdfFragment_pspdf;
        PdfFragment pdf = reader.fragment;
        View overlay = activity.findViewById(R.id.ll_blurred);
        assertNotEquals("page 1 is free", View.VISIBLE, overlay.getVisibility());

        click(activity, R.id.fa_pdf_menu);
        // Picking the second thumbnail, labelled "2", goes to index 1 and closes the thumbnail
        // panel. The overlay then shows the issue's price label.
        assertEquals("2", pick(activity, R.id.thumbnailGrid, 1));
        assertEquals(1, pdf.getPageIndex());
        assertNotEquals(View.VISIBLE, activity.findViewById(R.id.ll_thumb_view).getVisibility());
        assertEquals(View.VISIBLE, overlay.getVisibility());
        assertEquals("1.99 EUR", text(activity, R.id.btn_price));
        // The reader's own documents_pojo, read by reflection, carries the locked state.
        Documents_pojo shown = (Documents_pojo) field(reader, "documents_pojo");
        assertTrue(shown.isRestorePurchaseRequired());

        // Billing set-up answers (unpaid) asynchronously; a late answer would re-lock after the purchase.
        waitFor(() -> (Boolean) field(reader, "isResponseReady"));
        // The flag is reset and a BillingProcessor subclass that records requested product ids is
        // installed. The test then waits for that processor's own set-up answer before tapping.
        setField(reader, "isResponseReady", false);
        List<String> bought = new ArrayList<>();
        setField(reader, "billingProcessor", new BillingProcessor(activity, "YOUR_GOOGLE_PLAY_LICENSE_KEY", reader) {
            @Override
            public boolean purchase(Activity a, String productId) {
                bought.add(productId);
                return super.purchase(a, productId);
            }
        });
        waitFor(() -> (Boolean) field(reader, "isResponseReady"));
        // A tap on the locked page asks to buy the issue's product exactly once. Because billing
        // answers unpaid, the page stays locked.
        tap(pdf, 100, 100);
        assertEquals(Collections.singletonList("com.calrolia.issue.weekend"), bought);
        assertTrue("billing answers unpaid", shown.isRestorePurchaseRequired());
        assertEquals(View.VISIBLE, overlay.getVisibility());

        String data = "{\"productId\":\"com.calrolia.issue.weekend\",\"orderId\":\"order-r1\",\"purchaseToken\":\"t\",\"purchaseTime\":0}";
        // The purchase callback is fed TransactionDetails built from purchase JSON and a
        // signature. It unlocks at once and reports the order to the server, which the next wait
        // checks by order id.
        reader.onProductPurchased("com.calrolia.issue.weekend", new TransactionDetails(new PurchaseInfo(data, "sig")));
        assertFalse(shown.isRestorePurchaseRequired());
        assertNotEquals(View.VISIBLE, overlay.getVisibility());
        waitFor(() -> KioskServer.purchases().stream().anyMatch(p -> p.contains("order-r1")));
        waitFor(() -> reader.fragment.getDocument() != null);
        // After the reload, index 2 shows without the overlay as well.
        reader.fragment.setPageIndex(2);
        assertNotEquals("unlocked", View.VISIBLE, overlay.getVisibility());
    }

    /** Opens a document the way the app does (downloading it if needed); open() also waits for it to load. */
    private PsdpdfKit launch(Documents_pojo d) throws Exception {
        PspdfFragment.setInstancePspdf();
        // openPdf may download first and starts the reader asynchronously, so the test polls with
        // peek, which leaves the intent queued, and then takes it.
        Global_function.openPdf(app, d, 0);
        waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(PsdpdfKit.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(PsdpdfKit.class, started).setup().get();
    }

    private PsdpdfKit open(Documents_pojo d) throws Exception {
        PsdpdfKit activity = launch(d);
        waitFor(() -> PspdfFragment.pdfFragment_pspdf.fragment.getDocument() != null);
        return activity;
    }

    private Documents_pojo doc(String id) throws Exception {
        JSONArray collections = kiosk.getJSONArray("collections");
        for (int c = 0; c < collections.length(); c++) {
            // optJSONArray returns null when a collection has no sections, and the loop condition
            // skips such collections.
            JSONArray sections = collections.getJSONObject(c).optJSONArray("sections");
            for (int s = 0; sections != null && s < sections.length(); s++) {
                JSONArray docs = sections.getJSONObject(s).getJSONArray("documents");
                for (int i = 0; i < docs.length(); i++)
                    if (docs.getJSONObject(i).getString("id").equals(id)) {
                        Documents_pojo d = new Documents_pojo(app, docs.getJSONObject(i), Collections.emptyList(), Collections.emptyList());
                        // The collection and section ids are taken from where the document was
                        // found. A missing id fails with the id in the message.
                        d.setCollection_id(collections.getJSONObject(c).getString("id"));
                        d.setSection_id(sections.getJSONObject(s).getString("id"));
                        return d;
                    }
            }
        }
        throw new AssertionError(id);
    }

    private static File localFile(String id) {
        // Downloads are kept under getFilePath() as the document id plus ".pdf".
        return new File(Global_function.getFilePath(), id + ".pdf");
    }

    /** Taps row i of a reader panel; returns its text. */
    private static String pick(Activity a, int panel, int i) {
        // Rows are gathered depth first from the panel, so i counts text rows in layout order.
        TextView row = rows(a.findViewById(panel)).get(i);
        row.performClick();
        idle();
        return row.getText().toString();
    }

    private static List<TextView> rows(View v) {
        List<TextView> out = new ArrayList<>();
        // EditText is excluded so a panel's input field is never counted as a row.
        if (v instanceof TextView && !(v instanceof EditText))
            out.add((TextView) v);
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
            out.addAll(rows(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** A tap on the shown page at a point in page points. */
    private static void tap(PdfFragment pdf, float x, float y) {
        View page = pdf.getView();
        // The size of the current page converts page points to view pixels as x * viewWidth /
        // pageWidth. For example, a 1080 px wide view over a 540 point wide page puts x = 100 at
        // 200 px.
        SizeF size = pdf.getDocument().getPageSize(pdf.getPageIndex());
        // A down followed by an up at the same point, both at time 0, is delivered as a single
        // tap.
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            page.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x * page.getWidth() / size.getWidth(), y * page.getHeight() / size.getHeight(), 0));
        idle();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static Object field(Object o, String name) {
        try {
            // getDeclaredField looks only at the runtime class itself, so fields declared in a
            // superclass are not found.
            Field f = o.getClass().getDeclaredField(name);
            f.setAccessible(true);
            return f.get(o);
        } catch (ReflectiveOperationException e) {
            // Wrapped unchecked so the helper can be called inside waitFor lambdas, which cannot
            // throw checked exceptions.
            throw new IllegalStateException(e);
        }
    }

    private static void setField(Object o, String name, Object value) throws Exception {
        // This also looks only at fields declared on the object's own class. Unlike field, it
        // throws checked exceptions, because it is only called outside lambdas.
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        f.set(o, value);
    }
}
