package com.evvivan.chihiro.arcameracore;

/**
 * The model file types that GlbConverterUtil tells apart. getExt() gives the extension without its
 * dot, e.g. "gltf" for GLTF; UNKNOWN has none.
 */
public enum Ext {
    GLTF("gltf"),
    GLB("glb"),
    OBJ("obj"),
    UNKNOWN("");

    private final String ext;

    Ext(String ext) {
        this.ext = ext;
    }

    public String getExt() {
        return ext;
    }
}
