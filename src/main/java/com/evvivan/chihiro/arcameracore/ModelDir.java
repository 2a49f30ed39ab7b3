/*
 * Keeps the files of one subdirectory under a root directory as a list plus a cursor, for stepping
 * back and forth through models and deleting the current one. init must run first: it creates the
 * subdirectory if needed, resets the cursor and rescans the files, and until then getModelsDir
 * returns null and the list is empty. prev and next keep the cursor inside the list, and delete
 * removes the current file from disk while its entry stays in the list until the next init.
 */
package com.evvivan.chihiro.arcameracore;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ModelDir {

    private static final Logger log
            = LoggerFactory.getLogger(ModelDir.class);

    private File rootDir;
    private String dirName;
    private List<File> models;
    private File modelsDir;
    private int modelIdx = 0;

    public ModelDir(File rootDir, String dirName) {
        this.rootDir = rootDir;
        this.dirName = dirName;
        this.models = new ArrayList<File>();
    }

    public boolean init() {
        String modelsDirPath = rootDir.getPath().concat("/" + dirName);
        log.debug("modelsDirPath: " + modelsDirPath);
        modelsDir = new File(modelsDirPath);
        if (!modelsDir.exists()) {
            if (!modelsDir.mkdir()) {
                return false;
            }
        }
        modelIdx = 0;
        models.clear();
        File[] manMadeModels = modelsDir.listFiles();
        // listFiles returns null when the path is not a directory or cannot be read
        if (manMadeModels != null) {
            for (File manMadeModel : manMadeModels) {
                models.add(manMadeModel);
            }
        }
        return true;
    }

    public boolean isEmpty() {
        return models.isEmpty();
    }

    public File getModel() {
        if (models.isEmpty()) return null;
        return models.get(modelIdx);
    }

    public boolean prevModelIdx() {
        if (modelIdx > 0) {
            log.debug("modelIdx: " + modelIdx);
            modelIdx--;
            return true;
        }
        return false;
    }

    public boolean nextModelIdx() {
        // On an empty list the bound is -1, so the cursor does not move.
        if (modelIdx < models.size() - 1) {
            log.debug("modelIdx: " + modelIdx);
            modelIdx++;
            return true;
        }
        return false;
    }

    public boolean delete() {
        if (models.isEmpty()) return false;

        File model = getModel();
        if (model == null) return false;

        boolean success = model.delete();
        // After the file is deleted, the cursor steps back one unless it is already at 0.
        prevModelIdx();

        return success;
    }

    public List<File> getModels() {
        return models;
    }

    public File getModelsDir() {
        return modelsDir;
    }

    public void setModelIdx(int idx) {
        modelIdx = idx;
    }
}
