/*
 * Tests importing a model through the document picker. Each test opens the model panel, presses
 * import, answers the picker, and waits for the progress bar to hide. GLB, glTF and OBJ files must
 * end up as GLB files with the same base name in the models folder. Failures must show a matching
 * toast. Conversion errors are also checked by running ConvertGlb directly through
 * AppTestSupport.execute.
 */
package com.evvivan.chihiro.arcamera.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.view.View;
import android.widget.SearchView;

import androidx.recyclerview.widget.RecyclerView;

import com.evvivan.chihiro.arcamera.R;
import com.evvivan.chihiro.arcamera.usecase.ConvertGlb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;

import de.javagl.jgltf.model.GltfModel;
import de.javagl.jgltf.model.MeshModel;
import de.javagl.jgltf.model.MeshPrimitiveModel;
import de.javagl.jgltf.model.io.GltfModelReader;

@RunWith(RobolectricTestRunner.class)
public class ImportModelTest {
    private MainActivity activity;
    private File importDir;

    @Before
    public void start() {
        activity = AppTestSupport.startMain();
        // Clicking the thumbnail opens the panel that holds the import button.
        activity.findViewById(R.id.cur_model).performClick();
        AppTestSupport.settle();
        importDir = new File(Environment.getExternalStorageDirectory(), "import");
        importDir.mkdirs();
    }

    /** Presses import and answers the picker with resultCode and data. */
    private void importWith(int resultCode, Intent data) {
        activity.findViewById(R.id.import_model).performClick();
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertEquals("application/*", picker.getType());
        // Delivers the answer as the picker's activity result.
        shadowOf(activity).receiveResult(picker, resultCode, data);
        // The bar hides when an import ends, whichever way it ends. A further settle lets toasts
        // appear.
        AppTestSupport.waitFor(() -> activity.findViewById(R.id.progress_bar).getVisibility() == View.GONE);
        AppTestSupport.settle();
    }

    private void importFile(Uri uri) {
        importWith(Activity.RESULT_OK, new Intent().setData(uri));
    }

    private static Uri documentUri(File file) {
        // For example, a root of /sdcard and a file at /sdcard/import/quad.gltf give the document
        // id "primary:import/quad.gltf", which ActivityUtil.getPath turns back into the path.
        String relative = file.getPath().substring(Environment.getExternalStorageDirectory().getPath().length() + 1);
        return DocumentsContract.buildDocumentUri("com.android.externalstorage.documents", "primary:" + relative);
    }

    private static int vertexCount(File glb) throws IOException {
        // Sums the POSITION accessor counts over every primitive of every mesh.
        GltfModel model = new GltfModelReader().read(glb.toURI());
        int count = 0;
        for (MeshModel mesh : model.getMeshModels()) {
            for (MeshPrimitiveModel primitive : mesh.getMeshPrimitiveModels()) {
                count += primitive.getAttributes().get("POSITION").getCount();
            }
        }
        return count;
    }

    private void assertToast(int stringId) {
        assertEquals(activity.getString(stringId), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void importedGlbGltfAndObjBecomeModels() throws IOException {
        File glb = new File(importDir, "triangle.glb");
        // A 3-vertex triangle imported through a file URI.
        AppTestSupport.writeModel(glb, 3);
        importFile(Uri.fromFile(glb));
        assertEquals(3, vertexCount(new File(AppTestSupport.modelsDir(), "triangle.glb")));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.models_preview).getVisibility());

        // Four VEC3 float positions, 12 floats × 4 bytes = 48 bytes, in the little-endian order
        // glTF uses.
        ByteBuffer bin = ByteBuffer.allocate(48).order(ByteOrder.LITTLE_ENDIAN);
        for (float f : new float[]{0, 0, 0, 1, 0, 0, 1, 1, 0, 0, 1, 0}) {
            bin.putFloat(f);
        }
        Files.write(new File(importDir, "quad.bin").toPath(), bin.array());
        File gltf = new File(importDir, "quad.gltf");
        // The buffer is an external quad.bin, so the conversion has to load it from beside the
        // glTF file. In glTF, componentType 5126 is FLOAT and mode 6 is a triangle fan.
        Files.writeString(gltf.toPath(), "{\"asset\":{\"version\":\"2.0\"},"
                + "\"buffers\":[{\"uri\":\"quad.bin\",\"byteLength\":48}],"
                + "\"bufferViews\":[{\"buffer\":0,\"byteLength\":48}],"
                + "\"accessors\":[{\"bufferView\":0,\"componentType\":5126,\"count\":4,\"type\":\"VEC3\","
                + "\"min\":[0,0,0],\"max\":[1,1,0]}],"
                + "\"meshes\":[{\"primitives\":[{\"attributes\":{\"POSITION\":0},\"mode\":6}]}],"
                + "\"nodes\":[{\"mesh\":0}],\"scenes\":[{\"nodes\":[0]}],\"scene\":0}");
        // Imported through a document URI, so it also tests getPath.
        importFile(documentUri(gltf));
        assertEquals(4, vertexCount(new File(AppTestSupport.modelsDir(), "quad.glb")));

        File obj = new File(importDir, "square.obj");
        // Four vertices and two faces, so square.glb holds 4 positions.
        Files.writeString(obj.toPath(), "v 0 0 0\nv 1 0 0\nv 1 1 0\nv 0 1 0\nf 1 2 3\nf 1 3 4\n");
        importFile(Uri.fromFile(obj));
        assertEquals(4, vertexCount(new File(AppTestSupport.modelsDir(), "square.glb")));

        // The panel browses to the new models.
        SearchView search = activity.findViewById(R.id.search);
        // Searching for "square" narrows the list to the one new model.
        search.setQuery("square", false);
        AppTestSupport.settle();
        assertEquals(1, ((RecyclerView) activity.findViewById(R.id.model_names)).getAdapter().getItemCount());
    }

    @Test
    public void pickerErrorsToastAndClearTheProgressBar() throws IOException {
        File text = new File(importDir, "notes.txt");
        Files.writeString(text.toPath(), "not a model");
        importFile(Uri.fromFile(text));
        // A text file is rejected as an unsupported type.
        assertToast(R.string.error_unsupport_convert_file);

        File broken = new File(importDir, "broken.gltf");
        Files.writeString(broken.toPath(), "this is not JSON");
        importFile(Uri.fromFile(broken));
        // The broken file fails to convert. The models folder still holds only its one entry from
        // startup.
        assertToast(R.string.error_convert_glb);
        assertEquals(1, AppTestSupport.modelsDir().list().length);

        // A cancelled picker and an OK result without data each show their own toast.
        importWith(Activity.RESULT_CANCELED, null);
        assertToast(R.string.request_error);
        importWith(Activity.RESULT_OK, null);
        assertToast(R.string.data_is_no_exist);
    }

    @Test
    public void failedConversionIsNotAlsoReportedAsSuccess() throws IOException {
        File text = new File(importDir, "notes.txt");
        Files.writeString(text.toPath(), "not a model");
        String models = AppTestSupport.modelsDir().getPath();
        // The callback hears exactly one error in each case, with no "success" after it.
        assertEquals(List.of("Unknown ext"),
                AppTestSupport.execute(new ConvertGlb(), new ConvertGlb.RequestValues(text, models)));
        File broken = new File(importDir, "broken.obj");
        // A face that refers to vertices which do not exist makes the OBJ conversion fail with the
        // IO error message.
        Files.writeString(broken.toPath(), "f 1 2 3\n");
        assertEquals(List.of("IO Exception occurs"),
                AppTestSupport.execute(new ConvertGlb(), new ConvertGlb.RequestValues(broken, models)));
    }

    @Test
    public void uriWithoutPathDoesNothing() {
        ShadowToast.reset();
        // getPath returns null for this authority, so no toast appears, the bar hides, and no
        // model is added.
        importFile(Uri.parse("content://com.example.provider/models/1"));
        assertNull(ShadowToast.getLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.progress_bar).getVisibility());
        assertEquals(1, AppTestSupport.modelsDir().list().length);
    }
}
