/*
 * A stack kept at the end of an ArrayList, so push and pop work at the top in amortized constant
 * time; pop and peek throw EmptyStackException when the stack is empty.
 */
package jeus.util;

import java.util.ArrayList;
import java.util.EmptyStackException;

/**
 * An unsynchronized stack on an ArrayList; get(0) is the bottom.
 */
public class ArrayListStack extends ArrayList {
	public ArrayListStack() {
		super();
	}

	public ArrayListStack(int initialCapacity) {
		super(initialCapacity);
	}

	public Object push(Object item) {
		add(item);
		return item;
	}

	public Object pop() {
		if (isEmpty())
			throw new EmptyStackException();
		return remove(size() - 1);
	}

	public Object peek() {
		if (isEmpty())
			throw new EmptyStackException();
		return get(size() - 1);
	}

	public boolean empty() {
		return isEmpty();
	}
}
