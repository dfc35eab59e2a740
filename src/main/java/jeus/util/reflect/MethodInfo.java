/*
 * Marker type for method metadata; adds nothing to MemberInfo.
 */
package jeus.util.reflect;

public interface MethodInfo extends MemberInfo {
}
