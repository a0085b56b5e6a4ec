/*
 * Encodes camera preview frames while the controller is encoding, and drops them when the encoder
 * or the data is null.
 */
package com.elvalio.itelmobiledialer.customview;

import android.hardware.Camera;
import android.util.Log;

final class TimestampPreviewCallback implements Camera.PreviewCallback {
	final CameraController controller;

	TimestampPreviewCallback(CameraController m) {
		this.controller = m;
	}

	@Override
	public final void onPreviewFrame(byte[] data, Camera camera) {
		if (controller.encoder == null) {
			Log.e("MyCamera", "encoder is null");
			return;
		}
		if (data == null) {
			Log.e("MyCamera", "data is null");
			return;
		}
		if (controller.encoding) {
			controller.encoder.encodeFrame(data);
			// Set after encodeFrame returns. The static field holds the wall-clock time of the
			// latest encoded frame, shared across all instances.
			CameraController.lastTimestamp = System.currentTimeMillis();
		}
	}
}
