/*
 * Runs the chat-history query for one ChatHistoryFragment on a background thread. The fragment's
 * historyType picks the DataHelper query, and a non-empty searchQuery switches to the matching
 * search variant. The loader also fills in the fragment's pinCode from preferences if it is empty.
 * A non-null result is handed to observeCursor with DataHelper.messagesUri before it is returned.
 */
package com.elvalio.itelmobiledialer.ims.chatHistory;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import com.elvalio.itelmobiledialer.customview.AsyncCursorLoader;
import com.elvalio.itelmobiledialer.database.DataHelper;

final class ChatHistoryLoader extends AsyncCursorLoader
{
    final ChatHistoryFragment fragment;
    
    ChatHistoryLoader(ChatHistoryFragment fragment, Context context)
    {
        super(context);
        this.fragment = fragment;
    }
    
    /**
     * Delegates to loadCursor, so the background result is the same Cursor or null.
     */
    @Override
    public final Object loadInBackground()
    {
        return loadCursor();
    }
    
    @Override
    public final Cursor loadCursor()
    {
        Log.d("jdoe", "ChatHistory Fragment onCreateLoader()");
        Cursor cursor = null;
        try
        {
            // A null or empty query falls through to the full, unfiltered lists below.
            if (fragment.searchQuery != null && !fragment.searchQuery.equals(""))
            {
                // The pin is read lazily and cached on the fragment. While the stored preference
                // is missing, the default keeps pinCode empty, so it is read again on the next
                // search.
                if (fragment.pinCode.isEmpty())
                {
                    fragment.pinCode =
                            fragment.getActivity().getSharedPreferences("PBXDialer", Context.MODE_PRIVATE)
                                    .getString("pin_code_for_hide_chat", "");
                }
                // The query and the pin must match exactly. For example, pin "1234" and query
                // "1234" give true, while query "123" gives false.
                boolean isForLockedChat = fragment.pinCode.equals(fragment.searchQuery);
                // This switch has no default, so an unlisted type leaves cursor null. FORWARD
                // shares APP's query, and FORWARD_GROUP shares GROUP's.
                switch (fragment.historyType)
                {
                    case APP:
                        cursor = DataHelper.getInstance(fragment.getActivity())
                                .searchHistoryExcludingCalls(fragment.searchQuery, isForLockedChat);
                        
                        break;
                    case FORWARD:
                        cursor = DataHelper.getInstance(fragment.getActivity())
                                .searchHistoryExcludingCalls(fragment.searchQuery, isForLockedChat);
                        break;
                    case ALL:
                        cursor = DataHelper.getInstance(fragment.getActivity())
                                .searchHistory(fragment.searchQuery, isForLockedChat);
                        break;
                    case GROUP:
                        cursor = DataHelper.getInstance(fragment.getActivity())
                                .searchGroups(fragment.searchQuery, isForLockedChat);
                        break;
                    // The future-message search is the only search that does not take the
                    // locked-chat flag.
                    case FUTURE:
                        cursor = DataHelper.getInstance(fragment.getActivity()).searchFutureMessages(fragment.searchQuery);
                        break;
                    case FORWARD_GROUP:
                        cursor = DataHelper.getInstance(fragment.getActivity())
                                .searchGroups(fragment.searchQuery, isForLockedChat);
                        break;
                }
            }
            else
            {
                switch (fragment.historyType)
                {
                    case APP:
                        cursor = DataHelper.getInstance(fragment.getActivity()).getHistoryExcludingCalls();
                        break;
                    case FORWARD:
                        cursor = DataHelper.getInstance(fragment.getActivity()).getHistoryExcludingCalls();
                        break;
                    case ALL:
                        cursor = DataHelper.getInstance(fragment.getActivity()).getMainHistory();
                        break;
                    case GROUP:
                        cursor = DataHelper.getInstance(fragment.getActivity()).getGroupHistory();
                        break;
                    case FUTURE:
                        cursor = DataHelper.getInstance(fragment.getActivity()).getFutureMessages();
                        break;
                    case FORWARD_GROUP:
                        cursor = DataHelper.getInstance(fragment.getActivity()).getGroupHistory();
                        break;
                    default:
                        break;
                }
            }
        }
        catch (SQLException e)
        {
            e.printStackTrace();
        }
        // Only a real cursor is observed, so a null result is returned without registration.
        if (cursor != null)
        {
            observeCursor(cursor, DataHelper.messagesUri);
        }
        return cursor;
    }
}
