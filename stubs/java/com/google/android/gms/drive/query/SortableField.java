// Stand-in for play-services-drive's SortableField constants.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.MetadataField;

import java.util.Date;

public class SortableField {
    public static final MetadataField<Date> MODIFIED_DATE = () -> "modified";
}
