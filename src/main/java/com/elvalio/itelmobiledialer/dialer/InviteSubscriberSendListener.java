package com.elvalio.itelmobiledialer.dialer;

import android.view.View;

import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

/**
 * Send button of the subscriber picker.
 */
final class InviteSubscriberSendListener implements View.OnClickListener {

    final InviteSubscriberContactPickerActivity activity;

    InviteSubscriberSendListener(InviteSubscriberContactPickerActivity a) {
        activity = a;
    }

    @Override
    public void onClick(View view) {
        // With no contact selected, shows a toast through ToastUtil and does nothing else.
        // Otherwise the work passes to confirmSend.
        if (activity.selectedContacts.size() > 0) {
            InviteSubscriberContactPickerActivity.confirmSend(activity);
        } else {
            ToastUtil.showMessage(ResourceHelper.getString(R.string.please_select_at_least_one_contact));
        }
    }

}
