// Stand-in for the Tmax JTmax engine's tmax.jtmax.engine.StartingException (no registry serves it): a listener that
// could not start.
package tmax.jtmax.engine;

public class StartingException extends Exception {
	public StartingException(String message) {
		super(message);
	}
}
