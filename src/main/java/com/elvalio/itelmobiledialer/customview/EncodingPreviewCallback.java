/*
 * Camera preview callback that passes each frame to the controller's encoder while its encoding
 * flag is set, and logs and drops frames that arrive with no encoder or no data.
 */
package com.elvalio.itelmobiledialer.customview;

import android.hardware.Camera;
import android.util.Log;

final class EncodingPreviewCallback implements Camera.PreviewCallback {
	final CameraController controller;

	EncodingPreviewCallback(CameraController m) {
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
		if (controller.encoding) 
			controller.encoder.encodeFrame(data);
	}
}
