/*
 * Turns a plain password into Base64 ciphertext with Triple DES in CBC mode, taking the key and IV
 * from Crypt3desService on every call.
 */
package com.teltevik.datamanager.crypt;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.codec.binary.Base64;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 用户密码加密：用Crypt3desService的3DES密钥和IV加密，结果Base64。
 * 相同的密码总得到相同的密文，Activiti的checkPassword比较的就是它。
 */
@Service
public class CryptPasswordService {

	@Autowired
	Crypt3desService crypt3desService;

	public String encrypt(String password) {
		try {
			// A new Cipher is created on each call because Cipher instances are not thread-safe
			// and this service is a shared singleton.
			Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, crypt3desService.getSecretKey(), new IvParameterSpec(crypt3desService.getIV()));
			// UTF-8 gives the same bytes on every platform, and a null password throws inside the
			// try, so it is wrapped below.
			return Base64.encodeBase64String(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			// Any failure, including a bad key or IV, becomes an unchecked IllegalStateException
			// that keeps the original cause.
			throw new IllegalStateException("密码加密失败", e);
		}
	}
}
