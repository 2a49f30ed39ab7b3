/*
 * Stand-in for the AR engine's render engine (Sceneform), which is not rebuilt here.
 */
package com.google.ar.sceneform.rendering;

import com.google.android.filament.Engine;

public class EngineInstance {
    private static final EngineInstance INSTANCE = new EngineInstance();
    private final Engine engine = new Engine();

    public static EngineInstance getEngine() {
        return INSTANCE;
    }

    public Engine getFilamentEngine() {
        return engine;
    }
}
