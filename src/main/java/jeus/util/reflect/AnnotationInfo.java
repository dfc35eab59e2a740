/*
 * Pairs an annotation's TypeInfo with its element values keyed by element name; the map given to
 * the constructor is kept and returned as is, not copied.
 */
package jeus.util.reflect;

import java.util.Map;

public class AnnotationInfo {
    protected TypeInfo type;

    protected Map<String, Object> elementValues;

    public AnnotationInfo(TypeInfo type, Map<String, Object> elementValues) {
        this.type = type;
        this.elementValues = elementValues;
    }

    public TypeInfo getAnnotationType() {
        return type;
    }

    public Object getValue(String element) {
        return elementValues.get(element);
    }

    public Map<String, Object> getElementValues() {
        return elementValues;
    }
}
