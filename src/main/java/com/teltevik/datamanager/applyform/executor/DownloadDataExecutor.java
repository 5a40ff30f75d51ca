/*
 * Copies a process's input files into an output folder as an Activiti service-task step and
 * records what it did. execute links a SERVER_DOWNLOAD_DATA audit log to the apply form or service
 * task named by the business key. It takes the folder from the outputfile field or the system
 * download path and copies each file InputService returns for the inputfile field. Each
 * UploadFileEntity is then repointed at its copy and saved with a DOWNLOAD file-audit row. The
 * list is published as FILE_OUTPUT_RESULT and passed to DeleteFilesService, and the single audit
 * log is saved in the finally block on success and failure.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.utility.IpaddressUtils;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.FileAuditEntity;
import com.teltevik.datamanager.workflow.persistence.entity.ServiceTaskEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.exception.ActivitiConfigureError;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.FileAuditEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.ServiceTaskEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.UploadFileManager;
import com.teltevik.datamanager.workflow.service.DeleteFilesService;
import com.teltevik.datamanager.workflow.service.InputService;
import com.teltevik.datamanager.workflow.service.MyMessageService;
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

@Component
public class DownloadDataExecutor implements JavaDelegate {
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	/**
	 * Field expression injected through the setter below from the task's field declarations; its
	 * text is handed to InputService to choose which files to copy.
	 */
	Expression inputfile;
	
	public void setInputfile(Expression inputfile) {
		this.inputfile = inputfile;	
	}
	
	/**
	 * Target folder expression; when it resolves to empty text, execute falls back to the system
	 * download path.
	 */
	Expression outputfile;
	
	public void setOutputfile(Expression outputfile) {
		this.outputfile = outputfile;	
	}
	
	/**
	 * Passed as is to DeleteFilesService.deleteOldFiles once every copy has been made and
	 * recorded.
	 */
	Expression deleteoldfile;
	
	public void setDeleteoldfile(Expression deleteoldfile) {
		this.deleteoldfile = deleteoldfile;	
	}
	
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
	ApplyFormManager applyFormManager;
	
	@Autowired
	ServiceTaskEntityManager serviceTaskEntityManager;
	
	@Autowired
	DeleteFilesService deleteFilesService;
	
	@Autowired
	MyMessageService myMessageService;
	
	@Autowired
	RuntimeService runtimeService;
	
    @Override
    public void execute(DelegateExecution execution) throws Exception {
        logger.debug("UploadDataExecutor execute");
        String businessKey = execution.getProcessBusinessKey();
        SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
        // The business key is read as an apply form id for user tasks and as a service task id
        // otherwise; Long.parseLong runs before the try, so a non-numeric key throws
        // NumberFormatException and no audit log is saved.
        boolean isUserTask = inputService.isUserTask(execution);
        // Stays null on the service-task path, which is how the catch block knows whether there is
        // an applicant to notify.
        ApplyFormEntity applyFormEntity = null;
        if(isUserTask) {
        	applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
        	userActivityMonitor.setApplyForm(applyFormEntity);
        }else {
        	ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
        	userActivityMonitor.setServiceTask(serviceTaskEntity);
        }
        userActivityMonitor.setActionType(SystemAuditLogEntity.SERVER_DOWNLOAD_DATA);
        userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
        userActivityMonitor.setBusinessKey(execution.getProcessBusinessKey());
        
        try {
        	String outputF = getOutputFilePath(execution);
        	File outputFolder = null;
        	if(!StringUtils.isEmpty(outputF)){
        		outputFolder = new File(outputF);
        	}
        	else {
        		//未配置输出目录时，使用系统配置中的下载目录
                String downloadFolderPath = systemConfigService.getDownloadFilesPath();
                // An empty download path is a configuration error; it is thrown inside the try, so
                // it is logged, saved as FAIL and ends the apply form like any other failure.
                if(StringUtils.isEmpty(downloadFolderPath)) {
                	throw new ActivitiConfigureError("系统下载的目录没有配置，请联系管理员");
                }
                outputFolder = new File(downloadFolderPath);
        	}
        	
        	if(outputFolder!=null) {
        		// Missing folders, parents included, are created before the first copy.
        		if(!outputFolder.exists()) {
        			outputFolder.mkdirs();
        		}
        	}
        	
        	
        	List<UploadFileEntity> inputFiles = inputService.getInputFiles(execution,getInputFilePath(execution));
        	// An empty input list is treated as an error rather than an empty success, so
        	// FILE_OUTPUT_RESULT is only set when at least one file was copied.
        	if(inputFiles.isEmpty()) {
        		throw new ActivitiConfigureError("系统错误，找不到可以下载的文件");
        	}
        	
        	List<UploadFileEntity> results = new ArrayList<UploadFileEntity>();
            for(UploadFileEntity inputFile: inputFiles) {
            	File file = new File(inputFile.getRealStorePath());
            	// The copy keeps the file name; a name already taken in the folder, e.g. by another
            	// input of the same name, gets "1" appended until it is free.
            	String newPath = outputFolder.getAbsolutePath() + File.separator +file.getName();
            	File outputFile = com.teltevik.datamanager.utility.FileUtils.freeFile(new File(newPath));
            	// Commons IO copy that also keeps the source's last-modified date on the copy.
            	copyFiles(file,outputFile);
            	// The same entity object is repointed at the copy and saved, so the stored upload
            	// record now names the new location; results holds these same objects.
            	inputFile.setFilePath(outputFile.getPath());
            	inputFile.setFileName(outputFile.getName());
            	inputFile.setRealStorePath(outputFile.getAbsolutePath());
            	
            	uploadFileManager.saveUploadFile(inputFile);
            	results.add(inputFile);
            	//todo:这里到底算是下载还是使用了？
            	FileAuditEntity fileAuditEntity = new FileAuditEntity();
				fileAuditEntity.setCreateTime(new Date());
				fileAuditEntity.setFileDealMethod(FileAuditEntity.FileDealMethodEnum.DOWNLOAD.getValue());
				fileAuditEntity.setFileName(outputFile.getName());
				fileAuditEntity.setFilePath(outputFile.getPath());
				fileAuditEntity.setRealLocation(outputFile.getAbsolutePath());
				fileAuditEntity.setUploadFileEntity(inputFile);
				fileAuditEntityManager.save(fileAuditEntity);
				
				// Overwritten on each pass, so the saved audit log describes only the last file
				// copied.
				userActivityMonitor.setDescription(inputFile.getFileName() + "下载到了 " + outputFolder.getPath());
            }
            
            // Published only after every file is copied and recorded; deletion of the old files
            // follows it, so an exception in any earlier copy or save skips deletion entirely.
            execution.setVariable(ActivitiVariableNames.FILE_OUTPUT_RESULT, results);
            
        	//删除之前的文件
            deleteFilesService.deleteOldFiles(inputFiles, execution, deleteoldfile);
        }
        catch(Exception ex) {
        	logger.error(ex.getMessage(),ex);
        	userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
        	userActivityMonitor.setDescription(ex.getMessage());
        	// The message is stored on the execution before the rethrow so it is readable from the
        	// process variables.
        	execution.setVariable(ActivitiVariableNames.TASK_ERROR_MESSAGE, ex.getMessage());
        	// Only user-task runs have an apply form; it is moved to the error-finish task id,
        	// saved, and its applicant, reached through getApplyUser, gets a system message
        	// carrying the exception text.
        	if(applyFormEntity!=null) {
        		//结束申请并通知申请人
        		applyFormEntity.setCurrentTaskId(TaskIdAndNames.ERROR_FINISH_TASK_ID);
        		applyFormManager.save(applyFormEntity);
        		myMessageService.createMyMessage("system", applyFormEntity, "下载失败，流程终止。", ex.getMessage() , applyFormEntity.getApplyUser().getActivitiUserId());
        	}

        	// Rethrown so the engine sees the task fail; the finally block still saves the FAIL
        	// audit entry.
        	throw ex;
        }
        finally {
        	userActivityMonitor.setEndTime(new Date());
        	userActivityMonitorManager.save(userActivityMonitor);
        }
    }
    
    /**
     * Resolves the field expression's text for this execution; execute handles the empty result
     * for the output path.
     */
    public String getInputFilePath(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(inputfile, execution);
    }
    
    private void copyFiles(File originalFile, File outputFile) throws Exception {
       FileUtils.copyFile(originalFile, outputFile,true);
	}
    
    public String getOutputFilePath(DelegateExecution execution) {
        return ExtensionFieldUtils.getTextValue(outputfile, execution);
    }

}
