/*
 * Session bean pair that ModulePair builds for every session-type other than Stateful; fixing
 * isStateful to false makes getEJBType report STATELESS.
 */
package jeus.xml.binding.ejbHelper;

import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;

/**
 * A stateless session bean of the module.
 */
public class StatelessSessionBeanPair extends SessionBeanPair {
    public StatelessSessionBeanPair(ModulePair modulePair, SessionBeanType bean, JeusBeanType jeusBean) {
        super(modulePair, bean, jeusBean);
    }

    public boolean isStateful() {
        return false;
    }
}
