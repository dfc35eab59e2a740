package jeus.security.util;

import jeus.util.JeusPort;

/**
 * Constants of the security system: the classes of the default services and resources.
 */
public interface Constants {
    String NEWLINE = System.getProperty("line.separator", "\n");

    /** The offset of the security service from the base port of a node. */
    int Security_ID = JeusPort.Security_ID;

    String DEFAULT_PRINCIPAL_IMPL_CLASSNAME = "jeus.security.resource.PrincipalImpl";

    String DEFAULT_GROUP_PRINCIPAL_IMPL_CLASSNAME = "jeus.security.resource.GroupPrincipalImpl";

    String DEFAULT_ROLE_PRINCIPAL_IMPL_CLASSNAME = "jeus.security.resource.RoleImpl";

    String DEFAULT_CREDENTIAL_FACTORY_IMPL_CLASSNAME = "jeus.security.resource.PasswordFactory";

    /** The permission class of role permissions (principal to role). */
    String DEFAULT_PR_PERMISSION_CLASSNAME = "jeus.security.resource.RolePermission";

    /** The permission class of resource permissions (role to resource). */
    String DEFAULT_RR_PERMISSION_CLASSNAME = "jeus.security.resource.ResourcePermission";

    String DEFAULT_POLICY_IMPL_CLASSNAME = "jeus.security.base.Policy";

    String DEFAULT_CALLBACK_HANDLER_IMPL_CLASSNAME = "jeus.security.impl.callback.JAASUsernamePasswordCallbackHandler";

    String DEFAULT_CLIENT_NETWORK_SERVICE_CLASSNAME = "jeus.security.impl.network.ClientSocketNetworkService";

    String DEFAULT_SERVER_LOGIN_SERVICE_CLASSNAME = "jeus.security.impl.login.JeusServerLoginService";

    String DEFAULT_AUTHENTICATION_SERVICE_CLASSNAME = "jeus.security.impl.atn.DefaultAuthenticationService";

    String DEFAULT_PASSWORD_VERIFICATION_SERVICE_CLASSNAME = "jeus.security.impl.verification.PasswordVerificationService";

    String DEFAULT_AUTHORIZATION_SERVICE_CLASSNAME = "jeus.security.impl.azn.DefaultAuthorizationService";

    /** The subjects of a domain from its accounts.xml. */
    String DEFAULT_SYSTEM_AUTHENTICATION_FILEREALM_REPOSITORY_SERVICE_CLASSNAME =
            "jeus.security.impl.atnrep.XMLAccountPersistedDistributedMemoryAuthenticationRepositoryService";

    /** The policies of a domain from its policies.xml. */
    String DEFAULT_SYSTEM_AUTHORIZATION_FILEREALM_REPOSITORY_SERVICE_CLASSNAME =
            "jeus.security.impl.aznrep.FileRealmAuthorizationRepositoryService";

    String DEFAULT_USER_TO_CERT_MAPPING_SERVICE_CLASSNAME = "jeus.security.impl.atn.KeyStoreUserCertMappingService";

    /** The Kerberos realm, from java.security.krb5.realm. */
    String KERBEROS_REALM_NAME = System.getProperty("java.security.krb5.realm", "JEUS");
}
