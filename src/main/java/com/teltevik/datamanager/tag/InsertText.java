/*
 * Embeds whitespace markers into a .doc file with Apache POI HWPF, and can also read a .doc's text
 * or key. processFile loads the input, adds markers to the start of eligible paragraphs, puts any
 * leftover markers in new paragraphs before the last one, and writes the result to out.
 */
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
 * .doc（HWPF）的标签：每个标记写在一个段落的开头（第二段起、最后一段之前，那里的段落前面是换行），
 * 段落不够时在最后一段之前加新段落。只读时out和keys为null。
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

    /**
     * Needs non-null out and keys; the read-only form of this object can only use getContent and
     * getKey.
     */
    public void processFile() throws Exception {
        HWPFDocument document;
        try (InputStream is = new FileInputStream(in)) {
            document = new HWPFDocument(is);
        }
        Range range = document.getRange();
        // Index of the last paragraph; with five paragraphs the loop below can mark only indexes 1
        // to 3.
        int last = range.numParagraphs() - 1;
        int next = 0;
        for (int i = 1; i < last && next < keys.size(); i++) {
            // Paragraphs that already start with a space are skipped, because a marker added in
            // front would join that space and change its length.
            if (!range.getParagraph(i).text().startsWith(" ")) {
                range.getParagraph(i).insertBefore(keys.get(next++));
            }
        }
        // 剩下的标记各成一段，放在最后一段之前；只有一段时先加一个空段，使标记前有换行
        StringBuilder rest = new StringBuilder(last == 0 ? "\r" : "");
        while (next < keys.size()) {
            // Each leftover marker is followed by a period and a paragraph mark, so it becomes its
            // own paragraph.
            rest.append(keys.get(next++)).append(".\r");
        }
        // A length above 1 means at least one marker was added, because for a one-paragraph
        // document the buffer can hold just the single "\r".
        if (rest.length() > 1) {
            range.getParagraph(last).insertBefore(rest.toString());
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
            // Word ends paragraphs with carriage returns, and these become newlines here.
            return new HWPFDocument(is).getRange().text().replace('\r', '\n');
        }
    }

    public String getKey() throws Exception {
        // Key extraction is delegated to WordFileService rather than done here.
        return new WordFileService().getKey(in);
    }
}
