/*
 * Stand-in for the AR engine's plane overlay (Sceneform), which is not rebuilt here.
 */
package com.google.ar.sceneform.rendering;

public class PlaneRenderer {
    private boolean visible = true;

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
