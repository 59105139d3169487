/*
 * Wraps a SmsPhone so it can travel in an Android Parcel, using Parceler's IdentityCollection to
 * keep track of instances already handled. write gives each new SmsPhone an identity key and
 * writes its six fields; an instance seen before in the same pass is written only as its key. read
 * reverses this and returns the same object for a repeated key, so shared references survive the
 * round trip. A fresh IdentityCollection is created for each top-level write or read.
 */
package com.seltalix.kuaidilaiye.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import org.parceler.IdentityCollection;
import org.parceler.ParcelWrapper;
import org.parceler.ParcelerRuntimeException;

public class SmsPhone$$Parcelable implements Parcelable, ParcelWrapper<SmsPhone> {

    private SmsPhone smsPhone;

    public static final SmsPhone$$Parcelable.Creator<SmsPhone$$Parcelable> CREATOR = new SmsPhone$$Parcelable.Creator<SmsPhone$$Parcelable>() {
        @Override
        public SmsPhone$$Parcelable createFromParcel(Parcel parcel) {
            // A new IdentityCollection per parcel means identity keys only refer to objects within
            // that one parcel.
            return new SmsPhone$$Parcelable(SmsPhone$$Parcelable.read(parcel, new IdentityCollection()));
        }

        public SmsPhone$$Parcelable[] newArray(int size) {
            return new SmsPhone$$Parcelable[size];
        }
    };

    public SmsPhone$$Parcelable(SmsPhone smsPhone) {
        this.smsPhone = smsPhone;
    }

    public void writeToParcel(Parcel parcel, int flags) {
        // The wrapped object is written with a fresh identity map, matching the fresh map that
        // createFromParcel uses.
        write(this.smsPhone, parcel, flags, new IdentityCollection());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static void write(SmsPhone smsPhone, Parcel parcel, int flags, IdentityCollection identityMap) {
        // getKey returns -1 for an instance not yet written in this pass.
        int identity = identityMap.getKey(smsPhone);
        if (identity != -1) {
            // A repeat costs one int: writing the same SmsPhone twice gives key plus six fields
            // the first time and only the key the second time.
            parcel.writeInt(identity);
        } else {
            parcel.writeInt(identityMap.put(smsPhone));
            parcel.writeString(smsPhone.code);
            // The boolean goes out as 1 or 0; read turns it back with == 1.
            parcel.writeInt(smsPhone.repeate ? 1 : 0);
            parcel.writeString(smsPhone.mobile);
            parcel.writeString(smsPhone.templateId);
            parcel.writeString(smsPhone.courierNo);
            // Field order code, repeate, mobile, templateId, courierNo, mobileFormat must match
            // read exactly.
            parcel.writeString(smsPhone.mobileFormat);
        }
    }

    @Override
    public SmsPhone getParcel() {
        return this.smsPhone;
    }

    public static SmsPhone read(Parcel parcel, IdentityCollection identityMap) {
        int identity = parcel.readInt();
        if (identityMap.containsKey(identity)) {
            // A key that is known but still reserved means its object is still being built, which
            // signals a reference loop, so reading stops with an exception.
            if (identityMap.isReserved(identity)) {
                throw new ParcelerRuntimeException("An instance loop was detected whild building Parcelable and deseralization cannot continue.  This error is most likely due to using @ParcelConstructor or @ParcelFactory.");
            } else {
                return (SmsPhone) identityMap.get(identity);
            }
        } else {
            // The slot is reserved and the empty object registered before the fields are read, so
            // a reference to it met during reading is seen as known.
            int reservation = identityMap.reserve();
            SmsPhone smsPhone = new SmsPhone();
            identityMap.put(reservation, smsPhone);
            smsPhone.code = parcel.readString();
            smsPhone.repeate = parcel.readInt() == 1;
            smsPhone.mobile = parcel.readString();
            smsPhone.templateId = parcel.readString();
            smsPhone.courierNo = parcel.readString();
            smsPhone.mobileFormat = parcel.readString();
            // Registers the finished object under the key from the stream, so later occurrences of
            // that key return this same instance.
            identityMap.put(identity, smsPhone);
            return smsPhone;
        }
    }
}
