/*
 * Wraps an AuthenticationRepositoryService as a JMX managed object so that the subjects of its
 * security domain can be listed, looked up by name, added, removed, saved, and read from or
 * written to the repository. Each operation asks the wrapped service for its domain and passes
 * that domain to a static AuthenticationRepositoryService method, so this object keeps no subject
 * state. createMBean builds the instance and hands it to the inherited createMBean under the
 * JeusService type, with SecuritySubject as the JEUS type and a JeusManager parent key.
 * SecurityDomainMo.addChild uses that JEUS type to file the child in its subject list.
 */
package jeus.management.j2ee.security;

import java.util.Set;

import javax.management.InstanceAlreadyExistsException;
import javax.management.ObjectName;
import javax.management.j2ee.statistics.Stats;

import jeus.management.JMXUtility;
import jeus.management.j2ee.J2EEManagedObject;
import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.J2EEManagedObjectSupport;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;
import jeus.security.spi.AuthenticationRepositoryService;

public class SubjectMo extends J2EEManagedObjectSupport implements SubjectMoMBean {

    public static final String J2EE_TYPE = "JeusService";
    public static final String JEUS_TYPE = "SecuritySubject";

    protected static final String[] parentKeyMap = {"JeusManager"};

    private AuthenticationRepositoryService target;

    public SubjectMo(ObjectName parent, Object target) {
        super(parent);
        // Any target that is not an AuthenticationRepositoryService fails here with
        // ClassCastException.
        this.target = (AuthenticationRepositoryService) target;
    }

    public static J2EEManagedObject createMBean(String mBeanName, ObjectName parent, Object target) throws InstanceAlreadyExistsException {
        SubjectMo object = new SubjectMo(parent, target);
        return object.createMBean(mBeanName, J2EE_TYPE, parent, parentKeyMap, JEUS_TYPE);
    }

    public Stats getstats() {
        // No statistics are kept, so callers of the StatisticsProvider method get null.
        return null;
    }

    public Subject getSubject(String name) throws Exception {
        return AuthenticationRepositoryService.getSubject(target.getDomain(), name);
    }

    public Set getSubjectNames() throws Exception {
        return AuthenticationRepositoryService.getSubjectNames(target.getDomain());
    }

    public void addSubject(Subject subject) throws Exception {
        AuthenticationRepositoryService.addSubject(target.getDomain(), subject);
    }

    public void removeSubject(Subject subject) throws Exception {
        AuthenticationRepositoryService.removeSubject(target.getDomain(), subject);
    }

    public void removeSubject(String name) throws Exception {
        // Removes by subject name rather than by Subject object. Unlike PolicyMo, this class has
        // no local-only variant.
        AuthenticationRepositoryService.removeSubject(target.getDomain(), name);
    }

    public void save() throws Exception {
        AuthenticationRepositoryService.save(target.getDomain());
    }

    protected String initPermissionName() {
        // The parent is reached through a proxy on mbs, so it must already be registered there.
        J2EEManagedObjectMBean parent = JMXUtility.getProxy(mbs, parentObjectName, J2EEManagedObjectMBean.class, false);

        // For example, a parent permission name of P gives P.subject.
        return parent.getPermissionName() + ".subject";
    }

    protected void makePermissions() {
        super.makePermissions();
    }

    public Object readSubjectsInRepository() throws ServiceException, jeus.security.base.SecurityException {
        // Returns the repository's subjects for this domain as an untyped Object.
        // writeSubjectsToRepository takes that same form back.
        return AuthenticationRepositoryService.readSubject(target.getDomain());
    }

    public void writeSubjectsToRepository(Object subjects) throws ServiceException, jeus.security.base.SecurityException {
        AuthenticationRepositoryService.writeSubject(target.getDomain(), subjects);
    }
}
