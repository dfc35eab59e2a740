/*
 * Holds a selector number as either a long or a double, tagged by isLong. Comparisons return a
 * ResultValue and arithmetic returns new numbers. Each binary method branches on the tags of both
 * operands and lets Java numeric promotion widen the long to double when either side is a double,
 * so a result is a long only when both operands are longs. Comparisons give only TRUE or FALSE,
 * never UNKNOWN.
 */
package jeus.jms.server.selector;

class SelectorNumber {

	/**
	 * Only the field that matches isLong holds the value; the other stays zero.
	 */
	long longNumber;
	double doubleNumber;
	boolean isLong;

	SelectorNumber(long temp) {
		this.longNumber = temp;
		this.isLong = true;
	}

	SelectorNumber(double temp) {
		this.doubleNumber = temp;
		this.isLong = false;
	}

	boolean isLong() {
		return isLong;
	}

	long getLong() {
		return longNumber;
	}

	double getDouble() {
		return doubleNumber;
	}

	/**
	 * Both ends are inclusive: the result is FALSE only when the number is below from or above to.
	 * So 5 is between 5 and 10, and also between 1 and 5.0.
	 */
	ResultValue isBetween(SelectorNumber from, SelectorNumber to) {
		if (this.isLong) {
			if (from.isLong) {
				if (this.longNumber < from.getLong()) {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				if (this.longNumber < from.getDouble()) {
					return new ResultValue(ResultValue.FALSE);
				}
			}
			if (to.isLong) {
				if (this.longNumber > to.getLong()) {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				if (this.longNumber > to.getDouble()) {
					return new ResultValue(ResultValue.FALSE);
				}
			}
			return new ResultValue(ResultValue.TRUE);
		} else {
			if (from.isLong) {
				if (this.doubleNumber < from.getLong()) {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				if (this.doubleNumber < from.getDouble()) {
					return new ResultValue(ResultValue.FALSE);
				}
			}
			if (to.isLong) {
				if (this.doubleNumber > to.getLong()) {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				if (this.doubleNumber > to.getDouble()) {
					return new ResultValue(ResultValue.FALSE);
				}
			}
			return new ResultValue(ResultValue.TRUE);
		}

	}

	/**
	 * The comparison is strict, so 2 less than 2.0 gives FALSE.
	 */
	ResultValue isLessThan(SelectorNumber target) {
		if (this.isLong) {
			if (target.isLong) {
				if (this.longNumber < target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				if (this.longNumber < target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			}
		} else {
			if (target.isLong) {
				if (this.doubleNumber < target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				if (this.doubleNumber < target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			}
		}
	}

	ResultValue isGreaterThan(SelectorNumber target) {
		if (this.isLong) {
			if (target.isLong) {
				if (this.longNumber > target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				if (this.longNumber > target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			}
		} else {
			if (target.isLong) {
				if (this.doubleNumber > target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				if (this.doubleNumber > target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			}
		}
	}

	ResultValue isEqualsTo(SelectorNumber target) {
		if (this.isLong) {
			if (target.isLong) {
				if (this.longNumber == target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				// The long is widened to double before the test, so 3 equals 3.0 gives TRUE.
				if (this.longNumber == target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			}
		} else {
			if (target.isLong) {
				if (this.doubleNumber == target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			} else {
				if (this.doubleNumber == target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				} else {
					return new ResultValue(ResultValue.FALSE);
				}
			}
		}
	}

	/**
	 * Negates in place, unlike the arithmetic methods, which return new objects.
	 */
	void inverse() {
		if (isLong) {
			longNumber = -longNumber;
		} else {
			doubleNumber = -doubleNumber;
		}
	}

	SelectorNumber add(SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				// Adding two longs keeps a long and wraps on overflow, as Java long arithmetic
				// does.
				return new SelectorNumber(this.longNumber + target.longNumber);
			} else {
				// Mixed operands give a double: 1 + 0.5 gives 1.5 with isLong false.
				return new SelectorNumber(this.longNumber + target.doubleNumber);
			}
		} else {
			if (target.isLong) {
				return new SelectorNumber(this.doubleNumber + target.longNumber);
			} else {
				return new SelectorNumber(this.doubleNumber + target.doubleNumber);
			}
		}
	}

	SelectorNumber sub(SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				return new SelectorNumber(this.longNumber - target.longNumber);
			} else {
				return new SelectorNumber(this.longNumber - target.doubleNumber);
			}
		} else {
			if (target.isLong) {
				return new SelectorNumber(this.doubleNumber - target.longNumber);
			} else {
				return new SelectorNumber(this.doubleNumber - target.doubleNumber);
			}
		}
	}

	SelectorNumber multiply(SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				// Multiplying two longs keeps a long and wraps if the product exceeds the long
				// range.
				return new SelectorNumber(this.longNumber * target.longNumber);
			} else {
				return new SelectorNumber(this.longNumber * target.doubleNumber);
			}
		} else {
			if (target.isLong) {
				return new SelectorNumber(this.doubleNumber * target.longNumber);
			} else {
				return new SelectorNumber(this.doubleNumber * target.doubleNumber);
			}
		}
	}

	/**
	 * Two longs use integer division, so 7 / 2 gives 3, and a zero long divisor throws
	 * ArithmeticException. If either side is a double, 7 / 2.0 gives 3.5, and dividing by zero
	 * gives infinity or NaN.
	 */
	SelectorNumber divide(SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				return new SelectorNumber(this.longNumber / target.longNumber);
			} else {
				return new SelectorNumber(this.longNumber / target.doubleNumber);
			}
		} else {
			if (target.isLong) {
				return new SelectorNumber(this.doubleNumber / target.longNumber);
			} else {
				return new SelectorNumber(this.doubleNumber / target.doubleNumber);
			}
		}
	}
}
