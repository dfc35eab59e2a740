/*
 * Pairs an ObjectInputValidation callback with the priority given at construction.
 */
package jeus.util.io;

import java.io.ObjectInputValidation;

class ValidationCallback {
	int priority;
	ObjectInputValidation callback;
	
	ValidationCallback(ObjectInputValidation callback, int priority) {
		this.callback = callback;
		this.priority = priority;
	}
}
