/*
 * Wraps a DraftBox so it can cross an Android Parcel, using Parceler's identity bookkeeping to
 * write each instance once and refer back to it afterwards. writeToParcel and CREATOR each start a
 * fresh IdentityCollection and hand off to the static write and read. Those two must visit the
 * same fields in the same order: serialPosition, owerphone, parentDraftId, ctime, signSite, id,
 * the SmsPhone list through RealmListParcelConverter, then content.
 */
package com.seltalix.kuaidilaiye.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.seltalix.kuaidilaiye.util.RealmListParcelConverter;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class DraftBox$$Parcelable implements Parcelable, ParcelWrapper<DraftBox> {
    private DraftBox draftBox;

    public DraftBox$$Parcelable(DraftBox box) {
        this.draftBox = box;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        write(this.draftBox, parcel, flags, new IdentityCollection());
    }

    public static void write(DraftBox draftBox, Parcel parcel, int flags, IdentityCollection identityMap) {
        // An instance already written in this pass is encoded as just its identity key, so shared
        // references and cycles do not repeat the fields.
        int identity = identityMap.getKey(draftBox);
        if (identity != -1) {
            parcel.writeInt(identity);
            return;
        }
        parcel.writeInt(identityMap.put(draftBox));
        parcel.writeInt(draftBox.realmGet$serialPosition());
        parcel.writeString(draftBox.realmGet$owerphone());
        parcel.writeString(draftBox.realmGet$parentDraftId());
        parcel.writeString(draftBox.realmGet$ctime());
        // signSite has no realm accessor and is copied through the field directly, so it crosses
        // the parcel even though Realm does not store it.
        parcel.writeInt(draftBox.signSite);
        parcel.writeString(draftBox.realmGet$id());
        new RealmListParcelConverter().toParcel(draftBox.realmGet$list(), parcel);
        parcel.writeString(draftBox.realmGet$content());
    }

    public int describeContents() {
        return 0;
    }

    public DraftBox getParcel() {
        return this.draftBox;
    }

    public static DraftBox read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A key that is reserved but not yet filled points back to a box still being built; rather
        // than hand out that half-built object, this throws.
        if (identityMap.containsKey(identity)) {
            if (!identityMap.isReserved(identity)) {
                return (DraftBox) identityMap.get(identity);
            }
            throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
        }
        // The slot is reserved before any field is read, so a nested back-reference to this same
        // box is caught as a loop.
        int reservation = identityMap.reserve();
        DraftBox draftBox = new DraftBox();
        identityMap.put(reservation, draftBox);
        draftBox.realmSet$serialPosition(parcel.readInt());
        draftBox.realmSet$owerphone(parcel.readString());
        draftBox.realmSet$parentDraftId(parcel.readString());
        draftBox.realmSet$ctime(parcel.readString());
        draftBox.signSite = parcel.readInt();
        draftBox.realmSet$id(parcel.readString());
        draftBox.realmSet$list(new RealmListParcelConverter().fromParcel(parcel));
        draftBox.realmSet$content(parcel.readString());
        identityMap.put(identity, draftBox);
        return draftBox;
    }

    public static final Creator<DraftBox$$Parcelable> CREATOR = new Creator<DraftBox$$Parcelable>() {
        public DraftBox$$Parcelable createFromParcel(Parcel parcel) {
            // Each new parcel read starts an empty IdentityCollection, so back-references resolve
            // only within one top-level box.
            return new DraftBox$$Parcelable(DraftBox$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public DraftBox$$Parcelable[] newArray(int size) {
            return new DraftBox$$Parcelable[size];
        }
    };
}
