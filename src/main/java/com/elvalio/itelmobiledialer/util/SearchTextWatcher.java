/*
 * Filters the country list on each change to the search text, keeping names whose leading
 * characters equal the query ignoring case. Matching entries are collected into a new adapter. The
 * side index is hidden while the query is non-empty and shown again when the query is empty.
 */
package com.elvalio.itelmobiledialer.util;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import java.util.ArrayList;

final class SearchTextWatcher implements TextWatcher {
  final CountrySelectionActivity activity;
  SearchTextWatcher(CountrySelectionActivity activity){
    this.activity = activity;
  }
    @Override
    public final void onTextChanged ( CharSequence s, int start, int before, int count ) {
        // The length comes from the activity's search field rather than from s.
        int size = activity.searchField.getText ().length ();
        if ( size > 0 )
            activity.sideIndex.setVisibility ( View.GONE );
        else if ( size == 0 )
            activity.sideIndex.setVisibility ( View.VISIBLE );
        ArrayList<String> pass = new ArrayList<String> ();
        ArrayList<Integer> pass_flag = new ArrayList<Integer> ();
        ArrayList<String> pass_code = new ArrayList<String> ();
        pass.clear ();
        pass_flag.clear ();
        pass_code.clear ();
        // countryNames, flags and codes are read at the same index i, so the three arrays must
        // stay aligned.
        for ( int i = 0; i < CountryCodes.countryNames.length; i++ ) {
            // Names shorter than the query are skipped, which keeps subSequence within range; the
            // query "ban" matches "Bangladesh" because "Ban" equals it ignoring case.
            if ( size <= CountryCodes.countryNames[i].length () ) {
                if ( activity.searchField.getText ().toString ().equalsIgnoreCase (
                        (String) CountryCodes.countryNames[i].subSequence ( 0, size ) ) ) {
                    pass.add ( CountryCodes.countryNames[i] );
                    pass_flag.add ( CountryCodes.flags[i] );
                    pass_code.add ( CountryCodes.codes[i] );
                }
            }
        }
       
        // A new inner CountryAdapter replaces the old one on every keystroke, and an empty query
        // matches every name.
        activity.countryList.setAdapter ( activity.new CountryAdapter( pass, pass_flag, pass_code ) );
    }
    @Override
    public final void beforeTextChanged ( CharSequence s, int start, int count,
                                           int after ) {

    }

    @Override
    public final void afterTextChanged ( Editable s ) {

    }
}
