/*
 * Runs the block, unblock and block-list exchanges with a signup server over UDP, building binary
 * packets of type-length-value attributes and parsing the replies. Each exchange opens with a bare
 * packet that holds only the user name. The server answers with a nonce, and the client answers
 * with a packet that adds the nonce and a hex digest of nonce, user name and password. The server
 * then sends a status or the list itself. The send methods store the pending request in fields and
 * start a retry or polling thread, which the response handlers update and interrupt; setConnection
 * must come before any send, and the context must be a DialerService because every builder casts
 * it to read the credentials.
 */
package com.elvalio.itelmobiledialer.service.contactblock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.database.DataHelper;
import com.elvalio.itelmobiledialer.service.DialerService;
import com.elvalio.itelmobiledialer.signalling.SipProvider;
import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.DialerUtils;
import com.elvalio.itelmobiledialer.util.HexDigest;

import java.net.DatagramPacket;
import java.util.ArrayList;

/**
 * Holds at most one pending block, one pending unblock and one list download at a time; starting a
 * new one overwrites the fields that the running threads read.
 */
public final class ContactBlockManager implements com.elvalio.itelmobiledialer.service.block.BlockListCallback
{
     /**
      * Supplies autoSignupAddress and the send path for every packet; it stays null until
      * setConnection is called.
      */
     private SipProvider connection;
     private Context context;
     /**
      * Created along with the manager, so the same instance is registered and later unregistered
      * for the three actions in registerReceiver.
      */
     private BroadcastReceiver receiver = new BlockContactReceiver(this);
    
     private BlockRetryTask blockRetryTask;
     private Thread blockThread;
     /**
      * Number and status of the block in progress; handleBlockResponse writes the status, and
      * BlockRetryTask reads it to decide whether to resend.
      */
     private BlockRequest blockRequest;

     private UnblockRetryTask unblockRetryTask;
     private Thread unblockThread;
     /**
      * Number and status of the unblock in progress, written by handleUnblockResponse and read by
      * UnblockRetryTask.
      */
     private ContactBlockInfo unblockRequest;
     
     private BlockListPoller blockListPoller;
     private Thread blockListThread;
     /**
      * Per-download record shared by the list handler and the poller: name keeps the latest nonce,
      * count the highest sequence seen, index the announced packet count, ids the sequences
      * received, tags the numbers received, and enabled whether any list packet has arrived.
      */
     private BlockListState blockListState;
     
     /**
      * Only stores the context; because every packet builder casts it to DialerService, any other
      * Context makes them throw ClassCastException.
      */
     public ContactBlockManager(Context context)
     {
    	 this.context = context;
     }
     
     // Header: message type, then the user name as attribute 1
     public final int buildBlockRequest(byte[] buffer)
     {
       // The returned length includes the 8 header bytes; a 5-byte user name gives 13, with
       // buffer[2]=0 and buffer[3]=13.
       buffer[0] = 0;
       buffer[1] = 37;
       int i = 8;
       buffer[4] = 0;
       buffer[5] = 1;
       byte[] userBytes = ((DialerService)context).getUsername().getBytes();
       int j = 0;
       buffer[6] = 0;
       // The high length byte is fixed at 0, and the low byte takes the byte count from getBytes,
       // which uses the platform default charset, so the count is in bytes rather than characters.
       buffer[7] = (byte)userBytes.length;
       while (j < userBytes.length)
       {
         buffer[i] = userBytes[j];
         j++;
         i++;
       }
       // The total goes into bytes 2-3 big-endian; a total of 300 gives buffer[2]=1 and
       // buffer[3]=44.
       int k = i >> 8;
       buffer[2] = ((byte)(k & 0xFF));
       buffer[3] = ((byte)i);
       return i;
     }
     
     /**
      * Builds the authenticated block packet sent once the server supplies a nonce: the type-37
      * header and user name, then attributes 5 (nonce), 2 (digest) and 32 (number). With a 5-byte
      * user name, an 8-byte nonce, a 32-byte digest string and an 11-digit number, the length is
      * 8+5+4+8+4+32+4+11 = 76.
      */
     private int buildBlockContactPacket(byte[] buffer, String nonce, String number)
     {
       buffer[0] = 0;
       buffer[1] = 37;
       int i = 8;
       buffer[4] = 0;
       buffer[5] = 1;
       byte[] userBytes = ((DialerService)context).getUsername().getBytes();
       int j = 0;
       buffer[6] = 0;
       buffer[7] = (byte)userBytes.length;
      
       while (j < userBytes.length)
       {
         buffer[i] = userBytes[j];
         j++;
         i++;
       }

       buffer[(i++)] = 0;
       buffer[(i++)] = 5;
       byte[] nonceBytes = nonce.getBytes();
       buffer[(i++)] = 0;
       buffer[(i++)] = ((byte)nonceBytes.length);
       int k = 0;
       while (k < nonceBytes.length)
       {
         buffer[i] = nonceBytes[k];
         k++;
         i++;
       }

       // attribute 2: digest of nonce, user name and password
       buffer[(i++)] = 0;
       buffer[(i++)] = 2;
       ByteArray digest = new ByteArray(100);
       ByteArray digestInput = new ByteArray(100);
       // The digest input is nonce, user name and password concatenated in that order;
       // appendDigestHex writes the digest of that input as text into digest, and those bytes
       // become the attribute value.
       digestInput.append(nonce).append(((DialerService)context).getUsername()).append(((DialerService)context).getPassword());
       HexDigest.appendDigestHex(digest, digestInput);
       // m is the index into the number bytes in the attribute-32 loop further down.
       int m = 0;
       byte[] digestBytes = digest.getBytes();
       buffer[(i++)] = 0;
       buffer[(i++)] = ((byte)digestBytes.length);
       int n = 0;
       while (n < digestBytes.length)
       {
         buffer[i] = digestBytes[n];
         n++;
         i++;
       }

       buffer[(i++)] = 0;
       buffer[(i++)] = 32;
       byte[] numberBytes = number.getBytes();
       buffer[(i++)] = 0;
       buffer[(i++)] = ((byte)numberBytes.length);
       while (m < numberBytes.length)
       {
         buffer[i] = numberBytes[m];
         m++;
         i++;
       }
       
       // The length is patched last, once the cursor i has passed the end of attribute 32.
       buffer[2] = ((byte)(i >> 8 & 0xFF));
       buffer[3] = ((byte)i);
       return i;
     }
     
     /**
      * Same layout as buildBlockContactPacket; the two packets differ only in message type 43 in
      * byte 1.
      */
     private int buildUnblockContactPacket(byte[] buffer, String nonce, String number)
     {
       buffer[0] = 0;
       buffer[1] = 43;
       int i = 8;
       buffer[4] = 0;
       buffer[5] = 1;
       byte[] userBytes = ((DialerService)context).getUsername().getBytes();
       int j = 0;
       buffer[6] = 0;
       buffer[7] = (byte)userBytes.length;
      
       while (j < userBytes.length)
       {
         buffer[i] = userBytes[j];
         j++;
         i++;
       }    

       buffer[(i++)] = 0;
       buffer[(i++)] = 5;
       byte[] nonceBytes = nonce.getBytes();
       buffer[(i++)] = 0;
       buffer[(i++)] = ((byte)nonceBytes.length);
       int k = 0;
       while (k < nonceBytes.length)
       {
         buffer[i] = nonceBytes[k];
         k++;
         i++;
       }

       buffer[(i++)] = 0;
       buffer[(i++)] = 2;
       ByteArray digest = new ByteArray(100);
       ByteArray digestInput = new ByteArray(100);
       digestInput.append(nonce).append(((DialerService)context).getUsername()).append(((DialerService)context).getPassword());
       HexDigest.appendDigestHex(digest, digestInput);
       int m = 0;
       byte[] digestBytes = digest.getBytes();
       buffer[(i++)] = 0;
       buffer[(i++)] = ((byte)digestBytes.length);
       int n = 0;
       while (n < digestBytes.length)
       {
         buffer[i] = digestBytes[n];
         n++;
         i++;
       }

       buffer[(i++)] = 0;
       buffer[(i++)] = 32;
       byte[] numberBytes = number.getBytes();
       buffer[(i++)] = 0;
       buffer[(i++)] = ((byte)numberBytes.length);    
       while (m < numberBytes.length)
       {
         buffer[i] = numberBytes[m];
         m++;
         i++;
       }    
      
       buffer[2] = ((byte)(i >> 8 & 0xFF));
       buffer[3] = ((byte)i);
       return i;
     }
     
     /**
      * Registers through LocalBroadcastManager, so only broadcasts sent within this app reach the
      * receiver; it must be balanced by unregisterReceiver, or the manager stays reachable from
      * the registration.
      */
     public final void registerReceiver()
     {
       IntentFilter filter = new IntentFilter();
       filter.addAction("CONTACT_BLOCK_ACTION");
       filter.addAction("CONTACT_UNBLOCK_ACTION");
       filter.addAction("GET_BLOCK_CONTACT_LIST_ACTION");
       LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
     }

     public final void unregisterReceiver()
     {
       LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
     }
    
     /**
      * Starts a block: it records the number, sends the bare type-37 request and starts
      * BlockRetryTask. The number itself goes out only later, in buildBlockContactPacket, after
      * handleBlockResponse has a nonce. A second call replaces blockRequest, and any earlier retry
      * thread then follows the new request because it reads the field.
      */
     public final void sendBlockContactRequest(String number)
     {
       try
       {
         blockRequest = new BlockRequest();
         blockRequest.number = number;   
         Log.v("SignupManager", "sendBlockContactRequest");
         byte[] buffer = new byte[1000];
         int i = buildBlockRequest(buffer);
         DatagramPacket packet = new DatagramPacket(buffer, i);
         // If setConnection has not run, the NullPointerException here lands in the catch below
         // and is only printed, and no retry thread is started.
         packet.setSocketAddress(this.connection.autoSignupAddress);
         this.connection.sendSignupPacket(packet);
         blockRetryTask = new BlockRetryTask();
         blockThread = new Thread(blockRetryTask);
         blockThread.start();
         return;
       }
       catch (Exception e)
       {
         e.printStackTrace();
       }
     }

     /**
      * Mirrors sendBlockContactRequest, with type 43, ContactBlockInfo as the pending record and
      * UnblockRetryTask as the retry thread.
      */
     public final void sendUnblockContactRequest(String number)
     {
       try
       {
         unblockRequest = new ContactBlockInfo();
         unblockRequest.number = number;   
         Log.v("SignupManager", "sendUnblockContactRequest");
         byte[] buffer = new byte[1000];
         int i = buildUnblockRequest(buffer);
         DatagramPacket packet = new DatagramPacket(buffer, i);
         packet.setSocketAddress(this.connection.autoSignupAddress);
         this.connection.sendSignupPacket(packet);
         unblockRetryTask = new UnblockRetryTask();
         unblockThread = new Thread(unblockRetryTask);
         unblockThread.start();
         return;
       }
       catch (Exception e)
       {
         e.printStackTrace();
       }
     }

     /**
      * Starts a fresh list download: the new BlockListState replaces the ids, tags and nonce of
      * any earlier run before the bare type-39 request goes out and BlockListPoller starts.
      */
     public final void sendBlockListRequest()
     {
         try
         {
           Log.v("SignupManager", "sendBlockListRequest");
           blockListState = new BlockListState();
           byte[] buffer = new byte[1000];
           int i = buildBlockListRequest(buffer);
           DatagramPacket packet = new DatagramPacket(buffer, i);
           packet.setSocketAddress(connection.autoSignupAddress);
           connection.sendSignupPacket(packet);
           blockListPoller = new BlockListPoller();
           blockListThread = new Thread(blockListPoller);
           blockListThread.start();
           return;
         }
         catch (Exception e)
         {
	           e.printStackTrace();
	     }
     }
    
     /**
      * Authenticated list request sent in reply to a nonce: header type 39, then attributes 1, 5
      * and 2, with no number attribute.
      */
     private int buildBlockListPacket(byte[] buffer, String nonce)
     {
       buffer[0] = 0;
       buffer[1] = 39;
       int i = 8;
       buffer[4] = 0;
       buffer[5] = 1;
       byte[] userBytes = ((DialerService)context).getUsername().getBytes();
       int j = 0;
       buffer[6] = 0;
       buffer[7] = (byte)userBytes.length;
      
       while (j < userBytes.length)
       {
         buffer[i] = userBytes[j];
         j++;
         i++;
       }

       buffer[(i++)] = 0;
       buffer[(i++)] = 5;
       byte[] nonceBytes = nonce.getBytes();
       buffer[(i++)] = 0;
       buffer[(i++)] = ((byte)nonceBytes.length);
       int k = 0;
       while (k < nonceBytes.length)
       {
         buffer[i] = nonceBytes[k];
         k++;
         i++;
       }
       buffer[(i++)] = 0;
       buffer[(i++)] = 2;
       ByteArray digest = new ByteArray(100);
       ByteArray digestInput = new ByteArray(100);
       digestInput.append(nonce).append(((DialerService)context).getUsername()).append(((DialerService)context).getPassword());
       HexDigest.appendDigestHex(digest, digestInput);
       byte[] digestBytes = digest.getBytes();
       buffer[(i++)] = 0;
       buffer[(i++)] = ((byte)digestBytes.length);
       int n = 0;
       while (n < digestBytes.length)
       {
         buffer[i] = digestBytes[n];
         n++;
         i++;
       }
      
       buffer[2] = ((byte)(i >> 8 & 0xFF));
       buffer[3] = ((byte)i);
       return i;
     }
     
     /**
      * Bare type-39 request holding only the user name; sendBlockListRequest uses it, and so does
      * BlockListPoller while no list packet has arrived.
      */
     public final int buildBlockListRequest(byte[] buffer)
     {
       buffer[0] = 0;
       buffer[1] = 39;
       int i = 8;
       buffer[4] = 0;
       buffer[5] = 1;
       byte[] userBytes = ((DialerService)context).getUsername().getBytes();
       int j = 0;
       buffer[6] = 0;
       buffer[7] = (byte)userBytes.length;
       while (j < userBytes.length)
       {
         buffer[i] = userBytes[j];
         j++;
         i++;
       }
       int k = i >> 8;
       buffer[2] = ((byte)(k & 0xFF));
       buffer[3] = ((byte)i);
       return i;
     }
     
     /**
      * Asks again for one list packet by its sequence: it rebuilds the authenticated type-39
      * packet from the nonce kept in blockListState.name and appends attribute 33. It depends on a
      * nonce reply having been handled first; if name is null, nonce.getBytes() throws and the
      * catch only prints it.
      */
     public final void sendMissingBlockListRequest(int sequence)
     {
         try
         {
             Log.v("SignupManager", "sendMissingBlockListRequest");
             byte[] buffer = new byte[1000];
             String nonce = blockListState.name;
             int i = 8;
             buffer[0] = 0;
             buffer[1] = 39;
             buffer[4] = 0;
             buffer[5] = 1;
             byte[] userBytes = (((DialerService)context).getUsername()).getBytes();
             int j = 0;
             buffer[6] = 0;
             buffer[7] = (byte)userBytes.length;
             while (j < userBytes.length)
             {
               buffer[i] = userBytes[j];
               j++;
               i++;
             }        
    
             buffer[(i++)] = 0;
             buffer[(i++)] = 5;
             byte[] nonceBytes = nonce.getBytes();
             buffer[(i++)] = 0;
             buffer[(i++)] = ((byte)nonceBytes.length);
             int k = 0;
             while (k < nonceBytes.length)
             {
               buffer[i] = nonceBytes[k];
               k++;
               i++;
             }
             buffer[(i++)] = 0;
             buffer[(i++)] = 2;
             ByteArray digest = new ByteArray(100);
             ByteArray digestInput = new ByteArray(100);
             digestInput.append(nonce).append(((DialerService)context).getUsername()).append(((DialerService)context).getPassword());
             HexDigest.appendDigestHex(digest, digestInput);
             byte[] digestBytes = digest.getBytes();
             buffer[(i++)] = 0;
             buffer[(i++)] = ((byte)digestBytes.length);
             int n = 0;
             while (n < digestBytes.length)
             {
               buffer[i] = digestBytes[n];
               n++;
               i++;
             }
            
             // attribute 33: the missing packet sequence, low byte first
             buffer[(i++)] = 0;
             buffer[(i++)] = 33;
             buffer[(i++)] = 0;
             buffer[(i++)] = 2;
             // A sequence of 258 gives 2 then 1 here, which is the reverse of the big-endian order
             // used for the other 2-byte fields.
             buffer[(i++)] = ((byte)(sequence & 0xFF));
             buffer[(i++)] = ((byte)(sequence >> 8 & 0xFF));
             buffer[2] = ((byte)(i >> 8 & 0xFF));
             buffer[3] = ((byte)i);
             DatagramPacket packet = new DatagramPacket(buffer, i);
             packet.setSocketAddress(connection.autoSignupAddress);
             connection.sendSignupPacket(packet);
             return;
         }
         catch (Exception e)
         {
	           e.printStackTrace();
         }
     }

     /**
      * Parses a block reply and picks the next step from whether it carried a nonce (type 5) and a
      * status (type 3). A nonce without a status triggers the authenticated packet; status 1
      * stores the number locally; status 0 only ends the retry thread. A reply with both, or with
      * another status value, changes nothing beyond blockRequest.status.
      */
     public final void handleBlockResponse(byte[] buffer)
     {
         // The declared length is capped at the array size, so the bounds checks below never read
         // past the end; k starts at 4 to skip the type and length fields.
         int length = Math.min((0xFF & buffer[2]) << 8 | 0xFF & buffer[3], buffer.length);
         String nonce = null;
         int k = 4;
         int status = -1;
         // attributes: 2-byte type, 2-byte length, value
         while (k + 4 <= length)
         {
           int type = (buffer[k] & 0xFF) << 8 | buffer[k + 1] & 0xFF;
           int valueLength = (buffer[k + 2] & 0xFF) << 8 | buffer[k + 3] & 0xFF;
           k += 4;
           // A value that runs past the end stops parsing; anything found before it still counts.
           if (k + valueLength > length)
             break;
             
           if ((type == 5) && (valueLength > 0))
           {
	           ByteArray value = new ByteArray(buffer, k, valueLength);
	           k += valueLength;
	           Log.v("SignupManager", "PASSWORD_NONCE: " + value.toString());
	           nonce = value.toString();
	           continue;
           }
           if ((type == 3) && (valueLength >= 2))
           {
	           // Only the first two value bytes form the status, and k then advances by 2 rather
	           // than by valueLength.
	           status = (buffer[k] & 0xFF) << 8 | buffer[k + 1] & 0xFF;
	           // Writing the status is what stops BlockRetryTask: a 16-bit unsigned value is never
	           // -1, so its next wake-up exits.
	           blockRequest.status = status;
	           Log.v("SignupManager", "Block STATUS: " + String.valueOf(status));
	           k += 2;
	           continue;
           }
           k += valueLength;
         }
         if ((nonce != null) && (status == -1))
         {
           byte[] reply = new byte[1000];
           int i = buildBlockContactPacket(reply, nonce, blockRequest.number);
           DatagramPacket packet = new DatagramPacket(reply, i);
           packet.setSocketAddress(connection.autoSignupAddress);
           connection.sendSignupPacket(packet);
           return;
         }
         if ((nonce == null) && (status == 1))
         {
           // Checking first keeps a number that is already in the local list from being added
           // twice.
           if (!DataHelper.getInstance(context.getApplicationContext()).isBlockedNumber(blockRequest.number))
           {
             DataHelper.getInstance(context.getApplicationContext()).addBlockNumber(blockRequest.number);
           }
           // The interrupt wakes BlockRetryTask from its sleep, and its catch leads straight to
           // the exit.
           blockThread.interrupt();
           return;
         }
         if ((nonce == null) && (status == 0))
         {
           blockThread.interrupt();
         }
     }

     /**
      * Bare type-43 request holding only the user name, sent first and again on each
      * UnblockRetryTask retry.
      */
     public final int buildUnblockRequest(byte[] buffer)
     {
       buffer[0] = 0;
       buffer[1] = 43;
       int i = 8;
       buffer[4] = 0;
       buffer[5] = 1;
       byte[] userBytes = ((DialerService)context).getUsername().getBytes();
       int j = 0;
       buffer[6] = 0;
       buffer[7] = (byte)userBytes.length;
       while (j < userBytes.length)
       {
         buffer[i] = userBytes[j];
         j++;
         i++;
       }
       int k = i >> 8;
       buffer[2] = ((byte)(k & 0xFF));
       buffer[3] = ((byte)i);
       return i;
     }
     
     /**
      * Same parsing and decision rules as handleBlockResponse, applied to unblockRequest; on
      * status 1 the number is removed locally only if it is there.
      */
     public final void handleUnblockResponse(byte[] buffer)
     {
         int length = Math.min((0xFF & buffer[2]) << 8 | 0xFF & buffer[3], buffer.length);
         String nonce = null;
         int k = 4;
         int status = -1;
         while (k + 4 <= length)
         {
           int type = (buffer[k] & 0xFF) << 8 | buffer[k + 1] & 0xFF;
           int valueLength = (buffer[k + 2] & 0xFF) << 8 | buffer[k + 3] & 0xFF;
           k += 4;
           if (k + valueLength > length)
             break;
            
           if ((type == 5) && (valueLength > 0))
           {
	           ByteArray value = new ByteArray(buffer, k, valueLength);
	           k += valueLength;
	           Log.v("SignupManager", "PASSWORD_NONCE: " + value.toString());
	           nonce = value.toString();
	           continue;
           }
           if ((type == 3) && (valueLength >= 2))
           {	           
	           status = (buffer[k] & 0xFF) << 8 | buffer[k + 1] & 0xFF;
	           unblockRequest.status = status;
	           Log.v("SignupManager", "Unblock STATUS: " + String.valueOf(status));
	           k += 2;
	           continue;
           }
           k += valueLength;
         }
         if ((nonce != null) && (status == -1))
         {
           byte[] reply = new byte[1000];
           int i = buildUnblockContactPacket(reply, nonce, unblockRequest.number);
           DatagramPacket packet = new DatagramPacket(reply, i);
           packet.setSocketAddress(connection.autoSignupAddress);
           connection.sendSignupPacket(packet);
           return;
         }
         if ((nonce == null) && (status == 1))
         {
           if (DataHelper.getInstance(context.getApplicationContext()).isBlockedNumber(unblockRequest.number))
           {
             DataHelper.getInstance(context.getApplicationContext()).removeBlockNumber(unblockRequest.number);
           }
           unblockThread.interrupt();
           return;
         }
         if ((nonce == null) && (status == 0))
         {
           unblockThread.interrupt();
         }
     }
     
     /**
      * Parses one block-list reply. A reply with a nonce (type 5) is the challenge: the nonce is
      * kept for missing-packet requests, any packet count (type 23) is kept as the expected total,
      * and the authenticated request is sent back. Any other reply is a list packet: its sequence
      * (type 24) is recorded, and its numbers (type 32) are stored locally the first time that
      * sequence arrives.
      */
     public final void handleBlockListResponse(byte[] buffer)
     {
         ArrayList<String> blockedNumbers = new ArrayList<String>();
         int length = Math.min((0xFF & buffer[2]) << 8 | 0xFF & buffer[3], buffer.length);
         String nonce = null;
         int k = 4;
         int packetCount = -1;
         int sequence = 0;
         while (k + 4 <= length)
         {
           int type = (buffer[k] & 0xFF) << 8 | buffer[k + 1] & 0xFF;
           int valueLength = (buffer[k + 2] & 0xFF) << 8 | buffer[k + 3] & 0xFF;
           k += 4;
           if (k + valueLength > length)
             break;
          
           if ((type == 5) && (valueLength > 0))
           {
	           ByteArray value = new ByteArray(buffer, k, valueLength);
	           k += valueLength;
	           Log.v("SignupManager", "PASSWORD_NONCE: " + value.toString());
	           nonce = value.toString();
	           blockListState.name = nonce;
	           continue;
           }
           // attribute 24: sequence number of this packet
           if ((type == 24) && (valueLength >= 2))
           {
	           sequence = (buffer[k] & 0xFF) << 8 | buffer[k + 1] & 0xFF;
	           k += 2;
	           // count keeps the highest sequence seen, which bounds the poller's scan for gaps;
	           // receiving 1 and then 4 leaves count at 4.
	           if (sequence > blockListState.count)
	        	   blockListState.count = sequence;
	           Log.v("SignupManager", "CURRENT_PACKET_SEQ: " + String.valueOf(sequence));
           }
           else if ((type == 32) && (valueLength > 0))
           {
	           ByteArray value = new ByteArray(buffer, k, valueLength);
	           k += valueLength;
	           // Numbers are trimmed before tags.add, so copies that differ only in surrounding
	           // whitespace count as one, and only numbers tags reports as new go to the database.
	           String number = value.toString().trim();
	           if (blockListState.tags.add(number))
	        	   blockedNumbers.add(number);
	           Log.v("SignupManager", "BLOCK_CONTACT: " + number);
           }
           // attribute 23: number of packets in the list
           else if ((type == 23) && (valueLength >= 2))
           {
	           packetCount = (buffer[k] & 0xFF) << 8 | buffer[k + 1] & 0xFF;
	           k += 2;
           }
           else
           {
	           k += valueLength;
           }
         } 

       if (nonce != null)
       {
    	   // index changes only when the challenge carried attribute 23; the poller treats the
    	   // download as complete when the count of distinct sequences received equals it.
    	   if (packetCount != -1)
    		   blockListState.index = packetCount;
         byte[] reply = new byte[1000];
         int i = buildBlockListPacket(reply, nonce);
         DatagramPacket packet = new DatagramPacket(reply, i);
         packet.setSocketAddress(connection.autoSignupAddress);
         connection.sendSignupPacket(packet);
         return;
       }
       // Setting enabled switches the poller from resending the bare request to chasing missing
       // sequences.
       if (!blockListState.enabled)
    	   blockListState.enabled = true;
       // A repeated sequence is ignored, so a resent packet neither wakes the poller nor writes to
       // the database again; a list packet with no type-24 attribute records sequence 0.
       if (blockListState.ids.add(sequence))
       {
    	   // The interrupt makes the poller restart its labelled loop with a fresh budget of five
    	   // rounds.
    	   blockListThread.interrupt();    
    	   DataHelper.getInstance(context.getApplicationContext()).addBlockNumbers(blockedNumbers);
       }
     }
     
     /**
      * Drives the download on its own thread in 2-second rounds, at most five per pass. Before any
      * list packet arrives, it resends the bare request and stops if the network is down.
      * Afterwards, it requests each missing sequence and stops once every announced packet is in.
      */
     final class BlockListPoller implements Runnable
     {
         BlockListPoller()
         {}
        
         public void run()
         {
           // an interrupt from a received list packet restarts the polling
           poll:
           while (true)
           {
             int i = 1;
             int j = 0;
             while ((i != 0) && (j < 5))
             {
               try
               {
                 Thread.sleep(2000L);
                 if (blockListState.enabled)
                 {
                   BlockListState state = blockListState;
                   ArrayList<Integer> missingIds = new ArrayList<Integer>();
                   // Gaps are sought only in 1..count-1, since count itself came from a received
                   // packet; with ids {1, 4} and count 4, sequences 2 and 3 are requested.
                   for (int id = 1; id < state.count; id++)
                   {
                     if (!state.ids.contains(id))
                       missingIds.add(Integer.valueOf(id));
                   }
                   if (missingIds.size() > 0)
                   {
                     for (Integer missingId : missingIds)
                     {
                       int v = missingId;
                       long l = System.currentTimeMillis();
                       // busy-wait 20 ms between requests
                       while (System.currentTimeMillis() - l <= 20L) {}
                       sendMissingBlockListRequest(v);
                     }
                     // Finding gaps keeps the pass going, but it still ends after five rounds
                     // because j rises every round.
                     i = 1;
                   }
                   else if (blockListState.ids.size() == blockListState.index)
                   {
                     // All announced packets are in, so the pass ends; with no gaps but fewer
                     // sequences than index, rounds continue until j reaches 5.
                     i = 0;
                   }
                   j++;
                   continue;
                 }
                 j++;
                 // Before any list packet arrives, each round resends the bare request while the
                 // network is up; with no network the pass ends.
                 if (DialerUtils.isNetworkConnected((DialerService) context))
                 {
                   byte[] buffer = new byte[1000];
                   int k = buildBlockListRequest(buffer);
                   DatagramPacket packet = new DatagramPacket(buffer, k);
                   packet.setSocketAddress(connection.autoSignupAddress);
                   connection.sendSignupPacket(packet);
                   continue;
                 }
                 i = 0;
               }
               catch (InterruptedException e)
               {
                 e.printStackTrace();
                 // Re-entering the label resets i and j, so each received list packet extends
                 // polling by up to five more rounds.
                 continue poll;
               }
               catch (Exception e)
               {
                 e.printStackTrace();
               }
             }
             try
             {
               // A final 10-second wait comes before the completeness check; an interrupt here
               // only shortens the wait and does not re-enter the label.
               Thread.sleep(10000L);
             }
             catch (InterruptedException e)
             {
	                e.printStackTrace();
             }
             // Only a download in which the number of distinct sequences equals index passes tags
             // to removeUnlistedBlocks; otherwise that call is skipped.
             if (blockListState.enabled && blockListState.ids.size() == blockListState.index)
               DataHelper.getInstance(context.getApplicationContext()).removeUnlistedBlocks(blockListState.tags);
             // The outer loop never repeats on its own; only the labelled continue re-enters it.
             return;
           }
         }
     }
     
     /**
      * Runnable wrapper that lets sendBlockListRequest start from another thread.
      */
     public final class BlockListTask implements Runnable
     {
         public BlockListTask()
         {

         }
        
         public void run()
         {
        	  sendBlockListRequest();
         }
     }
     
     /**
      * Resends the bare block request every 2 seconds while blockRequest.status stays -1. It ends
      * when the status changes, when handleBlockResponse interrupts it, or right after the fifth
      * resend.
      */
     private final class BlockRetryTask implements Runnable
     {
           private BlockRetryTask()
           {

           }
          
           public void run()
           {
             int i = 1;
             int j = 0;
             while ((i != 0) && (j < 5))
             {
               try
               {
                 Thread.sleep(2000L);
                 if (blockRequest.status == -1)
                 {
                   j++;
                   byte[] buffer = new byte[1000];
                   int k = buildBlockRequest(buffer);
                   DatagramPacket packet = new DatagramPacket(buffer, k);
                   packet.setSocketAddress(connection.autoSignupAddress);
                   connection.sendSignupPacket(packet);
                   continue;
                 }
               }
               catch (InterruptedException e)
               {
                 e.printStackTrace();
               }
               // Reached when the status has changed or the sleep was interrupted; either way the
               // loop ends.
               i = 0;
             }
           }
     }

     /**
      * Runnable wrapper that starts a block for one number from another thread.
      */
     public final class BlockTask implements Runnable
     {
         String contactNumber;
        
         public BlockTask(String contactNumber)
         {
            this.contactNumber = contactNumber;

         }
        
         public void run()
         {
        	 sendBlockContactRequest(contactNumber);
         }
     }
     
     /**
      * Same retry rules as BlockRetryTask, resending the bare type-43 request while
      * unblockRequest.status stays -1.
      */
     private final class UnblockRetryTask implements Runnable
     {
           private UnblockRetryTask()
           {

           }
          
           public void run()
           {
             int i = 1;
             int j = 0;
             while ((i != 0) && (j < 5))
             {
               try
               {
                 Thread.sleep(2000L);
                 if (unblockRequest.status == -1)
                 {
                   j++;
                   byte[] buffer = new byte[1000];
                   int k = buildUnblockRequest(buffer);
                   DatagramPacket packet = new DatagramPacket(buffer, k);
                   packet.setSocketAddress(connection.autoSignupAddress);
                   connection.sendSignupPacket(packet);
                   continue;
                 }
               }
               catch (InterruptedException e)
               {
                 e.printStackTrace();
               }
               i = 0;
             }
           }
     }
     
     /**
      * Runnable wrapper that starts an unblock for one number from another thread.
      */
     public final class UnblockTask implements Runnable
     {
         String contactNumber;
        
         public UnblockTask(String contactNumber)
         {
            this.contactNumber = contactNumber;

         }
        
         public void run()
         {
        	 sendUnblockContactRequest(contactNumber);
         }
     }
     
     /**
      * Must be called before any send or response handling, since every packet is sent through
      * connection.
      */
     public final void setConnection(final SipProvider connection) {
		this.connection = connection;
	}

}
