package com.elvalio.itelmobiledialer.video.frame;

import com.elvalio.itelmobiledialer.video.player.DecodableFrame;
import com.elvalio.itelmobiledialer.video.player.VideoPlayer;

import java.io.ByteArrayOutputStream;
import java.net.SocketException;

/**
 * Rebuilds H.264 access units from the RTP stream the H264Packetizer sends (RFC 6184): single NAL
 * unit packets and FU-A fragments are joined, each unit behind a start code, and the marker hands
 * the access unit to the player. A fragmented unit with a lost packet is dropped.
 */
public final class H264SessionController extends CallSessionController {
    private static final byte[] START_CODE = {0, 0, 0, 1};
    private final ByteArrayOutputStream accessUnit = new ByteArrayOutputStream();
    private final ByteArrayOutputStream fragmentedUnit = new ByteArrayOutputStream();
    private boolean inFragment;
    private int lastSequence = -1;

    public H264SessionController(VideoPlayer videoPlayer) throws SocketException {
        player = videoPlayer;
    }

    @Override
    protected final void processData(byte[] packet) {
        if (packetLength <= 12) {
            return;
        }
        boolean lost = lastSequence >= 0 && sequenceNumber != ((lastSequence + 1) & 0xFFFF);
        lastSequence = sequenceNumber;
        int type = packet[12] & 0x1F;
        if (type >= 1 && type <= 23) {
            inFragment = false;
            accessUnit.write(START_CODE, 0, START_CODE.length);
            accessUnit.write(packet, 12, packetLength - 12);
        } else if (type == 28 && packetLength > 14) {
            int header = packet[13] & 0xFF;
            if ((header & 0x80) != 0) {
                fragmentedUnit.reset();
                fragmentedUnit.write((packet[12] & 0xE0) | (header & 0x1F));
                inFragment = true;
            } else if (lost) {
                inFragment = false;
            }
            if (inFragment) {
                fragmentedUnit.write(packet, 14, packetLength - 14);
                if ((header & 0x40) != 0) {
                    accessUnit.write(START_CODE, 0, START_CODE.length);
                    byte[] unit = fragmentedUnit.toByteArray();
                    accessUnit.write(unit, 0, unit.length);
                    inFragment = false;
                }
            }
        }
        if (isFrameEnd()) {
            if (accessUnit.size() > 0) {
                DecodableFrame frame = new DecodableFrame(accessUnit.toByteArray(), 2);
                frame.setTimestamp(rtpTimestamp);
                player.queueFrame(frame);
            }
            accessUnit.reset();
            if (!VideoPlayer.running) {
                startPlayer();
            }
        }
    }
}
