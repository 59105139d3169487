// Stand-in for Realm's RealmList (io.realm), whose library is native Android code that cannot load
// on the JVM: a plain list, copied in depth when its owner is stored or copied out of a Realm.
package io.realm;

import java.util.ArrayList;

public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}
