/*
 * Handles a tap on a shared-contact bubble whose vCard lists no phone numbers, by opening the
 * vCard file in an app that views text/x-vcard; apart from when it is chosen, its steps match
 * ContactFileClickListener. A tap while messages are selected only toggles this message, and a
 * hidden name view ignores the tap. Otherwise the message's address becomes the chat target, and
 * the viewer starts from the Runnable given to the Contacts permission request.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.viewHolders;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.View;

import androidx.core.content.FileProvider;

import com.elvalio.itelmobiledialer.ims.chatWindow.ChatMessage;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;
import com.elvalio.itelmobiledialer.ims.chatWindow.helper.ChatTargetTracker;
import com.elvalio.itelmobiledialer.permissions.PermissionDialogActivity;
import com.elvalio.itelmobiledialer.util.AppContextHolder;
import com.elvalio.pbxdialer.BuildConfig;

import java.io.File;

final class ContactPermissionClickListener implements View.OnClickListener {
    final ContactMessageViewHolder holder;
    final ChatMessage message;
    final String phoneNumber;
    final File vcardFile;

    ContactPermissionClickListener(ContactMessageViewHolder holder, ChatMessage message, String phoneNumber, File vcardFile) {
        this.holder = holder;
        this.message = message;
        this.phoneNumber = phoneNumber;
        this.vcardFile = vcardFile;
    }

    @Override
    public final void onClick(View v) {
        if (MessageSelection.hasSelection) {
            MessageSelection.toggleSelection(message);
            return;
        }

        // The name view is GONE when the holder found no formatted name or bound an outgoing file
        // item.
        if (holder.contactNameView.getVisibility() == View.GONE) {
            return;
        }

        ChatTargetTracker.reset();
        ChatTargetTracker.setTarget(phoneNumber);
        PermissionDialogActivity.requestPermission(PermissionDialogActivity.PermissionType.Contacts, new Runnable() {
            @Override
            public final void run() {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    intent.setDataAndType(FileProvider.getUriForFile(AppContextHolder.getInstance().getContext(), BuildConfig.APPLICATION_ID + ".my.package.name.provider", vcardFile), "text/x-vcard");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    intent.setDataAndType(Uri.fromFile(vcardFile), "text/x-vcard");
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                AppContextHolder.getInstance().getContext().startActivity(intent);
            }
        });
    }
}
