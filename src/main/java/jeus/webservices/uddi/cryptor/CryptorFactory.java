package jeus.webservices.uddi.cryptor;

import org.apache.juddi.util.Config;

/**
 * Gives the registry's Cryptor: an instance of the class named by the "juddi.cryptor" setting
 * when it is one of these Cryptors, else a DefaultCryptor. It is created once.
 */
public abstract class CryptorFactory {
	private static final String IMPL_KEY = "juddi.cryptor";

	private static Cryptor cryptor;

	public static synchronized Cryptor getCryptor() {
		if (cryptor == null) {
			String className = Config.getStringProperty(IMPL_KEY, DefaultCryptor.class.getName());
			try {
				Object instance = Class.forName(className).newInstance();
				cryptor = instance instanceof Cryptor ? (Cryptor) instance : new DefaultCryptor();
			} catch (Exception e) {
				throw new IllegalStateException("cannot create the cryptor " + className, e);
			}
		}
		return cryptor;
	}
}
