/*
 * Marker type for constructor metadata; adds nothing to MemberInfo.
 */
package jeus.util.reflect;

public interface ConstructorInfo extends MemberInfo {
}
