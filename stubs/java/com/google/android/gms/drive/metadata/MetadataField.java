// Stand-in for play-services-drive's MetadataField: a named metadata key.
package com.google.android.gms.drive.metadata;

public interface MetadataField<T> {
    String getName();
}
