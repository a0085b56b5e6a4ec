/*
 * Abstract base for video frame encoders. The constructor reads a quality index from the private
 * "PBXDialer" preferences and picks a bitrate and frame rate from it. Subclasses supply release,
 * flush and encodeFrame, fill nalQueue with encoded output, and assign a VideoPacketizer to
 * streamTask. startStreaming runs that packetizer on a new thread and stopStreaming stops it; both
 * return false until a subclass has set streamTask.
 */
package com.elvalio.itelmobiledialer.video.encoding;

import android.content.Context;
import android.content.SharedPreferences;

import com.elvalio.itelmobiledialer.util.QualityConstants;
import com.elvalio.itelmobiledialer.video.stream.packetizer.VideoPacketizer;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

public abstract class Encoder {
    /**
     * 编码完成通知队列
     */
    BlockingQueue<EncodedFrame> nalQueue = new ArrayBlockingQueue<EncodedFrame>(100);
    /**
     * 从编码后的数据中打包
     */
    VideoPacketizer streamTask = null;
    /**
     * 每一帧的时间戳
     */
    long timestamp = 0;
    /**
     * 存储旋转后的帧
     */
    byte[] rotatedFrame = null;
    byte[] convertedFrame = null;
    int[] nalOffsets = null;
    boolean initialized = false;
    /** 码率bit per second */
    int bitrate = 256 * 1000, frameRate = 15;
    String bitrateName = QualityConstants.qualityLabels[2];
    int height, width;
    Context context = null;
    SharedPreferences prefs = null;
    public boolean started = false;
    int lastFrameIndex = -1;

    /**
     * 构造方法
     * @param width 帧宽
     * @param height 帧高
     * @param func 上下文
     */
    public Encoder(int width, int height, Context func) {
        this.height = height;
        this.width = width;
        context = func;

        prefs = context.getSharedPreferences("PBXDialer", Context.MODE_PRIVATE);
        // The stored index defaults to 2; an index outside qualityLabels throws
        // ArrayIndexOutOfBoundsException here.
        int quality = prefs.getInt("video_bitrate", 2);
        bitrateName = QualityConstants.qualityLabels[quality];

        // The label is compared, not the index: label 0 gives 320 kbps at 20 fps, label 1 gives
        // 160 kbps at 15 fps, label 3 gives 80 kbps at 10 fps, and any other label, including
        // index 2, gives 256 kbps at 15 fps.
        if (bitrateName.equalsIgnoreCase(QualityConstants.qualityLabels[0])) {
            bitrate = 320 * 1000;
            frameRate = 20;
        } else if (bitrateName.equalsIgnoreCase(QualityConstants.qualityLabels[1])) {
            bitrate = 160 * 1000;
            frameRate = 15;
        } else if (bitrateName.equalsIgnoreCase(QualityConstants.qualityLabels[3])) {
            bitrate = 80 * 1000;
            frameRate = 10;
        } else {
            bitrate = 256 * 1000;
            frameRate = 15;
        }
    }

    public class ColorFormatNotSupportedException extends Exception {

        @Override
        public String getMessage() {
            return "Color Format Not supported";
        }
    }

    /**
     * 释放编码资源
     */
    public abstract void release() throws Exception;

    /**
     * 刷新编码器
     */
    public abstract void flush() throws Exception;

    /**
     * 对一帧进行编码
     * @param data 帧数据
     */
    public abstract void encodeFrame(byte[] data);

    /**
     * 启动打包线程
     * @return 是否启动成功
     */
    public final boolean startStreaming() {
        if (streamTask == null) {
            return false;
        }

        // Each call starts a fresh thread on the same runnable.
        Thread thread = new Thread(streamTask);
        thread.start();
        return true;
    }

    /**
     * 停止打包
     * @return 是否停止成功
     */
    public final boolean stopStreaming() {
        if (streamTask == null) {
            return false;
        }
        // True only means a task existed and stop was requested on it.
        streamTask.stop();
        return true;
    }

    /**
     * 设置时间戳
     * @param val 时间戳数据
     */
    public final void setTimestamp(long val) {
        timestamp = val;
    }


}
