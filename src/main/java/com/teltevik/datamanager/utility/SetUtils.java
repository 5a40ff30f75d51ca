/*
 * Returns a set's last element in iteration order; an empty set throws NoSuchElementException.
 */
package com.teltevik.datamanager.utility;

import java.util.Set;

import com.google.common.collect.Iterables;

public class SetUtils {

	/**
	 * 按集合的迭代顺序取最后一个元素。
	 */
	public static <T> T getLastElement(Set<T> set) {
		return Iterables.getLast(set);
	}
}
