/*
 * Copies a workflow step's input files into an output folder and records each copy. The folder
 * comes from the outputfile field or, failing that, the system upload path, and InputService
 * builds the input list from the inputfile field. Each file is copied, and its UploadFileEntity is
 * repointed at the copy and saved, and a FileAuditEntity records the upload. The updated entities
 * are stored as a process variable and passed with the deleteoldfile field to DeleteFilesService.
 * One SystemAuditLogEntity covers the whole run and is saved in finally, whether the step succeeds
 * or fails.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.utility.IpaddressUtils;
import com.teltevik.datamanager.workflow.persistence.entity.FileAuditEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.exception.ActivitiConfigureError;
import com.teltevik.datamanager.workflow.persistence.manager.FileAuditEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.UploadFileManager;
import com.teltevik.datamanager.workflow.service.DeleteFilesService;
import com.teltevik.datamanager.workflow.service.InputService;
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.JavaDelegate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose Expression fields are filled through the setters below and evaluated against
 * each execution by the path getters, so their text can differ from one process run to the next.
 */
@Component
public class UploadDataExecutor implements JavaDelegate {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    Expression inputfile;
    Expression outputfile;
    Expression deleteoldfile;
    @Autowired
    private SystemAuditLogEntityManager userActivityMonitorManager;
    @Autowired
    private SystemConfigService systemConfigService;
    @Autowired
    private InputService inputService;
    @Autowired
    private UploadFileManager uploadFileManager;
    @Autowired
    private FileAuditEntityManager fileAuditEntityManager;
    @Autowired
    private DeleteFilesService deleteFilesService;
    @Autowired
    RuntimeService runtimeService;

    @Override
    public void execute(DelegateExecution execution) throws Exception {
        logger.debug("UploadDataExecutor execute");
        // One audit record per run, filled in as steps proceed; because it is saved in finally, a
        // failure before any copy is still logged with its message.
        SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
        userActivityMonitor.setActionType(SystemAuditLogEntity.SERVER_UPLOAD_DATA);
        userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
        userActivityMonitor.setBusinessKey(execution.getProcessBusinessKey());
        try{
            String outputF = getOutputFilePath(execution);
            File outputFolder = null;
            // A non-empty outputfile value wins; otherwise the system-wide upload path is used,
            // and if that is also empty the step fails with ActivitiConfigureError before any file
            // is touched.
            if (!StringUtils.isEmpty(outputF)) {
                outputFolder = new File(outputF);
            } else {
                String uploadFolderPath = systemConfigService.getUploadFilesPath();
                if (StringUtils.isEmpty(uploadFolderPath)) {
                    throw new ActivitiConfigureError("系统上传的目录没有配置，请联系管理员");
                } else {
                    outputFolder = new File(uploadFolderPath);
                }
            }
            // Every path that reaches this line has set outputFolder, and mkdirs also creates any
            // missing parent folders so the copy below has a target.
            if (outputFolder != null && !outputFolder.exists()) {
                outputFolder.mkdirs();
            }
            //获取input file path
            List<UploadFileEntity> inputFiles = inputService.getInputFiles(execution, getInputFilePath(execution));
            // An empty list is treated as a configuration error and checked before the loop, so
            // nothing is copied or logged as uploaded.
            if (inputFiles.isEmpty()) throw new ActivitiConfigureError("系统错误，找不到可以下载的文件");
            List<UploadFileEntity> results = new ArrayList<UploadFileEntity>();
            for (UploadFileEntity inputFile : inputFiles) {
                File file = new File(inputFile.getRealStorePath());
                // The copy keeps the source file name; a name already taken in the folder, e.g. by
                // another input of the same name, gets "1" appended until it is free.
                String newPath = outputFolder.getAbsolutePath() + File.separator + file.getName();
                File outputFile = com.teltevik.datamanager.utility.FileUtils.freeFile(new File(newPath));
                // The third argument to copyFile keeps the source's modification date on the copy.
                copyFiles(file, outputFile);
                // From here on the entity describes the copy, not the source, so the saved row and
                // the later process variable both point at the new location.
                inputFile.setFilePath(outputFile.getPath());
                inputFile.setFileName(outputFile.getName());
                inputFile.setRealStorePath(outputFile.getAbsolutePath());
                uploadFileManager.saveUploadFile(inputFile);
                results.add(inputFile);
                // One file audit row per copied file, linked to the entity saved just above.
                FileAuditEntity fileAuditEntity = new FileAuditEntity();
                fileAuditEntity.setCreateTime(new Date());
                fileAuditEntity.setFileDealMethod(FileAuditEntity.FileDealMethodEnum.UPLOAD.getValue());
                fileAuditEntity.setFileName(outputFile.getName());
                fileAuditEntity.setFilePath(outputFile.getPath());
                fileAuditEntity.setRealLocation(outputFile.getAbsolutePath());
                fileAuditEntity.setUploadFileEntity(inputFile);
                fileAuditEntityManager.save(fileAuditEntity);
                // Overwritten on each pass, so after the loop the audit description names only the
                // last file and the folder.
                userActivityMonitor.setDescription(inputFile.getFileName() + " 上传到了 " + outputFolder.getPath());
            }
            // Later tasks read the repointed entities under FILE_OUTPUT_RESULT; deleteOldFiles is
            // reached only after every copy and save in the loop has succeeded.
            execution.setVariable(ActivitiVariableNames.FILE_OUTPUT_RESULT, results);
            deleteFilesService.deleteOldFiles(results, execution, deleteoldfile);
        } catch (Exception ex) {
            // The error text goes to the TASK_ERROR_MESSAGE process variable and to the audit
            // description, and the exception is rethrown so the caller of execute still sees the
            // failure.
            logger.error(ex.getMessage(), ex);
            userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
            execution.setVariable(ActivitiVariableNames.TASK_ERROR_MESSAGE, ex.getMessage());
            userActivityMonitor.setDescription(ex.getMessage());
            throw ex;
        } finally {
            // Runs on success and on failure, so the audit record is saved either way, stamped
            // with the time the step ended.
            userActivityMonitor.setEndTime(new Date());
            userActivityMonitorManager.save(userActivityMonitor);
        }

    }

    /**
     * Text of the inputfile field for this execution; InputService decides how it selects the
     * files.
     */
    public String getInputFilePath(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(this.inputfile, execution);
    }

    public void setInputfile(Expression inputfile) {
        this.inputfile = inputfile;
    }

    private void copyFiles(File originalFile, File outputFile) throws Exception {
        FileUtils.copyFile(originalFile, outputFile, true);
    }

    public void setOutputfile(Expression outputfile) {
        this.outputfile = outputfile;
    }

    /**
     * Text of the outputfile field for this execution; an empty result makes execute fall back to
     * the system upload path.
     */
    public String getOutputFilePath(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(this.outputfile, execution);
    }

    public void setDeleteoldfile(Expression deleteoldfile) {
        this.deleteoldfile = deleteoldfile;
    }
}
