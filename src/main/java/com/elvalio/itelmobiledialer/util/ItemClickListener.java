/*
 * Returns the clicked country entry to the calling screen: the adapter item at the position is put
 * under the "CountryCode" extra, the result is set to RESULT_OK, and the activity finishes.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

final class ItemClickListener implements AdapterView.OnItemClickListener {
  final CountrySelectionActivity activity;
  ItemClickListener(CountrySelectionActivity activity){
    this.activity = activity;
  }
    @Override
    public final void onItemClick ( AdapterView<?> parent, View view, int position,
                                     long id ) {
        Intent intent = new Intent ();
               
        // The position indexes whichever adapter is current, which may be the filtered list set by
        // the search watcher.
        intent.putExtra ( "CountryCode", ( String ) activity.countryList.getAdapter ().getItem ( position ) );
        activity.setResult ( Activity.RESULT_OK, intent );
        activity.finish ();
    }
}
