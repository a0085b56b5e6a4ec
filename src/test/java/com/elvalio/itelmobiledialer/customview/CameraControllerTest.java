package com.elvalio.itelmobiledialer.customview;

import static org.junit.Assert.assertEquals;

import android.hardware.Camera;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCamera;

/** Frame rotation the video encoders turn each frame by. */
@RunWith(RobolectricTestRunner.class)
public class CameraControllerTest {
    @Test
    @SuppressWarnings("deprecation")
    public void rotationCountsDisplayTurnAgainstBackAndWithFrontSensor() {
        ShadowCamera.clearCameraInfo();
        assertEquals(0, CameraController.getRotation(Camera.CameraInfo.CAMERA_FACING_BACK, Surface.ROTATION_180));
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        Camera.CameraInfo front = new Camera.CameraInfo();
        front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        front.orientation = 270;
        ShadowCamera.addCameraInfo(0, back);
        ShadowCamera.addCameraInfo(1, front);

        assertEquals(90, CameraController.getRotation(Camera.CameraInfo.CAMERA_FACING_BACK, Surface.ROTATION_0));
        assertEquals(0, CameraController.getRotation(Camera.CameraInfo.CAMERA_FACING_BACK, Surface.ROTATION_90));
        assertEquals(0, CameraController.getRotation(Camera.CameraInfo.CAMERA_FACING_FRONT, Surface.ROTATION_90));
        ShadowCamera.clearCameraInfo();
    }
}
