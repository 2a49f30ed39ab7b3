/*
 * Runs the model-preview panel: a Sceneform SceneView that shows one model at a time, arrow
 * buttons to step through models, a search list of model names, and import, delete and done
 * buttons. Every model change goes through MainActivityViewModel. Arrow and list clicks ask it for
 * a new index or renderable, and its LiveData feeds back new renderables, search results and
 * conversion-finished events. Each renderable replaces the single DragTransformableNode, together
 * with the peek-touch listener that forwards scene touches to that node's own
 * TransformationSystem. switchPreview swaps between preview mode and search-list mode, and
 * switchProgressBar swaps the spinner with the arrows and scene.
 */
package com.evvivan.chihiro.arcamera.ui;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SearchView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evvivan.chihiro.arcamera.R;
import com.evvivan.chihiro.arcamera.common.NodeUtil;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Scene;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.ux.FootprintSelectionVisualizer;
import com.google.ar.sceneform.ux.TransformationSystem;

import java.util.List;

public class ModelsPreview {
    private static final String TAG = "ModelsPreview";

    private final MainActivity activity;
    private final MainActivityViewModel viewModel;
    private final View modelsPreview;
    private final ProgressBar progressBar;
    private final SearchView search;
    private final ImageView searchBack;
    private RecyclerView modelNames;
    private ImageView previewLeft;
    private ImageView previewRight;
    private ImageButton importModel;
    private ImageButton deleteModel;
    private ImageButton previewDone;
    private SceneView preview;
    private DragTransformableNode dragTransformableNode;
    private Scene.OnPeekTouchListener peekTouchListener;

    private static final float NODE_MIN_SCALE = 0.001f;
    private static final float NODE_MAX_SCALE = 2f;

    private final ModelsPreviewListener modelsPreviewListener;
    private final ModelNamesAdapter modelNamesAdapter;
    private DisplayMetrics metrics;

    public ModelsPreview(MainActivity mainActivity, MainActivityViewModel model, ModelsPreviewListener listener) {
        this.activity = mainActivity;
        this.viewModel = model;
        // When a GLB conversion finishes, the panel is reopened through setVisibility, which
        // regenerates the renderable and resumes the scene view, and the spinner is cleared.
        this.viewModel.getConvertGlbEvent().observe(this.activity, new Observer<Void>() {
            @Override
            public void onChanged(Void unused) {
                ModelsPreview.this.setVisibility(View.VISIBLE);
                ModelsPreview.this.switchProgressBar(false);
            }
        });

        // Kept for makeTransformationSystem, which builds a new TransformationSystem for every
        // node.
        metrics = this.activity.getResources().getDisplayMetrics();
        modelsPreviewListener = listener;

        modelsPreview = this.activity.findViewById(R.id.models_preview);
        // The panel starts hidden and is shown only through setVisibility(View.VISIBLE).
        modelsPreview.setVisibility(View.GONE);

        // setup for progress bar
        progressBar = modelsPreview.findViewById(R.id.progress_bar);
        progressBar.setVisibility(View.GONE);

        // setup for preview
        preview = modelsPreview.findViewById(R.id.preview);

        // setup for import model
        importModel = modelsPreview.findViewById(R.id.import_model);
        importModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This puts the arrows and scene back in place of any spinner before the listener
                // takes over the import.
                switchProgressBar(false);
                modelsPreviewListener.importModel();
            }
        });

        // setup for delete model
        deleteModel = modelsPreview.findViewById(R.id.delete_model);
        deleteModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.deleteGlb();
            }
        });

        // setup for preview done
        previewDone = modelsPreview.findViewById(R.id.preview_done);
        previewDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the root view is hidden here. The listener handles the rest of leaving the
                // preview.
                modelsPreview.setVisibility(View.GONE);
                modelsPreviewListener.previewDone();
            }
        });

        // setup for preview left
        previewLeft = modelsPreview.findViewById(R.id.preview_left);
        previewLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The spinner goes up before the move. A true result means a renderable will
                // arrive, and the previewRenderable observer clears the spinner. A false result
                // means none will come, so the spinner is cleared here.
                switchProgressBar(true);
                if (!viewModel.prevModelIdx()) {
                    switchProgressBar(false);
                }
            }
        });

        // setup for preview right
        previewRight = modelsPreview.findViewById(R.id.preview_right);
        previewRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switchProgressBar(true);
                // Same spinner handshake as the left arrow, but stepping forward.
                if (!viewModel.nextModelIdx()) {
                    switchProgressBar(false);
                }
            }
        });

        // setup for searching model name
        Context context = activity.getApplicationContext();
        modelNames = modelsPreview.findViewById(R.id.model_names);
        // Picking a search result selects that index, asks for its renderable, returns to preview
        // mode and takes focus off the search field. The new node arrives later through the
        // previewRenderable observer.
        modelNamesAdapter = new ModelNamesAdapter(context, new ModelNamesAdapter.ModelNamesAdapterListener() {
            @Override
            public void clickModel(int idx) {
                viewModel.setModelIdx(idx);
                viewModel.genPreviewRenderable();
                switchPreview(true);
                search.clearFocus();
            }
        });
        modelNames.setLayoutManager(new LinearLayoutManager(context));
        modelNames.setAdapter(modelNamesAdapter);
        // The list is hidden at first because the panel opens in preview mode.
        modelNames.setVisibility(View.GONE);

        // setup for search model name in modelNames
        search = modelsPreview.findViewById(R.id.search);
        search.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                Log.d(TAG, "onQueryTextSubmit, query:" + query);
                // Submitting only switches to list mode, because filtering already ran on each
                // text change.
                switchPreview(false);
                return true;
            }

            @Override
            public boolean onQueryTextChange(String keyword) {
                Log.d(TAG, "onQueryTextChange, keyword:" + keyword);
                // Every keystroke, including clearing the field to an empty string, switches to
                // list mode and re-runs the search. The results come back through the
                // searchedModels observer.
                switchPreview(false);
                viewModel.searchModel(keyword);
                return true;
            }
        });

        // setup for go back search button of modelNames
        searchBack = modelsPreview.findViewById(R.id.search_back);
        searchBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Leaves list mode without clearing the query, so the same results are still shown
                // the next time the list opens.
                switchPreview(true);
            }
        });
        searchBack.setVisibility(View.GONE);

        // This first request is made before the observer below is registered. LiveData still hands
        // the latest value to an observer once it becomes active, so an early result is not lost.
        viewModel.genPreviewRenderable();

        viewModel.getPreviewRenderable().observe(this.activity, new Observer<ModelRenderable>() {
            @Override
            public void onChanged(ModelRenderable renderable) {
                // Each renderable fully replaces the node in the scene, so only one model is ever
                // shown.
                addNodeToScene(preview, renderable);
                switchProgressBar(false);
            }
        });

        viewModel.getSearchedModels().observe(activity, new Observer<List<ModelNamesAdapter.SearchedModel>>() {
            @Override
            public void onChanged(List<ModelNamesAdapter.SearchedModel> searchedModels) {
                // Clearing first makes the list show only the latest search, not a growing union
                // of results.
                modelNamesAdapter.clear();
                modelNamesAdapter.addModels(searchedModels);
            }
        });
    }

    /**
     * Swaps the shown model. It removes the old node and unregisters its touch listener, then
     * builds a new node with its own TransformationSystem. The node is scaled to fit the screen,
     * its pinch range is bounded, and it is added and selected. Finally a peek listener is
     * installed so the new system sees every scene touch, including touches that miss the node.
     */
    private void addNodeToScene(SceneView preview, ModelRenderable renderable) {
        if (dragTransformableNode != null) {
            Log.d(TAG, "remove node");
            dragTransformableNode.setParent(null);
            preview.getScene().removeChild(dragTransformableNode);
            // The old node's transformation system no longer hears the scene's touches.
            preview.getScene().removeOnPeekTouchListener(peekTouchListener);
        }

        // A fresh system per node stops gestures and selection state from the previous model from
        // carrying over.
        TransformationSystem transformationSystem = makeTransformationSystem();

        final float DEFAULT_SCALE = 1.0f;
        dragTransformableNode = new DragTransformableNode(DEFAULT_SCALE, transformationSystem);
        dragTransformableNode.setRenderable(renderable);

        // The cast relies on the collision shape being a Box. Its size gives the model's extents,
        // which are used to compute a scale that fits the screen.
        Box collision = (Box) dragTransformableNode.getCollisionShape();
        Vector3 size = collision.getSize();
        Log.d(TAG, "size: " + size);
        Vector3 localScale = NodeUtil.getLocalScaleToFitScreen(size);
        dragTransformableNode.setLocalScale(localScale);
        // Pinch scaling is held between 0.001 and 2, whatever starting scale the fit gave.
        dragTransformableNode.getScaleController().setMinScale(NODE_MIN_SCALE);
        dragTransformableNode.getScaleController().setMaxScale(NODE_MAX_SCALE);

        preview.getScene().addChild(dragTransformableNode);
        // Selecting the node makes it the target of the transformation system's gestures and shows
        // its footprint.
        dragTransformableNode.select();
        // The listener is kept in a field so that the next call can unregister exactly this
        // instance.
        peekTouchListener = new Scene.OnPeekTouchListener() {
            @Override
            public void onPeekTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
                transformationSystem.onTouch(hitTestResult, motionEvent);
            }
        };
        preview.getScene().addOnPeekTouchListener(peekTouchListener);
    }

    private TransformationSystem makeTransformationSystem() {
        FootprintSelectionVisualizer footprintSelectionVisualizer = new FootprintSelectionVisualizer();
        return new TransformationSystem(metrics, footprintSelectionVisualizer);
    }

    /**
     * With true, preview mode shows the arrows, scene, import, delete and done, and hides the list
     * and back button. With false, it shows the reverse. The search field itself is never hidden,
     * so typing stays possible in both modes.
     */
    private void switchPreview(boolean displayPreview) {
        modelNames.setVisibility(displayPreview ? View.GONE : View.VISIBLE);
        searchBack.setVisibility(displayPreview ? View.GONE : View.VISIBLE);
        previewLeft.setVisibility(displayPreview ? View.VISIBLE : View.GONE);
        previewRight.setVisibility(displayPreview ? View.VISIBLE : View.GONE);
        preview.setVisibility(displayPreview ? View.VISIBLE : View.GONE);
        importModel.setVisibility(displayPreview ? View.VISIBLE : View.GONE);
        deleteModel.setVisibility(displayPreview ? View.VISIBLE : View.GONE);
        previewDone.setVisibility(displayPreview ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the spinner, the arrows and the scene are touched here. The list and the import, delete
     * and done buttons keep their current visibility.
     */
    public void switchProgressBar(boolean start) {
        progressBar.setVisibility(start ? View.VISIBLE : View.GONE);
        previewLeft.setVisibility(start ? View.GONE : View.VISIBLE);
        previewRight.setVisibility(start ? View.GONE : View.VISIBLE);
        preview.setVisibility(start ? View.GONE : View.VISIBLE);
    }

    /**
     * Showing the panel marks the preview as visible in the view model, requests a fresh
     * renderable and resumes the scene view. Any other value only clears the flag and leaves the
     * scene view running, because pause is a separate call.
     */
    public void setVisibility(int visibility) {
        modelsPreview.setVisibility(visibility);
        if (visibility == View.VISIBLE) {
            viewModel.setPreviewVisible(true);
            viewModel.genPreviewRenderable();

            try {
                resume();
            } catch (CameraNotAvailableException e) {
                // A resume failure is reported to the host as a toast and is not thrown.
                modelsPreviewListener.toast(MainActivity.ERROR_NO_EXIST_MODEL);
            }
        } else {
            viewModel.setPreviewVisible(false);
        }
    }

    /**
     * The field keeps its reference after removal, so the next renderable still goes through the
     * removal branch in addNodeToScene.
     */
    public void removePreviewNode() {
        if (dragTransformableNode != null) {
            preview.getScene().removeChild(dragTransformableNode);
        }
    }

    /**
     * resume, destroy and pause pass straight through to the SceneView lifecycle. resume is also
     * called from setVisibility.
     */
    public void resume() throws CameraNotAvailableException {
        preview.resume();
    }

    public void destroy() {
        preview.destroy();
    }

    public void pause() {
        preview.pause();
    }

    /**
     * Callbacks the host supplies. toast receives a message id, importModel starts an import, and
     * previewDone is called after the panel has hidden itself.
     */
    public interface ModelsPreviewListener {
        public void toast(Integer msgId);

        public void importModel();

        public void previewDone();
    }
}
