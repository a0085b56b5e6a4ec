/*
 * Sends SMS requests to the SMS server through SipProvider.sendToSmsServer and handles the
 * server's replies. Each public request method runs only when its key input is non-empty. It then
 * turns strings into ByteArray values, resets lastPacket and starts a new thread that builds a
 * packet. Each packet is a 2-byte type, a 2-byte body length and tagged fields, where each field
 * is a 2-byte tag, a 2-byte length and its bytes. onPacketReceived drops a repeat of the previous
 * packet, reads the type, and hands the packet to a handler that walks the same field layout and
 * updates the local message store through DataHelper.
 */
package com.elvalio.itelmobiledialer.service;

import android.util.Log;

import com.elvalio.itelmobiledialer.database.SmsRecord;
import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.ims.scheduling.RetryScheduler;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.pbxdialer.R;

public final class SmsProvider {
	
	/**
	 * Provides the dialer service (phone, user name, password, resources and the DataHelper
	 * context) and the link used by sendToSmsServer and sendBalance.
	 */
	SipProvider client;
	/**
	 * Holds the last packet seen by onPacketReceived, so that a packet equal to it is dropped.
	 * Each request method resets it before starting its thread, which means a reply identical to
	 * the previous one is handled again after a new request.
	 */
	private ByteArray lastPacket = new ByteArray(2000);
	
	public SmsProvider(SipProvider sipPrvdr){
		client = sipPrvdr;
	}
	
	/**
	 * The user name, password and phone come from the dialer service. A second copy of the phone,
	 * with double quotes removed, becomes the caller id. With an empty sourceID nothing is stored
	 * or sent.
	 */
	public final void sendSms(String sourceID, String message, long expiry, String groupId, String requestId, boolean mSaveLocally) {
		
		String callerId = client.getDialerService().getPhone();
		callerId = callerId.replaceAll("\"", "");
		
		// For example, a 1500-char message is sent as chars 0 to 999. The cut counts chars, not
		// encoded bytes.
		if(message.length()>1000){
			message = message.substring(0, 1000);
		}

		String uid = client.getDialerService().getUsername();
		String authKey = client.getDialerService().getPassword();
		String alterNo = client.getDialerService().getPhone();
		
		ByteArray uId = new ByteArray(uid);
		ByteArray alternateNo = new ByteArray(alterNo);
		ByteArray destination = new ByteArray(sourceID);
		ByteArray authenticationKey = new ByteArray(authKey);
		ByteArray alternativeNo = new ByteArray(callerId);
		ByteArray msg = new ByteArray(message);
		ByteArray request_id = new ByteArray(requestId);

		if(destination.length != 0){
			lastPacket.reset();
			Thread t = new SmsSendThread(uId, alternateNo, destination, authenticationKey, alternativeNo,
					msg, expiry, groupId, mSaveLocally, request_id);
			t.start();
		}
	}
	
	/**
	 * Runs only for a non-empty loginNumber. Unlike the caller id in sendSms, the phone passed
	 * here keeps any quotes.
	 */
	public final void sendEditRequest(String loginNumber) {

		String uid = client.getDialerService().getPhone();

		ByteArray uId = new ByteArray(uid);
		ByteArray loginNo = new ByteArray(loginNumber);

		if(loginNo.length != 0){
			lastPacket.reset();
			Thread t = new Thread(new SmsEditTask(this, uId, loginNo));
			t.start();
		}
	}
	
	/**
	 * With an empty sentSuccessfully nothing happens. Otherwise the stored record is updated on
	 * the caller's thread through updateMessageContent with msgCounter, and then SmsUpdateTask
	 * tells the server.
	 */
	public final void updateSms(String sentSuccessfully, String sourceID, String requestId, long createdat, long updatedAt, int msgCounter, String note){

		ByteArray success = new ByteArray(sentSuccessfully);
		ByteArray source = new ByteArray(sourceID);
		ByteArray request_id = new ByteArray(requestId);

		if(success.length != 0){
			lastPacket.reset();
			SmsRecord smsRecord = new SmsRecord();
			smsRecord.number = source.toString();
			smsRecord.date = createdat;
			// In this record content carries the request id and editedContent the success text.
			smsRecord.content = request_id.toString();
			smsRecord.direction = 2;
			// In this update record, delay carries updatedAt and groupId carries note.
			smsRecord.delay = updatedAt;
			smsRecord.editedContent = success.toString();
			smsRecord.groupId =note;
			DataHelper.getInstance(client.getDialerService()).updateMessageContent(smsRecord,msgCounter);
			Thread t = new Thread(new SmsUpdateTask(this, success, source, request_id, createdat, updatedAt, msgCounter));
			t.start();
		}
	}
	
	public final void cancelSms(String sourceID){
		ByteArray source = new ByteArray(sourceID);
		if(source.length != 0) {
			lastPacket.reset();
			Thread t = new Thread(new SmsCancelTask(this, source));
			t.start();
		}
	}
	
	/**
	 * Asks the SMS server for the status of the message with this server message id (query id):
	 * type 252 with the id under tag 4/26; the server answers with a status packet (251).
	 */
	public final void queryStatus(final String queryId){
		final ByteArray id = new ByteArray(queryId);
		if(id.length == 0) {
			return;
		}
		lastPacket.reset();
		new Thread(new Runnable() {
			@Override
			public void run() {
				ByteArray packet = new ByteArray(200);
				packet.appendByte(0).appendByte(252).appendByte(0).appendByte(0);
				packet.appendByte(4).appendByte(26);
				packet.appendByte((id.length >> 8) & 0xFF).appendByte(id.length & 0xFF);
				packet.append(id);
				// For example, a 10-byte id gives a body of 2+2+10 = 14, so bytes 2 and 3 become 0
				// and 14.
				int dataLen = packet.length - 4;
				packet.arr[2] = (byte)((dataLen >> 8) & 0xff);
				packet.arr[3] = (byte)(dataLen & 0xff);
				client.sendToSmsServer(packet);
			}
		}).start();
	}

	/**
	 * Only types 1025, 1026, 252, 251 and 249 reach a handler. Any other type, and any packet
	 * shorter than 2 bytes, is ignored, but it is still kept as lastPacket.
	 */
	public final void onPacketReceived(ByteArray data){
		// the same packet may arrive more than once; handle it only once
		if(data.equals(lastPacket)){
			return;
		}else{
			lastPacket.copy(data);
		}
		int type, index;
		if(SipProvider.debugLogging){Log.d("SMSProvider", "processSmsResponse Enter: " + data.toString());};
		
		if (data.length < 2) {
			return;
		}

		// The type is big-endian. For example, bytes 0x04 0x01 give 1025, which goes to
		// handleSuccess.
		type = (data.charAt(0) & 255) << 8;
		index = 1;
		type |= data.charAt(index) & 255;

		switch(type) {
			case 1025: {
				handleSuccess(data);
				break;
			}
			case 1026: {
				handleFailure(data);
				break;
			}
			case 252: {
				handleTaskStatus(data);
				break;
			}
			case 251: {
				handleSmsStatus(data);
				break;
			}
			case 249: {
					handleEditResponse(data);
					break;
			}
		}
	}

	/**
	 * Reads tags 263, 258 and 1050 (request id, destination and message id, per the log text) and
	 * records result 1. A request id containing a comma updates the group result and asks for the
	 * balance, but only when hasGroupRequest returns false.
	 */
	private void handleSuccess(ByteArray data){
			int type, len, index;
			String message = "";
			String destination = "";
			String statusCode = "";
			String service_message_id = "";
			index = 2;

			// Each field needs 4 header bytes, and the loop stops when fewer remain. A field whose
			// declared length runs past the end stops the parse, keeping the fields read before
			// it. Unknown tags are skipped by their length. The other handlers parse the same way.
			while(index + 4 <= data.length) {
					type = (data.charAt(index) & 0xFF) << 8;
					index++;
					type |= data.charAt(index) & 0xFF;
					index++;
					
					len = (data.charAt(index) & 0xFF) << 8;
					index++;
					len |= data.charAt(index) & 0xFF;
					index++;
					
					if(index + len > data.length) {
						break;
					}
					// The value's bytes are read from the backing array at data.offset plus index
					// and decoded with the platform default charset.
					String val = new String(data.arr, data.offset + index, len);
					index +=len;
					switch(type) {
					case 263:
						Log.d("SMSProvider", "processSMSSuccessResponse REQUEST_ID: " + 263);
						statusCode = val;
						break;

					case 258:
						Log.d("SMSProvider", "processSMSSuccessResponse DESTINATION_ID: " + val);
						destination = val;
						break;
					case 1050:
						Log.d("SMSProvider", "processSMSSuccessResponse MESSAGE_ID: " + val);
						service_message_id = val;
						break;
					}
				}
			
			message += "SMS Successfully sent";

			// a request id containing a comma belongs to a group message
			if(statusCode.contains(",")){
				// When hasGroupRequest returns true, only a log line is written; no result is
				// updated and no balance is requested.
				if(!DataHelper.getInstance(client.getDialerService()).hasGroupRequest(statusCode))
				{	
					DataHelper.getInstance(client.getDialerService()).updateGroupMessageResult(statusCode, 1);

					DataHelper.getInstance(client.getDialerService()).getGroupIdByQueryId(service_message_id);
					client.sendBalance();
				}
				else{
					Log.e("sms", " already added.No need to send");
				}
			}
			else{
				DataHelper.getInstance(client.getDialerService()).updateFutureStatus(statusCode, 1);
			}

			if(destination.length() > 0) {
				message += " to " + destination;
			}

			if(SipProvider.debugLogging){Log.d("SMSProvider", "SMS Response: request_id: " + statusCode + " destination: " + destination + " status: true");}
	}
	
	/**
	 * Parses like handleSuccess; tag 1111 is only logged. Then it reads the retry count for the
	 * request id. A count of 5 or more deletes the retry entry and records result 0. A count of -1
	 * schedules a retry at 0 and records status 2. Any other count deletes the entry and schedules
	 * a retry at count+1. For example, a stored count of 4 gives a retry at 5.
	 */
	private void handleFailure(ByteArray data){
			int type, len, index;
			String message = "";
			String destination = "";
			String statusCode = "";
			String service_message_id = "";
			index = 2;

			while(index + 4 <= data.length) {
				type = (data.charAt(index) & 0xFF) << 8;
				index++;
				type |= data.charAt(index) & 0xFF;
				index++;

				len = (data.charAt(index) & 0xFF) << 8;
				index++;
				len |= data.charAt(index) & 0xFF;
				index++;

				if(index + len > data.length) {
					break;
				}
				String val = new String(data.arr, data.offset + index, len);
				index +=len;
				switch(type) {
					case 263:
						Log.d("SMSProvider", "processSMSFailedResponse REQUEST_ID: " + val);

						statusCode = val;
						break;

					case 258:
						Log.d("SMSProvider", "processSMSFailedResponse DESTINATION_ID: " + val);
						destination = val;

						break;

					case 1050:
						Log.d("SMSProvider", "processSMSFailedResponse MESSAGE_ID: " + val);
						service_message_id = val;
						break;
					case 1111:
						Log.d("SMSProvider", "processSMSFailedResponse FAILURE_REASON: " + val);
						break;
				}
			}
		
		message += "SMS Could not be sent";
		
		RetryScheduler retry = new  RetryScheduler();
		int retrycount = DataHelper.getInstance(client.getDialerService()).getRetryCount(statusCode);
		Log.e("smsretry","count " + retrycount );
		// give up after five retries and mark the message as failed
		if(retrycount>=5){
			DataHelper.getInstance(client.getDialerService()).deleteRetryEntry(statusCode);
			if(statusCode.contains(",")){
				DataHelper.getInstance(client.getDialerService()).updateGroupMessageResult(statusCode, 0);}
			else{
				DataHelper.getInstance(client.getDialerService()).updateFutureStatus(statusCode,0);
			}
			// This return skips the failure log lines below.
			return;
		}
		else{
			boolean isGroup=false;
			String retryTarget = destination;
			if(statusCode.contains(",")){
				// For a group request, the retry is scheduled against the group id looked up by
				// message id instead of the destination, and isGroup marks it as a group.
				retryTarget = DataHelper.getInstance(client.getDialerService()).getGroupIdByQueryId(service_message_id);
				isGroup =true;
			}
			if(retrycount==-1){
				retry.scheduleFileRetry(statusCode, client.getDialerService(),retryTarget,isGroup,0);
				if(statusCode.contains(",")){
					DataHelper.getInstance(client.getDialerService()).updateGroupMessageResult(statusCode, 2);
				}
				else{
					DataHelper.getInstance(client.getDialerService()).updateFutureStatus(statusCode, 2);
				}
			}
			else{
				DataHelper.getInstance(client.getDialerService()).deleteRetryEntry(statusCode);
				retry.scheduleFileRetry(statusCode, client.getDialerService(),retryTarget,isGroup,retrycount+1);
			}
		}

		if(destination.length() > 0){
			message += " to " + destination;
		}

		Log.e(" toNumberres", message + " requestood: " + statusCode);

		if(SipProvider.debugLogging){Log.d("SMSProvider", "SMS Response: request_id: " + statusCode + " destination: " + destination + " status: false");}
	}
	
	/**
	 * Parses tags 300, 1050, 258 and 263; 258 is only logged. A status of exactly "1" deletes the
	 * single and group messages stored under the message id. Otherwise, the message id is saved
	 * against the request id, but only when a request id came and no status field did. A request
	 * id with a comma goes to the group table.
	 */
	private void handleTaskStatus(ByteArray data) {
		String taskStatus = "";
		
		int type, len, index;
		String request_id = "";
		String service_message_id = "";
		index = 2;
		
		while(index + 4 <= data.length) {
			type = (data.charAt(index) & 0xFF) << 8;
			index++;
			type |= data.charAt(index) & 0xFF;
			index++;
			
			len = (data.charAt(index) & 0xFF) << 8;
			index++;
			len |= data.charAt(index) & 0xFF;
			index++;
			
			if(index + len > data.length) {
				break;
			}
			String val = new String(data.arr, data.offset + index, len);
			index +=len;
			switch(type) {
			case 300:
				if(SipProvider.debugLogging){Log.v("SMSProvider", "processSMSResponse TASK_STATUS: " + val);}
				taskStatus=val;
				break;
			case 1050:
				if(SipProvider.debugLogging){Log.v("SMSProvider", "processSMSResponse MESSAGE_ID: " + val);}
				service_message_id = val;
				break;
			case 258:
				if(SipProvider.debugLogging){Log.v("SMSProvider", "processSMSResponse DESTINATION_ID: " + val);}
				
				break;
			case 263:
				if(SipProvider.debugLogging){Log.v("SMSProvider", " processSMSResponse REQUEST_ID: " + val);}
				request_id = val;
				break;

			}
		}
		if(taskStatus.equals(Integer.toString(1)))
		{

			DataHelper.getInstance(client.getDialerService()).deleteMessageByQueryId(service_message_id);
			DataHelper.getInstance(client.getDialerService()).deleteGroupMessageByQueryId(service_message_id);
		}
		else{
			if(request_id.length() > 0){
				if(taskStatus.length() == 0) {
					
						Log.e(" sms","received messageid "+ request_id+"  "+service_message_id);
						if(request_id.contains(",")){
						DataHelper.getInstance(client.getDialerService()).updateGroupMessageQueryId(request_id, service_message_id);
					}
					else{
						DataHelper.getInstance(client.getDialerService()).updateMessageQueryId(request_id, service_message_id);
					}
				}
			}
		}
		
	}
	/**
	 * Reads tags 1051 (status) and 1050 (message id). A missing or non-numeric status, such as an
	 * empty string, falls back to 2. The value is applied to both the single and group messages
	 * under that id, and the balance is requested only for 1.
	 */
	private void handleSmsStatus(ByteArray data) {
		
		int type, len, index;
        String status = "";
        String service_message_id = "";
        index = 2;

        while (index + 4 <= data.length) {
            type = (data.charAt(index) & 255) << 8;
            index++;
            type |= data.charAt(index) & 255;
            index++;

            len = (data.charAt(index) & 255) << 8;
            index++;
            len |= data.charAt(index) & 255;
            index++;

            if (index + len > data.length) {
                break;
            }
            String val = new String(data.arr, data.offset + index, len);
            index += len;

            switch (type) {
                case 1051:
                    Log.v("SMSProvider", "processSMSResponse SMS_STATUS: " + val);
                    status = val;
                    break;
                case 1050:
                    Log.v("SMSProvider", "processSMSResponse MESSAGE_ID: " + val);
                    service_message_id = val;
                    break;
            }
        }

		int msgStatus = 2;

		try {
			msgStatus = Integer.parseInt(status);
		} catch (Exception e) {
			e.printStackTrace();
			msgStatus = 2;
		}

		DataHelper.getInstance(client.getDialerService()).updateFutureMessageStatus(
				service_message_id, msgStatus);
		DataHelper.getInstance(client.getDialerService()).updateFutureGroupMessageStatus(
				service_message_id, msgStatus);

		if (msgStatus == 1) {
			client.sendBalance();
		}

	}

	/**
	 * Only logs tags 300 and 1050; nothing is stored and nothing is sent in reply.
	 */
	private static void handleEditResponse(ByteArray data){

		int type, len, index;
		index = 2;

		while(index + 4 <= data.length) {
			type = (data.charAt(index) & 0xFF) << 8;
			index++;
			type |= data.charAt(index) & 0xFF;
			index++;

			len = (data.charAt(index) & 0xFF) << 8;
			index++;
			len |= data.charAt(index) & 0xFF;
			index++;

			if(index + len > data.length) {
				break;
			}
			String val = new String(data.arr, data.offset + index, len);
			index +=len;
			switch(type){
			case 300:
				Log.v("SMSProvider", "processSMSEditResponse TASK_STATUS: " + val);
				break;
			case 1050:
				Log.v("SMSProvider", "processSMSEditResponse MESSAGE_ID: " + val);
				break;
			}
		}
	}
	
	/**
	 * Carries one send request. run stores the record only when saveLocally is false, then builds
	 * the send packet and sends it.
	 */
	private final class SmsSendThread extends Thread{
		ByteArray userId;
		ByteArray sourceId;
		ByteArray destination;
		ByteArray authKey;
		ByteArray alternateId;
		ByteArray message;
		ByteArray requestId;
		long expiry;
		String groupId;
		boolean saveLocally;

		public SmsSendThread(ByteArray uid, ByteArray alterNo, ByteArray dstn, ByteArray autKey, ByteArray altrnt, ByteArray msg, long expirytime, String groupId, boolean saveLocally,
				ByteArray req_id) {
			this.destination = dstn;
			this.message = msg;
			this.userId = uid;
			this.sourceId = alterNo;
			this.authKey = autKey;
			this.alternateId = altrnt;
			this.requestId = req_id;
			this.expiry = expirytime;
			this.groupId = groupId;
			this.saveLocally = saveLocally;
		}
		
		@Override
		public final void run(){
			
			SmsRecord smsRecord = new SmsRecord();
			smsRecord.number = destination.toString();
			// The same time is sent later as tag 1/15, so the stored record and the packet carry
			// equal values.
			smsRecord.date = System.currentTimeMillis();
			smsRecord.content = message.toString();
			smsRecord.direction = 2;
			smsRecord.callerId = requestId.toString();
			smsRecord.delay = expiry;
			smsRecord.groupId = groupId;
			Log.d("SendingSMS","GroupID: "+ groupId + " number: " );
			if(!saveLocally)
				DataHelper.getInstance(client.getDialerService()).storeMessage(smsRecord);
			
			
		// A destination with a comma that splits into exactly one part, such as "123,", is cut to
		// "123". A list such as "1,2" is left as is. The record above was already stored with the
		// original text.
		if(destination!=null){
			if(destination.toString().length()!=0){	
				if(destination.toString().contains(",")){
					if((destination.toString().split(",").length)==1){
						Log.d("SendingSMS",this.toString()+" parsing");
						destination = new ByteArray(destination.toString().split(",")[0].getBytes()) ;		
					}	
				}
			}
		}	
			ByteArray msg = new ByteArray(2000);
			long createdTime = smsRecord.date;

			Log.e("toNumber", destination.toString());
			// packet type and a two byte length, filled in once the body is complete
			msg.appendByte(1);
			msg.appendByte(1);
			msg.appendByte(0).appendByte(0);
			msg.appendByte(1);
			msg.appendByte(4);
			msg.appendByte((userId.length >> 8) & 0xFF);
			msg.appendByte(userId.length & 0xFF);
			msg.append(userId);
			msg.appendByte(1);
			msg.appendByte(5);
			msg.appendByte((sourceId.length >> 8) & 0xFF);
			msg.appendByte(sourceId.length & 0xFF);
			msg.append(sourceId);
			// Tag 1/10 with the password is added only when the sms_auth string resource equals
			// "true", ignoring case.
			if(client.getDialerService().getString(R.string.sms_auth).equalsIgnoreCase("true")){
				msg.appendByte(1);
				msg.appendByte(10);
				msg.appendByte((authKey.length >> 8) & 0xFF);
				msg.appendByte(authKey.length & 0xFF);
				msg.append(authKey);
			}
			// without a caller id the source number is sent in its place
			if(alternateId.length == 0){
				msg.appendByte(1);
				msg.appendByte(6);
				msg.appendByte((sourceId.length >> 8) & 0xFF);
				msg.appendByte(sourceId.length & 0xFF);
				msg.append(sourceId);
			}
			else{
				msg.appendByte(1);
				msg.appendByte(6);
				msg.appendByte((alternateId.length >> 8) & 0xFF);
				msg.appendByte(alternateId.length & 0xFF);
				msg.append(alternateId);
			}
			msg.appendByte(1);
			msg.appendByte(2);
			msg.appendByte((destination.length >> 8) & 0xFF);
			msg.appendByte(destination.length & 0xFF);
			msg.append(destination);
			msg.appendByte(1);
			msg.appendByte(3);
			msg.appendByte((message.length >> 8) & 0xFF);
			msg.appendByte(message.length & 0xFF);
			msg.append(message);
			msg.appendByte(1);
			msg.appendByte(7);
			msg.appendByte((requestId.length >> 8) & 0xFF);
			msg.appendByte(requestId.length & 0xFF);
			msg.append(requestId);
			msg.appendByte(1);
			msg.appendByte(15);
			ByteArray created = new ByteArray(Long.toString(createdTime));
			msg.appendByte((created.length >> 8) & 0xFF);
			msg.appendByte(created.length & 0xFF);
			msg.append(created);
			msg.appendByte(1);
			msg.appendByte(14);
			ByteArray expiryTime = new ByteArray(Long.toString(expiry));
			msg.appendByte((expiryTime.length >> 8) & 0xFF);
			msg.appendByte(expiryTime.length & 0xFF);
			msg.append(expiryTime);

			int dataLen = msg.length - 4;
			msg.arr[2] = (byte)((dataLen >> 8) & 0xff);
			msg.arr[3] = (byte)(dataLen & 0xff);
			
			if(SipProvider.debugLogging){Log.d("SMSProvider", groupId + " " + message.toString() + " " + destination.toString());}
			if(SipProvider.debugLogging){Log.d("SMSProvider", "Send SMS packet: " + msg.toString());}
			if(SipProvider.debugLogging){Log.d("SMSProvider", "SMS SEND: request_id: " + requestId + " destinaton: " + destination + " Message: " + message + " message: " + msg.toString());}
			
			int counter = 0;
			
			// the packet is sent three times, one second apart
			while(counter < 3) {
				// Each send gets its own copy of msg. An interruption during sleep is only logged
				// and the loop goes on, so all three sends still happen.
				ByteArray msgcopy = new ByteArray(2000);
				msgcopy.copy(msg);
				client.sendToSmsServer(msgcopy);
				try {
					Thread.sleep(1000);
				} catch(Exception e) {
					e.printStackTrace();
				}
				counter++;
			}
		}
	}
}
