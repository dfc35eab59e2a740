package jeus.ejb.ejbserver.greet;

/** The remote business interface of the annotated bean of the test's bean archive. */
public interface Greeter {
	String greet(String name);
}
