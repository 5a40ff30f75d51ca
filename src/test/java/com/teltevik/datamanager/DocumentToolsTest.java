/*
 * Exercises the document tools through a full Spring Boot context. It covers tagging Word files
 * with a key and reading the key back, scanning docx, doc, xls and ppt files for sensitive words,
 * 3DES file encryption, desensitizing by a shell command, and gzip compression. Every input is
 * built during the test inside a per-test temporary folder, mostly through TestDocuments, so no
 * test depends on files left by another. Where it can, a test checks the service's output with an
 * independent reader: the POI extractor, a JDK Cipher or a GZIPInputStream.
 */
package com.teltevik.datamanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.teltevik.datamanager.compress.CompressService;
import com.teltevik.datamanager.crypt.Crypt3desService;
import com.teltevik.datamanager.sensitivedatacheck.CheckFile;
import com.teltevik.datamanager.sensitivedatacheck.FileInfoDTO;
import com.teltevik.datamanager.tag.InsertText;
import com.teltevik.datamanager.tag.TagService;
import com.teltevik.datamanager.tag.WordDocxFileService;
import com.teltevik.datamanager.tag.WordFileService;
import com.teltevik.datamanager.workflow.service.DesensitizerDataService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.List;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.apache.poi.hssf.usermodel.HSSFCellStyle;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
public class DocumentToolsTest {

    /**
     * TemporaryFolder gives each test a fresh root directory and deletes it afterwards, so fixed
     * names such as in.docx and out.docx do not clash between tests.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Autowired TagService tagService;
    @Autowired WordDocxFileService wordDocxFileService;
    @Autowired WordFileService wordFileService;
    @Autowired Crypt3desService crypt3desService;
    @Autowired CompressService compressService;
    @Autowired DesensitizerDataService desensitizerDataService;

    @Test
    public void tagsDocxOnceAndReadsTheKeyBack() throws Exception {
        File in = TestDocuments.docx(dir.getRoot(), "in.docx", "Hello world, first line.", "Second line.");
        File out = new File(dir.getRoot(), "out.docx");
        tagService.tagFile(in, out, "1042");
        // getKey reads the key from the written output file, so the tag must survive a write and a
        // fresh parse.
        assertEquals("1042", wordDocxFileService.getKey(out));
        try (XWPFWordExtractor extractor = new XWPFWordExtractor(new XWPFDocument(new FileInputStream(out)))) {
            String text = extractor.getText();
            // indexOf equal to lastIndexOf means the first line occurs exactly once, so tagging
            // did not duplicate the paragraph text.
            assertEquals(text.indexOf("Hello world, first line."), text.lastIndexOf("Hello world, first line."));
            // The tagged text keeps three spaces after the first line before its line break; the
            // assertion pins that exact layout.
            assertTrue(text.startsWith("Hello world, first line.   \n"));
        }
    }

    @Test
    public void tagsDocAndReadsTheKeyBackBothWays() throws Exception {
        File in = TestDocuments.doc(dir.getRoot(), "in.doc", "First paragraph.", "Second paragraph.", "Third paragraph.");
        File out = new File(dir.getRoot(), "out.doc");
        tagService.tagFile(in, out, "1042");
        assertEquals("1042", wordFileService.getKey(out));
        // The key is also read through InsertText, with both other constructor arguments null, and
        // must match the WordFileService result.
        assertEquals("1042", new InsertText(out, null, null).getKey());
        // In the tagged .doc content, the first paragraph is followed by a newline and three
        // spaces before the second paragraph.
        assertTrue(new InsertText(out, null, null).getContent().startsWith("First paragraph.\n   Second paragraph."));
    }

    @Test
    public void findsSensitiveWordsInEachSupportedType() throws Exception {
        File[] files = {
                TestDocuments.docx(dir.getRoot(), "a.docx", "nothing here", "the secret plan"),
                TestDocuments.doc(dir.getRoot(), "b.doc", "nothing here", "the secret plan"),
                TestDocuments.xls(dir.getRoot(), "c.xls", "name", "the secret plan"),
                TestDocuments.ppt(dir.getRoot(), "d.ppt", "the secret plan") };
        for (File file : files) {
            // The words are one semicolon-separated string. Since "missing" occurs in no file,
            // each file must yield exactly one hit, for "secret".
            List<FileInfoDTO> found = CheckFile.checkFile(file.getAbsolutePath(), "secret;missing");
            // The file name is the assertion message, so a failure names the format that broke.
            assertEquals(file.getName(), 1, found.size());
            assertEquals("secret", found.get(0).getSenWord());
            // The summary carries the surrounding text, so it must hold the matched phrase and not
            // only the word.
            assertTrue(found.get(0).getSummary().contains("secret plan"));
        }
        File clean = TestDocuments.docx(dir.getRoot(), "clean.docx", "nothing to see");
        // A file with no sensitive word gives an empty list; a null result would fail here with an
        // exception.
        assertTrue(CheckFile.checkFile(clean.getAbsolutePath(), "secret;missing").isEmpty());
    }

    @Test
    public void checksSpreadsheetRowsAfterGapsAndBlankCells() throws Exception {
        // The workbook is built by hand because it needs a missing row, a row with only a height,
        // a styled blank cell and a skipped column.
        File file = new File(dir.getRoot(), "gap.xls");
        try (HSSFWorkbook workbook = new HSSFWorkbook(); OutputStream os = new FileOutputStream(file)) {
            HSSFSheet sheet = workbook.createSheet("data");
            HSSFRow first = sheet.createRow(0);
            first.createCell(0).setCellValue("name");
            // Column 1 is never created, so row 0 has a gap between its two values.
            first.createCell(2).setCellValue("secret value");
            // row 1 is empty, row 2 exists with a height but no cells
            sheet.createRow(2).setHeightInPoints(30);
            HSSFRow last = sheet.createRow(3);
            HSSFCellStyle bold = workbook.createCellStyle();
            bold.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            // This cell has a style but no value, a blank cell the scan must pass over.
            last.createCell(0).setCellStyle(bold);
            last.createCell(1).setCellValue("机密 plan");
            workbook.write(os);
        }
        // "null" is one of the words. If blank or missing cells were read as the text null, they
        // would add hits, and the expected count of two rules that out.
        List<FileInfoDTO> found = CheckFile.checkFile(file.getAbsolutePath(), "secret;机密;null");
        assertEquals(2, found.size());
        // Row 0's cells are joined with '|', and the missing column 1 becomes an empty field:
        // name, empty, secret value gives name||secret value.
        assertEquals("name||secret value", found.get(0).getSummary());
        assertEquals("机密", found.get(1).getSenWord());
        // Row 3's styled blank cell becomes an empty first field, hence the leading '|'. Rows 1
        // and 2 add no entry.
        assertEquals("|机密 plan", found.get(1).getSummary());
    }

    @Test
    public void encryptsWithTheServiceKeyAndIv() throws Exception {
        File in = dir.newFile("plain.txt");
        // The text is longer than the 8-byte DESede block, so the round trip spans more than one
        // block plus padding.
        Files.write(in.toPath(), "3DES plain text, 17+ bytes".getBytes("UTF-8"));
        File out = crypt3desService.cryptFile(in, new File(dir.getRoot(), "plain.enc"), false);
        Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
        // A plain JDK Cipher decrypts with the key and IV the service exposes. Getting the input
        // back shows the file is DESede/CBC/PKCS5Padding under exactly those values.
        cipher.init(Cipher.DECRYPT_MODE, crypt3desService.getSecretKey(), new IvParameterSpec(crypt3desService.getIV()));
        assertArrayEquals(Files.readAllBytes(in.toPath()), cipher.doFinal(Files.readAllBytes(out.toPath())));

        // create-new into the crypt folder: each run gets a file of its own
        File named = dir.newFile("plain-" + System.nanoTime() + ".txt");
        // A null output with the flag true makes the service choose the target itself. Three calls
        // on one input must return three distinct files that all exist, so no call overwrites an
        // earlier result.
        File first = crypt3desService.cryptFile(named, null, true);
        File second = crypt3desService.cryptFile(named, null, true);
        File third = crypt3desService.cryptFile(named, null, true);
        assertEquals(3, new java.util.HashSet<>(java.util.Arrays.asList(first, second, third)).size());
        assertTrue(first.isFile() && second.isFile() && third.isFile());
    }

    @Test
    public void desensitizesIntoANewFileWhenTheOutputExists() throws Exception {
        File in = dir.newFile("phones.csv");
        Files.write(in.toPath(), "13812345678\n".getBytes("UTF-8"));
        File out = dir.newFolder("masked");
        // The sed pattern masks a 1 followed by ten digits, so the 11-digit number in the input
        // becomes 1 followed by ten asterisks.
        String command = "sed -i -E s/1[0-9]{10}/1**********/g";
        // The output here is a folder and the last argument is true. The second call runs while
        // the first result exists and must land in a different file.
        File first = desensitizerDataService.desensitive(command, in, out, true).outputFile;
        File second = desensitizerDataService.desensitive(command, in, out, true).outputFile;
        assertTrue(!first.equals(second) && first.isFile());
        // The second file still holds the fully masked text, so the fresh output got the whole
        // command applied.
        assertEquals("1**********\n", new String(Files.readAllBytes(second.toPath()), "UTF-8"));
    }

    @Test
    public void compressesToGzip() throws Exception {
        File in = dir.newFile("data.txt");
        Files.write(in.toPath(), "gzip me, gzip me, gzip me".getBytes("UTF-8"));
        // Reading the result through GZIPInputStream and comparing bytes shows it is a plain gzip
        // stream of the input.
        File out = compressService.compressFile(in, dir.newFolder("gz"), false);
        try (GZIPInputStream gzip = new GZIPInputStream(new FileInputStream(out))) {
            assertArrayEquals(Files.readAllBytes(in.toPath()), IOUtils.toByteArray(gzip));
        }
    }
}
