package com.elvalio.itelmobiledialer.dialer;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.database.Cursor;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.elvalio.itelmobiledialer.util.BaseActivity;
import com.elvalio.pbxdialer.R;

import java.util.LinkedHashMap;

/**
 * A searchable contact list with a tick per row, for the invite and send pickers: the ticked
 * contacts are kept in selectedContacts by row id, so the ticks survive a new search, and the
 * screen closes on the call screen's finish broadcast.
 */
abstract class InviteContactPickerActivity<T> extends BaseActivity implements androidx.loader.app.LoaderManager.LoaderCallbacks {

    final LinkedHashMap<Long, T> selectedContacts = new LinkedHashMap<>();
    String searchQuery;
    CursorAdapter adapter;
    private BroadcastReceiver finishReceiver;

    /** Shows the list under title with its back and send buttons; adapter binds the loaded rows. */
    final void showPicker(int title, View.OnClickListener back, View.OnClickListener send, CursorAdapter adapter,
                          BroadcastReceiver finishReceiver) {
        setContentView(R.layout.activity_invite_contact_picker);
        ((TextView) findViewById(R.id.tv_title)).setText(title);

        findViewById(R.id.back_button).setOnClickListener(back);
        findViewById(R.id.tv_send).setOnClickListener(send);
        ((EditText) findViewById(R.id.search_text)).addTextChangedListener(new SearchWatcher(this));

        this.adapter = adapter;
        ((ListView) findViewById(R.id.contact_list)).setAdapter(adapter);

        this.finishReceiver = finishReceiver;
        LocalBroadcastManager.getInstance(this).registerReceiver(finishReceiver, new IntentFilter("CALL_PROGRESSING_PAGE_FINISH_INTENT"));
        androidx.loader.app.LoaderManager.getInstance(this).initLoader(0, null, this);
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(finishReceiver);
        adapter.swapCursor(null);
        super.onDestroy();
    }

    /** The send button's confirm dialog showing message; the caller sets its buttons and shows it. */
    final Dialog confirmDialog(String message) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_invite_confirm);
        ((TextView) dialog.findViewById(R.id.tv_message)).setText(message);
        return dialog;
    }

    @Override
    public final void onLoadFinished(androidx.loader.content.Loader loader, Object data) {
        adapter.swapCursor((Cursor) data);
    }

    @Override
    public final void onLoaderReset(androidx.loader.content.Loader loader) {
        adapter.swapCursor(null);
    }

    /** Reloads the list for the typed text; the loader reads searchQuery. */
    static final class SearchWatcher implements TextWatcher {
        final InviteContactPickerActivity<?> activity;

        SearchWatcher(InviteContactPickerActivity<?> activity) {
            this.activity = activity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            activity.searchQuery = s.toString().trim();
            androidx.loader.app.LoaderManager.getInstance(activity).restartLoader(0, null, activity);
        }
    }
}
