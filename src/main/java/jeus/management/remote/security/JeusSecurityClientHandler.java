package jeus.management.remote.security;

import com.sun.jmx.remote.generic.ProfileClient;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Map;

import javax.management.remote.generic.MessageConnection;
import javax.management.remote.message.ProfileMessage;

import jeus.management.remote.message.JeusSecurityMessage;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_JMXRemote;

/**
 * This class provides the JeusClientHandler with the authentication functionality.
 */
public class JeusSecurityClientHandler implements ProfileClient {
    private Subject subject;

    private boolean completed = false;

    private String profile = null;

    /**
     * JEUS에서 지원하는 단위 Subject인 jeus.security.base.Subject 인스턴스를 Map객체에 저장하기 위해 사용하는 키
     */
    public static final String JEUS_SUBJECT = "jeus.subject";

    /**
     * JEUS에서 지원하는 Subject의 Principal 이름을 가지고 있는 jeus.security.base.Subject
     * 를 생성하기 위해 사용되는 키. JEUS_SUBJECT 프로퍼티와 중복되어 설정되면 안된다.
     */
    public static final String JEUS_SUBJECT_PRINCIPAL = "jeus.subject.principal";

    /**
     * JEUS에서 지원하는 Subject의 Credential을 가지고 있는 jeus.security.base.Subject 를 생성하기
     * 위해 사용되는 키. JEUS_SUBJECT 프로퍼티와 중복되어 설정되면 안된다.
     */
    public static final String JEUS_SUBJECT_CREDENTIAL = "jeus.subject.credential";

    /**
     * Options for security activation.
     *
     */
    public static final String USE_SECURITY_FROM_ENV = "USE_SECURITY_FOR_MEJB_UTILITY";

    /**
     * Constructor
     */
    public JeusSecurityClientHandler(String profile, Map env) {
        this.profile = profile;
        subject = (Subject) env.get(JEUS_SUBJECT);

        if (subject == null) {
            String principal = (String) env.get(JEUS_SUBJECT_PRINCIPAL);
            String credential = (String) env.get(JEUS_SUBJECT_CREDENTIAL);
            if (principal != null && credential != null) {
                subject = Subject.makeSubject(principal, credential);
            }
        }
    }

    /**
     * Initializes this <code>JeusSecurityClientHandler</code> object for producing and consuming messages.
     *
     * @param mc the <code>MessageConnection</code> to be used.
     * @throws java.io.IOException if insufficient information or resources to initialize, or unexpected error.
     */
    public void initialize(MessageConnection mc) throws IOException {
    }

    /**
     * Produces the next ProfileMessage for the challenge.
     *
     * @return the next ProfileMessage or null
     * @throws java.io.IOException if insufficient information or resources to produce a message, or unexpected error.
     */
    public ProfileMessage produceMessage() throws IOException {
        try {
            return new JeusSecurityMessage(profile, subject.serialize());
        } catch (Exception e) {
            throw new JeusRuntimeException(e);
        }
    }

    /**
     * Consumes the ProfileMessage and optionally produces the next one.
     *
     * @param pm the received ProfileMessage
     * @throws java.io.IOException if message isn't expected type
     */
    public void consumeMessage(ProfileMessage pm) throws IOException {
        if (!(pm instanceof JeusSecurityMessage))
            throw new IOException("Unexpected profile message type: " + pm.getClass().getName());

        JeusSecurityMessage challenge = (JeusSecurityMessage) pm;
        if (challenge.isAuthenticated())
            completed = true;
        else throw new IOException("This user is NOT allowed to connect JMX Connector");
    }

    /**
     * Tells whether the producing and consuming of messages has completed.
     *
     * @return true if completed or no-op, false otherwise.
     */
    public boolean isComplete() {
        return completed;
    }

    /**
     * Restores this connection to an active state on SC's server side.
     *
     * @throws java.io.IOException if cause is IOException
     */
    public void activate() throws IOException {
    }

    /**
     * @throws java.io.IOException if cause is IOException
     */
    public void terminate() throws IOException {
    }

    /**
     * @return profile name
     */
    public String getName() {
        return profile;
    }

    /**
     * This method will return the subject. If the configuration option exists in the environment, then it creates
     * a subject from the JNDI principal and credentials and returns it. Else it will use the current subject.
     * A non-null subject is also stored in the environment.
     * @param jndiEnv environment variable
     */
    public static Subject putSubject(Hashtable<String, Object> jndiEnv) {
        Subject s;

        if (jndiEnv.get(USE_SECURITY_FROM_ENV) != null) {
            String user = (String) jndiEnv.get("java.naming.security.principal");
            String password = (String) jndiEnv.get("java.naming.security.credentials");
            s = Subject.makeSubject(user, password);
        } else {
            try {
                s = SecurityCommonService.getCurrentSubject();
            } catch (Exception e) {
                throw new JeusRuntimeException(JeusMessage_JMXRemote._74, e);
            }
        }

        try {
            if (s != null) {
                jndiEnv.put(JEUS_SUBJECT, s);
            }
            return s;
        } catch (Exception e) {
            throw new JeusRuntimeException(e);
        }
    }
}
