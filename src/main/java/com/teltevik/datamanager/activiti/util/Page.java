/*
 * Holds one page of query results with its page number, page size and total row count, and derives
 * row offsets and the page count from them.
 */
package com.teltevik.datamanager.activiti.util;

import java.util.ArrayList;
import java.util.List;

/**
 * 一页数据。pageNo从1开始；getFirst()是从1开始的首行号，getFirstResult()是从0开始的偏移。
 */
public class Page<T> {

	/**
	 * Starts at 1, so a new page reads from offset 0.
	 */
	private int pageNo = 1;
	private int pageSize;
	private long totalCount;
	private List<T> result = new ArrayList<T>();

	public Page(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		// Numbers below 1 are clamped, so both 0 and -3 become page 1.
		this.pageNo = pageNo < 1 ? 1 : pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}

	public int getFirstResult() {
		// Page 3 at 10 rows per page starts at offset 20, and getFirst gives 21.
		return (pageNo - 1) * pageSize;
	}

	public int getFirst() {
		return getFirstResult() + 1;
	}

	public long getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(long totalCount) {
		this.totalCount = totalCount;
	}

	public long getTotalPages() {
		// Ceiling division: 25 rows at 10 per page gives (25 + 9) / 10 = 3 pages, and a page size
		// of zero or less yields 0 instead of dividing by zero.
		return pageSize <= 0 ? 0 : (totalCount + pageSize - 1) / pageSize;
	}

	public List<T> getResult() {
		return result;
	}

	public void setResult(List<T> result) {
		this.result = result;
	}
}
