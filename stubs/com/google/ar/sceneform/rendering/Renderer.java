/*
 * Stand-in for the AR engine's renderer (Sceneform), which is not rebuilt here: it only holds the
 * filament view whose settings the app sets.
 */
package com.google.ar.sceneform.rendering;

import com.google.android.filament.View;

public class Renderer {
    private final View filamentView = new View();

    public View getFilamentView() {
        return filamentView;
    }
}
