/*
 * Marker type for field metadata; adds nothing to MemberInfo.
 */
package jeus.util.reflect;

public interface FieldInfo extends MemberInfo {
}
