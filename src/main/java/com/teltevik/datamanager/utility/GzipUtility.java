/*
 * Compresses one file into a gzip file by streaming it through GZIPOutputStream.
 */
package com.teltevik.datamanager.utility;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.io.IOUtils;

public class GzipUtility {

	public static void compressGzipFile(File in, File out) throws IOException {
		// Closing the gzip stream in try-with-resources writes the gzip trailer, and an existing
		// output file is overwritten.
		try (InputStream is = new FileInputStream(in); OutputStream os = new GZIPOutputStream(new FileOutputStream(out))) {
			IOUtils.copy(is, os);
		}
	}
}
