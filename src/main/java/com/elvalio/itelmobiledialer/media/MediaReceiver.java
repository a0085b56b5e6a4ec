/*
 * Turns UDP datagrams of one RTP session into JitterPackets for the shared MediaDataPlayer.
 * onPacketReceived drops oversized packets and undoes the byte-saver transforms: trailing padding,
 * XOR with the first byte, and the one-byte sequence. It then takes a 16-bit sequence number,
 * drops packets the player already holds, and enqueues the whole packet or, in random-outgoing
 * mode, each length-prefixed record. Settings come from SipProvider.getStunInfo() at construction
 * and again in resumeReceiving. With enableSocialBypass at 1 no receive thread is started, and
 * pause, resume and stop leave the thread alone unless bypassMode is set.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.signalling.session.RtpSession;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

public final class MediaReceiver {

	public volatile boolean paused = true;
	com.elvalio.itelmobiledialer.signalling.SipProvider session;
	RtpSession rtpSession;

	private MediaDataPlayer player;
	private ReceiverThread receiveThread = null;
	private volatile boolean shutdownFlag = false;
	private boolean byteSaverEnabled = false;
	private int sequenceCounter;
	private boolean wasLowSequence;
	private int xorEnabled;
	private int duplicateOutgoing;
	private int oneByteSequence;
	private int rtpHeaderLength;
	private boolean bypassMode;
	private int jitterLength;

	// count packets for debugging.
	private static volatile int receiverCount = 0;

	public MediaReceiver(SipProvider session, RtpSession rtpSession) {
		this.session = session;
		this.rtpSession = rtpSession;
		this.byteSaverEnabled = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().byteSaver > 0;
		this.xorEnabled = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().useXorRTP;
		this.duplicateOutgoing = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().duplicateOutgoingPacket;
		this.oneByteSequence = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().useOneByteSequence;
		this.rtpHeaderLength = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().getRtpHeaderLength();
		this.jitterLength = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().jitterBufferLength;

		player = MediaDataPlayer.getInstance(session);
		bypassMode = false;
		if (com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().enableSocialBypass == 1) {

		} else {
			receiveThread = new ReceiverThread(this.session, player, this, rtpSession.socket);
			receiveThread.start();
		}

		Log.i("MediaDataRecv", "MediaReceiver Initialized for: " + rtpSession.session.callId);
	}

	public final void onPacketReceived(DatagramPacket pack) {
		int packLen = pack.getLength();
		// Ten spare bytes leave room for the byte appended in one-byte-sequence mode.
		JitterPacket jitterPacket = new JitterPacket(pack.getLength() + 10);
		System.arraycopy(pack.getData(), 0, jitterPacket.getData(), 0, pack.getLength());
		Log.i("MediaDataRecv", rtpSession.session.callId.toString() + " got audio " + packLen);

		// In bypass mode every packet confirms the sender's address, even one dropped just below.
		if (bypassMode)
			rtpSession.confirmRemoteAddress(pack.getSocketAddress());

		// Anything above 212 bytes, 200 plus 12, is dropped as a dummy.
		if (packLen > 200 + 12) {
			Log.i("MediaDataRecv", rtpSession.session.callId.toString() + " got dummy " + packLen);
			return;
		}

		int sequenceNumber = 0;

		if (byteSaverEnabled) {

			// strip the trailing padding run 0xff, 0xfe, 0xfd, ...
			if (duplicateOutgoing != 0 && (jitterPacket.getData()[packLen - 1] & 0xff) == 0xff
					&& (jitterPacket.getData()[packLen - 2] & 0xff) == 0xfe) {
				// Strips a run that reads 0xff, 0xfe, 0xfd and so on backward from the end.
				// Example: a packet ending 0xfd 0xfe 0xff after a byte other than 0xfc loses 3
				// bytes.
				int padding = 1;
				while ((jitterPacket.getData()[packLen - padding - 1] & 0xff) == 0xff - padding) {
					padding++;
				}

				packLen = packLen - padding;
			}

			if (xorEnabled != 0) {
				// Byte 0 is the key and stays as sent; every later byte up to packLen is XORed
				// with it.
				for (int i = 1; i < packLen; i++) {
					jitterPacket.getData()[i] = (byte) (jitterPacket.getData()[i] ^ jitterPacket.getData()[0]);
				}
			}

			if (oneByteSequence != 0) {
				Log.i("MediaDataRecv", rtpSession.session.callId.toString() + " UseOneByteSequence");
				// The last byte is the low sequence byte, and the byte appended after it is
				// sequenceCnt-1. Trace with sequenceCounter 3: low 250 gives high 2, and low 5
				// gives high 3 and sets wasLowSequence. Low 30 then commits the counter to 4,
				// still with high 3, and later packets keep high 3.
				int lastByte = jitterPacket.getData()[packLen - 1] & 0xff;
				int sequenceCnt = sequenceCounter;

				if (lastByte <= 20) {
					sequenceCnt++;
					wasLowSequence = true;
				}
				else if (lastByte <= 50) {
					if (wasLowSequence) {
						sequenceCnt++;
						sequenceCounter = sequenceCnt;
						wasLowSequence = false;
					}
				}

				// append the high byte of the sequence number after the one-byte sequence
				jitterPacket.getData()[++packLen - 1] = (byte) ((sequenceCnt - 1) & 0xff);
			}

			// With byte-saver on, the last two bytes hold the sequence, high byte last: an ending
			// of 0x34 0x12 gives 0x1234.
			sequenceNumber = (( jitterPacket.getData()[packLen - 1] & 0xff) << 8) | (jitterPacket.getData()[packLen - 2] & 0xff);
		} else {
			// Otherwise bytes 2 and 3 are the big-endian sequence field of a standard RTP header.
			sequenceNumber = (( jitterPacket.getData()[2] & 0xff) << 8) | (jitterPacket.getData()[3] & 0xff);
		}

		if (!player.isNewSequence(sequenceNumber)) {
			Log.i("MediaDataRecv", rtpSession.session.callId.toString() + " got duplciate " + packLen + " "+ sequenceNumber);
			return;
		}

		if (com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().randomOutgoingPacket) {

			// After bytes 0 and 2 are swapped, the body is parsed as records. Each record is a
			// length byte followed by that many bytes, ending in a two-byte sequence with the high
			// byte last; parsing stops at a length below 2 or one past packLen.
			byte tmp = jitterPacket.getData()[0];
			jitterPacket.getData()[0] = jitterPacket.getData()[2];
			jitterPacket.getData()[2] = tmp;

			int pos = 0;
			byte[] bufferData = jitterPacket.getData();
			while (pos < packLen) {

				int expectedLen = bufferData[pos++] & 0xff;
				Log.i("MediaDataRecv", rtpSession.session.callId.toString() + " randomoutgoingg robin lenght " + expectedLen);
				if (expectedLen < 2 || expectedLen > packLen - pos)
					break;

				JitterPacket child = new JitterPacket(expectedLen);
				System.arraycopy(bufferData, pos, child.getData(), 0, expectedLen);
				pos += expectedLen;

				sequenceNumber = ((child.getData()[expectedLen - 1] & 0xff) << 8) | ((child.getData()[expectedLen - 2] & 0xff));
				child.setPayloadOffset(0);
				// The payload leaves out the header and the two sequence bytes, so a 34-byte
				// record with rtpHeaderLength 2 carries 30 payload bytes.
				child.setPayloadLength(expectedLen - rtpHeaderLength - 2);
				child.setHeaderOffset(rtpHeaderLength);
				child.setLength(expectedLen);
				child.setCodecType(rtpSession.codec);
				child.setSequenceNumber(sequenceNumber);

				try {
					player.enqueue(child);
				}catch(Exception e)
				{
					e.printStackTrace();
				}
			}
		} else {
			// The player decodes from headerOffset plus payloadOffset up to payloadLength.
			// Example: a 172-byte plain packet with a 12-byte header and no padding gets
			// payloadLength 160.
			int payloadOffset = 12;
			int length = 0;
			int headerOffset = rtpHeaderLength;
			length = packLen - rtpHeaderLength;
			if (byteSaverEnabled) {
				length -= 2;
				payloadOffset = 0;
			} else {
				// Bit 0x20 of byte 0 is the RTP padding flag; the last byte then gives how many
				// padding bytes to remove.
				if ( (jitterPacket.getData()[0] & 0x20) > 0) {
					length -= (int) ( jitterPacket.getData()[headerOffset + length - 1] & 0xff);
				}
			}

			jitterPacket.setPayloadOffset(payloadOffset);
			jitterPacket.setPayloadLength(length);
			jitterPacket.setHeaderOffset(headerOffset);
			jitterPacket.setLength(packLen);
			jitterPacket.setCodecType(rtpSession.codec);
			jitterPacket.setSequenceNumber(sequenceNumber);
			try {
				player.enqueue(jitterPacket);
				Log.i("MediaDataRecv", rtpSession.session.callId.toString() + " Data inserted in queue" + ". SeqNo: " + sequenceNumber);
			}catch(Exception e)
			{
				e.printStackTrace();
			}
		}

	}

	public final void pauseReceiving() {
		paused = true;
		Log.w("MediaDataRecv", rtpSession.session.callId.toString() + " pause receiving ");

		if (com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().enableSocialBypass == 1 && !bypassMode)
			return;

		if (receiveThread != null) {
			receiveThread.pauseReceiving();
		}
	}

	/**
	 * Reloads every setting, resets the shared queue and restarts playback before the bypass
	 * check, so those steps run even when it returns early. A dead or missing thread is replaced
	 * by one on the new socket.
	 */
	public final void resumeReceiving(DatagramSocket socket) {
		Log.w("MediaDataRecv", rtpSession.session.callId.toString() + " resumeMedia() ");
		this.byteSaverEnabled = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().byteSaver > 0;
		this.xorEnabled = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().useXorRTP;
		this.duplicateOutgoing = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().duplicateOutgoingPacket;
		this.oneByteSequence = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().useOneByteSequence;
		this.rtpHeaderLength = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().getRtpHeaderLength();
		this.jitterLength = com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().jitterBufferLength;
		player.resetQueue();
		player.startPlayback();

		if (com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().enableSocialBypass == 1 && !bypassMode)
			return;

		if (receiveThread == null || receiveThread.isAlive() == false) {
			receiveThread = new ReceiverThread(this.session, player, this, socket);
			receiveThread.start();
			receiveThread.resumeReceiving(socket);
		} else {
			receiveThread.resumeReceiving(socket);
		}
	}

	public final void setSocialBypass(boolean mode) {
		bypassMode = mode;
	}

	/**
	 * Closes the receive thread and drops the reference, so the next resumeReceiving creates a new
	 * one.
	 */
	public final void stopReceiving() {
		if (com.elvalio.itelmobiledialer.signalling.SipProvider.getStunInfo().enableSocialBypass == 1 && !bypassMode)
			return;

		if (receiveThread != null) {
			receiveThread.requestClose();
			receiveThread = null;
		}
	}

	/**
	 * Called by the player once per decoded chunk.
	 */
	public final static synchronized void incrementCount() {
		++receiverCount;

	}

	public final static synchronized void resetCount() {
		receiverCount = 0;
	}

	public final void resetPlayer() {
		player.restartPlayback();
	}

	/** Stops the shared player's output when the session ends. */
	public final void release() {
		player.pausePlayback();
	}

}
