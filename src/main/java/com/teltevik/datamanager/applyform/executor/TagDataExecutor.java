/*
 * Produces a tagged copy of each input file of an apply form in an output folder and points the
 * upload record at that copy. execute tags every file through TagService using the text tagMethod
 * plus the form id. Each success is logged as a FileAuditEntity, and the upload's stored path is
 * moved to the copy. A failure on one file is noted in the audit description and that file is
 * skipped. Errors outside per-file tagging mark the form as finished in error, message the
 * applicant and are rethrown. The audit entry is saved in a finally block in both cases.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.tag.TagService;
import com.teltevik.datamanager.utility.IpaddressUtils;
import com.teltevik.datamanager.utility.SetUtils;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.FileAuditEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.FileAuditEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.UploadFileManager;
import com.teltevik.datamanager.workflow.service.FileTagService;
import com.teltevik.datamanager.workflow.service.InputService;
import com.teltevik.datamanager.workflow.service.MyMessageService;
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.JavaDelegate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 标记数据
 *
 */
@Component
public class TagDataExecutor implements org.activiti.engine.delegate.JavaDelegate {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    @Autowired
    ApplyFormManager applyFormManager;
    @Value("#{APP_PROPERTIES['softwareSN']}")
    String softwareSN;
    /**
     * Prefix of the tag text passed to tagFile. For apply form 42 the text is "1042".
     */
    String tagMethod = "10";
    Expression inputfile;
    Expression outputfile;
    @Autowired
    SystemAuditLogEntityManager systemAuditLogEntityManager;
    @Autowired
    InputService inputService;
    @Autowired
    FileAuditEntityManager fileAuditEntityManager;
    @Autowired
    MyMessageService myMessageService;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    FileTagService fileTagService;
    @Autowired
    TagService tagService;
    @Autowired
    UploadFileManager uploadFileManager;
    @Autowired
    SystemConfigService systemConfigService;

    @Override
    public void execute(DelegateExecution execution) throws Exception {
        logger.debug("TagDataExecutor execute");
        String applyFormId = execution.getProcessBusinessKey();
        // This delegate assumes a user-task process: the business key is read as an apply form id,
        // and parsing happens before the try.
        ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(applyFormId));
        SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
        userActivityMonitor.setActionType(SystemAuditLogEntity.TAG_DATA);
        userActivityMonitor.setApplyForm(applyFormEntity);
        userActivityMonitor.setStartTime(new Date());
        userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
        userActivityMonitor.setBusinessKey(execution.getProcessBusinessKey());
        try {
            //标记文件
            //获取输入文件
            List<UploadFileEntity> inputFileList = inputService.getInputFiles(execution, getInputFilePath(execution));
//            标记
            //获取输出文件夹
            File outputFolder = getOutputFile(execution);
            if (outputFolder != null) {
                if (!outputFolder.exists()) {
                    outputFolder.mkdirs();
                }
            }
            for (UploadFileEntity uploadFile : inputFileList) {
                String fileName = uploadFile.getRealStorePath();
                File file = new File(fileName);
                // The result is not kept. toPath throws InvalidPathException for a path it cannot
                // convert, and that exception escapes to the outer catch, ending the whole task
                // instead of skipping this file.
                file.toPath();
                // The tagged copy keeps the input's file name; a name already taken, e.g. by
                // another input of the same name, gets "1" appended until it is free.
                File outputFile = com.teltevik.datamanager.utility.FileUtils.freeFile(new File(outputFolder + File.separator + file.getName()));
                // Per-file failures are contained here. The file is reported in the description
                // and skipped, with no audit record, and its stored path still points at the
                // untagged original.
                try {
                    tagService.tagFile(file, outputFile, tagMethod+applyFormId);
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                    userActivityMonitor.setDescription(
                            userActivityMonitor.getDescription() + "文件：" + uploadFile.getFileName() + " 标记失败。 " +
                                    ex.getMessage());
                    continue;
                }
                userActivityMonitor.setDescription(
                        userActivityMonitor.getDescription() + "文件：" + uploadFile.getFileName() + " 标记成功。 ");
                // Records the tagged copy with the TAG deal method and links it to its upload,
                // building the file's history.
                FileAuditEntity fileAuditEntity = new FileAuditEntity();
                fileAuditEntity.setCreateTime(new Date());
                fileAuditEntity.setFileDealMethod(FileAuditEntity.FileDealMethodEnum.TAG.getValue());
                fileAuditEntity.setFileName(outputFile.getName());
                fileAuditEntity.setFilePath(outputFile.getPath());
                fileAuditEntity.setRealLocation(outputFile.getAbsolutePath());
                fileAuditEntity.setUploadFileEntity(uploadFile);
                fileAuditEntityManager.save(fileAuditEntity);
                // Later reads of getRealStorePath on this upload record get the tagged copy
                // instead of the original.
                uploadFile.setRealStorePath(outputFile.getAbsolutePath());
                uploadFileManager.saveUploadFile(uploadFile);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            userActivityMonitor.setDescription(ex.getMessage());
            execution.setVariable(ActivitiVariableNames.TASK_ERROR_MESSAGE, ex.getMessage());
            if (applyFormEntity != null) {
                applyFormEntity.setCurrentTaskId(TaskIdAndNames.ERROR_FINISH_TASK_ID);
                applyFormManager.save(applyFormEntity);
                myMessageService.createMyMessage("system", applyFormEntity, "标记失败，流程终止。",
                        ex.getMessage(), applyFormEntity.getApplyUser().getActivitiUserId());
            }
            // Rethrowing after the form is saved lets the engine see the failure. The finally
            // block still writes the audit entry.
            throw ex;
        } finally {
            userActivityMonitor.setEndTime(new Date());
            systemAuditLogEntityManager.save(userActivityMonitor);
        }
    }

    /**
     * Builds "softwareSN|formId|uploadId|" and appends the id of the history entry returned by
     * SetUtils.getLastElement when there is one. For example, SN "S", form 7, upload 3 and last
     * history entry 12 give "S|7|3|12". With no history the result is "S|7|3|". An empty history
     * set is fine, but a null one is not checked.
     */
    private String getSignUp(UploadFileEntity uploadFileEntity) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(softwareSN).append("|");
        stringBuilder.append(uploadFileEntity.getApplyForm().getId()).append("|");
        stringBuilder.append(uploadFileEntity.getId()).append("|");
        Set<FileAuditEntity> historyFiles = uploadFileEntity.getFileHistory();
        if (historyFiles.size() > 0) {
            FileAuditEntity fileAuditEntity = SetUtils.getLastElement(historyFiles);
            stringBuilder.append(fileAuditEntity.getId());
        }
        return stringBuilder.toString();
    }

    public String getInputFilePath(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(inputfile, execution);
    }

    public void setInputfile(Expression inputfile) {
        this.inputfile = inputfile;
    }

    /**
     * Copies the file into the folder under its own name. The true argument makes commons-io keep
     * the original's last-modified date.
     */
    private void copyFiles(File originalFile, File outputFolder) throws Exception {
        FileUtils.copyFileToDirectory(originalFile, outputFolder, true);
    }

    public void setOutputfile(Expression outputfile) {
        this.outputfile = outputfile;
    }

    public String getOutputFilePath(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(outputfile, execution);
    }

    /**
     * Never returns null. For example, with no outputfile field and an empty tag directory
     * setting, the result is the relative folder "tag", which is resolved against the working
     * directory of the process.
     */
    private File getOutputFile(DelegateExecution execution) {
        String outputFilePath = getOutputFilePath(execution);
        if (!StringUtils.isEmpty(outputFilePath)) {
            //流程中设置了
            File outputFile = new File(outputFilePath);
            return outputFile;
        }
//        需要从系统参数中获取
        outputFilePath = systemConfigService.getTagDir();
        if (StringUtils.isEmpty(outputFilePath)) {
            outputFilePath = "tag";
        }
        return new File(outputFilePath);
    }
}
