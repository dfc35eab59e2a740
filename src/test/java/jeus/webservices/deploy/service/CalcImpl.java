package jeus.webservices.deploy.service;

/**
 * Implementation of the web service that the tests deploy.
 */
public class CalcImpl implements Calc {
	public int add(int a, int b) {
		return a + b;
	}

	public String echo(String text) {
		return text;
	}
}
