// Stand-in for Realm's FieldAttribute (io.realm), whose library is native Android code that cannot
// load on the JVM.
package io.realm;

public enum FieldAttribute {
    /**
     * Realm also defines INDEXED and PRIMARY_KEY.
     */
    REQUIRED
}
