/*
 * Carries five public string fields with no methods, checks or defaults.
 */
package com.teltevik.datamanager.common;

public class JsonVariable {
	public String id;
	public String key;
	public String value;
	public String description;
	public String taskId;
}
