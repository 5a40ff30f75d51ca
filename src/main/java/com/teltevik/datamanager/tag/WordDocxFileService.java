/*
 * Embeds keys in a .docx file and reads a number back from the whitespace at paragraph ends, using
 * Apache POI's XWPF model. tagFile turns the key string into a key list through the inherited
 * getKeys and hands it to modifyWordFile. modifyWordFile rewrites paragraph runs in memory and
 * writes the whole document to the output file. getKey works on its own on a finished file: it
 * scans paragraph tails for space markers, collects bits between two three-space markers and
 * converts them with BinaryUtil. main runs tagging and reading in sequence on files in the working
 * directory.
 */
package com.teltevik.datamanager.tag;

import com.teltevik.datamanager.utility.BinaryUtil;
import com.teltevik.datamanager.utility.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.apache.poi.xwpf.usermodel.XWPFParagraph;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class WordDocxFileService extends AbstractTagService {

    private static final Logger logger = LoggerFactory.getLogger(WordDocxFileService.class);

    @Override
    public void tagFile(File inputFile, File outputFile, String key) throws Exception {
        modifyWordFile(getKeys(key), inputFile, outputFile);

    }

    /**
     * Tags one key per paragraph, in paragraph order, while keys remain. Blank paragraphs get a
     * "\r" run and consume no key. A non-blank paragraph loses trailing whitespace and its runs are
     * replaced by one run of its text plus the next key; a paragraph of one character consumes none. Keys still left
     * afterwards become new paragraphs at the end.
     */
    private void modifyWordFile(List<String> keys, File inputFile, File outputFile) throws Exception {
        // The stream is closed by hand, not by try-with-resources: once after a failed parse, and
        // once after the paragraph loop.
        FileInputStream fis = new FileInputStream(inputFile);
        XWPFDocument document;
        try {
            document = new XWPFDocument(fis);
        } catch (Exception e) {
            // not a docx: the input is closed before the error goes on
            fis.close();
            throw e;
        }
        List<XWPFParagraph> paragraphs = document.getParagraphs();
        // Consumed keys are removed only from this working copy, so the caller's list keeps all
        // its entries.
        List<String> newKeys = new ArrayList<>();
        newKeys.addAll(keys);
        for (XWPFParagraph para : paragraphs) {
            if (!newKeys.isEmpty()) {
                String text = para.getParagraphText();
                // Empty and whitespace-only paragraphs both count as blank here; they keep their
                // existing runs and gain one more.
                if (text.trim().length() == 0) {
                    para.createRun().setText("\r");
                } else {
                    StringBuffer stringBuffer = new StringBuffer();
                    if (!newKeys.isEmpty()) {
                        String key = newKeys.get(0);
                        // Only trailing whitespace is stripped, so "Body text \t" becomes "Body
                        // text" and leading spaces stay.
                        text = text.replaceAll("\\s+$", "");

                        stringBuffer.append(text);
                        // With keys [k1, k2, k3] and paragraphs "Title", "", "B", "Body", the
                        // result is "Titlek1", the blank one plus "\r", "B" rewritten as a single
                        // run, "Bodyk2", and then k3 as a new final paragraph.
                        if (text.length() > 1) {
                            stringBuffer.append(key);
                            newKeys.remove(0);
                        }
                    } else {
                        stringBuffer.append(text);
                    }

                    // The new run replaces the old ones, so the text appears once, followed by its key.
                    while (!para.getRuns().isEmpty()) {
                        para.removeRun(0);
                    }
                    para.createRun().setText(stringBuffer.toString());
                }

            }


        }
        fis.close();
        if (!newKeys.isEmpty()){
            for(String key:newKeys){
                XWPFParagraph para =document.createParagraph();
                para.createRun().setText(key);
            }
        }
        // The output file is created or overwritten on every successful run, even when no key was
        // placed.
        try (FileOutputStream fos = new FileOutputStream(outputFile)) {
            document.write(fos);
        }
        document.close();
    }

    public String getKey(File inputFile) throws Exception {
        FileInputStream fis = new FileInputStream(inputFile);
        XWPFDocument document = new XWPFDocument(fis);
        List<XWPFParagraph> paragraphs = document.getParagraphs();
        // start flips on the first three-space tail, and bits are recorded only after that point.
        boolean start = false;
        StringBuffer stringBuffer = new StringBuffer();
        for (XWPFParagraph para : paragraphs) {
            String text = para.getParagraphText();
            // A paragraph whose index is -1 is skipped; otherwise the text from that index to the
            // end is compared with three, two and one spaces.
            int index = FileUtils.getLastNoSpaceIndexInString(text);
            if (index > -1) {
                String subString = text.substring(index, text.length());
                // A second three-space tail ends the scan. For example, the tails "   ", "  ", "
                // ", "  ", "   " build "101", which goes to BinaryUtil.binaryToDecimalism.
                if (subString.equals("   ")) {
                    if (!start) {
                        start = true;
                        continue;
                    } else {
                        fis.close();
                        return BinaryUtil.binaryToDecimalism(stringBuffer.toString());
                    }

                } else {
                    // Tails seen before the first marker, and tails that match none of the three
                    // forms, add no bit.
                    if (start) {
                        if (subString.equals("  ")) {
                            stringBuffer.append("1");
                        } else if (subString.equals(" ")) {
                            stringBuffer.append("0");
                        }
                    }
                }
            }

        }
        // Without a closing marker the method returns null, even if some bits were already
        // collected.
        fis.close();
        return null;

    }


    /**
     * Prints the binary form of the sample key, tags test.docx into test1.docx, then prints what
     * getKey reads from the result.
     */
    public static void main(String args[]) throws Exception {
        WordDocxFileService wordFileService = new WordDocxFileService();
        String key = "883232323";
        System.out.println(BinaryUtil.decimalismToBinary(key));
        wordFileService.tagFile(new File("test.docx"), new File("test1.docx"), key);
        System.out.println(wordFileService.getKey(new File("test1.docx")));
    }

}
