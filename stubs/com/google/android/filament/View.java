/*
 * Stand-in for the Filament renderer's view, which is not rebuilt here: it keeps its colour grading.
 */
package com.google.android.filament;

public class View {
    private ColorGrading colorGrading;

    public void setColorGrading(ColorGrading colorGrading) {
        this.colorGrading = colorGrading;
    }
}
