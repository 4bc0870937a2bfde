/*
 * Keeps an integer count for each integer key in a Vector of {key, count} pairs, searched in
 * order. put is the only method that adds or drops an entry; increase and decrease read the count
 * with get and write it back through put.
 */
package com.calroren.core;

import java.util.Vector;

/**
 * A count for each key, kept in the order the keys were first added; a key whose count falls to
 * 0 or below is dropped.
 */
public class KeyCounter {
	/** Entries are int[]{key, count}. */
	private Vector entries = new Vector();

	private int[] find(int key) {
		for (int i = 0; i < entries.size(); i++) {
			int[] entry = (int[]) entries.elementAt(i);
			if (entry[0] == key) {
				return entry;
			}
		}
		return null;
	}

	public void put(int key, int count) {
		int[] entry = find(key);
		if (entry == null) {
			entry = new int[] { key, 0 };
			entries.addElement(entry);
		}
		entry[1] = count;
		// Setting 0 or less drops the key. For example, decrease(5, 3) on a count of 2 removes key
		// 5, and get then returns 0, not -1.
		if (count <= 0) {
			entries.removeElement(entry);
		}
	}

	public void increase(int key, int count) {
		put(key, get(key) + count);
	}

	public void decrease(int key, int count) {
		put(key, get(key) - count);
	}

	/**
	 * Returns 0 for a key that is not held.
	 */
	public int get(int key) {
		int[] entry = find(key);
		return entry == null ? 0 : entry[1];
	}

	public int size() {
		return entries.size();
	}

	/**
	 * A copy of the entries as {key, count} rows.
	 */
	public int[][] getEntries() {
		int[][] rows = new int[entries.size()][];
		for (int i = 0; i < rows.length; i++) {
			int[] entry = (int[]) entries.elementAt(i);
			// Builds a fresh row for each entry, so a caller cannot change the stored counts
			// through the result.
			rows[i] = new int[] { entry[0], entry[1] };
		}
		return rows;
	}
}
