/*
 * Holds one of three truth values for selector evaluation and combines them with three-valued
 * logic. Each operation returns a new object and leaves its operands unchanged.
 */
package jeus.jms.server.selector;

/**
 * Three-valued (true, false, unknown) result of a selector evaluation.
 */
class ResultValue {

	static final int TRUE = 1;
	static final int FALSE = 2;
	static final int UNKNOWN = 3;
	int value;

	public ResultValue(int type) {
		this.value = type;
	}
	public boolean isTrue() {
		if (this.value == TRUE) {
			return true;
		} else {
			return false;
		}
	}
	public boolean isFalse() {
		if (this.value == FALSE) {
			return true;
		} else {
			return false;
		}
	}
	public boolean isUnknown() {
		if (this.value == UNKNOWN) {
			return true;
		} else {
			return false;
		}
	}
	/**
	 * FALSE outweighs UNKNOWN: FALSE and UNKNOWN gives FALSE, but TRUE and UNKNOWN gives UNKNOWN.
	 */
	public ResultValue and(ResultValue temp) { // this && temp
		if (this.value == TRUE && temp.value == TRUE) {
			return new ResultValue(TRUE);
		} else if (this.value == FALSE || temp.value == FALSE) {
			return new ResultValue(FALSE);
		} else {
			return new ResultValue(UNKNOWN);
		}
	}

	/**
	 * TRUE outweighs UNKNOWN: TRUE or UNKNOWN gives TRUE, but FALSE or UNKNOWN stays UNKNOWN.
	 */
	public ResultValue or(ResultValue temp) {
		if (this.value == TRUE || temp.value == TRUE) {
			return new ResultValue(TRUE);
		} else if (this.value == FALSE && temp.value == FALSE) {
			return new ResultValue(FALSE);
		} else {
			return new ResultValue(UNKNOWN);
		}
	}

	public ResultValue not() {
		if (this.value == TRUE) {
			return new ResultValue(FALSE);
		} else if (this.value == FALSE) {
			return new ResultValue(TRUE);
		} else {
			return new ResultValue(UNKNOWN);
		}
	}

	/**
	 * Compares two truth values and gives UNKNOWN if either side is UNKNOWN.
	 */
	public ResultValue isEqualsTo(ResultValue target) {
		if (this.value == UNKNOWN || target.value == UNKNOWN) {
			return new ResultValue(UNKNOWN);
		} else {
			if (this.value == target.value) {
				return new ResultValue(TRUE);
			}
			return new ResultValue(FALSE);
		}
	}

}
