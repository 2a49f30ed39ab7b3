/*
 * Converts 3D model files (STL, glTF, OBJ) into binary glTF (GLB) files on disk, using the jgltf
 * library to build, read and write models. STL bytes are parsed by hand: the layout is detected,
 * read into 12-float facets, then flattened into unshared per-vertex positions, normals and
 * sequential indices for a single mesh primitive. glTF input is read and rewritten as binary,
 * while OBJ input goes through the glTF 2.0 creator and, if that fails, the 1.0 creator. Each
 * public converter reports failure by throwing an IllegalArgumentException that wraps the cause,
 * and getExt classifies a path by its ending.
 */
package com.evvivan.chihiro.arcameracore;

import de.javagl.jgltf.model.GltfModel;
import de.javagl.jgltf.model.MeshPrimitiveModel;
import de.javagl.jgltf.model.creation.GltfModelBuilder;
import de.javagl.jgltf.model.creation.MeshPrimitiveBuilder;
import de.javagl.jgltf.model.creation.SceneModels;
import de.javagl.jgltf.model.GltfModels;
import de.javagl.jgltf.model.io.GltfModelReader;
import de.javagl.jgltf.model.io.GltfModelWriter;
import de.javagl.jgltf.obj.v1.ObjGltfAssetCreatorV1;
import de.javagl.jgltf.obj.v2.ObjGltfAssetCreatorV2;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlbConverterUtil {

    private static final Logger log
            = LoggerFactory.getLogger(GlbConverterUtil.class);

    // Convert STL (binary or ASCII) to GLB: one triangle mesh whose vertices carry their facet normal
    public static void stl2Glb(String stlFile, String outputFile) throws IOException {

        // As in gltf2Glb, any failure while reading or writing is rethrown as an
        // IllegalArgumentException that wraps the cause.
        try {
            byte[] data = Files.readAllBytes(new File(stlFile).toPath());
            // Binary parsing is chosen only when the byte length matches the header's triangle
            // count exactly; anything else goes to the ASCII parser, which rejects input that does
            // not start with the solid token.
            List<float[]> facets = isBinaryStl(data) ? readBinaryStl(data) : readAsciiStl(data);
            // Zero facets ends the conversion here rather than building an empty mesh.
            if (facets.isEmpty()) {
                throw new IOException("No facets in " + stlFile);
            }

            // Each facet is its normal followed by its three vertices: 12 floats.
            int vertexCount = facets.size() * 3;
            FloatBuffer positions = FloatBuffer.allocate(vertexCount * 3);
            FloatBuffer normals = FloatBuffer.allocate(vertexCount * 3);
            IntBuffer indices = IntBuffer.allocate(vertexCount);
            for (float[] facet : facets) {
                for (int v = 0; v < 3; v++) {
                    // Vertex v starts at float 3 + 3v, so positions come from offsets 3, 6 and 9,
                    // while the normal at offset 0 is copied once for each of the three vertices.
                    positions.put(facet, 3 + v * 3, 3);
                    normals.put(facet, 0, 3);
                    // The buffer's position before the put equals the number of indices already
                    // written, so indices run 0, 1, 2, ... in vertex order.
                    indices.put(indices.position());
                }
            }
            // Flip sets each buffer's limit to what was written and rewinds it to zero, so the
            // builder reads all the data from the start.
            positions.flip();
            normals.flip();
            indices.flip();

            MeshPrimitiveModel meshPrimitive = MeshPrimitiveBuilder.create()
                    .setTriangles()
                    .setIntIndices(indices)
                    .addPositions3D(positions)
                    .addNormals3D(normals)
                    .build();
            GltfModelBuilder gltfModelBuilder = GltfModelBuilder.create();
            gltfModelBuilder.addSceneModel(SceneModels.createFromMeshPrimitive(meshPrimitive));

            GltfModelWriter gltfModelWriter = new GltfModelWriter();
            gltfModelWriter.writeBinary(gltfModelBuilder.build(), new File(outputFile));

        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }
    }

    // A binary STL is an 80 byte header, a triangle count, and 50 bytes for each triangle
    private static boolean isBinaryStl(byte[] data) {
        if (data.length < 84) return false;
        // The count is read little-endian and masked to an unsigned long, so multiplying it by 50
        // cannot overflow; a count of 2 requires exactly 84 + 100 = 184 bytes.
        long count = ByteBuffer.wrap(data, 80, 4).order(ByteOrder.LITTLE_ENDIAN).getInt() & 0xFFFFFFFFL;
        return data.length == 84 + count * 50;
    }

    private static List<float[]> readBinaryStl(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN);
        buffer.position(84);
        List<float[]> facets = new ArrayList<>();
        // Each record is 12 floats (normal then three vertices, 48 bytes) plus a 2 byte attribute
        // field, so after isBinaryStl's length check this reads exactly count records.
        while (buffer.remaining() >= 50) {
            float[] facet = new float[12];
            for (int i = 0; i < 12; i++) {
                facet[i] = buffer.getFloat();
            }
            buffer.getShort(); // attribute byte count
            facets.add(facet);
        }
        return facets;
    }

    // facet normal nx ny nz / outer loop / vertex x y z (three times) / endloop / endfacet
    private static List<float[]> readAsciiStl(byte[] data) throws IOException {
        // Trimming first keeps leading whitespace from producing an empty first token; an empty
        // file yields one empty token and fails the solid check.
        String[] tokens = new String(data, StandardCharsets.US_ASCII).trim().split("\\s+");
        if (!tokens[0].equals("solid")) {
            throw new IOException("Not an STL file");
        }
        List<float[]> facets = new ArrayList<>();
        float[] facet = null;
        int vertex = 0;
        for (int i = 0; i < tokens.length; i++) {
            // Only normal, vertex and endfacet drive parsing, so other keywords and the solid name
            // are skipped; each normal starts a new facet and resets the vertex counter.
            if (tokens[i].equals("normal")) {
                facet = new float[12];
                vertex = 0;
                for (int j = 0; j < 3; j++) facet[j] = Float.parseFloat(tokens[++i]);
            } else if (tokens[i].equals("vertex")) {
                // A vertex before any normal, or a fourth vertex in one facet, is rejected.
                if (facet == null || vertex == 3) throw new IOException("Vertex outside a facet");
                for (int j = 0; j < 3; j++) facet[3 + vertex * 3 + j] = Float.parseFloat(tokens[++i]);
                vertex++;
            } else if (tokens[i].equals("endfacet")) {
                // A facet is kept only with exactly three vertices, then cleared so that a stray
                // vertex after it is rejected.
                if (facet == null || vertex != 3) throw new IOException("Facet without three vertices");
                facets.add(facet);
                facet = null;
            }
        }
        return facets;
    }



    // Convert GLTF to GLB
    public static void gltf2Glb(String gltfFile, String outputFile)
            throws IllegalArgumentException {

        try {
            URI gltfUri = new File(gltfFile).toURI();

            GltfModelReader gltfModelReader = new GltfModelReader();
            GltfModel gltfModel = gltfModelReader.read(gltfUri);

            GltfModelWriter gltfModelWriter = new GltfModelWriter();
            File outputFileObj = new File(outputFile);
            gltfModelWriter.writeBinary(gltfModel, outputFileObj);

        } catch (Exception ex) {
            throw new IllegalArgumentException(ex);
        }

    }

    // Convert OBJ to GLB; falls back to the glTF 1.0 creator if the 2.0 one fails
    public static void obj2Glb(String inputFilePath, String outputFilePath)
            throws IllegalArgumentException {

        File outputFile = new File(outputFilePath);

        try {
            File objFile = new File(inputFilePath);
            GltfModel gltfModel = GltfModels.create(new ObjGltfAssetCreatorV2().create(objFile.toURI()));
            GltfModelWriter glbModelWriter = new GltfModelWriter();
            glbModelWriter.writeBinary(gltfModel, outputFile);

        } catch (Exception ex) {
            // The fallback rebuilds the model from the same file with the glTF 1.0 creator, and
            // only its failure reaches the caller.
            try {
                File objFile = new File(inputFilePath);
                GltfModel gltfModel = GltfModels.create(new ObjGltfAssetCreatorV1().create(objFile.toURI()));
                GltfModelWriter glbModelWriter = new GltfModelWriter();
                glbModelWriter.writeBinary(gltfModel, outputFile);

            } catch (Exception ex2) {
                // File.length is 0 both for an empty file and for a missing one, so a zero-byte
                // output file is removed before the error is thrown.
                if(outputFile.length()==0) {
                    log.debug("size of output file is 0");
                    outputFile.delete();
                }
                log.error("obj2Glbエラー",ex,ex2);
                throw new IllegalArgumentException(ex2);
            }
        }
    }

    public static Ext getExt(String path) {
        // Matching is on the raw suffix, with no dot and case-sensitive: scene.gltf gives GLTF,
        // but MODEL.OBJ gives UNKNOWN.
        if(path.endsWith("gltf")) return Ext.GLTF;
        if(path.endsWith("glb")) return Ext.GLB;
        if(path.endsWith("obj")) return Ext.OBJ;
        return Ext.UNKNOWN;
    }
}
