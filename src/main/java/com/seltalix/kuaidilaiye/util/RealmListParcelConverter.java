/*
 * Lets Parceler put a RealmList into a Parcel and rebuild it. The list size is written first and
 * then each element is wrapped as a Parcelable; reading follows the same order.
 */
package com.seltalix.kuaidilaiye.util;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmList;
import io.realm.RealmObject;

import org.parceler.Parcels;

public class RealmListParcelConverter implements org.parceler.ParcelConverter {
    @Override
    public void toParcel(Object response, Parcel parcel) {
        writeRealmList((RealmList) response, parcel);
    }

    @Override
    public RealmList fromParcel(Parcel parcel) {
        return readRealmList(parcel);
    }

    public void writeRealmList(RealmList<? extends RealmObject> list, Parcel dest) {
        // -1 marks a null list; readRealmList then loops zero times and returns an empty list, not
        // null.
        dest.writeInt(list == null ? -1 : list.size());
        if (list == null) return;
        for (RealmObject obj : list)
            dest.writeParcelable(Parcels.wrap(obj), 0);
    }

    public RealmList readRealmList(Parcel parcel) {
        int n = parcel.readInt();
        RealmList list = new RealmList<>();
        for (int i = 0; i < n; i++) {
            // Elements must be read in the order written, each unwrapped through Parceler with
            // this class's loader.
            Parcelable parcelable = parcel.readParcelable(getClass().getClassLoader());
            list.add((RealmObject) Parcels.unwrap(parcelable));
        }
        return list;
    }
}
