/*
 * Runs an external masking command on files through ShellScriptService. The list version runs the
 * command on each upload's stored path directly and joins the responses, one per line. The file
 * version first copies the input to a chosen output location and runs the command on that copy. It
 * returns the copy together with the command's response.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;

import java.io.File;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DesensitizerDataService {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    SystemConfigService systemConfigService;

    @Autowired
    ShellScriptService shellScriptService;

    /**
     * Pairs the file the command ran on with the text the command returned.
     */
    public static class OutputFile{
        public File outputFile;
        public String response;
    }

    public String desensitive(String command,List<UploadFileEntity> inputFiles)throws Exception{
        StringBuffer stringBuffer = new StringBuffer();
        for(UploadFileEntity fileEntity:inputFiles){
            String realCommand = command+" "+fileEntity.getRealStorePath();
            logger.debug("文件脱敏开始："+realCommand);
            // realCommand is only logged; the command and the path go to executeCommand as
            // separate arguments.
            String response = shellScriptService.executeCommand(command, fileEntity.getRealStorePath());
            stringBuffer.append(response);
            stringBuffer.append("\n");
        }
        return stringBuffer.toString();
    }



    public OutputFile desensitive(String command,File inputFile,File outputFile,boolean isCreateNew) throws Exception{
        // With no output given, the name is the input's absolute path plus ".desensitive." plus
        // its file name. For example, /data/a.csv becomes /data/a.csv.desensitive.a.csv.
        if(outputFile==null){
            outputFile = new File(inputFile.getAbsolutePath()+".desensitive."+inputFile.getName());
        }else{
            // An output path that does not exist is created as a directory, and the input's file
            // name is then appended. A target that does not exist yet therefore ends up as a file
            // inside a new directory of that name.
            if(!outputFile.exists()){
                outputFile.mkdirs();
            }
            if(outputFile.isDirectory()){
                outputFile = new File(outputFile.getAbsolutePath()+File.separator+inputFile.getName());
            }
        }

        // An existing output file is deleted when isCreateNew is false. Otherwise "1" is appended
        // once, so a.csv becomes a.csv1. The suffixed name is not checked again and may be
        // overwritten by the copy.
        if(outputFile.exists() && outputFile.isFile()){
            if(!isCreateNew){
                outputFile.delete();
            }else{
                outputFile = new File(outputFile.getAbsolutePath()+"1");
            }
        }
        // the command works on a copy, leaving the input file untouched
        FileUtils.copyFile(inputFile,outputFile);
        String realCommand = command+" "+outputFile.getAbsolutePath();
        logger.debug("文件脱敏开始："+realCommand);
        String response = shellScriptService.executeCommand(command, outputFile.getAbsolutePath());
        OutputFile output = new OutputFile();
        output.response = response;
        output.outputFile = outputFile;
        return output;
    }

}
