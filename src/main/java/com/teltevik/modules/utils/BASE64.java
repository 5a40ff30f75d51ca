/*
 * Encodes a string's UTF-8 bytes as one line of standard Base64, e.g. "abc" becomes "YWJj".
 */
package com.teltevik.modules.utils;

import java.nio.charset.StandardCharsets;

import org.apache.commons.codec.binary.Base64;

public class BASE64 {

	/**
	 * UTF-8文本的Base64，一行，不换行。
	 */
	public static String encryptBASE64(String text) {
		return Base64.encodeBase64String(text.getBytes(StandardCharsets.UTF_8));
	}
}
