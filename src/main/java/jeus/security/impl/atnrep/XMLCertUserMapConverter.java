/*
 * Reads a cert-to-user mapping tree into the map given to the constructor, keyed by a certificate
 * attribute with the user name as the value; the read returns null, and writing produces no tree.
 */
package jeus.security.impl.atnrep;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jeus.security.util.XMLConverter;
import jeus.xml.binding.jeusDD.CertType;
import jeus.xml.binding.jeusDD.CertUserMapType;
import jeus.xml.binding.jeusDD.CertUserType;
import jeus.xml.binding.jeusDD.ObjectFactory;

public class XMLCertUserMapConverter extends XMLConverter {

	private ObjectFactory of;

	private Map certUserMap;

	public XMLCertUserMapConverter(Map certUserMap) throws Exception {
		super("jeus.xml.binding.jeusDD");
		this.of = new ObjectFactory();
		this.certUserMap = certUserMap;
 	}

	protected Object fromXMLTree(Object contentTree) throws Exception {
		CertUserMapType data = (CertUserMapType) contentTree;

		List certUserList = data.getCertUser();

		Iterator iter = certUserList.iterator();
		while (iter.hasNext()) {
			CertUserType certToUser = (CertUserType) iter.next();
			String username = certToUser.getUsername();
			CertType cert = certToUser.getCert();

			String certAttrValue;
			
			// The key is the first attribute set, in this order: alias, SKI, subject DN, then
			// issuer followed directly by serial number (issuer CN=CA with serial 12 gives
			// CN=CA12). Entries with none of these are skipped, and a repeated key keeps the later
			// user.
			if(cert.isSetAlias()) {
				certAttrValue = cert.getAlias();
			} else if (cert.isSetSKI()) {
				certAttrValue = cert.getSKI();
			} else if(cert.isSetSubjectDN()) {
				certAttrValue = cert.getSubjectDN();
			} else if(cert.isSetIssuer() && cert.isSetSerialNo()) {
				certAttrValue = cert.getIssuer() + cert.getSerialNo();
			} else {
				continue;
			}

			certUserMap.put(certAttrValue, username);
		}

		return null;
	}

	protected Object toXMLTree(Object object, Object tree) throws Exception {
		return null;
	}
}
