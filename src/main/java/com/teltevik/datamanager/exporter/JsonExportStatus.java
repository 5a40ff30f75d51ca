/*
 * Pairs a number with a message; both fields are private, and no accessors are declared for them.
 */
package com.teltevik.datamanager.exporter;

public class JsonExportStatus {
	private int no;
	private String message;
}
