package jeus.management.remote.security;

import com.sun.jmx.remote.generic.ProfileServer;

import java.io.IOException;
import java.util.Map;

import javax.management.remote.generic.MessageConnection;
import javax.management.remote.message.ProfileMessage;

import jeus.management.remote.message.JeusSecurityMessage;
import jeus.security.base.CodeSubject;
import jeus.security.base.SecurityCommonService;
import jeus.security.base.Subject;
import jeus.util.JeusRuntimeException;
import jeus.util.message.JeusMessage_JMXRemote;

/**
 * This class is the server-side handler which contains the security information.
 */
public class JeusSecurityServerHandler implements ProfileServer {
    private boolean completed;
    private JeusSecurityMessage response;
    private String profile;
    private Subject subject;

    public JeusSecurityServerHandler(String profile, Map env) {
        this.profile = profile;
    }

    /**
     * Initializes this JeusSecurityServerHandler object for producing and consuming messages.
     */
    public void initialize(MessageConnection mc, javax.security.auth.Subject s) throws IOException {
    }

    /**
     * Produces the next ProfileMessage for the challenge.
     */
    public ProfileMessage produceMessage() throws IOException {
        response.init();
        response.setAuthenticated(true);
        return response;
    }

    /**
     * Consumes the ProfileMessage and optionally produces the next one.
     */
    public void consumeMessage(ProfileMessage pm) throws IOException {
        if (!(pm instanceof JeusSecurityMessage))
            throw new IOException("Unexpected profile message type: " + pm.getClass().getName());

        response = (JeusSecurityMessage) pm;
        try {
            subject = Subject.deserialize(response.getSubjectSerialized());
            if (!(subject instanceof CodeSubject) &&
                    subject.getPrincipal().getName().equals(CodeSubject.CODE_PRINCIPAL_NAME)) {
                throw new JeusRuntimeException("The principal name should not be the same with the name of code subject principal : " + CodeSubject.CODE_PRINCIPAL_NAME);
            }
            SecurityCommonService.loginDefault(subject);
            SecurityCommonService.logout();
        } catch (jeus.security.base.SecurityException e) {
            throw new JeusRuntimeException(JeusMessage_JMXRemote.JMX_45, e.getMessage());
        } catch (Throwable e) {
            throw new JeusRuntimeException("Exception occurred", e);
        }
        completed = true;
    }

    /**
     * Tells whether the producing and consuming of messages has completed.
     */
    public boolean isComplete() {
        return completed;
    }

    /**
     * Restores this connection to an active state on SC's server side.
     */
    public javax.security.auth.Subject activate() throws IOException {
        try {
            // the JEUS subject itself goes along, so the requests of the connection run as it
            javax.security.auth.Subject jaasSubject = subject.toJAASSubject();
            jaasSubject.getPrivateCredentials().add(subject);
            return jaasSubject;
        } catch (Exception e) {
            throw new JeusRuntimeException(e);
        }
    }

    public void terminate() throws IOException {
        this.subject = null;
    }

    /**
     * Returns the profile name of this JeusSecurityServerHandler object.
     */
    public String getName() {
        return profile;
    }
}
