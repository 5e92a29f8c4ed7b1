// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.annotations.actions;

public abstract class Action {
}
