/*
 * Turns a security-manager configuration tree into a map of Domain objects keyed by domain name,
 * each with its services created by reflection and configured through setProperty. fromXMLTree
 * first reads the domains named in the file and then adds the domains from the environment's
 * domainsInfoMap that the file does not name. makeDomain adds a fixed set of services and picks
 * the others from the authentication, identity assertion, authorization and audit elements,
 * calling repository and path to choose repository classes and resolve file locations. Converting
 * domains back to XML is refused.
 */
package jeus.security.impl.installer;

import java.io.File;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.transform.stream.StreamSource;

import jeus.security.base.Domain;
import jeus.security.base.Environment;
import jeus.security.base.Service;
import jeus.security.util.Constants;
import jeus.security.util.XMLConverter;
import jeus.util.JeusProperties;
import jeus.xml.binding.jeusDD.AuthenticationType;
import jeus.xml.binding.jeusDD.AuthorizationType;
import jeus.xml.binding.jeusDD.ConfigFileType;
import jeus.xml.binding.jeusDD.RepositoryServiceType;
import jeus.xml.binding.jeusDD.SecurityDomainType;
import jeus.xml.binding.jeusDD.SecurityManagerType;
import jeus.xml.binding.jeusDD.SecurityServicePropertyType;
import jeus.xml.binding.jeusDD.SecurityServiceType;

/**
 * Builds the domains of the security system from the security-domains of a security-manager
 * configuration (security-manager.xml, or the security-manager element of JEUSMain.xml the
 * environment carries): for each domain its login, authentication, credential verification,
 * repository, authorization and audit services. Reading gives a Hashtable of the domains by
 * name.
 */
public class XMLSecurityConverterFromSecurityManager extends XMLConverter {
    private final Environment config;

    /**
     * The JAXB context is built from the jeusDD binding package, so the classes bound there decide
     * which elements can be read.
     */
    public XMLSecurityConverterFromSecurityManager(Environment config) throws Exception {
        super("jeus.xml.binding.jeusDD");
        this.config = config;
    }

    /** The file's root is a security-manager element, read by its type. */
    public Object getJAXBTypeFromFile(File file) throws Exception {
        // Unmarshalling with an explicit declared type yields the SecurityManagerType even when
        // that element is not bound as a root element.
        return getContext().createUnmarshaller().unmarshal(new StreamSource(file), SecurityManagerType.class).getValue();
    }

    protected Object fromXMLTree(Object contentTree) throws Exception {
        // A Hashtable rejects null keys and values, so a security-domain without a name makes put
        // throw a NullPointerException.
        Map result = new Hashtable();
        SecurityManagerType manager = (SecurityManagerType) contentTree;
        if (manager.getSecurityDomains() != null) {
            for (Iterator iter = manager.getSecurityDomains().getSecurityDomain().iterator(); iter.hasNext();) {
                SecurityDomainType sdt = (SecurityDomainType) iter.next();
                // If the file names a domain twice, the later entry replaces the earlier one.
                result.put(sdt.getName(), makeDomain(sdt));
            }
        }
        // the domains of JEUSMain.xml the file does not name
        if (config != null && config.domainsInfoMap != null) {
            for (Iterator iter = config.domainsInfoMap.values().iterator(); iter.hasNext();) {
                SecurityDomainType sdt = (SecurityDomainType) iter.next();
                // A domain already built from the file is kept, so the file takes precedence over
                // the environment for a name that appears in both.
                if (!result.containsKey(sdt.getName())) {
                    result.put(sdt.getName(), makeDomain(sdt));
                }
            }
        }
        return result;
    }

    /** Writing a configuration is not supported. */
    protected Object toXMLTree(Object object, Object tree) throws Exception {
        throw new UnsupportedOperationException("security-manager configurations are only read");
    }

    private static Service service(String className) throws Exception {
        // The class needs a public no-argument constructor; a class that is not a Service fails at
        // the cast with a ClassCastException.
        return (Service) Class.forName(className).newInstance();
    }

    private static Service service(SecurityServiceType sst, String defaultClassName) throws Exception {
        // The default class is used when the element is missing or has no classname, and the
        // element's properties are still applied to that default service.
        String className = sst == null || sst.getClassname() == null ? defaultClassName : sst.getClassname();
        Service s = service(className);
        if (sst != null) {
            for (Iterator iter = sst.getProperty().iterator(); iter.hasNext();) {
                SecurityServicePropertyType pt = (SecurityServicePropertyType) iter.next();
                // A property given with no value is set to "true", so it acts as an on-switch.
                s.setProperty(pt.getName(), pt.getValue() == null ? "true" : pt.getValue());
            }
        }
        return s;
    }

    /**
     * The path of a configured file; "${JEUS_HOME}" stands for the installation directory. A file
     * in the security directory itself is taken from the directory of the domain in it.
     */
    private String path(ConfigFileType cft, String defaultName, String domainName) {
        if (cft == null) {
            // Without a config-file element, or without a filepath, null is returned, and callers
            // then leave the service's file property unset.
            return null;
        }
        String dir = cft.getFilepath();
        String name = cft.getFilename() == null ? defaultName : cft.getFilename();
        if (dir == null) {
            return null;
        }
        dir = dir.replace("${JEUS_HOME}", JeusProperties.JEUS_HOME);
        // For example, with a base directory of /conf/security, a filepath of /conf/security,
        // domain dom1 and no filename, accounts.xml resolves to /conf/security/dom1/accounts.xml;
        // any other directory is used as it stands.
        if (config != null && new File(dir).getAbsoluteFile().equals(new File(config.baseSecurityConfigurationDirectory).getAbsoluteFile())) {
            dir = new File(dir, domainName).getPath();
        }
        return new File(dir, name).getPath();
    }

    private Domain makeDomain(SecurityDomainType sdt) throws Exception {
        Domain d = new Domain(sdt.getName(), "");
        // The user-to-certificate mapping service is added to every domain, whatever the
        // configuration says.
        d.addService(service(Constants.DEFAULT_USER_TO_CERT_MAPPING_SERVICE_CLASSNAME));

        // authentication
        AuthenticationType atn = sdt.getAuthentication();
        // With a JAAS login configuration, login and authentication go through JAAS login modules,
        // and no authentication repository is added further down.
        if (atn != null && atn.isSetJaasLoginConfig()) {
            d.getLoginConfig().loadLoginConfig(sdt.getName(), atn.getJaasLoginConfig());
            d.addService(service("jeus.security.impl.login.JeusLoginModuleService"));
            d.addService(service("jeus.security.impl.atn.JaasLoginModuleAuthenticationService"));
        } else {
            d.addService(service(Constants.DEFAULT_SERVER_LOGIN_SERVICE_CLASSNAME));
            d.addService(service(atn == null ? null : atn.getCustomAuthenticationService(), Constants.DEFAULT_AUTHENTICATION_SERVICE_CLASSNAME));
        }
        // Identity assertion is added only when the default service is configured; the
        // certificate-to-user map file is set only if X.509 assertion names a file that resolves.
        if (sdt.isSetIdentityAssertion() && sdt.getIdentityAssertion().isSetDefaultIdentityAssertionService()) {
            Service ias = service("jeus.security.impl.atn.DefaultIdentityAssertionService");
            if (sdt.getIdentityAssertion().getDefaultIdentityAssertionService().isSetX509IdentityAssertion()) {
                String file = path(sdt.getIdentityAssertion().getDefaultIdentityAssertionService().getX509IdentityAssertion().getConfigFile(),
                        "cert-user-map.xml", sdt.getName());
                if (file != null) {
                    ias.setProperty("filename-cert-user-map", file);
                }
            }
            d.addService(ias);
        }
        // Password verification, lockout and expiration validation are added to every domain, in
        // both the JAAS and the non-JAAS case.
        d.addService(service(Constants.DEFAULT_PASSWORD_VERIFICATION_SERVICE_CLASSNAME));
        d.addService(service("jeus.security.impl.lockout.SubjectLockoutValidationService"));
        d.addService(service("jeus.security.impl.expiration.SubjectExpirationValidationService"));
        if (atn == null || !atn.isSetJaasLoginConfig()) {
            d.addService(repository(atn == null ? null : atn.getRepositoryService(),
                    Constants.DEFAULT_SYSTEM_AUTHENTICATION_FILEREALM_REPOSITORY_SERVICE_CLASSNAME,
                    "jeus.security.impl.atnrep.DBRealmAuthenticationRepositoryService", "filename-accounts", "accounts.xml", sdt.getName()));
        }

        // authorization
        AuthorizationType azn = sdt.getAuthorization();
        // JACC brings its own authorization and repository services, so the custom-service and
        // repository elements are not read in this branch.
        if (azn != null && azn.isSetJaccService()) {
            d.addService(service("jeus.security.impl.azn.JACCAuthorizationService"));
            d.addService(service("jeus.security.impl.aznrep.JACCAuthorizationRepositoryService"));
        } else {
            d.addService(service(azn == null ? null : azn.getCustomAuthorizationService(), Constants.DEFAULT_AUTHORIZATION_SERVICE_CLASSNAME));
            d.addService(repository(azn == null ? null : azn.getRepositoryService(),
                    Constants.DEFAULT_SYSTEM_AUTHORIZATION_FILEREALM_REPOSITORY_SERVICE_CLASSNAME,
                    "jeus.security.impl.aznrep.DBRealmAuthorizationRepositoryService", "filename-policies", "policies.xml", sdt.getName()));
        }

        // audit
        if (sdt.isSetAudit() && sdt.getAudit().isSetDefaultAuditService()) {
            Service audit = service("jeus.security.impl.auditlog.BasicAuditLogFileService");
            String file = path(sdt.getAudit().getDefaultAuditService().getConfigFile(), "audit.log", sdt.getName());
            if (file != null) {
                audit.setProperty("filename-audit-log", file);
            }
            d.addService(audit);
        }
        return d;
    }

    /**
     * The repository service: a custom one, the database realm of a data source of the server, or
     * the XML file realm.
     */
    private Service repository(RepositoryServiceType rst, String xmlClassName, String dbClassName, String fileProperty, String defaultName,
            String domainName) throws Exception {
        // Checked in order custom, database, XML file; a custom repository falls back to the XML
        // realm class when it names no class.
        if (rst != null && rst.isSetCustomRepository()) {
            return service(rst.getCustomRepository(), xmlClassName);
        }
        if (rst != null && rst.isSetDatabaseRepository()) {
            Service s = service(dbClassName);
            // The database realm receives only the data source id; no file property is set on it.
            s.setProperty("datasource-id", rst.getDatabaseRepository().getDatasourceId());
            return s;
        }
        Service s = service(xmlClassName);
        // The file property is set only for an explicit xml-file-repository element with a
        // resolvable path, so the XML realm otherwise falls back to its own default file.
        if (rst != null && rst.isSetXmlFileRepository()) {
            String file = path(rst.getXmlFileRepository().getConfigFile(), defaultName, domainName);
            if (file != null) {
                s.setProperty(fileProperty, file);
            }
        }
        return s;
    }
}
