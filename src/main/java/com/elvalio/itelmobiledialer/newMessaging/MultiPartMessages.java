/*
 * Collects the parts of messages keyed by timestamp and rebuilds each message by joining its parts
 * in sequence order. put stores one part and records the first call ID seen for its timestamp.
 * getMessage drops parts from older edits, sorts the rest and concatenates their bytes.
 * checkCompletion compares the part count with an expected count and, on a match, removes the key
 * from both maps, so reassembly has to read the parts before a successful check. getCallId picks
 * the call ID that represents a timestamp.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import android.util.Log;

import com.elvalio.itelmobiledialer.util.ByteArray;
import com.elvalio.itelmobiledialer.util.MyMultiMap;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class MultiPartMessages implements Serializable {

    // key: timeStamp
    public MyMultiMap <Long, MyMessage> map = new MyMultiMap <Long, MyMessage>();

    /**
     * Keeps one call ID per timestamp, fed by put and getCallId and cleared in checkCompletion.
     */
    private HashMap <Long, String> timeStampToCallIDMap = new HashMap <Long, String>();

    public void put(Long key, int sequence, ByteArray message, String callId, int editCount) {
        MyMessage myMessage = new MyMessage(sequence, message, callId, editCount);
        map.put(key, myMessage);
        // Only the first part's call ID is kept, so later parts with a different call ID do not
        // replace it.
        if(!timeStampToCallIDMap.containsKey(key)) {
            timeStampToCallIDMap.put(key, callId);
        }
    }

    public boolean isAvailable(Long key) {
        return map.containsKey(key);
    }

    public ByteArray getMessage(Long key, int editCount) {
        List <MyMessage> list = map.get(key);
        // drop parts belonging to an older edit
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).editCount < editCount) {
                list.remove(i);
            }
        }

        Collections.sort(list);

        // Starting capacity assumes 1024 bytes per part, so three parts give 3072.
        ByteArray byteMessssage = new ByteArray(list.size() * 1024);
        for (MyMessage item : list) {
            byteMessssage.append(item.message);
        }
        return byteMessssage;

    }

    /**
     * If no parts are stored for the timestamp, the given call ID is recorded, overwriting any
     * earlier one, and returned. Otherwise the recorded ID is returned, or the first part's call
     * ID if none was recorded.
     */
    public String getCallId(String callId, long timeStamp){
        List <MyMessage> list = map.get(timeStamp);
        if (list == null || list.size() == 0) {
            timeStampToCallIDMap.put(timeStamp, callId);
            return callId;
        } else if (timeStampToCallIDMap.containsKey(timeStamp)) {
            return timeStampToCallIDMap.get(timeStamp);
        } else {
            return list.get(0).callId;
        }
    }


    public boolean checkCompletion(Long key, int seqNo) {
        // seqNo is the expected number of parts: with three stored parts, seqNo 3 completes the
        // message and seqNo 4 does not.
        if (map.get(key).size() == seqNo) {
            map.remove(key);
            Log.i("MultipartTest", "From Map removed for timestamp " + key);
            if (timeStampToCallIDMap.containsKey(key)){
                timeStampToCallIDMap.remove(key);
                Log.i("MultipartTest", "From timeStampToCallIDMap removed for timestamp " + key);

            }
            return true;
        }
        return false;
    }

    /**
     * One stored part, holding its sequence position, bytes, call ID and the edit count it belongs
     * to.
     */
    private class MyMessage implements Serializable, Comparable <MyMessage> {
        int sequence;
        ByteArray message;
        String callId;
        int editCount;

        MyMessage(int sequence, ByteArray message, String callId, int editCount) {
            this.sequence = sequence;
            this.message = message;
            this.callId = callId;
            this.editCount = editCount;
        }


        @Override
        public int compareTo(MyMessage other) {
            // Orders parts by ascending sequence, so parts with sequences 3, 1, 2 sort to 1, 2, 3.
            return this.sequence - other.sequence;
        }

    }

}
