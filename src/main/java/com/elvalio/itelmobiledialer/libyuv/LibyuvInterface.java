package com.elvalio.itelmobiledialer.libyuv;

public class LibyuvInterface {
    private static LibyuvInterface self_;
    
    private LibyuvInterface() {}
    
    public native void RotateBy0(byte[] src, byte[] dst, int src_width, int src_height, int src_stride);
    public native void RotateBy90(byte[] src, byte[] dst, int src_width, int src_height, int src_stride);
    public native void RotateBy180(byte[] src, byte[] dst, int src_width, int src_height, int src_stride);
    public native void RotateBy270(byte[] src, byte[] dst, int src_width, int src_height, int src_stride);
    
    static {
        // Runs at class load, so the native Rotate methods are bound before any instance is
        // created.
        System.loadLibrary("yuv");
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
