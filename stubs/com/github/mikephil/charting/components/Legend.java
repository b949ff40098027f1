// Stand-in for the MPAndroidChart class of this name, written for this project.
package com.github.mikephil.charting.components;

/** The chart draws no legend; the flag is only kept. */
public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
