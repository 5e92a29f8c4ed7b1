/*
 * Robolectric tests for downloads through WebService and for the BillingPurchase helpers. The
 * download test fetches the same file twice from the stub kiosk server, checks that both stored
 * copies decrypt to the served bytes, and checks that a missing file comes back as an error. A
 * helper pumps the main looper until a callback arrives. The billing test checks that callbacks
 * are forwarded in order and that the processor is consulted only for non-empty product ids.
 */
package com.calrolia.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.calrolia.android.encryption.AesDataProvider;
import com.calrolia.android.global.Global_function;
import com.calrolia.android.interfaces.BillingProcessorInterface;
import com.calrolia.android.interfaces.JsonResultInterface;
import com.calrolia.android.serverHandler.RequestCode;
import com.calrolia.android.serverHandler.WebService;
import com.calrolia.android.stubs.kiosk.KioskServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BillingTest {

    /** Records what the helpers ask; answers unpaid like the absent Play service. */
    static class RecordingProcessor extends BillingProcessor {
        /**
         * Each override logs 'method productId', so a test can assert exactly which calls reached
         * the processor and in what order.
         */
        final List<String> calls = new ArrayList<>();

        RecordingProcessor() {
            super(RuntimeEnvironment.getApplication(), "YOUR_GOOGLE_PLAY_LICENSE_KEY", null);
        }

        @Override
        public boolean isPurchased(String productId) {
            calls.add("isPurchased " + productId);
            return false;
        }

        @Override
        public boolean isSubscribed(String productId) {
            calls.add("isSubscribed " + productId);
            return false;
        }

        @Override
        public boolean purchase(Activity activity, String productId) {
            calls.add("purchase " + productId);
            return false;
        }

        @Override
        public boolean subscribe(Activity activity, String productId) {
            calls.add("subscribe " + productId);
            return false;
        }
    }

    @Test
    public void webServiceStoresTheDownloadEncryptedAndReportsItsPath() throws Exception {
        String url = KioskServer.httpBase() + "YOUR_KIOSK_ID/files/d1.pdf";
        // Two downloads of one URL give two stored files with the same plaintext to compare.
        String first = download(url).getString("result"), second = download(url).getString("result");
        byte[] served;
        // The served bytes are fetched directly, unencrypted, as the reference for decryption.
        try (InputStream in = new URL(url).openStream()) {
            served = in.readAllBytes();
        }
        for (String path : new String[]{first, second}) {
            // Each copy must decrypt with the app key to exactly the served bytes, so each file
            // must carry the IV it was written with.
            AesDataProvider stored = new AesDataProvider(path, Global_function.encryptKey());
            assertArrayEquals(served, stored.read(stored.getSize(), 0));
        }
        // With the same plaintext and key only the IV can make the files differ, so equal files
        // would mean an IV was reused.
        assertFalse("a fresh IV each time", Arrays.equals(Files.readAllBytes(Paths.get(first)), Files.readAllBytes(Paths.get(second))));
        // Only the success callback adds 'success', so its absence means the error path ran.
        assertFalse("a failed download is an error", download(KioskServer.httpBase() + "YOUR_KIOSK_ID/files/none.pdf").has("success"));
    }

    /** Runs a WebService download; its answer, with "success" added when it came as one. */
    private static JSONObject download(String url) throws Exception {
        // A one-element array lets the anonymous callback store a result that the method reads
        // afterwards.
        JSONObject[] result = new JSONObject[1];
        new WebService(RuntimeEnvironment.getApplication(), new JsonResultInterface() {
            @Override
            public void JsonResultSuccess(JSONObject jsonObject, RequestCode requestCode) {
                try {
                    // put returns the same object, so the stored result is the callback's own
                    // object with the flag added.
                    result[0] = jsonObject.put("success", true);
                } catch (org.json.JSONException e) {
                    throw new IllegalStateException(e);
                }
            }

            @Override
            public void JsonResultError(JSONObject jsonObject, RequestCode requestCode) {
                result[0] = jsonObject;
            }
        }, false, RequestCode.getDocument, url).execute();
        // Up to 500 rounds of 20 ms, about 10 seconds. Idling the main looper runs the posted
        // result callbacks, and the sleep gives the background thread time to finish.
        for (int i = 0; i < 500 && result[0] == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // A timeout leaves the result null and fails here instead of returning.
        assertNotNull(result[0]);
        return result[0];
    }

    @Test
    public void billingPurchaseForwardsCallbacksAndAsksOnlyForAProductId() {
        List<String> forwarded = new ArrayList<>();
        BillingPurchase purchase = new BillingPurchase(new BillingProcessorInterface() {
            @Override
            public void onProductPurchased(String productId, TransactionDetails details) {
                forwarded.add("purchased " + productId);
            }

            @Override
            public void onPurchaseHistoryRestored() {
                forwarded.add("restored");
            }

            @Override
            public void onBillingError(int errorCode, Throwable error) {
                forwarded.add("error " + errorCode);
            }

            @Override
            public void onBillingInitialized() {
                forwarded.add("initialized");
            }
        }, null);
        // Calling each callback directly checks forwarding without any billing service; null
        // details are accepted.
        purchase.onProductPurchased("com.calrolia.issue.premium", null);
        purchase.onPurchaseHistoryRestored();
        purchase.onBillingError(3, null);
        purchase.onBillingInitialized();
        // The list order shows each call was forwarded at once, in the order it was made.
        assertEquals(List.of("purchased com.calrolia.issue.premium", "restored", "error 3", "initialized"), forwarded);

        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecordingProcessor bp = new RecordingProcessor();
        // Both null and empty ids must short-circuit: the checks return false and nothing reaches
        // the processor.
        for (String empty : new String[]{null, ""}) {
            assertFalse(BillingPurchase.isSubscribe(empty, bp));
            assertFalse(BillingPurchase.isPurchase(empty, bp));
            BillingPurchase.PurchaseItem(activity, empty, bp);
            purchase.subscribeItem(activity, empty, bp);
        }
        // An empty call log shows the empty-id checks happen before the processor is used.
        assertEquals(List.of(), bp.calls);
        // A null processor also counts as not purchased.
        assertFalse(BillingPurchase.isPurchase("p", null));

        // With real ids each helper reaches the processor once, in call order; the recording
        // processor answers false, so both checks stay false.
        assertFalse(BillingPurchase.isSubscribe("s", bp));
        assertFalse(BillingPurchase.isPurchase("p", bp));
        BillingPurchase.PurchaseItem(activity, "p", bp);
        purchase.subscribeItem(activity, "s", bp);
        assertEquals(List.of("isSubscribed s", "isPurchased p", "purchase p", "subscribe s"), bp.calls);
    }
}
