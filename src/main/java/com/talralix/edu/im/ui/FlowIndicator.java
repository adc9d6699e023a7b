/*
 * Contract for an indicator tied to a ViewFlow that is told about view switches and scroll
 * offsets.
 */
package com.talralix.edu.im.ui;

public interface FlowIndicator extends ViewFlow.ViewSwitchListener {
    public void setViewFlow(ViewFlow view);
    public void onScrolled(int h, int v, int oldh, int oldv);
}
