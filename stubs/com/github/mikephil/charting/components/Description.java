// Stand-in for the MPAndroidChart class of this name, written for this project.
package com.github.mikephil.charting.components;

/** The chart draws no description text; the flag is only kept. */
public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
