package jeus.security.impl.atn;

import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.security.cert.X509Certificate;
import java.util.HashMap;
import java.util.Map;

import javax.management.ObjectName;

import jeus.security.base.ServiceException;
import jeus.security.impl.atnrep.XMLCertUserMapConverter;
import jeus.security.spi.IdentityAssertionService;
import jeus.security.spi.SecurityInstaller;
import jeus.security.util.NameAndPathUtil;
import jeus.security.util.X509Util;
import jeus.util.ErrorMsgManager;
import jeus.util.message.JeusMessage_Security_Exception;

import sun.security.x509.X500Name;

/**
 * Certificate의 지문이나 Subject DN으로부터 subject UID를 얻기 위한 class입니다. 현재 certificate과
 * subject name의 쌍에 대한 정보는 xml파일에 저장됩니다.
 */
public class DefaultIdentityAssertionService extends IdentityAssertionService {

  /**
   * 사용자 매핑 xml file입니다. 지정되지 않으면 보안 설정 디렉터리 아래
   * 'domain_name/cert-user-map.xml' 을 사용합니다.
   */
  private File theFile;

  /**
   * certUserMap을 채우는 XMLCertUserMapConverter 입니다.
   */
  private XMLCertUserMapConverter conv;

  /**
   * 매핑 정보를 저장하고 있는 map입니다.
   */
  private Map certUserMap;

  /**
   * 인증서와 사용자 매핑 정보 파일(cert-user-map.xml)의 존재 여부입니다. 디폴트는 false입니다.
   */
  boolean existCertMap = false;

  /**
   * certificate-based 인증시 user id을 얻기 위해 인증서의 subject name에서 얻을 attribute type.
   */
  private String certAttrType;

  // subjectDN에서 사용될 delimiter
  private String delimiter;

  // subjectDN에서 사용될 AttrType
  private String certAttrKey;

  /**
   * DSEObject에 대한 초기화 루틴입니다.
   */
  protected void doCreate() throws ServiceException, jeus.security.base.SecurityException {
    // The default path is the base security directory, then the domain name, then the file name.
    // For example, base "conf/security" and domain "d1" give "conf/security/d1/cert-user-map.xml".
    String filename = getProperty("filename-cert-user-map");
    if (filename == null) {
      String baseDir = NameAndPathUtil.getPathWithEndingSeparator(
          SecurityInstaller.getEnvironment().baseSecurityConfigurationDirectory);
      filename =
          baseDir + NameAndPathUtil.getPathWithEndingSeparator(getDomain().getName())
              + "cert-user-map.xml";
    }

    theFile = new File(filename);
    // The mapping is loaded only when the file exists. If loading fails, the stack trace is
    // printed and existCertMap stays false, so lookups fall back to the raw certificate key.
    if (theFile.exists()) {
      certUserMap = new HashMap();
      try {
        conv = new XMLCertUserMapConverter(certUserMap);
        refreshRead();
        existCertMap = true;
      }
      catch (Exception e) {
        e.printStackTrace();
      }
    }

    // 설정된 cert-attr-type을 가져온다.
    certAttrType = getProperty("cert-attr-type");
    certAttrKey = getProperty("attr-key");
    delimiter = getProperty("attr-value-delimiter");
  }

  private void refreshRead() throws ServiceException {
    try {
      // Fills certUserMap through the converter. Any failure becomes a ServiceException naming the
      // file's absolute path.
      conv.unmarshal(theFile);
    }
    catch (Exception e) {
      throw new ServiceException(ErrorMsgManager.getErrorStringMessage(
          JeusMessage_Security_Exception._29, theFile.getAbsolutePath()), e);
    }
  }

  protected void doDestroy() {}

  public void doRegisterMBean(ObjectName parent) {}

  @Override
  protected Object doIdentity(Object token) throws ServiceException, jeus.security.base.SecurityException {
    // The token must be an X509Certificate. Any other type fails with a ClassCastException.
    String key = getUserNameInCertificate((X509Certificate)token);
    String username = null;

    // 매핑 정보가 있으면 매핑된 사용자 이름을 사용한다.
    if (key != null) {
      if (existCertMap == true) {
        username = (String)certUserMap.get(key);
      }
    }

    // With no mapping entry, or no map at all, the certificate key itself is the user name. A null
    // key gives a null user name.
    if (username == null) {
      username = key;
    }
    return username;
  }

  private String getUserNameInCertificate(X509Certificate token)
      throws jeus.security.base.SecurityException {
    // A null or unrecognized cert-attr-type falls back to the subject common name.
    if (certAttrType == null) { // CN
      return getCommonNameFromX500Name(token);
    } else if (certAttrType.equals("SKI")) { // SKI
      try {
        // The key bytes are turned into a String one character per byte (ISO-8859-1), so distinct
        // key identifiers stay distinct, and map keys must match that form.
        return new String(X509Util.getSKIBytesFromCert(token), "ISO-8859-1");
      }
      catch (Exception e) {
        throw new jeus.security.base.SecurityException(e.getMessage(), e);
      }
    } else if (certAttrType.equals("issuer_serial")) { // issuer_serial
      return X509Util.getIssuerDNAndSerialNo(token);
    } else if (certAttrType.equals("alias")) { // alias
      return X509Util.getAliasInTrustStore(getDomain().getTrustStore(), token);
    } else if (certAttrType.equals("SubjectDN")) {
      return X509Util.getSubjectDNFromCertificate(token, certAttrKey, delimiter);
    } else {
      return getCommonNameFromX500Name(token);
    }
  }

  private String getCommonNameFromX500Name(X509Certificate x509Certificate) {
    if (x509Certificate == null) {
      return null;
    }

    Principal principal = x509Certificate.getSubjectDN();
    // Only an X500Name subject yields a common name. Any other principal type, or a parse error,
    // gives null.
    if (principal instanceof X500Name) {
      X500Name x500Name = (X500Name)principal;
      try {
        return x500Name.getCommonName();
      }
      catch (IOException e) {
        e.printStackTrace();
        return null;
      }
    } else {
      return null;
    }
  }
}
