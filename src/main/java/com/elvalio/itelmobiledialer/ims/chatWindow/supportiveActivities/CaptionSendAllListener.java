/*
 * Send-button handler: it saves the caption being edited, sends every caption item's file with its
 * caption through the shared message sender in list order, and then closes the caption screen.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.supportiveActivities;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.messageSender.MessageSender;

final class CaptionSendAllListener implements View.OnClickListener {
    final CaptionSetterActivity activity;

    CaptionSendAllListener(CaptionSetterActivity activity){
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.saveCurrentCaption();

        for(CaptionSetterActivity.CaptionItem t : activity.captionItems){
            MessageSender.getInstance().sendFileWithCaption(t.filePath, t.caption);
        }
        activity.finish();

    }
}
