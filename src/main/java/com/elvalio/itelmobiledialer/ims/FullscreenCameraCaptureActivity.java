package com.elvalio.itelmobiledialer.ims;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.OrientationEventListener;
import android.view.ScaleGestureDetector;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;
import com.karumi.dexter.Dexter;

import java.io.FileOutputStream;
import java.util.List;

/**
 * The in-app camera: a full-screen preview that takes a photo, or in video mode records up to
 * RECORD_DURATION_MS, with pinch zoom and a front/back switch. The file's path comes back as the
 * "resultFilePath" extra (type 1 photo, 2 video, in "resultFileType"). With the extra
 * KEY_SHOULD_CAPTURE_IMAGE_ONLY only photos can be taken.
 */
public class FullscreenCameraCaptureActivity extends BaseActivity implements SurfaceHolder.Callback {
	static final String PHOTO_DIR = "/Pictures";
	static final String VIDEO_DIR = "/Movies";
	private static final String TAG = "FSCaptureActivity";

	final int RECORD_DURATION_MS = 25000;

	Camera camera;
	int cameraId = Camera.CameraInfo.CAMERA_FACING_BACK;
	int cameraCount;
	int maxZoom = -1;
	int zoomLevel;
	/** 1 photo, 2 video. */
	int mode = 1;
	/** 1 while the device is held upside down. */
	int orientation;
	boolean recording;
	String videoPath;
	FileOutputStream photoOutputStream;
	RecordCountdownTimer recordTimer;

	ImageView captureButton;
	ImageView modeToggleButton;
	ImageView switchButton;
	TextView countdownText;
	View.OnClickListener cameraActionListener;
	View.OnClickListener recordClickListener;
	final Camera.PictureCallback pictureCallback = new PictureSavingCallback(this);

	private boolean imageOnly;
	private boolean permissionsGranted;
	private SurfaceHolder surfaceHolder;
	private MediaRecorder mediaRecorder;
	private ScaleGestureDetector scaleDetector;
	private OrientationEventListener orientationListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fullscreen_camera_capture_activity);
		imageOnly = getIntent().getBooleanExtra("KEY_SHOULD_CAPTURE_IMAGE_ONLY", false);
		cameraCount = Camera.getNumberOfCameras();

		captureButton = (ImageView) findViewById(R.id.ivCapture);
		modeToggleButton = (ImageView) findViewById(R.id.ivModeToggle);
		switchButton = (ImageView) findViewById(R.id.ivSwitchCamera);
		countdownText = (TextView) findViewById(R.id.tvCountdown);
		cameraActionListener = new CameraActionClickListener(this);
		recordClickListener = new RecordClickListener(this);
		captureButton.setOnClickListener(cameraActionListener);
		modeToggleButton.setOnClickListener(new ModeToggleClickListener(this));
		findViewById(R.id.ivCancel).setOnClickListener(new CancelClickListener(this));
		switchButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switchCamera();
			}
		});

		SurfaceView preview = (SurfaceView) findViewById(R.id.svPreview);
		surfaceHolder = preview.getHolder();
		surfaceHolder.addCallback(this);
		scaleDetector = new ScaleGestureDetector(this, new ZoomGestureListener(this));
		preview.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				return scaleDetector.onTouchEvent(event);
			}
		});
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int degrees) {
				if (degrees != ORIENTATION_UNKNOWN) {
					orientation = degrees > 135 && degrees < 225 ? 1 : 0;
				}
			}
		};
		countdownText.setVisibility(View.GONE);
		updateUi();

		Dexter.withActivity(this)
				.withPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO,
						Manifest.permission.WRITE_EXTERNAL_STORAGE)
				.withListener(new CameraPermissionListener(this)).check();
	}

	/** All permissions are there: the camera opens as soon as the preview surface exists. */
	static void onPermissionsGranted(FullscreenCameraCaptureActivity activity) {
		activity.permissionsGranted = true;
		activity.openCamera();
	}

	@Override
	protected void onResume() {
		super.onResume();
		orientationListener.enable();
		if (permissionsGranted) {
			openCamera();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		orientationListener.disable();
		if (recording) {
			stopRecording();
		}
		releaseCamera();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (permissionsGranted) {
			openCamera();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}

	void openCamera() {
		if (camera != null || cameraCount == 0 || surfaceHolder.getSurface() != null && !surfaceHolder.getSurface().isValid()) {
			return;
		}
		try {
			camera = Camera.open(cameraId);
			Camera.Parameters parameters = camera.getParameters();
			maxZoom = parameters.isZoomSupported() ? parameters.getMaxZoom() : -1;
			zoomLevel = 0;
			camera.setDisplayOrientation(90);
			camera.setPreviewDisplay(surfaceHolder);
			applyMode(mode);
			camera.startPreview();
		} catch (Exception e) {
			Log.e(TAG, "camera not available", e);
			releaseCamera();
			ToastUtil.showError(getString(R.string.camera_not_available));
		}
		updateUi();
	}

	void releaseCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	void switchCamera() {
		if (cameraCount < 2 || recording) {
			return;
		}
		releaseCamera();
		cameraId = cameraId == Camera.CameraInfo.CAMERA_FACING_BACK
				? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		openCamera();
	}

	/** The photo-mode capture: takes a picture when the camera is open. */
	void handleCameraAction() {
		if (camera != null) {
			new CapturePhotoClickListener(this).onClick(captureButton);
		}
	}

	/** Sets the camera's focus for photos (mode 1) or video (mode 2) where it has that mode. */
	void applyMode(int mode) {
		if (camera == null) {
			return;
		}
		Camera.Parameters parameters = camera.getParameters();
		String focus = mode == 2 ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO
				: Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(focus)) {
			parameters.setFocusMode(focus);
			camera.setParameters(parameters);
		}
	}

	/** Shows the controls the current state allows. */
	void updateUi() {
		modeToggleButton.setVisibility(imageOnly ? View.GONE : View.VISIBLE);
		switchButton.setEnabled(cameraCount > 1 && !recording);
		captureButton.setEnabled(camera != null || recording);
	}

	void startRecording(String path) {
		if (camera == null) {
			return;
		}
		try {
			camera.unlock();
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setCamera(camera);
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
			mediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
			mediaRecorder.setProfile(CamcorderProfile.get(cameraId, CamcorderProfile.QUALITY_HIGH));
			mediaRecorder.setOutputFile(path);
			mediaRecorder.setPreviewDisplay(surfaceHolder.getSurface());
			mediaRecorder.setOrientationHint(cameraId == Camera.CameraInfo.CAMERA_FACING_FRONT ? 270 : 90);
			mediaRecorder.prepare();
			mediaRecorder.start();
			recording = true;
		} catch (Exception e) {
			Log.e(TAG, "recording failed", e);
			releaseRecorder();
		}
	}

	void stopRecording() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "stopped before any data", e);
			}
		}
		releaseRecorder();
		recording = false;
	}

	private void releaseRecorder() {
		if (mediaRecorder != null) {
			mediaRecorder.reset();
			mediaRecorder.release();
			mediaRecorder = null;
			if (camera != null) {
				camera.lock();
			}
		}
	}

	/** Back to the idle video state after a recording. */
	void resetRecordingUi() {
		recording = false;
		updateUi();
	}

	/** Returns path and type (1 photo, 2 video) to the caller and closes the camera. */
	void finishWithResult(int resultCode, String path, int type) {
		Intent result = new Intent();
		result.putExtra("resultFilePath", path);
		result.putExtra("resultFileType", type);
		setResult(resultCode, result);
		finish();
	}

	static Bitmap rotateBitmap(Bitmap bitmap, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
