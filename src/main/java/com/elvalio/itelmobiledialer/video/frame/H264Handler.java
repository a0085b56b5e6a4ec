/*
 * Reassembles packets the same way as the H263+ handler, with a 16-byte prefix before the payload
 * and 2 instead of 0 as the last DecodableFrame argument. Single-packet frames are queued
 * directly. Fragmented ones are gathered in a 400-slot FrameFragmentBuffer and assembled once the
 * end packet completes them.
 */
package com.elvalio.itelmobiledialer.video.frame;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;
import com.elvalio.itelmobiledialer.video.player.DecodableFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

public final class H264Handler extends CallSessionController
{

    public H264Handler(VideoPlayer player)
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
        frameBuffer.setTimestamp(rtpTimestamp);
        // Packets under 16 bytes are dropped; a packet of exactly 16 bytes yields an empty
        // payload.
        if(packetLength < 16)
            return;
        // payload header flag: packet begins a new frame
        if(((packet[12] & 0x4) >> 2) == 1)
        {
            // When isFrameEnd() is false, the start packet opens a new fragment run instead of
            // forming a whole frame.
            if(!isFrameEnd())
            {
                fragment = new FrameFragment(packet, 16, packetLength - 16);
                fragment.markStart();
                frameBuffer.addFragment(fragment, sequenceNumber);
                return;
            }
            frame = new DecodableFrame(packet, 16, packetLength - 16, 2);
            frame.resetSentTime();
        } else
        {
            fragment = new FrameFragment(packet, 16, packetLength - 16);
            if(!isFrameEnd())
            {
                // Fragments that are neither start nor end are buffered without flags.
                frameBuffer.addFragment(fragment, sequenceNumber);
                return;
            }
            fragment.markEnd();
            frameBuffer.addFragment(fragment, sequenceNumber);
            if(!frameBuffer.isComplete())
            {
                // A gap in sequence numbers throws away the whole run, including the end fragment
                // just added.
                frameBuffer.reset();
                return;
            }
            // A complete frame is assembled in sequence order.
            frame = new DecodableFrame(frameBuffer.assemble(), 2);
            frame.resetSentTime();
            frameBuffer.reset();
        }
        // Every path that reaches here has just built a frame, so each decoded frame is queued
        // once.
        if(frame != null)
            player.queueFrame(frame);
        if(!VideoPlayer.running)
            startPlayer();
    }

    private DecodableFrame frame;
    private FrameFragment fragment;
    private int bufferSize;
    private FrameFragmentBuffer frameBuffer;
}
