/*
 * Converts between decimal and binary digit strings of any length through BigInteger, so 10
 * becomes 1010.
 */
package com.teltevik.datamanager.utility;

import java.math.BigInteger;

/**
 * 十进制与二进制字符串的转换，长度不限。
 */
public class BinaryUtil {

	public static String decimalismToBinary(String decimal) {
		return new BigInteger(decimal).toString(2);
	}

	public static String binaryToDecimalism(String binary) {
		return new BigInteger(binary, 2).toString();
	}
}
