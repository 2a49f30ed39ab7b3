/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: the scene's camera node.
 */
package com.google.ar.sceneform;

public class Camera extends Node {
    private final Scene scene;

    Camera(Scene scene) {
        this.scene = scene;
    }

    @Override
    public Scene getScene() {
        return scene;
    }
}
