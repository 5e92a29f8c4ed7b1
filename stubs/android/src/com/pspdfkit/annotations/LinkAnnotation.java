// Stand-in for the commercial PDF SDK (not served).
package com.pspdfkit.annotations;

import com.pspdfkit.annotations.actions.Action;

public class LinkAnnotation extends Annotation {
    private Action action;

    public LinkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public Action getAction() {
        return action;
    }

    public void setAction(Action action) {
        this.action = action;
    }
}
