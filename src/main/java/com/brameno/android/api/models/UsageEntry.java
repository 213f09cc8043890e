/*
 * Holds the download and upload amounts recorded for a date and sums them into a total. It has no
 * setters and is not Parcelable.
 */
package com.brameno.android.api.models;

import java.util.Date;

public class UsageEntry {

    private Date date;
    private long download;
    private long upload;

    public UsageEntry(Date date, long download, long upload) {
        this.date = date;
        this.download = download;
        this.upload = upload;
    }

    public Date getDate() {
        return date;
    }

    public long getDownload() {
        return download;
    }

    public long getUpload() {
        return upload;
    }

    public long getTotal() {
        // Adds the two amounts as longs, so 300 down and 200 up gives 500.
        return download + upload;
    }

    @Override
    public String toString() {
        // Formats the class name, a hex hash and the three fields. The hash comes from Object's
        // hashCode, since this class does not override it.
        return String.format("<%s@%s> { date: %s, download: %s, upload: %s }",
                this.getClass().getSimpleName(), Integer.toHexString(hashCode()),
                getDate(), getDownload(), getUpload());
    }
}
