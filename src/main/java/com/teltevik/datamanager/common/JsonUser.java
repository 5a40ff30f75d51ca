/*
 * Plain data holder: two public string fields, no methods, default null.
 */
package com.teltevik.datamanager.common;

public class JsonUser {
	public String id;
	public String name;
}
