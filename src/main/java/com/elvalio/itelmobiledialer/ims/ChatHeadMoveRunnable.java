package com.elvalio.itelmobiledialer.ims;

/**
 * Moves a chat head one step along its bouncing path and posts itself again until the head is
 * dismissed (ChatHeadView.dismiss removes it from the handler).
 */
final class ChatHeadMoveRunnable implements Runnable {
    final ChatHeadView chatHead;

    ChatHeadMoveRunnable(ChatHeadView chatHead) {
        this.chatHead = chatHead;
    }

    @Override
    public final void run() {
        ChatHeadView.moveBubble(chatHead);
        try {
            chatHead.windowManager.updateViewLayout(chatHead.bubbleLayout, chatHead.layoutParams);
        } catch (Exception e) {
            // The head was removed from the window meanwhile: stop moving it.
            return;
        }
        chatHead.handler.postDelayed(this, 30L);
    }
}
