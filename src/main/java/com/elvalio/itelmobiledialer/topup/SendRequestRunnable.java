/*
 * Builds and sends one top-up request on the UI thread. It finds the catalog module whose name
 * matches the selected product and reads the phone number and the selected operator's service. It
 * passes these, with the client id and a prefix-id-key string, to TopUpRequest.send over the API
 * socket.
 */
package com.elvalio.itelmobiledialer.topup;

import java.net.Socket;
import java.util.Iterator;

final class SendRequestRunnable implements Runnable {

    final ConnectTask task;

    SendRequestRunnable(final ConnectTask task) {
        this.task = task;
    }

    @Override
    public final void run() {
        // advance the module index up to the module matching the selected product
        for (Iterator<TopUpModule> iterator = task.owner.activity.topUpApi.catalog.modules.iterator();
             iterator.hasNext() &&
             !iterator.next().getName().equals(task.owner.activity.productSpinner.getSelectedItem().toString());
             task.owner.activity.moduleIndex++) ;
        Socket socket = task.owner.activity.topUpApi.getSocket();
        String msisdn = task.owner.activity.phoneNumberField.getText().toString();
        // moduleIndex comes from the loop above, where each non-matching module name advances it
        // by one: with modules A, B, C and C selected, it stops at 2.
        int tgModuleId = task.owner.activity.topUpApi.catalog.modules.get(task.owner.activity.moduleIndex).getId();
        // serviceLists is read at the same index as modules, and the operator spinner's position
        // picks the entry within that list.
        int serviceId = task.owner.activity.topUpApi.catalog.serviceLists.get(task.owner.activity.moduleIndex).
                get(task.owner.activity.operatorSpinner.getSelectedItemPosition()).getId();
        TopUpRequest.send(socket, msisdn, tgModuleId, serviceId, TopUpApi.clientId,
                task.owner.activity.topUpApi.config.prefix + TopUpApi.clientId + TopUpApi.clientKey);
    }
}
