/*
 * Carries out the buttons of the message selection toolbar. Copy, in-app forward, share to other
 * apps, edit and delete delegate to the static MessageSelection store. Quoting is done here: it
 * takes the first selected message and refuses three listed status values. It then shows the
 * message content in a quote fragment in place of the input area and clears the selection.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.MessageQuoteFragment;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.HighlightState;
import com.elvalio.itelmobiledialer.ims.chatWindow.cache.MessageSelection;
import com.elvalio.itelmobiledialer.util.ToastUtil;
import com.elvalio.pbxdialer.R;

final class MessageActionClickListener implements View.OnClickListener {
    final ChatWindowActivity activity;

    MessageActionClickListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivCopy:
                MessageSelection.copySelectedText(activity);
                break;
            case R.id.ivForwardByBubbleTone:
                // The group flag is passed so forwarding knows the source chat type.
                MessageSelection.forwardSelected(activity, activity.isGroupChat);
                break;
            case R.id.ivForwardByOtherApp:
                MessageSelection.shareSelected(activity);
                break;
            case R.id.ivEdit:
                MessageSelection.openSelectedMessage(activity);
                break;
            case R.id.ivQuote:
                quote(activity);
                break;
            case R.id.ivDelete:
                MessageSelection.deleteSelected(activity);
                break;
        }
    }

    private void quote(ChatWindowActivity chatWindowActivity) {
        // With nothing selected, a toast is shown and the method returns, leaving the quote state
        // untouched.
        if (MessageSelection.getSelectedCount() == 0) {
            ToastUtil.show
                    (chatWindowActivity.getString(R.string.pleaseSelectAtLeastOneMessageToDelete));
            return;
        }

        // Only the first selected message is quoted. Any others are dropped when the selection is
        // cleared at the end.
        ChatMessage message = (ChatMessage) MessageSelection.getSelectedMessages().get(0);
        if (message != null) {
            int status = message.status;
            // lastKey is stored before the status check, so it changes even when the quote is
            // refused.
            HighlightState.lastKey = message.key;
            // Statuses 404, -1 and 100 end the quote with a toast, leaving highlightEnabled and
            // the selection as they were.
            if (status == 404 || status == -1 || status == 100) {
                ToastUtil.show(chatWindowActivity.getString(R.string.sorryNotReadyYet));
                return;
            }
        }
        HighlightState.highlightEnabled = true;
        chatWindowActivity.bottomContainer.setVisibility(View.GONE);
        String content = ((ChatMessage) MessageSelection.getSelectedMessages().get(0)).content;
        chatWindowActivity.quoteHolder.setVisibility(View.VISIBLE);
        // replace keeps at most one quote fragment in the holder, so quoting again swaps in the
        // new content.
        chatWindowActivity.getSupportFragmentManager().beginTransaction().replace(R.id.messageQuoteHolder, MessageQuoteFragment.newInstance(content),
                MessageQuoteFragment.fragmentTag()).commit();
        MessageSelection.clearSelection();
    }
}
