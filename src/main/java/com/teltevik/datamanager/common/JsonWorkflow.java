/*
 * Holds three public string fields; each starts null until assigned directly.
 */
package com.teltevik.datamanager.common;

public class JsonWorkflow {
	
	public String id;
	public String name;
	public String description;
}
