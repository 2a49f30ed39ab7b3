/*
 * Runs an AR camera screen on Sceneform. After the device and storage-permission checks, onCreate
 * wires the view model, the AR fragment, the model preview, the footer controls and a banner ad.
 * Tapping a detected plane creates an anchor and asks the view model for a renderable, and the
 * renderable observer then builds a scalable, tappable node under that anchor. View model events
 * drive the capture sounds, a flash effect and the plane overlay, while the footer seekbar and
 * node taps convert between node height and a 0..100 progress. The lifecycle callbacks pause,
 * resume and destroy the footer, preview and scene view, and skip them when setup never ran.
 */
package com.evvivan.chihiro.arcamera.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.CamcorderProfile;
import android.media.MediaActionSound;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.evvivan.chihiro.arcamera.BuildConfig;
import com.evvivan.chihiro.arcamera.R;
import com.evvivan.chihiro.arcamera.common.ActivityUtil;
import com.google.android.filament.ColorGrading;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.ar.core.Anchor;
import com.google.ar.core.exceptions.CameraNotAvailableException;
import com.google.ar.sceneform.AnchorNode;
import com.google.ar.sceneform.ArSceneView;
import com.google.ar.sceneform.HitTestResult;
import com.google.ar.sceneform.Node;
import com.google.ar.sceneform.SceneView;
import com.google.ar.sceneform.math.Vector3;
import com.google.ar.sceneform.rendering.EngineInstance;
import com.google.ar.sceneform.rendering.ModelRenderable;
import com.google.ar.sceneform.rendering.Renderer;
import com.google.ar.sceneform.ux.ArFragment;
import com.google.ar.sceneform.ux.BaseTransformableNode;
import com.google.ar.sceneform.ux.TransformableNode;
import com.google.ar.sceneform.ux.TransformationSystem;

import java.io.File;

public class MainActivity extends AppCompatActivity {
    private static final String TAG = "MainActivity";

    /**
     * Compared with the parsed GL ES version string in checkIsSupportedDeviceOrFinish: "3.0" or
     * "3.2" pass, while "2.0" finishes the activity.
     */
    private static final double MIN_OPENGL_VERSION = 3.0;
    public static final String SP_NAME = "sp_ar_camera";
    /**
     * Stored as an int under SP_NAME; an absent key reads as 0, meaning the first-launch copy has
     * not yet been requested, and firstTimeExe then writes 1.
     */
    public static final String SP_KEY_FIRST_TIME = "first_time";

    private MainFooterViews mainFooterViews;
    private ImageButton about;

    private ArFragment arFragment;
    private MainActivityViewModel viewModel;

    /**
     * Holds the anchor from the most recent plane tap; the renderable observer parents each new
     * node to whichever anchor is current when it fires, and earlier nodes stay under their own
     * anchors.
     */
    private AnchorNode anchorNode;

    /**
     * Pinch-scale bounds and sensitivity applied to the scale controller of every node built by
     * the renderable observer; the initial scale of 0.3 lies inside 0.005..2.0.
     */
    public static final float NODE_SENSITIVITY = 0.15f;
    public static final float NODE_MIN_SCALE = 0.005f;
    public static final float NODE_MAX_SCALE = 2.0f;
    // 配置するモデルの初期スケール
    private static final float FRAGMENT_RENDER_SCALE = 0.3f;
    /**
     * Local height in scene units that maps to a full seekbar: changeSeekbar turns a ratio of 1.0
     * into y = 2.0.
     */
    private static final float HEIGHT_MAX = 2.0f;


    private ModelsPreview modelsPreview;
    // One player for the recording and shutter sounds, released at destroy.
    private final MediaActionSound mediaActionSound = new MediaActionSound();

    /**
     * Boxed string resource ids, in the Integer form that the toast observer and the listeners'
     * toast methods take.
     */
    public static final Integer ERROR_FAIL_TO_DELETE_MODEL = R.string.error_fail_to_delete_model;
    public static final Integer ERROR_FAIL_TO_COPY_MODEL = R.string.error_fail_to_copy_model;
    public static final Integer FAIL_TO_COPY_TO_DISK = R.string.fail_to_copy_to_disk;
    public static final Integer FAIL_TO_SETUP_RECODING_VIDEO = R.string.fail_to_setup_recoding_video;
    public static final Integer ERROR_NO_EXIST_MODEL = R.string.error_no_exist_model;
    public static final Integer ERROR_BUILD_RENDER = R.string.error_build_render;
    public static final Integer ERROR_CONVERT_GLB = R.string.error_convert_glb;
    public static final Integer ERROR_UNSUPPORT_CONVERT_FILE = R.string.error_unsupport_convert_file;

    /**
     * Request codes that route the document picker result in onActivityResult and the permission
     * result in onRequestPermissionsResult.
     */
    private static final int REQUEST_IMPORT = 1001;
    private final static int REQUEST_CODE_PERMISSION = 1002;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // checkIsSupportedDeviceOrFinish has already called finish() when it returns false, so a
        // return is all that is needed here.
        if (!checkIsSupportedDeviceOrFinish(this)) {// Sceneformをサポートするデバイスでなければ終了
            return;
        }

        // When permission has to be requested, onCreate returns without layout or setup and
        // without finishing. A grant in the permission callback recreates the activity to run it.
        if (!checkAndRequestPermissions(this)) {
            return;
        }

        // activityの設定を行う。
        setContentView(R.layout.activity_main);

        // setupViewModel runs first because setupFragment hands the view model the scene view and
        // video quality, and the preview and footer constructors both receive it.
        setupViewModel();
        setupFragment();
        setupModelPreview();
        setupView();
        setupAdView();

        // Runs after setupViewModel because it calls viewModel.copyModel.
        firstTimeExe();
    }

    /**
     * 初回起動時の処理。モデルのコピー等
     */
    private void firstTimeExe() {
        SharedPreferences sf = getSharedPreferences(SP_NAME, MODE_PRIVATE);
        int first_time = sf.getInt(SP_KEY_FIRST_TIME, 0);
        // The flag is written right after copyModel is requested, and commit() writes it
        // synchronously, so later launches skip the copy.
        if (first_time == 0) {
            viewModel.copyModel();
            SharedPreferences.Editor editor = sf.edit();
            editor.putInt(SP_KEY_FIRST_TIME, 1).commit();
        }
    }

    /**
     * viewModelをセットアップする
     */
    private void setupViewModel() {
        ViewModelFactory factory = ViewModelFactory.getInstance((Application) getApplicationContext());
        // Scoped to this activity, so recreate() after a permission grant and configuration
        // changes get the same view model instance back.
        viewModel = new ViewModelProvider(this, factory).get(MainActivityViewModel.class);

        viewModel.getFragmentRenderable().observe(this, new Observer<ModelRenderable>() {
            @Override
            public void onChanged(ModelRenderable modelRenderable) {
                // Each renderable emission builds a fresh node. The emission follows a plane tap,
                // which has already set anchorNode.
                final TransformableNode node = new TransformableNode(arFragment.getTransformationSystem());
                node.setLocalScale(new Vector3(FRAGMENT_RENDER_SCALE, FRAGMENT_RENDER_SCALE, FRAGMENT_RENDER_SCALE));
                node.setParent(anchorNode);
                node.setRenderable(modelRenderable);

                node.getScaleController().setMinScale(NODE_MIN_SCALE);
                node.getScaleController().setMaxScale(NODE_MAX_SCALE);
                node.getScaleController().setSensitivity(NODE_SENSITIVITY);
                Log.d(TAG, "node scale: " + node.getLocalScale());

                node.setOnTouchListener(new Node.OnTouchListener() {

                    @Override
                    public boolean onTouch(HitTestResult hitTestResult, MotionEvent motionEvent) {
                        Vector3 localPosition = node.getLocalPosition();
                        // When the seekbar has lifted the node, the first touch drops it back to y
                        // = 0 and returns false without passing the event on. Once the node is at
                        // y = 0, touches go to its own onTouchEvent.
                        if (localPosition.y != 0) {
                            Log.d(TAG, "onTouch, localPosition.y");
                            localPosition.y = 0.0f;
                            node.setLocalPosition(localPosition);
                            return false;
                        } else {
                            return node.onTouchEvent(hitTestResult, motionEvent);
                        }
                    }
                });

                node.setOnTapListener(new Node.OnTapListener() {
                    @Override
                    public void onTap(HitTestResult hitTestResult, MotionEvent motionEvent) {
                        // Keeps the node's own tap handling first, then syncs the seekbar to the
                        // tapped node's height.
                        node.onTap(hitTestResult, motionEvent);
                        Vector3 localPosition = node.getLocalPosition();
                        // This reverses changeSeekbar's ratio * HEIGHT_MAX, with HEIGHT_MAX at
                        // 2.0, onto the seekbar's 0..100. For example, a local y of 1.0 gives a
                        // ratio of 0.5 and a progress of 50.
                        float heightRatio = localPosition.y / HEIGHT_MAX;
                        mainFooterViews.setProgress(Math.round(heightRatio * 100));
                        Log.d(TAG, "tap, localPosition: " + localPosition + "heightRatio: " + heightRatio);
                    }
                });

                // Selecting the new node right away lets changeSeekbar and deleteNode, which both
                // act on the selected node, reach it without an extra tap.
                node.select();
            }
        });

        viewModel.getStartRecordVideoEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                // While recording, the plane overlay is hidden and the node is deselected; the
                // stop event shows the overlay again.
                setArNaviVisible(false);
                mediaActionSound.play(MediaActionSound.START_VIDEO_RECORDING);
            }
        });

        viewModel.getStopRecordVideoEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                setArNaviVisible(true);
                mediaActionSound.play(MediaActionSound.STOP_VIDEO_RECORDING);
            }
        });

        viewModel.getTakePhotoDoneEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                mediaActionSound.play(MediaActionSound.SHUTTER_CLICK);
                // Flash effect: alpha goes from 1 to 0 over 50 ms, then repeats once in reverse,
                // so the scene view dims and returns to full in about 100 ms.
                Animation animation = new AlphaAnimation(1.0f, 0.0f);
                animation.setDuration(50);
                animation.setInterpolator(new LinearInterpolator());
                animation.setRepeatCount(1);
                animation.setRepeatMode(AlphaAnimation.REVERSE);
                arFragment.getArSceneView().startAnimation(animation);
                // Undoes the hiding done by beforeTakePhoto.
                setArNaviVisible(true);
            }
        });

        viewModel.getFailTakePhotoEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                // The failure path restores the plane overlay too, so a failed capture does not
                // leave it hidden.
                setArNaviVisible(true);
            }
        });

        viewModel.getResetRenderableEvent().observe(this, new Observer<Void>() {
            @Override
            public void onChanged(@Nullable Void aVoid) {
                // Clears the model nodes held by both the footer and the preview when the view
                // model resets the renderable.
                mainFooterViews.removeCurrentModelNode();
                modelsPreview.removePreviewNode();
            }
        });

        viewModel.getToastEvent().observe(this, new Observer<Integer>() {
            @Override
            public void onChanged(Integer str) {
                Toast.makeText(getApplicationContext(), str, Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Hides the plane overlay and clears the selection before a capture; the done and failure
     * events show the overlay again.
     */
    public void beforeTakePhoto() {
        setArNaviVisible(false);
    }

    private void setupFragment() {
        arFragment = (ArFragment) getSupportFragmentManager().findFragmentById(R.id.ux_fragment);
        // Linear tone mapping is set on the Filament view only when the scene view has a renderer;
        // otherwise the default grading stays.
        Renderer renderer = arFragment.getArSceneView().getRenderer();
        if (renderer != null) {
            ColorGrading g = new ColorGrading.Builder()
                    .toneMapping(ColorGrading.ToneMapping.LINEAR)
                    .build(EngineInstance.getEngine().getFilamentEngine());
            renderer.getFilamentView().setColorGrading(g);
        }
        arFragment.getArSceneView().setFrameRateFactor(SceneView.FrameRate.FULL);

        arFragment.setOnTapArPlaneListener((hitResult, plane, motionEvent) -> {
            // 平面がタップされた時の処理
            Anchor anchor = hitResult.createAnchor();
            anchorNode = new AnchorNode(anchor);
            anchorNode.setParent(arFragment.getArSceneView().getScene());
            viewModel.genFragmentRenderable();
        });

        arFragment.getArSceneView().getScene().addOnUpdateListener(frameTime -> {
            // Passes each scene frame on to the fragment's own onUpdate.
            arFragment.onUpdate(frameTime);
        });

        // The current orientation goes with the 1080p profile constant, so the view model can set
        // up recording for the way the device is held.
        int deviceOrientation = getResources().getConfiguration().orientation;
        viewModel.setVideoQuality(CamcorderProfile.QUALITY_1080P, deviceOrientation);
        viewModel.setVideoSceneview(arFragment.getArSceneView());
    }

    public ArSceneView getArSceneView() {
        return arFragment.getArSceneView();
    }


    private void setupView() {
        mainFooterViews = new MainFooterViews(this, viewModel, new MainFooterViews.MainFooterViewsListener() {
            @Override
            public void changeSeekbar(float heightRatio) {
                // 選択中のnodeがあれば
                TransformationSystem transformationSystem = arFragment.getTransformationSystem();
                BaseTransformableNode selectedNode = transformationSystem.getSelectedNode();
                if (selectedNode == null) {
                    return;
                }

                // Only y changes, and x and z are kept: a ratio of 0.25 gives y = 0.5. The node
                // touch handler resets y to 0 on the next touch.
                Vector3 localPosition = selectedNode.getLocalPosition();
                float y = heightRatio * HEIGHT_MAX;
                Vector3 vector3 = new Vector3(localPosition.x, y, localPosition.z);
                selectedNode.setLocalPosition(vector3);
            }

            @Override
            public void deleteNode() {
                TransformationSystem transformationSystem = arFragment.getTransformationSystem();
                BaseTransformableNode selectedNode = transformationSystem.getSelectedNode();
                if (selectedNode == null) {
                    return;
                }
                // Removes only the selected node from its parent; the anchor node stays in the
                // scene.
                Node parent = selectedNode.getParent();
                if (parent != null) {
                    parent.removeChild(selectedNode);
                }
            }

            @Override
            public void currentModelClick() {
                // The preview and the footer swap visibility here, and previewDone swaps them
                // back.
                modelsPreview.setVisibility(View.VISIBLE);
                mainFooterViews.setVisibility(View.GONE);
            }

            @Override
            public void toast(Integer str) {
                Toast.makeText(MainActivity.this, str, Toast.LENGTH_LONG).show();
            }
        });
        about = findViewById(R.id.about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(MainActivity.this, AboutActivity.class);
                startActivity(intent);
            }
        });
    }

    private void setupModelPreview() {
        modelsPreview = new ModelsPreview(this, viewModel, new ModelsPreview.ModelsPreviewListener() {
            @Override
            public void importModel() {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                intent.setType("application/*");
                startActivityForResult(intent, REQUEST_IMPORT);
            }

            @Override
            public void previewDone() {
                modelsPreview.setVisibility(View.GONE);
                mainFooterViews.setVisibility(View.VISIBLE);
                // After the preview closes, the view model builds the renderable for the model now
                // chosen as current.
                viewModel.genCurrentModelRenderable();
            }

            @Override
            public void toast(Integer str) {
                Toast.makeText(MainActivity.this, str, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // These two checks run before the request code is examined, so a cancel or empty result
        // for any request shows a toast.
        if (resultCode != Activity.RESULT_OK) {
            Log.w(TAG, "resultCodeはOKではない");
            Toast.makeText(this, getString(R.string.request_error), Toast.LENGTH_LONG).show();
            return;
        }
        if (data == null) {
            Log.w(TAG, "dataがnull");
            Toast.makeText(this, getString(R.string.data_is_no_exist), Toast.LENGTH_LONG).show();
            return;
        }

        if (requestCode == REQUEST_IMPORT) {
            // uri を path に変換する
            String path = ActivityUtil.getPath(this, data.getData());
            if (path == null) {
                return;
            }
            Log.d(TAG, "path:" + path);
            File file = new File(path);

            // The progress bar is shown before the conversion starts on the selected file.
            modelsPreview.switchProgressBar(true);
            viewModel.convertGlb(file);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A grant recreates the activity, so that onCreate runs the setup that it skipped.
        if (requestCode == REQUEST_CODE_PERMISSION) {
            // リクエストしたパーミッションが許可されたかどうかを確認する。
            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED ||
                    grantResults[1] != PackageManager.PERMISSION_GRANTED) {
                // リクエストしたパーミッションが許可されていないことを表示する。
                Toast.makeText(this, "パーミッションが許可されていません。", Toast.LENGTH_SHORT).show();
            } else {
                // Recreating reruns onCreate, and with permission now granted it goes on past the
                // check into layout and setup.
                recreate();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // As in onResume, nothing was set up when onCreate returned early, e.g. while the
        // permission dialog pauses this activity.
        if (viewModel == null) {
            return;
        }
        // Pauses the footer model, the preview and the main scene view, whichever of them is
        // active.
        mainFooterViews.currentModelPause();
        modelsPreview.pause();
        arFragment.getArSceneView().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (viewModel == null) {
            return;
        }

        // ポーズ時に録画中の場合は強制的に停止
        Boolean isVideoRecording = viewModel.getIsVideoRecording().getValue();
        if (isVideoRecording) {
            viewModel.toggleRecording();
        }

        try {
            // Only one scene is resumed, the preview or the main one, depending on which is
            // visible; a CameraNotAvailableException from either shows a toast.
            if (viewModel.isPreviewVisible()) {
                modelsPreview.resume();
            } else {
                mainFooterViews.currentModelResume();
                arFragment.getArSceneView().resume();
            }
        } catch (CameraNotAvailableException e) {
            Toast.makeText(getApplicationContext(), R.string.fail_to_resume, Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The sound player is created with the activity whether or not setup ran, so it is
        // released before the null check.
        mediaActionSound.release();
        if (viewModel == null) {
            return;
        }
        mainFooterViews.currentModelDestroy();
        modelsPreview.destroy();
        arFragment.getArSceneView().destroy();
    }

    private void setArNaviVisible(boolean visible) {
        // Showing again only re-enables the plane overlay; the node that was deselected on hiding
        // stays deselected.
        if (visible) {
            arFragment.getArSceneView().getPlaneRenderer().setVisible(true);
        } else {
            arFragment.getArSceneView().getPlaneRenderer().setVisible(false);
            arFragment.getTransformationSystem().selectNode(null);
        }
    }

    /**
     * 広告を表示させる
     */
    private void setupAdView() {
        Log.d(TAG, "NOAD: " + BuildConfig.NOAD);
        // バナー広告のロード
        MobileAds.initialize(this);
        AdView adView = findViewById(R.id.adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    /**
     *
     * @return Sceneformをサポートする端末かどうか
     */
    private static boolean checkIsSupportedDeviceOrFinish(final Activity activity) {
        // Sceneformは24以上じゃないとサポートされない
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.e(TAG, "Sceneform requires Android N or later");
            Toast.makeText(activity, "Sceneform requires Android N or later", Toast.LENGTH_LONG).show();
            activity.finish();
            return false;
        }
        // getGlEsVersion returns a version string such as "3.0", which parseDouble turns into a
        // number to compare with MIN_OPENGL_VERSION.
        String openGlVersionString = ((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
                .getDeviceConfigurationInfo()
                .getGlEsVersion();
        if (Double.parseDouble(openGlVersionString) < MIN_OPENGL_VERSION) {
            Log.e(TAG, "Sceneform requires OpenGL ES 3.0 later");
            Toast.makeText(activity, "Sceneform requires OpenGL ES 3.0 or later", Toast.LENGTH_LONG).show();
            activity.finish();
            return false;
        }
        return true;
    }

    private boolean checkAndRequestPermissions(final Activity activity) {
        // 確認するパーミッションのリスト
        final String[] PERMISSIONS = {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
        // パーミッションにすでに許可が与えられているかどうかを確認する
        int readStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
        int writeStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The dialog is requested only when neither storage permission is granted; if either one
        // is granted, the method returns true and onCreate goes on with setup.
        if (readStorage != PackageManager.PERMISSION_GRANTED &&
                writeStorage != PackageManager.PERMISSION_GRANTED) {
            Log.d(TAG, "パーミッションが付与されていません");
            // パーミッションにまだ許可が与えられていない場合、ユーザーに許可を求めるダイアログを表示する
            ActivityCompat.requestPermissions(this, PERMISSIONS, REQUEST_CODE_PERMISSION);
            return false;
        }
        Log.d(TAG, "パーミッションが付与されています");
        // パーミッションがすでに付与されている場合
        return true;
    }
}
