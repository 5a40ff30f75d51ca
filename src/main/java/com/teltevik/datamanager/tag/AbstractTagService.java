/*
 * Base for document taggers: a subclass writes a copy of a file with a key embedded, and getKeys
 * turns a decimal key into the whitespace markers it writes.
 */
package com.teltevik.datamanager.tag;

import com.teltevik.datamanager.utility.BinaryUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 文档标签的基类。标签是一串空白标记：三个空格开始，每一位两个空格为1、一个空格为0，三个空格结束。
 */
public abstract class AbstractTagService {

    public abstract void tagFile(File inputFile, File outputFile, String key) throws Exception;

    /**
     * 十进制的key转为空白标记，每个标记写在一个段落里。
     */
    public List<String> getKeys(String key) {
        List<String> keys = new ArrayList<String>();
        keys.add("   ");
        // The key must be a decimal integer string, or BigInteger throws NumberFormatException.
        // For example, key 5 is binary 101 and gives the markers three spaces, two, one, two,
        // three.
        for (char bit : BinaryUtil.decimalismToBinary(key).toCharArray()) {
            keys.add(bit == '1' ? "  " : " ");
        }
        keys.add("   ");
        return keys;
    }
}
