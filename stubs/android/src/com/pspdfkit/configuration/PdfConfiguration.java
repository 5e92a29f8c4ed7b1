// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.configuration;

import com.pspdfkit.configuration.page.PageLayoutMode;

/** Nothing is rendered here, so the settings are not kept. */
public class PdfConfiguration {
    public static class Builder {
        public Builder firstPageAlwaysSingle(boolean value) {
            return this;
        }

        public Builder setMultithreadedRenderingEnabled(boolean value) {
            return this;
        }

        public Builder layoutMode(PageLayoutMode mode) {
            return this;
        }

        public PdfConfiguration build() {
            return new PdfConfiguration();
        }
    }
}
