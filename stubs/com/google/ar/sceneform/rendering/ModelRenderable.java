/*
 * Stand-in for the AR engine's model loader (Sceneform), which is not rebuilt here: it reads the
 * .glb or .gltf file at its source with jgltf and gives a box collision shape that spans the
 * positions of all its meshes. A missing or broken file fails the build. The result completes on
 * the main thread.
 */
package com.google.ar.sceneform.rendering;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.collision.CollisionShape;
import com.google.ar.sceneform.math.Vector3;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.CompletableFuture;

import de.javagl.jgltf.model.AccessorFloatData;
import de.javagl.jgltf.model.AccessorModel;
import de.javagl.jgltf.model.GltfModel;
import de.javagl.jgltf.model.MeshModel;
import de.javagl.jgltf.model.MeshPrimitiveModel;
import de.javagl.jgltf.model.io.GltfModelReader;

public class ModelRenderable {
    private final Box collisionShape;

    private ModelRenderable(Box collisionShape) {
        this.collisionShape = collisionShape;
    }

    public static Builder builder() {
        return new Builder();
    }

    public CollisionShape getCollisionShape() {
        return collisionShape;
    }

    private static ModelRenderable load(File file) throws IOException {
        GltfModel model = new GltfModelReader().read(file.toURI());
        float[] min = {Float.MAX_VALUE, Float.MAX_VALUE, Float.MAX_VALUE};
        float[] max = {-Float.MAX_VALUE, -Float.MAX_VALUE, -Float.MAX_VALUE};
        boolean hasPositions = false;
        for (MeshModel mesh : model.getMeshModels()) {
            for (MeshPrimitiveModel primitive : mesh.getMeshPrimitiveModels()) {
                AccessorModel positions = primitive.getAttributes().get("POSITION");
                if (positions == null) {
                    continue;
                }
                AccessorFloatData data = (AccessorFloatData) positions.getAccessorData();
                float[] primitiveMin = data.computeMin();
                float[] primitiveMax = data.computeMax();
                for (int i = 0; i < 3; i++) {
                    min[i] = Math.min(min[i], primitiveMin[i]);
                    max[i] = Math.max(max[i], primitiveMax[i]);
                }
                hasPositions = true;
            }
        }
        if (!hasPositions) {
            throw new IOException("No mesh positions in " + file);
        }
        Vector3 size = new Vector3(max[0] - min[0], max[1] - min[1], max[2] - min[2]);
        return new ModelRenderable(new Box(size));
    }

    public static class Builder {
        private Uri source;

        /**
         * The context is ignored in this stub, whereas Sceneform uses it to open the source.
         */
        public Builder setSource(Context context, Uri source) {
            this.source = source;
            return this;
        }

        /**
         * The flag is ignored in this stub, whereas in Sceneform it selects loading the file as a
         * Filament glTF model.
         */
        public Builder setIsFilamentGltf(boolean isFilamentGltf) {
            return this;
        }

        public CompletableFuture<ModelRenderable> build() {
            CompletableFuture<ModelRenderable> future = new CompletableFuture<>();
            Handler mainHandler = new Handler(Looper.getMainLooper());
            try {
                // The model is read here on the calling thread, taking the source only as a file
                // path, whereas Sceneform loads it asynchronously.
                ModelRenderable renderable = load(new File(source.getPath()));
                mainHandler.post(() -> future.complete(renderable));
            } catch (IOException | RuntimeException e) {
                mainHandler.post(() -> future.completeExceptionally(e));
            }
            return future;
        }
    }
}
