package jeus.util.console;

/**
 * reset() restores the starting state so one instance can drive another run of trials.
 */
public interface Repeater {
	public boolean isRepeatable(); // check if an action is repeatable 
	public void reset(); // reset its params
}
