/*
 * Reacts to the emoji keyboard closing. Unless the current bottom panel is a BottomFragment or a
 * TextInsertListener, it closes the emoji panel and hides the bottom bar. For those two kinds, the
 * panel and bar stay visible after the keyboard goes away.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow;

import android.view.View;

import com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments.BottomFragment;
import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.TextInsertListener;
import hani.momanii.supernova_emoji_library.Actions.EmojIconActions;

final class EmojiDismissListener implements EmojIconActions.KeyboardListener {

    final ChatWindowActivity activity;

    EmojiDismissListener(ChatWindowActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onKeyboardClose() {
        if (!(activity.currentBottomFragment instanceof BottomFragment) &&
                !(activity.currentBottomFragment instanceof TextInsertListener)) {
            activity.closeEmojiPanel();
            activity.bottomBar.setVisibility(View.GONE);
        }
    }
}
