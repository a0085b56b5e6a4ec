/*
 * Hands each camera preview frame to the controller's encoder, but only while the controller's
 * encoding flag is true. A frame with no encoder or no data is logged and dropped.
 */
package com.elvalio.itelmobiledialer.customview;

import android.hardware.Camera;
import android.util.Log;

final class StreamingPreviewCallback implements Camera.PreviewCallback {
	final CameraController controller;

	StreamingPreviewCallback(CameraController m) {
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
		}
	}
}
