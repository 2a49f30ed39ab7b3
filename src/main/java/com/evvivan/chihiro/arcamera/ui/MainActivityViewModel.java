/*
 * Holds the state of the AR camera screen: a models folder on external storage, three renderables
 * built from its currently selected model, search results over its files and the video recording
 * flag, all exposed as LiveData or one-shot events for the activity to observe. User actions call
 * methods here, which either act on modelDir directly or run a use case through the shared
 * UseCaseHandler, whose callbacks turn results into events and into toast codes taken from
 * MainActivity. modelDir is the shared state: its current index decides which file genRenderable
 * loads, and it is rescanned with init() after each successful convert, copy or delete.
 */
package com.evvivan.chihiro.arcamera.ui;

import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Environment;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.evvivan.chihiro.arcamera.R;
import com.evvivan.chihiro.arcamera.usecase.ConvertGlb;
import com.evvivan.chihiro.arcamera.usecase.CopyFile;
import com.evvivan.chihiro.arcamera.usecase.RecordVideo;
import com.evvivan.chihiro.arcamera.usecase.TakePhoto;
import com.evvivan.chihiro.arcamera.usecase.UseCase;
import com.evvivan.chihiro.arcamera.usecase.UseCaseHandler;
import com.evvivan.chihiro.arcameracore.ModelDir;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.rendering.ModelRenderable;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class MainActivityViewModel extends AndroidViewModel {
    private static final String TAG = MainActivityViewModel.class.getSimpleName();
    private static final String MODEL_DIR_NAME = "3D_Models";
    /**
     * Field initializers run after super(application), so getApplication() already returns the
     * application here; the application context lives as long as the process, so keeping it in the
     * ViewModel holds on to no activity.
     */
    private Context context = getApplication().getApplicationContext();
    private ModelDir modelDir;
    private RecordVideo recordVideo;
    private TakePhoto takePhoto;
    /**
     * These three holders are fed by genRenderable from the same current model but kept apart, so
     * each observer changes only when its own gen method runs, and copyModel refreshes just the
     * current and preview ones.
     */
    private MutableLiveData<ModelRenderable> fragmentRenderable;
    private MutableLiveData<ModelRenderable> currentModelRenderable;
    private MutableLiveData<ModelRenderable> previewRenderable;
    private MutableLiveData<List<ModelNamesAdapter.SearchedModel>> searchedModels;
    private MutableLiveData<Boolean> isVideoRecording;

    private final UseCaseHandler useCaseHandler;
    private final ConvertGlb convertGlb;
    private final CopyFile copyFile;
    private final SingleLiveEvent<Void> convertGlbEvent;
    private final SingleLiveEvent<Void> takePhotoDoneEvent;
    private final SingleLiveEvent<Void> failTakePhotoEvent;
    private final SingleLiveEvent<Void> startRecordVideoEvent;
    private final SingleLiveEvent<Void> stopRecordVideoEvent;
    private final SingleLiveEvent<Integer> toastEvent;
    private final SingleLiveEvent<Void> resetRenderableEvent;
    /**
     * A plain flag the activity reads and writes; because it sits in the ViewModel, it survives a
     * configuration change of the activity.
     */
    private boolean previewVisible;

    public MainActivityViewModel(Application application) {
        super(application);
        File modelsDir = Environment.getExternalStorageDirectory();
        modelDir = new ModelDir(modelsDir, MODEL_DIR_NAME);
        // Models live in a 3D_Models folder directly under the external storage root.
        modelDir.init();
        // Recorder results become one-shot events. Error strings are matched against RecordVideo's
        // constants. Only the setup failure raises a toast; other errors are ignored.
        recordVideo = new RecordVideo(new RecordVideo.RecordVideoListener() {
            @Override
            public void onSuccessToStart() {
                startRecordVideoEvent.call();
            }

            @Override
            public void onSuccessToStop() {
                stopRecordVideoEvent.call();
            }

            @Override
            public void onError(String errorMessageType) {
                switch (errorMessageType) {
                    case RecordVideo.FAIL_TO_SETUP_RECODING_VIDEO:
                        toastEvent.setValue(MainActivity.FAIL_TO_SETUP_RECODING_VIDEO);
                    default:
                        // 何もしない
                }
            }
        });
        takePhoto = new TakePhoto();
        fragmentRenderable = new MutableLiveData<>();
        currentModelRenderable = new MutableLiveData<>();
        previewRenderable = new MutableLiveData<>();
        searchedModels = new MutableLiveData<>();
        // Starts at false rather than null because MainFooterViews unboxes getValue() when the
        // photo button is tapped, possibly before any recording toggle has posted a value.
        isVideoRecording = new MutableLiveData<>(false);
        useCaseHandler = UseCaseHandler.getInstance();
        convertGlb = new ConvertGlb();
        copyFile = new CopyFile();
        convertGlbEvent = new SingleLiveEvent<>();
        takePhotoDoneEvent = new SingleLiveEvent<>();
        failTakePhotoEvent = new SingleLiveEvent<>();
        startRecordVideoEvent = new SingleLiveEvent<>();
        stopRecordVideoEvent = new SingleLiveEvent<>();
        toastEvent = new SingleLiveEvent<>();
        resetRenderableEvent = new SingleLiveEvent<>();
        previewVisible = false;
    }

    /**
     * Builds from whichever model modelDir currently points at. Callers check isEmpty() first. The
     * result and the failure arrive on the completion thread, hence postValue. On failure the
     * LiveData keeps its previous value and only a toast is raised.
     */
    private void genRenderable(MutableLiveData<ModelRenderable> liveData) {
        ModelRenderable.builder()
                .setSource(context, Uri.parse(modelDir.getModel().getPath()))
                .setIsFilamentGltf(true)
                .build()
                .thenAccept(modelRenderable -> {
                    liveData.postValue(modelRenderable);
                })
                .exceptionally(
                        throwable -> {
                            toastEvent.postValue(MainActivity.ERROR_BUILD_RENDER);
                            return null;
                        });
    }

    /**
     * The three gen methods share this guard: an empty folder yields the no-model toast plus
     * resetRenderableEvent and leaves the target LiveData untouched, so its observers get no new
     * value.
     */
    public void genFragmentRenderable() {
        if (modelDir.isEmpty()) {
            toastEvent.setValue(MainActivity.ERROR_NO_EXIST_MODEL);
            resetRenderableEvent.call();
            return;
        }
        genRenderable(fragmentRenderable);
    }

    public void genCurrentModelRenderable() {
        if (modelDir.isEmpty()) {
            toastEvent.setValue(MainActivity.ERROR_NO_EXIST_MODEL);
            resetRenderableEvent.call();
            return;
        }
        genRenderable(currentModelRenderable);
    }

    /**
     * true means a build was started, not that it finished, because the renderable or an error
     * toast follows asynchronously; false comes only from an empty folder.
     */
    public boolean genPreviewRenderable() {
        if (modelDir.isEmpty()) {
            toastEvent.setValue(MainActivity.ERROR_NO_EXIST_MODEL);
            resetRenderableEvent.call();
            return false;
        }
        genRenderable(previewRenderable);
        return true;
    }

    /**
     * Runs the conversion through the handler with the models folder as output. convertGlbEvent
     * fires on success and on every error, so it marks the end of each conversion attempt; on
     * success the folder is rescanned first, so the new file is already listed when the event
     * arrives.
     */
    public void convertGlb(File uploadedModelFile) {
        ConvertGlb.RequestValues requestValues = new ConvertGlb.RequestValues(uploadedModelFile, modelDir.getModelsDir().getPath());
        useCaseHandler.execute(convertGlb, requestValues, new UseCase.UseCaseCallback<ConvertGlb.ResponseValue>() {
            @Override
            public void onSuccess(ConvertGlb.ResponseValue response) {
                modelDir.init();
                convertGlbEvent.call();
            }

            @Override
            public void onError(String errorMessage) {
                // Error strings are matched against ConvertGlb's constants. Unknown strings raise no
                // toast.
                switch (errorMessage) {
                    case ConvertGlb.UNKNOWN_EXT:
                        toastEvent.setValue(MainActivity.ERROR_UNSUPPORT_CONVERT_FILE);
                        break;
                    case ConvertGlb.IO_EXCEPTION_OCCURS:
                        toastEvent.setValue(MainActivity.ERROR_CONVERT_GLB);
                    default:
                        // 何もしない
                }
                convertGlbEvent.call();
            }
        });
    }

    /**
     * Copies the bundled cat sample from res/raw into the models folder as cat.glb. Opening the
     * output stream here means an unwritable folder gives a toast at once and the use case never
     * runs; FileOutputStream truncates an existing cat.glb, so repeated calls overwrite it.
     */
    public void copyModel() {
        Resources resources = context.getResources();
        // For a models folder at <root>/3D_Models this yields <root>/3D_Models/cat.glb.
        String newFilePath = modelDir.getModelsDir().getPath() + "/cat.glb";
        FileOutputStream catSampleModelOutputStream;
        try {
            catSampleModelOutputStream = new FileOutputStream(newFilePath);
        } catch (FileNotFoundException e) {
            toastEvent.setValue(MainActivity.ERROR_FAIL_TO_COPY_MODEL);
            return;
        }
        InputStream catSampleModelInputStream = resources.openRawResource(R.raw.cat);

        CopyFile.RequestValues requestValues = new CopyFile.RequestValues(catSampleModelInputStream, catSampleModelOutputStream);
        useCaseHandler.execute(copyFile, requestValues, new UseCase.UseCaseCallback<CopyFile.ResponseValue>() {
            @Override
            public void onSuccess(CopyFile.ResponseValue response) {
                // The folder is rescanned so that the copied sample is the current model. Only the
                // thumbnail and preview are rebuilt; fragmentRenderable keeps its value.
                modelDir.init();
                genRenderable(currentModelRenderable);
                genRenderable(previewRenderable);
            }

            @Override
            public void onError(String errorMessage) {
                switch (errorMessage) {
                    case CopyFile.IO_EXCEPTION_OCCURS:
                        toastEvent.setValue(MainActivity.ERROR_FAIL_TO_COPY_MODEL);
                    default:
                        // 何もしない
                }
            }
        });
    }

    /**
     * onToggleRecord returns the state that is then published; postValue can be called from any
     * thread but delivers later, so getIsVideoRecording().getValue() read straight afterwards may
     * still hold the old value.
     */
    public void toggleRecording() {
        boolean videoRecording = recordVideo.onToggleRecord();
        isVideoRecording.postValue(videoRecording);
    }

    /**
     * Success fires takePhotoDoneEvent; every error fires failTakePhotoEvent, and only a
     * FAIL_TO_COPY_TO_DISK error adds a toast first.
     */
    public void takePhoto(ArSceneView sceneView) {
        TakePhoto.RequestValues requestValues = new TakePhoto.RequestValues(sceneView);
        useCaseHandler.execute(takePhoto, requestValues, new UseCase.UseCaseCallback<TakePhoto.ResponseValue>() {
            @Override
            public void onSuccess(TakePhoto.ResponseValue response) {
                takePhotoDoneEvent.call();
            }

            @Override
            public void onError(String errorMessage) {
                switch (errorMessage) {
                    case TakePhoto.FAIL_TO_COPY_TO_DISK:
                        toastEvent.setValue(MainActivity.FAIL_TO_COPY_TO_DISK);
                    default:
                        // 何もしない
                }
                failTakePhotoEvent.call();
            }
        });
    }

    /**
     * On success the folder is rescanned and only the preview is rebuilt; if that delete emptied
     * the folder, genPreviewRenderable shows the no-model toast and fires the reset event instead.
     */
    public void deleteGlb() {
        if (modelDir.delete()) {
            modelDir.init();
            genPreviewRenderable();
        } else {
            toastEvent.setValue(MainActivity.ERROR_FAIL_TO_DELETE_MODEL);
        }
    }

    /**
     * Matching is a case-sensitive substring test, and an empty query keeps every file. Each hit
     * keeps its index in the full list: for files [cat.glb, dog.glb, catfish.glb] and query "cat",
     * the results are (cat.glb, 0) and (catfish.glb, 2), so the indexes still point into
     * modelDir's list after filtering.
     */
    public void searchModel(String query) {
        List<File> models = modelDir.getModels();
        List<ModelNamesAdapter.SearchedModel> resultModels = new ArrayList<>();
        for (int idx = 0; idx < models.size(); idx++) {
            File model = models.get(idx);
            String modelName = model.getName();
            if (query.isEmpty()) {
                resultModels.add(new ModelNamesAdapter.SearchedModel(model, idx));
            } else if (modelName.contains(query)) {
                resultModels.add(new ModelNamesAdapter.SearchedModel(model, idx));
            }
        }
        // postValue replaces the whole list, so observers receive a new list on every search, even
        // when the results are unchanged.
        searchedModels.postValue(resultModels);
    }

    public void setVideoQuality(int quality, int orientation) {
        recordVideo.setVideoQuality(quality, orientation);
    }

    public void setVideoSceneview(SceneView sceneView) {
        recordVideo.setSceneView(sceneView);
    }

    public MutableLiveData<ModelRenderable> getFragmentRenderable() {
        return fragmentRenderable;
    }

    public MutableLiveData<ModelRenderable> getCurrentModelRenderable() {
        return currentModelRenderable;
    }
    public MutableLiveData<ModelRenderable> getPreviewRenderable() {
        return previewRenderable;
    }
    public MutableLiveData<List<ModelNamesAdapter.SearchedModel>> getSearchedModels() {
        return searchedModels;
    }
    public SingleLiveEvent<Integer> getToastEvent() {
        return toastEvent;
    }
    public SingleLiveEvent<Void> getConvertGlbEvent() {
        return convertGlbEvent;
    }
    public SingleLiveEvent<Void> getTakePhotoDoneEvent() {
        return takePhotoDoneEvent;
    }
    public SingleLiveEvent<Void> getFailTakePhotoEvent() {
        return failTakePhotoEvent;
    }
    public SingleLiveEvent<Void> getStartRecordVideoEvent() {
        return startRecordVideoEvent;
    }
    public SingleLiveEvent<Void> getStopRecordVideoEvent() {
        return stopRecordVideoEvent;
    }
    public SingleLiveEvent<Void> getResetRenderableEvent() {
        return resetRenderableEvent;
    }

    /**
     * When modelDir reports no move, nothing is rebuilt and false is returned; after a move the
     * result is genPreviewRenderable's, which is false only for an empty folder.
     */
    public boolean prevModelIdx() {
        boolean isChanged = modelDir.prevModelIdx();
        if (isChanged) {
            return genPreviewRenderable();
        }
        return isChanged;
    }

    public MutableLiveData<Boolean> getIsVideoRecording() {
        return isVideoRecording;
    }

    public boolean isPreviewVisible() {
        return previewVisible;
    }

    /**
     * Same as prevModelIdx, moving in the other direction.
     */
    public boolean nextModelIdx() {
        boolean isChanged = modelDir.nextModelIdx();
        if (isChanged) {
            return genPreviewRenderable();
        }
        return isChanged;
    }
    /**
     * Only moves the index; no renderable is rebuilt, so a gen method has to be called afterwards
     * for observers to see the newly selected model.
     */
    public void setModelIdx(int modelIdx) {
        modelDir.setModelIdx(modelIdx);
    }

    public void setPreviewVisible(boolean previewVisible) {
        this.previewVisible = previewVisible;
    }
}
