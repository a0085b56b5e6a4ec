package com.elvalio.itelmobiledialer.service.imhistory;

import java.util.Comparator;

/** Comparator that sorts historic messages by their order value (ascending). */
final class MessageTimeComparator implements Comparator<MessageHistoryFetcher.HistoryMessage> {
    /** Outer instance. */
    final MessageHistoryFetcher owner;

    MessageTimeComparator(MessageHistoryFetcher owner) {
        this.owner = owner;
    }

    @Override
    public final int compare(MessageHistoryFetcher.HistoryMessage first, MessageHistoryFetcher.HistoryMessage second) {
        // A lower order sorts first. Collections.sort is stable, so parts with equal order keep
        // the order they were added in.
        return first.order - second.order;
    }
}
