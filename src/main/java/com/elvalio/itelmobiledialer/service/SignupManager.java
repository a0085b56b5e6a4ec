package com.elvalio.itelmobiledialer.service;

import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.d.ServerConfig;
import com.elvalio.itelmobiledialer.data.UserSession;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.e2eencryption.PendingKeyRequests;
import com.elvalio.itelmobiledialer.phonebook.ContactEntry;
import com.elvalio.itelmobiledialer.phonebook.ItemSelection;
import com.elvalio.itelmobiledialer.phonebook.SearchContactUtil;
import com.elvalio.itelmobiledialer.phonebook.advanceSearch.AdvanceSearchUtil;
import com.elvalio.itelmobiledialer.phonebook.advanceSearch.SearchGroup;
import com.elvalio.itelmobiledialer.profile.ProfileValue;
import com.elvalio.itelmobiledialer.service.block.BlockListCallback;
import com.elvalio.itelmobiledialer.service.imhistory.ImHistoryFetcher;
import com.elvalio.itelmobiledialer.service.mute.VerificationCallback;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DebugLogger;
import com.elvalio.itelmobiledialer.util.DialerConstants;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.HexDigest;

import java.net.DatagramPacket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

public final class SignupManager
{
	private SipProvider signallingChannel;
	private DialerService dialerService;
	/**
	 * Pins collected by the contact-list and directory-search parsers during a sync. The set is
	 * static and shared by all instances; the constructor and sendContactListRequest empty it, and
	 * ContactListWatcher reads it at the end of its run to prune and reload contacts. Code in this
	 * class locks on the set itself before adding to it or copying it.
	 */
	public static final HashSet<String> actualPins = new HashSet<String>();
	/**
	 * Set to true by sendContactListRequest after its watcher thread starts; this class does not
	 * clear it.
	 */
	public static boolean contactListInProgress = false;
	/**
	 * When isSignupMode or isSignupCompleteFlag is set, both signup packet variants add attribute
	 * 7 with a one-byte value of 1. buildSignupPacket sets isSignupMode and isSignupNumbersFound
	 * once the STUN info lists signup numbers.
	 */
	public static boolean isSignupMode;
	/**
	 * While true, buildSignupPacket leaves out the phone attribute 1 and sends only the pin and
	 * the device attributes.
	 */
	public static boolean isSignupNumbersFound;
	public static boolean isSignupCompleteFlag;

	/**
	 * Keeps the signalling channel used for every send and the service that supplies the phone,
	 * pins and password and receives signup results. Because actualPins is static, clearing it
	 * here drops pins left over from an earlier instance.
	 */
	public SignupManager(SipProvider sipProvider, DialerService dialerSerivce)
	{
		signallingChannel = sipProvider;
		dialerService = dialerSerivce;
		actualPins.clear();
	}

	/**
	 * processResponse calls these receivers without a null check, so both setters must run before
	 * message types 38, 40, 42, 44, 46 or 48 can arrive.
	 */
	private BlockListCallback blockListCallback;
	private VerificationCallback verificationCallback;

	public final void setBlockListCallback(BlockListCallback callback)
	{
		blockListCallback = callback;
	}

	public final void setVerificationCallback(VerificationCallback callback)
	{
		verificationCallback = callback;
	}

	/**
	 * Builds one signup-family request chosen by packetType and sends it to
	 * signallingChannel.autoSignupAddress. Type 100 builds a signup request (the email form when
	 * the session username, after underscoreToAtSign, is an email address), 101 a registration
	 * verification using realPin, 102 the voice-call request and 106 the
	 * send-password-to-other-device request. Any other type leaves length at 0, so a zero-length
	 * datagram is sent. Any exception, including running past the 1000-byte buffer, is caught and
	 * printed.
	 */
	public final void sendSignupPacket(int packetType, String realPin)
	{
		byte tempData[];
		byte[] spData = new byte[1000];
		try
		{
			int length = 0;
			if (packetType == 100)
			{
				// The email check looks at the session username, but the attributes below take
				// their text from dialerService.getPhone(), both as stored and after
				// underscoreToAtSign.
				if (DialerUtils.isEmailAddress(DialerUtils.underscoreToAtSign(UserSession.getUsername())))
				{
					logger.log("buildPacketForEmailSignUp called");
					tempData = dialerService.getTempPin().getBytes();
					byte[] phoneNumberData = dialerService.getPhone().getBytes();
					byte[] properEmailAddressData = DialerUtils.underscoreToAtSign(dialerService.getPhone()).getBytes();
					byte[] domainData = UserSession.getDomain().getBytes();
					logger.log("buildPacketForEmailSignUp proper email = " + DialerUtils.underscoreToAtSign(dialerService.getPhone()));
					logger.log("buildPacketForEmailSignUp formatted email = " + dialerService.getPhone());
					logger.log("buildPacketForEmailSignUp domain  = " + DialerUtils.extractDomain(DialerUtils.underscoreToAtSign(dialerService.getPhone())));
					int index = 0;
					int j = 0;
					ByteArray deviceIdHash = new ByteArray(DialerUtils.getDeviceIdHash(dialerService));

					Log.d("Signup", "buildPacketForSignUp");
					// Header: the message type 0x0033 goes in bytes 0–1, and bytes 2–3 are skipped
					// here and filled with the body length once every attribute has been written.
					spData[index++] = 0;// message type
					spData[index++] = 51;
					index += 2;
					spData[index++] = 0; // attribute type
					spData[index++] = 1; // attribute type
					// Each text attribute in this branch writes 0 as the high length byte and the
					// length cast to byte as the low byte, so each value must be under 256 bytes
					// for the length field to match the bytes copied.
					spData[index++] = 0; // attribute length;
					spData[index++] = (byte) phoneNumberData.length; // attribute
																		// length
					while (j < phoneNumberData.length)
					{
						spData[index++] = phoneNumberData[j];
						j++;
					}
					// Attribute 38 carries the email form of getPhone(), with underscores turned
					// back into an at sign by underscoreToAtSign.
					spData[index++] = 0; // attribute type
					spData[index++] = 38; // attribute
											// type
					spData[index++] = 0; // attribute length;
					spData[index++] = (byte) properEmailAddressData.length; // attribute
																			// length
					j = 0;
					while (j < properEmailAddressData.length)
					{
						spData[index++] = properEmailAddressData[j];
						j++;
					}
					// The byte -56 is 0xC8, so this attribute's type reads as 0x00C8; every other
					// builder in this class that adds the session domain uses the same type.
					spData[index++] = 0; // attribute type
					spData[index++] = -56; // attribute type
					spData[index++] = 0; // attribute length;
					spData[index++] = (byte) domainData.length; // attribute
																// length
					j = 0;
					while (j < domainData.length)
					{
						spData[index++] = domainData[j];
						j++;
					}

					// Attribute 4 carries dialerService.getTempPin(), the same value that
					// buildSignupPacket sends in its attribute 4.
					spData[index++] = 0; // attribute type
					spData[index++] = 4; // attribute
											// type
					spData[index++] = 0; // attribute length;
					spData[index++] = (byte) tempData.length; // attribute
																// length
					j = 0;
					while (j < tempData.length)
					{
						spData[index++] = tempData[j];
						j++;
					}

					// Optional attribute 7: type 7, length 1, value byte 1. It is added while
					// either static signup flag is set.
					if (isSignupMode || isSignupCompleteFlag)
					{
						spData[index++] = 0;
						spData[index++] = 7;
						spData[index++] = 0;
						spData[index++] = 1;
						spData[index++] = 1;
					}
					// Attribute 11 has length 2 and the fixed value bytes 56, 0. The next
					// attribute, type 9, carries the device id hash with a full 16-bit length
					// taken from the ByteArray.
					spData[index++] = 0;
					spData[index++] = 11;
					spData[index++] = 0;
					spData[index++] = 2;
					spData[index++] = (byte) 56;
					spData[index++] = 0;
					spData[index++] = 0;
					spData[index++] = 9;
					// Unlike the text attributes above, the hash length is spread across both
					// bytes: a 300-byte value would give 0x01 and 0x2C.
					spData[index++] = (byte) ((deviceIdHash.length >> 8) & 0xFF);
					spData[index++] = (byte) (deviceIdHash.length & 0xFF);
					j = 0;
					while (j < deviceIdHash.length)
					{
						spData[index++] = (byte) deviceIdHash.getCharacterAt(j);
						j++;
					}

					// The closing attribute has the type bytes -112, 17, which read as 0x9011, and
					// carries DialerConstants.dialerServiceName with a 16-bit length; each
					// character of the ByteArray is narrowed to one byte.
					ByteArray deviceIdData = new ByteArray(DialerConstants.dialerServiceName);
					spData[index++] = -112;
					spData[index++] = 17;
					spData[index++] = (byte) ((deviceIdData.length >> 8) & 0xFF);
					spData[index++] = (byte) (deviceIdData.length & 0xFF);
					j = 0;
					while (j < deviceIdData.length)
					{
						spData[index++] = (byte) deviceIdData.getCharacterAt(j);
						j++;
					}

					// the header carries the length without the 4 header bytes
					int bodyLength = index - 4;
					spData[2] = (byte) ((bodyLength >> 8) & 0xFF);
					spData[3] = (byte) (bodyLength & 0xFF);
					// The datagram length is the full index, header included: a 60-byte body
					// stores 60 in bytes 2–3 and sends 64 bytes.
					length = index;
				}
				else
				{
					// Other usernames get the phone-based request, which writes the same trailing
					// attributes but no email or domain attribute.
					length = buildSignupPacket(spData);
				}

			}
			else if (packetType == 101)
			{
				length = buildRegistrationVerificationPacket(spData, realPin);
			}
			else if (packetType == 102)
			{
				length = buildVoiceCallPacket(spData);
			}
			else if (packetType == 106)
			{
				length = buildSendPasswordToOtherDevicePacket(spData);
			}

			Log.i("Signup", "Sending signup packet to : " + signallingChannel.autoSignupAddress + " Data length: " + length);
			// While the address is null, the built request is dropped and is not retried here.
			if (signallingChannel.autoSignupAddress != null)
			{
				Log.i("Signup", "Sending signup packet");
				DatagramPacket packet = new DatagramPacket(spData, length);
				packet.setSocketAddress(signallingChannel.autoSignupAddress);
				signallingChannel.sendSignupPacket(packet);
			}
		}
		catch (Exception e)
		{
			System.out.println("error to send signup packet:" + e);
		}
	}

	/**
	 * Dispatches one received datagram by the big-endian message type in bytes 0–1. Bytes 2–3 are
	 * read as the message length but are checked only for type 4, where a zero length drops the
	 * packet; unknown types and a length argument of 0 are ignored. The parsers read the length
	 * again from the same bytes and use it as the end offset of their attribute scan, which starts
	 * at offset 4. Handlers run on the calling thread and use the fields that the send methods
	 * set, so each reply type assumes its request was sent first.
	 */
	public final void processResponse(byte[] data, int length)
	{
		Log.i("SignupManager", "Response processAutoSignUp: " + length + " bytes");
		if (length > 0)
		{
			int index = 0;
			int messageType = (data[index++] & 0xFF) << 8 | (data[index++] & 0xFF);
			int messageLength = (data[index++] & 0xFF) << 8 | (data[index++] & 0xFF);
			Log.i("SignupManager", "processAutoSignUp: messageType: " + messageType + " MessageLength: " + messageLength);
			if (messageType == 4 && messageLength > 0)
			{
				parseSignupRequestStatusResponse(data);
			}
			else if (messageType == 5)
			{
				parseSignupAckResponse(data);
			}
			else if (messageType == 6)
			{
				if (SipProvider.debugLogging)
					Log.d("SignupManager", "processAutoSignUp: got ACK_MESSAGE_TYPE_PASSWORD_BY_CALL");
			}
			else if (messageType == 28)
			{
				Log.w("SignupMananger", "RESPONSE_TYPE_ACK");
			}
			else if (messageType == 38)
			{
				// Block-list replies go to the callback given to setBlockListCallback, and types
				// 40 and 42 both go to handleBlockListResponse. The callback receives the raw
				// packet, header included.
				blockListCallback.handleBlockResponse(data);
			}
			else if (messageType == 44)
			{
				blockListCallback.handleUnblockResponse(data);
			}
			else if (messageType == 40)
			{
				blockListCallback.handleBlockListResponse(data);
			}
			else if (messageType == 42)
			{
				blockListCallback.handleBlockListResponse(data);
			}
			else if (messageType == 46)
			{
				// Types 46 and 48 both go to the verification callback with the full packet.
				verificationCallback.handleResponse(data);
			}
			else if (messageType == 48)
			{
				verificationCallback.handleResponse(data);
			}
			else if(messageType == 111)
			{
				// Type 111 goes to the static PendingKeyRequests handler, which needs no setup in
				// this class.
				PendingKeyRequests.handleResponse(data);
			}
			else if (messageType == 21)
			{
				parseContactListResponse(data);
			}
			else if (messageType == 34)
			{
				parseSearchContactResponse(data);
			}
			else if (messageType == 74)
			{
				parseGetContactInfoByPinResponse(data);
			}

			else if (messageType == 32)
			{
				parseMissingContactListResponse(data);
			}
			else if (messageType == 36)
			{
				parseMissingSearchContactResponse(data);
			}
			else if (messageType == 83)
			{
				parseLabelSearchResponse(data);
			}
			else if (messageType == 84)
			{
				parseMissingLabelSearchResponse(data);
			}
			else if (messageType == 62)
			{
				parseOfficerByDesignationResponse(data);
			}
			else if (messageType == 87)
			{
				parseMissingOfficerByDesignationResponse(data);
			}
			else if (messageType == 86)
			{
				parseUpdateProfileValue(data);
			}
			else if (messageType == 79)
			{
				parseAdvanceSearchResponse(data);
			}
			else if (messageType == 80)
			{
				parseMissingAdvanceSearchResponse(data);
			}
			else if (messageType == 88)
			{
				// Type 88 has no attributes parsed here: it forwards "*" to the handler and
				// publishes an away status tagged BUDDY_LIST_ADDED.
				signallingChannel.forwardToHandler("*");
				signallingChannel.publishStatus("away", "BUDDY_LIST_ADDED");
			}
			else if (messageType == 90)
			{
				parseAllInfoByPinResponse(data);
			}
			else if (messageType == 97)
			{
				// advanceCallback is not assigned anywhere in this class, so replies 97 and 99 are
				// dropped unless other code sets the package-private field.
				if (advanceCallback != null)
				{
					advanceCallback.handleResponse(data);
				}
			}
			else if (messageType == 99)
			{
				if (advanceCallback != null)
				{
					advanceCallback.handleResponse(data);
				}
			}
		}

	}

	/**
	 * Writes the phone-based signup request, message type 1, into spData and returns its size
	 * including the header. The phone attribute 1 is written only while isSignupNumbersFound is
	 * false. Once the STUN info reports signup numbers, both static flags are switched on, the
	 * phone is left out and attribute 7 is added. The pin, the fixed attribute 11, the device id
	 * hash and the service-name attribute then follow as in the email variant.
	 */
	private int buildSignupPacket(byte[] spData)
	{
		int j;
		byte[] enterPin = dialerService.getTempPin().getBytes();
		byte[] phone = dialerService.getPhone().getBytes();
		int index = 0;

		ByteArray deviceId = new ByteArray(DialerUtils.getDeviceIdHash(dialerService));

		Log.d("Signup", "buildPacketForSignUp");
		spData[index++] = 0;// message type
		spData[index++] = 1;
		index += 2;
		// This check can only switch the flags on: a later call with an empty signupNumbers list
		// keeps the earlier state.
		if (SipProvider.getStunInfo().signupNumbers.size() > 0)
		{
			isSignupNumbersFound = true;
			isSignupMode = true;
		}
		if (!isSignupNumbersFound)
		{
			spData[index++] = 0;
			spData[index++] = 1;
			spData[index++] = 0;
			spData[index++] = (byte) phone.length;
			j = 0;
			while (j < phone.length)
			{
				spData[index++] = phone[j];
				j++;
			}

		}
		spData[index++] = 0;
		spData[index++] = 4;
		spData[index++] = 0;
		spData[index++] = (byte) enterPin.length;
		j = 0;
		while (j < enterPin.length)
		{
			spData[index++] = enterPin[j];
			j++;
		}
		if (isSignupMode || isSignupCompleteFlag)
		{
			spData[index++] = 0;
			spData[index++] = 7;
			spData[index++] = 0;
			spData[index++] = 1;
			spData[index++] = 1;
		}
		spData[index++] = 0;
		spData[index++] = 11;
		spData[index++] = 0;
		spData[index++] = 2;
		spData[index++] = (byte) 56;
		spData[index++] = 0;
		spData[index++] = 0;
		spData[index++] = 9;
		spData[index++] = (byte) ((deviceId.length >> 8) & 0xFF);
		spData[index++] = (byte) (deviceId.length & 0xFF);
		j = 0;
		while (j < deviceId.length)
		{
			spData[index++] = (byte) deviceId.getCharacterAt(j);
			j++;
		}

		ByteArray deviceIdData = new ByteArray(DialerConstants.dialerServiceName);
		spData[index++] = -112;
		spData[index++] = 17;
		spData[index++] = (byte) ((deviceIdData.length >> 8) & 0xFF);
		spData[index++] = (byte) (deviceIdData.length & 0xFF);
		j = 0;
		while (j < deviceIdData.length)
		{
			spData[index++] = (byte) deviceIdData.getCharacterAt(j);
			j++;
		}

		// the header carries the length without the 4 header bytes
		int length = index - 4;
		spData[2] = (byte) ((length >> 8) & 0xFF);
		spData[3] = (byte) (length & 0xFF);
		// The returned size includes the header: a 50-byte body stores 50 in bytes 2–3 and returns
		// 54.
		return index;
	}

	/**
	 * Writes message type 2 with a single attribute, type 1, holding getPhone(). The header length
	 * is the body size, attribute header plus value: an 11-byte phone stores 15, and the method
	 * returns 19. The high length bytes are written as 0, so the phone must stay under 252 bytes
	 * for the header byte to hold the body length.
	 */
	private int buildVoiceCallPacket(byte[] spData)
	{
		int index = 0;
		byte[] temp = dialerService.getPhone().getBytes();
		Log.d("Signup", "buildPacketForVoiceCall");
		spData[index++] = 0;
		spData[index++] = 2;
		spData[index++] = 0;
		spData[index++] = (byte) (temp.length + 4);
		spData[index++] = 0;
		spData[index++] = 1;
		spData[index++] = 0;
		spData[index++] = (byte) temp.length;
		for (int j = 0; j < temp.length; j++)
		{
			spData[index++] = temp[j];
		}
		return index;
	}

	/**
	 * Writes message type 92 with the transfer phone number as attribute 27 and the transfer pin
	 * as attribute 20, both with full 16-bit lengths, then the session domain when it is
	 * non-empty. Bytes 2–3 receive the full index, header bytes included: a 10-byte phone, a
	 * 4-byte pin and no domain give 4 + 14 + 8 = 26 in the header and a 26-byte datagram.
	 */
	private int buildSendPasswordToOtherDevicePacket(byte[] spData)
	{
		int index = 0;

		byte[] pin = dialerService.getTransferPin().getBytes();
		byte[] phone = dialerService.getTransferPhoneNumber().getBytes();
		ByteArray deviceId = new ByteArray(DialerUtils.getDeviceIdHash(dialerService));

		if (SipProvider.debugLogging)
			Log.d("Signup", "buildPacketForSendPasswordToOtherDevice");
		spData[index++] = 0;// message type
		spData[index++] = 92;
		index += 2;
		spData[index++] = 0;
		spData[index++] = 27;
		spData[index++] = (byte) ((phone.length >> 8) & 0xFF);
		spData[index++] = (byte) (phone.length & 0xFF);
		int j = 0;
		while (j < phone.length)
		{
			spData[index++] = phone[j];
			j++;
		}
		spData[index++] = 0;
		spData[index++] = 20;
		spData[index++] = (byte) ((pin.length >> 8) & 0xFF);
		spData[index++] = (byte) (pin.length & 0xFF);
		j = 0;
		while (j < pin.length)
		{
			spData[index++] = pin[j];
			j++;
		}
		String domainName = UserSession.getDomain();

		if (!TextUtils.isEmpty(domainName))
		{
			spData[index++] = 0;
			spData[index++] = -56;
			spData[index++] = 0;
			spData[index++] = (byte) domainName.getBytes().length;
			j = 0;
			while (j < domainName.getBytes().length)
			{
				spData[index++] = (byte) domainName.getBytes()[j];
				j++;
			}
		}
		spData[2] = (byte) ((index >> 8) & 0xFF);
		spData[3] = (byte) (index & 0xFF);

		return index;
	}

	/**
	 * Writes message type 3 with the phone from getPhone() as attribute 1. When a nonce has
	 * arrived, it also writes the nonce as attribute 5 and a hex digest as attribute 6. Indexes
	 * 0–7 are filled directly instead of through a cursor, so the first attribute header sits at
	 * fixed offsets 4–7 and its value starts at 8.
	 */
	private int buildRegistrationVerificationPacket(byte[] spData, String realPin)
	{
		int j;
		byte[] enterPin = dialerService.getPhone().getBytes();
		byte[] realPinData = realPin.getBytes();

		Log.d("Signup", "buildPacketForRegistrationVerification");
		spData[0] = 0;// message type
		spData[1] = 3;
		spData[4] = 0;// attribute type
		spData[5] = 1; // attribute type
		spData[6] = 0; // attribute length;
		spData[7] = (byte) enterPin.length; // attribute length
		int index = 8;
		for (j = 0; j < enterPin.length; j++)
		{
			spData[index++] = enterPin[j];
		}
		// Without a stored nonce, only the phone attribute is sent. The nonce is filled when
		// attribute 5 arrives in a status, ack or contact-list reply.
		if ((!passwordNonce.isEmpty()))
		{
			spData[index++] = 0; // attribute type
			spData[index++] = 5; // attribute type
			spData[index++] = 0; // attribute length;
			spData[index++] = (byte) passwordNonce.length; // attribute length
			for (j = 0; j < passwordNonce.length; j++)
			{
				spData[index++] = (byte) passwordNonce.getCharacterAt(j);
			}
			ByteArray requiredByteArray = new ByteArray(100);
			ByteArray tempData = new ByteArray(100);
			Log.d("Signup", "buildPacketForRegistrationVerification: keyAutoSignUp = " + passwordNonce + " sign up pin = " + dialerService.getTempPin());
			// The digest input is the nonce, then the temporary pin, then the realPin argument,
			// appended in that order. HexDigest.appendDigestHex writes its hex text into
			// requiredByteArray, whose length becomes the length of attribute 6. Changing the
			// order of the three parts changes the digest bytes.
			tempData.append(passwordNonce).append(dialerService.getTempPin()).append(realPin);
			HexDigest.appendDigestHex(requiredByteArray, tempData);
			spData[index++] = 0; // attribute type
			spData[index++] = 6; // attribute type
			spData[index++] = 0; // attribute length;
			spData[index++] = (byte) requiredByteArray.length; // attribute
																// length
			for (j = 0; j < requiredByteArray.length; j++, index++)
			{
				spData[index] = (byte) requiredByteArray.getCharacterAt(j);
			}
		}
		else
		{
			Log.d("Signup", "buildPacketForRegistrationVerification: empty key");
		}

		// the header carries the length without the 4 header bytes
		int length = index - 4;
		spData[2] = (byte) ((length >> 8) & 0xFF);
		// Only the low byte of the length is kept here, while byte 2 holds the high byte, so a
		// 300-byte body would store 0x01 and 0x2C.
		spData[3] = (byte) length;

		return index;
	}

	/**
	 * Scans the attributes of a message type 4 reply up to the end offset in bytes 2–3 and applies
	 * them. A nonce calls dialerService.onSmsAck and replaces passwordNonce, a phone fills
	 * phoneNumberBuffer, and an encrypted password fills encryptedPassword. Name, officer id,
	 * designation, office name and office id update the service when they are non-empty. Unknown
	 * attributes and zero-length ones are skipped by their length. The status stays -1 unless
	 * attribute 3 arrives, so a reply without a status is treated as a failure.
	 */
	private void parseSignupRequestStatusResponse(byte[] msgData)
	{
		int totalLength;
		ByteArray errorTypeByte = new ByteArray();
		ByteArray byteArray;
		totalLength = (msgData[2] & 0xFF) << 8 | (msgData[3] & 0xFF);
		int index = 4;
		int tempLength;
		int attributeType;
		int attributeLength;
		int status = -1;

		while (index < totalLength)
		{
			attributeType = (msgData[index++] & 0xFF) << 8 | (msgData[index++] & 0xFF);
			attributeLength = (msgData[index++] & 0xFF) << 8 | (msgData[index++] & 0xFF);
			Log.i("Signup", "parseSignupRequestStatusRespponse: attributeType: " + attributeType + " attributeLength: " + attributeLength);

			if (attributeType == 5 && attributeLength > 0)
			{
				dialerService.onSmsAck();
				passwordNonce.reset();
				passwordNonce.append(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got PASSWORD_NONCE: " + passwordNonce.toString());
			}
			else if (attributeType == 3 && attributeLength > 0)
			{
				// The status is read as two bytes whatever the attribute's declared length, so a
				// two-byte value is assumed; status 1 counts as success below.
				status = (msgData[index++] & 0xFF) << 8 | (msgData[index++] & 0xFF);
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got SIGN_UP_STATUS: " + status);
			}
			else if (attributeType == 25 && attributeLength > 0)
			{
				// The error text is kept only for the onSignupFailed call after the scan.
				errorTypeByte = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got ERROR_DESCRIPTION: " + errorTypeByte.toString());
			}
			else if (attributeType == 2 && attributeLength > 0)
			{
				// The plain password value is read past but not stored; only the encrypted form
				// from attribute 8 is used.
				byteArray = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got PASSWORD");
			}
			else if (attributeType == 1 && attributeLength > 0)
			{
				phoneNumberBuffer.reset();
				phoneNumberBuffer.append(msgData, index, attributeLength);
				index += attributeLength;
				Log.d("SIPProvider", "parseSignupRequestStatusRespponse: got PHONE_NUMBER: " + phoneNumberBuffer.toString());
			}
			else if (attributeType == 8 && attributeLength > 0)
			{
				encryptedPassword.reset();
				encryptedPassword.append(msgData, index, attributeLength);
				index += attributeLength;
				Log.d("SIPProvider", "parseSignupRequestStatusRespponse: got ENCRYPTED_PASSWORD");
			}
			else if (attributeType == 20 && attributeLength > 0)
			{
				byteArray = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got NAME: " + byteArray.toString());
				if (byteArray.length > 0)
				{
					dialerService.setFullName(byteArray.toString());
				}
			}
			else if (attributeType == 26 && attributeLength > 0)
			{
				byteArray = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got OFFICER_ID: " + byteArray.toString());
				if (byteArray.length > 0)
				{
					dialerService.setOfficerId(byteArray.toString());
				}
			}
			else if (attributeType == 21 && attributeLength > 0)
			{
				byteArray = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got DESIGNATION: " + byteArray.toString());
				if (byteArray.length > 0)
				{
					dialerService.setDesignation(byteArray.toString());
				}
			}
			else if (attributeType == 22 && attributeLength > 0)
			{
				byteArray = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got OFFICE_NAME: " + byteArray.toString());
				if (byteArray.length > 0)
				{
					dialerService.setOfficeName(byteArray.toString());
				}
			}
			else if (attributeType == 1 && attributeLength > 0)
			{
				byteArray = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (byteArray.length > 0)
				{
					dialerService.setPhone(byteArray.toString());
				}
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got PHONE_NUMBER: " + byteArray.toString());
			}
			else if (attributeType == 2 && attributeLength > 0)
			{
				byteArray = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got PASSWORD");
			}
			else if (attributeType == 29 && attributeLength > 0)
			{
				byteArray = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got OFFICE_ID: " + byteArray.toString());
				if (byteArray.length > 0)
				{
					dialerService.setOfficeId(byteArray.toString());
				}
			}
			else
			{
				tempLength = attributeLength;
				index += tempLength;
			}
		} // end while

		// On success, the password is decoded and stored only when attribute 8 came in; then
		// success is reported and SIP registration starts, in that order.
		if (status == 1)
		{
			if (!encryptedPassword.isEmpty())
			{
				encryptPasswordAndStore();
			}

			dialerService.onSignupSuccess();
			signallingChannel.startRegistration();
		}
		else
		{
			dialerService.onSignupFailed(errorTypeByte.toString());
		}
	}

	/**
	 * Handles a message type 5 reply. Unlike the status reply, status starts at 1, so a reply with
	 * no status attribute counts as accepted. encryptedPassword is cleared first, so a value from
	 * an earlier reply is never stored from this one. Attributes 40 and 1 both refill
	 * phoneNumberBuffer, and whichever comes later is kept.
	 */
	private void parseSignupAckResponse(byte[] msgData)
	{
		int totalLength;
		totalLength = (msgData[2] & 0xFF) << 8 | (msgData[3] & 0xFF);
		int index = 4;
		int tempLength;
		int attributeType;
		int attributeLength;
		int status = 1;
		encryptedPassword.reset();
		ByteArray errorTypeByte = new ByteArray();
		while (index < totalLength)
		{
			attributeType = (msgData[index++] & 0xFF) << 8 | (msgData[index++] & 0xFF);
			attributeLength = (msgData[index++] & 0xFF) << 8 | (msgData[index++] & 0xFF);

			Log.i("Signup", "parseSignupACKResponse : AttubuteType: " + attributeType + " AttubuteLength: " + attributeLength);

			if (attributeType == 5 && attributeLength > 0)
			{
				dialerService.onSmsAck();
				passwordNonce.reset();
				passwordNonce.append(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupACKResponse: got PASSWORD_NONCE: " + passwordNonce.toString());
			}
			else if (attributeType == 8 && attributeLength > 0)
			{
				encryptedPassword.reset();
				encryptedPassword.append(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupACKResponse: got ENCRYPTED_PASSWORD");
			}
			else if (attributeType == 40 && attributeLength > 0)
			{
				// Value bytes are appended one at a time while index advances in the loop header,
				// so index ends just past the value.
				phoneNumberBuffer.reset();
				for (int i = 0; i < attributeLength; i++, index++)
				{
					phoneNumberBuffer.appendByte(msgData[index]);
				}
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupACKResponse: got ACTUAL_PIN: " + phoneNumberBuffer.toString());
			}
			else if (attributeType == 1 && attributeLength > 0)
			{
				phoneNumberBuffer.reset();
				for (int i = 0; i < attributeLength; i++, index++)
				{
					phoneNumberBuffer.appendByte(msgData[index]);
				}
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupACKResponse: got PHONE_NUMBER: " + phoneNumberBuffer.toString());
			}
			else if (attributeType == 3 && attributeLength > 0)
			{
				status = (msgData[index++] & 0xFF) << 8 | (msgData[index++] & 0xFF);
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupACKResponse: got SIGN_UP_STATUS: " + status);
			}

			else if (attributeType == 25 && attributeLength > 0)
			{
				errorTypeByte = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got ERROR_DESCRIPTION: " + errorTypeByte.toString());
			}
			else if (attributeType == 2 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got PASSWORD");
			}
			else if (attributeType == 20 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got NAME: " + temp.toString());
				if (temp.length > 0)
				{
					dialerService.setFullName(temp.toString());
				}
			}
			else if (attributeType == 26 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got OFFICER_ID: " + temp.toString());
				if (temp.length > 0)
				{
					dialerService.setOfficerId(temp.toString());
				}
			}
			else if (attributeType == 21 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got DESIGNATION: " + temp.toString());
				if (temp.length > 0)
				{
					dialerService.setDesignation(temp.toString());
				}
			}
			else if (attributeType == 1 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got PHONE_NUMBER: " + temp.toString());
				if (temp.length > 0)
				{
					dialerService.setPhone(temp.toString());
				}
			}
			else if (attributeType == 22 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got OFFICE_NAME: " + temp.toString());
				if (temp.length > 0)
				{
					dialerService.setOfficeName(temp.toString());
				}
			}
			else if (attributeType == 2 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got PASSWORD");
			}
			else if (attributeType == 29 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(msgData, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseSignupRequestStatusRespponse: got OFFICE_ID: " + temp.toString());
				if (temp.length > 0)
				{
					dialerService.setOfficeId(temp.toString());
				}
			}

			else
			{
				tempLength = attributeLength;
				index += tempLength;
			}
		} // end while
		// Setting profileUpdateInProgress stops any running AdvanceSearchWatcher from broadcasting
		// its result and, for label searches, from resending; sendAdvanceSearchRequest and
		// sendLabelSearchRequest clear it again.
		profileUpdateInProgress = true;
		// Success needs both an encrypted password and a nonce before anything is stored or
		// reported. A successful status without them makes no success callback but still requests
		// all info by pin below.
		if (status != 1)
		{
			dialerService.onSignupFailed(errorTypeByte.toString());
		}
		else if (!encryptedPassword.isEmpty() && !passwordNonce.isEmpty())
		{
			encryptPasswordAndStore();
			dialerService.onSignupSuccess();
		}
		if (status == 1)
		{
			Log.v("AllInfoByPin", "Sending sendAllInfoByPinRequest");
			sendAllInfoByPinRequest();
		}
	}

	/**
	 * Decodes encryptedPassword in place by XOR-ing every byte first with the nonce and then with
	 * the phone bytes, each repeated cyclically. The phone bytes come from phoneNumberBuffer when
	 * a reply carried one, and otherwise from dialerService.getPhone(). For example, a byte 0x41
	 * with nonce byte 0x03 and phone byte 0x31 gives 0x41^0x03 = 0x42, then 0x42^0x31 = 0x73.
	 * passwordNonce and the phone must be non-empty, because their lengths are used as the
	 * modulus.
	 */
	private void encryptPasswordAndStore()
	{
		byte[] phoneBytes = null;
		if (phoneNumberBuffer.isEmpty())
		{
			phoneBytes = dialerService.getPhone().getBytes();
		}
		else
		{
			phoneBytes = phoneNumberBuffer.getBytes();
		}
		for (int i = 0; i < encryptedPassword.length; i++)
		{

			encryptedPassword.arr[i] = (byte) (encryptedPassword.arr[i] & 0xff);
			encryptedPassword.arr[i] = (byte) (encryptedPassword.arr[i] ^ passwordNonce.arr[i % passwordNonce.length]);
		}

		for (int i = 0; i < encryptedPassword.length; i++)
		{
			encryptedPassword.arr[i] = (byte) (encryptedPassword.arr[i] & 0xff);
			encryptedPassword.arr[i] = (byte) (encryptedPassword.arr[i] ^ phoneBytes[i % phoneBytes.length]);
		}
		// The credential key is always taken from phoneNumberBuffer, even when the XOR above used
		// getPhone().
		String passwordKey = phoneNumberBuffer.toString();
		dialerService.setCredentials(passwordKey, encryptedPassword.toString());
	}

	/**
	 * Writes message type 20, which starts or restarts a contact-list sync. It holds attribute 40
	 * with the first argument (the watcher and parser pass getPhone()), and once a nonce is known,
	 * attribute 5 with the nonce and attribute 6 with the hex digest of nonce, temporary pin and
	 * realPassword. The domain follows when it is set, and the header receives the full index,
	 * header included. Without a nonce, the request carries only the pin attribute and the domain.
	 */
	public final int buildSignupPinPacket(byte[] spData, String realPin, String realPassword)
	{
		int index = 0;
		spData[index++] = 0;
		spData[index++] = 20;
		index += 2;
		spData[index++] = 0;
		spData[index++] = 40;
		byte[] temp = realPin.getBytes();

		spData[index++] = 0;
		spData[index++] = (byte) temp.length;
		int j = 0;
		while (j < temp.length)
		{
			spData[index++] = temp[j];
			j++;
		}
		if (!passwordNonce.isEmpty())
		{
			spData[index++] = 0; // attribute type
			spData[index++] = 5; // attribute type
			spData[index++] = 0; // attribute length;
			spData[index++] = (byte) passwordNonce.length; // attribute length
			for (j = 0; j < passwordNonce.length; j++)
			{
				spData[index++] = (byte) passwordNonce.getCharacterAt(j);
			}
			ByteArray digestArray = new ByteArray(100);
			ByteArray tempData = new ByteArray(300);
			tempData.append(passwordNonce).append(dialerService.getTempPin()).append(realPassword);
			HexDigest.appendDigestHex(digestArray, tempData);
			spData[index++] = 0; // attribute type
			spData[index++] = 6; // attribute type
			spData[index++] = 0; // attribute length;
			spData[index++] = (byte) digestArray.length; // attribute length
			for (j = 0; j < digestArray.length; j++)
			{
				spData[index++] = (byte) digestArray.getCharacterAt(j);
			}
		}
		String domain = UserSession.getDomain();
		if (!TextUtils.isEmpty(domain))
		{
			spData[index++] = 0;
			spData[index++] = -56;
			spData[index++] = 0;
			spData[index++] = (byte) domain.getBytes().length;
			j = 0;
			while (j < domain.getBytes().length)
			{
				spData[index++] = (byte) domain.getBytes()[j];
				j++;
			}
		}
		spData[2] = (byte) ((index >> 8) & 0xFF);
		spData[3] = (byte) index;
		return index;
	}

	/**
	 * Timestamp id of the latest update-profile request; UpdateProfileRetryTask keeps resending
	 * only while its own id still matches.
	 */
	long updateProfileRequestId;
	/**
	 * Receiver for message types 97 and 99; processResponse skips those replies while it is null.
	 */
	ImHistoryFetcher advanceCallback;
	/**
	 * Search text of the latest update-profile request, reused by every retry.
	 */
	String updateProfileKey;
	/**
	 * Set by parseSignupAckResponse and cleared by sendAdvanceSearchRequest and
	 * sendLabelSearchRequest. While it is set, AdvanceSearchWatcher neither resends label searches
	 * nor broadcasts its final result.
	 */
	boolean profileUpdateInProgress = false;

	/**
	 * Per-sync packet bookkeeping, replaced by each sendContactListRequest. size and checked come
	 * from the first total-count attribute, index holds the highest sequence seen, and lock guards
	 * the sequence and flag updates.
	 */
	ItemSelection contactListState;
	Thread contactListThread;
	/**
	 * contactListRequestId is overwritten by each new ContactListWatcher, so an older watcher sees
	 * a mismatch at its next wake-up and stops.
	 */
	ContactListWatcher contactListWatcher;
	long contactListRequestId;
	/**
	 * Contacts parsed from normal packets and from re-requested packets. Each list is written to
	 * the database and cleared when a packet with a new sequence number completes.
	 */
	ArrayList<ContactEntry> foundContacts;
	ArrayList<ContactEntry> missingContacts;

	/**
	 * Starts a contact-list sync. It sets up fresh bookkeeping, an empty pin set and empty lists,
	 * then sends a type 20 request built by buildSignupPinPacket. A ContactListWatcher thread
	 * follows, which retries and finally prunes and reloads contacts. The state is reset before
	 * the send so that a fast reply already finds the new contactListState.
	 */
	public final void sendContactListRequest(String phoneNumber, String realPassword)
	{
		int length;
		DatagramPacket packet;

		try
		{
			contactListState = new ItemSelection();
			synchronized (actualPins)
			{
				actualPins.clear();
			}
			foundContacts = new ArrayList<ContactEntry>();
			missingContacts = new ArrayList<ContactEntry>();

			byte[] spData = new byte[1000];

			length = buildSignupPinPacket(spData, phoneNumber, realPassword);
			packet = new DatagramPacket(spData, length);

			Log.w("sendContactListRequest", " to: " + signallingChannel.autoSignupAddress);
			signallingChannel.sendSignupPacket(packet);

			// The watcher's constructor writes its timestamp into contactListRequestId, which ends
			// any watcher from an earlier request at its next wake-up.
			contactListWatcher = new ContactListWatcher(System.currentTimeMillis());
			contactListThread = new Thread(contactListWatcher);
			contactListThread.start();

			contactListInProgress = true;
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Retries and completes one contact-list sync. Every five seconds, for at most six retry
	 * rounds, it either resends the whole request when no total count has arrived (stopping if the
	 * network is down), or asks with sendSignupWithPassword for each position that
	 * contactListState.getCheckedPositions returns. It stops when that list is empty or when a
	 * newer request has replaced it. A parser's interrupt only cuts the current sleep short,
	 * because the sleep's exception is ignored.
	 */
	final class ContactListWatcher implements Runnable
	{
		long requestId;

		public ContactListWatcher(long currentRequestID)
		{
			requestId = currentRequestID;
			contactListRequestId = currentRequestID;
		}

		@Override
		public final void run()
		{
			boolean flag = true;
			int counter = 0;
			while (flag && counter < 6)
			{
				try
				{
					Thread.sleep(5000L);
				}
				catch (Exception e)
				{
				}
				try
				{
					if (requestId != contactListRequestId)
					{
						flag = false;
						continue;
					}
					// checked stays null until the first total-count attribute of this sync has
					// been parsed.
					if (contactListState.checked != null)
					{
						Log.v("MissingContactPackets", "Got response: Total Packet Count: " + contactListState.size);
						ArrayList<Integer> nonReceivedIndexes = contactListState.getCheckedPositions();
						if (nonReceivedIndexes.size() > 0)
						{
							Log.v("MissingContactPackets", "Got some missing packets : " + nonReceivedIndexes.size());
							for (int index : nonReceivedIndexes)
							{
								try
								{
									// Missing-packet requests go out about 20 ms apart, each
									// naming its position as decimal text.
									Thread.sleep(20L);
								}
								catch (Exception e)
								{
								}
								sendSignupWithPassword(dialerService.getPhone(), dialerService.getPassword(), String.valueOf(index));
								Log.v("MissingContactPackets", "sending missing packet request for : " + index);
							}
							counter++;
						}
						else
						{
							flag = false;
						}
					}
					else
					{
						Log.v("MissingContactPackets", "Did not got response yet");
						counter++;
						// Without a total count yet, a lost network ends the watcher early;
						// otherwise the whole request is sent again with the stored phone and
						// password.
						if (!DialerUtils.isNetworkConnected(dialerService))
						{
							flag = false;
						}
						else
						{
							Log.v("MissingContactPackets", "Sending Search contact request again");
							byte[] data = new byte[1000];
							int data_length = buildSignupPinPacket(data, dialerService.getPhone(), dialerService.getPassword());
							DatagramPacket packet = new DatagramPacket(data, data_length);
							signallingChannel.sendSignupPacket(packet);
						}
					}
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			// The 15-second pause lets packets that arrive during it still add pins before the
			// copy below is taken.
			try
			{
				Thread.sleep(15000L);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
			UserSession.setLastSyncTime((System.currentTimeMillis()));
			// The pins are copied under the set's lock. Contacts missing from that copy are
			// deleted only when getCheckedPositions is empty, and the reload broadcast carries
			// every collected pin. With no pins collected, nothing is deleted or broadcast.
			synchronized (actualPins)
			{
				HashSet<String> actualPinsCall = new HashSet<String>(actualPins);
				if (actualPinsCall.size() > 0)
				{
					if (contactListState.getCheckedPositions().size() == 0)
					{
						DataHelper.getInstance(dialerService).deleteContactsNotIn(actualPinsCall);
					}
					String[] pins = actualPinsCall.toArray(new String[actualPinsCall.size()]);
					DialerService s = signallingChannel.getDialerService();
					Intent intent = new Intent("reload_contacts_action");
					intent.putExtra("reload_contacts", pins);
					LocalBroadcastManager.getInstance(s).sendBroadcast(intent);
				}
			}
		}

	}

	/**
	 * Requests one more contact-list packet, message type 31. Attribute 33 holds the third
	 * argument as text (the watcher passes a position) and attribute 40 the phone. When a nonce is
	 * known, the nonce and the digest of nonce, temporary pin and realPassword follow, and then
	 * the domain. The header and the datagram length both equal the full index, and any exception,
	 * including overrunning the buffer, is printed and the request is dropped.
	 */
	public final void sendSignupWithPassword(String phoneNumber, String realPassword, String contactListLength)
	{
		try
		{
			byte[] spData = new byte[1000];
			int index = 0;
			spData[index++] = 0; // message type
			spData[index++] = 31;

			index += 2;
			spData[index++] = 0; // attribute type
			spData[index++] = 33; // attribute type

			byte[] temp = contactListLength.getBytes();

			spData[index++] = 0; // attribute length
			spData[index++] = (byte) contactListLength.getBytes().length; // attribute
																			// length
			int j = 0;
			while (j < temp.length)
			{
				spData[index++] = temp[j];
				j++;
			}
			byte[] phone = phoneNumber.getBytes();
			spData[index++] = 0;
			spData[index++] = 40;
			spData[index++] = 0;
			spData[index++] = (byte) phone.length;
			int k = 0;
			while (k < phone.length)
			{
				spData[index++] = phone[k];
				k++;
			}
			if (!passwordNonce.isEmpty())
			{
				spData[index++] = 0; // attribute type
				spData[index++] = 5; // attribute type
				spData[index++] = 0; // attribute length;
				spData[index++] = (byte) passwordNonce.length; // attribute
																// length
				k = 0;
				while (k < passwordNonce.length)
				{
					spData[index++] = (byte) passwordNonce.getCharacterAt(k);
					k++;
				}
				ByteArray digest = new ByteArray(100);
				ByteArray digestArray = new ByteArray(300);
				digestArray.append(passwordNonce).append(dialerService.getTempPin()).append(realPassword);

				HexDigest.appendDigestHex(digest, digestArray);
				spData[index++] = 0; // attribute type
				spData[index++] = 6;
				spData[index++] = 0; // attribute length;
				spData[index++] = (byte) digest.length; // attribute length
				k = 0;
				while (k < digest.length)
				{
					spData[index++] = (byte) digest.getCharacterAt(k);
					k++;
				}
			}
			String domain = UserSession.getDomain();

			if (!TextUtils.isEmpty(domain))
			{
				spData[index++] = 0;
				spData[index++] = -56;
				spData[index++] = 0;
				spData[index++] = (byte) domain.getBytes().length;
				int a = 0;
				while (a < domain.getBytes().length)
				{
					spData[index++] = (byte) domain.getBytes()[a];
					a++;
				}
			}
			spData[2] = (byte) ((index >> 8) & 0xFF);
			spData[3] = (byte) index;

			DatagramPacket packet = new DatagramPacket(spData, index);
			signallingChannel.sendSignupPacket(packet);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses one contact-list packet, message type 21. A non-empty nonce in the packet is answered
	 * by sending a new type 20 request that carries it. Otherwise the attributes build up one
	 * contact at a time, and the total count and sequence update contactListState. Once the whole
	 * packet has been read, a sequence not seen before saves the gathered contacts, marks that
	 * sequence received and interrupts the watcher.
	 */
	private void parseContactListResponse(byte[] spdata)
	{
		int index;
		int totalLength;
		int tempLength;
		int attributeType;
		int attributeLength;
		String name = null, pin = null, designation = null, offName = null, phoneNumber = null, emailToVerify = null, imageHash = null, imageID = null;
		int signup_status = -1;
		int currentSequence = 1;
		index = 4;
		totalLength = (spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF);
		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 5 && attributeLength > 0)
			{
				passwordNonce.reset();
				passwordNonce.append(spdata, index, attributeLength);
				index += attributeLength;
				Log.v("SignupManager", "processContactListResponse PASSWORD_NONCE: " + passwordNonce);
				// Returning here leaves any later attributes of this packet unread and the watcher
				// not interrupted.
				if (passwordNonce.length > 0)
				{
					byte[] spData = new byte[1000];
					int length = buildSignupPinPacket(spData, dialerService.getPhone(), dialerService.getPassword());
					DatagramPacket dp = new DatagramPacket(spData, length);
					signallingChannel.sendSignupPacket(dp);
					return;
				}
			}
			else if (attributeType == 23 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;

				// Only the first total count of a sync sets size and allocates checked. A negative
				// count gives an empty array, which the save step below treats as nothing to mark.
				if (!contactListState.changed)
				{
					contactListState.size = temp.toInteger();
					contactListState.changed = true;
					if (contactListState.checked == null)
					{
						Log.v("nazmul", "--------ContactUtil---------- " + contactListState.size + " ------------------");
						contactListState.checked = new boolean[Math.max(0, contactListState.size)];
					}
				}
				Log.v("SignupManager", "processContactListResponse TOTAL_PACKET_COUNT: " + temp);
			}
			else if (attributeType == 24 && attributeLength > 0)
			{
				ByteArray currentListLength = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				Log.v("SignupManager", "processContactListResponse MissingContactPackets CURRENT_PACKET_SEQ: " + currentListLength);

				// contactListState.index only grows: a packet with sequence 3 arriving after
				// sequence 5 leaves it at 5. currentSequence keeps this packet's own number for
				// the save step.
				synchronized (contactListState.lock)
				{
					currentSequence = currentListLength.toInteger();
					if (contactListState.index < currentSequence)
					{
						contactListState.index = currentSequence;
					}
				}

			}
			else if (attributeType == 1)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				phoneNumber = temp.toString();
				Log.v("SignupManager", "processContactListResponse PHONE_NUMBER: " + temp);
			}
			else if (attributeType == 20)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				name = temp.toString();
				Log.v("SignupManager", "processContactListResponse NAME: " + temp);
			}
			else if (attributeType == 21)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				designation = temp.toString();
				Log.v("SignupManager", "processContactListResponse Designation: " + temp);
			}

			else if (attributeType == 22)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				offName = temp.toString();
				Log.v("SignupManager", "processContactListResponse OFFICE_NAME: " + temp);
			}

			else if (attributeType == 40)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				pin = temp.toString();
				synchronized (actualPins)
				{
					actualPins.add(pin);
				}
				Log.v("SignupManager", "processContactListResponse ACTUAL_PIN: " + temp);
			}
			else if (attributeType == 38)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				emailToVerify = temp.toString();
				Log.v("SignupManager", "processContactListResponse EMAIL_TO_VERIFY: " + temp);
			}
			else if (attributeType == 53)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				imageID = temp.toString();
				Log.v("SignupManager", "processContactListResponse PROFILE_PICTURE: " + temp);
			}
			else if (attributeType == 54)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				imageHash = temp.toString();
				Log.v("SignupManager", "processContactListResponse PROFILE_HASH: " + temp);
			}
			else if (attributeType == 170)
			{
				// The signup status is always read as two bytes, whatever the attribute length
				// says.
				signup_status = ((spdata[index++] & 0xFF) << 8) | (spdata[index++] & 0xFF);
				Log.v("SignupManager", "processContactListResponse ISSINGED_UP: " + signup_status);
			}
			else
			{
				tempLength = attributeLength;
				index += tempLength;
			}

			// A contact is complete once phone, name, designation, office name, pin, image id and
			// image hash have all arrived; for the LGED brand, a signup status and the email must
			// be present too. The fields then reset for the next contact in the same packet, so
			// the attributes of one contact must all arrive before the next contact starts.
			if ((phoneNumber != null && name != null && designation != null && offName != null && pin != null && imageID != null && imageHash != null && ServerConfig.brand != DialerService.DialerBrand.LGED) || (phoneNumber != null && name != null && designation != null && offName != null
					&& pin != null && imageID != null && imageHash != null && ServerConfig.brand == DialerService.DialerBrand.LGED && signup_status != -1 && emailToVerify != null))
			{
				String groupName = "";
				ContactEntry tempContactInfo = new ContactEntry(groupName, phoneNumber, name, designation, offName, pin, imageID, imageHash, emailToVerify, signup_status);
				// For the POLICE brand, an entry named "Batch Less Pin" (trimmed, any case) is not
				// added. Its pin is already in actualPins, though, and its picture is still
				// fetched below.
				if (tempContactInfo.name.trim().equalsIgnoreCase("Batch Less Pin") && ServerConfig.brand == DialerService.DialerBrand.POLICE)
				{
					Log.w("SignupManager", "processContactListResponse Batch Less Pin");
				}
				else
				{
					Log.v("isContactTableEmpty", "table empty");
					foundContacts.add(tempContactInfo);
					Log.i("SignupManager", "processContactListResponse ContactInfo : " + tempContactInfo);
				}

				// The picture is fetched only when the hash text is non-empty, keyed by the
				// contact's pin.
				if (imageHash.length() > 0)
					dialerService.downloadGroupPicture(pin, imageHash);
				name = phoneNumber = designation = offName = pin = imageID = imageHash = null;
				signup_status = -1;
			}
		} // end while

		// The save happens once per sequence: a valid, unmarked sequence writes foundContacts for
		// the user's phone, marks checked[sequence - 1] and wakes the watcher. With a total of 4,
		// sequence 2 marks checked[1], while sequences 0 and 5 are out of range and change
		// nothing.
		synchronized (contactListState.lock)
		{
			if ((contactListState.checked != null) && (contactListState.checked.length > 0) && currentSequence >= 1 && currentSequence <= contactListState.checked.length && !contactListState.checked[currentSequence - 1])
			{
				DataHelper.getInstance(dialerService.getApplicationContext()).saveContacts(foundContacts, dialerService.getPhone());
				foundContacts.clear();
				Log.v("isContactTableEmpty", "table empty so entering each item");
				contactListState.checked[currentSequence - 1] = true;
				contactListThread.interrupt();
			}
		}
	}

	/**
	 * Handles re-requested packets, message type 32, like parseContactListResponse, except that
	 * the sequence comes from attribute 33, there is no nonce or total-count handling, and
	 * contacts gather in missingContacts. It relies on a normal packet's total count having
	 * allocated contactListState.checked; otherwise nothing is saved.
	 */
	private void parseMissingContactListResponse(byte[] spdata)
	{
		int index;
		int totalLength;
		int tempLength;
		int attributeType;
		int attributeLength;
		String name = null, pin = null, designation = null, offName = null, phoneNumber = null, emailToVerify = null, imageHash = null, imageID = null;
		int signup_status = -1;
		int currentSequence = 1;
		index = 4;
		totalLength = (spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF);

		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 33 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				synchronized (contactListState.lock)
				{
					currentSequence = temp.toInteger();
					if (contactListState.index < currentSequence)
					{
						contactListState.index = currentSequence;
					}
				}
				Log.v("SignupManager", "processContactListResponseMissing  MISSING_PACKET_NO: " + temp);

			}
			else if (attributeType == 1)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				phoneNumber = temp.toString();
				Log.v("SignupManager", "processContactListResponseMissing PHONE_NUMBER: " + temp);
			}

			else if (attributeType == 20)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				name = temp.toString();
				Log.v("SignupManager", "processContactListResponseMissing NAME: " + temp);
			}
			else if (attributeType == 21)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				designation = temp.toString();
				Log.v("SignupManager", "processContactListResponseMissing Designation: " + temp);
			}

			else if (attributeType == 22)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				offName = temp.toString();
				Log.v("SignupManager", "processContactListResponseMissing OFFICE_NAME: " + temp);
			}

			else if (attributeType == 40)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				pin = temp.toString();
				synchronized (actualPins)
				{
					actualPins.add(pin);
				}
				Log.v("SignupManager", "processContactListResponseMissing ACTUAL_PIN: " + temp);
			}
			else if (attributeType == 38)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				emailToVerify = temp.toString();
				Log.v("SignupManager", "processContactListResponseMissing EMAIL_TO_VERIFY: " + temp);
			}
			else if (attributeType == 53)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				imageID = temp.toString();
				Log.v("SignupManager", "processContactListResponseMissing PROFILE_PICTURE: " + temp);
			}
			else if (attributeType == 54)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				imageHash = temp.toString();
				Log.v("SignupManager", "processContactListResponseMissing PROFILE_HASH: " + temp);
			}
			else if (attributeType == 170)
			{
				signup_status = ((spdata[index++] & 0xFF) << 8) | (spdata[index++] & 0xFF);
				Log.v("SignupManager", "processContactListResponseMissing ISSINGED_UP: " + signup_status);
			}

			else
			{
				tempLength = attributeLength;
				index += tempLength;
			}

			if ((phoneNumber != null && name != null && designation != null && offName != null && pin != null && imageID != null && imageHash != null && ServerConfig.brand != DialerService.DialerBrand.LGED) || (phoneNumber != null && name != null && designation != null && offName != null
					&& pin != null && imageID != null && imageHash != null && ServerConfig.brand == DialerService.DialerBrand.LGED && signup_status != -1 && emailToVerify != null))
			{
				String groupName = "";
				ContactEntry tempContactInfo = new ContactEntry(groupName, phoneNumber, name, designation, offName, pin, imageID, imageHash, emailToVerify, signup_status);
				if (tempContactInfo.name.trim().equalsIgnoreCase("Batch Less Pin") && ServerConfig.brand == DialerService.DialerBrand.POLICE)
				{
					Log.w("SignupManager", "processContactListResponseMissing Batch Less Pin");
				}
				else
				{
					Log.v("isContactTableEmpty", "table empty missing");
					missingContacts.add(tempContactInfo);
					Log.i("SignupManager", "processContactListResponseMissing ContactInfo : " + tempContactInfo);
				}

				if (imageHash.length() > 0)
					dialerService.downloadGroupPicture(pin, imageHash);
				name = phoneNumber = designation = offName = pin = imageID = imageHash = null;
				signup_status = -1;
			}
		} // end while

		synchronized (contactListState.lock)
		{
			if (contactListState.checked != null && contactListState.checked.length > 0 && currentSequence >= 1 && currentSequence <= contactListState.checked.length && !contactListState.checked[currentSequence - 1])
			{
				DataHelper.getInstance(dialerService.getApplicationContext()).saveContacts(missingContacts, dialerService.getPhone());
				missingContacts.clear();
				Log.v("isContactTableEmpty", "table empty so entering each missing item");
				contactListState.checked[currentSequence - 1] = true;
				contactListThread.interrupt();
			}
		}
	}

	/**
	 * Writes a directory search request, message type 33, with the query as attribute 20 only when
	 * the query is non-empty, followed by the domain. It is static, so the watcher can rebuild it
	 * from searchQuery. The header stores the full index: a 5-byte query and no domain give 4 + 4
	 * + 5 = 13.
	 */
	public static int buildSearchContactPacket(byte[] spData, String searchQuery)
	{
		int index = 0;
		spData[index++] = 0;
		spData[index++] = 33;
		index += 2;
		if (searchQuery.length() > 0)
		{
			spData[index++] = 0; // attribute type
			spData[index++] = 20; // attribute type
			byte[] temp = searchQuery.getBytes();
			spData[index++] = 0;
			spData[index++] = (byte) temp.length;
			int j = 0;
			while (j < temp.length)
			{
				spData[index++] = temp[j];
				j++;
			}
		}
		String domain = UserSession.getDomain();
		if (!TextUtils.isEmpty(domain))
		{
			spData[index++] = 0;
			spData[index++] = -56;
			spData[index++] = 0;
			spData[index++] = (byte) domain.getBytes().length;
			int j = 0;
			while (j < domain.getBytes().length)
			{
				spData[index++] = (byte) domain.getBytes()[j];
				j++;
			}
		}
		spData[2] = (byte) ((index >> 8) & 0xFF);
		spData[3] = (byte) index;
		return index;
	}

	/**
	 * Starts a directory search. The watcher is created first, so searchContactRequestId moves to
	 * the new id before any reply. Then a fresh SearchContactUtil and the query are stored for the
	 * parsers and retries, and only after that is the request sent and the watcher thread started.
	 */
	public final void sendSearchContactRequest(String searchText)
	{
		try
		{
			Log.v("sendLabelRequest", "sendSearchContactRequest " + searchText);
			searchContactWatcher = new SearchContactWatcher(System.currentTimeMillis());
			searchContactUtil = new SearchContactUtil();
			searchQuery = searchText;
			byte[] spData = new byte[1000];
			int data_length = buildSearchContactPacket(spData, searchText);
			DatagramPacket packet = new DatagramPacket(spData, data_length);
			signallingChannel.sendSignupPacket(packet);
			searchContactThread = new Thread(searchContactWatcher);
			searchContactThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Asks again for one search result packet, message type 35. It carries the query as attribute
	 * 20 when non-empty, the 1-based sequence as text in attribute 33, and then the domain.
	 */
	public final void sendMissingSearchContactRequest(String searchText, String packetSeq)
	{
		try
		{
			Log.v("searchContactFlag", "sending missing request for " + packetSeq);
			byte[] spData = new byte[1000];
			int index = 0;
			spData[index++] = 0; // message type
			spData[index++] = 35;
			index += 2;

			if (searchText.length() > 0)
			{
				spData[index++] = 0; // attribute type
				spData[index++] = 20; // attribute type
				byte[] temp = searchText.getBytes();
				spData[index++] = 0; // attribute length;
				spData[index++] = (byte) temp.length; // attribute length
				int j = 0;
				while (j < temp.length)
				{
					spData[index++] = temp[j];
					j++;
				}

			}
			spData[index++] = 0; // attribute type
			spData[index++] = 33; // attribute type

			byte[] temp = packetSeq.getBytes();
			spData[index++] = 0; // attribute length
			spData[index++] = (byte) temp.length; // attribute length
			int j = 0;
			while (j < temp.length)
			{
				spData[index++] = temp[j];
				j++;
			}

			String domain = UserSession.getDomain();

			if (!TextUtils.isEmpty(domain))
			{
				spData[index++] = 0;
				spData[index++] = -56;
				spData[index++] = 0;
				spData[index++] = (byte) domain.getBytes().length;
				int a = 0;
				while (a < domain.getBytes().length)
				{
					spData[index++] = (byte) domain.getBytes()[a];
					a++;
				}
			}
			spData[2] = (byte) ((index >> 8) & 0xFF);
			spData[3] = (byte) index;

			DatagramPacket packet = new DatagramPacket(spData, index);
			signallingChannel.sendSignupPacket(packet);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Parses one search result packet, message type 34, adding each complete contact (phone, name,
	 * designation, office name, pin) to searchContactUtil.results unless an equal entry is already
	 * there. The first total count allocates one flag per packet. Each new sequence is marked, the
	 * results are re-sorted by name ignoring case and counted, and once every packet has been
	 * counted the results are saved and the watcher is told to stop. A total of 0, or no total at
	 * all, saves the results at once.
	 */
	private void parseSearchContactResponse(byte[] spdata)
	{
		int totalLength;
		int tempLength;
		int attributeType;
		int attributeLength;
		String name = null, pin = null, designation = null, offName = null, phoneNumber = null;
		int currentSequence = 1;
		int index = 4;
		totalLength = ((spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF));

		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 23 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				// selectedIndex holds the total packet count and is set once per search;
				// totalCount below tracks the highest sequence seen.
				if (!searchContactUtil.isLoaded)
				{
					searchContactUtil.selectedIndex = temp.toInteger();
					searchContactUtil.isLoaded = true;
					if (searchContactUtil.selection == null)
					{
						searchContactUtil.selection = new boolean[Math.max(0, searchContactUtil.selectedIndex)];
					}
				}
				Log.v("nazmul", "TOTAL PACKET COUNT: " + temp.toInteger());
			}
			else if (attributeType == 24 && attributeLength > 0)
			{
				ByteArray currentListLength = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				synchronized (searchContactUtil.lock)
				{
					currentSequence = currentListLength.toInteger();
					if (searchContactUtil.totalCount < currentSequence)
					{
						searchContactUtil.totalCount = currentSequence;
					}
				}
				Log.v("nazmul", "CURRENT PACKET SEQ: " + currentListLength.toString());
			}
			else if (attributeType == 1)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				phoneNumber = temp.toString();

				Log.v("nazmul", "PHONE_NUMBER: " + phoneNumber + " " + (phoneNumber == null));
			}
			else if (attributeType == 20)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				name = temp.toString().trim(); // clear white spaces
				Log.v("nazmul", "NAME: " + name + " " + (name == null));

			}
			else if (attributeType == 21)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				designation = temp.toString().trim();
				Log.v("nazmul", "DESIGNATION: " + designation + " " + (designation == null));
			}

			else if (attributeType == 22)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				offName = temp.toString();
				Log.v("nazmul", "OFFICE_NAME: " + offName + " " + (offName == null));
			}

			else if (attributeType == 40)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				pin = temp.toString();
				synchronized (actualPins)
				{
					actualPins.add(pin);
				}
				Log.v("nazmul", "ACTUAL_PIN: " + pin + " " + (pin == null));
			}

			else
			{
				tempLength = attributeLength;
				index += tempLength;
			}
			if (phoneNumber != null && name != null && designation != null && offName != null && pin != null)
			{
				ContactEntry tempContactInfo = new ContactEntry("", phoneNumber, name, designation, offName, pin, "", "");
				if (!searchContactUtil.results.contains(tempContactInfo))
				{
					Log.v("nazmul", "Creating search contactEntry");
					searchContactUtil.results.add(tempContactInfo);
				}
				phoneNumber = name = designation = offName = pin = null; // reset
																			// for
																			// new
																			// packet
			}
		}
		// With a total of 3, packets 1 and 3 raise receivedCount to 2, isRunning stays true and
		// the watcher asks for packet 2; when packet 2 arrives, the count reaches 3 and the
		// results are saved. A duplicate or out-of-range sequence returns before the watcher is
		// interrupted.
		synchronized (searchContactUtil.lock)
		{
			if (searchContactUtil.selectedIndex == 0)
			{
				if (SipProvider.debugLogging)
					Log.d("Signup", "Creating contact from search result gcm");
				DataHelper.getInstance(dialerService).saveContacts(searchContactUtil.results, dialerService.getPhone());
				searchContactWatcher.isRunning = false;
			}
			else
			{
				if (searchContactUtil.selection.length <= 0)
					return;
				if (currentSequence < 1 || currentSequence > searchContactUtil.selection.length)
					return;
				if (searchContactUtil.selection[currentSequence - 1])
					return;
				searchContactUtil.selection[currentSequence - 1] = true;
				Collections.sort(searchContactUtil.results, contactComparator);
				searchContactUtil.receivedCount++;

				if (searchContactUtil.receivedCount == searchContactUtil.selectedIndex)
				{
					searchContactWatcher.isRunning = false;
					DataHelper.getInstance(dialerService).saveContacts(searchContactUtil.results, dialerService.getPhone());
				}
				else
				{
					searchContactWatcher.isRunning = true;
				}
			}
			searchContactThread.interrupt();
		}
	}

	/**
	 * Handles re-sent search packets, message type 36, the same way as parseSearchContactResponse,
	 * but with the sequence in attribute 33 and no total count. It returns at once until a normal
	 * packet has set the total, because no flags exist before that.
	 */
	private void parseMissingSearchContactResponse(byte[] spdata)
	{
		int totalLength;
		int tempLength;
		int attributeType;
		int attributeLength;
		String name = null, pin = null, designation = null, offName = null, phoneNumber = null;
		int currentSequence = 1;
		if (!searchContactUtil.isLoaded)
			return;
		int index = 4;
		totalLength = ((spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF));

		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 33 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				synchronized (searchContactUtil.lock)
				{
					currentSequence = temp.toInteger();
					if (searchContactUtil.totalCount < currentSequence)
					{
						searchContactUtil.totalCount = currentSequence;
					}
				}
				Log.v("hossain", "Missing PACKET SEQ: " + temp.toString());
			}
			else if (attributeType == 1)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				phoneNumber = temp.toString();
				Log.v("nazmul", "Missing PHONE_NUMBER: " + phoneNumber + " " + (phoneNumber == null));
			}
			else if (attributeType == 20)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				name = temp.toString().trim(); // remove white spaces
				Log.v("nazmul", "Missing NAME: " + name + " " + (name == null));
			}
			else if (attributeType == 21)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				designation = temp.toString().trim();
				Log.v("nazmul", "Missing DESIGNATION: " + designation + " " + (designation == null));
			}

			else if (attributeType == 22)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				offName = temp.toString();
				Log.v("nazmul", "Missing OFFICE_NAME: " + offName + " " + (offName == null));
			}

			else if (attributeType == 40)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				pin = temp.toString();
				synchronized (actualPins)
				{
					actualPins.add(pin);
				}
				Log.v("nazmul", "Missing ACTUAL_PIN: " + pin + " " + (pin == null));
			}
			else
			{
				tempLength = attributeLength;
				index += tempLength;
			}
			if (phoneNumber != null && name != null && designation != null && offName != null && pin != null)
			{
				ContactEntry tempContactInfo = new ContactEntry("", phoneNumber, name, designation, offName, pin, "", "");
				if (!searchContactUtil.results.contains(tempContactInfo))
				{
					Log.v("nazmul", "Creating missing search contactEntry");
					searchContactUtil.results.add(tempContactInfo);
				}
				phoneNumber = name = designation = offName = pin = null; // reset
																			// for
																			// new
																			// packet
			}
		}
		synchronized (searchContactUtil.lock)
		{
			if (searchContactUtil.selectedIndex == 0)
			{
				DataHelper.getInstance(dialerService).saveContacts(searchContactUtil.results, dialerService.getPhone());
				searchContactWatcher.isRunning = false;
			}
			else
			{
				if (searchContactUtil.selection.length <= 0)
					return;
				if (currentSequence < 1 || currentSequence > searchContactUtil.selection.length)
					return;
				if (searchContactUtil.selection[currentSequence - 1])
					return;
				searchContactUtil.selection[currentSequence - 1] = true;
				Collections.sort(searchContactUtil.results, contactComparator);
				searchContactUtil.receivedCount++;

				if (searchContactUtil.receivedCount == searchContactUtil.selectedIndex)
				{
					searchContactWatcher.isRunning = false;
					DataHelper.getInstance(dialerService).saveContacts(searchContactUtil.results, dialerService.getPhone());
				}
				else
				{
					searchContactWatcher.isRunning = true;
				}
			}
			searchContactThread.interrupt();
		}
	}

	/**
	 * Asks for one contact's details, message type 73, with the argument as the pin attribute 40,
	 * followed by the domain. The reply goes to parseGetContactInfoByPinResponse, and no watcher
	 * retries this request.
	 */
	public final void sendGetContactByPinRequest(String flag)
	{
		try
		{
			byte[] spData = new byte[1000];

			int index = 0;
			spData[index++] = 0; // message type
			spData[index++] = 73;

			index += 2;

			spData[index++] = 0; // attribute type
			spData[index++] = 40; // attribute type

			byte[] temp = flag.getBytes();
			spData[index++] = 0; // attribute length
			spData[index++] = (byte) temp.length; // attribute length
			int j = 0;
			while (j < temp.length)
			{
				spData[index++] = temp[j];
				j++;
			}
			String domain = UserSession.getDomain();

			if (!TextUtils.isEmpty(domain))
			{
				spData[index++] = 0;
				spData[index++] = -56;
				spData[index++] = 0;
				spData[index++] = (byte) domain.getBytes().length;
				int a = 0;
				while (a < domain.getBytes().length)
				{
					spData[index++] = (byte) domain.getBytes()[a];
					a++;
				}
			}
			spData[2] = (byte) ((index >> 8) & 0xFF);
			spData[3] = (byte) index;

			DatagramPacket packet = new DatagramPacket(spData, index);
			signallingChannel.sendSignupPacket(packet);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Fills one ContactEntry from a message type 74 reply. The officer id is read but not stored,
	 * and the email and signup status are taken even when their length is zero. The contact is
	 * saved only when both actualPin and designation have text, but the GOT_CONTACT_BY_PIN_ACTION
	 * broadcast is always sent with the entry, so listeners also receive incomplete results.
	 */
	private void parseGetContactInfoByPinResponse(byte[] spdata)
	{
		int totalLength;
		int attributeType;
		int attributeLength;
		ContactEntry contactEntry = new ContactEntry();
		totalLength = (spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF);
		int index = 4;

		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 20 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseGetContactInfoByPinResponse: got NAME: " + temp.toString());
				contactEntry.name = temp.toString();
			}
			else if (attributeType == 26 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseGetContactInfoByPinResponse: got OFFICER_ID: " + temp.toString());
			}
			else if (attributeType == 21 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseGetContactInfoByPinResponse: got DESIGNATION: " + temp.toString());
				contactEntry.designation = temp.toString();
			}

			else if (attributeType == 22 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseGetContactInfoByPinResponse: got OFFICE_NAME: " + temp.toString());
				contactEntry.officeName = temp.toString();
			}
			else if (attributeType == 1 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseGetContactInfoByPinResponse: got PHONE_NUMBER: " + temp.toString());
				contactEntry.number = temp.toString();
			}

			else if (attributeType == 40 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseGetContactInfoByPinResponse: got ACTUAL_PIN: " + temp.toString());
				contactEntry.actualPin = temp.toString();
			}
			else if (attributeType == 38)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				contactEntry.email = temp.toString();
				Log.v("SignupManager", "parseGetContactInfoByPinResponse EMAIL_TO_VERIFY: " + temp);
			}
			else if (attributeType == 53 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseGetContactInfoByPinResponse: got PROFILE_PICTURE: " + temp.toString());
				contactEntry.imageId = temp.toString();
			}
			else if (attributeType == 54 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				if (SipProvider.debugLogging)
					Log.d("Signup", "parseGetContactInfoByPinResponse: got PROFILE_HASH: " + temp.toString());
				contactEntry.imageHash = temp.toString();
			}

			else if (attributeType == 170)
			{
				// The signup status is built from two bytes, high byte first: the bytes 0x00, 0x01
				// give 1.
				contactEntry.signupStatus = (spdata[index++] & 0xFF);
				contactEntry.signupStatus = ((contactEntry.signupStatus << 8) | (spdata[index++] & 0xFF));
			}
			else
			{
				index = index + attributeLength;
			}
		} // end while

		if (contactEntry.actualPin.length() > 0 && contactEntry.designation.length() > 0)
		{
			DataHelper db = DataHelper.getInstance(dialerService);
			db.saveContact(contactEntry);
		}
		Intent intent = new Intent("GOT_CONTACT_BY_PIN_ACTION");
		intent.putExtra("KEY_GOT_CONTACT_BY_PIN", contactEntry);
		LocalBroadcastManager.getInstance(dialerService).sendBroadcast(intent);

	}

	/**
	 * Starts an advance search, message type 77. It replaces advanceSearchUtil, clears
	 * profileUpdateInProgress so the result can be broadcast, sends the request and starts an
	 * AdvanceSearchWatcher in advance mode. This is the only method here that creates
	 * advanceSearchUtil, which the label, officer and update-profile parsers also fill, so it must
	 * have run before those replies arrive.
	 */
	public final void sendAdvanceSearchRequest()
	{
		try
		{
			advanceSearchUtil = new AdvanceSearchUtil();
			byte[] spData = new byte[1000];
			int index;
			profileUpdateInProgress = false;
			index = buildAdvanceSearchPacket(spData);
			DatagramPacket packet = new DatagramPacket(spData, index);
			signallingChannel.sendSignupPacket(packet);
			// The watcher's timestamp becomes latestRequestId, so a watcher from an earlier search
			// stops broadcasting.
			advanceSearchWatcher = new AdvanceSearchWatcher(true, System.currentTimeMillis());
			advanceSearchThread = new Thread(advanceSearchWatcher);
			advanceSearchThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requests one advance search packet again, message type 78, naming its 1-based sequence in
	 * attribute 33.
	 */
	public final void sendMissingAdvanceSearchRequest(String sequence)
	{
		try
		{
			byte[] spData = new byte[1000];
			int index;

			index = 0;
			spData[index++] = 0; // message type
			spData[index++] = 78;

			index += 2;

			spData[index++] = 0; // attribute type
			spData[index++] = 33; // attribute type

			byte[] temp = sequence.getBytes();
			spData[index++] = 0; // attribute length
			spData[index++] = (byte) temp.length; // attribute length
			int j = 0;
			while (j < temp.length)
			{
				spData[index++] = temp[j];
				j++;
			}
			String domain = UserSession.getDomain();

			if (!TextUtils.isEmpty(domain))
			{
				spData[index++] = 0;
				spData[index++] = -56;
				spData[index++] = 0;
				spData[index++] = (byte) domain.getBytes().length;
				int a = 0;
				while (a < domain.getBytes().length)
				{
					spData[index++] = (byte) domain.getBytes()[a];
					a++;
				}
			}
			spData[2] = (byte) ((index >> 8) & 0xFF);
			spData[3] = (byte) index;

			DatagramPacket packet = new DatagramPacket(spData, index);
			signallingChannel.sendSignupPacket(packet);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Message type 77 carries no search terms, only the domain when it is set; with no domain, the
	 * packet is just the four header bytes and the length field reads 4.
	 */
	public static int buildAdvanceSearchPacket(byte[] spData)
	{
		int index = 0;
		spData[index++] = 0; // message type
		spData[index++] = 77;
		index += 2;

		String domain = UserSession.getDomain();

		if (!TextUtils.isEmpty(domain))
		{
			spData[index++] = 0;
			spData[index++] = -56;
			spData[index++] = 0;
			spData[index++] = (byte) domain.getBytes().length;
			int j = 0;
			while (j < domain.getBytes().length)
			{
				spData[index++] = (byte) domain.getBytes()[j];
				j++;
			}
		}
		spData[2] = (byte) ((index >> 8) & 0xFF);
		spData[3] = (byte) index;
		return index;
	}

	/**
	 * Timestamp id of the newest AdvanceSearchWatcher. It is volatile so that a running watcher
	 * sees a replacement made from another thread.
	 */
	volatile long latestRequestId;
	/**
	 * Current search watcher, its thread and the result holder. The parsers write isTaskCompleted,
	 * hasMoreResults and currentLabelId on the watcher and then interrupt its thread.
	 */
	AdvanceSearchWatcher advanceSearchWatcher;
	Thread advanceSearchThread;
	AdvanceSearchUtil advanceSearchUtil;

	/**
	 * Drives retries for advance search, label search and get-search-result requests. Every five
	 * seconds it checks that it is still the newest watcher. It then either re-requests the vacant
	 * packet numbers of the group named by currentLabelId, or, with no group named yet, resends
	 * the whole request if the network is up. It ends after six retry rounds, when the group has
	 * no vacant numbers, or when a parser marks the task complete and interrupts it; the newest
	 * watcher then broadcasts advanceSearchUtil unless a profile update is in progress.
	 */
	final class AdvanceSearchWatcher implements Runnable
	{
		public String currentLabelId;
		boolean isAdvanceSearch = false;
		public boolean isTaskCompleted = false;
		public boolean hasMoreResults = false;
		long requestId;

		/**
		 * flag selects advance mode. The id is also stored in latestRequestId, which retires older
		 * watchers.
		 */
		public AdvanceSearchWatcher(boolean flag, long currentRequestID)
		{
			isAdvanceSearch = flag;
			requestId = currentRequestID;
			latestRequestId = currentRequestID;
		}

		@Override
		public final void run()
		{
			int counter = 0;
			boolean flag = true;
			while (flag && counter < 6 && !isTaskCompleted)
			{
				try
				{
					Log.v("RunnableId", "Sleeping...");
					Thread.sleep(5000L);
					flag = requestId == latestRequestId;
					Log.v("RunnableId", "Sleep done. Flag: " + flag);
					if (flag)
					{
						SearchGroup targetGroup;
						if (currentLabelId != null)
						{
							Log.v("RunnableId", "currentLabelId: " + currentLabelId);
							// getVacantNumbers is read from the group stored under currentLabelId;
							// an empty list ends the loop because every packet has arrived.
							targetGroup = advanceSearchUtil.groups.get(currentLabelId);
							flag = targetGroup.getVacantNumbers().size() > 0;
							if (flag)
							{
								Log.v("RunnableId", "Sending missing request");
								for (int position : targetGroup.getVacantNumbers())
								{
									// Requests are spaced by spinning for about 20 ms rather than
									// sleeping, so an interrupt from a parser does not cut this
									// gap short.
									long anchor = System.currentTimeMillis();
									while (System.currentTimeMillis() - anchor <= 20L)
									{
									}

									// Label-search retries reuse labelFilters and
									// useAdvancedSearch from the latest sendLabelSearchRequest or
									// sendUpdateProfileRequest.
									if (isAdvanceSearch)
									{
										Log.v("RunnableId", "Sending missing request: sendMissingAdvanceSearchRequest");
										sendMissingAdvanceSearchRequest(String.valueOf(position));
									}
									else
									{
										Log.v("RunnableId", "Sending missing request: sendMissingLabelRequest");
										sendMissingLabelRequest(labelFilters, String.valueOf(position), useAdvancedSearch);
									}
								}
								counter++;
							}
						}
						else
						{
							counter++;
							Log.v("RunnableId", "ExpectedLabelId NULL: " + counter);
							flag = DialerUtils.isNetworkConnected(dialerService);
							if (flag)
							{
								if (isAdvanceSearch)
								{
									Log.v("RunnableId", "ExpectedLabelId NULL: isAdvanceSearchRequest");
									byte packet[] = new byte[1000];
									int packetLength = buildAdvanceSearchPacket(packet);
									DatagramPacket udpPacket = new DatagramPacket(packet, packetLength);
									signallingChannel.sendSignupPacket(udpPacket);
								}
								else if (!profileUpdateInProgress)
								{
									Log.v("RunnableId", "ExpectedLabelId NULL: !isProfileUpdateRequest");
									byte packet[] = new byte[1000];
									int packetLength = buildLabelSearchPacket(packet, labelFilters, useAdvancedSearch);
									DatagramPacket udpPacket = new DatagramPacket(packet, packetLength);
									signallingChannel.sendSignupPacket(udpPacket);
								}
							}
						}
					}
				}
				catch (InterruptedException exception)
				{
					exception.printStackTrace();
					Log.v("RunnableId", "IsTaskCompleted: " + isTaskCompleted);
					// an interrupt starts a fresh retry cycle
					flag = true;
					counter = 0;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			Log.v("advance_result", (requestId == latestRequestId) + " " + isTaskCompleted + " " + profileUpdateInProgress);
			// Only the newest watcher broadcasts. DIALOG_DISMISS_FLAG is the inverse of
			// hasMoreResults, and the label id is the group named by the last packet a parser
			// read.
			if (requestId == latestRequestId && !profileUpdateInProgress)
			{
				Log.v("advance_result", "Sending result:  " + hasMoreResults);
				Intent intent = new Intent();
				intent.setAction("FINAL_ADVANCE_SEARCH_LABEL_ACTION");
				intent.putExtra("KEY_ADVANCE_SEARCH_UTIL", advanceSearchUtil);
				intent.putExtra("LABEL_ID", currentLabelId);
				intent.putExtra("DIALOG_DISMISS_FLAG", !hasMoreResults);
				LocalBroadcastManager.getInstance(dialerService).sendBroadcast(intent);
				Log.v("advance_result", "currentLabelId in thread: " + currentLabelId);
			}
		}
	}

	/**
	 * Parses one advance search packet, message type 79: the total and current sequence, the
	 * group's label and id, and parallel lists of values and value ids. The first packet with a
	 * positive total creates and sizes the SearchGroup keyed by its id. Each unseen sequence is
	 * marked, its entries are added in pairs and completion is checked, and then the watcher is
	 * woken. A total of zero or less records an empty group and finishes the task.
	 */
	private void parseAdvanceSearchResponse(byte[] spdata)
	{
		int totalLength;
		int attributeType;
		int attributeLength;
		ArrayList<String> values = new ArrayList<>();
		ArrayList<String> vlaueIds = new ArrayList<>();
		totalLength = (spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF);

		int index = 4;
		int total = -1;
		int current = -1;
		String label = null;
		String valueId = null;

		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 23 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				total = temp.toInteger();
				Log.v("advance_search", "TOTAL PACKET COUNT: " + temp.toInteger());
			}
			else if (attributeType == 24 && attributeLength > 0)
			{
				ByteArray currentListLength = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				current = currentListLength.toInteger();
				Log.v("advance_search", "CURRENT PACKET SEQ: " + currentListLength.toString());
			}
			else if (attributeType == 47)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				label = temp.toString();
				Log.v("advance_search", "Label: " + label);
			}
			else if (attributeType == 48)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				valueId = temp.toString();
				Log.v("advance_search", "Label Id: " + valueId);
			}
			else if (attributeType == 49)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				values.add(temp.toString());
				Log.v("advance_search", "Value: " + temp.toString());
			}
			else if (attributeType == 50)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				vlaueIds.add(temp.toString());
				Log.v("advance_search", "Value Id: " + temp.toString());
			}
			else
			{
				index += attributeLength;
			}
		}

		// currentLabelId is set before any check, so the watcher retries this group even when the
		// packet turns out to be a duplicate.
		advanceSearchWatcher.currentLabelId = valueId;

		if (total > 0)
		{
			SearchGroup targetGroup = null;

			if (!advanceSearchUtil.groups.containsKey(valueId))
			{
				targetGroup = new SearchGroup(valueId, label);
				targetGroup.allocate(total);
				advanceSearchUtil.groups.put(valueId, targetGroup);
			}
			else
			{
				targetGroup = advanceSearchUtil.groups.get(valueId);
			}

			// current is 1-based, so sequence 2 marks taken[1]. matchCount keeps the highest
			// sequence accepted so far.
			if (current >= 1 && current <= targetGroup.taken.length && !targetGroup.taken[current - 1])
			{
				if (targetGroup.matchCount < current)
				{
					targetGroup.matchCount = current;
				}
				targetGroup.taken[current - 1] = true;
				targetGroup.selectedCount++;

				// Values and value ids are paired by position, so the packet must carry at least
				// as many values as value ids.
				for (int i = 0, len = vlaueIds.size(); i < len; i++)
				{
					targetGroup.addEntry(vlaueIds.get(i), values.get(i));
				}

				Log.v("advance_search", "Normal: " + targetGroup.selectedCount + " " + targetGroup.size);
				// Completion compares the accepted packets with the group's size, and a repeated
				// sequence is not counted twice.
				advanceSearchWatcher.isTaskCompleted = (targetGroup.selectedCount == targetGroup.size);
				advanceSearchThread.interrupt();
			}

		}
		else
		{
			SearchGroup targetGroup = null;
			targetGroup = new SearchGroup(valueId, label);
			targetGroup.allocate(total);
			advanceSearchUtil.groups.put(valueId, targetGroup);
			advanceSearchWatcher.isTaskCompleted = true;
			advanceSearchThread.interrupt();
		}

	}

	/**
	 * Handles a re-sent advance search packet, message type 80, with its sequence in attribute 33.
	 * It is dropped unless a normal packet already created the group; otherwise it updates the
	 * group exactly as parseAdvanceSearchResponse does.
	 */
	private void parseMissingAdvanceSearchResponse(byte[] spdata)
	{
		int totalLength;
		int attributeType;
		int attributeLength;
		ArrayList<String> values = new ArrayList<>();
		ArrayList<String> vlaueIds = new ArrayList<>();
		totalLength = (spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF);

		int index = 4;
		int current = -1;
		String valueId = null;

		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 33 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				current = temp.toInteger();
				Log.v("advance_search", "MISSING_PACKET_NO PACKET SEQ: " + temp.toString());
			}
			else if (attributeType == 47)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				Log.v("advance_search", "Missing Label: " + temp.toString());
			}
			else if (attributeType == 48)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				valueId = temp.toString();
				Log.v("advance_search", "Missing Label Id: " + valueId);
			}
			else if (attributeType == 49)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				values.add(temp.toString());
				Log.v("advance_search", "Missing Value: " + temp.toString());
			}
			else if (attributeType == 50)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				vlaueIds.add(temp.toString());
				Log.v("advance_search", "Missing Value Id: " + temp.toString());
			}
			else
			{
				index += attributeLength;
			}
		}

		if (!advanceSearchUtil.groups.containsKey(valueId))
		{
			return;
		}
		advanceSearchWatcher.currentLabelId = valueId;
		SearchGroup targetGroup = null;

		targetGroup = advanceSearchUtil.groups.get(valueId);
		if (current >= 1 && current <= targetGroup.taken.length && !targetGroup.taken[current - 1])
		{
			if (targetGroup.matchCount < current)
			{
				targetGroup.matchCount = current;
			}
			targetGroup.taken[current - 1] = true;
			targetGroup.selectedCount++;

			for (int i = 0, len = vlaueIds.size(); i < len; i++)
			{
				targetGroup.addEntry(vlaueIds.get(i), values.get(i));
			}

			Log.v("advance_search", "Missing: " + targetGroup.selectedCount + " " + targetGroup.size);
			advanceSearchWatcher.isTaskCompleted = (targetGroup.selectedCount == targetGroup.size);
			advanceSearchThread.interrupt();
		}
	}

	/**
	 * Settings of the latest label search, reused by AdvanceSearchWatcher when it resends;
	 * sendUpdateProfileRequest also overwrites labelFilters.
	 */
	boolean useAdvancedSearch;
	HashMap<String, String> labelFilters;

	/**
	 * Starts a label search, message type 81. It stores the filters and the flag for retries,
	 * clears profileUpdateInProgress, and starts a watcher in label mode. It reuses the existing
	 * advanceSearchUtil, so groups from earlier searches stay in it.
	 */
	public final void sendLabelSearchRequest(HashMap<String, String> labels, boolean flag)
	{
		try
		{
			Log.v("sendLabelRequest", "sendLabelRequest: " + flag);
			profileUpdateInProgress = false;
			useAdvancedSearch = flag;
			labelFilters = labels;
			byte[] spData = new byte[1000];
			int index = buildLabelSearchPacket(spData, labels, flag);
			DatagramPacket packet = new DatagramPacket(spData, index);
			signallingChannel.sendSignupPacket(packet);
			advanceSearchWatcher = new AdvanceSearchWatcher(false, System.currentTimeMillis());
			advanceSearchThread = new Thread(advanceSearchWatcher);
			advanceSearchThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Requests one label search packet again, message type 82. It carries the same key/value
	 * pairs, flag attributes and domain as buildLabelSearchPacket, plus the sequence in attribute
	 * 33. The pairs follow HashMap iteration order, which the map does not guarantee.
	 */
	public final void sendMissingLabelRequest(HashMap<String, String> labels, String sequence, boolean flag)
	{
		try
		{
			Log.v("sendLabelRequest", "sendMissingLabelRequest: " + flag);
			byte[] spData = new byte[1000];
			int index = 4;
			spData[0] = 0; // message type
			spData[1] = 82;
			for (Map.Entry<String, String> entry : labels.entrySet())
			{
				spData[index++] = 0;
				spData[index++] = 48;
				byte[] temp = entry.getKey().getBytes();
				spData[index++] = 0; // attribute length
				spData[index++] = (byte) temp.length; // attribute length
				for (int j = 0; j < temp.length; j++)
				{
					spData[index++] = temp[j];
				}
				spData[index++] = 0;
				spData[index++] = 50;
				temp = entry.getValue().getBytes();
				spData[index++] = 0; // attribute length
				spData[index++] = (byte) temp.length; // attribute length
				for (int j = 0; j < temp.length; j++)
				{
					spData[index++] = temp[j];
				}
			}
			spData[index++] = 0;
			spData[index++] = 33;
			byte[] temp = sequence.getBytes();
			spData[index++] = 0; // attribute length
			spData[index++] = (byte) temp.length; // attribute length
			for (int j = 0; j < temp.length; j++)
			{
				spData[index++] = temp[j];
			}
			if (flag)
			{
				spData[index++] = 0;
				spData[index++] = 46;
				temp = "1".getBytes();
				spData[index++] = 0; // attribute length
				spData[index++] = (byte) temp.length; // attribute length
				for (int j = 0; j < temp.length; j++)
				{
					spData[index++] = temp[j];
				}
				spData[index++] = 0;
				spData[index++] = 40;
				temp = dialerService.getPhone().getBytes();
				spData[index++] = 0; // attribute length
				spData[index++] = (byte) temp.length; // attribute length
				for (int j = 0; j < temp.length; j++)
				{
					spData[index++] = temp[j];
				}
			}
			String domain = UserSession.getDomain();
			if (!TextUtils.isEmpty(domain))
			{
				spData[index++] = 0;
				spData[index++] = -56;
				spData[index++] = 0;
				spData[index++] = (byte) domain.getBytes().length;
				int a = 0;
				while (a < domain.getBytes().length)
				{
					spData[index++] = (byte) domain.getBytes()[a];
					a++;
				}
			}
			spData[2] = (byte) ((index >> 8) & 0xFF);
			spData[3] = (byte) index;
			DatagramPacket packet = new DatagramPacket(spData, index);
			signallingChannel.sendSignupPacket(packet);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes each map entry as attribute 48 with the key followed by attribute 50 with the value.
	 * When flag is set, it adds attribute 46 with the text "1" and attribute 40 with the user's
	 * phone, and then the domain. An empty map with flag false leaves only the header and the
	 * domain.
	 */
	public final int buildLabelSearchPacket(byte[] spData, HashMap<String, String> labels, boolean flag)
	{
		int index = 0;
		spData[index++] = 0; // message type
		spData[index++] = 81;
		index += 2;
		for (Map.Entry<String, String> entry : labels.entrySet())
		{
			spData[index++] = 0;
			spData[index++] = 48;
			byte[] temp = entry.getKey().getBytes();
			spData[index++] = 0; // attribute length
			spData[index++] = (byte) temp.length; // attribute length
			for (int j = 0; j < temp.length; j++)
			{
				spData[index++] = temp[j];
			}
			spData[index++] = 0;
			spData[index++] = 50;
			temp = entry.getValue().getBytes();
			spData[index++] = 0; // attribute length
			spData[index++] = (byte) temp.length; // attribute length
			for (int j = 0; j < temp.length; j++)
			{
				spData[index++] = temp[j];
			}
		}
		if (flag)
		{
			spData[index++] = 0;
			spData[index++] = 46;
			byte[] temp = "1".getBytes();
			spData[index++] = 0; // attribute length
			spData[index++] = (byte) temp.length; // attribute length
			for (int j = 0; j < temp.length; j++)
			{
				spData[index++] = temp[j];
			}
			spData[index++] = 0;
			spData[index++] = 40;
			temp = dialerService.getPhone().getBytes();
			spData[index++] = 0; // attribute length
			spData[index++] = (byte) temp.length; // attribute length
			for (int j = 0; j < temp.length; j++)
			{
				spData[index++] = temp[j];
			}
		}
		String domain = UserSession.getDomain();
		if (!TextUtils.isEmpty(domain))
		{
			spData[index++] = 0;
			spData[index++] = -56;
			spData[index++] = 0;
			spData[index++] = (byte) domain.getBytes().length;
			int a = 0;
			while (a < domain.getBytes().length)
			{
				spData[index++] = (byte) domain.getBytes()[a];
				a++;
			}
		}
		spData[2] = (byte) ((index >> 8) & 0xFF);
		spData[3] = (byte) index;
		return index;
	}

	/**
	 * Parses a label search packet, message type 83, like parseAdvanceSearchResponse, and also
	 * reads attributes 51 and 52 into numberOfSearchResult and maxContactsToShow. A newly created
	 * group stores them as startIndex and endIndex, and each accepted packet sets hasMoreResults
	 * from them.
	 */
	private void parseLabelSearchResponse(byte[] spdata)
	{
		int totalLength;
		int attributeType;
		int attributeLength;
		ArrayList<String> values = new ArrayList<>();
		ArrayList<String> vlaueIds = new ArrayList<>();
		totalLength = (spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF);
		int index = 4;
		int total = -1;
		int current = -1;
		int numberOfSearchResult = -1;
		int maxContactsToShow = -1;

		String label = null;
		String valueId = null;

		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 23 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				total = temp.toInteger();
				Log.v("advance_search_label", "TOTAL PACKET COUNT: " + temp.toInteger());
			}
			else if (attributeType == 24 && attributeLength > 0)
			{
				ByteArray currentListLength = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				current = currentListLength.toInteger();
				Log.v("advance_search_label", "CURRENT PACKET SEQ: " + currentListLength.toString());
			}
			else if (attributeType == 47)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				label = temp.toString();
				Log.v("advance_search_label", "Label: " + label);
			}
			else if (attributeType == 48)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				valueId = temp.toString();
				Log.v("advance_search_label", "Label Id: " + valueId);
			}
			else if (attributeType == 49)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				values.add(temp.toString());
				Log.v("advance_search_label", "Value: " + temp.toString());
			}
			else if (attributeType == 50)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				vlaueIds.add(temp.toString());
				Log.v("advance_search_label", "Value Id: " + temp.toString());
			}
			else if (attributeType == 51)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				numberOfSearchResult = temp.toInteger();
				Log.v("advance_search_label", "NUMBER_OF_SEARCH_RESULT: " + numberOfSearchResult);
			}
			else if (attributeType == 52)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				maxContactsToShow = temp.toInteger();
				Log.v("advance_search_label", "MAX_CONTACT_TO_SHOW: " + maxContactsToShow);
			}
			else
			{
				index += attributeLength;
			}
		}
		advanceSearchWatcher.currentLabelId = valueId;

		if (total > 0)
		{
			SearchGroup targetGroup = null;

			if (!advanceSearchUtil.groups.containsKey(valueId))
			{
				targetGroup = new SearchGroup(valueId, label);
				targetGroup.allocate(total);
				targetGroup.endIndex = maxContactsToShow;
				targetGroup.startIndex = numberOfSearchResult;
				advanceSearchUtil.groups.put(valueId, targetGroup);
			}
			else
			{
				targetGroup = advanceSearchUtil.groups.get(valueId);
			}

			if (current >= 1 && current <= targetGroup.taken.length && !targetGroup.taken[current - 1])
			{
				Log.v("advance_search_label", "Putting packet-------------------------" + current);
				if (targetGroup.matchCount < current)
				{
					targetGroup.matchCount = current;
				}
				targetGroup.taken[current - 1] = true; // mark as taken
				targetGroup.selectedCount++; // increase count

				for (int i = 0, len = vlaueIds.size(); i < len; i++)
				{
					targetGroup.addEntry(vlaueIds.get(i), values.get(i));
				}

				Log.v("advance_search_label", targetGroup.selectedCount + " " + targetGroup.size);
				advanceSearchWatcher.isTaskCompleted = (targetGroup.selectedCount == targetGroup.size);
				// hasMoreResults needs both numbers present, a positive result count and
				// maxContactsToShow at least as large as that count, and it is always false for
				// advanced searches. For example, 40 results with a limit of 50 gives true, so the
				// watcher's broadcast asks not to dismiss the dialog.
				advanceSearchWatcher.hasMoreResults = (maxContactsToShow != -1 && numberOfSearchResult != -1 && numberOfSearchResult > 0 && maxContactsToShow >= numberOfSearchResult) && !useAdvancedSearch;
				advanceSearchThread.interrupt();
			}

		}
		else
		{
			SearchGroup targetGroup = null;
			targetGroup = new SearchGroup(valueId, label);
			targetGroup.allocate(total);
			advanceSearchUtil.groups.put(valueId, targetGroup);
			advanceSearchWatcher.isTaskCompleted = true;
			advanceSearchThread.interrupt();
		}

	}

	/**
	 * Handles a re-sent label packet, message type 84. Its two counts default to 0 rather than -1,
	 * so a packet without attribute 51 sets hasMoreResults to false.
	 */
	private void parseMissingLabelSearchResponse(byte[] spdata)
	{
		int totalLength;
		int attributeType;
		int attributeLength;
		ArrayList<String> values = new ArrayList<>();
		ArrayList<String> vlaueIds = new ArrayList<>();
		totalLength = (spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF);
		int index = 4;
		int current = -1;
		String valueId = null;
		int numberOfSearchResult = 0;
		int maxContactsToShow = 0;
		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 33 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				current = temp.toInteger();
				Log.v("advance_search_label", "Missing PACKET SEQ: " + temp.toString());
			}
			else if (attributeType == 47)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				Log.v("advance_search_label", "Missing Label: " + temp.toString());
			}
			else if (attributeType == 48)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				valueId = temp.toString();
				Log.v("advance_search_label", "Missing Label Id: " + valueId);
			}
			else if (attributeType == 49)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				values.add(temp.toString());
				Log.v("advance_search_label", "Missing Value: " + temp.toString());
			}
			else if (attributeType == 50)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				vlaueIds.add(temp.toString());
				Log.v("advance_search_label", "Missing Value Id: " + temp.toString());
			}
			else if (attributeType == 51)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				numberOfSearchResult = temp.toInteger();
			}
			else if (attributeType == 52)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				maxContactsToShow = temp.toInteger();
			}
			else
			{
				index += attributeLength;
			}
		}

		if (!advanceSearchUtil.groups.containsKey(valueId))
		{
			return;
		}
		advanceSearchWatcher.currentLabelId = valueId;
		SearchGroup targetGroup = null;

		targetGroup = advanceSearchUtil.groups.get(valueId);
		if (current >= 1 && current <= targetGroup.taken.length && !targetGroup.taken[current - 1])
		{
			Log.v("advance_search_label", "Putting missing packet-------------------------" + current);
			if (targetGroup.matchCount < current)
			{
				targetGroup.matchCount = current;
			}
			targetGroup.taken[current - 1] = true;
			targetGroup.selectedCount++;

			for (int i = 0, len = vlaueIds.size(); i < len; i++)
			{
				targetGroup.addEntry(vlaueIds.get(i), values.get(i));
			}

			Log.v("advance_search_label", "Missing: " + targetGroup.selectedCount + " " + targetGroup.size);
			advanceSearchWatcher.isTaskCompleted = (targetGroup.selectedCount == targetGroup.size);
			advanceSearchWatcher.hasMoreResults = (maxContactsToShow != -1 && numberOfSearchResult != -1 && numberOfSearchResult > 0 && maxContactsToShow >= numberOfSearchResult) && !useAdvancedSearch;
			advanceSearchThread.interrupt();
		}
	}

	/**
	 * Parses an officer-by-designation packet, message type 62, collecting complete contacts
	 * (phone, name, designation, office name, pin) into a local list. The group id is
	 * "OfficerByDesignation_" plus the label value id, which becomes "OfficerByDesignation_null"
	 * when attribute 48 is absent. Unseen sequences add their contacts to the group, and
	 * hasMoreResults is always cleared. A total of zero or less completes the task without
	 * creating a group.
	 */
	private void parseOfficerByDesignationResponse(byte[] spdata)
	{
		int totalLength;
		int tempLength;
		int attributeType;
		int attributeLength;
		String name = null, pin = null, designation = null, office_name = null, phoneNumber = null, labelValueId = null;
		ContactEntry tempContactInfo = null;
		int index = 4;
		totalLength = ((spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF));
		int totalCount = 0;
		int currentPacketSquence = 1;
		ArrayList<ContactEntry> resultContact = new ArrayList<ContactEntry>();
		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 23 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				totalCount = temp.toInteger();
				Log.v("advance_result", "TOTAL_PACKET_COUNT: " + totalCount);
			}
			else if (attributeType == 24 && attributeLength > 0)
			{
				ByteArray currentListLength = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				currentPacketSquence = currentListLength.toInteger();
				Log.v("advance_result", "CURRENT_PACKET_SEQ: " + currentPacketSquence);
			}
			else if (attributeType == 1)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				phoneNumber = temp.toString();
				Log.v("advance_result", "PHONE_NUMBER: " + phoneNumber);
			}
			else if (attributeType == 20)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				name = temp.toString().trim(); // clear white spaces
				Log.v("advance_result", "NAME: " + name);
			}
			else if (attributeType == 21)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				designation = temp.toString().trim();
				Log.v("advance_result", "DESIGNATION: " + designation);
			}
			else if (attributeType == 22)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				office_name = temp.toString();
				Log.v("advance_result", "OFFICE_NAME: " + office_name);
			}
			else if (attributeType == 40)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				pin = temp.toString();
				Log.v("advance_result", "ACTUAL_PIN: " + pin);
			}
			else if (attributeType == 48)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				labelValueId = temp.toString();
				Log.v("advance_result", "LABEL_ID: " + labelValueId);
			}
			else
			{
				tempLength = attributeLength;
				index += tempLength;
			}
			if (phoneNumber != null && name != null && designation != null && office_name != null && pin != null)
			{
				tempContactInfo = new ContactEntry("", phoneNumber, name, designation, office_name, pin, "", "");
				resultContact.add(tempContactInfo);
				phoneNumber = name = designation = office_name = pin = null;
			}
		}
		advanceSearchWatcher.currentLabelId = "OfficerByDesignation_" + labelValueId;
		Log.v("advance_result", "currentLabelId: " + advanceSearchWatcher.currentLabelId);
		if (totalCount > 0)
		{
			SearchGroup targetGroup = null;
			if (!advanceSearchUtil.groups.containsKey(advanceSearchWatcher.currentLabelId))
			{
				targetGroup = new SearchGroup(advanceSearchWatcher.currentLabelId, advanceSearchWatcher.currentLabelId);
				targetGroup.allocate(totalCount);
				advanceSearchUtil.groups.put(advanceSearchWatcher.currentLabelId, targetGroup);
			}
			else
			{
				targetGroup = advanceSearchUtil.groups.get(advanceSearchWatcher.currentLabelId);
			}
			// Contacts are added only for a new sequence, so a duplicate officer packet adds
			// nothing.
			if (currentPacketSquence >= 1 && currentPacketSquence <= targetGroup.taken.length && !targetGroup.taken[currentPacketSquence - 1])
			{
				targetGroup.taken[currentPacketSquence - 1] = true;
				targetGroup.selectedCount++;
				for (ContactEntry c : resultContact)
				{
					targetGroup.addContact(c);
				}
				if (targetGroup.matchCount < currentPacketSquence)
				{
					targetGroup.matchCount = currentPacketSquence;
				}
				advanceSearchWatcher.isTaskCompleted = (targetGroup.selectedCount == targetGroup.size);
				advanceSearchWatcher.hasMoreResults = false;
				advanceSearchThread.interrupt();
			}
		}
		else
		{
			advanceSearchWatcher.isTaskCompleted = true;
			advanceSearchThread.interrupt();
		}
	}

	/**
	 * Handles a re-sent officer packet, message type 87. Here a contact also needs an image id and
	 * hash, and a non-empty hash starts a picture download. The packet is dropped unless a normal
	 * packet created the group.
	 */
	private void parseMissingOfficerByDesignationResponse(byte[] spdata)
	{
		int totalLength;
		int attributeType;
		int attributeLength;
		String name = null, pin = null, designation = null, office_name = null, phoneNumber = null, labelValueId = null, imageID = null, imageHash = null;
		ContactEntry tempContactInfo = null;
		int index = 4;
		totalLength = ((spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF));
		int currentPacketSquence = 1;
		ArrayList<ContactEntry> resultContact = new ArrayList<ContactEntry>();
		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 33 && attributeLength > 0)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				currentPacketSquence = temp.toInteger();
			}
			else if (attributeType == 1)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				phoneNumber = temp.toString();
			}
			else if (attributeType == 20)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				name = temp.toString().trim(); // clear white spaces
			}
			else if (attributeType == 21)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				designation = temp.toString().trim();
			}
			else if (attributeType == 22)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				office_name = temp.toString();
			}
			else if (attributeType == 40)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				pin = temp.toString();
			}
			else if (attributeType == 48)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				labelValueId = temp.toString();
			}
			else if (attributeType == 53)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				imageID = temp.toString();
			}
			else if (attributeType == 54)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				imageHash = temp.toString();
			}
			else
			{
				index += attributeLength;
			}
			if (phoneNumber != null && name != null && designation != null && office_name != null && pin != null && imageID != null && imageHash != null)
			{
				tempContactInfo = new ContactEntry("", phoneNumber, name, designation, office_name, pin, imageID, imageHash);
				resultContact.add(tempContactInfo);
				if (imageHash.length() > 0)
					dialerService.downloadGroupPicture(pin, imageHash);
				phoneNumber = name = designation = office_name = pin = imageID = imageHash = null;
			}
		}
		// The group id is built the same way as in parseOfficerByDesignationResponse, so a re-sent
		// packet matches only when it names the same label value id.
		String groupId = "OfficerByDesignation_" + labelValueId;
		Log.v("advance_result", "missing currentLabelId: " + advanceSearchWatcher.currentLabelId);
		if (!advanceSearchUtil.groups.containsKey(groupId))
		{
			return;
		}
		SearchGroup targetGroup = advanceSearchUtil.groups.get(groupId);
		advanceSearchWatcher.currentLabelId = groupId;
		if (currentPacketSquence >= 1 && currentPacketSquence <= targetGroup.taken.length && !targetGroup.taken[currentPacketSquence - 1])
		{
			targetGroup.taken[currentPacketSquence - 1] = true;
			targetGroup.selectedCount++;
			for (ContactEntry c : resultContact)
			{
				targetGroup.addContact(c);
			}
			if (targetGroup.matchCount < currentPacketSquence)
			{
				targetGroup.matchCount = currentPacketSquence;
			}
			advanceSearchWatcher.isTaskCompleted = (targetGroup.selectedCount == targetGroup.size);
			advanceSearchWatcher.hasMoreResults = false;
			advanceSearchThread.interrupt();
		}

	}

	/**
	 * Sends a profile update, message type 85, and starts an UpdateProfileRetryTask that resends
	 * it every five seconds, up to six times, until a reply interrupts it. The values map is
	 * stored in labelFilters, the same field that label-search retries read, and the search text
	 * is stored in updateProfileKey for the retries.
	 */
	public final void sendUpdateProfileRequest(HashMap<String, String> values, String search)
	{
		try
		{
			labelFilters = values;
			updateProfileKey = search;
			byte[] spData = new byte[1000];
			int index = buildUpdateProfilePacket(spData, values, search);
			DatagramPacket packet = new DatagramPacket(spData, index);
			signallingChannel.sendSignupPacket(packet);
			updateProfileRetryTask = new UpdateProfileRetryTask(System.currentTimeMillis());
			updateProfileThread = new Thread(updateProfileRetryTask);
			updateProfileThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the key/value pairs as attributes 48 and 50, the search text as attribute 49, the
	 * user's phone as attribute 40 and then the domain; bytes 2–3 receive the full size, header
	 * included.
	 */
	public final int buildUpdateProfilePacket(byte[] spData, HashMap<String, String> values, String search)
	{
		int tempLen = 4;
		spData[0] = 0; // message type
		spData[1] = 85;
		for (Map.Entry<String, String> entry : values.entrySet())
		{
			spData[tempLen++] = 0;
			spData[tempLen++] = 48;
			byte[] temp = entry.getKey().getBytes();
			spData[tempLen++] = 0; // attribute length
			spData[tempLen++] = (byte) temp.length; // attribute length
			for (int j = 0; j < temp.length; j++)
			{
				spData[tempLen++] = temp[j];
			}
			spData[tempLen++] = 0;
			spData[tempLen++] = 50;
			temp = entry.getValue().getBytes();
			spData[tempLen++] = 0; // attribute length
			spData[tempLen++] = (byte) temp.length; // attribute length
			for (int j = 0; j < temp.length; j++)
			{
				spData[tempLen++] = temp[j];
			}
		}
		spData[tempLen++] = 0;
		spData[tempLen++] = 49;
		byte[] temp = search.getBytes();
		spData[tempLen++] = 0; // attribute length
		spData[tempLen++] = (byte) temp.length; // attribute length
		for (int j = 0; j < temp.length; j++)
		{
			spData[tempLen++] = temp[j];
		}
		spData[tempLen++] = 0;
		spData[tempLen++] = 40;
		byte[] phone = dialerService.getPhone().getBytes();
		spData[tempLen++] = 0; // attribute length
		spData[tempLen++] = (byte) phone.length; // attribute length
		for (int j = 0; j < phone.length; j++)
		{
			spData[tempLen++] = phone[j];
		}
		String domain = UserSession.getDomain();
		if (!TextUtils.isEmpty(domain))
		{
			spData[tempLen++] = 0;
			spData[tempLen++] = -56;
			spData[tempLen++] = 0;
			spData[tempLen++] = (byte) domain.getBytes().length;
			int a = 0;
			while (a < domain.getBytes().length)
			{
				spData[tempLen++] = (byte) domain.getBytes()[a];
				a++;
			}
		}

		spData[2] = (byte) ((tempLen >> 8) & 0xFF);
		spData[3] = (byte) tempLen;
		return tempLen;
	}

	UpdateProfileRetryTask updateProfileRetryTask;
	Thread updateProfileThread;

	/**
	 * Resends the update request every five seconds, up to six times, while it is still the newest
	 * request and the network is up. Every other outcome, including the interrupt sent by
	 * parseUpdateProfileValue, reaches flag = false and ends the loop; only an exception other
	 * than an interrupt skips that step and tries again.
	 */
	final class UpdateProfileRetryTask implements Runnable
	{

		long requestId;

		public UpdateProfileRetryTask(long currentRequestID)
		{
			this.requestId = currentRequestID;
			updateProfileRequestId = currentRequestID;
		}

		@Override
		public final void run()
		{

			boolean flag = true;
			int counter = 0;
			while (flag && counter < 6)
			{
				try
				{
					Thread.sleep(5000L);
					Log.v("update_profile", "FetchMissingUpdateProfileResponse id: " + requestId + " Current ID: " + latestRequestId);
					if (requestId == updateProfileRequestId && DialerUtils.isNetworkConnected(dialerService))
					{
						counter++;
						byte[] data = new byte[1000];
						int data_length = buildUpdateProfilePacket(data, labelFilters, updateProfileKey);
						DatagramPacket packet = new DatagramPacket(data, data_length);
						signallingChannel.sendSignupPacket(packet);
						continue;
					}
				}
				catch (InterruptedException exception)
				{
					exception.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					continue;
				}
				flag = false;
			}

		}

	}

	/**
	 * Handles the reply to a profile update, message type 86. It first stops the retry task, then
	 * reads the label id, the value and the value id. Unless one of them is missing or the value
	 * id is "-1", the value is added to the group for that label id and LOAD_UPDATE_PROFILE_VALUE
	 * is broadcast with advanceSearchUtil. The group must already exist in advanceSearchUtil.
	 */
	private void parseUpdateProfileValue(byte[] spdata)
	{
		// Interrupting first stops the retries even when the reply turns out to carry no usable
		// value.
		updateProfileThread.interrupt();
		int totalLength;
		int attributeType;
		int attributeLength;
		String value = null, labelId = null, valueId = null;
		int index = 4;
		totalLength = ((spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF));
		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 48)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				labelId = temp.toString();
				Log.v("update_profile", "Label Id: " + labelId);
			}
			else if (attributeType == 49)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				value = temp.toString();
				Log.v("update_profile", "Value: " + temp.toString());
				index += attributeLength;
			}
			else if (attributeType == 50)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				valueId = temp.toString();
				Log.v("update_profile", "Value Id: " + temp.toString());
				index += attributeLength;
			}
			else
			{
				index += attributeLength;
			}
		}
		if (labelId != null && value != null && valueId != null && !("-1".equals(valueId)))
		{
			SearchGroup targetGroup = advanceSearchUtil.groups.get(labelId);
			targetGroup.addEntry(valueId, value);
			Intent intent = new Intent("LOAD_UPDATE_PROFILE_VALUE");
			intent.putExtra("KEY_ADVANCE_SEARCH_UTIL", advanceSearchUtil);
			intent.putExtra("LABEL_ID", labelId);
			intent.putExtra("KEY_VALUE", value);
			LocalBroadcastManager.getInstance(dialerService).sendBroadcast(intent);
			Log.v("broadcast", "Broadcasted LOAD_UPDATE_PROFILE_VALUE");
		}

	}

	/**
	 * Retry thread and task for the latest all-info-by-pin request; the reply parser interrupts
	 * the thread to stop the retries.
	 */
	Thread allInfoThread;
	AllInfoByPinRetryTask allInfoRetryTask;

	/**
	 * Requests the user's full info, message type 89, then starts the retry task.
	 * designationProfile is reset first so the next reply can be taken. parseSignupAckResponse
	 * calls this after every successful ack.
	 */
	public final void sendAllInfoByPinRequest()
	{
		try
		{
			designationProfile = new ProfileValue();
			byte[] spData = new byte[1000];
			int index = buildAllInfoByPinPacket(spData);
			DatagramPacket packet = new DatagramPacket(spData, index);
			signallingChannel.sendSignupPacket(packet);
			allInfoRetryTask = new AllInfoByPinRetryTask(System.currentTimeMillis());
			allInfoThread = new Thread(allInfoRetryTask);
			allInfoThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Writes the user's phone as attribute 40 and the domain when it is set. The header stores the
	 * full index, so an 11-byte phone without a domain gives 4 + 4 + 11 = 19.
	 */
	public final int buildAllInfoByPinPacket(byte[] spData)
	{
		int index = 0;
		spData[index++] = 0; // message type
		spData[index++] = 89;
		index += 2;

		spData[index++] = 0;
		spData[index++] = 40;
		byte[] temp = dialerService.getPhone().getBytes();
		spData[index++] = 0; // attribute length
		spData[index++] = (byte) temp.length; // attribute length
		int j = 0;
		while (j < temp.length)
		{
			spData[index++] = temp[j];
			j++;
		}
		String domain = UserSession.getDomain();
		if (!TextUtils.isEmpty(domain))
		{
			spData[index++] = 0;
			spData[index++] = -56;
			spData[index++] = 0;
			spData[index++] = (byte) domain.getBytes().length;
			j = 0;
			while (j < domain.getBytes().length)
			{
				spData[index++] = (byte) domain.getBytes()[j];
				j++;
			}
		}
		spData[2] = (byte) ((index >> 8) & 0xFF);
		spData[3] = (byte) index;
		return index;
	}

	/**
	 * Holds the value from the first all-info reply after each sendAllInfoByPinRequest; once it is
	 * set, further replies are not broadcast until the next request.
	 */
	ProfileValue designationProfile;

	/**
	 * Handles message type 90. It stops the retry thread and keeps the value of the last attribute
	 * 49. If this is the first value since the request, it stores the value, broadcasts
	 * DESIGNATION_INFORMATION_UPDATED_ACTION and marks any running advance search watcher
	 * complete.
	 */
	private void parseAllInfoByPinResponse(byte[] spdata)
	{
		allInfoThread.interrupt();
		int totalLength;
		int attributeType;
		int attributeLength;
		String value = null;
		int index = 4;
		totalLength = ((spdata[2] & 0xFF) << 8 | (spdata[3] & 0xFF));
		while (index < totalLength)
		{
			attributeType = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			attributeLength = (spdata[index++] & 0xFF) << 8 | (spdata[index++] & 0xFF);
			if (attributeType == 49)
			{
				ByteArray temp = new ByteArray(spdata, index, attributeLength);
				index += attributeLength;
				value = temp.toString();
				Log.v("AllInfoByPin", "Value: " + temp.toString());
			}
			else
			{
				index += attributeLength;
			}
		}

		if (value != null)
		{
			// designationProfile is null until the first sendAllInfoByPinRequest, and a value that
			// is already set means this reply is a repeat.
			if (designationProfile != null && designationProfile.value == null)
			{
				Log.v("AllInfoByPin", "sending update profile response.. ");
				designationProfile.value = value;
				DialerService s = dialerService;
				String vl = designationProfile.value;
				Intent intent = new Intent("DESIGNATION_INFORMATION_UPDATED_ACTION");
				intent.putExtra("KEY_VALUE", vl);
				LocalBroadcastManager.getInstance(s).sendBroadcast(intent);
				// The watcher and its thread may not exist yet if no search has run; when they do,
				// marking the task complete makes the watcher's loop end after the interrupt.
				if (advanceSearchWatcher != null && advanceSearchThread != null)
				{
					advanceSearchWatcher.isTaskCompleted = true;
					advanceSearchThread.interrupt();
				}
			}
		}

	}

	/**
	 * Sends message type 91 with each filter as attributes 48 and 50 and the phone as attribute
	 * 40, without a domain attribute. Its watcher runs in label mode, so any retry rebuilds a
	 * label search from labelFilters rather than this packet. Results go into the existing
	 * advanceSearchUtil.
	 */
	public final void sendGetSearchResultRequest(HashMap<String, String> values)
	{
		try
		{
			Log.v("advance_result", "------------sendGetSearchResultRequest---------------");
			byte[] spData = new byte[1000];
			int l = 4;
			spData[0] = 0; // message type
			spData[1] = 91;
			for (Map.Entry<String, String> loa : values.entrySet())
			{
				spData[l++] = 0;
				spData[l++] = 48;
				byte[] temp = loa.getKey().getBytes();
				spData[l++] = 0; // attribute length
				spData[l++] = (byte) temp.length; // attribute length
				for (int j = 0; j < temp.length; j++)
				{
					spData[l++] = temp[j];
				}
				spData[l++] = 0;
				spData[l++] = 50;
				temp = loa.getValue().getBytes();
				spData[l++] = 0; // attribute length
				spData[l++] = (byte) temp.length; // attribute length
				for (int j = 0; j < temp.length; j++)
				{
					spData[l++] = temp[j];
				}
			}
			spData[l++] = 0;
			spData[l++] = 40;
			byte[] temp = dialerService.getPhone().getBytes();
			spData[l++] = 0; // attribute length
			spData[l++] = (byte) temp.length; // attribute length
			for (byte element : temp)
				spData[l++] = element;
			spData[2] = (byte) ((l >> 8) & 0xFF);
			spData[3] = (byte) l;
			DatagramPacket packet = new DatagramPacket(spData, l);
			signallingChannel.sendSignupPacket(packet);
			advanceSearchWatcher = new AdvanceSearchWatcher(false, System.currentTimeMillis());
			advanceSearchThread = new Thread(advanceSearchWatcher);
			advanceSearchThread.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Follows the same retry pattern as UpdateProfileRetryTask, resending buildAllInfoByPinPacket
	 * while its id matches allInfoRequestId and the network is up; an interrupt ends it.
	 */
	final class AllInfoByPinRetryTask implements Runnable
	{
		long requestId;

		public AllInfoByPinRetryTask(long currentRequestID)
		{
			this.requestId = currentRequestID;
			allInfoRequestId = currentRequestID;
		}

		@Override
		public final void run()
		{

			boolean flag = true;
			int counter = 0;
			while (flag && counter < 6)
			{
				try
				{
					Thread.sleep(5000L);
					Log.v("AllInfoByPin", "FetchMissingAllInfoByPinResponse id: " + requestId + " Current ID: " + latestRequestId);
					if (requestId == allInfoRequestId && DialerUtils.isNetworkConnected(dialerService))
					{
						counter++;
						byte[] data = new byte[1000];
						int data_length = buildAllInfoByPinPacket(data);
						DatagramPacket packet = new DatagramPacket(data, data_length);
						signallingChannel.sendSignupPacket(packet);
						continue;
					}
				}
				catch (InterruptedException exception)
				{
					exception.printStackTrace();
				}
				catch (Exception e)
				{
					e.printStackTrace();
					continue;
				}
				flag = false;
			}

		}

	}

	SearchContactWatcher searchContactWatcher;
	long searchContactRequestId;
	Thread searchContactThread;
	String searchQuery;
	SearchContactUtil searchContactUtil;
	/**
	 * The latest nonce from the server, used as the XOR key and as the digest prefix; it is
	 * replaced whenever a reply carries attribute 5.
	 */
	private ByteArray passwordNonce = new ByteArray(100);
	/**
	 * Encrypted password bytes from the last signup reply, decoded in place by
	 * encryptPasswordAndStore.
	 */
	private ByteArray encryptedPassword = new ByteArray(100);
	/**
	 * Phone or pin text from the last signup reply. It is preferred over getPhone() as the XOR key
	 * and is always used as the credential key.
	 */
	private ByteArray phoneNumberBuffer = new ByteArray(100);
	long allInfoRequestId;
	DebugLogger logger = new DebugLogger("Signup");

	/**
	 * Retries a directory search every five seconds for up to six rounds. With no total count yet,
	 * it resends the whole search if the network is up; otherwise it re-requests each packet whose
	 * flag is still clear. It stops when all flags are set, when a parser clears isRunning, or
	 * when a newer search has replaced its id; the newest watcher then broadcasts
	 * searchContactUtil.
	 */
	final class SearchContactWatcher implements Runnable
	{
		public boolean isRunning = true;
		long requestId;

		public SearchContactWatcher(long currentRequestID)
		{
			requestId = currentRequestID;
			searchContactRequestId = currentRequestID;
		}

		@Override
		public final void run()
		{
			isRunning = true;
			boolean flag = true;
			int counter = 0;
			while (flag && counter < 6 && isRunning)
			{
				try
				{
					Thread.sleep(5000L);
					// A newer search has replaced this one, so the broadcast at the end is skipped
					// too.
					if (requestId != searchContactRequestId)
					{
						flag = false;
						continue;
					}
					if (searchContactUtil.selection == null)
					{
						counter++;
						flag = DialerUtils.isNetworkConnected(dialerService);
						if (!flag)
							continue;
						byte[] data = new byte[1000];
						int data_length = buildSearchContactPacket(data, searchQuery);
						DatagramPacket packet = new DatagramPacket(data, data_length);
						signallingChannel.sendSignupPacket(packet);
					}
					else
					{
						ArrayList<Integer> nonReceivedIndexes = new ArrayList<Integer>();
						// Missing sequences are collected 1-based: a clear selection[0] asks for
						// packet 1.
						for (int i = 0; i < searchContactUtil.selectedIndex; i++)
						{
							if (!searchContactUtil.selection[i])
							{
								nonReceivedIndexes.add(i + 1);
							}
						}
						if (nonReceivedIndexes.size() <= 0)
						{
							flag = false;
							continue;
						}

						for (int k : nonReceivedIndexes)
						{
							long start = System.currentTimeMillis();
							while (System.currentTimeMillis() - start <= 20L)
							{
							}
							sendMissingSearchContactRequest(searchQuery, String.valueOf(k));
						}
						counter++;
					}
				}
				catch (InterruptedException e)
				{
					e.printStackTrace();
					// an interrupt starts a fresh retry cycle
					flag = true;
					counter = 0;
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
			if (requestId == searchContactRequestId)
			{
				Intent intent = new Intent("DIRECTORY_SEARCH_INTENT_FILTER");
				intent.putExtra("update_search_result", searchContactUtil);
				LocalBroadcastManager.getInstance(dialerService).sendBroadcast(intent);
			}
		}
	}

	/**
	 * Orders entries by name, ignoring case. Names must be non-null; the search parsers add an
	 * entry only after its name has arrived.
	 */
	Comparator<ContactEntry> contactComparator = new Comparator<ContactEntry>()
	{
		@Override
		public int compare(ContactEntry entryA, ContactEntry entryB)
		{
			return entryA.name.compareToIgnoreCase(entryB.name);
		}
	};

}
