// Stand-in for android-image-cropper's CropImageView (not served): only the guideline setting that
// the app passes to the crop activity.
package com.theartofdev.edmodo.cropper;

/**
 * Settings of the crop view.
 */
public class CropImageView {

    /** When the crop guidelines show. */
    public enum Guidelines {
        OFF, ON_TOUCH, ON
    }
}
