/*
 * Imports user accounts in two requests. handleFileUpload stores an uploaded zip of text files, or
 * a single text file, under the import directory and checks every line through process without
 * committing; if nothing fails, it exposes the Base64-encoded stored paths as "files".
 * doImportAction takes those paths back as a comma-separated parameter and runs every line through
 * process again with isCommit true. Line numbers in status rows run across all files, starting at
 * 1.
 */
package com.teltevik.datamanager.exporter;

import com.teltevik.datamanager.applyform.constants.UrlList;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;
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
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.activiti.engine.IdentityService;
import org.activiti.engine.identity.User;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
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
public class UserImporter {

    @Autowired
    UserStringConverter userStringConverter;

    @Autowired
    IdentityService identityService;

    @Autowired
    UserAccountManager userAccountManager;

    @Autowired
    SystemConfigService systemConfigService;

    @Value("#{APP_PROPERTIES['import.temp.path']}")
    private String defaultImportDir;

    /**
     * Makes the same directory choice as handleFileUpload: the configured temp path when it is
     * non-empty, otherwise the property value.
     */
    private File getImportDirectory() {
        String importD = systemConfigService.getImportDataTempPath();
        return new File(StringUtils.isEmpty(importD) ? defaultImportDir : importD);
    }

    /**
     * Validation pass in a read-only transaction: process runs with isCommit false, so valid lines
     * go to saveNoCommit instead of save. The injected importDir is replaced by the configured
     * path when one is set.
     */
    @RequestMapping(value = "userAccountImporter")
    @Transactional(readOnly = true)
    public String handleFileUpload(@Value("#{APP_PROPERTIES['import.temp.path']}") String importDir, @RequestParam(value = "file") MultipartFile file, Model model) {
        List<JsonImportStatus> importStatusList = new ArrayList<JsonImportStatus>();
        Set<String> set = new LinkedHashSet<String>();
        // Shared across all files, so afterwards i - 1 is the number of lines read; for example,
        // files of 3 and 4 lines leave i at 8 and report 7.
        int i = 1;
        try {
            String importD = systemConfigService.getImportDataTempPath();
            if (!StringUtils.isEmpty(importD)) {
                importDir = importD;
            }
            File path = new File(importDir);
            if (!path.exists()) {
                path.mkdirs();
            }
            byte[] buffer;
            // For data that is not a zip, getNextEntry finds no entry and returns null, which
            // leaves the set empty.
            ZipInputStream zis =
                new ZipInputStream(new ByteArrayInputStream(file.getBytes()));
            //get the zipped file list entry
            ZipEntry entry;
            while ((entry = zis.getNextEntry()) != null) {

                System.out.println("Unzipping: " + entry.getName());
                buffer = new byte[2048];
                // A millisecond timestamp is appended to every entry name. A directory entry such
                // as sub/ becomes an empty timestamp-named file inside sub, which contributes no
                // lines.
                String fileName = importDir + File.separator + entry.getName() + new Date().getTime();
                // reject entries that would be written outside the import directory
                if (!new File(fileName).getCanonicalPath().startsWith(path.getCanonicalPath() + File.separator)) {
                    throw new IOException("Invalid zip entry: " + entry.getName());
                }
                new File(fileName).getParentFile().mkdirs();
                // Paths are kept Base64-encoded in insertion order because the set is posted back
                // as a comma-separated parameter, and the Base64 alphabet contains no commas.
                set.add(Base64.encodeBase64String(fileName.getBytes()));
                try (BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(fileName), buffer.length)) {
                    int size;
                    while ((size = zis.read(buffer, 0, buffer.length)) != -1) {
                        bos.write(buffer, 0, size);
                    }
                }
            }

            zis.close();
            // No zip entries were found, so the raw upload is saved as one text file named after
            // the multipart parameter name plus a timestamp.
            if (set.isEmpty()) {
                String fileName = importDir + File.separator + file.getName() + new Date().getTime();
                File tempFile = new File(fileName);
                if (tempFile.exists()) {
                    tempFile.delete();
                }
                Path newpath = Paths.get(tempFile.getAbsolutePath());
                Files.write(newpath, file.getBytes(), StandardOpenOption.CREATE);
                set.add(Base64.encodeBase64String(tempFile.getAbsolutePath().getBytes()));
            }

            for (String fileName : set) {
                fileName = new String(Base64.decodeBase64(fileName));
                try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        process(importStatusList, line, i++, false);
                    }
                }
            }

        } catch (IOException e) {
            e.printStackTrace();
            model.addAttribute("error", "导入失败了" + e.getMessage());

        }
        // A row-error message replaces an I/O error message. Files and the count are exposed only
        // when no line failed and no I/O error occurred, which is what enables the execute step.
        if (!importStatusList.isEmpty()) {
            model.addAttribute("error", "有错误，请看下面的表格");
        } else if (!model.containsAttribute("error")) {
            model.addAttribute("files", set);
            model.addAttribute("status", "验证成功，共" + (i - 1) + "数据将被导入");

        }

        model.addAttribute("type", "user");
        model.addAttribute("statusList", importStatusList);
        return UrlList.EXPORT_STATUS;

    }

    /**
     * The line must start with the entity's simple class name; it is split on '|' and the first
     * piece is dropped before conversion. Any exception, including parse errors and the
     * converter's duplicate-user check, becomes one status row with the line number and message.
     * The method then returns normally so the caller continues with the next line.
     */
    private void process(List<JsonImportStatus> importStatusList, String line, int number, boolean isCommit) {
        JsonImportStatus importStatus = new JsonImportStatus();
        try {
            if (!line.startsWith(UserAccountEntity.class.getSimpleName())) {
                throw new DataImportException("文件格式不正确");
            }
            String[] arrays = line.split("\\|");
            UserAccountEntity userAccountEntity = userStringConverter.getUserAccountEntity(Arrays.copyOfRange(arrays, 1, arrays.length));
            List<String> groupIds = userAccountEntity.getGroupIds();
            if (groupIds == null || groupIds.isEmpty()) {
                throw new DataImportException("用户没有角色");
            }
            for (String groupId : groupIds) {
                if (identityService.createGroupQuery().groupId(groupId).count() == 0) {
                    throw new DataImportException("此角色并没有配置:" + groupId);
                }

            }
            // Commit order is the identity user, then one membership per group id, then the
            // account entity.
            if (isCommit) {
                User user = userAccountEntity.getUser();
                identityService.saveUser(user);
                for (String groupId : groupIds) {
                    identityService.createMembership(user.getId(), groupId);
                }
                userAccountManager.save(userAccountEntity);
            } else {
                userAccountManager.saveNoCommit(userAccountEntity);
            }
        } catch (Exception ex) {
            importStatus.number = "" + number;

            importStatus.message = ex.getMessage();
            importStatusList.add(importStatus);
            return;
        }

    }

    /**
     * Commit pass. A decoded path whose canonical form lies outside getImportDirectory aborts the
     * remaining files with an error, though lines already processed have been passed to save.
     */
    @RequestMapping(value = "userAccountImporter/execute")
    public String doImportAction(@RequestParam(value = "files") String fileNames, Model model, RedirectAttributes redirectAttributes) {

        String[] fileNameArray = fileNames.split(",");
        List<JsonImportStatus> importStatusList = new ArrayList<JsonImportStatus>();
        int i = 1;
        try {
            String importPath = getImportDirectory().getCanonicalPath();
            for (String fileName : fileNameArray) {
                fileName = new String(Base64.decodeBase64(fileName.getBytes()));
                if (!new File(fileName).getCanonicalPath().startsWith(importPath + File.separator)) {
                    throw new IOException("Invalid import file: " + fileName);
                }
                try (BufferedReader br = new BufferedReader(
                    new InputStreamReader(new FileInputStream(fileName), "UTF-8"))) {
                    String line;
                    while ((line = br.readLine()) != null) {
                        process(importStatusList, line, i++, true);
                    }
                }
            }
            // The count is lines read minus failed lines; for example, 10 lines with 2 failures
            // reports 8. If any line failed, an error flash attribute is added as well.
            redirectAttributes.addFlashAttribute("message",
                "导入成功，共导入" + (i - 1 - importStatusList.size()) + "条记录");
        } catch (Exception ex) {
            ex.printStackTrace();
            redirectAttributes.addFlashAttribute("error", "导入失败了" + ex.getMessage());
        }
        if (!importStatusList.isEmpty()) {
            redirectAttributes.addFlashAttribute("error", "导入失败了。");
        }
        return UrlList.REDIRECT_USER_LIST;
    }

}
