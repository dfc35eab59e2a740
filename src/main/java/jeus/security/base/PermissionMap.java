package jeus.security.base;

import java.io.Serializable;
import java.security.Permission;
import java.security.Principal;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.security.jacc.WebResourcePermission;
import javax.security.jacc.WebUserDataPermission;

import jeus.security.container.web.HttpMethodContainer;

/**
 * The permissions of a policy part: excluded permissions (nobody holds them), unchecked
 * permissions (everybody holds them) and checked permissions, each held by its owners
 * (principals in a role policy, roles in a resource policy). Owners are matched by name.
 */
public class PermissionMap implements Serializable {
    /**
     * The result of a permission check.
     */
    public static final class CheckResult implements Serializable {
        private final String name;

        private final boolean granted;

        private CheckResult(String name, boolean granted) {
            this.name = name;
            this.granted = granted;
        }

        /** Whether an owner the check was made for holds the permission. */
        public boolean isGranted() {
            return granted;
        }

        public String toString() {
            return name;
        }

        private Object readResolve() {
            return name.equals("EXCLUDED") ? EXCLUDED : name.equals("UNCHECKED") ? UNCHECKED
                    : granted ? GRANTED : NOT_GRANTED;
        }
    }

    /** An excluded permission implies the one checked. */
    public static final CheckResult EXCLUDED = new CheckResult("EXCLUDED", false);

    /** An unchecked permission implies the one checked. */
    public static final CheckResult UNCHECKED = new CheckResult("UNCHECKED", false);

    /** A permission of one of the owners implies the one checked. */
    public static final CheckResult GRANTED = new CheckResult("GRANTED", true);

    /** No permission of the map implies the one checked. */
    public static final CheckResult NOT_GRANTED = new CheckResult("NOT_GRANTED", false);

    private final Set excluded = new LinkedHashSet();

    private final Set unchecked = new LinkedHashSet();

    /** checked permission -> its owners */
    private final Map checked = new LinkedHashMap();

    /**
     * Adds the permission: to the excluded ones, to the unchecked ones and/or as held by the
     * owners.
     */
    public synchronized void addPermission(Permission permission, Object[] owners, boolean isExcluded, boolean isUnchecked) {
        if (isExcluded) {
            excluded.add(permission);
        }
        if (isUnchecked) {
            unchecked.add(permission);
        }
        if (owners != null && owners.length > 0) {
            Set set = (Set) checked.get(permission);
            if (set == null) {
                set = new LinkedHashSet();
                checked.put(permission, set);
            }
            for (int i = 0; i < owners.length; i++) {
                if (owners[i] != null) {
                    set.add(owners[i]);
                }
            }
        }
    }

    /**
     * Makes the WebResourcePermission and the WebUserDataPermission of the qualified URL
     * pattern unchecked for the given HTTP methods (null: all methods), that is for the methods
     * no security constraint covers.
     */
    public void updateWebUncheckedPermission(String qualifiedPattern, HttpMethodContainer inverse, String httpMethods) {
        addPermission(new WebResourcePermission(qualifiedPattern, httpMethods), null, false, true);
        addPermission(new WebUserDataPermission(qualifiedPattern, httpMethods), null, false, true);
    }

    /** Every permission of the map. */
    public synchronized Set getAllPermissions() {
        Set result = new LinkedHashSet(excluded);
        result.addAll(unchecked);
        result.addAll(checked.keySet());
        return result;
    }

    public synchronized Set getExcludedPermissions() {
        return new LinkedHashSet(excluded);
    }

    public synchronized Set getUncheckedPermissions() {
        return new LinkedHashSet(unchecked);
    }

    /** The owners of the checked permission. */
    public synchronized Set getCheckedPermissionOwners(Permission permission) {
        Set set = (Set) checked.get(permission);
        return set == null ? new LinkedHashSet() : new LinkedHashSet(set);
    }

    /** Every owner of a checked permission. */
    public synchronized Set getCheckedPermissionOwners() {
        Set result = new LinkedHashSet();
        for (Iterator iter = checked.values().iterator(); iter.hasNext();) {
            result.addAll((Set) iter.next());
        }
        return result;
    }

    /** The checked permissions the owner holds. */
    public synchronized Set getCheckedPermissions(Object owner) {
        Set result = new LinkedHashSet();
        for (Iterator iter = checked.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry) iter.next();
            if (containsName((Set) e.getValue(), Collections.singleton(nameOf(owner)))) {
                result.add(e.getKey());
            }
        }
        return result;
    }

    public synchronized boolean isEmpty() {
        return excluded.isEmpty() && unchecked.isEmpty() && checked.isEmpty();
    }

    /** Adds every permission of the other map. */
    public void add(PermissionMap other) {
        if (other == null || other == this) {
            return;
        }
        Set otherExcluded, otherUnchecked;
        Map otherChecked = new LinkedHashMap();
        synchronized (other) {
            otherExcluded = new LinkedHashSet(other.excluded);
            otherUnchecked = new LinkedHashSet(other.unchecked);
            for (Iterator iter = other.checked.entrySet().iterator(); iter.hasNext();) {
                Map.Entry e = (Map.Entry) iter.next();
                otherChecked.put(e.getKey(), new LinkedHashSet((Set) e.getValue()));
            }
        }
        synchronized (this) {
            excluded.addAll(otherExcluded);
            unchecked.addAll(otherUnchecked);
            for (Iterator iter = otherChecked.entrySet().iterator(); iter.hasNext();) {
                Map.Entry e = (Map.Entry) iter.next();
                Set owners = (Set) e.getValue();
                addPermission((Permission) e.getKey(), owners.toArray(), false, false);
            }
        }
    }

    /**
     * Removes what the other map holds: its excluded and unchecked permissions, and the owners
     * it gives its checked permissions (a permission left without owners is removed).
     */
    public void remove(PermissionMap other) {
        if (other == null) {
            return;
        }
        if (other == this) {
            clear();
            return;
        }
        Set otherExcluded, otherUnchecked;
        Map otherChecked = new LinkedHashMap();
        synchronized (other) {
            otherExcluded = new LinkedHashSet(other.excluded);
            otherUnchecked = new LinkedHashSet(other.unchecked);
            for (Iterator iter = other.checked.entrySet().iterator(); iter.hasNext();) {
                Map.Entry e = (Map.Entry) iter.next();
                otherChecked.put(e.getKey(), new LinkedHashSet((Set) e.getValue()));
            }
        }
        synchronized (this) {
            excluded.removeAll(otherExcluded);
            unchecked.removeAll(otherUnchecked);
            for (Iterator iter = otherChecked.entrySet().iterator(); iter.hasNext();) {
                Map.Entry e = (Map.Entry) iter.next();
                Set owners = (Set) checked.get(e.getKey());
                if (owners != null) {
                    Set names = names((Set) e.getValue());
                    for (Iterator o = owners.iterator(); o.hasNext();) {
                        if (names.contains(nameOf(o.next()))) {
                            o.remove();
                        }
                    }
                    if (owners.isEmpty()) {
                        checked.remove(e.getKey());
                    }
                }
            }
        }
    }

    public synchronized void clear() {
        excluded.clear();
        unchecked.clear();
        checked.clear();
    }

    /**
     * Checks the permission for owners of the given names: EXCLUDED before UNCHECKED before
     * GRANTED, and NOT_GRANTED when nothing implies it.
     */
    public synchronized CheckResult check(Permission permission, Collection ownerNames) {
        if (impliedBy(excluded, permission)) {
            return EXCLUDED;
        }
        if (impliedBy(unchecked, permission)) {
            return UNCHECKED;
        }
        if (ownerNames != null && !ownerNames.isEmpty()) {
            for (Iterator iter = checked.entrySet().iterator(); iter.hasNext();) {
                Map.Entry e = (Map.Entry) iter.next();
                if (((Permission) e.getKey()).implies(permission) && containsName((Set) e.getValue(), ownerNames)) {
                    return GRANTED;
                }
            }
        }
        return NOT_GRANTED;
    }

    private static boolean impliedBy(Set permissions, Permission permission) {
        for (Iterator iter = permissions.iterator(); iter.hasNext();) {
            if (((Permission) iter.next()).implies(permission)) {
                return true;
            }
        }
        return false;
    }

    private static boolean containsName(Set owners, Collection names) {
        for (Iterator iter = owners.iterator(); iter.hasNext();) {
            if (names.contains(nameOf(iter.next()))) {
                return true;
            }
        }
        return false;
    }

    static String nameOf(Object owner) {
        return owner instanceof Principal ? ((Principal) owner).getName() : String.valueOf(owner);
    }

    static Set names(Collection owners) {
        Set result = new LinkedHashSet();
        for (Iterator iter = owners.iterator(); iter.hasNext();) {
            result.add(nameOf(iter.next()));
        }
        return result;
    }

    public synchronized String toString() {
        StringBuffer buf = new StringBuffer();
        for (Iterator iter = excluded.iterator(); iter.hasNext();) {
            buf.append("  excluded: ").append(iter.next()).append('\n');
        }
        for (Iterator iter = unchecked.iterator(); iter.hasNext();) {
            buf.append("  unchecked: ").append(iter.next()).append('\n');
        }
        for (Iterator iter = checked.entrySet().iterator(); iter.hasNext();) {
            Map.Entry e = (Map.Entry) iter.next();
            buf.append("  ").append(e.getKey()).append(" -> ").append(names((Set) e.getValue())).append('\n');
        }
        return buf.toString();
    }
}
