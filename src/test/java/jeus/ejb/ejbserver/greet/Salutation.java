package jeus.ejb.ejbserver.greet;

/** A plain class of the bean archive, injected by CDI into the bean. */
public class Salutation {
	public String to(String name) {
		return "Hello, " + name;
	}
}
