package jeus.jms.common.event;

/**
 * A selector written as a class. When the selector text of a consumer names a class that
 * implements Evaluator, an instance of it decides, from the message properties, which messages
 * the consumer gets.
 */
public interface Evaluator {
	public boolean evaluate(ParamSet properties);
}
