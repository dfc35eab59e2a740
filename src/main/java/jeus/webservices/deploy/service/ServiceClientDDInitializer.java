/*
 * Fills the JEUS web-services client section of runtime descriptors from the standard service-ref
 * entries of an EJB or web module. For an EJB module, the service refs of each session, entity or
 * message-driven bean go through one EjbPortInvestigator per bean. The result is set on the JEUS
 * bean entry with the same EJB name. For a web module, all service-ref entries go through one
 * WebPortInvestigator and the result is set on the JEUS web descriptor. Investigators are created
 * only when a service ref is seen, so beans or modules without one leave the JEUS descriptors
 * untouched.
 */
package jeus.webservices.deploy.service;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.xml.bind.JAXBException;

import jeus.deploy.archivist.AbstractArchive;
import jeus.deploy.io.WebDeploymentDescriptorFile;
import jeus.webservices.descriptor.jeusdd.client.EjbPortInvestigator;
import jeus.webservices.descriptor.jeusdd.client.WebPortInvestigator;
import jeus.xml.binding.j2ee.EjbJar;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.ServiceRefType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.j2ee.WebApp;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusEjbDd;
import jeus.xml.binding.jeusDD.JeusWebDd;
import jeus.xml.binding.jeusDD.JeusWebservicesClientDdType;

/**
 * handle (Ejb|Session|Entity|MessageDriven)
 * */
public class ServiceClientDDInitializer {

    // build jeus dd service references for each bean of the ejb module
    public static void makeJeusWebservicesclientDdFromEjbModule(AbstractArchive archive, EjbJar ejbJar, JeusEjbDd ejbExtDD) throws IOException, JAXBException {
        Iterator j = ejbJar.getEnterpriseBeans().getSessionOrEntityOrMessageDriven().iterator();

        while (j.hasNext()) {
            Object obj = j.next();
            List serviceRefs = null;
            String beanName = null;
            EjbPortInvestigator investigator = null;

            //-- Session
            if (obj instanceof SessionBeanType) {
                SessionBeanType beanDD = (SessionBeanType) obj;
                serviceRefs = beanDD.getServiceRef();
                beanName = beanDD.getEjbName().getValue();
            } else if (obj instanceof EntityBeanType) { //-- Entity
                EntityBeanType beanDD = (EntityBeanType) obj;
                serviceRefs = beanDD.getServiceRef();
                beanName = beanDD.getEjbName().getValue();
            }
            //-- Message Driven Bean
            else if (obj instanceof MessageDrivenBeanType) {
                MessageDrivenBeanType beanDD = (MessageDrivenBeanType) obj;
                serviceRefs = beanDD.getServiceRef();
                beanName = beanDD.getEjbName().getValue();
            }

            // Other element types leave serviceRefs null and are skipped; an empty list also ends
            // with no investigator and so changes nothing.
            if (serviceRefs == null)
                continue;

            Iterator iter = serviceRefs.iterator();

            while (iter.hasNext()) {
                ServiceRefType serviceRef = (ServiceRefType) iter.next();

                // A new investigator per bean keeps the references of different beans out of each
                // other's client descriptor.
                if (investigator == null)
                    investigator = new EjbPortInvestigator(archive);

                investigator.populateJeusWebservicesClientDd(serviceRef, beanName);
            }//-- while

            if (investigator != null) {
                // When no JEUS bean entry has this EJB name, the collected client descriptor is
                // discarded.
                JeusBeanType jeusBean = getJeusBeanDD(ejbExtDD, beanName);

                if (jeusBean != null)
                    jeusBean.setServiceRef(investigator.getJeusWebservicesClientDD());
            }

        }//-- while
    }

    /**
     * make Service Reference Info from the web module's deployment descriptor
     */
    public static JeusWebservicesClientDdType makeJeusWebservicesclientDdFromWebModule(AbstractArchive archive, JeusWebDd webExtDD) throws IOException, JAXBException {
        WebApp webApp = null;
        try {
            // Reads the standard web.xml from the archive, then delegates to the overload that
            // takes the parsed WebApp.
            webApp = (WebApp) new WebDeploymentDescriptorFile().getDeploymentDescriptor(archive);
        } catch (JAXBException e) {
            throw e;
        }

        return makeJeusWebservicesclientDdFromWebModule(archive, webApp, webExtDD);
    }

    public static JeusWebservicesClientDdType makeJeusWebservicesclientDdFromWebModule(AbstractArchive archive, WebApp webApp, JeusWebDd webExtDD) throws IOException, JAXBException {

        WebPortInvestigator investigator = null;

        Iterator j = webApp.getDescriptionAndDisplayNameAndIcon().iterator();

        while (j.hasNext()) {
            Object obj = j.next();

            // Service refs sit in the same mixed child list as descriptions, icons and other
            // elements; everything else is ignored.
            if (obj instanceof ServiceRefType) {
                ServiceRefType serviceRef = (ServiceRefType) obj;

                if (investigator == null)
                    investigator = new WebPortInvestigator(archive);

                investigator.populateJeusWebservicesClientDd(serviceRef);
            }
        }//-- while

        if (investigator != null) {
            webExtDD.setServiceRef(investigator.getJeusWebservicesClientDD());
            // Returns the value just set on webExtDD; null means the module had no service refs
            // and webExtDD was not changed.
            return webExtDD.getServiceRef();
        }
        return null;
    }

    /**
     * Linear search returning the first JEUS bean whose EJB name equals beanName, or null when
     * none does.
     */
    private static JeusBeanType getJeusBeanDD(JeusEjbDd ejbExtDD, String beanName) {
        List list = ejbExtDD.getBeanlist().getJeusBean();
        Iterator i = list.iterator();
        JeusBeanType jeusBean = null;

        while (i.hasNext()) {
            jeusBean = (JeusBeanType) i.next();
            if (jeusBean.getEjbName().equals(beanName))
                return jeusBean;
        }//-- while

        return null;
    }

}
