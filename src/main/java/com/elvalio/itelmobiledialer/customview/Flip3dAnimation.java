/*
 * Rotates a view about its vertical axis through its centre, from 0 to 10 degrees, while pushing
 * it back along z from 0 to depthZ as the animation runs.
 */
package com.elvalio.itelmobiledialer.customview;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public final class Flip3dAnimation extends Animation {
	private final float fromDegrees;
	private final float toDegrees;
	private final float centerX;
	private final float centerY;
	private final float depthZ;
	private final boolean reverse;
	private Camera camera;

	public Flip3dAnimation(float centerX, float centerY, float depthZ) {
		this.fromDegrees = 0.0F;
		this.toDegrees = 10.0F;
		this.centerX = centerX;
		this.centerY = centerY;
		this.depthZ = depthZ;
		this.reverse = true;
	}

	@Override
	public final void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		this.camera = new Camera();
	}

	@Override
	protected final void applyTransformation(float interpolatedTime, Transformation t) {
		float fromDegrees = this.fromDegrees;
		float degrees = fromDegrees + interpolatedTime * (this.toDegrees - fromDegrees);
		float centerX = this.centerX;
		float centerY = this.centerY;
		Camera camera = this.camera;
		Matrix matrix = t.getMatrix();
		// save and restore stop each frame's translation and rotation from piling up on the shared
		// Camera; only the matrix read in between carries them.
		camera.save();
		if (this.reverse) {
			camera.translate(0.0F, 0.0F, this.depthZ * interpolatedTime);
		} else {
			camera.translate(0.0F, 0.0F, this.depthZ * (1.0F - interpolatedTime));
		}
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		// Pre- and post-translating by the centre moves the pivot from the top-left corner to
		// (centerX, centerY). At half time this gives 5 degrees and a depth of depthZ/2.
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
