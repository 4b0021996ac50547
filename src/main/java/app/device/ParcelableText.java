/*
 * Carries a single nullable string through a Parcel. writeToParcel writes the text and the parcel
 * constructor, reached through CREATOR, reads it back, so both must keep the same field order if
 * fields are added.
 */
package app.device;

import android.os.Parcel;
import android.os.Parcelable;

public class ParcelableText implements Parcelable {
    public static final Parcelable.Creator<ParcelableText> CREATOR;
    private String text;

    static {
        CREATOR = new Parcelable.Creator<ParcelableText>() {
            @Override
            public ParcelableText createFromParcel(final Parcel parcel) {
                return new ParcelableText(parcel);
            }

            @Override
            public ParcelableText[] newArray(final int size) {
                return new ParcelableText[size];
            }
        };
    }

    public ParcelableText() {
    }

    protected ParcelableText(final Parcel parcel) {
        this.text = parcel.readString();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are set.
        return 0;
    }

    public String getText() {
        return this.text;
    }

    public void setText(final String text) {
        this.text = text;
    }

    @Override
    public void writeToParcel(final Parcel parcel, final int n) {
        parcel.writeString(this.text);
    }
}
