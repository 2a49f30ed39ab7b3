/*
 * Stand-in for the AR engine (Sceneform), which is not rebuilt here: what holds child nodes.
 */
package com.google.ar.sceneform;

import java.util.ArrayList;
import java.util.List;

public abstract class NodeParent {
    private final List<Node> children = new ArrayList<>();

    public final List<Node> getChildren() {
        return new ArrayList<>(children);
    }

    /**
     * Unlike Sceneform, which throws when a node would become its own ancestor, this stub has no
     * such check.
     */
    public final void addChild(Node child) {
        if (child.parent == this) {
            return;
        }
        if (child.parent != null) {
            child.parent.removeChild(child);
        }
        children.add(child);
        child.parent = this;
        if (getScene() != null) {
            child.dispatchActivate();
        }
    }

    public final void removeChild(Node child) {
        if (children.remove(child)) {
            child.parent = null;
        }
    }

    public abstract Scene getScene();
}
