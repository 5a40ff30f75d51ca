/*
 * Imports Activiti groups from an uploaded file in two requests. handleFileUpload stores the
 * upload in the import directory, unzipping it when it is an archive. It checks every line without
 * saving anything and puts the Base64-encoded stored paths into the model, so the status page can
 * send them back. doImportAction receives those encoded paths, confirms each stays inside the
 * import directory, and processes the same lines again with saving enabled. The two steps share
 * only the files on disk and the path list that travels through the client.
 */
package com.teltevik.datamanager.exporter;

import com.teltevik.datamanager.applyform.constants.UrlList;
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.activiti.engine.IdentityService;
import org.activiti.engine.identity.Group;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.ui.Model;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.multipart.MultipartFile;
import org.springframework.web.servlet.mvc.support.RedirectAttributes;

@Controller
public class UserGroupImporter {
    
    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Read from APP_PROPERTIES.
     */
    @Value("#{APP_PROPERTIES['iszip']}")
    boolean iszip;

    @Autowired
    IdentityService identityService;
    
    @Autowired
    SystemConfigService systemConfigService;


    /**
     * importDir defaults to the property value and is overridden by a non-empty path from
     * SystemConfigService.
     */
    @RequestMapping(value = "userGroupImporter")
    @Transactional(readOnly = true)
    public String handleFileUpload(@Value(value = "#{APP_PROPERTIES['import.temp.path']}") String importDir, @RequestParam("file") MultipartFile file, Model model) {

        // Line numbers run on across all stored files, so if the first file has 3 lines, an error
        // in the first line of the next file is reported as 4.
        int lineNumber = 1;
        List<JsonImportStatus> importStatusList = new ArrayList<>();
        // LinkedHashSet keeps the extraction order and drops repeated keys.
        Set<String> fileKeys = new LinkedHashSet<>();
        try {
        	 String importD=systemConfigService.getImportDataTempPath();
        	 if(!StringUtils.isEmpty(importD)) {
        		 importDir=importD;
        	 }
        	
            File path = new File(importDir);
            if (!path.exists()) {
                // create directory
                path.mkdirs();
            }
            // The whole upload is read into memory and treated as a zip stream. When no entry is
            // found, fileKeys stays empty and the fallback below stores the raw bytes instead.
            ZipInputStream zis = new ZipInputStream(new ByteArrayInputStream(file.getBytes()));
            //get the zipped file list entry
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {
                System.out.println("Unzipping: " + entry.getName());
                byte[] buffer = new byte[2048];
                // The current time in milliseconds is appended to the entry name, so groups.txt is
                // stored as groups.txt followed by that number.
                String fileName = importDir + File.separator + entry.getName() + new Date().getTime();
                // An entry whose name resolves outside the import directory, for example through
                // .. segments, aborts the whole upload. The IOException is turned into the model
                // error below.
                if (!isInsideDirectory(new File(importDir + File.separator), new File(fileName))) {
                    throw new IOException("压缩包中的文件名无效：" + entry.getName());
                }
                // Entry names that contain folders need their parent directories created before
                // writing.
                new File(fileName).getParentFile().mkdirs();
                // Paths are Base64-encoded so they can round-trip through the page as one
                // comma-separated parameter. The Base64 alphabet contains no comma.
                fileKeys.add(Base64.encodeBase64String(fileName.getBytes()));
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName), buffer.length)) {
                    int size;
                    while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                }
            }
            zis.close();

            if (fileKeys.isEmpty()) {
                // MultipartFile.getName returns the form field name, here file, not the uploaded
                // file's name. So the stored file is named file followed by the current
                // milliseconds.
                String fileName = importDir + File.separator + file.getName() + new Date().getTime();
                File tempFile = new File(fileName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                Path newpath = Paths.get(tempFile.getAbsolutePath());
                Files.write(newpath, file.getBytes(), StandardOpenOption.CREATE);
                fileKeys.add(Base64.encodeBase64String(tempFile.getAbsolutePath().getBytes()));
            }

            // Validation pass: each decoded path is read as UTF-8 and every line is checked with
            // isCommit false, so no group is saved here.
            for (String fileName : fileKeys) {
                fileName = new String(Base64.decodeBase64(fileName));
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        process(importStatusList, line, lineNumber++, false);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            model.addAttribute("error", "导入失败了" + e.getMessage());
        }

        // Line errors take precedence, and an I/O error keeps its own message. Only when neither
        // occurred are the file keys offered for execution, with lineNumber - 1 as the total lines
        // read, e.g. 5 for a five-line file.
        if (!importStatusList.isEmpty()) {
            model.addAttribute("error", "有错误，请看下面的表格");
        } else if (!model.containsAttribute("error")) {
            
            model.addAttribute("files", fileKeys);
            model.addAttribute("status", "验证成功，共" + (lineNumber - 1) + "数据将被导入");
        }
        model.addAttribute("type", "userGroup");
        model.addAttribute("statusList", importStatusList);
        return UrlList.EXPORT_STATUS;
    }

    /**
     * Canonical paths resolve .. segments and symbolic links before the comparison. Appending the
     * separator stops a base of /imp from matching /import2/x.
     */
    private static boolean isInsideDirectory(File baseDir, File target) throws IOException {
        String basePath = baseDir.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * Checks one line and, when isCommit is true, saves it as a new group. Any exception is
     * recorded with the line number and message instead of being rethrown.
     */
    @Transactional(readOnly = true,rollbackFor = Exception.class)
    private void process(List<JsonImportStatus> importStatusList, String line, int number, boolean isCommit) {
        JsonImportStatus importStatus = new JsonImportStatus();
        try {
            if(!line.startsWith(Group.class.getSimpleName())) {
                throw new DataImportException("文件格式不对");
            }
            // split drops trailing empty fields, so Group|a|| yields only two elements. Reading
            // arrays[2] then throws an index exception, which is recorded as this line's error.
            String arrays[] =  line.split("\\|");
            String groupId= com.teltevik.datamanager.utility.StringUtils.getStringValue(arrays[1]);
            
            if(org.apache.commons.lang3.StringUtils.isEmpty(groupId)) {
            	 throw new DataImportException("角色ID不能为空");
            }
            
            // A non-zero count means a group with this id already exists in the identity service.
            if(identityService.createGroupQuery().groupId(groupId).count()!=0) {
            	 throw new DataImportException("此角色ID已经存在："+groupId);
            }
            
            Group newGroup=identityService.newGroup(groupId);
            newGroup.setName(com.teltevik.datamanager.utility.StringUtils.getStringValue(arrays[2]));
            newGroup.setType(com.teltevik.datamanager.utility.StringUtils.getStringValue(arrays[3]));
            
            // Only the execute request passes true, so validation never writes groups.
            if(isCommit) {
            	 identityService.saveGroup(newGroup);
            }
            
        } catch (Exception ex) {
            importStatus.number = "" + number;
            importStatus.message = ex.getMessage();
            importStatusList.add(importStatus);
        }
    }

    /**
     * fileNames is the comma-separated list of Base64 paths that handleFileUpload placed in the
     * model. Results go back as flash attributes on a redirect.
     */
    @RequestMapping(value = "userGroupImporter/execute")
    public String doImportAction(@Value(value = "#{APP_PROPERTIES['import.temp.path']}") String importDir, @RequestParam("files") String fileNames, Model model, RedirectAttributes redirectAttributes) {
        String[] encodedNames = fileNames.split(",");
        List<JsonImportStatus> importStatusList = new ArrayList<>();
        int lineNumber = 1;
        try {
            String importD = systemConfigService.getImportDataTempPath();
            if (!StringUtils.isEmpty(importD)) {
                importDir = importD;
            }
            for (String fileName : encodedNames) {
                // Each decoded path must still resolve inside the import directory before it is
                // opened.
                fileName = new String(Base64.decodeBase64(fileName.getBytes()));
                // the paths come back from the client: only files in the import directory are read
                if (!isInsideDirectory(new File(importDir), new File(fileName))) {
                    throw new IOException("导入文件不在导入目录中：" + fileName);
                }
                try (BufferedReader br = new BufferedReader(new InputStreamReader(new FileInputStream(fileName), "UTF-8"));) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        process(importStatusList, line, lineNumber++, true);
                    }
                }
            }

            // The count is lines read minus failed lines, so 10 lines with 2 errors reports 8. An
            // exception from a later file skips this message and sets the error flash instead.
            redirectAttributes.addFlashAttribute("message", "导入成功，共导入" + (lineNumber - 1 - importStatusList.size()) + "条记录");
        } catch (Exception ex) {
            ex.printStackTrace();
            redirectAttributes.addFlashAttribute("error", "导入失败了" + ex.getMessage());
        }

        // When any line failed, this generic error replaces any error flash set above.
        if (!importStatusList.isEmpty()) {
            redirectAttributes.addFlashAttribute("error", "导入失败了。");
        }

        return UrlList.REDIRECT_USER_ROLE_LIST;

    }
}
