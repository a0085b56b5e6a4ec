package com.elvalio.itelmobiledialer.ims.cleaner;

import java.util.Iterator;
import java.util.LinkedHashSet;

/**
 * A bounded first-in first-out queue that holds each element once: adding an element that is
 * already waiting does nothing, and take() blocks until an element is there.
 */
public final class SetBlockingQueue<E> {
    private final LinkedHashSet<E> items = new LinkedHashSet<>();
    private final int capacity;

    public SetBlockingQueue(int capacity) {
        this.capacity = capacity;
    }

    /**
     * Adds the element unless it is already queued.
     * @return true if it was added, false if it was already waiting
     * @throws IllegalStateException if the queue is full
     */
    public synchronized boolean add(E element) {
        if (items.contains(element)) {
            return false;
        }
        if (items.size() >= capacity) {
            throw new IllegalStateException("Queue full");
        }
        items.add(element);
        notifyAll();
        return true;
    }

    /**
     * Removes and returns the oldest element, waiting until one is there.
     */
    public synchronized E take() throws InterruptedException {
        while (items.isEmpty()) {
            wait();
        }
        Iterator<E> it = items.iterator();
        E element = it.next();
        it.remove();
        return element;
    }

    public synchronized void clear() {
        items.clear();
    }
}
