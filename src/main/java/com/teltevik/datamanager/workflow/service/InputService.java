/*
 * Decides which files a workflow step works on. getInputFiles uses a configured path first, either
 * a single file or each entry of a directory, and wraps each one in a new UploadFileEntity.
 * Without a path, it takes the uploads of the apply form or service task named by the business
 * key. If there are none, it falls back to the FILE_OUTPUT_RESULT process variable. isUserTask
 * chooses between apply form and service task, and getUploadFileEntity links each new entity to
 * that same owner.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.BusinessProcess;
import com.teltevik.datamanager.workflow.persistence.entity.ServiceTaskEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.exception.ActivitiConfigureError;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.ServiceTaskEntityManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.delegate.DelegateExecution;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class InputService {

    @Autowired
    ApplyFormManager applyFormManager;

    @Autowired
    ServiceTaskEntityManager serviceTaskEntityManager;

    /**
     * A configured path takes priority and returns at once, even when a directory is empty. A path
     * that does not exist throws ActivitiConfigureError instead of falling back to the uploaded
     * files.
     */
    public List<UploadFileEntity> getInputFiles(DelegateExecution execution,String inputFile)throws Exception {
        List<UploadFileEntity> resultList = new ArrayList<>();
        if (!StringUtils.isEmpty(inputFile)) {
            File file = new File(inputFile);
            if (!file.exists()) {
                throw new ActivitiConfigureError("系统配置错误，找不到这个文件：" + inputFile);
            } else {
                if (file.isDirectory()) {
                    // listFiles does not descend into subdirectories; a subdirectory is itself
                    // wrapped as one entry.
                    File files[] = file.listFiles();
                    for (File f : files) {
                        resultList.add(getUploadFileEntity(f, execution));
                    }
                } else {
                    resultList.add(getUploadFileEntity(file, execution));
                }
            }
            return resultList;
        }
        // From here on the business key must be a numeric string, since it is parsed as the
        // owner's id.
        String businessKey = execution.getProcessBusinessKey();
        if (isUserTask(execution)) {
            ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
            resultList.addAll(applyFormEntity.getUploadedFiles());
        } else {
            ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
            resultList.addAll(serviceTaskEntity.getUploadedFiles());
        }
        // fall back to the output of a previous task
        if(resultList.isEmpty()){
            // Two shapes are accepted: a single path string, or a list mixing path strings and
            // UploadFileEntity objects. Any other value or element type is ignored, which leaves
            // the result empty.
            Object result = execution.getVariable(ActivitiVariableNames.FILE_OUTPUT_RESULT);
            if(result!=null){
                if(result instanceof String){
                    resultList.add(getUploadFileEntity(new File((String)result), execution));
                }else if(result instanceof List){
                    List objs = (List) result;
                    for(Object obj:objs){
                        if(obj instanceof String){
                            resultList.add(getUploadFileEntity(new File((String)obj), execution));
                        }else if(obj instanceof UploadFileEntity){
                            resultList.add((UploadFileEntity)obj);
                        }
                    }
                }
            }
        }
        return resultList;
    }


    /**
     * Builds the entity without saving it. The current and original name, path and real store path
     * are set to the same values taken from the file. File.length() gives 0 for a file that does
     * not exist. Each call also looks up the owning apply form or service task by business key.
     */
    public UploadFileEntity getUploadFileEntity(File file,DelegateExecution execution) {
        UploadFileEntity uploadFileEntity = new UploadFileEntity();
        String businessKey = execution.getProcessBusinessKey();
        uploadFileEntity.setBusinessKey(businessKey);
        uploadFileEntity.setFileName(file.getName());
        uploadFileEntity.setFileLength(file.length());
        uploadFileEntity.setFilePath(file.getPath());
        uploadFileEntity.setFileDescritpon("由系统创建");
        uploadFileEntity.setRealStorePath(file.getAbsolutePath());
        uploadFileEntity.setOriginalFileName(file.getName());
        uploadFileEntity.setOriginalFilePath(file.getPath());
        uploadFileEntity.setOriginalRealStorePath(file.getAbsolutePath());
        if (isUserTask(execution)) {
            ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
            uploadFileEntity.setApplyForm(applyFormEntity);
        } else {
            ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
            uploadFileEntity.setServiceTaskEntity(serviceTaskEntity);
        }
        return uploadFileEntity;
    }

    // a missing service type counts as a user task
    public  boolean isUserTask(DelegateExecution execution){
        Object obj = execution.getVariable(ActivitiVariableNames.SERVICE_TYPE);
        // The variable is cast to int, so it must hold an Integer. Any value other than
        // USER_PROCESS means a service task.
        if(obj!=null && (int)obj!=BusinessProcess.USER_PROCESS){
            return false;
        }
        return true;
    }
}
