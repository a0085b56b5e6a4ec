package com.elvalio.itelmobiledialer.dialer;

final class FirstRequestRunnable implements Runnable {
    final RootActivity activity;

    FirstRequestRunnable(RootActivity rootActivity) {
        this.activity = rootActivity;
    }

    @Override
    public final void run() {
        // Marks the first request as made, then asks for the main history right away.
        this.activity.getSharedPreferences("PBXDialer", 0).edit().putBoolean("FIRST_REQUEST_MADE", true).commit();
        RootActivity.sendMainHistoryRequest(this.activity);
    }
}
