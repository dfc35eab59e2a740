/*
 * A movable index over a string, used by the LIKE matcher. Moves are not bounds-checked. isEnd
 * reports true once the index reaches length, and getChar past the end throws from String.charAt.
 * clone gives an independent cursor at the same position over the same string.
 */
package jeus.jms.server.selector;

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
		if (index >= length) {
			return true;
		} else {
			return false;
		}
	}

	public Object clone() {
		StringPointer temp = new StringPointer(this.string);
		temp.index = this.index;
		return temp;
	}

	public void printState() {
		System.out.println("string : " + string);
		System.out.println("length : " + length);
		System.out.println("current index : " + index);
	}
	/**
	 * Jumps to the end so that isEnd reports true.
	 */
	public void setEnd() {
		index = length;
	}
}
