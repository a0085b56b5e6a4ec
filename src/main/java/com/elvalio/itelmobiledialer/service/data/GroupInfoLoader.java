/*
 * Runnable posted by loadAll that, unless groupsLoading is set, starts a GroupLoadTask on
 * AsyncTask's thread-pool executor instead of the serial queue.
 */
package com.elvalio.itelmobiledialer.service.data;

import android.os.AsyncTask;

final class GroupInfoLoader implements Runnable {
    final CommonDataLoaderService service;

    GroupInfoLoader(CommonDataLoaderService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        if (!CommonDataLoaderService.groupsLoading) {
            try {
                this.service.log.info("loadGroupInfo");
                (new CommonDataLoaderService.GroupLoadTask()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
