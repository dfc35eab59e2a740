/*
 * Management interface for a domain's subjects: look them up by name, list their names, add and
 * remove them, save them, and read or write them in bulk.
 */
package jeus.management.j2ee.security;

import java.util.Set;

import jeus.management.j2ee.J2EEManagedObjectMBean;
import jeus.management.j2ee.StatisticsProvider;
import jeus.security.base.ServiceException;
import jeus.security.base.Subject;

public interface SubjectMoMBean extends J2EEManagedObjectMBean, StatisticsProvider {

    public Subject getSubject(String name) throws Exception;
    public Set getSubjectNames() throws Exception;

    public void addSubject(Subject subject) throws Exception;
    public void removeSubject(Subject subject) throws Exception;
    public void removeSubject(String name) throws Exception;

    public void save() throws Exception;
    /**
     * Unlike the other operations, which declare plain Exception, these two declare the specific
     * security exceptions and exchange subjects as an untyped Object.
     */
    public Object readSubjectsInRepository() throws ServiceException, jeus.security.base.SecurityException;
    public void writeSubjectsToRepository(Object subjects) throws ServiceException, jeus.security.base.SecurityException;
}
