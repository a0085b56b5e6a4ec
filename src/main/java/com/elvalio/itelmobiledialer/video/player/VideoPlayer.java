/*
 * Holds the frame size, H.264 parameter sets and rendering surface that a subclass's run method
 * works with, and manages the thread that runs it. Frames enter through queueFrame into a priority
 * queue ordered by FrameComparator. start launches or relaunches the thread; stop clears the
 * running flag, wakes waiters on the queue and interrupts the thread. state follows the lifecycle:
 * UNINITIALIZED after construction or reset, then PREPARED, STARTED and STOPPED.
 */
package com.elvalio.itelmobiledialer.video.player;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.Log;

import com.elvalio.itelmobiledialer.video.encoding.H264ParameterSets;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.PriorityBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

public abstract class VideoPlayer implements Runnable
{
	protected static final byte[] startCode = {0x00, 0x00, 0x00, 0x01};

	protected H264ParameterSets parameterSets = null;
	protected int width = 0;
    protected int height = 0;
	protected int sizeIndex = 0;
	/**
	 * Static, so all player instances share one flag; stopping any player clears it for all of
	 * them.
	 */
	public static volatile boolean running = false;
    protected Thread thread = null;
	protected RenderingSurface renderingSurface = null;
    protected BlockingQueue<DecodableFrame> frameQueue = null;
    Context context = null;
    private int resolutionPreset = -1;
    public enum RecorderState{
        UNINITIALIZED,
        PREPARED,
        STARTED,
        STOPPED,
        RESET
    }
    /**
     * Set to UNINITIALIZED in the constructor and by reset; prepare, start and stop set the other
     * values.
     */
    protected volatile AtomicReference<RecorderState> state = new AtomicReference<RecorderState>();

	public VideoPlayer(int sizeIndex,Context context)
	{
		this.sizeIndex = sizeIndex;
        this.context = context;

        // The capacity of 10 is only an initial size; the queue is unbounded, so offer never
        // blocks or rejects a frame for lack of space.
        frameQueue = new PriorityBlockingQueue<DecodableFrame>(10,new FrameComparator(this));
        thread = new Thread(this);
        state.set(RecorderState.UNINITIALIZED);

        // the resolution preset is fixed; each preset maps to a frame size
        resolutionPreset = 6;
        if(resolutionPreset==1)
        {
            width = 128;
            height = 96;}
        else if(resolutionPreset==2)
        {
            width = 176;
            height = 144;
        }
        else if(resolutionPreset==3)
        {
            width = 352;
            height = 288;
        }
        else if(resolutionPreset==4)
        {
            width = 704;
            height = 576;
        }
        else if(resolutionPreset==5)
        {
            width = 1408;
            height = 1152;
        }
        else if(resolutionPreset==6)
        {
            width = 320;
            height = 240;
        }
	}

	public final void setSize(int width, int height)
	{
		this.width = width;
        this.height = height;
	}

	public final void setParameterSets(H264ParameterSets parameterSets)
	{
		this.parameterSets = parameterSets;
	}

	@SuppressLint("NewApi")
	public final void setRenderingSurface(RenderingSurface renderingSurface)
	{
		this.renderingSurface = renderingSurface;
	}

	public final void queueFrame(DecodableFrame frame)
	{
        // On a PriorityBlockingQueue, offer returns true but throws NullPointerException for a
        // null frame.
        frameQueue.offer(frame);
        
        Log.d("VideoPlayer", "DecodableFrame queued in playerqueue. queue size: "+frameQueue.size());
	}

    public void prepare(){
        state.set(RecorderState.PREPARED);
    }

	public final void start()
	{
		running = true;
        // A Thread can be started only once. Otherwise the code stops the old thread, sets running
        // back to true because stop cleared it, and starts a new Thread on this runnable. stop
        // does not wait for the old thread to finish.
        if(thread!=null && thread.getState()==Thread.State.NEW)
            thread.start();
        else
        {
        	try {
              stop();
        	}
        	catch (Exception e) {
				e.printStackTrace();
			}
        	running = true;
        	thread = new Thread(this);
            thread.start();
        }
        state.set(RecorderState.STARTED);
	}

	public final void stop()
	{
		running = false;

        // notifyAll must be called while holding the queue's monitor; it wakes threads waiting on
        // it so they see running is false. The interrupt wakes a thread blocked in a queue take or
        // a sleep.
        synchronized (frameQueue)
        {
            frameQueue.notifyAll();
        }
        
        if(thread!=null)
        	thread.interrupt();
        state.set(RecorderState.STOPPED);
	}

    public void reset(){
        state.set(RecorderState.UNINITIALIZED);
    }
}
