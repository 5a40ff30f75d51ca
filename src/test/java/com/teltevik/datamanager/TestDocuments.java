/*
 * Writes small Office files into a given folder and returns each File. POI builds the .docx, .xls
 * and .ppt formats in memory and writes them to the target file. For .doc, the paragraphs go into
 * a text file that soffice converts in headless mode, waiting up to three minutes.
 */
package com.teltevik.datamanager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.apache.poi.hslf.usermodel.HSLFSlideShow;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.xwpf.usermodel.XWPFDocument;

/**
 * Test documents made at run time: .docx, .xls and .ppt with POI; .doc, which POI cannot create,
 * by LibreOffice (soffice) from a text file.
 */
public class TestDocuments {

    public static File docx(File dir, String name, String... paragraphs) throws Exception {
        File file = new File(dir, name);
        // Each string becomes its own paragraph with a single run. Both resources close even if
        // writing fails.
        try (XWPFDocument document = new XWPFDocument(); OutputStream os = new FileOutputStream(file)) {
            for (String paragraph : paragraphs) {
                document.createParagraph().createRun().setText(paragraph);
            }
            document.write(os);
        }
        return file;
    }

    public static File doc(File dir, String name, String... paragraphs) throws Exception {
        // Strips the extension, so "notes.doc" gives "notes". A name without a dot makes substring
        // throw.
        String base = name.substring(0, name.lastIndexOf('.'));
        File text = new File(dir, base + ".txt");
        // Paragraphs are joined by newlines, with a trailing newline, in UTF-8.
        Files.write(text.toPath(), (String.join("\n", paragraphs) + "\n").getBytes(StandardCharsets.UTF_8));
        // soffice names its output after the input file, which is why the text file takes the
        // .doc's base name.
        Process process = new ProcessBuilder("soffice", "--headless", "--convert-to", "doc", "--outdir", dir.getAbsolutePath(),
                text.getAbsolutePath()).redirectErrorStream(true).start();
        process.getInputStream().close();
        // The wait's outcome is not checked, and the returned path is built from the name alone.
        process.waitFor(180, TimeUnit.SECONDS);
        return new File(dir, base + ".doc");
    }

    /** Row 0 holds the cells given. */
    public static File xls(File dir, String name, String... cells) throws Exception {
        File file = new File(dir, name);
        try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream os = new FileOutputStream(file)) {
            // For example, xls(dir, "a.xls", "x", "y") puts x in A1 and y in B1 of the sheet named
            // data.
            HSSFRow row = workbook.createSheet("data").createRow(0);
            for (int i = 0; i < cells.length; i++)
                row.createCell(i).setCellValue(cells[i]);
            workbook.write(os);
        }
        return file;
    }

    public static File ppt(File dir, String name, String text) throws Exception {
        File file = new File(dir, name);
        try (HSLFSlideShow show = new HSLFSlideShow(); OutputStream os = new FileOutputStream(file)) {
            // One slide holding one text box with the whole text.
            show.createSlide().createTextBox().setText(text);
            show.write(os);
        }
        return file;
    }
}
