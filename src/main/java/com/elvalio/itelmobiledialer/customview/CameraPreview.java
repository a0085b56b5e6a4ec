/*
 * Shows a live camera preview on a SurfaceView and holds the one Camera it opens. The constructors
 * open a camera only to read its supported preview sizes, which onMeasure needs to choose a
 * preview size and shape the view. surfaceChanged then reopens the camera and calls
 * configureAndStartPreview, which uses that chosen size, and surfaceDestroyed releases it. Calls
 * therefore rely on the constructor having opened a camera and on onMeasure running before the
 * surface changes. A capture-mode field switches configuration between photo sizing and
 * camcorder-profile sizing.
 */
package com.elvalio.itelmobiledialer.customview;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.List;

@SuppressWarnings("deprecation")
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback{

	private SurfaceHolder surfaceHolder;
	private Camera camera;
	private List<Camera.Size> supportedPreviewSizes;
	private Camera.Size previewSize;
    /**
     * -1 means no camera chosen yet; openCamera then picks one and keeps it for later reopens.
     */
    public int cameraId = -1;
    private final int modePhoto = 1;
    private final int modeVideo = 2;
    private CamcorderProfile camcorderProfile;
    private Context context;
    public boolean recording = false;
    /**
     * Selects the branch in configureAndStartPreview and whether surfaceDestroyed tears down a
     * recorder.
     */
    int captureMode = modePhoto;
    MediaRecorder mediaRecorder = null;
    int camcorderQuality = CamcorderProfile.QUALITY_LOW;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context=context;

        // create a surface for this
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        // If no camera opens, supportedPreviewSizes stays null and onMeasure will throw.
        if (!openCamera()) return;
        Camera.Parameters cameraParams = camera.getParameters();
        supportedPreviewSizes = cameraParams.getSupportedPreviewSizes();
        for(Camera.Size size : supportedPreviewSizes){
            Log.e("CameraPreview", size.width + "/" + size.height);
        }
    }
    
    public CameraPreview(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        this.context=context;
        // create a surface for this
        surfaceHolder = getHolder();
        surfaceHolder.addCallback(this);
        // make a push buffer for the surfaceview
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);

        if (!openCamera()) return;
        Camera.Parameters cameraParams = camera.getParameters();
        supportedPreviewSizes = cameraParams.getSupportedPreviewSizes();
        for(Camera.Size size : supportedPreviewSizes){
            Log.e("CameraPreview", size.width + "/" + size.height);
        }
        
	}

    /**
     * Reports whether any camera on the device faces the given way, using the facing constants of
     * Camera.CameraInfo.
     */
    private static boolean hasCamera(int kind) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int j = 0; j < Camera.getNumberOfCameras(); j++) {
            Camera.getCameraInfo(j, info);
            if (info.facing == kind) {
                return true;
            }
        }
        return false;
    }

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	    
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder arg0) {
        Log.d("CameraPreview", "surfaceDestroyed");
        // While recording video, the recorder is reset and released, the camera is locked back to
        // this process, released and reopened, and the preview is restarted; the block below then
        // releases whatever camera is held.
        if (captureMode == modeVideo && recording) {
            if (mediaRecorder != null) {
                try {
                    mediaRecorder.reset();
                    mediaRecorder.release();
                    mediaRecorder = null;

                    if (camera != null) {
                        camera.stopPreview();
                        camera.lock();
                        camera.release();
                        camera = null;
                    }

                    camera = Camera.open(this.cameraId);

                    if (camera != null) {
                        configureAndStartPreview();
                    } else {
                        Log.e("CameraPreview", "camera is null");
                    }
                }
                catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            recording = false;
        }

        if(camera != null){
            Log.w("CameraPreview", "releasing Camera");
            camera.stopPreview();
            camera.release();
            camera=null;
        }
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		Log.d("CameraPreview", "surfaceChanged()");
		// openCamera first releases any camera already held, so each surface change restarts the
		// preview from a freshly opened camera.
		if(openCamera()) {
			configureAndStartPreview();
		} else {
			Log.e("CameraPreview", "Failed to init camera!");
		}

		// Both calls leave the preview surface in its default place behind the window.
		setZOrderOnTop(false);
		setZOrderMediaOverlay(false);

		Log.e("CameraPreview", "surfaceChanged => w=" + width + ", h=" + height);

		// We have no surface, return immediately:
		this.surfaceHolder = holder;
		if (this.surfaceHolder.getSurface() == null){
			return;
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		final int width = resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec);
	    final int height = resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec);
	    
	    if (supportedPreviewSizes == null){
	    	Log.e("CameraPreview", "mSupportedPreviewSizes is null");
	    	throw new NullPointerException("mSupportedPreviewSizes is null");
	    }
	    	
    	Log.d("CameraPreview", "Calling getOptimalPreviewSize with width="+width+",height="+height);
	    previewSize = getOptimalPreviewSize(supportedPreviewSizes, width, height);
	    Log.i("CameraPreview", "optimalPreviewSize : " + previewSize.width + " x " + previewSize.height);
	    
	    // The height spec is not used for the final size: the view's height is its width times the
	    // preview's long-to-short side ratio, so a 1280x720 preview at width 720 gives a ratio of
	    // about 1.778 and a height of 1280.
	    float displayAspectRatio = (previewSize.height >= previewSize.width) ? 
	    		(float) previewSize.height /previewSize.width : (float) previewSize.width/previewSize.height;
		
	    float aspectRatio = displayAspectRatio;
	    int previewDesiredHeight = (int) (width * aspectRatio);
	    
	    setMeasuredDimension(width, previewDesiredHeight);
	}
	
	private boolean openCamera() {
		// Releasing first keeps at most one Camera held by this view.
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}

		try {
			// The back camera is preferred over the front; if neither exists cameraId stays -1,
			// and any failure to open is logged and reported as false.
			if (cameraId == -1) {
				// Open a default camera
				if (hasCamera(Camera.CameraInfo.CAMERA_FACING_BACK)) {
					cameraId = CameraController.findCamera(Camera.CameraInfo.CAMERA_FACING_BACK);
				} else if (hasCamera(Camera.CameraInfo.CAMERA_FACING_FRONT)) {
					cameraId = CameraController.findCamera(Camera.CameraInfo.CAMERA_FACING_FRONT);
				} else {
					Log.e("CameraPreview", "No camera available");
				}
			}

			camera = Camera.open(cameraId);
			return camera != null;

		} catch (Exception exp) {
			Log.e("CameraPreview", "Can't open camera with id " + cameraId, exp);
			exp.printStackTrace();
			return false;
		}

	}

    private synchronized void configureAndStartPreview() {
        try {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(cameraId, info);
            int rotation = ((Activity) context).getWindowManager().getDefaultDisplay().getRotation();
            int degrees = 0;
            switch (rotation) {
                case Surface.ROTATION_0: degrees = 0; break;
                case Surface.ROTATION_90: degrees = 90; break;
                case Surface.ROTATION_180: degrees = 180; break;
                case Surface.ROTATION_270: degrees = 270; break;
            }

            int displayOrientation;
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                // Front cameras are mirrored, so the angles are summed and then reversed:
                // orientation 270 at rotation 0 gives 270, then (360 - 270) % 360 = 90.
                displayOrientation = (info.orientation + degrees) % 360;
                displayOrientation = (360 - displayOrientation) % 360;
            } else {
                // Back camera: orientation 90 at rotation 90 gives (90 - 90 + 360) % 360 = 0.
                displayOrientation = (info.orientation - degrees + 360) % 360;
            }
            // The preview is stopped before orientation and parameters change.
            camera.stopPreview();
            camera.setDisplayOrientation(displayOrientation);

            // setParameters for Camera
            Camera.Parameters parameters = camera.getParameters();
            parameters.setRotation(displayOrientation);

            if (captureMode == modePhoto) {
                // Photo mode uses the size chosen in onMeasure, so onMeasure must have run first.
                parameters.setPreviewSize(previewSize.width, previewSize.height);
                Camera.Size pictureSize = getOptimalPictureSize(parameters.getSupportedPictureSizes());
                parameters.setPictureSize(pictureSize.width, pictureSize.height);
            } else {
                // Video mode sizes the preview to the frame size of the low-quality camcorder
                // profile for this camera.
                camcorderProfile = CamcorderProfile.get(cameraId, camcorderQuality);
                parameters.setPreviewSize(camcorderProfile.videoFrameWidth, camcorderProfile.videoFrameHeight);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
                    parameters.setRecordingHint(true);
            }

            camera.setParameters(parameters);
            camera.setPreviewDisplay(surfaceHolder);
            camera.unlock();
            camera.reconnect();
            camera.startPreview();
        } catch (Exception ioe) {
            // Any failure is only logged, leaving the preview stopped.
            ioe.printStackTrace();
            Log.e("CameraPreview", "Can't start camera preview due to IOException", ioe);
        }
    }

    private static Camera.Size getOptimalPreviewSize(List<Camera.Size> sizes, int w, int h) {
		final double ASPECT_TOLERANCE = 0.1;
    	// Both the target and each size use height over width. Sizes within 0.1 of the target
    	// compete on closeness of height: for w=800, h=600 (0.75) a 640x480 size qualifies with a
    	// difference of 120, while 1280x720 (0.5625) is skipped.
    	double targetRatio = (double) h / w;

         if (sizes == null) {
            return null;
        }

         Camera.Size optimalSize = null;
         double minDiff = Double.MAX_VALUE;

         int targetHeight = h;

         // Try to find an size match aspect ratio and size
         for (Camera.Size size : sizes) {
             double ratio = (double) size.height / size.width;
             if (Math.abs(ratio - targetRatio) > ASPECT_TOLERANCE) continue;
             if (Math.abs(size.height - h) < minDiff) {
                 optimalSize = size;
                 minDiff = Math.abs(size.height - h);
             }
         }

         // Cannot find the one match the aspect ratio, ignore the requirement
         if (optimalSize == null) {
             minDiff = Double.MAX_VALUE;
             for (Camera.Size size : sizes) {
                 if (Math.abs(size.height - targetHeight) < minDiff) {
                     optimalSize = size;
                     minDiff = Math.abs(size.height - targetHeight);
                 }
             }
         }
         
         return optimalSize;
	}

    private static Camera.Size getOptimalPictureSize(List<Camera.Size> sizes) {
        Camera.Size bestSize = null;
        for (Camera.Size size : sizes) {
            // Integer division makes the 4:3 test approximate: 1280x960 gives 320 == 320 and
            // matches, while 1280x720 gives 320 against 240 and does not.
            boolean ratioMatch = size.width / 4 == size.height / 3;
            boolean isLargerWidth = bestSize == null || size.width > bestSize.width;
            boolean isFitScreen = size.width <= 1280;
            if (ratioMatch && isFitScreen && isLargerWidth) {
                bestSize = size;
            }
        }

        // Among matching sizes no wider than 1280 the widest is kept; if none matches, the first
        // supported size is returned.
        return bestSize == null ? sizes.get(0) : bestSize;
    }
}
