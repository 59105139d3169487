// Stand-in for EasyPermissions' AfterPermissionGranted (pub.devrel.easypermissions); the served
// library is built on androidx while the app hands it support-library hosts. Marks a host method
// (no parameters) that EasyPermissions runs again once every permission of the request is granted.
package pub.devrel.easypermissions;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface AfterPermissionGranted {
    int value();
}
