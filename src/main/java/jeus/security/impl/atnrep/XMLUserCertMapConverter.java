/*
 * Reads a user-to-certificate mapping tree, putting one UserCertInfo per entry into the map given
 * to the constructor under the user name and returning them all as an array; writing produces no
 * tree. Secret key names are checked for uniqueness against every name this instance has read so
 * far.
 */
package jeus.security.impl.atnrep;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jeus.security.resource.UserCertInfo;
import jeus.security.util.EncryptionUtil;
import jeus.security.util.XMLConverter;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.SecretKeyType;
import jeus.xml.binding.jeusDD.UserCertMapType;
import jeus.xml.binding.jeusDD.UserCertType;

public class XMLUserCertMapConverter extends XMLConverter {

	private ObjectFactory of;

	private String keyStorePassword;

	private Map userCertMap;
	/**
	 * Secret key names seen by this converter; the list is never cleared, so a second read with
	 * the same instance rejects names used in the first.
	 */
	private List secretKeyNames = new ArrayList();

	public XMLUserCertMapConverter(Map userCertMap, String keyStorePassword) throws Exception {
		super("jeus.xml.binding.jeusDD");
		this.of = new ObjectFactory();
		this.userCertMap = userCertMap;
		this.keyStorePassword = keyStorePassword;
	}

	protected Object fromXMLTree(Object contentTree) throws Exception {
		UserCertMapType data = (UserCertMapType) contentTree;
		Vector v = new Vector();

		List userCertList = data.getUserCert();

		Iterator iter = userCertList.iterator();
		while (iter.hasNext()) {
			UserCertType userToCert = (UserCertType) iter.next();
			
			String username = userToCert.getUsername();
			String alias = userToCert.getAlias();
			// When decryption yields null, the keystore password given to the constructor becomes
			// the key password.
			String keyPassword = EncryptionUtil.decryptPassword(userToCert.getKeypassword());

			if(keyPassword == null)
				keyPassword = keyStorePassword;

			UserCertInfo certInfo = new UserCertInfo(alias, keyPassword.toCharArray());

			if(userToCert.isSetSecretkey()) {
				SecretKeyType secretKeyType = userToCert.getSecretkey();
				// A repeated secret key name aborts the whole read with that name in the message,
				// and entries before it are already in the map.
				for (int i = 0; i < secretKeyNames.size(); i++) {
					if (secretKeyNames.get(i).equals(secretKeyType.getKeyname())) {
						throw new Exception(ErrorMsgManager.getErrorStringMessage(JeusMessage_Security_Exception._53, secretKeyType.getKeyname()));
					}
				}
				secretKeyNames.add(secretKeyType.getKeyname());
				certInfo.setSecretKeyInfo(secretKeyType.getKeyname(),
						                      secretKeyType.getKeyalgorithm(),
																	secretKeyType.getKeyvalue());
			}

			// A repeated username replaces the map entry, but both infos stay in the returned
			// array.
			userCertMap.put(username, certInfo);
			v.add(certInfo);
		}
		
		return v.toArray(new UserCertInfo[v.size()]);
	}

	protected Object toXMLTree(Object object, Object tree) throws Exception {
		return null;
	}
}
