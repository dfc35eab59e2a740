/*
 * Numeric value for selector arithmetic and comparisons, holding either a long or a double as
 * flagged by isLong. Each operation branches on the flags of both operands. When either side is a
 * double, Java promotes the long to double; only long with long stays in integer arithmetic.
 * Comparisons give TRUE or FALSE, never UNKNOWN, and every method except inverse leaves both
 * operands unchanged.
 */
package jeus.jms.common.message.selector;

class SelectorNumber {

	/**
	 * Only the field matching isLong is meaningful; the other stays at zero.
	 */
	long longNumber;
	double doubleNumber;
	boolean isLong;

	SelectorNumber(final long temp) {
		longNumber = temp;
		isLong = true;
	}

	SelectorNumber(final double temp) {
		doubleNumber = temp;
		isLong = false;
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
	 * Inclusive at both ends: 5 between 5 and 7.5 tests 5 < 5 and 5.0 > 7.5, both false, so the
	 * result is TRUE.
	 */
	ResultValue isBetween(final SelectorNumber from, final SelectorNumber to) {
		if (isLong) {
			if (from.isLong) {
				if (longNumber < from.getLong()) {
					return new ResultValue(ResultValue.FALSE);
				}
			} else if (longNumber < from.getDouble()) {
				return new ResultValue(ResultValue.FALSE);
			}

			if (to.isLong) {
				if (longNumber > to.getLong()) {
					return new ResultValue(ResultValue.FALSE);
				}
			} else if (longNumber > to.getDouble()) {
				return new ResultValue(ResultValue.FALSE);
			}
			return new ResultValue(ResultValue.TRUE);
		} else {
			if (from.isLong) {
				if (doubleNumber < from.getLong()) {
					return new ResultValue(ResultValue.FALSE);
				}
			} else if (doubleNumber < from.getDouble()) {
				return new ResultValue(ResultValue.FALSE);
			}

			if (to.isLong) {
				if (doubleNumber > to.getLong()) {
					return new ResultValue(ResultValue.FALSE);
				}
			} else if (doubleNumber > to.getDouble()) {
				return new ResultValue(ResultValue.FALSE);
			}
			return new ResultValue(ResultValue.TRUE);
		}
	}

	/**
	 * Strictly less: equal values give FALSE, and 2 against 2.5 promotes 2 to 2.0 and gives TRUE.
	 */
	ResultValue isLessThan(final SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				if (longNumber < target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			} else {
				if (longNumber < target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			}
		} else {
			if (target.isLong) {
				if (doubleNumber < target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			} else {
				if (doubleNumber < target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			}
		}
	}

	/**
	 * Strictly greater, mirroring isLessThan.
	 */
	ResultValue isGreaterThan(final SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				if (longNumber > target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			} else {
				if (longNumber > target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			}
		} else {
			if (target.isLong) {
				if (doubleNumber > target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			} else {
				if (doubleNumber > target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			}
		}
	}

	/**
	 * Mixed types compare after promotion, so 3 equals 3.0. A long above 2^53 may round when
	 * promoted, so 9007199254740993 equals 9007199254740992.0.
	 */
	ResultValue isEqualsTo(final SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				if (longNumber == target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			} else {
				if (longNumber == target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			}
		} else {
			if (target.isLong) {
				if (doubleNumber == target.getLong()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			} else {
				if (doubleNumber == target.getDouble()) {
					return new ResultValue(ResultValue.TRUE);
				}

				return new ResultValue(ResultValue.FALSE);
			}
		}
	}

	/**
	 * Negates in place instead of returning a new object.
	 */
	void inverse() {
		if (isLong) {
			longNumber = -longNumber;
		} else {
			doubleNumber = -doubleNumber;
		}
	}

	/**
	 * Long plus long stays long and wraps on overflow, so Long.MAX_VALUE + 1 gives Long.MIN_VALUE;
	 * any double operand gives a double.
	 */
	SelectorNumber add(final SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				return new SelectorNumber(longNumber + target.longNumber);
			} else {
				return new SelectorNumber(longNumber + target.doubleNumber);
			}
		} else {
			if (target.isLong) {
				return new SelectorNumber(doubleNumber + target.longNumber);
			} else {
				return new SelectorNumber(doubleNumber + target.doubleNumber);
			}
		}
	}

	/**
	 * Same type rules as add: 7 - 2.5 gives the double 4.5.
	 */
	SelectorNumber sub(final SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				return new SelectorNumber(longNumber - target.longNumber);
			} else {
				return new SelectorNumber(longNumber - target.doubleNumber);
			}
		} else {
			if (target.isLong) {
				return new SelectorNumber(doubleNumber - target.longNumber);
			} else {
				return new SelectorNumber(doubleNumber - target.doubleNumber);
			}
		}
	}

	/**
	 * Same type rules as add, with the same wrap on long overflow.
	 */
	SelectorNumber multiply(final SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				return new SelectorNumber(longNumber * target.longNumber);
			} else {
				return new SelectorNumber(longNumber * target.doubleNumber);
			}
		} else {
			if (target.isLong) {
				return new SelectorNumber(doubleNumber * target.longNumber);
			} else {
				return new SelectorNumber(doubleNumber * target.doubleNumber);
			}
		}
	}

	/**
	 * Long by long is integer division truncating toward zero: 7 / 2 gives 3, and division by zero
	 * throws ArithmeticException. With a double operand, 7 / 2.0 gives 3.5, and division by zero
	 * gives infinity or NaN.
	 */
	SelectorNumber divide(final SelectorNumber target) {
		if (isLong) {
			if (target.isLong) {
				return new SelectorNumber(longNumber / target.longNumber);
			} else {
				return new SelectorNumber(longNumber / target.doubleNumber);
			}
		} else {
			if (target.isLong) {
				return new SelectorNumber(doubleNumber / target.longNumber);
			} else {
				return new SelectorNumber(doubleNumber / target.doubleNumber);
			}
		}
	}
}
