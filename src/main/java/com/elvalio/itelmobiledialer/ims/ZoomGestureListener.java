/*
 * Maps pinch gestures to the camera's zoom steps, moving one step per onScale call. Spreading the
 * fingers raises zoomLevel up to maxZoom, and pinching lowers it down to 0. Each change is written
 * back through the camera parameters. A negative maxZoom shows a "zoom not supported" toast when a
 * gesture begins, and a maxZoom of 0 makes gestures do nothing.
 */
package com.elvalio.itelmobiledialer.ims;

import android.hardware.Camera;
import android.util.Log;
import android.view.ScaleGestureDetector;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class ZoomGestureListener implements ScaleGestureDetector.OnScaleGestureListener {
	final FullscreenCameraCaptureActivity activity;

	ZoomGestureListener(FullscreenCameraCaptureActivity activity) {
		this.activity = activity;
	}

	@Override
	public final boolean onScaleBegin(ScaleGestureDetector scaleGestureDetector) {
		if (activity.maxZoom < 0) {
			String toastMessage = ResourceHelper.getString(R.string.zoomIsNotSupported);
			ToastUtil.showMessage(toastMessage);
		}

		return true;
	}

	@Override
	public final boolean onScale(ScaleGestureDetector scaleGestureDetector) {
		Log.d("Robin", "Zoom ongoing, scale: " + scaleGestureDetector.getScaleFactor());
		if (activity.camera == null) {
			// There is no camera yet, so the gesture is ignored.
			return false;
		} else {
			if (activity.maxZoom > 0) {
				Camera.Parameters parameters = activity.camera.getParameters();
				if (scaleGestureDetector.getScaleFactor() > 1.0F) {
					if (activity.zoomLevel < activity.maxZoom) {
						activity.zoomLevel++;
						parameters.setZoom(activity.zoomLevel);
						activity.camera.setParameters(parameters);
					}
				} else if (activity.zoomLevel > 0) {
					activity.zoomLevel--;
					parameters.setZoom(activity.zoomLevel);
					activity.camera.setParameters(parameters);
				}
			}

			// Returning false keeps the detector measuring from the gesture's start, so the factor
			// stays on one side of 1 and zoom steps on every event.
			return false;
		}
	}

	@Override
	public final void onScaleEnd(ScaleGestureDetector scaleGestureDetector) {
	}
}
