/*
 * Handles an HTTP request that writes every user account returned by UserAccountManager.findAll
 * into a dated UTF-8 text file, one line per account as produced by UserStringConverter, and then
 * streams that file back to the client. The file goes into a userAccount folder under the export
 * directory. That directory is the injected property value unless SystemConfigService returns a
 * non-empty path, which then takes precedence. The iszip flag chooses between a zipped download
 * and the plain text file sent as an attachment.
 */
package com.teltevik.datamanager.exporter;

import com.teltevik.datamanager.utility.DateUtils;
import com.teltevik.datamanager.utility.FileUtils;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.jessma.util.http.FileDownloader;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;

@Controller
public class UserExporter {

	protected Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    UserAccountManager userAccountManager;

    @Autowired
    UserStringConverter userStringConverter;

    /**
     * Read from the APP_PROPERTIES bean: true sends the export as a zip archive, false as a plain
     * text attachment.
     */
    @Value("#{APP_PROPERTIES['iszip']}")
    boolean iszip;
    
    @Autowired
    SystemConfigService systemConfigService;

    /**
     * The response body is written directly and nothing is returned. Exceptions are only printed
     * and logged, so a failure never produces an error page from this method.
     */
    @RequestMapping(value = "userAccountExporter")
    public void exportDepartments(@Value(value = "#{APP_PROPERTIES['export.temp.path']}") String exportDir,
                                  HttpServletRequest request, HttpServletResponse response) {

        // Accounts are loaded before any file work, so the whole list is held in memory while it
        // is written.
        List<UserAccountEntity> allUsers = userAccountManager.findAll();
        
        String export=systemConfigService.getExportDataTempPath();
        // A null or empty configured path keeps the property value. For example, a configured
        // /data/tmp gives /data/tmp/userAccount/userAccount followed by the date string and .txt.
        if(!StringUtils.isEmpty(export)) {
        	exportDir=export;
        }
        

        String filePath = exportDir + File.separator + "userAccount";
        String name = "userAccount" + DateUtils.getDateStringOnlyDay(new Date()) + ".txt";
        String fileName = filePath + File.separator + name;
        try {
            File path = new File(filePath);
            if (!path.exists()) {
                path.mkdirs();
            }

            File file = new File(fileName);
            // A second export that yields the same dated name renames the earlier file with a
            // .backup suffix, then creates a new empty file at the original path.
            if (!file.exists()) {
                file.createNewFile();
            } else {
                file.renameTo(new File(fileName + ".backup"));
                file.createNewFile();
            }
            // Each account is written on its own line ending in \n. Try-with-resources closes and
            // flushes the writer before the file is zipped or read back below.
            try (BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8"));) {
                for (UserAccountEntity userAccountEntity : allUsers) {
                    out.write(userStringConverter.getString(userAccountEntity));
                    out.write("\n");
                }
            }

            // Download failures are caught separately and only printed, so they never reach the
            // outer logger.
            try {
                if (iszip) {
                    // FileUtils.zipFiles receives the single path and returns the archive as
                    // bytes, which FileDownloader sends under the fixed name UserAccounts.zip.
                    byte[] zip = FileUtils.zipFiles(new String[]{fileName});
                    FileDownloader fileDownloader = new FileDownloader(zip, "UserAccounts.zip");
                    fileDownloader.download(request, response);
                } else {
                    File fileToDownload = new File(fileName);
                    InputStream inputStream = new FileInputStream(fileToDownload);
                    response.setContentType("text/plain;charset=utf-8");
                    // The attachment name is the dated file name, so the browser saves the file
                    // rather than displaying it.
                    response.setHeader("Content-Disposition", "attachment; filename=" + fileToDownload.getName());
                    IOUtils.copy(inputStream, response.getOutputStream());
                    response.flushBuffer();
                    inputStream.close();
                }

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
        }
    }
}
