/*
 * Copies the page number and size from request parameters into a Page and returns them for APIs
 * that count pages from zero.
 */
package com.teltevik.datamanager.activiti.util;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.math.NumberUtils;

/**
 * 从请求参数 p（页号，从1开始）和 ps（每页行数）设置分页。
 */
public class PageUtil {

	public static int PAGE_SIZE = 10;

	/**
	 * 返回 {从0开始的页索引, 每页行数}。
	 */
	public static int[] init(Page<?> page, HttpServletRequest request) {
		int pageNo = NumberUtils.toInt(request.getParameter("p"), 1);
		int pageSize = NumberUtils.toInt(request.getParameter("ps"), page.getPageSize());
		page.setPageNo(pageNo);
		// A missing or non-numeric ps keeps the page's current size, and a size of zero or less
		// becomes PAGE_SIZE, so ps=-5 gives 10.
		page.setPageSize(pageSize > 0 ? pageSize : PAGE_SIZE);
		// setPageNo has already clamped the number to at least 1, so the index is at least 0.
		return new int[] { page.getPageNo() - 1, page.getPageSize() };
	}
}
