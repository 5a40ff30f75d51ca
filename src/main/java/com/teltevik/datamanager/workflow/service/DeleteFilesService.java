/*
 * Removes the previous on-disk version of uploaded files when a workflow step asks for it, and
 * records one audit log entry per run. The three-argument deleteOldFiles reads the deleteoldfile
 * field through isDeleteOldFile and, for a non-empty list, hands over to the two-argument version.
 * That version resolves the business key to an apply form for a user task or a service task
 * otherwise. For each upload it deletes the file of the earlier history entry and marks that entry
 * deleted. The audit entry is saved in a finally block, so it is written whether deletion succeeds
 * or fails.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
import com.teltevik.datamanager.utility.IpaddressUtils;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.FileAuditEntity;
import com.teltevik.datamanager.workflow.persistence.entity.ServiceTaskEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.FileAuditEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.ServiceTaskEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.Set;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.Expression;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DeleteFilesService {


    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Autowired
    InputService inputService;

    @Autowired
    ApplyFormManager applyFormManager;

    @Autowired
    ServiceTaskEntityManager serviceTaskEntityManager;

    @Autowired
    SystemAuditLogEntityManager systemAuditLogEntityManager;

    @Autowired
    FileAuditEntityManager fileAuditEntityManager;

    /**
     * Missing or empty text gives false. Otherwise Boolean.parseBoolean applies, so only "true" in
     * any letter case enables deletion; text such as "yes" or "1" gives false.
     */
    public boolean isDeleteOldFile(Expression deleteoldfile,DelegateExecution execution){
        String string = ExtensionFieldUtils.getTextValue(deleteoldfile,execution);
        if(!StringUtils.isEmpty(string)){
            return Boolean.parseBoolean(string);
        }
        return false;
    }

    public void deleteOldFiles(List<UploadFileEntity> uploadFiles,DelegateExecution execution,Expression deleteoldfile){
        if(isDeleteOldFile( deleteoldfile,execution)){
            if(uploadFiles!=null && !uploadFiles.isEmpty()){
                deleteOldFiles(uploadFiles,execution);
            }
        }
    }

    /**
     * The business key must be a numeric string. A parse failure, like any other exception here,
     * is logged and marks the audit entry as FAIL instead of propagating.
     */
    public void deleteOldFiles(List<UploadFileEntity> uploadFiles,DelegateExecution execution){
        SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
        try{
            String businessKey = execution.getProcessBusinessKey();
            boolean isUserTask = inputService.isUserTask(execution);
            // inputService.isUserTask decides which owner the audit entry is linked to, using the
            // same rule that picks input files.
            if(isUserTask){
                ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm( Long.parseLong(businessKey));
                userActivityMonitor.setApplyForm(applyFormEntity);
            }else{
                ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne( Long.parseLong(businessKey));
                userActivityMonitor.setServiceTask(serviceTaskEntity);
            }
            userActivityMonitor.setActionType(SystemAuditLogEntity.DELETE_FILE);
            userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
            userActivityMonitor.setBusinessKey(businessKey);
            for(UploadFileEntity uploadFileEntity:uploadFiles){
                Set<FileAuditEntity> historyFiles = uploadFileEntity.getFileHistory();
                // With fewer than two history entries there is no earlier version, so the upload
                // is left alone. Which entry counts as second-to-last follows the iteration order
                // of the set returned by getFileHistory.
                if(historyFiles.size()>=2){
                    // the second-to-last history entry is the previous version of the file
                    FileAuditEntity[] fileAuditEntityArray = historyFiles.toArray(new FileAuditEntity[0]);
                    FileAuditEntity fileAuditEntity = fileAuditEntityArray[fileAuditEntityArray.length-2];
                    // An entry already marked deleted is skipped, so a repeated run neither
                    // touches the disk again nor adds to the description.
                    if(fileAuditEntity.getDeleted()){
                        continue;
                    }else{
                        File file = new File( fileAuditEntity.getRealLocation());
                        // deleteQuietly does not throw when the file is missing, so the entry is
                        // still marked deleted and saved.
                        FileUtils.deleteQuietly(file);
                        fileAuditEntity.setDeleted(true);
                        fileAuditEntityManager.save(fileAuditEntity);
                        // Each deleted file appends its name, so the single audit entry lists
                        // every file removed in this run.
                        userActivityMonitor.setDescription(userActivityMonitor.getDescription()+" "+file.getName()+"已经被删除了。");
                    }
                }
            }
        }catch (Exception ex){
            logger.error(ex.getMessage(),ex);
            // Only the failure result is set here; a successful run leaves the result as the new
            // entity had it.
            userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
        }finally {
            // Running in finally means the end time is stamped and the entry saved even after an
            // exception.
            userActivityMonitor.setEndTime(new Date());
            systemAuditLogEntityManager.save(userActivityMonitor);
        }
    }
}
