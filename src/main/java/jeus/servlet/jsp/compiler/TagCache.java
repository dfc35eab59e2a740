/*
 * Caches, for one tag handler class, the setter methods and property editors of its bean
 * properties, found through `Introspector`. `setTagHandlerClass` fills three tables: setters by
 * property name, setters by lowercased name, and editors by name. `getSetterMethod` tries an exact
 * match first and then a lowercase match. Only then does it search the class for a public
 * `setXxx(String)` method, and it caches any hit under the exact name.
 */
package jeus.servlet.jsp.compiler;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.Method;
import java.util.Hashtable;

import jeus.servlet.jsp.JspEngineException;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_WebContainer5_4;

//Hashtable methodMaps : key - attributes, value - setter methods
//Hashtable lowerMethodMaps : key - attributes (lowercase), value - setter methods
//Hashtable propertyEditorMaps : key - attributes, value - property editor classes
public class TagCache {
  String shortTagName;
  Hashtable methodMaps;
  Hashtable lowerMethodMaps;
  Hashtable propertyEditorMaps;

  BeanInfo tagClassInfo;

  Class tagHandlerClass;


  TagCache(String shortTagName) {
    this.shortTagName = shortTagName;
    this.methodMaps = new Hashtable();
    this.lowerMethodMaps = new Hashtable();
    this.propertyEditorMaps = new Hashtable();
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

  /**
   * Needs `setTagHandlerClass` to have run first, because the last fallback searches
   * `tagHandlerClass`.
   */
  Method getSetterMethod(String attrName) {
    Method m = (Method) methodMaps.get(attrName);
    if (m != null) {
      return m;
    }

    // A case-insensitive match, so the attribute `"FOO"` finds the setter of the property `"foo"`.
    m = (Method) lowerMethodMaps.get(attrName.toLowerCase());
    if (m != null) {
      return m;
    }

    // For example, `"value"` becomes `"setValue"`. Only a one-argument `String` setter is found
    // this way. An empty name skips the search and returns null.
    char tmp[] = attrName.toCharArray();
    if (tmp.length > 0) {
      tmp[0] = Character.toUpperCase(tmp[0]);

      String methodName = "set" + new String(tmp);
      Class type = (stringClass == null ? (stringClass = classForName("java.lang.String")) : stringClass);

      try {
        m = tagHandlerClass.getMethod(methodName,new Class[]{type});
        if (m != null) {
          // A hit is cached in the exact-name table only, so the next lookup of the same name
          // returns at the first check.
          methodMaps.put(attrName, m);
        }
      } catch (NoSuchMethodException nme) {
        m = null;
      }
    }

    return m;
  }

  Class getPropertyEditorClass(String attrName) {
    return (Class) propertyEditorMaps.get(attrName);
  }


  void setTagHandlerClass(Class tagHandlerClass) throws JspEngineException {
    try {
      // Introspection runs before the field is assigned, so on failure `tagHandlerClass` keeps its
      // earlier value.
      this.tagClassInfo = Introspector.getBeanInfo(tagHandlerClass);
      this.tagHandlerClass = tagHandlerClass;

      PropertyDescriptor[] pd = tagClassInfo.getPropertyDescriptors();
      for(int i = 0;i < pd.length; i++) {
        String name = pd[i].getName();
        String lowerName = pd[i].getName();
        lowerName = lowerName.toLowerCase();

        // Read-only properties get no setter entry; editor entries are added whether or not a
        // setter exists.
        if (pd[i].getWriteMethod() != null) {
          addSetterMethod(name, pd[i].getWriteMethod());
          addLowerSetterMethod(lowerName, pd[i].getWriteMethod());
        }
        if (pd[i].getPropertyEditorClass() != null) {
          addPropertyEditor(name, pd[i].getPropertyEditorClass());
        }
      }

    } catch (IntrospectionException ex) {
      // The message names the class and the introspection error.
      throw new JspEngineException(ErrorMsgManager.getLocalizedString(JeusMessage_WebContainer5_4._5609, new String[] {tagHandlerClass.getName(), ex.getMessage()}));
    }
  }

  Class getTagHandlerClass() {
    return tagHandlerClass;
  }

  BeanInfo getTagClassInfo() {
    return this.tagClassInfo;
  }
  
	private static Class stringClass;
	
	static Class classForName(String className)
	{
		try {
        return(Class.forName(className));
    }
    catch(ClassNotFoundException problem) { 
        throw((NoClassDefFoundError)new NoClassDefFoundError().initCause(
               problem)); 
    }
	}
}
