package jeus.security.util;

import java.lang.reflect.Constructor;
import java.security.Permission;

import jeus.security.resource.ResourcePermission;

/**
 * Makes permissions of configured permission classes.
 */
public class PermissionMaker {
    public static ResourcePermission makeResourcePermission(String name, String actions) {
        return new ResourcePermission(name, actions);
    }

    /**
     * A permission of the class made with its (name, actions) constructor, or its (name)
     * constructor when actions is null or the class has no such constructor.
     */
    public static Permission makePermission(String className, String name, String actions) throws Exception {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        Class c = Class.forName(className, true, cl == null ? PermissionMaker.class.getClassLoader() : cl);
        if (actions != null) {
            try {
                Constructor con = c.getConstructor(new Class[]{String.class, String.class});
                return (Permission) con.newInstance(new Object[]{name, actions});
            } catch (NoSuchMethodException e) {
                // only a name constructor
            }
        }
        try {
            Constructor con = c.getConstructor(new Class[]{String.class});
            return (Permission) con.newInstance(new Object[]{name});
        } catch (NoSuchMethodException e) {
            Constructor con = c.getConstructor(new Class[]{String.class, String.class});
            return (Permission) con.newInstance(new Object[]{name, actions});
        }
    }
}
