/*
 * Resource bundle backed by a Properties object. A missing key yields the key upper-cased (for
 * example, ok gives OK) instead of a lookup failure.
 */
package jeus.tool.builder.util;

import java.util.Enumeration;
import java.util.Properties;
import java.util.ResourceBundle;

public class MessageResourceBundle extends ResourceBundle {
      private Properties props;
      
      @SuppressWarnings("unchecked")
      public Enumeration getKeys() {
          return props.keys();
      }

      protected Object handleGetObject(String key) {
          return props.getProperty(key, key.toUpperCase());
      }

      public MessageResourceBundle(Properties props) {
          this.props = props;
      }
  }
