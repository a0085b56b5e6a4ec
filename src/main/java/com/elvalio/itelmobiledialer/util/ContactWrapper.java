/*
 * Abstract facade for picking contacts and reading their numbers and display names. Its concrete
 * subclass is loaded by class name at runtime.
 */
package com.elvalio.itelmobiledialer.util;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Build;

import androidx.fragment.app.Fragment;

import java.util.List;

public abstract class ContactWrapper {

  private static ContactWrapper instance;

  public static ContactWrapper getInstance() {
    String implClassName = "com.elvalio.itelmobiledialer.util.ContactWrapperImpl";
    // On DONUT the "_16" suffix selects a different implementation class name.
    if(android.os.Build.VERSION.SDK_INT == Build.VERSION_CODES.DONUT) {
      implClassName += "_16";
    }
    try {
      // Every call creates a new instance and overwrites the static field. A missing class, a
      // wrong supertype or no usable no-arg constructor each end up as an IllegalStateException.
      instance = Class.forName(implClassName).asSubclass(ContactWrapper.class).newInstance();
    } catch (Exception e) {
      e.getMessage();
      throw new IllegalStateException(e);
    }

    return instance;
  }

  public abstract void startPickerForFragment(Fragment fragment, int requestCode);

  public abstract void startPickerForActivity(Activity activity, int requestCode);

  public abstract List<String> queryNumbers(Context context, Uri contactUri);

  public abstract String getDisplayName(Context context, Uri contactUri);
}
