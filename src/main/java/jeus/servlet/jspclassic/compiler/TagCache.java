/*
 * Caches reflective information about a tag handler class for code generation: its BeanInfo, the
 * write methods of its properties and their property editor classes. setTagHandlerClass must run
 * first, because it fills the maps that getSetterMethod and getPropertyEditorClass read. Setter
 * lookup tries the exact name, then the lowercase name, then a direct search for a setter taking
 * one String. A method found by that last step is stored under the exact name.
 */
package jeus.servlet.jspclassic.compiler;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;

public class TagCache {

    String shortTagName; //short name of tag.

    Hashtable methodMaps; //setter method map
    Hashtable lowerMethodMaps; //setter method map with lower case for name
    Hashtable propertyEditorMaps; //propertyEditorClass maps

    BeanInfo tagClassInfo;

    Class tagHandlerClass;

    TagCache(String shortTagName) {
        this.shortTagName = shortTagName;
        methodMaps = new Hashtable();
        lowerMethodMaps = new Hashtable();
        propertyEditorMaps = new Hashtable();
    }

    private void addSetterMethod(String attrName, Method m) {
        methodMaps.put(attrName, m);
    }

    private void addLowerSetterMethod(String attrName, Method m) {
        lowerMethodMaps.put(attrName, m);
    }

    private void addPropertyEditor(String attrName, Class peClass) {
        propertyEditorMaps.put(attrName, peClass);
    }

    //get the setter method, falling back to a setter taking a string.
    Method getSetterMethod(String attrName) {
        // Lookup order is the exact property name, then the lowercase name, then a public set
        // method taking String. For attrName "maxRows" with no matching property, this searches
        // for setMaxRows(String). An empty name skips that search and returns null. The last step
        // uses tagHandlerClass, so setTagHandlerClass must have been called first.
        Method m = (Method) methodMaps.get(attrName);
        if (m != null)
            return m;

        //look up in lower case hashMap.
        m = (Method) lowerMethodMaps.get(attrName.toLowerCase());
        if (m != null)
            return m;

        //prepare setMethod name.
        char[] tmp = attrName.toCharArray();
        if (tmp.length > 0) {
            tmp[0] = Character.toUpperCase(tmp[0]);
            String methodName = "set" + new String(tmp);
            Class type = (stringClass == null) ? (stringClass = classForName("java.lang.String")) : stringClass;
            try {
                // getMethod finds only public methods, including inherited ones. A found method is
                // cached under the exact attribute name, so the next lookup succeeds at the first
                // step.
                m = tagHandlerClass.getMethod(methodName, new Class[]{type});
                if (m != null)
                    methodMaps.put(attrName, m);
            } catch (NoSuchMethodException nme) {
                m = null;//ignore it
            }
        }
        return m;
    }

    Class getPropertyEditorClass(String attrName) {
        return (Class) propertyEditorMaps.get(attrName);
    }

    void setTagHandlerClass(Class tagHandlerClass) throws JspEngineException {
        try {
            // tagHandlerClass is assigned only after introspection succeeds, so an
            // IntrospectionException leaves the previous class in place. Later calls never remove
            // entries already in the maps.
            tagClassInfo = Introspector.getBeanInfo(tagHandlerClass);
            this.tagHandlerClass = tagHandlerClass;

            PropertyDescriptor[] pd = tagClassInfo.getPropertyDescriptors();
            for (int i = 0; i < pd.length; i++) {
                String name, lowerName;
                name = pd[i].getName();
                lowerName = pd[i].getName();
                lowerName = lowerName.toLowerCase();

                if (pd[i].getWriteMethod() != null) {
                    addSetterMethod(name, pd[i].getWriteMethod());
                    // The lowercase map lets an attribute that differs from a property only in
                    // case still find its setter. When two properties differ only in case, the
                    // later descriptor overwrites the earlier one in this map.
                    addLowerSetterMethod(lowerName, pd[i].getWriteMethod());
                }

                // Editor classes are keyed by exact name only, so getPropertyEditorClass is case
                // sensitive, unlike setter lookup.
                if (pd[i].getPropertyEditorClass() != null)
                    addPropertyEditor(name, pd[i].getPropertyEditorClass());
            }
        } catch (IntrospectionException ex) {
            throw new JspEngineException(ErrorMsgManager.getLocalizedString(2609, new String[]{tagHandlerClass.getName(), ex.getMessage()}));
        }
    }

    Class getTagHandlerClass() {
        return tagHandlerClass;
    }

    BeanInfo getTagClassInfo() {
        return tagClassInfo;
    }


    /**
     * Filled on first use by getSetterMethod and reused afterward.
     */
    static Class stringClass; //for caching string type class


    /**
     * Turns ClassNotFoundException into NoClassDefFoundError.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
