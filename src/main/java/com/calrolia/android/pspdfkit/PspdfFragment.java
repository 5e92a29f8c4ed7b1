/*
 * Shows one downloaded publication in an embedded PSPDFKit PdfFragment, adds search, outline,
 * bookmarks, a thumbnail bar and a thumbnail grid, and puts a purchase overlay over premium or
 * teaser pages until the user owns the document. onCreateView reads the document from the
 * arguments, creates the BillingProcessor, requests the document's elements and builds the views.
 * handleView then picks either the full file or its blurred copy, and loadPdf puts a new
 * PdfFragment in the container that reads the file through AesDataProvider. Document and page
 * callbacks refresh the bookmark icon, the purchase state and the overlay. A failed load starts
 * one fresh download whose callback reloads the file, and billing callbacks update hasPurchased
 * and load the full file after a purchase.
 */
package com.calrolia.android.pspdfkit;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.renderscript.Allocation;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.Fragment;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calrolia.android.R;
import com.calrolia.android.databases.DatabaseHelper;
import com.calrolia.android.encryption.AesDataProvider;
import com.calrolia.android.encryption.KeyStoreWrapper;
import com.calrolia.android.font.FontAwesome;
import com.calrolia.android.font.SansOpenBold;
import com.calrolia.android.font.SansOpenBoldButton;
import com.calrolia.android.font.SansOpenRegularText;
import com.calrolia.android.global.AlertDialogs;
import com.calrolia.android.global.Commons;
import com.calrolia.android.global.CustomProgress;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.global.storage.KioskPreferences;
import com.calrolia.android.imageLoader.ImageLoader;
import com.calrolia.android.interfaces.CurrentPdfDownloadInterface;
import com.calrolia.android.interfaces.DownloadFileInterface;
import com.calrolia.android.interfaces.JsonResultInterface;
import com.calrolia.android.java.BillingUtils;
import com.calrolia.android.java.MyApplication;
import com.calrolia.android.pojo.Documents_pojo;
import com.calrolia.android.pojo.Elements_pojo;
import com.calrolia.android.pojo.StyleBackgroundColorPojo;
import com.calrolia.android.pojo.Subscription_pojo;
import com.calrolia.android.serverHandler.App_Url;
import com.calrolia.android.serverHandler.DownloadFileTask;
import com.calrolia.android.serverHandler.JsonRequestHandler;
import com.calrolia.android.serverHandler.RequestCode;
import com.calrolia.android.serverHandler.UpdateDocumentExtrasTask;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.LinkAnnotation;
import com.pspdfkit.bookmarks.Bookmark;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.activity.ThumbnailBarMode;
import com.pspdfkit.configuration.page.PageLayoutMode;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.processor.PdfProcessor;
import com.pspdfkit.document.search.SearchResult;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.listeners.OnDocumentLongPressListener;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.PdfOutlineView;
import com.pspdfkit.ui.PdfThumbnailBar;
import com.pspdfkit.ui.PdfThumbnailGrid;
import com.pspdfkit.ui.outline.DefaultBookmarkAdapter;
import com.pspdfkit.ui.outline.DefaultOutlineViewListener;
import com.pspdfkit.ui.search.PdfSearchViewModular;
import com.pspdfkit.ui.search.SearchResultHighlighter;
import com.pspdfkit.ui.search.SimpleSearchResultListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationEditingController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.thumbnail.PdfThumbnailBarController;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;
import com.pspdfkit.utils.PdfUtils;

import eightbitlab.com.blurview.BlurView;
import eightbitlab.com.blurview.RenderScriptBlur;

import io.reactivex.Completable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DefaultSubscriber;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

import static com.calrolia.android.global.Global_function.visibilityHide;
import static com.calrolia.android.global.Global_function.visibilityVisible;

/**
 * The fragment is its own listener for annotation modes, billing, clicks, document and long-press
 * events, download progress and results, JSON replies and the end of the document-extras update,
 * so all of these callbacks share the fields below.
 */
public class PspdfFragment extends Fragment implements AnnotationManager.OnAnnotationCreationModeChangeListener, AnnotationManager.OnAnnotationEditingModeChangeListener,
        BillingProcessor.IBillingHandler, View.OnClickListener, DocumentListener, OnDocumentLongPressListener, DownloadFileInterface, CurrentPdfDownloadInterface,
        JsonResultInterface, UpdateDocumentExtrasTask.AfterDocumentUpdateHandler {
    /**
     * Two shared instances, one for each entry point. The getInstance methods create them lazily
     * and the setInstance methods null them. A kept instance also keeps its cached view and
     * document, because onCreateView only builds once.
     */
    public static PspdfFragment pdfFragment, pdfFragment_pspdf;
    /**
     * The radius passed to createBlurView for the purchase overlay's live blur.
     */
    private static float DEFAULT_BLUR_RADIUS = 13f;
    private PdfConfiguration configuration;
    public PdfFragment fragment;
    private PdfSearchViewModular modularSearchView;
    private PdfThumbnailBar thumbnailBar;
    private PdfOutlineView pdfOutlineView;
    private SearchResultHighlighter highlighter;
    private FrameLayout container;
    private Animation slideUpAnimation, slideDownAnimation, slideFooterUp, slideFooterDown;
    private ToolbarCoordinatorLayout toolbarCoordinatorLayout;
    /**
     * Holds the subscription to setupAnnotations so that onDestroy can dispose of a
     * link-annotation job that is still running.
     */
    private Disposable addAnnotationsDisposable = null;
    /**
     * Created in JsonResultSuccess and cancelled in onDestroy, so the database update does not go
     * on after the fragment is destroyed.
     */
    private UpdateDocumentExtrasTask updateDocumentExtrasTask = null;
    /**
     * True from the moment DownloadPdf starts a DownloadFileTask until getFilePath receives the
     * finished file.
     */
    public boolean isCurrentlyDownloading;
    // set by the download that follows a load failure, cleared once a document loads
    private boolean isDownloadedAgain;
    Documents_pojo documents_pojo;
    /**
     * Product id of the first stored subscription whose id matches one of the document's
     * subscriptions, set inside hasPurchased. It stays null when nothing matches, and onPageClick
     * and priceButtonListener act on it only when it is set.
     */
    private String PRODUCT_ID;
    /**
     * isHome hides the close icon, isPageBookmark mirrors the bookmark badge, isStart marks the
     * first onPageChanged, isResponseReady is set once billing is initialised, isBlurredPageRange
     * holds the last page check, and isUpdate is set when the blurred copy is chosen and cleared
     * on close or back.
     */
    boolean isBillingRequired = false, isHome, isPageBookmark, isStart = true, isResponseReady, isBlurredPageRange, isUpdate = false;
    /**
     * Counts the one-time show and hide of the search view in landscape, so onDocumentLoaded does
     * it only while this is 0.
     */
    int flag = 0;
    /**
     * hasPurchased caches the last purchase check and is read by handleView, getPdfPrepared and
     * updatePageChangeListener; annotationCreationActive tracks whether the creation toolbar is
     * shown.
     */
    private boolean hasPurchased, annotationCreationActive;
    DatabaseHelper databaseHelper;
    View view;
    String range_split[];
    DownloadFileTask downloadFileTask;
    public RelativeLayout rl_upper_view;
    /**
     * Returns the shared instance for this entry point, creating it on the first call or after
     * setInstanceTab has cleared it.
     */
    public static PspdfFragment getInstanceTab() {
        pdfFragment = pdfFragment == null ? new PspdfFragment() : pdfFragment;
        return pdfFragment;
    }

    /**
     * Same lazy pattern as getInstanceTab, but for the separate slot that setInstancePspdf clears
     * when the reader closes.
     */
    public static PspdfFragment getInstancePspdf() {
        pdfFragment_pspdf = pdfFragment_pspdf == null ? new PspdfFragment() : pdfFragment_pspdf;
        return pdfFragment_pspdf;
    }

    ImageView imageView;
    ProgressBar pspdf_progress;
    RelativeLayout rl_footer_view, rl_progress_view;
    SansOpenBold tv_footer_title;
    LinearLayout ll_thumb_view, ll_blurred;
    FontAwesome fa_cross, fa_bookmark, fa_bookmark_list, fa_pdf_text, fa_dialog_view, fa_search, fa_close, fa_back, fa_bookmark_icon;
    PdfThumbnailGrid thumbnailGrid;
    CustomProgress progressDialog;
    BlurView blurView;
    private JsonRequestHandler requestHandler;

    AnnotationCreationToolbar annotationCreationToolbar;
    BillingProcessor billingProcessor;
    SansOpenRegularText tv_restore_purchase_view;

    /**
     * Copies the parcelled document and the home flag from the arguments. A null bundle leaves
     * both fields as they are.
     */
    private void readBundle(Bundle bundle) {
        if (bundle != null) {
            documents_pojo = bundle.getParcelable(Commons.OBJECT);
            isHome = bundle.getBoolean("home");
        }
    }

    /**
     * Builds the whole screen only on the first call and returns the cached view on every later
     * call. The document has to be read before callFullDocumentApi and updateViewInstance, because
     * both of them dereference documents_pojo.
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (view == null) {
            // Created before updateViewInstance, because checkPurchaseRequiredOrNot queries this
            // processor.
            billingProcessor = new BillingProcessor(getActivity(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", this);
            // The arguments are read only when no document has been set yet, so an instance that
            // already has a document keeps it.
            if (documents_pojo == null) {
                readBundle(getArguments());
            }
            view = inflater.inflate(R.layout.pspdf_layout, container, false);
            progressDialog = CustomProgress.getInstance();
            progressDialog.showProgress(getActivity());
            callFullDocumentApi();
            updateViewInstance(view);
            // Has to run after updateViewInstance, because the header, footer and icon fields are
            // assigned in initialiseView.
            updatePublicationMenuColor();

            showTextExtractionButton(shouldShowTextExtractionButton());
        }
        return view;
    }

    /**
     * Colours the header and footer bars with the publication menu background colour and four of
     * the icons with the icon colour, both taken from the style singleton.
     */
    private void updatePublicationMenuColor() {
        StyleBackgroundColorPojo styleBackgroundColorPojo =
                StyleBackgroundColorPojo.getStyleInstanceStart();
        rl_upper_view.setBackgroundColor(
                styleBackgroundColorPojo.getPublication_menu_background_color());
        rl_footer_view.setBackgroundColor(
                styleBackgroundColorPojo.getPublication_menu_background_color());
        fa_pdf_text.setTextColor(
                styleBackgroundColorPojo.getPublication_menu_icon_color());
        fa_search.setTextColor(
                styleBackgroundColorPojo.getPublication_menu_icon_color());
        fa_dialog_view.setTextColor(
                styleBackgroundColorPojo.getPublication_menu_icon_color());
        fa_cross.setTextColor(
                styleBackgroundColorPojo.getPublication_menu_icon_color());
    }

    /**
     * The text extraction button is wanted only when the publication menu items from
     * KioskPreferences contain "notes".
     */
    private boolean shouldShowTextExtractionButton() {
        return KioskPreferences.getInstance().getPublicationMenuItems().contains("notes");
    }

    private void showTextExtractionButton(boolean shouldShow) {
        fa_pdf_text.setVisibility(shouldShow ? View.VISIBLE : View.GONE);
    }

    /**
     * The purchase check runs before initialiseView, because handleView (reached through
     * initialiseView and loadPdf) reads hasPurchased to choose between the full and the blurred
     * file. The fragment field exists only after loadPdf, so the creation-mode listener is added
     * last.
     */
    private void updateViewInstance(View view) {
        toolbarCoordinatorLayout = view.findViewById(R.id.annotation_creation);
        databaseHelper = MyApplication.getInstance().getDatabase();
        checkPurchaseRequiredOrNot(documents_pojo);
        initialiseView(view);
        annotationCreationToolbar = new AnnotationCreationToolbar(getActivity());
        fragment.addOnAnnotationCreationModeChangeListener(this);
    }

    /**
     * Only documents with a non-empty premium blurred range are checked. A positive result clears
     * the restore flag and isBillingRequired, while a negative result leaves both as they are. A
     * null range string would throw here.
     */
    private void checkPurchaseRequiredOrNot(Documents_pojo document_pojo) {
        if (((document_pojo.getMagazine_premium_blurred_page_range()).length() != 0)) {
            hasPurchased = hasPurchased(document_pojo, billingProcessor);
            if (hasPurchased) {
                document_pojo.setRestorePurchaseRequired(false);
                isBillingRequired = false;
            }
        }
    }

    /**
     * The toolbar is bound to the controller before it is displayed, so its buttons work on the
     * active creation mode from the start.
     */
    @Override
    public void onEnterAnnotationCreationMode(@NonNull final AnnotationCreationController controller) {
        // Attach the controller to the toolbar.
        annotationCreationToolbar.bindController(controller);
        annotationCreationActive = true;
        toolbarCoordinatorLayout.displayContextualToolbar(annotationCreationToolbar, true);
    }

    @Override
    public void onChangeAnnotationCreationMode(@NonNull final AnnotationCreationController controller) {
        System.out.println("");
    }

    /**
     * The contextual toolbar is removed and unbound first, and the fragment then leaves the active
     * mode.
     */
    @Override
    public void onExitAnnotationCreationMode(@NonNull final AnnotationCreationController controller) {
        toolbarCoordinatorLayout.removeContextualToolbar(true);
        // Remove the controller binding.
        annotationCreationToolbar.unbindController();
        annotationCreationActive = false;
        fragment.exitCurrentlyActiveMode();
    }

    @Override
    public void onEnterAnnotationEditingMode(@NonNull final AnnotationEditingController controller) {
        System.out.println("");
    }

    @Override
    public void onChangeAnnotationEditingMode(@NonNull final AnnotationEditingController controller) {
        System.out.println("");
    }

    @Override
    public void onExitAnnotationEditingMode(@NonNull final AnnotationEditingController controller) {
        System.out.println("");
    }

    /**
     * Finds the views, prepares the blur overlay and the animations, and builds the configuration
     * before loadPdf, because PdfFragment.newInstance takes that configuration.
     */
    private void initialiseView(View view) {
        container = view.findViewById(R.id.fragmentcontainer);
        blurView = createBlurView(container, DEFAULT_BLUR_RADIUS);
        imageView = view.findViewById(R.id.tv_view);
        rl_upper_view = view.findViewById(R.id.rl_pdf_header_view);
        fa_cross = view.findViewById(R.id.fa_pdf_cross);
        fa_bookmark = view.findViewById(R.id.fa_pdf_bookmark);
        fa_bookmark_list = view.findViewById(R.id.fa_pdf_bookmark_list);
        fa_pdf_text = view.findViewById(R.id.fa_pdf_text);
        fa_dialog_view = view.findViewById(R.id.fa_pdf_menu);
        fa_search = view.findViewById(R.id.fa_pdf_search);
        fa_close = view.findViewById(R.id.fa_thumbnail_close);
        fa_back = view.findViewById(R.id.fa_thumbnail_back);
        fa_bookmark_icon = view.findViewById(R.id.ic_bookmark_icon);
        pspdf_progress = view.findViewById(R.id.pspdf_progress);
        rl_progress_view = view.findViewById(R.id.ll_progress_view);
        ll_blurred = view.findViewById(R.id.ll_blurred);
        ll_thumb_view = view.findViewById(R.id.ll_thumb_view);
        slideUpAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_up);
        slideDownAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_down);
        slideFooterUp = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_in_top);
        slideFooterDown = AnimationUtils.loadAnimation(getActivity(), R.anim.slide_out_bottom);
        rl_footer_view = view.findViewById(R.id.rl_pdf_footer_view);
        tv_footer_title = view.findViewById(R.id.tv_pspdf_title);
        // A document opened from home hides the close icon.
        if (isHome) {
            visibilityHide(fa_cross);
        } else {
            visibilityVisible(fa_cross);
        }
        tv_restore_purchase_view = view.findViewById(R.id.tv_restore_purchase_view);
        configuration = newDefaultPdfConfigurationBuilder()
                .layoutMode(PageLayoutMode.AUTO)
                .build();
        tv_footer_title.setText(documents_pojo.getDocument_title());
        loadPdf(handleView());
    }

    /**
     * Base configuration shared by all page layout modes.
     */
    private PdfConfiguration.Builder newDefaultPdfConfigurationBuilder() {
        // Shows the first page alone even when pages are laid out in pairs, and turns off
        // multithreaded rendering.
        return new PdfConfiguration.Builder()
                .firstPageAlwaysSingle(true)
                .setMultithreadedRenderingEnabled(false);
    }

    /**
     * Inflates the overlay layout and sets it up to blur what the PDF container draws, clearing
     * each frame with the window background and using RenderScriptBlur. The view is not attached
     * here; updatePageChangeListener adds it to ll_blurred when the overlay is needed.
     */
    private BlurView createBlurView(ViewGroup container, float radius) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        Drawable windowBackground = getActivity().getWindow().getDecorView().getBackground();
        BlurView blurView = (BlurView) inflater.inflate(R.layout.blurred_view, null);
        blurView.setLayoutParams(layoutParams);
        blurView.setupWith(container)
                .setFrameClearDrawable(windowBackground)
                .setBlurAlgorithm(new RenderScriptBlur(getContext()))
                .setBlurRadius(radius)
                .setHasFixedTransformationMatrix(true);
        return blurView;
    }

    /**
     * Chooses the file to show. A null pdf path is stored as "" first. The blurred copy is used
     * only when the premium range is non-empty, nothing has been purchased and the copy exists
     * with a length above zero; every other case uses the full file. For example, with the range
     * "3-5", no purchase and a 40 kB blurred copy, that copy is returned and isUpdate becomes
     * true.
     */
    private File handleView() {
        documents_pojo.setPdf_path(documents_pojo.getPdf_path() != null ? documents_pojo.getPdf_path() : "");
        File file;
        if ((documents_pojo.getMagazine_premium_blurred_page_range()).length() != 0) {
            if (!hasPurchased) {
                File file_blurred = new File(Global_function.getBlurredPagePath(documents_pojo.getPdf_path()));
                if (file_blurred.exists()) {
                    long size = file_blurred.length();
                    if (file_blurred.length() != 0) {
                        isUpdate = true;
                        file = new File(Global_function.getBlurredPagePath(documents_pojo.getPdf_path()));
                    } else {
                        file = new File(documents_pojo.getPdf_path());
                    }
                } else {
                    file = new File(documents_pojo.getPdf_path());
                }
            } else {
                file = new File(documents_pojo.getPdf_path());
            }
        } else {
            file = new File(documents_pojo.getPdf_path());
        }
        return file;
    }

    /**
     * Each call builds a new PdfFragment that reads the file through AesDataProvider with key data
     * from KeyStoreWrapper, and replaces whatever is in the container. It is called from
     * initialiseView, onProductPurchased, getFilePath and the processor handler, so every helper
     * view is re-initialised against the new fragment.
     */
    private void loadPdf(File file) {
        Timber.d("Loading document");
        fragment = (PdfFragment) getChildFragmentManager().findFragmentById(R.id.fragmentcontainer);
        KeyStoreWrapper keyStoreWrapper = new KeyStoreWrapper(requireContext());
        // Create a new PdfFragment from a data provider.
        fragment = PdfFragment.newInstance(new AesDataProvider(file.getAbsolutePath(), keyStoreWrapper.getAesKeyData()), null, configuration);

        // commit is asynchronous, so the fragment attaches later. The document callbacks arrive
        // through the listeners registered below.
        getChildFragmentManager().beginTransaction().replace(R.id.fragmentcontainer, fragment).commit();
        // The search view has to be set up after the new fragment exists, because its highlighter
        // is registered on that fragment.
        initModularSearchViewAndButton(view);
        initOutlineViewAndButton(view);
        initThumbnailBar(view);
        initThumbnailGridAndButton(view);
        // The three helper views are found in the init calls above, which is why they can only be
        // registered as document listeners after those calls.
        fragment.addDocumentListener(this);
        fragment.addDocumentListener(modularSearchView);
        fragment.addDocumentListener(thumbnailBar.getDocumentListener());
        fragment.addDocumentListener(thumbnailGrid);
        fragment.setOnDocumentLongPressListener(this);
        fa_cross.setOnClickListener(this);
        fa_bookmark.setOnClickListener(this);
        fa_bookmark_list.setOnClickListener(this);
        fa_pdf_text.setOnClickListener(this);
        fa_dialog_view.setOnClickListener(this);
        fa_search.setOnClickListener(this);
        fa_close.setOnClickListener(this);
        fa_back.setOnClickListener(this);
    }

    /**
     * Depending on the page index, the PDF is checked whether it is a teaser and whether it
     * is necessary to do something about the price.
     *
     * @param pageIndex page Index
     */
    public void getPdfPrepared(int pageIndex) {
        // Runs only when Global_function.getValue accepts the pdf path. pageIndex is the 1-based
        // page number: onDocumentLoaded passes 1 and onPageChanged passes i + 1. When a premium or
        // teaser range is set and nothing has been purchased, the page is tested against the
        // blurred range first and then against the teaser rule, and the result sets the restore
        // flag that updatePageChangeListener reads. A purchased document changes nothing here.
        if (Global_function.getValue((documents_pojo.getPdf_path()))) {
            documents_pojo.setPage_no(pageIndex);
            if (((!((documents_pojo.getMagazine_premium_blurred_page_range()).length() == 0)) || (!((documents_pojo.getMagazine_page_teaser_page_range()).length() == 0)))) {
                if (!hasPurchased) {
                    isBlurredPageRange = Global_function.isSplitBlurredPage(documents_pojo, pageIndex);
                    if (!isBlurredPageRange)
                        isBlurredPageRange = Global_function.isTeaserVisible(documents_pojo);
                    if (isBlurredPageRange) {
                        if (isBlurredPageRange) {
                            isBillingRequired = true;
                            // Marks the page as locked, so updatePageChangeListener shows the
                            // price overlay and an empty-space tap in onPageClick starts a
                            // purchase.
                            documents_pojo.setRestorePurchaseRequired(true);
                        } else {
                            documents_pojo.setRestorePurchaseRequired(false);
                        }
                    } else {
                        documents_pojo.setRestorePurchaseRequired(false);
                        visibilityHide(tv_restore_purchase_view);
                    }
                }
            }
        }
    }

    /**
     * Check the user's purchase.
     *
     * @param documents_pojo    Document details.
     * @param billingProcessors Billing details.
     * @return has purchased true or false.
     */
    private boolean hasPurchased(Documents_pojo documents_pojo, BillingProcessor billingProcessors) {
        // Checks in a fixed order and returns at the first success: access tags in the database
        // together with IAP tags, then the document's own product id through the billing
        // processor, then each of the document's subscription ids against the stored
        // subscriptions. For example, subscriptions ["s1","s2"] and a stored s2 with product p set
        // PRODUCT_ID to p and ask BillingUtils whether the user is subscribed to p.
        boolean purchased = false;
        if (Global_function.hasAccessTags(databaseHelper, documents_pojo) && Global_function.hasAccessTagsIap(documents_pojo)) {
            return true;
        }
        // An empty product id skips the direct purchase check. A null id or a null subscription
        // list would throw.
        if (((documents_pojo.getGp_product_id()).length() != 0)) {
            purchased = billingProcessors.isPurchased(documents_pojo.getGp_product_id());
            if (purchased)
                return purchased;
        }
        if (((documents_pojo.getSubscriptions_list()).size() != 0)) {
            List<Subscription_pojo> subscription = databaseHelper.getAllSubscriptions();
            System.out.println(subscription);
            for (int in = 0; in < (documents_pojo.getSubscriptions_list()).size(); in++) {
                String subscribe_id = (String) (documents_pojo.getSubscriptions_list()).get(in);
                for (int sub = 0; sub < subscription.size(); sub++) {
                    if (subscribe_id.equals(subscription.get(sub).getSubscriptionId())) {
                        PRODUCT_ID = subscription.get(sub).getGp_product_id();
                        purchased = BillingUtils.checkIfUserIsSusbcribed(billingProcessors, PRODUCT_ID);
                        if (purchased)
                            return purchased;
                    }
                }
            }
        }
        return purchased;
    }

    /**
     * A single handler for the header and thumbnail icons, chosen by view id. The outline and
     * search buttons have their own listeners.
     */
    @Override
    public void onClick(View view) {
        Bookmark bookmark, bookmark_remove;
        List<Bookmark> bookmarks = null;
        switch (view.getId()) {
            // Clearing the shared slot makes the next getInstancePspdf build a fresh reader before
            // the activity closes.
            case R.id.fa_pdf_cross:
                isUpdate = false;
                PspdfFragment.setInstancePspdf();
                getActivity().finish();
                break;
            // Toggles a bookmark on the current page. If a bookmark with that page index exists,
            // it is removed (rebuilt from its uuid with a null name) and the icon shows the empty
            // state. Otherwise a new bookmark is added. For example, with bookmarks on pages 2 and
            // 7, a press on page 7 removes that bookmark and a press on page 4 adds one.
            case R.id.fa_pdf_bookmark:
                boolean isMatched = false;
                bookmarks = this.fragment.getDocument().getBookmarkProvider().getBookmarks();
                if (bookmarks.size() != 0) {
                    for (int i = 0; i < bookmarks.size(); i++) {
                        bookmark = bookmarks.get(i);
                        int bookmarkIndex = fragment.getPageIndex();
                        if (bookmark.getPageIndex() == bookmarkIndex) {
                            isPageBookmark = false;
                            visibilityHide(fa_bookmark_icon);
                            isMatched = true;
                            fa_bookmark.setText(Html.fromHtml(getResources().getString(R.string.fa_icon_bookmark_o)));
                            bookmark_remove = new Bookmark(bookmark.getUuid(), null, bookmarkIndex);
                            fragment.getDocument().getBookmarkProvider().removeBookmark(bookmark_remove);
                            break;
                        } else {
                            continue;
                        }
                    }
                    if (!isMatched) {
                        bookmark = new Bookmark(fragment.getPageIndex());
                        fragment.getDocument().getBookmarkProvider().addBookmark(bookmark);
                        fa_bookmark.setText(Html.fromHtml(getResources().getString(R.string.fa_icon_bookmark)));
                        visibilityVisible(fa_bookmark_icon);
                        isPageBookmark = true;
                    }
                } else {
                    bookmark = new Bookmark(fragment.getPageIndex());
                    fragment.getDocument().getBookmarkProvider().addBookmark(bookmark);
                    fa_bookmark.setText(Html.fromHtml(getResources().getString(R.string.fa_icon_bookmark)));
                    visibilityVisible(fa_bookmark_icon);
                    isPageBookmark = true;
                }
                break;
            case R.id.fa_pdf_bookmark_list:
                pdfOutlineView.show();
                visibilityHide(fa_bookmark_icon);
                break;
            // Sends the plain text of the page currently shown, together with the title, to
            // PdfTextExtraction.
            case R.id.fa_pdf_text:
                String text = fragment.getDocument().getPageText(fragment.getPageIndex());
                Intent intent = new Intent(MyApplication.getInstance(), PdfTextExtraction.class);
                intent.putExtra(Commons.TITLE, documents_pojo.getDocument_title());
                intent.putExtra(Commons.PDF, text);
                startActivity(intent);
                break;
            // Opens the grid over the page and toggles the header and footer bars along with it.
            case R.id.fa_pdf_menu:
                visibilityVisible(ll_thumb_view);
                visibilityHide(fa_bookmark_icon);
                handleHeaderFooterViews();
                thumbnailGrid.show();
                break;
            case R.id.fa_pdf_search:
                modularSearchView.show();
                break;
            // Closes the reader like the cross icon, but with the activity transition turned off.
            case R.id.fa_thumbnail_close:
                isUpdate = false;
                PspdfFragment.setInstancePspdf();
                getActivity().finish();
                getActivity().overridePendingTransition(0, 0);
                break;
            // Leaves the grid and restores the bookmark badge from isPageBookmark, because opening
            // the grid had hidden it.
            case R.id.fa_thumbnail_back:
                visibilityHide(ll_thumb_view);
                if (thumbnailGrid.isDisplayed()) {
                    thumbnailGrid.hide();
                }
                updateBookmarkIcon();
                break;
        }
    }

    /**
     * Sets the bookmark icon for one page. Each bookmark on another page sets the empty icon and
     * the loop goes on; the first bookmark on this page sets the filled icon and stops the loop.
     * For example, bookmarks on pages 1, 3 and 5 with index 3 end filled, and with index 4 they
     * end empty.
     */
    private void updateBookmark(int index) {
        Bookmark bookmark;
        List<Bookmark> bookmarks = fragment.getDocument().getBookmarkProvider().getBookmarks();
        if (bookmarks.size() != 0) {
            for (int i = 0; i < bookmarks.size(); i++) {
                bookmark = bookmarks.get(i);
                if (bookmark.getPageIndex() == index) {
                    fa_bookmark.setText(Html.fromHtml(getResources().getString(R.string.fa_icon_bookmark)));
                    visibilityVisible(fa_bookmark_icon);
                    isPageBookmark = true;
                    break;
                } else {
                    fa_bookmark.setText(Html.fromHtml(getResources().getString(R.string.fa_icon_bookmark_o)));
                    visibilityHide(fa_bookmark_icon);
                    isPageBookmark = false;
                    continue;
                }
            }
        } else {
            fa_bookmark.setText(Html.fromHtml(getResources().getString(R.string.fa_icon_bookmark_o)));
            visibilityHide(fa_bookmark_icon);
            isPageBookmark = false;
        }
    }

    /**
     * The layout has to contain the grid, or loading fails at once. A tap on a page moves the
     * reader to that page and closes the grid.
     */
    private void initThumbnailGridAndButton(View view) {
        thumbnailGrid = view.findViewById(R.id.thumbnailGrid);
        if (thumbnailGrid == null) {
            throw new IllegalStateException("Error while loading CustomFragmentActivity. The example layout was missing the thumbnail grid view.");
        }
        thumbnailGrid.setOnPageClickListener(new PdfThumbnailGrid.OnPageClickListener() {
            @Override
            public void onPageClick(@NonNull final PdfThumbnailGrid thumbnailGrid, @IntRange(from = 0) final int pageIndex) {
                fragment.setPageIndex(pageIndex);
                visibilityHide(ll_thumb_view);
                thumbnailGrid.hide();
                updateBookmarkIcon();
            }
        });
    }

    @NonNull
    private Drawable tintDrawable(@NonNull final Drawable drawable, @ColorInt int color) {
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTint(wrappedDrawable, color);
        return wrappedDrawable;
    }

    /**
     * The layout has to contain the bar. In scrollable mode a tap on a thumbnail moves the reader
     * to that page.
     */
    private void initThumbnailBar(View view) {
        thumbnailBar = view.findViewById(R.id.thumbnailBar);
        if (thumbnailBar == null) {
            throw new IllegalStateException("Error while loading CustomFragmentActivity. The example layout was missing thumbnail bar view.");
        }

        thumbnailBar.setThumbnailBarMode(ThumbnailBarMode.THUMBNAIL_BAR_MODE_SCROLLABLE);
        thumbnailBar.setOnPageChangedListener(new PdfThumbnailBar.OnPageChangedListener() {
            @Override
            public void onPageChanged(@NonNull final PdfThumbnailBarController pdfThumbnailBar, @IntRange(from = 0) final int pageIndex) {
                fragment.setPageIndex(pageIndex);
            }
        });
    }


    /**
     * Initializes the PDF outline view and a button to open it.
     *
     * @param layout The example layout.
     */
    private void initOutlineViewAndButton(final View layout) {
        // The layout has to contain the outline view. Its tap listener and bookmark adapter are
        // bound to the fragment current at this call, which is why loadPdf runs this again for
        // every new fragment.
        pdfOutlineView = layout.findViewById(R.id.outlineView);
        if (pdfOutlineView == null) {
            throw new IllegalStateException("Error while loading CustomFragmentActivity. The example layout was missing the outline view.");
        }

        final DefaultOutlineViewListener defaultOutlineViewListener = new DefaultOutlineViewListener(fragment);

        pdfOutlineView.setOnAnnotationTapListener(defaultOutlineViewListener);
        pdfOutlineView.setOnOutlineElementTapListener(defaultOutlineViewListener);
        pdfOutlineView.setBookmarkAdapter(new DefaultBookmarkAdapter(fragment));

        final ImageView openOutlineButton = layout.findViewById(R.id.openOutlineButton);
        openOutlineButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                pdfOutlineView.show();
                visibilityHide(fa_bookmark_icon);
            }
        });
        // The outline button's icon is tinted white.
        openOutlineButton.setImageDrawable(tintDrawable(openOutlineButton.getDrawable(), ContextCompat.getColor(getActivity(), R.color.pspdf__color_white)));
    }

    /**
     * The highlighter draws the search results on the fragment's pages and follows the listener
     * below: results are added as they arrive, cleared with the search, and the selected one is
     * marked.
     */
    private void initModularSearchViewAndButton(final View layout) {
        highlighter = new SearchResultHighlighter(getActivity());
        fragment.addDrawableProvider(highlighter);
        modularSearchView = layout.findViewById(R.id.modularSearchView);
        if (modularSearchView == null) {
            throw new IllegalStateException("Error while loading CustomFragmentActivity. The example layout was missing the search view.");
        }
        modularSearchView.setSearchViewListener(new SimpleSearchResultListener() {
            @Override
            public void onMoreSearchResults(@NonNull final List<SearchResult> results) {
                highlighter.addSearchResults(results);
            }

            @Override
            public void onSearchCleared() {
                highlighter.clearSearchResults();
            }

            @Override
            public void onSearchResultSelected(@Nullable final SearchResult searchResult) {
                // Show any search results on the PDF.
                highlighter.setSelectedSearchResult(searchResult);
                if (searchResult != null) {
                    // Scrolls, with a 250 ms animation, to the union of the text block's
                    // rectangles on the result's page.
                    fragment.scrollTo(PdfUtils.createPdfRectUnion(searchResult.textBlock.pageRects), searchResult.pageIndex, 250, false);
                }
            }
        });

        final ImageView openSearchButton = layout.findViewById(R.id.openSearchButton);
        openSearchButton.setImageDrawable(tintDrawable(openSearchButton.getDrawable(), ContextCompat.getColor(getActivity(), R.color.pspdf__color_white)));
        openSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                modularSearchView.show();
            }
        });
    }

    /**
     * Hands the document to the four helper views, starts at page 0 and sets the bookmark icon. It
     * then schedules the bar toggle and the background colour, sets the purchase state for page 1
     * and the overlay, clears the retry flag and starts adding link annotations.
     */
    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        Timber.d("Document loaded");
        thumbnailBar.setDocument(document, configuration);
        modularSearchView.setDocument(document, configuration);
        pdfOutlineView.setDocument(document, configuration);
        thumbnailGrid.setDocument(document, configuration);
        fragment.setPageIndex(0, true);
        updateBookmark(fragment.getPageIndex());
        Handler handle = new Handler();
        // The delayed toggle hides the bars two seconds after loading, provided they were visible.
        handle.postDelayed(() -> {
            // Runs after 2 seconds.
            handleHeaderFooterViews();
        }, 2000);

        // A short delay of 10 ms, so that the background colour and the keyboard close are applied
        // after the current work on the main thread.
        handle.postDelayed(() -> {
            fragment.setBackgroundColor(getActivity().getResources().getColor(R.color.pdf_back_color));
            Global_function.keyboardClose(getActivity());
        }, 10);
        //Initialising modular search view in landscape view.
        if (flag == 0) {
            // Showing and hiding the search view once sets it up, and flag limits this to once per
            // instance.
            if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                flag++;
                modularSearchView.show();
                modularSearchView.hide();
            }
        }
        thumbnailGrid.setBackgroundColor(getResources().getColor(R.color.white));
        Global_function.keyboardClose(getActivity());
        getPdfPrepared(1);
        updatePageChangeListener();
        isDownloadedAgain = false;
        // subscribe takes no error handler, because setupAnnotations already turns failures into
        // completion. The disposable is kept so onDestroy can stop the job.
        addAnnotationsDisposable = setupAnnotations(documents_pojo.getDocument_id(), document.getPageCount()).subscribe();
    }

    /**
     * A bitmap resource is returned as it is and a vector is drawn into a new bitmap. Any other
     * type, or a null drawable, throws IllegalArgumentException.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private static Bitmap getBitmap(Context context, int vectorDrawableId) {
        Drawable drawable = ContextCompat.getDrawable(context, vectorDrawableId);
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        } else if (drawable instanceof VectorDrawable) {
            return getBitmap((VectorDrawable) drawable);
        } else {
            throw new IllegalArgumentException("unsupported drawable type");
        }
    }

    /**
     * Draws the vector at its intrinsic size into an ARGB_8888 bitmap. A vector without a positive
     * intrinsic width and height makes createBitmap throw.
     */
    private static Bitmap getBitmap(VectorDrawable vectorDrawable) {
        Bitmap bitmap = Bitmap.createBitmap(
                vectorDrawable.getIntrinsicWidth(),
                vectorDrawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888
        );
        Canvas canvas = new Canvas(bitmap);
        vectorDrawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        vectorDrawable.draw(canvas);
        return bitmap;
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public boolean onDocumentLongPress(@NonNull PdfDocument pdfDocument, int i, @Nullable MotionEvent motionEvent, @Nullable PointF pointF, @Nullable Annotation annotation) {
        return true;
    }

    /**
     * A file that fails to load is treated as damaged. Both the full file and its blurred copy are
     * deleted, and a fresh download is started. A file that fails again after that download is
     * not downloaded once more: a toast says that it cannot be opened.
     */
    @Override
    public void onDocumentLoadFailed(@NonNull Throwable throwable) {
        if (isDownloadedAgain) {
            AlertDialogs.getToastMessage(getActivity(), "Something went wrong");
            return;
        }
        // The flag is set before the download starts, so a failure of the freshly downloaded file
        // ends in the toast and not in another download. The progress views stay up until
        // getFilePath hides them.
        isDownloadedAgain = true;
        visibilityVisible(pspdf_progress);
        visibilityVisible(rl_progress_view);
        // Both copies are deleted so that handleView cannot choose a stale blurred copy after the
        // new download.
        Global_function.deletePdfsFromLocal(new File(documents_pojo.getPdf_path()));
        Global_function.deletePdfsFromLocal(new File(Global_function.getBlurredPagePath(documents_pojo.getPdf_path())));
        DownloadPdf();
    }

    @Override
    public void onDocumentSaved(@NonNull PdfDocument pdfDocument) {
        System.out.println("");
    }

    @Override
    public boolean onDocumentSave(@NonNull PdfDocument pdfDocument, @NonNull DocumentSaveOptions documentSaveOptions) {
        return true;
    }

    @Override
    public void onDocumentSaveCancelled(PdfDocument pdfDocument) {

    }

    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument pdfDocument, @NonNull Throwable throwable) {

    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument pdfDocument, int i, float v) {

    }

    @Override
    public boolean onPageClick(@NonNull final PdfDocument document, final int pageIndex, @Nullable final MotionEvent motionEvent, @Nullable final PointF pdfPoint, @Nullable final Annotation annotationAtPoint) {
        // Handle link annotations.
        if (annotationAtPoint instanceof LinkAnnotation) {
            if (AnnotationUtils.isAnnotationActionPageNext(annotationAtPoint)) {
                fragment.setPageIndex(fragment.getPageIndex() + 1);
                return true;
            } else if (AnnotationUtils.isAnnotationActionPagePrevious(annotationAtPoint)) {
                fragment.setPageIndex(fragment.getPageIndex() - 1);
                return true;
            }
            // Other link actions are left to the default handling.
            return false;
        } else if (annotationAtPoint == null) {
            // The purchase flow starts only when the price passes getValue and the current page
            // was marked as locked. The document's own product id takes priority over a matched
            // subscription product.
            if (Global_function.getValue(documents_pojo.getPrice())) {
                if (documents_pojo.isRestorePurchaseRequired()) {
                    if (Global_function.getValue(documents_pojo.getGp_product_id())) {
                        billingProcessor.purchase(getActivity(), documents_pojo.getGp_product_id());
                    } else if (Global_function.getValue(PRODUCT_ID)) {
                        billingProcessor.subscribe(getActivity(), PRODUCT_ID);
                    }
                }
            }
            // Each tap on empty space toggles the header, thumbnail bar and footer.
            handleHeaderFooterViews();

            // The empty space was tapped.
        }
        return true;
    }

    @Override
    public void onPageChanged(@NonNull PdfDocument pdfDocument, int i) {
        if (isStart) {
            isStart = false;
            fragment.setPageIndex(0);
        }
        updateBookmark(i);
        getPdfPrepared(i + 1);
        updatePageChangeListener();

    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument pdfDocument, int i) {
        System.out.println("");
    }

    private Completable setupAnnotations(@NonNull String documentId, int pageCount) {
        // Elements are looked up by 1-based page number. Only "link" elements become annotations:
        // hotspots with an action become in-document navigation, all other links external links.
        // observeOn only affects what follows it, so the loop runs on the subscribing thread.
        // A failure is logged, then onErrorComplete turns it into completion.
        return Completable.fromRunnable(() -> {
                    // Page index j reads the elements of page j + 1, and the annotation is added
                    // to index j, so page number 1 maps to index 0.
                    for (int j = 0; j < pageCount; j++) {
                        List<Elements_pojo> elements = Global_function.getElementList(j + 1, documentId);
                        if (elements != null && !elements.isEmpty()) {
                            for (Elements_pojo element : elements) {
                                switch (element.getElementType()) {
                                    case "link":
                                        if (AnnotationUtils.isHotspotWithAction(element)) {
                                            addInternalLinkAnnotation(j, pageCount, element);
                                        } else {
                                            addExternalLinkAnnotation(j, element);
                                        }
                                        break;
                                    default:
                                        // Other element types are ignored.
                                }
                            }
                        }
                    }
                })
                .observeOn(Schedulers.io())
                .doOnError(throwable -> Timber.e("Failed to add annotations: " + throwable.getLocalizedMessage()))
                .onErrorComplete();
    }

    /**
     * AnnotationUtils builds the annotation from the element, the fragment and the document, and
     * it is added to the given 0-based page.
     */
    private void addExternalLinkAnnotation(int pageIndex, Elements_pojo element) {
        fragment.addAnnotationToPage(AnnotationUtils.createExternalLinkAnnotation(pageIndex, element, fragment, documents_pojo), false);
    }

    /**
     * Maps the hotspot's action string to a navigation link: next, previous, first or last page,
     * or a target page read from the element. The last-page link needs pageCount to know its
     * target. A null or unknown action adds nothing.
     */
    private void addInternalLinkAnnotation(int pageIndex, int pageCount, Elements_pojo element) {
        // We need to extract the browser link action from the hotspot element.
        final String action = AnnotationUtils.getActionFromHotspot(element);

        if (action != null) {
            switch (action) {
                case "pagenext":
                    fragment.addAnnotationToPage(AnnotationUtils.createGoToNextPageLinkAnnotation(pageIndex, element, fragment, documents_pojo), false);
                    break;
                case "pageprevious":
                    fragment.addAnnotationToPage(AnnotationUtils.createGoToPreviousPageLinkAnnotation(pageIndex, element, fragment, documents_pojo), false);
                    break;
                case "pagefirst":
                    fragment.addAnnotationToPage(AnnotationUtils.createGoToFirstPageLinkAnnotation(pageIndex, element, fragment, documents_pojo), false);
                    break;
                case "pagelast":
                    fragment.addAnnotationToPage(AnnotationUtils.createGoToLastPageLinkAnnotation(pageIndex, pageCount, element, fragment, documents_pojo), false);
                    break;
                // The target index for this action is read from the element itself.
                case "page?page":
                    int targetPageIndex = AnnotationUtils.getPageIndexFromElement(element);
                    fragment.addAnnotationToPage(AnnotationUtils.createGoToPageLinkAnnotation(pageIndex, targetPageIndex, element, fragment, documents_pojo), false);
                    break;
                default:
                    // Other actions are ignored.
                    break;
            }
        }
    }

    /**
     * Refreshes the purchase overlay for the current page of a document that has a premium or
     * teaser range. The overlay is always cleared first. When nothing has been purchased and the
     * page is locked, the blur view is filled with the teaser image or the cover, the price and
     * the price listener, and it is added again. An unlocked page is cleared again, and a
     * purchased document keeps the overlay hidden.
     */
    private void updatePageChangeListener() {
        if (((documents_pojo.getMagazine_premium_blurred_page_range()).length() != 0) || ((documents_pojo.getMagazine_page_teaser_page_range()).length() != 0)) {
            if (ll_blurred != null) {
                // Removing the views first detaches blurView from ll_blurred, so the later addView
                // does not fail on a view that still has a parent.
                ll_blurred.removeAllViews();
                visibilityHide(ll_blurred);
            }
            if (!hasPurchased) {
                // Show the purchase overlay.
                visibilityVisible(ll_blurred);
                if (documents_pojo.isRestorePurchaseRequired() && blurView != null) {
                    ImageLoader imageLoader = Global_function.getImageLoader(getActivity());
                    RelativeLayout rv_blurred_view = blurView.findViewById(R.id.rv_blurred_view);
                    View ll_blurred_teaser = blurView.findViewById(R.id.ll_blurred_teaser);
                    TextView tv_blurred_text = blurView.findViewById(R.id.tv_blurred_text);
                    SansOpenBoldButton btn_price = blurView.findViewById(R.id.btn_price);
                    ImageView iv_blurred_pic = blurView.findViewById(R.id.iv_blurred_pic);
                    visibilityHide(rv_blurred_view);
                    visibilityVisible(ll_blurred_teaser);
                    // The teaser image is shown when the teaser rule applies, and the cover
                    // otherwise; R.drawable.ic_blurr is passed to DisplayImage with each.
                    if (Global_function.isTeaserVisible(documents_pojo)) {
                        imageLoader.DisplayImage((documents_pojo.getMagazine_page_teaser_image_url()), iv_blurred_pic, R.drawable.ic_blurr);
                    } else {
                        imageLoader.DisplayImage((documents_pojo.getCover()), iv_blurred_pic, R.drawable.ic_blurr);
                    }
                    iv_blurred_pic.getDrawable().getIntrinsicWidth();
                    // The button text is the formatted price of the document, and a tap on it goes
                    // to priceButtonListener.
                    btn_price.setText(Global_function.fetchDocumentPrice(documents_pojo));
                    btn_price.setOnClickListener(priceButtonListener);
                    ll_blurred.addView(blurView);
                } else {
                    if (ll_blurred != null) {
                        ll_blurred.removeAllViews();
                        visibilityHide(ll_blurred);
                    }
                }
            }
        }
    }

    /**
     * Acts only when a subscription product id has been matched. When the price passes getValue,
     * the document's own product is bought; otherwise the matched subscription is started.
     */
    private View.OnClickListener priceButtonListener = view -> {
        if (Global_function.getValue(PRODUCT_ID)) {
            if (Global_function.getValue(documents_pojo.getPrice())) {
                billingProcessor.purchase(getActivity(), documents_pojo.getGp_product_id());
            } else {
                billingProcessor.subscribe(getActivity(), PRODUCT_ID);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (billingProcessor != null && !billingProcessor.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Toggles each of the three bars on its own, setting the visibility before the slide
     * animation. The bars stay in step only because they start with the same visibility and are
     * always toggled together.
     */
    private void handleHeaderFooterViews() {
        if (rl_upper_view.getVisibility() == View.VISIBLE) {
            rl_upper_view.setVisibility(View.GONE);
            rl_upper_view.startAnimation(slideUpAnimation);
        } else {
            rl_upper_view.setVisibility(View.VISIBLE);
            rl_upper_view.startAnimation(slideDownAnimation);
        }
        if (thumbnailBar.getVisibility() == View.VISIBLE) {
            thumbnailBar.setVisibility(View.GONE);
            thumbnailBar.startAnimation(slideFooterDown);
        } else {
            thumbnailBar.setVisibility(View.VISIBLE);
            thumbnailBar.startAnimation(slideFooterUp);
        }
        if (rl_footer_view.getVisibility() == View.VISIBLE) {
            rl_footer_view.setVisibility(View.GONE);
            rl_footer_view.startAnimation(slideFooterDown);
        } else {
            rl_footer_view.setVisibility(View.VISIBLE);
            rl_footer_view.startAnimation(slideFooterUp);
        }
    }

    /**
     * Closes the top overlay and returns true, checking search, then the grid, then the outline.
     * False lets the caller handle back. The grid branch hides the thumbnail container and
     * restores the badge even when the grid is not shown.
     */
    public boolean onBackpressed() {
        isUpdate = false;
        if (modularSearchView != null && modularSearchView.isDisplayed()) {
            modularSearchView.hide();
            return true;
        }
        if (thumbnailGrid != null) {
            visibilityHide(ll_thumb_view);
            updateBookmarkIcon();
            if (thumbnailGrid.isDisplayed()) {
                thumbnailGrid.hide();
                return true;
            }
        }
        if (pdfOutlineView != null && pdfOutlineView.isDisplayed()) {
            pdfOutlineView.hide();
            updateBookmarkIcon();
            return true;
        }
        return false;
    }

    /**
     * Shows the bookmark badge only when the current page is bookmarked, using the value last set
     * by the toggle or by updateBookmark.
     */
    private void updateBookmarkIcon() {
        if (isPageBookmark) {
            visibilityVisible(fa_bookmark_icon);
        } else {
            visibilityHide(fa_bookmark_icon);
        }
    }


    @Override
    public void onPurchaseHistoryRestored() {

    }

    /**
     * After a purchase the document is marked as owned and the publications are refreshed. The
     * purchase is sent to the server through updatePurchase and recorded as an in-app purchase,
     * and the full file is loaded in place of the blurred copy.
     */
    @Override
    public void onProductPurchased(@NonNull String s, @Nullable TransactionDetails transactionDetails) {
        hasPurchased = true;
        Global_function.refreshPublications();
        updatePurchase(true, hasPurchased, transactionDetails);
        Global_function.addIaAppPurchase(s, "purchase", "true");
        loadPdf(new File(documents_pojo.getPdf_path()));
        // loadPdf created a new PdfFragment, so the creation-mode listener has to be added to it
        // again.
        fragment.addOnAnnotationCreationModeChangeListener(this);
    }

    @Override
    public void onBillingError(int i, @Nullable Throwable throwable) {
        Timber.tag("**SUB**").d("onBillingError() code: " + i + " message: " + (throwable != null ? throwable.getMessage() : "null"));
    }

    @Override
    public void onBillingInitialized() {
        isResponseReady = true;
        hasPurchased = hasPurchased(documents_pojo, billingProcessor);
        updatePurchase(false, hasPurchased, null);
    }

    /**
     * Stores the purchase state. An owned document hides the restore view and the overlay and
     * clears the billing flags; a false value leaves the overlay as it is. The server is told only
     * when isPurchased is true, which is the case only for a new purchase.
     */
    public void updatePurchase(boolean isPurchased, boolean hasPurchased, TransactionDetails details) {
        this.hasPurchased = hasPurchased;
        if (hasPurchased) {
            isBillingRequired = false;
            visibilityHide(tv_restore_purchase_view);
            documents_pojo.setRestorePurchaseRequired(false);
            ll_blurred.setVisibility(View.GONE);
        }
        if (isPurchased) {
            Global_function.updatePurchaseOnServer(getActivity(), details);
        }
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Stops any link-annotation job and interrupts a running document-extras task, so neither
        // touches the fragment after it is destroyed.
        super.onDestroy();
        if (addAnnotationsDisposable != null) {
            addAnnotationsDisposable.dispose();
        }
        if (updateDocumentExtrasTask != null) {
            updateDocumentExtrasTask.cancel(true);
        }
    }

    /**
     * Starts the download only when the network is available, and runs it on the thread pool so
     * that it does not queue behind other AsyncTasks. Progress arrives in getPdfDownloadResult and
     * the finished file in getFilePath.
     */
    private void DownloadPdf() {
        if (Global_function.isNetworkAvailable(getActivity())) {
            isCurrentlyDownloading = true;
            downloadFileTask = new DownloadFileTask(getActivity(), this, pspdf_progress, documents_pojo, true, this);
            downloadFileTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else {
            AlertDialogs.getToastMessage(getActivity(), Global_function.getLanguageText("internet_connection"));
        }
    }

    @Override
    public void getFilePath(String filePath, ProgressBar progressBar, Documents_pojo docs_pojo) {
        isCurrentlyDownloading = false;
        visibilityHide(pspdf_progress);
        visibilityHide(rl_progress_view);
        documents_pojo = docs_pojo;
        loadPdf(handleView());
        fragment.addOnAnnotationCreationModeChangeListener(this);
    }

    /**
     * Clears the shared slot and always returns null.
     */
    public static PspdfFragment setInstancePspdf() {
        pdfFragment_pspdf = null;
        return pdfFragment_pspdf;
    }

    /**
     * Same as setInstancePspdf, for the slot used by getInstanceTab.
     */
    public static PspdfFragment setInstanceTab() {
        pdfFragment = null;
        return pdfFragment;
    }

    @Override
    public void getPdfDownloadResult(String result, Documents_pojo documents_pojo) {
        pspdf_progress.setProgress(Integer.parseInt(result));
    }

    /**
     * Follows a PdfProcessor run. A cancelable dialog is shown as soon as the handler is built,
     * and on completion the output file is loaded and the dialog dismissed. Errors are only
     * printed.
     */
    private class ProcessorProgressHandler extends DefaultSubscriber<PdfProcessor.ProcessorProgress> {

        private final File outputFile;
        private ProgressDialog progressDialog;

        ProcessorProgressHandler(File outputFile) {
            this.outputFile = outputFile;
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setCancelable(true);
            progressDialog.setMessage(Global_function.getLanguageText("load_doc"));
            progressDialog.show();
        }

        /**
         * Loads the processed file like any other, then adds the outer fragment's creation-mode
         * listener to the new PdfFragment.
         */
        private void showProcessedDocument(@NonNull File outputFile) {
            loadPdf(outputFile);
            fragment.addOnAnnotationCreationModeChangeListener(PspdfFragment.this);
        }

        @Override
        public void onNext(PdfProcessor.ProcessorProgress progress) {
            progressDialog.setProgress((int) Math.ceil((float) progress.getPagesProcessed() / progress.getTotalPages()));
        }

        @Override
        public void onError(Throwable throwable) {
            throwable.printStackTrace();
        }

        @Override
        public void onComplete() {
            showProcessedDocument(outputFile);
            progressDialog.dismiss();
        }
    }

    private void callFullDocumentApi() {
        // Document elements are requested only when the document has a section id. The reply
        // arrives in JsonResultSuccess or JsonResultError.
        // The progress from onCreateView is hidden first, also for a document with no section id.
        this.progressDialog.hideProgress();
        if (!TextUtils.isEmpty(documents_pojo.getSection_id())) {
            // The URL is built from the collection, section and document ids, and the reply is
            // tagged with RequestCode.getDocumentElements.
            String documentUrl = App_Url.getFullDocumentUrl(getActivity(), documents_pojo.getCollection_id(), documents_pojo.getSection_id(), documents_pojo.getDocument_id());
            this.requestHandler = Global_function.getServiceHandler();
            this.requestHandler.getJsonObjReq(this, getActivity(), documentUrl, RequestCode.getDocumentElements, true, "");
        }
    }

    @Override
    public void JsonResultSuccess(JSONObject jsonObject, RequestCode requestCode) {
        if (requestCode == RequestCode.getDocumentElements && getActivity() != null) {
            try {
                JSONObject documentJson = jsonObject.getJSONObject(Commons.DOCUMENT);
                updateDocumentExtrasTask = new UpdateDocumentExtrasTask(documents_pojo, documentJson,
                        new DatabaseHelper(getActivity()), this);
                updateDocumentExtrasTask.execute();
            } catch (JSONException e) {
                progressDialog.hideProgress();
                e.printStackTrace();
            }
        }
    }

    @Override
    public void JsonResultError(JSONObject response, RequestCode requestCode) {
        AlertDialogs.getToastMessage(getActivity(), "Something went wrong");
    }

    @Override
    public void onAfterDocumentUpdate() {
        progressDialog.hideProgress();
    }

    /**
     * The pre-draw listener removes itself first, so the blur runs once, at the first draw after
     * layout. The ImageView's drawable has to be a BitmapDrawable or the cast throws, and the
     * blurred result goes to the imageView field, not to iv.
     */
    private void applyBlur(ImageView iv) {
        iv.getViewTreeObserver().addOnPreDrawListener(
                new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        iv.getViewTreeObserver().removeOnPreDrawListener(this);
                        iv.buildDrawingCache();

                        Bitmap bmp = ((BitmapDrawable) iv.getDrawable()).getBitmap();
                        blur(bmp, imageView);
                        return true;
                    }
                });
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
    private void blur(Bitmap bkg, View view) {
        float radius = 20;

        Bitmap overlay = Bitmap.createBitmap(409, 545, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(overlay);
        canvas.translate(-view.getLeft(), -view.getTop());
        canvas.drawBitmap(bkg, 0, 0, null);

        RenderScript rs = RenderScript.create(getActivity());

        Allocation overlayAlloc = Allocation.createFromBitmap(rs, overlay);

        ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, overlayAlloc.getElement());

        blur.setInput(overlayAlloc);

        // ScriptIntrinsicBlur accepts a radius above 0 and at most 25, and 20 lies in that range.
        blur.setRadius(radius);

        blur.forEach(overlayAlloc);

        overlayAlloc.copyTo(overlay);

        view.setBackground(new BitmapDrawable(getResources(), overlay));

        rs.destroy();
    }

}
