/*
 * Tests that GlbConverterUtil.stl2Glb turns ASCII and binary STL files into GLB files and throws
 * for a file that is neither. triangleCount reads the written GLB back with JglTF and divides the
 * first primitive's index count by three, so each converted file is judged by its triangle count
 * alone.
 */
package com.evvivan.chihiro.arcameracore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;

import de.javagl.jgltf.model.GltfModel;
import de.javagl.jgltf.model.MeshPrimitiveModel;
import de.javagl.jgltf.model.io.GltfModelReader;

public class GlbConverterUtilTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static int triangleCount(File glb) throws IOException {
        GltfModel model = new GltfModelReader().read(glb.toURI());
        MeshPrimitiveModel primitive = model.getMeshModels().get(0).getMeshPrimitiveModels().get(0);
        // Three indices make one triangle, so 6 indices give 2. Only the first mesh's first
        // primitive is read, so all triangles are expected there.
        return primitive.getIndices().getCount() / 3;
    }

    @Test
    public void asciiAndBinaryStlBecomeGlbWithTheirTriangles() throws IOException {
        File ascii = folder.newFile("two.stl");
        StringBuilder text = new StringBuilder("solid two\n");
        for (int i = 0; i < 2; i++) {
            text.append("facet normal 0 0 1\nouter loop\nvertex 0 0 ").append(i)
                    .append("\nvertex 1 0 ").append(i).append("\nvertex 0 1 ").append(i)
                    .append("\nendloop\nendfacet\n");
        }
        Files.writeString(ascii.toPath(), text.append("endsolid two\n"));
        File asciiGlb = new File(folder.getRoot(), "two.glb");
        GlbConverterUtil.stl2Glb(ascii.getPath(), asciiGlb.getPath());
        assertEquals(2, triangleCount(asciiGlb));

        // A binary STL is an 80-byte header, a little-endian int count, then 50 bytes per triangle
        // (12 floats for the normal and three vertices, plus a 2-byte attribute), so 84 + 3 * 50 =
        // 234 bytes.
        ByteBuffer binary = ByteBuffer.allocate(84 + 3 * 50).order(ByteOrder.LITTLE_ENDIAN);
        // The header starts with "solid", as binary files may, which checks that the converter
        // does not take this file for ASCII on that word alone.
        binary.put("solid header that binary files may also start with".getBytes());
        binary.position(80);
        binary.putInt(3);
        for (int i = 0; i < 3; i++) {
            // Each row is normal 0 0 1, then vertices (0,0,i), (1,0,i) and (0,1,i), the same
            // triangles as the ASCII file, at height i.
            for (float f : new float[]{0, 0, 1, 0, 0, i, 1, 0, i, 0, 1, i}) {
                binary.putFloat(f);
            }
            binary.putShort((short) 0);
        }
        File binaryStl = folder.newFile("three.stl");
        Files.write(binaryStl.toPath(), binary.array());
        File binaryGlb = new File(folder.getRoot(), "three.glb");
        GlbConverterUtil.stl2Glb(binaryStl.getPath(), binaryGlb.getPath());
        assertEquals(3, triangleCount(binaryGlb));
    }

    @Test
    public void notAnStlFileThrows() throws IOException {
        File notStl = folder.newFile("notes.stl");
        Files.writeString(notStl.toPath(), "just some notes");
        assertThrows(IllegalArgumentException.class,
                () -> GlbConverterUtil.stl2Glb(notStl.getPath(), new File(folder.getRoot(), "notes.glb").getPath()));
    }
}
