/*
 * Management interface for application client modules that adds nothing to J2EEModuleMBean.
 */
package jeus.management.j2ee;

public interface J2EEAppClientModuleMBean extends J2EEModuleMBean {
}
