/*
 * Generates 12-character passwords of letters and digits from a SecureRandom.
 */
package com.teltevik.datamanager.utility;

import java.security.SecureRandom;

import org.apache.commons.lang3.RandomStringUtils;

/**
 * 随机的字母数字密码（作为脚本参数传递，不含特殊字符）。
 */
public class PasswordGenerator {

	private static final SecureRandom RANDOM = new SecureRandom();

	public static String getRandomPassword() {
		// A start and end of 0 let the library choose its default character range, which is then
		// filtered to letters and digits.
		return RandomStringUtils.random(12, 0, 0, true, true, null, RANDOM);
	}
}
