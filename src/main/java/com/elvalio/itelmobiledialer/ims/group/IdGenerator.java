/*
 * Atomic view-id counter used below API 17. Each call returns the current value and advances it,
 * and after 16777215 it wraps to 1, so ids stay in 1..16777215.
 */
package com.elvalio.itelmobiledialer.ims.group;

import java.util.concurrent.atomic.AtomicInteger;

public final class IdGenerator {
    private static final AtomicInteger idCounter = new AtomicInteger(1);

    public static int nextId() {
        int next;
        do {
            next = idCounter.get();
            int value = next + 1;
            // Worked case: when the counter holds 16777215, that value is returned and 1 is
            // stored.
            if (value > 16777215) value = 1;

            // If another thread changed the counter since the get, the swap fails and the loop
            // reads it again.
            if (idCounter.compareAndSet(next, value)) break;
        }
        while (true);

        return next;
    }
}
