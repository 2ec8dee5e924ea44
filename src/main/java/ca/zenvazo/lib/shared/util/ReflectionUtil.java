/*
 * Builds objects through reflection, by class name or by Class, using the declared constructor
 * whose parameter types match. Unknown classes and missing constructors are logged and give null;
 * other reflective failures are rethrown as RuntimeException.
 */
package ca.zenvazo.lib.shared.util;

import ca.zenvazo.lib.shared.util.log.LogFactory;

import java.lang.reflect.Constructor;
import java.util.Arrays;

public class ReflectionUtil {

    public static Object createInstance(String className, Class[] parameterTypes, Object[] parameters) {
        if (className == null) {
            return null;
        }
        try {
            return createInstance(Class.forName(className), parameterTypes, parameters);
        } catch (ClassNotFoundException e) {
            LogFactory.newInstance().e(className + " not found.", e);
        }
        return null;
    }

    public static <T> T createInstance(Class<T> clazz, Class[] parameterTypes, Object[] parameters) {

        try {

            Constructor<T> ctor = clazz.getDeclaredConstructor(parameterTypes);
            if (ctor == null) {
                return null;
            }

            // Null parameters calls the constructor with no arguments, so parameterTypes must then
            // describe a no-argument constructor, or the call fails with an exception that is
            // wrapped below.
            if (parameters == null) {
                return ctor.newInstance();
            } else {
                return ctor.newInstance(parameters);
            }

        } catch (NoSuchMethodException e) {
            LogFactory.newInstance().e("No constructor for " + clazz.getName() + " with parameters " + Arrays.toString(parameters), e);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        return null;
    }

}
