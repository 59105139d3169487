// Stand-in for Realm's Case (io.realm), whose library is native Android code that cannot load on
// the JVM.
package io.realm;

public enum Case {
    /**
     * Realm's Case also has SENSITIVE.
     */
    INSENSITIVE
}
