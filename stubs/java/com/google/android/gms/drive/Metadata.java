// Stand-in for play-services-drive's Metadata: what LocalDrive keeps about one entry.
package com.google.android.gms.drive;

import com.google.android.gms.drive.metadata.MetadataField;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Metadata {
    private final DriveId id;
    private final long size;
    private final Map<String, Object> values = new HashMap<>();

    Metadata(DriveId id, Properties meta, long size) {
        this.id = id;
        this.size = size;
        values.put("title", meta.getProperty("title"));
        values.put("mimeType", meta.getProperty("mimeType"));
        values.put("starred", Boolean.valueOf(meta.getProperty("starred")));
        values.put("trashed", Boolean.FALSE);
        values.put("modified", Long.valueOf(meta.getProperty("modified", "0")));
    }

    /** An entry holds its own values, so it outlives its buffer as it is. */
    public Metadata freeze() {
        return this;
    }

    public boolean isDataValid() {
        return true;
    }

    public DriveId getDriveId() {
        return id;
    }

    public String getTitle() {
        return (String) values.get("title");
    }

    public String getMimeType() {
        return (String) values.get("mimeType");
    }

    public long getFileSize() {
        return size;
    }

    public Date getModifiedDate() {
        return new Date((Long) values.get("modified"));
    }

    public boolean isFolder() {
        return "application/vnd.google-apps.folder".equals(getMimeType());
    }

    public boolean isRestricted() {
        return false;
    }

    /** Nothing on the local drive is shared with other accounts. */
    public boolean isShared() {
        return false;
    }

    /** The local drive has no web links: null, as for an entry without one. */
    public String getAlternateLink() {
        return get(() -> "alternateLink");
    }

    public String getWebContentLink() {
        return get(() -> "webContentLink");
    }

    /** The value of one metadata field, or null when this entry does not hold it. */
    @SuppressWarnings("unchecked")
    public <T> T get(MetadataField<T> field) {
        return (T) values.get(field.getName());
    }
}
