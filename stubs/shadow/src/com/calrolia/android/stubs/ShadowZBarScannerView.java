// Test shadow for the ZBar scanner view: its decoder is native Android code and the camera a device,
// so the native library load and the scanner set-up are skipped; the view itself is real.
package com.calrolia.android.stubs;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

import me.dm7.barcodescanner.zbar.ZBarScannerView;

@Implements(ZBarScannerView.class)
public class ShadowZBarScannerView extends ShadowViewGroup {

    @Implementation
    protected static void __staticInitializer__() {
    }

    /**
     * Creates no ZBar image scanner, unlike the real method.
     */
    @Implementation
    protected void setupScanner() {
    }
}
