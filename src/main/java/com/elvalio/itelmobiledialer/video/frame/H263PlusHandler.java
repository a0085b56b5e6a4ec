/*
 * Handles incoming packets of the H263+ stream, whose payload starts after the first 14 bytes. A
 * packet either forms a whole frame on its own or is collected as a fragment in a
 * FrameFragmentBuffer until an end packet arrives. Finished frames are queued on the VideoPlayer,
 * which is started if it is not running. The sequence number, timestamp, packet length and
 * frame-end test come from CallSessionController.
 */
package com.elvalio.itelmobiledialer.video.frame;

import android.util.Log;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;
import com.elvalio.itelmobiledialer.video.player.DecodableFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

public final class H263PlusHandler extends CallSessionController
{

    public H263PlusHandler(VideoPlayer player)
        throws SocketException
    {
        frame = null;
        fragment = null;
        bufferSize = 400;
        frameBuffer = null;
        this.player = player;
        frameBuffer = new FrameFragmentBuffer(bufferSize);
    }

    @Override
    protected final void processData(byte packet[])
    {
        Log.d("ProcessData", "H263+");
        frameBuffer.setTimestamp(rtpTimestamp);
        // Shorter packets are skipped, but the timestamp has already been recorded.
        if(packetLength < 14)
            return;
        // payload header flag: packet begins a new frame
        if(((packet[12] & 0x4) >> 2) == 1)
        {
            // A start packet for which isFrameEnd() is also true is a whole frame and bypasses the
            // buffer.
            if(!isFrameEnd())
            {
                fragment = new FrameFragment(packet, 14, packetLength - 14);
                fragment.markStart();
                frameBuffer.addFragment(fragment, sequenceNumber);
                return;
            }
            frame = new DecodableFrame(packet, 14, packetLength - 14, 0);
            frame.resetSentTime();
        } else
        {
            fragment = new FrameFragment(packet, 14, packetLength - 14);
            // Middle fragments are stored unmarked; only the first and last flags feed isComplete.
            if(!isFrameEnd())
            {
                frameBuffer.addFragment(fragment, sequenceNumber);
                return;
            }
            fragment.markEnd();
            frameBuffer.addFragment(fragment, sequenceNumber);
            // An incomplete run, such as one with a lost middle packet, is discarded whole, so no
            // partial frame reaches the player.
            if(!frameBuffer.isComplete())
            {
                frameBuffer.reset();
                return;
            }
            // A complete frame is assembled in sequence order.
            frame = new DecodableFrame(frameBuffer.assemble(), 0);
            frame.resetSentTime();
            frameBuffer.reset();
        }
        // frame keeps the last frame built, so this is false only before the first frame.
        if(frame != null)
            player.queueFrame(frame);
        // Reaching this point means a frame was queued, so the player starts only once a frame is
        // ready.
        if(!VideoPlayer.running)
            startPlayer();
    }

    private DecodableFrame frame;
    private FrameFragment fragment;
    private int bufferSize;
    private FrameFragmentBuffer frameBuffer;
}
