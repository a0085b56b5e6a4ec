/*
 * Keeps one process-wide holder for a Context. getInstance creates it lazily on first call, and
 * getContext returns null until setContext has stored one.
 */
package com.elvalio.itelmobiledialer.util;

import android.content.Context;

public final class AppContextHolder {
   private static AppContextHolder mInstance;
   private Context mContext;

   public final Context getContext() {
      return this.mContext;
   }

   public final void setContext(Context context) {
      this.mContext = context;
   }

   public static AppContextHolder getInstance() {
      if(mInstance == null) {
         mInstance = new AppContextHolder();
      }

      return mInstance;
   }
}
