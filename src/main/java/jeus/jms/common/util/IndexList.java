package jeus.jms.common.util;

import java.util.ArrayList;

import jeus.util.ErrorMsgManager;

/**
 * It is implemented by array. It looks similar to java.util.Vector, but
 * IndexList serves a bit difference from Vector. The difference is
 * when removing a element from this list, the index is not changed. It gives
 * the option to check the index an added object gets.
 */
public class IndexList {
	private static final int initialSize = 10;

	private static final int increaseFactor = 2;

	private int size;

	private boolean[] flag;

	private Object[] item;

	/**
	 * One past the highest slot handed out in sequence; add fills from here until it reaches size.
	 */
	private int currentPosition = 0;

	/**
	 * Where the search for a free slot starts. MAX_VALUE means nothing has been removed since the
	 * last reset, so the search starts at 0.
	 */
	private int firstHolePosition = Integer.MAX_VALUE;

	private int currentNumber = 0;

	public IndexList() {
		flag = new boolean[initialSize];
		item = new Object[initialSize];
		for (int i = 0; i < initialSize; i++)
			flag[i] = false;

		size = initialSize;
	}

	public IndexList(int initial) {
		flag = new boolean[initial];
		item = new Object[initial];
		for (int i = 0; i < initial; i++)
			flag[i] = false;

		size = initial;
	}

	/**
	 * Returns the index given to obj. Indices run 0, 1, 2, ... until the end of the array. After
	 * that, freed slots are reused from firstHolePosition on, and the arrays double only when no
	 * slot is free.
	 */
	public synchronized int add(Object obj) {
		int i;
		if (currentPosition == size) {
			if (firstHolePosition == Integer.MAX_VALUE)
				i = 0;
			else
				i = firstHolePosition;

			// check the first hole here
			if (i < flag.length)
				do {
					if (!flag[i])
						break;
					i++;
				} while (i != flag.length);
			else
				// if i is already flag.length, set it as flag.length
				firstHolePosition = flag.length;

			// if no hole was found, grow the arrays
			if (i < flag.length)
				firstHolePosition = i + 1;
			else if (i == flag.length) {
				// Every old slot is occupied here, so all are flagged true. Example: size 10 grows
				// to 20, obj takes index 10 and the next add starts at 11.
				int new_size = size * increaseFactor;

				boolean[] new_flag = new boolean[new_size];
				Object[] new_item = new Object[new_size];

				for (int j = 0; j < size; j++)
					new_flag[j] = true;
				for (int j = size; j < new_size; j++)
					new_flag[j] = false;

				System.arraycopy(item, 0, new_item, 0, size);

				flag = new_flag;
				item = new_item;

				currentPosition = size + 1;
				firstHolePosition = size + 1;

				size = new_size;
			}
		} else {
			i = currentPosition;
			currentPosition++;
		}

		flag[i] = true;
		item[i] = obj;

		currentNumber++;

		return i;
	}

	/**
	 * Succeeds only if the next automatic index equals index. Otherwise that slot is freed again
	 * and an exception is thrown, so obj cannot be placed at an arbitrary index.
	 */
	public synchronized void add(Object obj, int index) throws Exception {
		int ref = add(obj);

		if (ref != index) {
			try {
				remove(ref);
			} catch (Exception e) {
			}
			throw new Exception(ErrorMsgManager
					.getLocalizedString(4410, new String[] {
							String.valueOf(index), String.valueOf(size) }));
		}
	}

	public synchronized void replace(Object obj, int index) throws Exception {
		// Only an occupied slot can be replaced. An index beyond the array length throws
		// ArrayIndexOutOfBoundsException.
		if (flag[index]) {
			item[index] = obj;
		} else
			throw new Exception(ErrorMsgManager.getLocalizedString(4411));
	}

	/**
	 * Returns null for a freed slot.
	 */
	public Object get(int index) {
		return item[index];
	}

	/**
	 * Removing the highest used slot moves currentPosition back past any trailing holes. Example:
	 * slots 0..4 used and 3 already freed; removing 4 sets currentPosition to 3.
	 */
	public synchronized Object remove(int index) {
		flag[index] = false;

		Object result = item[index];

		item[index] = null;

		// to set current Position
		if (currentPosition - 1 == index) {
			index--;
			while (index >= 0) {
				if (flag[index])
					break;
				index--;
			}
			index++;
			currentPosition = index;
		}
		// to check first hole
		if (firstHolePosition > index)
			firstHolePosition = index;

		currentNumber--;

		return result;
	}

	public int size() {
		return currentNumber;
	}

	public Object[] toArray() {
		// Returns occupied items in index order, with holes skipped.
		ArrayList tempList = new ArrayList(currentNumber);

		for (int i = 0; i < size; i++)
			if (flag[i])
				tempList.add(item[i]);

		return tempList.toArray();
	}

	/**
	 * Returns to the default capacity of 10 even when another initial size was given.
	 */
	public synchronized void clear() {
		flag = new boolean[initialSize];
		item = new Object[initialSize];

		size = initialSize;
		currentPosition = 0;
		currentNumber = 0;
		firstHolePosition = Integer.MAX_VALUE;
	}

	// for debugging
	public synchronized void printStatus(String title) {
		System.out.println(title);
		System.out.println("indexList : " + this);
		System.out.println("current position : " + currentPosition);
		System.out.println("firstHolePosition : " + firstHolePosition);
		System.out.println("currentNumber : " + currentNumber);

		Object[] array = toArray();
		System.out.println("Total toArray size:"
				+ (array == null ? "null" : (" Not null, " + array.length)));
		if (array != null)
			for (int i = 0; i < array.length; i++)
				System.out.println("\t" + i + "th:" + array[i]);
	}
}
