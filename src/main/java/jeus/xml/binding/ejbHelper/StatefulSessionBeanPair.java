/*
 * Session bean pair that ModulePair builds when session-type is Stateful; it only fixes isStateful
 * to true, so getEJBType reports STATEFUL.
 */
package jeus.xml.binding.ejbHelper;

import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * A stateful session bean of the module.
 */
public class StatefulSessionBeanPair extends SessionBeanPair {
    public StatefulSessionBeanPair(ModulePair modulePair, SessionBeanType bean, JeusBeanType jeusBean) {
        super(modulePair, bean, jeusBean);
    }

    public boolean isStateful() {
        return true;
    }
}
