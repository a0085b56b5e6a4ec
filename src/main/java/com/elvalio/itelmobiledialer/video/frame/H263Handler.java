package com.elvalio.itelmobiledialer.video.frame;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;
import com.elvalio.itelmobiledialer.video.player.DecodableFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.net.SocketException;

/**
 * Rebuilds H.263 (RFC 2190, mode A) pictures: the payload follows a 4-byte header, a packet whose
 * payload begins with the picture start code opens a picture and the marker closes it.
 */
public final class H263Handler extends CallSessionController
{

    public H263Handler(VideoPlayer player)
        throws SocketException
    {
        this.player = player;
        frameBuffer = new FrameFragmentBuffer(400);
    }

    @Override
    protected final void processData(byte packet[])
    {
        frameBuffer.setTimestamp(rtpTimestamp);
        if(packetLength < 16)
            return;
        FrameFragment fragment = new FrameFragment(packet, 16, packetLength - 16);
        // picture start code: 0000 0000 0000 0000 1000 00
        if(packetLength >= 19 && packet[16] == 0 && packet[17] == 0 && (packet[18] & 0xFC) == 0x80)
        {
            if(isFrameEnd())
            {
                player.queueFrame(new DecodableFrame(fragment.getData(), 2));
                if(!VideoPlayer.running)
                    startPlayer();
                return;
            }
            frameBuffer.reset();
            fragment.markStart();
            frameBuffer.addFragment(fragment, sequenceNumber);
            return;
        }
        if(!isFrameEnd())
        {
            frameBuffer.addFragment(fragment, sequenceNumber);
            return;
        }
        fragment.markEnd();
        frameBuffer.addFragment(fragment, sequenceNumber);
        // A picture with a lost packet is dropped.
        if(frameBuffer.isComplete())
            player.queueFrame(new DecodableFrame(frameBuffer.assemble(), 2));
        frameBuffer.reset();
        if(!VideoPlayer.running)
            startPlayer();
    }

    private final FrameFragmentBuffer frameBuffer;
}
