package jeus.util;

/**
 * What a managed thread pool does with a thread that has run one task longer than allowed:
 * nothing, interrupt it, or leave it to its task and put a new thread in its place.
 */
public enum StuckThreadHandlingActionType {
	ACTION_NONE, ACTION_INTERRUPT, ACTION_IGNORE_AND_REPLACE
}
