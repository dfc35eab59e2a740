/*
 * A session factory whose allocateSession returns a new StandardObjectSession built from the given
 * config on each call.
 */
package jeus.sessionmanager;

import jeus.sessionmanager.session.Session;
import jeus.sessionmanager.session.StandardObjectSession;

public class StandardObjectSessionFactory extends AbstractObjectSessionFactory {

    
    @Override
    public Session allocateSession(SessionConfig config) {

        //Session object allocation.
        return new StandardObjectSession(config);
    }
}
