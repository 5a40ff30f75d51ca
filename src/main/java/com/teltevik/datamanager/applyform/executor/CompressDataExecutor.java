/*
 * Activiti service-task delegate that compresses a process's input files and keeps their records
 * and the audit trail in step. execute links one audit record to either the apply form or the
 * service task named by the business key, then acts on the configured compress method. Only the
 * value "2" does work: each input file is compressed through compress, its upload record is
 * pointed at the output, a file-audit entry is added, and the list then goes to
 * DeleteFilesService. compress takes the output location from the field extension or, failing
 * that, the system compress path. A failure is written to the audit entry, to a process variable
 * and, for apply forms, to the form and the applicant's messages before being rethrown.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.compress.CompressService;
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
 * 数据加工压缩
 *
 */
@Component
public class CompressDataExecutor implements JavaDelegate{
	
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	
	
	   Expression inputfile;
	   
       /**
        * Target location for compressed output; when empty, compress falls back to
        * SystemConfigService.getCompressPath().
        */
       Expression outputfile;
       
       /**
        * Only the text "2" turns on isCreateNew in compress; any other value, empty included,
        * leaves it false.
        */
       Expression outputoption;
       
       /**
        * Read by getCompressType; an empty value raises ActivitiConfigureError inside execute's
        * try block, so it is still logged and audited as a failure.
        */
       Expression compressdatamethod;
     
       /**
        * Handed as the raw expression, together with the execution, to
        * DeleteFilesService.deleteOldFiles.
        */
       Expression deleteoldfile;
       
       @Autowired
       private ApplyFormManager applyFormManager;
       
       @Autowired
       private CompressService compressService;
       
       /**
        * Saves the SystemAuditLogEntity built by execute, once per call, in the finally block.
        */
       @Autowired
       private SystemAuditLogEntityManager userActivityMonitorManager; 
    
       @Autowired
       private FileAuditEntityManager fileAuditEntityManager;
       
       @Autowired
       private UploadFileManager uploadFileManager;
       
       @Autowired
       private SystemConfigService systemConfigService;

       @Autowired
       private  InputService inputService;
       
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
		logger.debug("CompressDataExecutor execute");
		
		String businessKey=execution.getProcessBusinessKey();
		// Decides what the business key identifies: an apply form for user-task processes,
		// otherwise a ServiceTaskEntity. Both paths parse it as a Long, so a non-numeric key
		// throws before the try and no audit record is saved.
		boolean isUserTask =  inputService.isUserTask(execution);
		// 审计日志记录
		SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
		// Stays null on the service-task path, which is what later skips the form update and user
		// message in the catch.
		ApplyFormEntity applyFormEntity = null;
		if(isUserTask){
			 applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
			userActivityMonitor.setApplyForm(applyFormEntity);
		}else{
			ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
			userActivityMonitor.setServiceTask(serviceTaskEntity);
		}		
		userActivityMonitor.setActionType(SystemAuditLogEntity.COMPRESS_DATA);
		userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
		userActivityMonitor.setBusinessKey(execution.getProcessBusinessKey());
		try {
			String compressType = getCompressType(execution);
			if(StringUtils.isEmpty(compressType)){
				throw new ActivitiConfigureError("压缩方式必须要配置");
			}
			// 方式1和方式3不做处理
			if(compressType.equals("1")){
				
			}else if (compressType.equals("2")) {
				String inputFile = getInputFilePath(execution);
				List<UploadFileEntity> uploadFiles = inputService.getInputFiles(execution, inputFile);


				// Files are handled one at a time; if one throws, the earlier ones are already
				// compressed with their records saved, and the rest are not touched.
				for(UploadFileEntity fileEntity : uploadFiles){
					String inputFileName = fileEntity.getRealStorePath();
					// Built from the original path before the entity is repointed, so
					// input.getName() below still names the source file.
					File input = new File(inputFileName);
					File outputFile = compress(execution, input,userActivityMonitor);
					
					// The upload record is repointed to the compressed file, so code that reads
					// this entity afterwards sees the output rather than the source.
					fileEntity.setFileName(outputFile.getName());
					fileEntity.setFilePath(outputFile.getPath());
					fileEntity.setRealStorePath(outputFile.getAbsolutePath());
					uploadFileManager.saveUploadFile(fileEntity);

					//更新文件审计信息,  创建文件审计信息
					FileAuditEntity fileAuditEntity = new  FileAuditEntity();
					fileAuditEntity.setCreateTime(new Date());
					// Each compressed file gets its own audit row tagged COMPRESS_GZ and linked to
					// the updated upload record.
					fileAuditEntity.setFileDealMethod(FileAuditEntity.FileDealMethodEnum.COMPRESS_GZ.getValue());
					fileAuditEntity.setFileName(outputFile.getName());
					fileAuditEntity.setFilePath(outputFile.getPath());
					fileAuditEntity.setRealLocation(outputFile.getAbsolutePath());
					fileAuditEntity.setUploadFileEntity(fileEntity);
					fileAuditEntityManager.save(fileAuditEntity);
					
					userActivityMonitor.setDescription(userActivityMonitor.getDescription() + "文件：" + input.getName() + " 压缩成功。");
					
				}
			

				// Reached only when every file in the list compressed without an exception.
				deleteFilesService.deleteOldFiles(uploadFiles, execution, deleteoldfile);
			}else if (compressType.equals("3")) {
			}
			

		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
			// Replaces the description with the exception message, dropping the per-file success
			// text appended so far.
			userActivityMonitor.setDescription(ex.getMessage());
			// Puts the failure text on the execution under TASK_ERROR_MESSAGE so it can be read
			// from the process variables.
			execution.setVariable(ActivitiVariableNames.TASK_ERROR_MESSAGE, ex.getMessage());
			if(applyFormEntity!=null){
				// Marks the form as ended in error and saves it before notifying the applicant,
				// addressed by their Activiti user id.
				applyFormEntity.setCurrentTaskId(TaskIdAndNames.ERROR_FINISH_TASK_ID);
				applyFormEntity.setErrorMessage(ex.getMessage());
				applyFormManager.save(applyFormEntity);
				//通知异常信息
				myMessageService.createMyMessage("system", applyFormEntity, "压缩失败，流程终止。", ex.getMessage(), applyFormEntity.getApplyUser().getActivitiUserId());
				
			}
			
			// Rethrown so the engine sees the service task fail; the finally block still stamps
			// the end time and saves the audit record as the exception leaves.
			throw ex;
		} finally {
			userActivityMonitor.setEndTime(new Date());
			userActivityMonitorManager.save(userActivityMonitor);
		}
	}

	public void setCompressdatamethod(Expression compressdatamethod) {
		this.compressdatamethod = compressdatamethod;
	}

	public String getOutputOptionString(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(outputoption, execution);
	}
	
	public String getOutputFilePath(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(outputfile, execution);
	}
	
	public String getInputFilePath(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(inputfile, execution);
	}
	
	public String getCompressType(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(compressdatamethod, execution);
	}
	
	/**
	 * Resolves the output target, compresses one file through CompressService and returns the File
	 * that service reports, which execute then treats as the output.
	 */
	public File compress(DelegateExecution execution,File inputFile,SystemAuditLogEntity userActivityMonitor) throws Exception{
		File outputFile = null;
		String configuredOutfile = getOutputFilePath(execution);
		
		// A configured outputfile takes priority; only an empty one falls back to the system-wide
		// compress path.
		if(!StringUtils.isEmpty(configuredOutfile)){
			outputFile = new File(configuredOutfile);
		}else{
			String operatePath =  systemConfigService.getCompressPath();
			outputFile = new File(operatePath);
		}
		
		
		boolean isCreateNew = false;
		// Example: outputoption "2" gives isCreateNew true, while "1", empty or unset gives false.
		// The option expression is evaluated twice on this line.
		if(!StringUtils.isEmpty(getOutputOptionString(execution))&&getOutputOptionString(execution).equals("2")){
			isCreateNew = true;

		}
		
		File  outputFilePath = compressService.compressFile(inputFile, outputFile, isCreateNew);
		// Appends to the shared audit record, so with several files the description grows per
		// file, alongside the sentence execute adds after each file.
		userActivityMonitor.setDescription(userActivityMonitor.getDescription() + "文件 " + inputFile.getName() + " 已经被压缩成GZIP格式,存放在了" + outputFilePath.getPath());
		return outputFilePath;
	}
	

	

	public void setInputfile(Expression inputfile) {
		this.inputfile = inputfile;
	}

	public void setOutputfile(Expression outputfile) {
		this.outputfile = outputfile;
	}

	public void setOutputoption(Expression outputoption) {
		this.outputoption = outputoption;
	}

	public void setDeleteoldfile(Expression deleteoldfile) {
		this.deleteoldfile = deleteoldfile;
	}
	

	       
	       
}
