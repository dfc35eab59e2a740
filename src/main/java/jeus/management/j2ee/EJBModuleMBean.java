package jeus.management.j2ee;

/**
 * An EJB module deployed on a server (JSR-77 EJBModule).
 */
public interface EJBModuleMBean extends J2EEModuleMBean {
	String J2EE_TYPE = "EJBModule";

	/** The keys an EJB module copies from its parent's object name. */
	String[] parentKeyMap = {"JeusManager", "J2EEServer", "J2EEApplication"};

	/** The object names of the beans of the module (JSR-77 ejbs). */
	String[] getejbs();
}
