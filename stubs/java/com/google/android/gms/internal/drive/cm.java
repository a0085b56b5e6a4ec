// Stand-in for play-services-drive's internal metadata field table (shrunk name kept: the public
// getter each field stood behind could not be told). Fields the local drive does not keep read null.
package com.google.android.gms.internal.drive;

import com.google.android.gms.drive.metadata.MetadataField;

public final class cm {
    public static final MetadataField<Object> b = () -> "b";
    public static final MetadataField<Boolean> s = () -> "s";
    public static final MetadataField<Object> I = () -> "I";

    private cm() {
    }
}
