/*
 * Keeps one lazily built object factory for the j2ee binding package and one for the jeusDD
 * binding package. Each getter creates its factory on the first call and returns that same
 * instance on later calls.
 */
package jeus.xml.binding.ejbHelper;

import jeus.xml.binding.j2ee.ObjectFactory;

/**
 * Jar 파일과 DD 파일의 Object Factory에 대한 Object 생성을 관리한다.
 */
public class ObjectFactoryHelper {
    private static ObjectFactory ejbJarObjectFactory;

    private static jeus.xml.binding.jeusDD.ObjectFactory ejbDDObjectFactory;

    public static ObjectFactory getJarObjectFactory() {
        if (ejbJarObjectFactory == null) {
            ejbJarObjectFactory = new ObjectFactory();
        }
        return ejbJarObjectFactory;
    }

    public static jeus.xml.binding.jeusDD.ObjectFactory getDDObjectFactory() {
        if (ejbDDObjectFactory == null) {
            ejbDDObjectFactory = new jeus.xml.binding.jeusDD.ObjectFactory();
        }
        return ejbDDObjectFactory;
    }
}
