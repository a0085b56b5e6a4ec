// Stand-in for the SuperNova emoji library's EmojiconEditText (not served): a plain EditText;
// emoji come in as the system font draws them.
package hani.momanii.supernova_emoji_library.Helper;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * Text field that takes emoji.
 */
public class EmojiconEditText extends EditText {
    public EmojiconEditText(Context context) {
        super(context);
    }

    public EmojiconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
