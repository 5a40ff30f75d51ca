/*
 * Adds one file to a zip archive encrypted with AES under the given password, using zip4j.
 */
package com.teltevik.datamanager.utility;

import java.io.File;

import net.lingala.zip4j.ZipFile;
import net.lingala.zip4j.model.ZipParameters;
import net.lingala.zip4j.model.enums.EncryptionMethod;

/**
 * 带密码的zip（AES），由zip4j完成。
 */
public class ZipUtils {

	public static void zip(String srcFile, String destZip, String password) throws Exception {
		ZipParameters parameters = new ZipParameters();
		// Encryption must be switched on explicitly; setting only the method leaves the entries
		// unencrypted.
		parameters.setEncryptFiles(true);
		parameters.setEncryptionMethod(EncryptionMethod.AES);
		ZipFile zipFile = new ZipFile(destZip, password.toCharArray());
		// If destZip already exists, the file is added to that archive instead of replacing it.
		zipFile.addFile(new File(srcFile), parameters);
		zipFile.close();
	}
}
