/*
 * Movable cursor over a string for PatternMatch. The index may pass the end, where isEnd turns
 * true and getChar throws from charAt.
 */
package jeus.jms.common.message.selector;

class StringPointer {
	String string;
	int index;
	int length;

	public StringPointer(String string) {
		this.string = string;
		this.length = string.length();
	}

	public void increase() {
		index++;
	}

	public void decrease() {
		index--;
	}

	public char getChar() {
		return string.charAt(index);
	}

	public char getPreviousChar() {
		return string.charAt(index - 1);
	}

	public void increaseBy(int step) {
		index += step;
	}

	public void decreaseBy(int step) {
		index -= step;
	}

	public boolean isEnd() {
		return index >= length;
	}

	/**
	 * Copies the index so a trial match can advance without moving this cursor.
	 */
	public Object clone() {
		StringPointer temp = new StringPointer(string);
		temp.index = index;
		return temp;
	}

	public void setEnd() {
		index = length;
	}
}
