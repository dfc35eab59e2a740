/*
 * Converts between an array of Subjects and the XML binding tree for a subjects document, in both
 * directions. fromXMLTree rebuilds each Subject from its main principal, group principals and
 * credential factories, creating each object reflectively from its recorded class name, or from a
 * default class when none is recorded. toXMLTree does the reverse, storing the runtime class name
 * of each principal and factory. Property values equal to "true" are written with no value and
 * read back as "true", so such properties keep their value across a write and a read.
 */
package jeus.security.impl.atnrep;

import java.security.Principal;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import jeus.security.base.CredentialFactory;
import jeus.security.base.PropertyHolder;
import jeus.security.base.Subject;
import jeus.security.util.Constants;
import jeus.security.util.InstanceMaker;
import jeus.security.util.XMLConverter;
import jeus.xml.binding.jeusDD.CredentialPropertyType;
import jeus.xml.binding.jeusDD.CredentialType;
import jeus.xml.binding.jeusDD.ObjectFactory;
import jeus.xml.binding.jeusDD.PrincipalType;
import jeus.xml.binding.jeusDD.SubjectType;
import jeus.xml.binding.jeusDD.SubjectsType;

public class XMLSubjectsConverter extends XMLConverter {

    private ObjectFactory of;
    private String domainName;

    public XMLSubjectsConverter(String domainName) throws Exception {
        // The binding package name is passed to the XMLConverter base.
        super("jeus.xml.binding.jeusDD");
        this.domainName = domainName;
        of = new ObjectFactory();
    }

    protected Object fromXMLTree(Object contentTree) throws Exception {
        SubjectsType data = (SubjectsType) contentTree;

        List subs = data.getSubject();

        Vector v = new Vector();

        Iterator subjects = subs.iterator();
        while (subjects.hasNext()) {
            SubjectType subject = (SubjectType) (subjects.next());
            String desc = subject.getDescription();
            PrincipalType prince = subject.getPrincipal();
            // When the element has no classname, the default principal implementation is used
            // instead.
            String clazz = (prince.getClassname() == null) ? Constants.DEFAULT_PRINCIPAL_IMPL_CLASSNAME
                    : prince.getClassname();
            // The principal is built reflectively from the class name, with its name as the only
            // constructor argument.
            Principal thePrince = (Principal) InstanceMaker.makeInstance(clazz,
                    new Object[]{prince.getName()});
            Subject cur = new Subject(domainName, thePrince);
            cur.setDescription(desc);

            Iterator groupPrincipals = subject.getGroupPrincipal().iterator();
            while (groupPrincipals.hasNext()) {
                PrincipalType group = (PrincipalType) (groupPrincipals.next());
                String grClazz = (group.getClassname() == null) ? Constants.DEFAULT_GROUP_PRINCIPAL_IMPL_CLASSNAME
                        : group.getClassname();
                // Group principals go into the same principal set as the main one and are built
                // the same way, with their own default class.
                cur.getPrincipals().add(InstanceMaker.makeInstance(grClazz,
                        new Object[]{group.getName()}));
            }

            Iterator creds = subject.getCredential().iterator();
            while (creds.hasNext()) {
                CredentialType cred = (CredentialType) (creds.next());
                String cfClazz = (cred.getClassname() == null) ? Constants.DEFAULT_CREDENTIAL_FACTORY_IMPL_CLASSNAME
                        : cred.getClassname();
                // A null argument list asks for an instance made without constructor arguments;
                // the properties are set afterwards.
                CredentialFactory factory = (CredentialFactory) InstanceMaker.makeInstance(cfClazz, null);
                setProps(factory, cred.getProperty());
                cur.getCredentialFactories().add(factory);
            }

            v.add(cur);
        }

        // A typed Subject[] is returned rather than Object[], so callers can cast the result
        // directly.
        return v.toArray(new Subject[v.size()]);
    }

    private void setProps(PropertyHolder prop, List propsList) throws Exception {
        Iterator props = propsList.iterator();
        while (props.hasNext()) {
            CredentialPropertyType pt = (CredentialPropertyType) (props.next());
            String name = pt.getName();
            String value = pt.getValue();

            // A property written with no value counts as a flag: for example, a property "x" with
            // no value is read back as "x"="true".
            if (value != null)
                prop.setProperty(name, value);
            else
                prop.setProperty(name, "true");
        }
    }

    protected Object toXMLTree(Object object, Object tree) throws Exception {
        Subject[] infos = (Subject[]) object;
        // With no tree given, a new subjects root is made; otherwise the subjects are appended to
        // the existing tree.
        if (tree == null)
            tree = of.createSubjects();
        SubjectsType subjects = (SubjectsType) tree;
        addToTree(infos, subjects);
        return subjects;
    }

    private void addToTree(Subject[] infos, SubjectsType subjects) throws Exception {
        for (int i = 0; i < infos.length; i++) {
            Subject info = infos[i];
            SubjectType subject = of.createSubjectType();
            subject.setDescription(info.getDescription());
            PrincipalType prince = of.createPrincipalType();
            prince.setClassname(info.getPrincipal().getClass().getName());
            prince.setName(info.getPrincipal().getName());
            subject.setPrincipal(prince);

            Iterator iter = info.getPrincipals().iterator();
            while (iter.hasNext()) {
                Principal principal = (Principal) (iter.next());
                // The main principal, when it appears in the set, is skipped so it is stored only
                // in the principal element and not again as a group principal.
                if (principal.equals(info.getPrincipal()))
                    continue;
                PrincipalType principalType = of.createPrincipalType();
                principalType.setClassname(principal.getClass().getName());
                principalType.setName(principal.getName());
                subject.getGroupPrincipal().add(principalType);
            }

            iter = infos[i].getCredentialFactories().iterator();
            while (iter.hasNext()) {
                CredentialFactory factory = (CredentialFactory) (iter.next());
                CredentialType ct = of.createCredentialType();
                ct.setClassname(factory.getClass().getName());

                Enumeration en = factory.propertyNames();
                while (en.hasMoreElements()) {
                    String name = (String) (en.nextElement());
                    String value = factory.getProperty(name);
                    CredentialPropertyType pt = of.createCredentialPropertyType();
                    pt.setName(name);
                    // Both "true" and null are written with no value, so each is read back as
                    // "true"; any other value is kept as it is.
                    if (value != null)
                        if (!(value.equals("true")))
                            pt.setValue(value);
                    ct.getProperty().add(pt);
                }
                subject.getCredential().add(ct);
            }
            subjects.getSubject().add(subject);
        }
    }
}
