/*
 * Immutable pair of long values, set once by the constructor and read through getFirst and
 * getSecond.
 */
package com.elvalio.itelmobiledialer.pair;

public final class LongPair{
	
	private long first = 0;
	private long second = 0;
	
	public LongPair(long a, long b){
		
		this.first = a;
		this.second = b;
	}
	
	public final long getFirst(){
		
		return this.first;
	}
	
	public final long getSecond(){
		
		return this.second;
	}

}
