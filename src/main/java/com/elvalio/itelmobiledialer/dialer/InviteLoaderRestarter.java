/*
 * Runnable that restarts loader 0 on the contact fragment, with the fragment as callbacks, so the
 * old loader's data is dropped and the list loads again.
 */
package com.elvalio.itelmobiledialer.dialer;

final class InviteLoaderRestarter implements Runnable {

    final InviteFriendsActivity.ContactLoaderFragment loaderFragment;

    InviteLoaderRestarter(InviteFriendsActivity.ContactLoaderFragment f) {
        loaderFragment = f;
    }

    @Override
    public void run() {
        androidx.loader.app.LoaderManager.getInstance(loaderFragment).restartLoader(0, null, loaderFragment);
    }

}
