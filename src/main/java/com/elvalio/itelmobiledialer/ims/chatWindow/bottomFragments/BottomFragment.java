package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.elvalio.itelmobiledialer.ims.chatWindow.ChatWindowActivity;
import com.elvalio.itelmobiledialer.util.ResourceHelper;
import com.elvalio.pbxdialer.R;

/**
 * The chat input's panel menu: emoji keyboard, GIFs and stickers, each tap a request to the hosting
 * screen (the controller); Drive opens the Drive file panel in the chat window's bottom bar.
 */
public final class BottomFragment extends ControllerFragment {

    public static BottomFragment newInstance() {
        return new BottomFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.bottom_fragment, container, false);
        TextView emoji = (TextView) view.findViewById(R.id.tvEmoji);
        emoji.setText(getLocalizedString(R.string.emoji));
        MenuClickListener listener = new MenuClickListener(this, emoji);
        emoji.setOnClickListener(listener);
        view.findViewById(R.id.tvGIF).setOnClickListener(listener);
        view.findViewById(R.id.tvSticker).setOnClickListener(listener);
        view.findViewById(R.id.tvDrive).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() instanceof ChatWindowActivity) {
                    ((ChatWindowActivity) getActivity()).showBottomFragment(new DriveFragment());
                }
            }
        });
        return view;
    }

    String getLocalizedString(int resId) {
        return ResourceHelper.getString(resId);
    }
}
