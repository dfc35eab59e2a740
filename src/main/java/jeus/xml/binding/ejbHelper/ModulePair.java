/*
 * Builds an EJB module's bean pairs from its two bound descriptors, matching each bean declared in
 * ejb-jar.xml with the jeus-bean of the same ejb-name. The constructor does all the pairing and
 * validation at once, so any ModulePair that exists holds one pair per recognised bean. The
 * transaction map and the webservices pair are attached later through setters and read back per
 * bean. Lookups by name walk the pair list in declaration order.
 */
package jeus.xml.binding.ejbHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.xml.bind.JAXBException;

import jeus.xml.binding.j2ee.AssemblyDescriptorType;
import jeus.xml.binding.j2ee.EjbJar;
import jeus.xml.binding.j2ee.EntityBeanType;
import jeus.xml.binding.j2ee.MessageDrivenBeanType;
import jeus.xml.binding.j2ee.SessionBeanType;
import jeus.xml.binding.jeusDD.JeusBeanType;
import jeus.xml.binding.jeusDD.JeusEjbDd;
import jeus.xml.binding.webservicesHelper.WebservicesPair;

/**
 * An EJB module as the pair of its standard descriptor (ejb-jar.xml) and its JEUS descriptor
 * (jeus-ejb-dd.xml): one BeanPair per enterprise bean, in the order ejb-jar.xml declares them.
 */
public class ModulePair {
    private final EjbJar standardDD;
    private final JeusEjbDd runtimeDD;
    private final String moduleName;
    private final String securityDomainName;
    private final String archiveUri;
    /**
     * Filled only by the constructor; field initializers run before the constructor body, so this
     * list already exists when each new pair is handed this.
     */
    private final List beanPairs = new ArrayList();
    private final List relationPairs = new ArrayList();
    private WebservicesPair webservicesPair;
    /** ejb-name -> (method key -> Integer transaction attribute), set by the engine. */
    private Map transactionInfo;

    public ModulePair(EjbJar ejbJar, JeusEjbDd ejbDD, String moduleName, String securityDomainName,
            String archiveUri) throws EJBDescriptorValidationException, IOException, JAXBException {
        // ejb-jar.xml is required, but jeus-ejb-dd.xml may be null, in which case the index below
        // stays empty and every bean is paired with a null JEUS bean.
        if (ejbJar == null)
            throw new EJBDescriptorValidationException("the module " + moduleName + " has no ejb-jar.xml");
        this.standardDD = ejbJar;
        this.runtimeDD = ejbDD;
        this.moduleName = moduleName;
        this.securityDomainName = securityDomainName;
        this.archiveUri = archiveUri;

        // Indexes the jeus-bean entries by ejb-name; when a name repeats, only the last entry is
        // kept.
        Map jeusBeans = new HashMap();
        if (ejbDD != null && ejbDD.getBeanlist() != null) {
            for (Iterator i = ejbDD.getBeanlist().getJeusBean().iterator(); i.hasNext();) {
                JeusBeanType jb = (JeusBeanType) i.next();
                jeusBeans.put(jb.getEjbName(), jb);
            }
        }
        if (ejbJar.getEnterpriseBeans() != null) {
            for (Iterator i = ejbJar.getEnterpriseBeans().getSessionOrEntityOrMessageDriven().iterator(); i.hasNext();) {
                Object bean = i.next();
                BeanPair pair;
                if (bean instanceof SessionBeanType) {
                    SessionBeanType s = (SessionBeanType) bean;
                    // Removing the entry rather than reading it lets the check after the loop find
                    // JEUS beans that no standard bean claimed; a bean with no entry gets null.
                    JeusBeanType jb = (JeusBeanType) jeusBeans.remove(s.getEjbName().getValue());
                    // Any session-type other than Stateful, ignoring case, yields a stateless
                    // pair.
                    if ("Stateful".equalsIgnoreCase(BeanPair.value(s.getSessionType())))
                        pair = new StatefulSessionBeanPair(this, s, jb);
                    else
                        pair = new StatelessSessionBeanPair(this, s, jb);
                } else if (bean instanceof EntityBeanType) {
                    EntityBeanType e = (EntityBeanType) bean;
                    JeusBeanType jb = (JeusBeanType) jeusBeans.remove(e.getEjbName().getValue());
                    // Container persistence, ignoring case, yields a CMP pair; any other value is
                    // treated as bean-managed.
                    if ("Container".equalsIgnoreCase(BeanPair.value(e.getPersistenceType())))
                        pair = new CMEntityBeanPair(this, e, jb);
                    else
                        pair = new BMEntityBeanPair(this, e, jb);
                } else if (bean instanceof MessageDrivenBeanType) {
                    MessageDrivenBeanType m = (MessageDrivenBeanType) bean;
                    JeusBeanType jb = (JeusBeanType) jeusBeans.remove(m.getEjbName().getValue());
                    pair = new MessageDrivenBeanPair(this, m, jb);
                } else {
                    // Elements of other types are skipped and get no pair.
                    continue;
                }
                beanPairs.add(pair);
            }
        }
        // Thrown only after every declared bean has been paired, so the message lists all leftover
        // names at once; for example, a jeus-bean "Audit" that ejb-jar.xml lacks gives [Audit].
        if (!jeusBeans.isEmpty())
            throw new EJBDescriptorValidationException("jeus-ejb-dd.xml of the module " + moduleName
                    + " configures beans that ejb-jar.xml does not declare: " + jeusBeans.keySet());
    }

    public EjbJar getStandardDD() {
        return standardDD;
    }

    public JeusEjbDd getRuntimeDD() {
        return runtimeDD;
    }

    public String getModuleName() {
        return moduleName;
    }

    public String getSecurityDomainName() {
        return securityDomainName;
    }

    public String getArchiveUri() {
        return archiveUri;
    }

    public List getBeanPairList() {
        // Returns the live list, not a copy, so a caller's changes alter the module's pairs.
        return beanPairs;
    }

    /**
     * Linear search in declaration order; returns the first pair whose name equals beanName, or
     * null.
     */
    public BeanPair getBeanPair(String beanName) {
        for (Iterator i = beanPairs.iterator(); i.hasNext();) {
            BeanPair pair = (BeanPair) i.next();
            if (pair.getBeanName().equals(beanName))
                return pair;
        }
        return null;
    }

    /** The CMP relations of the module; the descriptors bound here declare none. */
    public List getRelationPairList() {
        return relationPairs;
    }

    public List getContainerTransaction() {
        AssemblyDescriptorType assembly = standardDD.getAssemblyDescriptor();
        // A module without an assembly-descriptor yields the immutable empty list, so callers must
        // not add to the result.
        return assembly == null ? Collections.EMPTY_LIST : assembly.getContainerTransaction();
    }

    public void setTransactionInfo(Map transactionInfo) {
        this.transactionInfo = transactionInfo;
    }

    /** The transaction attributes of one bean: method key -> Integer, or null. */
    public Map getTransactionInfo(String beanName) {
        // Null both before setTransactionInfo is called and for a bean that the map has no entry
        // for.
        return transactionInfo == null ? null : (Map) transactionInfo.get(beanName);
    }

    public WebservicesPair getWebservicesPair() {
        return webservicesPair;
    }

    public void setWebservicesPair(WebservicesPair webservicesPair) {
        this.webservicesPair = webservicesPair;
    }

    /** The JEUS descriptor gives no fast-deploy setting: modules are compiled. */
    public boolean isFastDeploy() {
        return false;
    }

    public boolean isKeepGenerated() {
        return false;
    }

    /** The id under which the module's security policy is registered. */
    public String getSecurityPolicyID() {
        return moduleName;
    }
}
