/*
 * Stand-in for the glTF 1.0 asset creator of jgltf-obj, which the served jgltf-obj does not have:
 * it hands on to the served ObjGltfModelCreator with glTF 1.0 style (technique based) materials.
 */
package de.javagl.jgltf.obj.v1;

import java.io.IOException;
import java.net.URI;

import de.javagl.jgltf.model.io.v2.GltfAssetV2;
import de.javagl.jgltf.model.io.v2.GltfAssetsV2;
import de.javagl.jgltf.obj.model.ObjGltfModelCreator;

public class ObjGltfAssetCreatorV1 {
    public GltfAssetV2 create(URI objUri) throws IOException {
        ObjGltfModelCreator creator = new ObjGltfModelCreator();
        creator.setTechniqueBasedMaterials(true);
        return GltfAssetsV2.createDefault(creator.create(objUri));
    }
}
