// Stand-in for androidx.emoji:emoji-bundled (BundledEmojiCompatConfig), which Maven Central does not serve.
package androidx.emoji.bundled;

import android.content.Context;

import androidx.emoji.text.EmojiCompat;

public class BundledEmojiCompatConfig extends EmojiCompat.Config {
    public BundledEmojiCompatConfig(Context context) {
    }
}
