package jeus.xml.binding;

/**
 * Hands out one object factory per binding package, created on first request.
 */
public class ObjectFactoryHelper {
	private static jeus.xml.binding.j2ee.ObjectFactory j2eeObjectFactory;

	private static jeus.xml.binding.jeusDD.ObjectFactory jeusDDObjectFactory;

	public static synchronized jeus.xml.binding.j2ee.ObjectFactory getJ2EEObjectFactory() {
		if (j2eeObjectFactory == null)
			j2eeObjectFactory = new jeus.xml.binding.j2ee.ObjectFactory();
		return j2eeObjectFactory;
	}

	public static synchronized jeus.xml.binding.jeusDD.ObjectFactory getJeusDDObjectFactory() {
		if (jeusDDObjectFactory == null)
			jeusDDObjectFactory = new jeus.xml.binding.jeusDD.ObjectFactory();
		return jeusDDObjectFactory;
	}
}
