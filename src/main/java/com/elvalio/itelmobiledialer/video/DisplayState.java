package com.elvalio.itelmobiledialer.video;

/**
 * The display's current rotation (a Surface.ROTATION_* value) and configuration orientation
 * (1 portrait, 2 landscape), as VideoCallFrameActivity last read them.
 */
final class DisplayState {
    static int rotation;
    static int orientation = 1;

    private DisplayState() {
    }
}
