// STAND-IN for the app's libyuv JNI binding (native library "yuv"), which can't be had here. The
// same class, moved out of the app sources, does the rotations in Java: each rotates a planar
// YUV 4:2:0 frame (full-size luma plane, then two quarter-size chroma planes) of
// src_width x src_height clockwise into dst, swapping width and height for 90 and 270. The last
// argument is passed through by the callers and does not change the result.
package com.elvalio.itelmobiledialer.libyuv;

public class LibyuvInterface {
    private static LibyuvInterface self_;
    
    private LibyuvInterface() {}
    
    public void RotateBy0(byte[] src, byte[] dst, int src_width, int src_height, int src_stride) {
        rotate(src, dst, src_width, src_height, 0);
    }

    public void RotateBy90(byte[] src, byte[] dst, int src_width, int src_height, int src_stride) {
        rotate(src, dst, src_width, src_height, 90);
    }

    public void RotateBy180(byte[] src, byte[] dst, int src_width, int src_height, int src_stride) {
        rotate(src, dst, src_width, src_height, 180);
    }

    public void RotateBy270(byte[] src, byte[] dst, int src_width, int src_height, int src_stride) {
        rotate(src, dst, src_width, src_height, 270);
    }

    private static void rotate(byte[] src, byte[] dst, int width, int height, int degrees) {
        int ySize = width * height;
        int chromaWidth = width / 2;
        int chromaHeight = height / 2;
        int chromaSize = chromaWidth * chromaHeight;
        rotatePlane(src, dst, 0, width, height, degrees);
        rotatePlane(src, dst, ySize, chromaWidth, chromaHeight, degrees);
        rotatePlane(src, dst, ySize + chromaSize, chromaWidth, chromaHeight, degrees);
    }

    private static void rotatePlane(byte[] src, byte[] dst, int offset, int width, int height, int degrees) {
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                int target;
                if (degrees == 90) {
                    target = x * height + (height - 1 - y);
                } else if (degrees == 180) {
                    target = (height - 1 - y) * width + (width - 1 - x);
                } else if (degrees == 270) {
                    target = (width - 1 - x) * height + y;
                } else {
                    target = y * width + x;
                }
                dst[offset + target] = src[offset + y * width + x];
            }
        }
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized LibyuvInterface getInstance() {
        if (self_ == null) {
            self_ = new LibyuvInterface();
        }
        
        return self_;
    }
}
