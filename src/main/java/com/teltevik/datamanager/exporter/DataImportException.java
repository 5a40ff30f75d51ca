/*
 * Checked exception with only a message and no cause, so callers must catch it or declare it.
 */
package com.teltevik.datamanager.exporter;

/**
 * 导入的一行数据不正确。
 */
public class DataImportException extends Exception {

	private static final long serialVersionUID = 1L;

	public DataImportException(String message) {
		super(message);
	}
}
