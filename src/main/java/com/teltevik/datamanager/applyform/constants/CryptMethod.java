package com.teltevik.datamanager.applyform.constants;

/**
 * 储存加密方式
 */
public final class CryptMethod {
    /**
     * 3DES加密代码
     */
    public static final String C_3DES = "EDC000000";
    /**
     * RSA加密代码
     */
    public static final String C_RSA = "EDC000001";
    /**
     * MD5加密代码
     */
    public static final String C_MD5 = "EDC000002";
}
