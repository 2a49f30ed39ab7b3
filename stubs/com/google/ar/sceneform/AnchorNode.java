/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: a node that stands where its
 * anchor is.
 */
package com.google.ar.sceneform;

import com.google.ar.core.Anchor;
import com.google.ar.sceneform.math.Vector3;

public class AnchorNode extends Node {
    public AnchorNode(Anchor anchor) {
        float[] t = anchor.getTranslation();
        setLocalPosition(new Vector3(t[0], t[1], t[2]));
    }
}
