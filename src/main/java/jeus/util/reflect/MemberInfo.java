/*
 * Metadata for a class member, linking it back to its declaring ClassInfo.
 */
package jeus.util.reflect;

public interface MemberInfo extends BasicInfo {
    public ClassInfo getDeclaringClass();
}
