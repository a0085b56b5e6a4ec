/*
 * Builds one call-log record from the current row of a cursor, reading every column by name and
 * decoding the integer type columns into enums.
 */
package com.elvalio.itelmobiledialer.calllog.model;

import android.database.Cursor;

public final class CallLogEntry {

    public String rowId;
    public CallType callType;
    public String number;
    public String contactName;
    public long date;
    public long duration;
    public String recordedFilePath;
    public String processedNumber;
    public boolean isVideoCall;
    public CallLogType type;
    public double callRate;
    public String nativeCallId;

    public CallLogEntry(Cursor cursor) {
        rowId = cursor.getString(cursor.getColumnIndex("_id"));
        number = cursor.getString(cursor.getColumnIndex("number"));
        contactName = cursor.getString(cursor.getColumnIndex("name"));
        processedNumber = cursor.getString(cursor.getColumnIndex("processed_number"));
        int typeId = cursor.getInt(cursor.getColumnIndex("type"));
        // Stored ids do not follow CallLogType's declaration order: 0 is OUTGOING, 1 INCOMING, 2
        // MISSED and any other value CALL_THROUGH, so a stored 0 has ordinal 1.
        type = typeId == 0 ? CallLogType.OUTGOING :
                typeId == 1 ? CallLogType.INCOMING :
                        typeId == 2 ? CallLogType.MISSED :
                                CallLogType.CALL_THROUGH;
        date = cursor.getLong(cursor.getColumnIndex("date"));
        duration = cursor.getLong(cursor.getColumnIndex("duration"));
        int callTypeId = cursor.getInt(cursor.getColumnIndex("calltype"));
        // 1 maps to PAID, 0 to PUSH, and any other value to PHONE_LOG.
        callType = callTypeId == 1 ? CallType.PAID : callTypeId == 0 ? CallType.PUSH : CallType.PHONE_LOG;
        callRate = cursor.getDouble(cursor.getColumnIndex("callRate"));
        nativeCallId = cursor.getString(cursor.getColumnIndex("native_call_id"));
        recordedFilePath = cursor.getString(cursor.getColumnIndex("call_recorded_file_path"));
        // Only exactly 1 counts as a video call; any other value gives false.
        isVideoCall = cursor.getInt(cursor.getColumnIndex("is_video_call")) == 1;
    }

}
