/*
 * Gzip-compresses a process's input files as an Activiti service-task step and records the result.
 * execute ties a COMPRESS_DATA audit log to the apply form or service task named by the business
 * key, then reads the compressdatamethod field. With the value "2" it compresses each file
 * InputService returns for the inputfile field through compress, then repoints and saves each
 * UploadFileEntity at the output with a COMPRESS_GZ file-audit row. Finally it passes the list to
 * DeleteFilesService. compress takes the target from the outputfile field or the system compress
 * path, and the create-new flag from outputoption.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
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
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.File;
import java.util.Date;
import java.util.List;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.JavaDelegate;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ReceiveDataExecutor implements JavaDelegate {

	protected Logger logger = LoggerFactory.getLogger(getClass());

	Expression inputfile; // 输入文件

	Expression outputfile;// 输出文件

	Expression outputoption;// 输出选项类型

	Expression compressdatamethod; // 压缩方法

    /**
     * Handed to DeleteFilesService.deleteOldFiles together with the entities after they have been
     * repointed at their compressed files.
     */
    Expression deleteoldfile; 
    
	@Autowired
	private ApplyFormManager applyFormManager;
	
	@Autowired
	private CompressService compressService;
	
	@Autowired
	private SystemAuditLogEntityManager userActivityMonitorManager;
	
	@Autowired
	private FileAuditEntityManager fileAuditEntityManager;
	
	@Autowired
	private UploadFileManager uploadFileManager;
	
	@Autowired
	private SystemConfigService systemConfigService;
	
	@Autowired
	private InputService inputService;
	
	@Autowired
	ServiceTaskEntityManager serviceTaskEntityManager;
	
	@Autowired
	DeleteFilesService deleteFilesService;

	@Override
	public void execute(DelegateExecution execution) throws Exception {
		logger.debug("CompressDataExecutor execute");

		String businessKey = execution.getProcessBusinessKey();
		// User tasks key an apply form and other tasks a service task; Long.parseLong runs outside
		// the try, so a non-numeric key throws before any audit log is saved.
		boolean isUserTask = inputService.isUserTask(execution);
		SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
		if(isUserTask) {
			ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
			userActivityMonitor.setApplyForm(applyFormEntity);
		}
		else {
			ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
			userActivityMonitor.setServiceTask(serviceTaskEntity);
		}
		userActivityMonitor.setActionType(SystemAuditLogEntity.COMPRESS_DATA);
		userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
		userActivityMonitor.setBusinessKey(execution.getProcessBusinessKey());

		try {
			
			String compressType = getCompressType(execution);
			// A missing method is a configuration error raised inside the try, so it is logged and
			// saved as FAIL.
			if(StringUtils.isEmpty(compressType)) {
				throw new ActivitiConfigureError("压缩方式必须要配置");
			}
			else if(compressType.equals("1")) {//文件夹
				//TODO：文件夹转成zip文件
			}
			else if(compressType.equals("2")) {//文件
				//先找到文件
				String inputFile = getInputFilePath(execution);
				// The text of the inputfile field selects which upload records are compressed.
				List<UploadFileEntity> uploadFiles = inputService.getInputFiles(execution, inputFile);
				//压缩成gz文件
				for(UploadFileEntity fileEntity: uploadFiles) {
					String inputFileName = fileEntity.getRealStorePath();
					File input = new File(inputFileName);
					// compress appends its own message to the log description, and the loop
					// appends a second one for the same file further down.
					File outputFile = compress(execution, input, userActivityMonitor);
					// The entity is changed to describe the compressed file and then saved, so the
					// stored upload record points at the output rather than the source.
					fileEntity.setFileName(outputFile.getName());
					fileEntity.setFilePath(outputFile.getPath());
					fileEntity.setRealStorePath(outputFile.getAbsolutePath());
					//保存使用了哪些文件
					uploadFileManager.saveUploadFile(fileEntity);
					//保存用户使用的是哪些文件的审计日志
					FileAuditEntity fileAuditEntity = new FileAuditEntity();
					fileAuditEntity.setCreateTime(new Date());
					fileAuditEntity.setFileDealMethod(FileAuditEntity.FileDealMethodEnum.COMPRESS_GZ.getValue());
					fileAuditEntity.setFileName(outputFile.getName());
					fileAuditEntity.setFilePath(outputFile.getPath());
					fileAuditEntity.setRealLocation(outputFile.getAbsolutePath());
					fileAuditEntity.setUploadFileEntity(fileEntity);
					fileAuditEntityManager.save(fileAuditEntity);
					
					userActivityMonitor.setDescription(userActivityMonitor.getDescription() + "文件："+input.getName()+" 压缩成功。");
				}
				
	        	//删除之前的文件
	            deleteFilesService.deleteOldFiles(uploadFiles, execution, deleteoldfile);
				
			}
			else if(compressType.equals("3")) {//批量文件
				//TODO:是否一个一个文件上传还是读文件夹？若多个文件压缩成一个呢？
			}
			

		} catch (Exception ex) {
			logger.error(ex.getMessage(),ex);
			userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
			// Rethrown after marking FAIL so the engine sees the failure; the description keeps
			// whatever earlier files appended, and the finally block saves it.
			throw ex;
		}
		finally {
			userActivityMonitor.setEndTime(new Date());
			userActivityMonitorManager.save(userActivityMonitor);
		}

	}

	/**
	 * Setters through which the task's field declarations are injected; compressdatamethod decides
	 * which branch execute takes.
	 */
	public void setCompressdatamethod(Expression compressdatamethod) {
		this.compressdatamethod = compressdatamethod;
	}
	
	/**
	 * Resolves the outputoption field's text; compress compares it against "2".
	 */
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
	 * 
	 * @param execution
	 * @param inputFile
	 * @param userActivityMonitor
	 * @return 压缩完的文件
	 * @throws Exception
	 */
	public File compress(DelegateExecution execution, File inputFile, SystemAuditLogEntity userActivityMonitor) throws Exception {
		File outputFile = null;
		
		// A configured outputfile wins; with none, the system compress path from
		// SystemConfigService becomes the target passed to compressService.
		String configuredOutfile = getOutputFilePath(execution);
		if(!StringUtils.isEmpty(configuredOutfile)) {
			outputFile = new File(configuredOutfile);
		}
		else {
			outputFile = new File(systemConfigService.getCompressPath());
		}
		
		boolean isCreateNew =false;
		//输出选项为"2"时生成新文件
		if(!StringUtils.isEmpty(getOutputOptionString(execution)) 
				&& getOutputOptionString(execution).equals("2")) {
			isCreateNew = true;
		}
		// The file returned by compressFile, not the configured target, is what execute records on
		// the entity and the audit row.
		File outputFilePath = compressService.compressFile(inputFile,outputFile,isCreateNew);
		userActivityMonitor.setDescription(userActivityMonitor.getDescription()  + "文件 "+inputFile.getName()+" 已经被压缩成GZIP格式,存放在了"+outputFilePath.getPath());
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
