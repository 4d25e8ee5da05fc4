/*
 * Immutable record of one image: a numeric id, a content Uri, a file path, a bucket name and an
 * optional date. Equality covers all five fields, and Parcelable support lets an Image travel in
 * Bundles and Intents. writeToParcel and CREATOR share a fixed field order. The nullable date is
 * preceded by an int flag: 0 when absent, or 1 followed by the long.
 */
package com.caltabex.blurphoto.data;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

public final class Image implements Parcelable {
    /**
     * Reads the fields in exactly the order writeToParcel writes them.
     */
    public static final Creator<Image> CREATOR = new Creator<Image>() {
        @Override
        public Image createFromParcel(Parcel in) {
            // A flag of 0 yields a null date without reading further. uri, filePath and bucket
            // pass through the constructor's null checks, so a parcel holding null for any of them
            // fails here.
            return new Image(in.readLong(), in.readParcelable(Image.class.getClassLoader()), in.readString(),
                    in.readString(), in.readInt() == 0 ? null : in.readLong());
        }

        @Override
        public Image[] newArray(int size) {
            return new Image[size];
        }
    };

    public final long id;
    public final Uri uri;
    public final String filePath;
    public final String bucket;
    /**
     * Nullable, unlike the other reference fields, which the constructor rejects when null.
     */
    public final Long date;

    public Image(long id, Uri uri, String filePath, String bucket, Long date) {
        Intrinsics.checkNotNullParameter(uri, "uri");
        Intrinsics.checkNotNullParameter(filePath, "filePath");
        Intrinsics.checkNotNullParameter(bucket, "bucket");
        this.id = id;
        this.uri = uri;
        this.filePath = filePath;
        this.bucket = bucket;
        this.date = date;
    }

    @Override
    public final int describeContents() {
        return 0;
    }

    @Override
    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof Image)) {
            return false;
        }
        Image image = (Image) other;
        return this.id == image.id &&
                Intrinsics.areEqual(this.uri, image.uri) &&
                Intrinsics.areEqual(this.filePath, image.filePath) &&
                Intrinsics.areEqual(this.bucket, image.bucket) &&
                Intrinsics.areEqual(this.date, image.date);
    }

    @Override
    public final int hashCode() {
        long id = this.id;
        // Folds the fields in the usual 31-multiplier order, equal to (((idHash*31 + uri)*31 +
        // filePath)*31 + bucket)*31 + date. idHash XORs the high and low 32 bits of id, so id 1
        // gives idHash 1. A null date contributes 0, matching equals, which treats two null dates
        // as equal.
        int hash = (this.uri.hashCode() + (((int) (id ^ (id >>> 32))) * 31)) * 31;
        return (bucket.hashCode() + (filePath.hashCode() + hash) * 31) * 31 + (this.date == null ? 0 : this.date.hashCode());
    }

    @Override
    public final String toString() {
        return "Image(id=" + this.id + ", uri=" + this.uri + ", filePath=" + this.filePath + ", bucket=" + this.bucket + ", date=" + this.date + ')';
    }

    @Override
    public final void writeToParcel(Parcel out, int i) {
        Intrinsics.checkNotNullParameter(out, "out");
        out.writeLong(this.id);
        out.writeParcelable(this.uri, i);
        out.writeString(this.filePath);
        out.writeString(this.bucket);
        Long date = this.date;
        if (date == null) {
            // The flag lets createFromParcel tell a missing date apart from a stored value of 0.
            out.writeInt(0);
        } else {
            out.writeInt(1);
            out.writeLong(date.longValue());
        }
    }

}
