// Stand-in for play-services-drive's SortOrder. LocalDrive lists newest first, the one order the
// app asks for (descending MODIFIED_DATE).
package com.google.android.gms.drive.query;

import com.google.android.gms.drive.metadata.MetadataField;

public class SortOrder {
    private SortOrder() {
    }

    public static class Builder {
        public Builder addSortDescending(MetadataField<?> field) {
            return this;
        }

        public SortOrder build() {
            return new SortOrder();
        }
    }
}
