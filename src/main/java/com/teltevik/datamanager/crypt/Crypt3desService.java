/*
 * Encrypts files with Triple DES in CBC mode with PKCS5 padding. The key is derived from the
 * configured password with MD5 and cached after its first use. cryptFile picks the output location
 * from the crypt directory or the given file or directory, and encrypt streams the input through
 * the cipher into that output. Every call uses the same IV field, which getIV returns so the data
 * can be decrypted.
 */
package com.teltevik.datamanager.crypt;

import com.teltevik.datamanager.utility.FileUtils;
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherOutputStream;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class Crypt3desService {
	@Value("#{APP_PROPERTIES['file.crypt.path']}")
	String cryptPath;
	@Value("#{APP_PROPERTIES['file.crypt.password']}")
	String cryptPassword;
	@Autowired
	SystemConfigService systemConfigService;
	private IvParameterSpec iv = new IvParameterSpec(new byte[8]);
	private SecretKey key = null;

	/**
	 * Works like the compress path lookup: a non-empty configured path replaces the property value
	 * for good. The path is returned with a trailing separator.
	 */
	private String getCryptPath() {
		String configuredPath = systemConfigService.getCryptPath();
		if (!StringUtils.isEmpty(configuredPath)) {
			cryptPath = configuredPath;
		}
		return cryptPath + File.separator;
	}

	/**
	 * A null output means the crypt directory plus the input name. An existing file there is
	 * deleted or given a free name according to isCreateNew. A directory output only gets the
	 * input name appended, and isCreateNew is not applied to it.
	 */
	public File cryptFile(File inputFile, File outputFile, boolean isCreateNew) throws Exception {
		if (outputFile == null) {
			File f = new File(getCryptPath());
			if (!f.exists()) {
				f.mkdirs();
			}
			outputFile = new File(getCryptPath() + File.separator + inputFile.getName());
			if (outputFile.exists()) {
				if (!isCreateNew) {
					outputFile.delete();
				} else {
					// name1, name11, ...: a file made by an earlier run is kept too
					outputFile = FileUtils.freeFile(outputFile);
				}
			}
		} else if (outputFile.isDirectory()) {
			outputFile = new File(outputFile.getAbsolutePath() + File.separator + inputFile.getName());
		}
		return encrypt(inputFile, outputFile);
	}

	/** encrypt wrapper **/
	public File encrypt(File inputFile, File outputFile) throws Exception {

		// both files are closed also when a step fails
		try (FileInputStream fis = new FileInputStream(inputFile);
				FileOutputStream fos = new FileOutputStream(outputFile)) {
			// The transformation must match the DESede key built by getSecretKey and the 8-byte
			// IV, because the DES block size is 8 bytes.
			Cipher encrypt = Cipher.getInstance(("DESede/CBC/PKCS5Padding"));
			// encrypt with key
			encrypt.init(Cipher.ENCRYPT_MODE, getSecretKey(), iv);
			// initialize cipher stream
			CipherOutputStream cout = new CipherOutputStream(fos, encrypt);
			// Copies the input in 1024-byte chunks, and the cipher stream buffers partial blocks
			// between writes.
			byte[] buf = new byte[1024];
			int read;
			while ((read = fis.read(buf)) != -1)
				cout.write(buf, 0, read);
			// close the cipher stream: it writes the last block
			cout.flush();
			cout.close();

			return outputFile;

		} catch (InvalidKeyException | NoSuchAlgorithmException | NoSuchPaddingException | IOException e) {
			// Prints the failure and rethrows it, so callers still see the original exception.
			e.printStackTrace();
			throw e;
		}
	}

	public SecretKey getSecretKey() throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// The key is built once per service instance, so a password change after the first call is
		// not picked up.
		if (key == null) {
			MessageDigest md = MessageDigest.getInstance("md5");
			byte[] digestOfPassword = md.digest(cryptPassword.getBytes("utf-8"));
			// MD5 gives 16 bytes, and copyOf extends them to 24. The loop then overwrites bytes 16
			// to 23.
			byte[] keyBytes = Arrays.copyOf(digestOfPassword, 24);
			// 3DES key: the first 8 bytes are repeated as the third key part
			for (int j = 0, k = 16; j < 8;) {
				keyBytes[k++] = keyBytes[j++];
			}
			key = new SecretKeySpec(keyBytes, "DESede");
		}
		return key;
	}

	/**
	 * Returns the IV bytes of the same spec used by every encrypt call.
	 */
	public byte[] getIV() {
		return iv.getIV();
	}
}
