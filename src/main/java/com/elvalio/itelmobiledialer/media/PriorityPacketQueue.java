/*
 * Blocking jitter queue that keeps packets in a `PriorityQueue` ordered by a comparator, with the
 * two constructors using different comparators. Producers add packets with `enqueue`, and when the
 * queue is full the head is removed first. A consumer blocked in `dequeue` is woken once enough
 * packets are held to reach `jitter`. Duplicate detection keeps one sequence number per bucket of
 * `duplicateSize` entries.
 */
package com.elvalio.itelmobiledialer.media;

import android.util.Log;

import java.io.Serializable;
import java.util.PriorityQueue;

public class PriorityPacketQueue implements Serializable{

	private static final long serialVersionUID = -7652859439130948553L;
	private boolean waiting;
	private int 	jitter;
	private PriorityQueue<JitterPacket> queue;
	private int 	size;
	private int 	duplicateSize;
	private int[] 	seqList;
	
	public PriorityPacketQueue(int queueSize, int packetRecordSize){
		size = queueSize;
		duplicateSize = size;
		seqList = new int[duplicateSize];
		queue = new PriorityQueue<JitterPacket>(size, new JitterPacketComparator(this));
		jitter = 1;
		waiting = false;
	}

	public PriorityPacketQueue(int queueSize, int duplicateIgnoreQSize, int packetRecordSize, int initialJitter){
		size = queueSize;
		duplicateSize = duplicateIgnoreQSize;
		seqList = new int[duplicateSize];
		queue = new PriorityQueue<JitterPacket>(size, new PacketQueueComparator(this));
		// The jitter threshold is capped below capacity. Example: size 10 with initial jitter 15
		// gives jitter 9.
		if(initialJitter > queueSize) {
			jitter = queueSize - 1;
		}
		else {
			jitter = initialJitter;
		}
		waiting = false;
		Log.d("PriorityPacketQueue", "initializing queue with size: " + size + " and jitter: " + jitter);
	}
	
	/**
	 * Waits while the queue is empty, then removes and returns the head packet.
	 */
	public synchronized JitterPacket dequeue() throws Exception{
		// Waits at most once rather than looping, so after an interrupt or wake-up `poll` may
		// still return null on an empty queue.
		if(isEmpty() == true){
			waiting = true;
			try {
				this.wait();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}

		return queue.poll();
	}
	
	public synchronized void enqueue(JitterPacket jitterPacket)throws Exception{
		
		// The threshold check runs before the new packet is added, so the count excludes it. With
		// jitter 3, the wake-up happens on the packet that arrives when three are already held.
		if((waiting == true) && (isEmpty() == false) && (shouldNotify(jitter) == true)){
			waiting = false;
			this.notify();
		}
		
		if(isFull() == true){
			// At capacity, the head by comparator order is discarded to make room.
			queue.remove();
		}
		queue.add(jitterPacket);
	}
	
	public synchronized void addToTail(JitterPacket jitterPacket) throws Exception{
		
		enqueue(jitterPacket);
	}
	
	public boolean isUniqueSequence(int inSequenceNumber){
		// Buckets are taken modulo `duplicateSize`, not the queue capacity. Only sequence 0
		// matches the zeroed history after construction or `reset`.
		int id = inSequenceNumber%seqList.length;
		if(seqList[id] == inSequenceNumber){
			return false;
		} else {
			seqList[id] = inSequenceNumber;
			return true;
		}
	}
	
	public boolean shouldNotify(int jitter){
		return (queue.size() >= jitter);
	}
	
	public boolean isEmpty(){
		return queue.size() == 0;
	}
	
	public boolean isFull(){
		return queue.size() >= size;
	}

	public synchronized void reset() {
		for (int i=0;i<seqList.length;i++) {
			seqList[i] = 0;
		}
		queue.clear();
	}
	
	public int getSize() {
		return queue.size();
	}
}
