/*
 * Orders Message objects by ascending timeStamp. On equal timestamps, two multipart messages are
 * ordered by the number before the slash in multiPartNumber. Any other tie compares as equal.
 */
package com.elvalio.itelmobiledialer.newMessaging;

import java.util.Comparator;

public final class MessageTimeComparator implements Comparator {

	@Override
	public final int compare(Object lhs, Object rhs) {
		Message msg1 = (Message) lhs;
		Message msg2 = (Message) rhs;
        if(msg1.timeStamp < msg2.timeStamp)
            return -1;
        if(msg1.timeStamp > msg2.timeStamp)
            return 1;

        if (msg1.isMultiPart() && msg2.isMultiPart()){
                // For "2/3" this yields 2. A non-numeric first field throws NumberFormatException,
                // and a non-Message argument fails the casts above.
                int lhsFirst = Integer.parseInt(msg1.multiPartNumber.split("/")[0]);
                int rhsFirst = Integer.parseInt(msg2.multiPartNumber.split("/")[0]);
                if (lhsFirst < rhsFirst){
                    return -1;
                }else if (lhsFirst > rhsFirst){
                    return 1;
                }
            }

        return 0;
	}
}
