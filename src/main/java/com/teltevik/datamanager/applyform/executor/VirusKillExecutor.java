/*
 * Scans a workflow step's input files through a virus scan service and decides whether the process
 * may continue. The business key is resolved to an apply form for user tasks or to a service task
 * otherwise, and that entity is attached to a SystemAuditLogEntity that is saved in finally. The
 * scan location comes from the servicelocation field or the system config. VirusKillService.scan
 * gets the inputs and an empty list, and any entries left in that list count as infected files.
 * With none the step returns normally; otherwise a dealoption of "1" deletes the infected files,
 * and any other value fails the step.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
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

@Component
public class VirusKillExecutor implements JavaDelegate {
    protected Logger logger = LoggerFactory.getLogger(this.getClass());
    Expression inputfile;
    Expression viruskillmethod;
    Expression servicelocation;
    Expression dealoption;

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
    public void execute(final DelegateExecution execution) throws Exception {
        logger.debug("VirusKillExecutor execute");
        // The business key must parse as a long; a key that does not will throw below, before the
        // try, so no audit record is saved for that run.
        String businessKey = execution.getProcessBusinessKey();
        boolean isUserTask = inputService.isUserTask(execution);
        SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
        ApplyFormEntity applyFormEntity = null;
        // Only the user-task path keeps applyFormEntity, which the catch block needs to close the
        // form and notify the applicant; for service tasks it stays null.
        if (isUserTask) {
            applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
            userActivityMonitor.setApplyForm(applyFormEntity);
        } else {
            ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
            userActivityMonitor.setServiceTask(serviceTaskEntity);
        }
        userActivityMonitor.setActionType(SystemAuditLogEntity.VIRUS_SCAN);
        userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
        userActivityMonitor.setBusinessKey(execution.getProcessBusinessKey());
        try {
            String serviceLocation = this.getServiceLocation(execution);
            // An empty field falls back to the system-wide scan service location.
            if (StringUtils.isEmpty(serviceLocation)) {
                serviceLocation = systemConfigService.getVirusKillServiceLocation();
            }
            List<UploadFileEntity> virusFiles = new ArrayList<UploadFileEntity>();
            List<UploadFileEntity> inputFiles = inputService.getInputFiles(execution, getInputFilePath(execution));
            // A null list and an empty list both fail the step before the scan service is called.
            if (inputFiles == null || inputFiles.isEmpty())
                throw new Exception("并没有可以扫描的文件，请检查流程配置。");
            // virusFiles is filled by the call; the returned text is used only to extend the
            // failure message when infections are found.
            String response = virusKillService.scan(serviceLocation, inputFiles, virusFiles);
            boolean isFoundVirus = false;
            if (!virusFiles.isEmpty()) {
                isFoundVirus = true;
            } else {
                // The no-virus description is set before the early return below, and the finally
                // block still saves the record on that path.
                userActivityMonitor.setDescription("对文件进行了扫描，并没有发现病毒");
            }
            if (!isFoundVirus) return;
            String dealMethod = getDealOption(execution);
            // Only the exact string "1" means delete and continue; null, empty or, for example,
            // "2" throws with the scanner response appended, and that exception goes through the
            // catch below like any other failure.
            if (StringUtils.isEmpty(dealMethod) || !dealMethod.equals("1")) {
                throw new Exception("发现病毒，流程终止。" + response);
            } else {
                // Only the infected files are passed for deletion, not the full input list.
                deleteFilesService.deleteOldFiles(virusFiles, execution);
            }
        } catch (Exception ex) {
            logger.error(ex.getMessage(), ex);
            userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
            userActivityMonitor.setDescription(ex.getMessage());
            // For a user task the form is moved to the virus end task id, given the error text and
            // saved, and the applicant gets a message sent as "system"; a service-task run records
            // the failure only in the audit log.
            if (applyFormEntity != null) {
                applyFormEntity.setCurrentTaskId(TaskIdAndNames.VIRUS_END_TASK_ID);
                applyFormEntity.setErrorMessage(ex.getMessage());
                applyFormManager.save(applyFormEntity);
                myMessageService.createMyMessage("system", applyFormEntity, "发现病毒，流程终止。", ex.getMessage(), applyFormEntity.getApplyUser().getActivitiUserId());
            }
            // Rethrown after this bookkeeping so the caller of execute still sees the failure.
            throw ex;
        } finally {
            // Reached on every outcome inside the try: a clean scan, deleted infections, or a
            // failure.
            userActivityMonitor.setEndTime(new Date());
            userActivityMonitorManager.save(userActivityMonitor);
        }
    }

    /**
     * Text of the dealoption field for this execution; execute compares it with "1".
     */
    public String getDealOption(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(this.dealoption, execution);
    }

    public String getServiceLocation(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(this.servicelocation, execution);
    }

    public String getInputFilePath(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(this.inputfile, execution);
    }

    /**
     * Evaluates the viruskillmethod field for this execution.
     */
    public String getViruskillMethod(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(this.viruskillmethod, execution);
    }

    public void setInputfile(Expression inputfile) {
        this.inputfile = inputfile;
    }

    /**
     * These return the raw expressions, while the get...(execution) methods above evaluate them
     * for an execution.
     */
    public Expression getViruskillmethod() {
        return viruskillmethod;
    }

    public Expression getServicelocation() {
        return servicelocation;
    }

    public Expression getDealoption() {
        return dealoption;
    }

    /**
     * Setters that fill the Expression fields read by the evaluating getters above.
     */
    public void setViruskillmethod(Expression viruskillmethod) {
        this.viruskillmethod = viruskillmethod;
    }

    public void setServicelocation(Expression servicelocation) {
        this.servicelocation = servicelocation;
    }

    public void setDealoption(Expression dealoption) {
        this.dealoption = dealoption;
    }
}
