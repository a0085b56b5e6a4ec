/*
 * Routes clicks on the emoji, GIF and sticker menu items to the bottom fragment's controller as
 * show requests. It does nothing while no controller is set.
 */
package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.view.View;
import android.widget.TextView;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;
import com.elvalio.pbxdialer.R;

final class MenuClickListener implements View.OnClickListener {
    final BottomFragment menu;
    final TextView textView;

    MenuClickListener(BottomFragment bottomFragment, TextView view) {
        this.menu = bottomFragment;
        this.textView = view;
    }

    @Override
    public final void onClick(View view) {
        if (menu.controller == null)
            return;
        // Clicks from any other view id match no case and send no request.
        switch (view.getId()) {
            case R.id.tvEmoji:
                // On each click the emoji item's label flips between the localized "emoji" and
                // "keyboard" strings, based on its current text. The request sent is the same
                // either way.
                if (textView.getText().toString().equals(menu.getLocalizedString(R.string.emoji)))
                    textView.setText(menu.getLocalizedString(R.string.keyboard));
                else
                    textView.setText(menu.getLocalizedString(R.string.emoji));
                menu.controller.handleRequest(Controllable.RequestType.ShowEmojiKeyboard);
                break;
            case R.id.tvGIF:
                menu.controller.handleRequest(Controllable.RequestType.ShowGif);
                break;
            case R.id.tvSticker:
                menu.controller.handleRequest(Controllable.RequestType.ShowStickers);
                break;
        }
    }
}
