package com.evvivan.chihiro.arcameracore;

import de.javagl.jgltf.model.GltfModel;
import de.javagl.jgltf.model.GltfModels;
import de.javagl.jgltf.model.io.GltfModelReader;
import de.javagl.jgltf.model.io.GltfModelWriter;
import de.javagl.jgltf.obj.v1.ObjGltfAssetCreatorV1;
import de.javagl.jgltf.obj.v2.ObjGltfAssetCreatorV2;

import java.io.File;
import java.io.IOException;
import java.net.URI;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class GlbConverterUtil {

    private static final Logger log
            = LoggerFactory.getLogger(GlbConverterUtil.class);

    public static void stl2Glb(String stlFile, String outputFile) throws IOException {

    }



    // Convert GLTF to GLB
    public static void gltf2Glb(String gltfFile, String outputFile)
            throws IllegalArgumentException {

        // Any failure while reading or writing is rethrown as an IllegalArgumentException that
        // wraps the cause, so callers handle one unchecked type.
        try {
            URI gltfUri = new File(gltfFile).toURI();

            GltfModelReader gltfModelReader = new GltfModelReader();
            GltfModel gltfModel = gltfModelReader.read(gltfUri);

            GltfModelWriter gltfModelWriter = new GltfModelWriter();
            File outputFileObj = new File(outputFile);
            gltfModelWriter.writeBinary(gltfModel, outputFileObj);

        } catch (Exception ex) {
            IllegalArgumentException newEx = new IllegalArgumentException(ex);
            throw newEx;
        }

    }

    // Convert OBJ to GLB; falls back to the glTF 1.0 creator if the 2.0 one fails
    public static void obj2Glb(String inputFilePath, String outputFilePath)
            throws IllegalArgumentException {

        // Created outside the try so that the fallback and the cleanup refer to the same output
        // file.
        File outputFile = new File(outputFilePath);

        try {
            File objFile = new File(inputFilePath);
            GltfModel gltfModel = GltfModels.create(new ObjGltfAssetCreatorV2().create(objFile.toURI()));
            GltfModelWriter glbModelWriter = new GltfModelWriter();
            glbModelWriter.writeBinary(gltfModel, outputFile);

        } catch (Exception ex) {
            // Reached on any exception from the 2.0 path, including a write error, so the 1.0
            // creator redoes the whole conversion into the same file.
            try {
                File objFile = new File(inputFilePath);
                GltfModel gltfModel = GltfModels.create(new ObjGltfAssetCreatorV1().create(objFile.toURI()));
                GltfModelWriter glbModelWriter = new GltfModelWriter();
                glbModelWriter.writeBinary(gltfModel, outputFile);

            } catch (Exception ex2) {
                // Only a zero-length output is removed; a non-empty file is kept.
                if(outputFile.length()==0) {
                    log.debug("size of output file is 0");
                    outputFile.delete();
                }
                // Both failures are logged, but only the second is carried by the thrown
                // exception.
                log.error("obj2Glbエラー",ex,ex2);
                IllegalArgumentException newEx2 = new IllegalArgumentException(ex2);
                throw newEx2;
            }
        }
    }

    /**
     * Plain case-sensitive suffix test: "a.gltf" gives GLTF, "a.GLB" gives UNKNOWN.
     */
    public static Ext getExt(String path) {
        if(path.endsWith("gltf")) return Ext.GLTF;
        if(path.endsWith("glb")) return Ext.GLB;
        if(path.endsWith("obj")) return Ext.OBJ;
        return Ext.UNKNOWN;
    }
}
