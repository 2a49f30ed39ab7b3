/*
 * Turns one model file into a .glb file in an output directory, choosing the path by the extension
 * GlbConverterUtil reads from the file name. A .glb input is copied unchanged under its own name,
 * while .gltf and .obj inputs go to the matching GlbConverterUtil converter, with the output named
 * by swapping the extension. The run reports through the use case callback: onSuccess after the
 * switch, or onError with UNKNOWN_EXT or IO_EXCEPTION_OCCURS.
 */
package com.evvivan.chihiro.arcamera.usecase;

import android.util.Log;

import com.evvivan.chihiro.arcameracore.Ext;
import com.evvivan.chihiro.arcameracore.GlbConverterUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Convert glb from glTF, gltf, obj.
 */
public class ConvertGlb extends UseCase<ConvertGlb.RequestValues, ConvertGlb.ResponseValue> {
    private static final String TAG = ConvertGlb.class.getSimpleName();

    public static final String IO_EXCEPTION_OCCURS = "IO Exception occurs";
    public static final String UNKNOWN_EXT = "Unknown ext";
    public static final String DST_EXT = ".glb";

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        File inputFile = requestValues.getInputFile();
        String fileName = inputFile.getName();
        String srcPath = inputFile.getPath();
        Log.d(TAG, "fileName: " + fileName);

        try {
            // The format is decided from the file name alone, so a file with a misleading
            // extension is sent to the wrong converter.
            Ext ext = GlbConverterUtil.getExt(fileName);
            // The dot is escaped so the regex matches a literal dot, not any character. For
            // example, if getExt() returns "obj", "cube.obj" becomes "cube.glb". Only the trailing
            // extension is replaced.
            String extRegex = "\\." + ext.getExt() + "$";
            switch (ext) {
                case GLB:// Copy as is
                    File dstFileName = new File(requestValues.getOutputDir() + "/" + fileName);
                    // Files.copy is called without options, so an existing file of the same name
                    // in outputDir makes it throw, and that is reported as IO_EXCEPTION_OCCURS.
                    Files.copy(inputFile.toPath(), dstFileName.toPath());
                    break;
                case GLTF:
                    String glbFileName = fileName.replaceFirst(extRegex, DST_EXT);
                    Log.d(TAG, "glbFileName: " + glbFileName);
                    GlbConverterUtil.gltf2Glb(srcPath, requestValues.getOutputDir() + "/" + glbFileName);
                    break;
                case OBJ:
                    glbFileName = fileName.replaceFirst(extRegex, DST_EXT);
                    Log.d(TAG, "glbFileName: " + glbFileName);
                    GlbConverterUtil.obj2Glb(srcPath,  requestValues.getOutputDir() + "/" + glbFileName);
                    break;
                case UNKNOWN:
                    // The return keeps onSuccess below from also being sent for an unsupported
                    // file.
                    getUseCaseCallback().onError(UNKNOWN_EXT);
                    return;
            }
        } catch (IOException e) {
            getUseCaseCallback().onError(IO_EXCEPTION_OCCURS);
            return;
        } catch (IllegalArgumentException iae) {
            // GlbConverterUtil wraps every conversion failure in an IllegalArgumentException. It is
            // reported with the same message as an IO failure.
            getUseCaseCallback().onError(IO_EXCEPTION_OCCURS);
            return;
        }
        // Reached only when the switch finished without a return and without an exception.
        getUseCaseCallback().onSuccess(new ResponseValue());
    }

    /**
     * The output path is built as outputDir + "/" + name, so outputDir is expected to be a
     * directory path, not a file.
     */
    public static class RequestValues implements UseCase.RequestValues {
        private File inputFile;
        private String outputDir;

        public RequestValues(File inputFile, String outputDir) {
            this.inputFile = inputFile;
            this.outputDir = outputDir;
        }

        public File getInputFile() {
            return inputFile;
        }

        public String getOutputDir() {
            return outputDir;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
