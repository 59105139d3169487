/*
 * Lets an SmsRecord travel through Android Parcels: the wrapper holds one record, writeToParcel
 * hands it to write(), and CREATOR rebuilds it with read(). Both sides use an IdentityCollection
 * that maps each instance to an int key. The stream therefore starts each record with its key,
 * followed by its sixteen fields the first time only. write and read must handle the fields in the
 * same order and with the same types, so a field added to SmsRecord goes in the same place in
 * both.
 */
package com.seltalix.kuaidilaiye.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SmsRecord$$Parcelable implements Parcelable, ParcelWrapper<SmsRecord> {

    private SmsRecord smsRecord;

    /**
     * Android looks up this static field by name to recreate the wrapper from a Parcel, so
     * removing or renaming it breaks unparcelling.
     */
    public static final SmsRecord$$Parcelable.Creator<SmsRecord$$Parcelable> CREATOR = new SmsRecord$$Parcelable.Creator<SmsRecord$$Parcelable>() {
        @Override
        public SmsRecord$$Parcelable createFromParcel(Parcel parcel) {
            // Each top-level read starts a fresh identity map, so shared references are only kept
            // within one parcel.
            return new SmsRecord$$Parcelable(SmsRecord$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public SmsRecord$$Parcelable[] newArray(int size) {
            return new SmsRecord$$Parcelable[size];
        }
    };

    public SmsRecord$$Parcelable(SmsRecord smsRecord) {
        this.smsRecord = smsRecord;
    }

    /**
     * A new IdentityCollection per call means each parcelled wrapper restarts its keys. flags is
     * passed on, but no field write uses it.
     */
    public void writeToParcel(Parcel parcel, int flags) {
        write(this.smsRecord, parcel, flags, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        // 0 because the record holds no file descriptors.
        return 0;
    }

    /**
     * The first time an instance is seen, this writes a new identity followed by its fields. Later
     * sightings write only the identity, so a shared object is written once.
     */
    public static void write(SmsRecord smsRecord, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey gives -1 for an instance not yet in the map. Example: writing one record twice
        // with the same map emits its key and 16 fields, then only the key.
        int identity = identityMap.getKey(smsRecord);
        if (identity != -1) {
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(smsRecord));
            // Field order must match read() exactly: id, mobile, code, courierNo, titel, content,
            // contentType, smsStatus, failCause, unread, pickStatus, pickTime, imageUrl, ctime,
            // check, colorAvatar.
            parcel.writeInt(smsRecord.id);
            parcel.writeString(smsRecord.mobile);
            parcel.writeString(smsRecord.code);
            parcel.writeString(smsRecord.courierNo);
            parcel.writeString(smsRecord.titel);
            parcel.writeString(smsRecord.content);
            parcel.writeInt(smsRecord.contentType);
            parcel.writeInt(smsRecord.smsStatus);
            parcel.writeString(smsRecord.failCause);
            parcel.writeInt(smsRecord.unread);
            parcel.writeInt(smsRecord.pickStatus);
            parcel.writeString(smsRecord.pickTime);
            parcel.writeString(smsRecord.imageUrl);
            parcel.writeString(smsRecord.ctime);
            // The boolean goes out as 1 or 0, and read() treats only 1 as true.
            parcel.writeInt(smsRecord.check ? 1 : 0);
            parcel.writeInt(smsRecord.colorAvatar);
        }
    }

    @Override
    public SmsRecord getParcel() {
        // Returns the record given to the constructor, or the one read() built when the wrapper
        // came from CREATOR.
        return this.smsRecord;
    }

    public static SmsRecord read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        // A known key is either a finished instance, returned as is so shared references stay
        // shared, or a reserved slot still being built.
        if (identityMap.containsKey(identity)) {
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (SmsRecord) identityMap.get(identity);
            }
        } else {
            // The slot is reserved before the fields are read. A loop back to this instance
            // therefore hits the isReserved check instead of recursing forever.
            int reservation = identityMap.reserve();
            SmsRecord smsRecord = new SmsRecord();
            // The reserved slot is filled at once with the empty object, whose fields are set
            // below while it already sits in the map.
            identityMap.put(reservation, smsRecord);
            smsRecord.id = parcel.readInt();
            smsRecord.mobile = parcel.readString();
            smsRecord.code = parcel.readString();
            smsRecord.courierNo = parcel.readString();
            smsRecord.titel = parcel.readString();
            smsRecord.content = parcel.readString();
            smsRecord.contentType = parcel.readInt();
            smsRecord.smsStatus = parcel.readInt();
            smsRecord.failCause = parcel.readString();
            smsRecord.unread = parcel.readInt();
            smsRecord.pickStatus = parcel.readInt();
            smsRecord.pickTime = parcel.readString();
            smsRecord.imageUrl = parcel.readString();
            smsRecord.ctime = parcel.readString();
            smsRecord.check = parcel.readInt() == 1;
            smsRecord.colorAvatar = parcel.readInt();
            // Registers the finished object under the stream's identity, so later references to it
            // resolve to the same instance.
            identityMap.put(identity, smsRecord);
            return smsRecord;
        }
    }
}
