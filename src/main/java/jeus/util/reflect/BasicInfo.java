/*
 * Common metadata contract for named elements: name, modifier bits, and annotation lookup by
 * annotation TypeInfo.
 */
package jeus.util.reflect;

public interface BasicInfo {
    public String getName();

    public int getModifiers();

    public boolean isAnnotationPresent(TypeInfo annoType);

    public AnnotationInfo getAnnotation(TypeInfo annoType);

    public AnnotationInfo[] getAnnotations();

    public AnnotationInfo[] getDeclaredAnnotations();
}
