/*
 * Stand-in for the glTF 2.0 asset creator of jgltf-obj, which the served jgltf-obj does not have:
 * it hands on to the served ObjGltfModelCreator and returns the model as a default glTF 2.0 asset.
 */
package de.javagl.jgltf.obj.v2;

import java.io.IOException;
import java.net.URI;

import de.javagl.jgltf.model.io.v2.GltfAssetV2;
import de.javagl.jgltf.model.io.v2.GltfAssetsV2;
import de.javagl.jgltf.obj.model.ObjGltfModelCreator;

public class ObjGltfAssetCreatorV2 {
    public GltfAssetV2 create(URI objUri) throws IOException {
        return GltfAssetsV2.createDefault(new ObjGltfModelCreator().create(objUri));
    }
}
