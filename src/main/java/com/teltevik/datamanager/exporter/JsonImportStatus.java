/*
 * Plain holder whose public fields are assigned directly, while the getters expose them as bean
 * properties.
 */
package com.teltevik.datamanager.exporter;

/**
 * 导入失败的一行：行号和原因，供 pages/exportstatus 显示。
 */
public class JsonImportStatus {
	public String number;
	public String message;

	public String getNumber() {
		return number;
	}

	public String getMessage() {
		return message;
	}
}
