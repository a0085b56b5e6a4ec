// Stand-in for play-services-drive's DriveClient; the code only holds it.
package com.google.android.gms.drive;

import android.content.Context;

public class DriveClient {
    final Context context;

    DriveClient(Context context) {
        this.context = context;
    }
}
