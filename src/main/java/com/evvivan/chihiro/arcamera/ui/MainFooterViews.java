/*
 * Binds MainActivity's footer controls to the view model and to a listener the activity supplies:
 * the record and photo buttons, a collapsible control panel with a height slider, a delete button,
 * and a small SceneView that shows the currently selected model. Recording state flows from
 * isVideoRecording into the button icons, while slider moves, deletes and thumbnail taps go out
 * through MainFooterViewsListener. The thumbnail scene holds one node at a time, replaced whenever
 * currentModelRenderable delivers a new renderable, and the currentModel* methods let the activity
 * pass resume, pause and destroy on to that SceneView.
 */
package com.evvivan.chihiro.arcamera.ui;

import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import androidx.lifecycle.Observer;

import com.evvivan.chihiro.arcamera.R;
import com.evvivan.chihiro.arcamera.common.NodeUtil;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.collision.Box;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.ModelRenderable;

public class MainFooterViews {
    private static final String TAG = MainFooterViews.class.getSimpleName();
    private static final int TAKE_PHOTO_DELAY_MILLIS = 500;
    private static final float PREVIEW_RENDER_SCALE = 0.1f;
    private final MainActivityViewModel viewModel;
    private final MainFooterViewsListener mainFooterViewsListener;
    private ImageButton movie;
    private ImageButton photo;
    private LinearLayout controlPanels;
    private LinearLayout controlPanel;
    private final ImageButton showPanel;
    private ImageView deleteNode;
    private SceneView currentModel;
    private Node currentNode;
    private SeekBar heightSeekbar;

    /**
     * changeSeekbar gets the slider position as a fraction from 0 to 1; toast gets one of
     * MainActivity's message codes.
     */
    public interface MainFooterViewsListener {
        void changeSeekbar(float offset);
        void deleteNode();
        void currentModelClick();
        void toast(Integer errorMessageType);
    }

    public MainFooterViews(MainActivity activity,
                           MainActivityViewModel viewModel,
                           MainFooterViewsListener mainFooterViewsListener) {
        this.viewModel = viewModel;
        // Observed with the activity as lifecycle owner, so updates are delivered only while it is
        // started and stop once it is destroyed.
        viewModel.getIsVideoRecording().observe(activity, new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean isVideoRecording) {
                if (isVideoRecording) {
                    movie.setImageResource(R.drawable.ic_stop_white_24dp);
                    photo.setVisibility(View.INVISIBLE);
                } else {
                    movie.setImageResource(R.drawable.ic_videocam_white_24dp);
                    photo.setVisibility(View.VISIBLE);
                }
            }
        });
        this.mainFooterViewsListener = mainFooterViewsListener;

        movie = activity.findViewById(R.id.movie);
        movie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewModel.toggleRecording();
            }
        });

        photo = activity.findViewById(R.id.photo);
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unboxing is possible because the view model seeds the value with false; photos
                // are refused while a recording is running.
                boolean recording = viewModel.getIsVideoRecording().getValue();
                if (!recording) {
                    activity.beforeTakePhoto();
                    viewModel.takePhoto(activity.getArSceneView());
                }
            }
        });

        controlPanels = activity.findViewById(R.id.control_panels);
        controlPanel = controlPanels.findViewById(R.id.control_panel);
        heightSeekbar = controlPanel.findViewById(R.id.height_seekbar);
        heightSeekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Normalises the position to 0..1: with a max of 100, progress 25 gives an offset
                // of 0.25.
                float offset = (float)progress / seekBar.getMax();
                mainFooterViewsListener.changeSeekbar(offset);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        deleteNode = activity.findViewById(R.id.delete_node);
        deleteNode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainFooterViewsListener.deleteNode();
            }
        });

        showPanel = controlPanels.findViewById(R.id.show_panel);
        showPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The visibility is read once and compared twice, so one tap toggles exactly once;
                // the second if sees the old value, not the one just set. A panel in the INVISIBLE
                // state is left unchanged.
                int panelVisibility = controlPanel.getVisibility();
                if (panelVisibility == View.VISIBLE) {
                    controlPanel.setVisibility(View.GONE);
                    showPanel.setImageResource(R.drawable.ic_keyboard_arrow_up_white_24dp);
                    showPanel.setVisibility(View.VISIBLE);
                }
                if (panelVisibility == View.GONE) {
                    controlPanel.setVisibility(View.VISIBLE);
                    showPanel.setImageResource(R.drawable.ic_keyboard_arrow_down_white_24dp);
                    showPanel.setVisibility(View.VISIBLE);
                }
            }
        });

        currentModel = activity.findViewById(R.id.cur_model);
        // The observer is attached before genCurrentModelRenderable runs and the build finishes
        // asynchronously, so the first renderable is not missed; with an empty folder no value
        // arrives and no node is added.
        viewModel.getCurrentModelRenderable().observe(activity, new Observer<ModelRenderable>() {
            @Override
            public void onChanged(ModelRenderable modelRenderable) {
                addNodeToSceneWithFixedSize(currentModel, modelRenderable);
            }
        });
        viewModel.genCurrentModelRenderable();
        currentModel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mainFooterViewsListener.currentModelClick();
            }
        });
    }

    public void currentModelResume() throws CameraNotAvailableException {
        currentModel.resume();
    }

    public void removeCurrentModelNode()  {
        if (currentNode != null) {
            currentModel.getScene().removeChild(currentNode);
        }
    }
    public void currentModelPause() {
        currentModel.pause();
    }
    public void currentModelDestroy() {
        currentModel.destroy();
    }

    /**
     * showPanel and controlPanel are found inside controlPanels, so they follow that container's
     * visibility.
     */
    public void setVisibility(int visibility) {
        movie.setVisibility(visibility);
        photo.setVisibility(visibility);
        currentModel.setVisibility(visibility);
        controlPanels.setVisibility(visibility);
    }

    public void setProgress(int progress) {
        heightSeekbar.setProgress(progress);
    }

    /**
     * Swaps the thumbnail's single node: the old one is removed, a new node gets the renderable,
     * and the size of its collision box is passed to NodeUtil for a scale that fits the view. The
     * camera is then placed one unit along +z from the origin, facing the model, and the SceneView
     * is resumed; a CameraNotAvailableException becomes the build-render toast.
     */
    private void addNodeToSceneWithFixedSize(SceneView sceneView, ModelRenderable renderable) {
        if (currentNode != null) {
            Log.d(TAG, "scene remove");
            sceneView.getScene().removeChild(currentNode);
        }
        currentNode = new Node();
        currentNode.setLocalScale(new Vector3(PREVIEW_RENDER_SCALE, PREVIEW_RENDER_SCALE, PREVIEW_RENDER_SCALE));
        currentNode.setRenderable(renderable);

        Box collisionShape = (Box)currentNode.getCollisionShape();
        Vector3 size = collisionShape.getSize();
        Log.d(TAG, "size: " + size);
        Vector3 localScale = NodeUtil.getLocalScaleToFitScreen(size);
        currentNode.setLocalScale(localScale);

        sceneView.getScene().addChild(currentNode);
        sceneView.getScene().getCamera().setLocalPosition(new Vector3(0f, 0f, 1f));
        try {
            currentModelResume();
        } catch (CameraNotAvailableException e) {
            mainFooterViewsListener.toast(MainActivity.ERROR_BUILD_RENDER);
        }
    }
}
