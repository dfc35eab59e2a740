/*
 * Holds one connector config property as a name, a type class name and a value text. validate
 * requires the name and the type, and limits the type to a fixed set of class names. stringify
 * writes the property as "name::type::value" and fromString reads that form back. description is
 * not included in that text.
 */
package jeus.descriptor.jeusserver;

import java.io.Serializable;

import jeus.util.JeusException;

public class ConnectorProperty implements Serializable {
  private String name = new String("");
  private String type = new String("");
  private String value = new String("");
  
  /**
   * Validate the descriptor.
   * @throws JeusException if invalid descriptor exists.
   */
  public void validate() throws JeusException{
    // An empty name or type gives code 14053 before the type list is checked.
    if(name.equals("")||type.equals("")){
      throw new JeusException(14053);
    }
    // Names are compared exactly and with case, so "Integer" or "int" fails with code 14054.
    if(type.equals("java.lang.Boolean")
      ||type.equals("java.lang.String")
      ||type.equals("java.lang.Integer")
      ||type.equals("java.lang.Double")
      ||type.equals("java.lang.Byte") 
      ||type.equals("java.lang.Short") 
      ||type.equals("java.lang.Long") 
      ||type.equals("java.lang.Float") 
      ||type.equals("java.lang.Character") 
      ||type.equals("java.util.Properties")){
        return;
    }
    throw new JeusException(14054);
  }

  public String getName() {
    return name;
  }
  public void setName(String name) {
    this.name = name;
  }
  public String getType() {
    return type;
  }
  public void setType(String type) {
    this.type = type;
  }
  public String getValue() {
    return value;
  }
  public void setValue(String value) {
    this.value = value;
  }

  /** The description of the config-property in ra.xml; not part of stringify. */
  private String description;

  public String getDescription() {
    return description;
  }
  public void setDescription(String description) {
    this.description = description;
  }

  /**
   * For example, name "port", type java.lang.Integer and value "8080" give
   * "port::java.lang.Integer::8080".
   */
  public String stringify() {
    return new StringBuffer().append(name)
            .append("::")
            .append(type)
            .append("::")
            .append(value)
            .toString();
  }

  /**
   * The text is split at the first "::" and then at the next one, so the value keeps any later
   * "::". The input must contain at least two separators, or substring throws with index -1.
   */
  static public ConnectorProperty fromString(String st) {
    ConnectorProperty prop = new ConnectorProperty();
    prop.setName(st.substring(0, st.indexOf("::")));

    st = st.substring(st.indexOf("::") + 2);
    prop.setType(st.substring(0, st.indexOf("::")));

    prop.setValue(st.substring(st.indexOf("::") + 2));

    return prop;
  }

  /**
   * The value is left out, for example "[port:java.lang.Integer]".
   */
  public String toString() {
    return new StringBuffer().append("[").append(name).append(":").append(type).append("]").toString();
  }
}
