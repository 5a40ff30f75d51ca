/*
 * File helpers for tagging and export: finding regex matches and trailing spaces in text, choosing
 * an unused file name, and zipping files into a byte array.
 */
package com.teltevik.datamanager.utility;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 标签用的空白标记查找，导出文件的内存zip，以及不覆盖已有文件的输出文件名。
 */
public class FileUtils {

	/**
	 * 返回每个匹配的起始位置。
	 */
	public static List<Integer> getSpaceIndexs(String text, String regex) {
		List<Integer> indexs = new ArrayList<Integer>();
		Matcher matcher = Pattern.compile(regex).matcher(text);
		int from = 0;
		// Restarting one character after each match start finds overlapping matches, so two spaces
		// searched in four spaces gives 0, 1 and 2. The length check stops find from throwing
		// after an empty match at the end.
		while (from <= text.length() && matcher.find(from)) {
			indexs.add(matcher.start());
			from = matcher.start() + 1;
		}
		return indexs;
	}

	/**
	 * 末尾空格串开始的位置：全是空格时为0，末尾没有空格时为-1。
	 */
	public static int getLastNoSpaceIndexInString(String text) {
		int index = text.length();
		while (index > 0 && text.charAt(index - 1) == ' ') {
			index--;
		}
		// "ab  " gives 2, "   " gives 0, and both "ab" and the empty string give -1.
		return index == text.length() ? -1 : index;
	}

	/**
	 * 文件已存在时在名字后加"1"，直到没有同名文件：a.txt、a.txt1、a.txt11……
	 */
	public static File freeFile(File file) {
		while (file.exists()) {
			// The suffix goes after the extension, so a.txt becomes a.txt1 and not a1.txt.
			file = new File(file.getPath() + "1");
		}
		return file;
	}

	/**
	 * 把各文件（按文件名）打进一个zip，返回zip的字节。
	 */
	public static byte[] zipFiles(String[] paths) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try (ZipOutputStream zos = new ZipOutputStream(bos)) {
			for (String path : paths) {
				File file = new File(path);
				// Entries use only the file name, so two paths with the same name make
				// ZipOutputStream throw a ZipException for a duplicate entry. Each file is read
				// fully into memory.
				zos.putNextEntry(new ZipEntry(file.getName()));
				zos.write(Files.readAllBytes(file.toPath()));
				zos.closeEntry();
			}
		}
		// The bytes are read only after the try has closed the zip stream, which writes the
		// central directory; reading them earlier would give an incomplete archive.
		return bos.toByteArray();
	}
}
