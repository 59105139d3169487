// Stand-in for Realm's @PrimaryKey (io.realm.annotations), whose library is native Android code
// that cannot load on the JVM. Kept at run time: the in-memory store upserts by this field.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
