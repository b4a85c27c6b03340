// Stand-in for Realm Java (io.realm:realm-android-library), which has no JVM build.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies a record: copyToRealmOrUpdate replaces the record holding the
 * same value. Kept at run time, since the stand-in store finds it by reflection.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}
