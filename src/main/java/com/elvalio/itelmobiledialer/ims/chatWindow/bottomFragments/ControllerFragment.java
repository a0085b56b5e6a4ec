package com.elvalio.itelmobiledialer.ims.chatWindow.bottomFragments;

import android.content.Context;

import androidx.fragment.app.Fragment;

import com.elvalio.itelmobiledialer.ims.chatWindow.interfaces.Controllable;

/**
 * A panel of the chat input whose taps go to the hosting screen (the controller) while it is
 * attached.
 */
abstract class ControllerFragment extends Fragment {
    Controllable controller;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof Controllable) {
            controller = (Controllable) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        controller = null;
    }
}
