// Stand-in for play-services-drive's SearchableField constants.
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.SearchableMetadataField;

public class SearchableField {
    public static final SearchableMetadataField<String> TITLE = () -> "title";
    public static final SearchableMetadataField<String> MIME_TYPE = () -> "mimeType";
    public static final SearchableMetadataField<Boolean> TRASHED = () -> "trashed";
}
