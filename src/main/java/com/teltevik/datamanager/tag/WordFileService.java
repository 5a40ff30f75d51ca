/*
 * Handles legacy .doc files through POI's HWPF classes. tagFile passes the key list from the
 * inherited getKeys to InsertText, which reads inputFile and writes outputFile; this class does no
 * processing of its own on that path. getKey reads the text back through InsertText, finds
 * line-start space markers in it and turns them into bits for BinaryUtil. getContent is a separate
 * filter that extracts the document text and keeps only some characters.
 */
package com.teltevik.datamanager.tag;

import com.teltevik.datamanager.utility.BinaryUtil;
import com.teltevik.datamanager.utility.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Set;

import org.apache.cxf.common.util.SortedArraySet;
import org.apache.poi.hwpf.HWPFDocument;
import org.apache.poi.hwpf.extractor.WordExtractor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;

@Service
public class WordFileService extends AbstractTagService {
    private static final Logger logger = LoggerFactory.getLogger(WordFileService.class);


    @Override
    public void tagFile(File inputFile, File outputFile, String key) throws Exception {
        modifyWordFile(getKeys(key), inputFile, outputFile);

    }

    public String getContent(File wordFile) {
        InputStream is = null;
        HWPFDocument doc = null;
        WordExtractor extractor = null;
        try {
            is = new FileInputStream(wordFile);
            doc = new HWPFDocument(is);
            extractor = new WordExtractor(doc);
            // The text is trimmed once, then copied one char at a time. Only chars in
            // U+4E00–U+9FA5 or ASCII survive, so "Héllo，世界" becomes "Hllo世界".
            String oriFileContent = extractor.getText().trim();
            StringBuffer sbFileContent = new StringBuffer();
            String str_OneStr = "";
            for(int z = 0 ; z < oriFileContent.length(); z++){
                str_OneStr = oriFileContent.substring(z, z+1);
                if(str_OneStr.matches("[\u4e00-\u9fa5]+")){
                    sbFileContent = sbFileContent.append(str_OneStr);
                }else if (str_OneStr.matches("[\\x00-\\x7F]+")){
                    sbFileContent = sbFileContent.append(str_OneStr);
                }
            }
            String fileContent = sbFileContent.toString();
            return fileContent;
        } catch (IOException e) {
            logger.error(e.getMessage());
            return null;
        } finally {
            try {
                if (extractor != null) {
                    extractor.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    private void modifyWordFile(List<String> keys, File inputFile, File outputFile) throws Exception {
        InsertText insertText = new InsertText(inputFile, outputFile, keys);
        insertText.processFile();

    }


    public  String getKey(File inputFile)throws Exception{
        InsertText insertText = new InsertText(inputFile, null, null);
        String string = insertText.getContent();
        // A marker is a newline, three spaces and a non-space char. Fewer than two markers leaves
        // the loop without a pass that returns, so null comes back.
        List<Integer> allThreeSpaceIndexs = FileUtils.getSpaceIndexs(string, "[\n]   [^ ]");
        // Only the first pair of markers is used, because the first pass that has a following
        // index returns.
        for(int i=0;i<allThreeSpaceIndexs.size();i++){
            if(i<allThreeSpaceIndexs.size()-1){
                int startIndex = allThreeSpaceIndexs.get(i);
                int endIndex = allThreeSpaceIndexs.get(i + 1);
                // The +4 equals the newline and three spaces of the marker pattern; endIndex+1
                // keeps one more char past the second index.
                String subString = string.substring(startIndex+4,endIndex+1);
                StringBuilder stringBuilder = new StringBuilder();
                // One leading space gives 0 and two give 1. The trailing [^ ] keeps a two-space
                // line from also matching the one-space pattern.
                List<Integer> aindexs = FileUtils.getSpaceIndexs(subString, "[\n] [^ ]");
                List<Integer> bindexs = FileUtils.getSpaceIndexs(subString, "[\n]  [^ ]");
                // SortedArraySet iterates in ascending order, so bits come out in text order:
                // zeros at 5 and 30 and a one at 12 give "010".
                Set<Integer> resultSet = new SortedArraySet<>();
                resultSet.addAll(aindexs);
                resultSet.addAll(bindexs);

                for (Integer integer:resultSet) {
                    int index= integer;
                    if (aindexs.contains(index)){
                        stringBuilder.append("0");
                    }else if(bindexs.contains(index)){
                        stringBuilder.append("1");
                    }
                }
                System.out.println(stringBuilder.toString());
                return  BinaryUtil.binaryToDecimalism(stringBuilder.toString());

            }
        }
        return null;
    }


    /**
     * Tags ali.doc into ali1.doc, then reads the key through InsertText.getKey directly instead of
     * through this class's getKey.
     */
    public static void main(String args[]) throws Exception {
        WordFileService wordFileService = new WordFileService();
        String key = "112342323";
        System.out.println(BinaryUtil.decimalismToBinary(key));
        wordFileService.tagFile(new File("ali.doc"), new File("ali1.doc"), key);
        File inputFile = new File("ali1.doc");
        InsertText insertText = new InsertText(inputFile, null, null);
        System.out.println(insertText.getKey());
    }
}
