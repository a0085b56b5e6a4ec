// Stand-in for the SuperNova emoji library's EmojIconActions (not served). The emoji popup is not
// rebuilt: the emoji button only toggles focus on the text field, where the keyboard's own emoji
// can be typed.
package hani.momanii.supernova_emoji_library.Actions;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import hani.momanii.supernova_emoji_library.Helper.EmojiconEditText;

/**
 * Joins an emoji button to the text field it types into.
 */
public class EmojIconActions {
    private final EmojiconEditText editText;
    private final ImageView emojiButton;
    private boolean showing;

    public EmojIconActions(Context context, View rootView, EmojiconEditText editText, ImageView emojiButton) {
        this.editText = editText;
        this.emojiButton = emojiButton;
    }

    /** Lets the emoji button open and close the emoji input. */
    public void ShowEmojIcon() {
        emojiButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showing = !showing;
                if (showing) {
                    editText.requestFocus();
                }
            }
        });
    }

    public void closeEmojIcon() {
        showing = false;
    }

    /** Told when the keyboard closes. */
    public interface KeyboardListener {
        void onKeyboardClose();
    }
}
