/*
 * Collects the fragments of one video frame and keeps them sorted by sequence number. Once the
 * start fragment, the end fragment and every number between them are present, it joins their bytes
 * into one array. Callers add fragments, check isComplete, then call assemble, which resets the
 * buffer; the timestamp is stored separately and survives resets.
 */
package com.elvalio.itelmobiledialer.video.frame;

import android.util.Log;

import com.elvalio.itelmobiledialer.video.encoding.FrameFragment;

public final class FrameFragmentBuffer
{

    public FrameFragmentBuffer(int size)
    {
        totalSize = 0;
        fragmentCount = 0;
        capacity = -1;
        hasStart = false;
        hasEnd = false;
        timestamp = -1L;
        startSeq = 0;
        endSeq = 0;
        capacity = size;
        fragments = new FrameFragment[capacity];
        seqNumbers = new int[capacity];
    }

    public final void addFragment(FrameFragment fragment, int seqNumber)
    {
        // A full buffer is emptied before storing, so the fragments gathered so far are dropped
        // rather than overflowing the arrays.
        if(fragmentCount >= capacity)
            reset();
        totalSize += fragment.getLength();
        fragments[fragmentCount] = fragment;
        seqNumbers[fragmentCount] = seqNumber;
        fragmentCount = fragmentCount + 1;
        // A fragment flagged as both start and end records only the start, because the end check
        // sits in the else branch.
        if(fragment.isStart())
        {
            hasStart = true;
            startSeq = seqNumber;
        } else
        if(fragment.isEnd())
        {
            hasEnd = true;
            endSeq = seqNumber;
        }
        // keep fragments ordered by sequence number (insertion step, XOR swap for the numbers)
        for(int j = fragmentCount - 1; j > 0 && seqNumbers[j - 1] > seqNumbers[j]; j--)
        {
            FrameFragment previous = fragments[j - 1];
            fragments[j - 1] = fragments[j];
            fragments[j] = previous;
            seqNumbers[j - 1] ^= seqNumbers[j];
            seqNumbers[j] ^= seqNumbers[j - 1];
            seqNumbers[j - 1] ^= seqNumbers[j];
        }

    }

    /**
     * For example, start 10 and end 13 need exactly four fragments; if one is lost, only three are
     * held and this returns false.
     */
    public final boolean isComplete()
    {
        return fragmentCount == endSeq - startSeq + 1 && hasStart && hasEnd;
    }

    /**
     * Payloads are joined in stored, sorted order; totalSize is the sum of the getLength values
     * added since the last reset.
     */
    public final byte[] assemble()
    {
        byte frame[] = new byte[totalSize];
        int offset = 0;
        for(int j = 0; j < fragmentCount; j++)
        {
            byte data[] = fragments[j].getData();
            System.arraycopy(data, 0, frame, offset, data.length);
            offset += data.length;
        }

        reset();
        return frame;
    }

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final void setTimestamp(long timestamp)
    {
        this.timestamp = timestamp;
    }

    /**
     * Array slots are not cleared; later fragments overwrite them because fragmentCount restarts
     * at zero.
     */
    public final void reset()
    {
        Log.d("FrameFragmentBuffer", "resetting frameFragment buffer");
        totalSize = 0;
        fragmentCount = 0;
        hasStart = false;
        hasEnd = false;
        startSeq = 0;
        endSeq = 0;
    }

    private int capacity;
    private FrameFragment fragments[];
    private int totalSize;
    private int fragmentCount;
    private boolean hasStart;
    private boolean hasEnd;
    private long timestamp;
    private int startSeq;
    private int endSeq;
    private int seqNumbers[];
}
