package jeus.management.j2ee;

/**
 * A module deployed on a server (JSR-77 J2EEModule): standalone or part of an application.
 */
public interface J2EEModuleMBean extends J2EEDeployedObjectMBean {
}
