/*
 * A session factory whose allocateSession returns a new StandardWebSession built from the given
 * config on each call.
 */
package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.session.StandardWebSession;

public class StandardWebSessionFactory extends AbstractWebSessionFactory {

    
    @Override
    public Session allocateSession(SessionConfig config) {

        //Session object allocation.
        return new StandardWebSession(config);
    }
}
