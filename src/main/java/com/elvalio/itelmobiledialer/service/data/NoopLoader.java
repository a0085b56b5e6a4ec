package com.elvalio.itelmobiledialer.service.data;

/**
 * Its flag, which GroupObserver checks, is true only inside this run.
 */
final class NoopLoader implements Runnable {
    final CommonDataLoaderService service;

    NoopLoader(CommonDataLoaderService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // nothing is loaded between setting and clearing the flag
        this.service.noopLoading = true;
        this.service.noopLoading = false;
    }
}
