// Stand-in for play-services-drive's SearchableMetadataField: a key that queries can filter on.
package com.google.android.gms.drive.metadata;

public interface SearchableMetadataField<T> extends MetadataField<T> {
}
