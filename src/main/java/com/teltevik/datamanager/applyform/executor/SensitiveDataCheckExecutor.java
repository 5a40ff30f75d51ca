/*
 * Runs a keyword scan over a workflow step's input files and, depending on the configured deal
 * option, either lets the process continue with a notice or stops it. execute first builds one
 * audit-log entry, linked to the apply form when inputService reports a user task and to the
 * service task otherwise. It then scans every input file against the configured sensitive words
 * through CheckFile. Findings end the process only when the deal option is "2". Any failure marks
 * the apply form as finished in error, notifies the applicant and is rethrown, and the audit entry
 * is saved on both paths.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.sensitivedatacheck.CheckFile;
import com.teltevik.datamanager.sensitivedatacheck.FileInfoDTO;
import com.teltevik.datamanager.utility.IpaddressUtils;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.ServiceTaskEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.ServiceTaskEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;
import com.teltevik.datamanager.workflow.service.DeleteFilesService;
import com.teltevik.datamanager.workflow.service.InputService;
import com.teltevik.datamanager.workflow.service.MyMessageService;
import com.teltevik.datamanager.workflow.service.SystemConfigService;
import com.teltevik.datamanager.workflow.service.VirusKillService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.JavaDelegate;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 敏感数据检查
 */
@Component
public class SensitiveDataCheckExecutor implements org.activiti.engine.delegate.JavaDelegate {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * The Expression fields are filled from the task's field extensions in the process definition,
     * and the getters resolve their text per execution through ExtensionFieldUtils.getTextValue.
     */
    Expression inputfile;
    Expression sensitivedatacheckmethod;
    Expression servicelocation;
    Expression dealoption;
    Expression keywordfileno;
    @Autowired
    InputService inputService;
    @Autowired
    ApplyFormManager applyFormManager;
    @Autowired
    ServiceTaskEntityManager serviceTaskEntityManager;
    @Autowired
    SystemAuditLogEntityManager userActivityMonitorManager;
    @Autowired
    MyMessageService myMessageService;
    @Autowired
    SystemConfigService systemConfigService;
    @Autowired
    VirusKillService virusKillService;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    DeleteFilesService deleteFilesService;
    @Override
    public void execute(DelegateExecution execution) throws Exception {
        logger.debug("SensitiveDataCheckExecutor execute");
        // The business key must parse as a long on both branches. These lookups sit outside the
        // try, so a non-numeric key throws NumberFormatException before any audit row is written.
        String businessKey = execution.getProcessBusinessKey();
        boolean isUserTask = inputService.isUserTask(execution);
        SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
        // Stays null on the service-task path, which is what later limits form updates and
        // applicant messages to user tasks.
        ApplyFormEntity applyFormEntity = null;
        if (isUserTask) {
            //userTask
            applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
            userActivityMonitor.setApplyForm(applyFormEntity);
        } else {
            //serviceTask
            ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
            userActivityMonitor.setServiceTask(serviceTaskEntity);
        }
        userActivityMonitor.setActionType(SystemAuditLogEntity.SENSITIVE_DATA_CHECK);
        userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
        userActivityMonitor.setBusinessKey(execution.getProcessBusinessKey());
        try {
            // The file list comes from the path given in the inputfile field extension.
            List<UploadFileEntity> inputFiles = inputService.getInputFiles(execution, getInputFilePath(execution));
            // No files is treated as a process configuration error. It goes through the same catch
            // as the abort on findings.
            if (inputFiles == null || inputFiles.isEmpty()) {
                throw new Exception("并没有可以扫描的文件，请检查流程配置。");
            }
            String sensitiveWords = systemConfigService.getSensitiveWords();
            // When no sensitive words are configured, scanning is skipped entirely and the task
            // succeeds with no description set.
            if (!StringUtils.isEmpty(sensitiveWords)) {
                List<FileInfoDTO> list = new ArrayList<>();
                for (UploadFileEntity uploadFileEntity : inputFiles) {
                    // Findings from all files are pooled into one list, so the abort decision and
                    // the message cover every file together.
                    List<FileInfoDTO> fileInfoDTOS = CheckFile.checkFile(uploadFileEntity.getRealStorePath(), sensitiveWords);
                    list.addAll(fileInfoDTOS);
                }

                if (!list.isEmpty()) {
                    {
                        // isEmpty also covers null, so the equals call is only reached with text.
                        // Only "2" aborts; any other value, or none, lets the process continue.
                        String dealMethod = getDealOption(execution);
                        if (!StringUtils.isEmpty(dealMethod)) {
                            if (dealMethod.equals("2")) {
//                      abort process
                                throw new Exception("发现了敏感信息");
                            }
                        }
                    }
                    userActivityMonitor.setDescription("发现敏感信息，继续流程.");
                    // Only user tasks have a form and applicant, so service tasks record the
                    // finding in the audit entry alone.
                    if (applyFormEntity != null) {
                        myMessageService.createMyMessage("system", applyFormEntity, "发现敏感信息，流程继续。",
                                getMessage(list),
                                applyFormEntity.getApplyUser().getActivitiUserId());
                    }
                } else {
                    userActivityMonitor.setDescription("对文件进行了关键字扫描，并没有发现关键字");
                }
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
            userActivityMonitor.setDescription(ex.getMessage());
            // Stores the reason on the execution as TASK_ERROR_MESSAGE so that other parts of the
            // process can read why this step failed.
            execution.setVariable(ActivitiVariableNames.TASK_ERROR_MESSAGE, ex.getMessage());
            if (applyFormEntity != null) {
                // Moving the form to ERROR_FINISH_TASK_ID and saving it happens before the
                // rethrow, so the error state is persisted before the engine sees the failure.
                applyFormEntity.setCurrentTaskId(TaskIdAndNames.ERROR_FINISH_TASK_ID);
                applyFormEntity.setTaskName("敏感信息扫描");
                applyFormEntity.setErrorMessage("发现敏感信息，流程终止。" + ex.getMessage());
                applyFormManager.save(applyFormEntity);
                myMessageService.createMyMessage("system", applyFormEntity, "发现敏感信息，流程终止。",
                        ex.getMessage(), applyFormEntity.getApplyUser().getActivitiUserId());
            }
            // Rethrowing makes the failure reach the process engine instead of letting the process
            // continue.
            throw ex;
        } finally {
            // Runs on success and failure alike, so each execution that reaches the try leaves
            // exactly one audit row with an end time.
            userActivityMonitor.setEndTime(new Date());
            userActivityMonitorManager.save(userActivityMonitor);
        }
    }

    public String getDealOption(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(dealoption, execution);
    }

    public String getServiceLocation(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(servicelocation, execution);
    }

    public String getInputFilePath(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(inputfile, execution);
    }

    public String getSensitiveDataCheckMethod(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(sensitivedatacheckmethod, execution);
    }

    public void setInputfile(Expression inputfile) {
        this.inputfile = inputfile;
    }

    public Expression getSensitivedatacheckmethod() {
        return sensitivedatacheckmethod;
    }

    public Expression getKeywordfileno() {
        return keywordfileno;
    }

    public Expression getServicelocation() {
        return servicelocation;
    }

    public Expression getDealoption() {
        return dealoption;
    }

    public void setDealoption(Expression dealoption) {
        this.dealoption = dealoption;
    }

    /**
     * Joins the summaries of the findings one per line for the applicant's message. For example,
     * two findings with summaries A and B give "A\nB\n", and an empty list gives "".
     */
    public String getMessage(List<FileInfoDTO> infoFiles) {
        StringBuffer stringBuffer = new StringBuffer();
        for (FileInfoDTO fileInfo : infoFiles) {
            stringBuffer.append(fileInfo.getSummary());
            stringBuffer.append("\n");
        }
        return stringBuffer.toString();
    }

    public void setSensitivedatacheckmethod(Expression sensitivedatacheckmethod) {
        this.sensitivedatacheckmethod = sensitivedatacheckmethod;
    }

    public void setKeywordfileno(Expression keywordfileno) {
        this.keywordfileno = keywordfileno;
    }
}
