package com.teltevik.datamanager.tag;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.usermodel.Range;

/**
 * .doc（HWPF）的标签：每个标记写在一个段落的开头（从第二段起，那里的段落前面是换行），
 * 段落不够时在文末加新段落。只读时out和keys为null。
 */
public class InsertText {

    private final File in;
    private final File out;
    private final List<String> keys;

    public InsertText(File in, File out, List<String> keys) {
        this.in = in;
        this.out = out;
        this.keys = keys;
    }

    public void processFile() throws Exception {
        HWPFDocument document;
        try (InputStream is = new FileInputStream(in)) {
            document = new HWPFDocument(is);
        }
        Range range = document.getRange();
        int next = 0;
        for (int i = 1; i < range.numParagraphs() && next < keys.size(); i++) {
            String text = range.getParagraph(i).text();
            if (!text.startsWith(" ")) {
                range.getParagraph(i).insertBefore(keys.get(next++));
            }
        }
        StringBuilder rest = new StringBuilder();
        while (next < keys.size()) {
            rest.append("\r").append(keys.get(next++)).append(".");
        }
        if (rest.length() > 0) {
            range.getParagraph(range.numParagraphs() - 1).insertBefore(rest.substring(1) + "\r");
        }
        try (OutputStream os = new FileOutputStream(out)) {
            document.write(os);
        }
    }

    /**
     * 文档正文，段落之间以换行分隔。
     */
    public String getContent() throws Exception {
        try (InputStream is = new FileInputStream(in)) {
            return new HWPFDocument(is).getRange().text().replace('\r', '\n');
        }
    }

    public String getKey() throws Exception {
        return new WordFileService().getKey(in);
    }
}
