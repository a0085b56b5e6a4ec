/*
 * Circular buffer of preallocated `JitterPacket` slots shared between a producer and a blocking
 * consumer. Slots are reused: `enqueue` advances the tail and returns a slot for the caller to
 * fill, and `dequeue` returns the slot at the head. One slot always stays unused, so at most
 * size-1 packets are pending. `jitter` sets how many pending slots a waiting consumer needs before
 * it is woken.
 */
package com.elvalio.itelmobiledialer.media;

import java.io.Serializable;

/**
 * Fixed-size circular queue of reusable jitter packets.
 */
public class PacketQueue implements Serializable{

	private static final long serialVersionUID = -7652859439130948553L;
	private int		firstIndex;
	private int		lastIndex;
	/**
	 * Set only while a consumer is blocked in `dequeue`. `enqueue` and `addToTail` use it to
	 * decide whether to notify.
	 */
	private boolean waiting;
	private int 	jitter;
	private JitterPacket[] queue;
	private int 	size;
	/**
	 * One remembered sequence number per bucket (`seq % size`), used for duplicate detection.
	 */
	private int[] 	seqList;
	
	public PacketQueue(int queueSize, int packetRecordSize){
		size = queueSize;
		seqList = new int[size];
		queue = new JitterPacket[size];
		for(int i=0; i<size; ++i){
			queue[i] = new JitterPacket(packetRecordSize);
		}
		lastIndex = firstIndex = 0;
		jitter = 1;
		waiting = false;
	}

	public PacketQueue(int queueSize, int packetRecordSize, int initialJitter){
		size = queueSize;
		seqList = new int[size];
		queue = new JitterPacket[size];
		for(int i=0; i<size; ++i){
			queue[i] = new JitterPacket(packetRecordSize);
		}
		lastIndex = firstIndex = 0;
		jitter = initialJitter;
		waiting = false;
	}
	
	public synchronized JitterPacket dequeue(){
		while(isEmpty() == true){
			waiting = true;
			try {
				this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
				waiting = false;
				// Restores the interrupt flag and returns null, so callers must handle a null
				// packet.
				Thread.currentThread().interrupt();
				return null;
			}
		}

		JitterPacket returnElement = queue[firstIndex];
		firstIndex = (firstIndex+1)%size;
		return returnElement;
		
	}
	
	
	public synchronized JitterPacket enqueue(){
		if(isFull() == true){
			
			// When full, the head advances and the oldest pending slot is overwritten instead of
			// blocking the producer.
			firstIndex = (firstIndex+1)%size;
		}
		lastIndex = (lastIndex+1)%size;
		
		// The consumer is woken only once the pending count reaches `jitter`. Example: with jitter
		// 3, a waiting consumer stays asleep until three slots are pending.
		if((waiting == true) && (isEmpty() == false) && (shouldNotify(jitter) == true)){
			waiting = false;
			this.notify();
		}
		
		return queue[lastIndex];
	
	}
	
	public synchronized void addToTail(JitterPacket jitterPacket){
		// Moves the head back one slot so the given packet is the next one dequeued. The jitter
		// threshold is not applied here.
		firstIndex = (firstIndex - 1 + size)%size;
		
		if((waiting == true) && (isEmpty() == false)){
			waiting = false;
			this.notify();
		}
		
		queue[firstIndex] = jitterPacket;
	}
	
	public synchronized void deleteLast(){
		lastIndex = (lastIndex - 1 + size)%size;
	}
	
	
	/**
	 * Performs one adjacent-swap pass by sequence number from head to tail, wrapping through
	 * `lastIndex + size` when the tail is behind the head. A higher-numbered packet can move
	 * forward several slots, but a lower-numbered one moves back at most one slot.
	 */
	public synchronized void reorder(){
		int first, second, current;
		for(first = firstIndex; 
				((lastIndex > firstIndex) && (first < lastIndex-1))
				|| ((lastIndex < firstIndex) && ((first < lastIndex+size-1)));
				first++)
		{
			current = first%size;
			second = (first+1)%size;
			if(queue[current].getSequenceNumber() > queue[second].getSequenceNumber()){
				JitterPacket temp = queue[current];
				queue[current] = queue[second];
				queue[second] = temp;
			}
		}
	}
	
	public boolean isUniqueSequence(int inSequenceNumber){
		// Example with size 8: sequence 17 maps to bucket 1. A second 17 returns false, while a
		// later 25 overwrites the bucket. After construction or `reset`, sequence 0 is reported as
		// a duplicate.
		int id = inSequenceNumber%size;
		if(seqList[id] == inSequenceNumber){
			return false;
		} else {
			seqList[id] = inSequenceNumber;
			return true;
		}
	}
	
	public boolean shouldNotify(int jitter){
		return (((lastIndex-firstIndex+size)%size) >= jitter);
	}
	
	public boolean isEmpty(){
		if(lastIndex == firstIndex){
			return true;
		}else{
			return false;
		}
	}
	
	public boolean isFull(){
		// Example with size 4: head 0 and tail 3, or head 2 and tail 1, count as full.
		if(((lastIndex-firstIndex) == -1) || ((lastIndex-firstIndex) == size-1)){
			return true;
		}else{
			return false;
		}
	}

	/**
	 * Clears only the duplicate history. Head, tail and slot contents are kept.
	 */
	public void reset() {
		for (int i=0;i<seqList.length;++i) {
			seqList[i] = 0;
		}
	}
}
