// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.configuration.page;

public enum PageLayoutMode {
    AUTO
}
