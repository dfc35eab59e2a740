/*
 * Lazily creates and caches one factory for standard descriptor bindings and one for runtime
 * descriptor bindings, so later callers reuse the same two instances.
 */
package jeus.xml.binding.connectorHelper;

import jeus.xml.binding.j2ee.ObjectFactory;

public class ObjectFactoryHelper {
  private static ObjectFactory ejbJarObjectFactory;

  private static jeus.xml.binding.jeusDD.ObjectFactory ejbDDObjectFactory;

  public static ObjectFactory getJarObjectFactory() {
    if (ejbJarObjectFactory == null)
      ejbJarObjectFactory = new ObjectFactory();
    return ejbJarObjectFactory;
  }

  public static jeus.xml.binding.jeusDD.ObjectFactory getDDObjectFactory() {

    if (ejbDDObjectFactory == null)
      ejbDDObjectFactory = new jeus.xml.binding.jeusDD.ObjectFactory();
    return ejbDDObjectFactory;
  }
}
