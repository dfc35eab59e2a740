package jeus.ejb.ejbserver.greet;

import javax.ejb.Remote;
import javax.ejb.Stateless;
import javax.inject.Inject;

/** An annotated stateless bean: its salutation is injected by the module's CDI container. */
@Stateless
@Remote(Greeter.class)
public class GreeterBean implements Greeter {
	@Inject
	private Salutation salutation;

	public String greet(String name) {
		return salutation.to(name);
	}
}
