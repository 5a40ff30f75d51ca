/*
 * Chooses a tagging service by file extension, .doc or .docx, and throws for any other file type.
 */
package com.teltevik.datamanager.tag;

import java.io.File;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 按扩展名把文件交给.doc或.docx的标签服务。
 */
@Service
public class TagService {

    @Autowired
    WordFileService wordFileService;

    @Autowired
    WordDocxFileService wordDocxFileService;

    public void tagFile(File inputFile, File outputFile, String key) throws Exception {
        // Lower-casing makes the match case-insensitive, so REPORT.DOC goes to the .doc service.
        String name = inputFile.getName().toLowerCase();
        // This test cannot catch .docx names because they end in x, so the order of the two
        // branches is safe.
        if (name.endsWith(".doc")) {
            wordFileService.tagFile(inputFile, outputFile, key);
        } else if (name.endsWith(".docx")) {
            wordDocxFileService.tagFile(inputFile, outputFile, key);
        } else {
            throw new Exception("不支持给此类文件打标签：" + inputFile.getName());
        }
    }
}
