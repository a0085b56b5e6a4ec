/*
 * Packs H.264 NAL units or raw bytes into one contiguous buffer for a decoder, with a prefix
 * copied ahead of each unit, and carries a timestamp, a key-frame flag and a sent time beside it.
 * Each constructor fills the array and records in length how many bytes are valid, which can be
 * fewer than the array holds. getData returns a copy trimmed to that length. The static prefix
 * arrays are only read, so every frame shares them.
 */
package com.elvalio.itelmobiledialer.video.player;

import com.elvalio.itelmobiledialer.video.encoding.NalUnit;

public final class DecodableFrame
{
	/**
	 * Four bytes, copied whole before the parameter sets and before the data in mode 1. The array
	 * constructors copy it from index 1 on, so each unit gets only its last three bytes.
	 */
	private static final byte[] shortStartCode = {0x00, 0x00, 0x00, 0x01};
	/**
	 * Two zero bytes, prepended only in mode 0.
	 */
	private static final byte[] startCode = {0x00, 0x00};

	private byte[] data = null;
	/**
	 * Starts at -1 and becomes 0 after resetSentTime.
	 */
	private long sentTime = -1;
	private long timestamp = 0;
	private int length = 0;
	private boolean keyFrame = false;

	public DecodableFrame(NalUnit idr, NalUnit sps, NalUnit pps)
	{
		// The buffer has a fixed size, so SPS, PPS and IDR plus three four-byte prefixes must
		// total at most 65536 bytes, or arraycopy throws IndexOutOfBoundsException. For example,
		// SPS 10, PPS 4 and IDR 1000 give length 4+10+4+4+4+1000 = 1026.
		data = new byte[65536];
		int offset = 0;
		
		System.arraycopy(shortStartCode, 0, data, offset, shortStartCode.length);
		offset += shortStartCode.length;
		System.arraycopy(sps.getNalUnitData(), 0, data, offset, sps.getLength());
		offset += sps.getLength();
		System.arraycopy(shortStartCode, 0, data, offset, shortStartCode.length);
		offset += shortStartCode.length;
		System.arraycopy(pps.getNalUnitData(), 0, data, offset, pps.getLength());
		offset += pps.getLength();
		System.arraycopy(shortStartCode, 0, data, offset, shortStartCode.length);
		offset += shortStartCode.length;
		System.arraycopy(idr.getNalUnitData(), 0, data, offset, idr.getLength());
		offset += idr.getLength();
		
		length = offset;
	}

    //mode = 0, add startCode before the data
    //mode = 1, add shortStartCode before the data
    //mode = 2, add nothing before the data
	public DecodableFrame(byte[] data,int mode)
	{
        // A mode other than 0, 1 or 2 matches no branch and leaves data null and length zero. For
        // example, mode 1 with 100 bytes gives a 104-byte array and length 104.
        if(mode==0){
            this.data = new byte[data.length + startCode.length];
            System.arraycopy(startCode, 0, this.data, 0, startCode.length);
            System.arraycopy(data, 0, this.data, startCode.length, data.length);
            length = data.length + startCode.length;
        }
        else if(mode==2){
            this.data = new byte[data.length];
            System.arraycopy(data, 0, this.data, 0, data.length);
            length = data.length;
        }
        else if(mode==1){
            this.data = new byte[data.length + shortStartCode.length];
            System.arraycopy(shortStartCode, 0, this.data, 0, shortStartCode.length);
            System.arraycopy(data, 0, this.data, shortStartCode.length, data.length);
            length = data.length + shortStartCode.length;
        }
	}

    //mode = 0, add startCode before the data
    //mode = 1, add shortStartCode before the data
    //mode = 2, add nothing before the data
    public DecodableFrame(byte[] data,int offset, int len, int mode)
    {
        // Works like the whole-array constructor but copies only len bytes starting at offset, so
        // offset+len must lie within data.
        if(mode==0){
            this.data = new byte[startCode.length + len];
            System.arraycopy(startCode, 0, this.data, 0, startCode.length);
            System.arraycopy(data, offset, this.data, startCode.length, len);
            length = len + startCode.length;
        }
        else if(mode==2){
            // In mode 2 the array is sized from the whole source rather than from len, so it can
            // be longer than length; getData trims the extra.
            this.data = new byte[data.length];
            System.arraycopy(data, offset, this.data, 0, len);
            length = len;
        }
        else if(mode==1){
            this.data = new byte[shortStartCode.length + len];
            System.arraycopy(shortStartCode, 0, this.data, 0, shortStartCode.length);
            System.arraycopy(data, offset, this.data, shortStartCode.length, len);
            length = len + shortStartCode.length;
        }
    }

	public DecodableFrame(NalUnit[] nalUnits)
	{
		int offset = 0;
		int length = 0;

		// The first pass sizes the array at four prefix bytes per non-null unit, while the second
		// pass writes three, so the array keeps one spare byte per unit and length records only
		// the bytes written. For example, units of 10 and 20 bytes give a 38-byte array and length
		// 36. Null entries are skipped in both passes.
		for (int i = 0; i < nalUnits.length; i++) {
			if(nalUnits[i]!=null)
				length += shortStartCode.length + nalUnits[i].getLength();
		}
		
		data = new byte[length];

		// each unit is prefixed with the last three bytes of the start code
		for (int i = 0; i < nalUnits.length; i++) {
			if(nalUnits[i]!=null)
			{
				System.arraycopy(shortStartCode, 1, data, offset, shortStartCode.length-1);
				offset += shortStartCode.length-1;
				System.arraycopy(nalUnits[i].getNalUnitData(), 0, data, offset, nalUnits[i].getLength());
				offset += nalUnits[i].getLength();
			}
		}
		
		this.length = offset;
	}

	public DecodableFrame(NalUnit[] nalUnits, NalUnit sps, NalUnit pps)
	{
		int offset = 0;
		int length = 0;
		
		// Here sizing matches writing: four bytes before SPS and PPS and three before each unit.
		// For example, SPS 10, PPS 4 and units of 50 and 60 give 14+8+53+63 = 138 bytes, equal to
		// length.
		length += shortStartCode.length + sps.getLength();
		length += shortStartCode.length + pps.getLength();
		
		for (int i = 0; i < nalUnits.length; i++) {
			if(nalUnits[i]!=null)
				length += shortStartCode.length-1 + nalUnits[i].getLength();
		}
		
		data = new byte[length];
		
		System.arraycopy(shortStartCode, 0, data, offset, shortStartCode.length);
		offset += shortStartCode.length;
		System.arraycopy(sps.getNalUnitData(), 0, data, offset, sps.getLength());
		offset += sps.getLength();

		System.arraycopy(shortStartCode, 0, data, offset, shortStartCode.length);
		offset += shortStartCode.length;
		System.arraycopy(pps.getNalUnitData(), 0, data, offset, pps.getLength());
		offset += pps.getLength();
		
		for (int i = 0; i < nalUnits.length; i++) {
			if(nalUnits[i]!=null)
			{
				System.arraycopy(shortStartCode, 1, data, offset, shortStartCode.length-1);
				offset += shortStartCode.length-1;
				System.arraycopy(nalUnits[i].getNalUnitData(), 0, data, offset, nalUnits[i].getLength());
				offset += nalUnits[i].getLength();
			}
		}

		this.length = offset;
	}
	
	public final void markKeyFrame()
	{
		keyFrame = true;
	}

    public final int getLength(){return this.length;}

	public final byte[] getData()
	{
        // Returns a fresh copy of the first length bytes, so callers can change it without
        // touching the frame, and spare bytes past length are dropped.
        byte [] data2 = new byte[length];
        System.arraycopy(data,0,data2,0,length);

		return data2;
	}

	public final void resetSentTime()
	{
		sentTime = 0;
	}

    public final long getTimestamp()
    {
        return timestamp;
    }

    public final void setTimestamp(long time)
    {
        timestamp = time;
    }

}
