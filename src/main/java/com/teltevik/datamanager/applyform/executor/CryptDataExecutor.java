/*
 * Encrypts every input file of a workflow step with 3DES and writes each result into an output
 * folder. It points each upload-file record at the encrypted copy and adds one file-audit row per
 * file. The process business key is parsed as a number and linked on the system audit log to an
 * apply form for user-task flows, or to a service task record otherwise. The encryption method
 * comes from an injected expression, and any value other than 3DES ends in a configuration error.
 * On any exception the audit log is marked failed, the error is copied into a process variable and
 * the applicant is messaged before the exception is rethrown, and the audit log is saved in every
 * case.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.applyform.constants.CryptMethod;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.crypt.Crypt3desService;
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
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.JavaDelegate;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * 流程文件加密
 *
 */
@Component
public class CryptDataExecutor implements JavaDelegate {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	@Autowired
	ApplyFormManager applyFormManager;
	@Autowired
	Crypt3desService crypt3desService;
	@Autowired
	SystemAuditLogEntityManager userActivityMonitorManager;

	@Autowired
	TaskService taskService;
	@Autowired
	UploadFileManager uploadFileManager;
	@Autowired
	FileAuditEntityManager fileAuditEntityManager;

	/**
	 * Field-extension values from the process definition, injected through the setters below;
	 * apart from cryptmethod they are read as text through ExtensionFieldUtils.getTextValue.
	 */
	Expression cryptmethod;
	Expression cryptmethodargs;
	Expression inputfile;
	Expression outputfile;
	Expression outputoption;
	Expression deleteoldfile;

	@Autowired
	SystemConfigService systemConfigService;

	@Autowired
	InputService inputService;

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
		logger.debug("CryptDataExecution execute");
		// Parsed with Long.parseLong outside the try, so a non-numeric key throws before any audit
		// log is saved.
		String businessKey = execution.getProcessBusinessKey();
		SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
		boolean isUserTask = inputService.isUserTask(execution);
		ApplyFormEntity applyFormEntity = null;
		if (isUserTask) {
			applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey)); //业务主键跟申请表单的主键一致。
			userActivityMonitor.setApplyForm(applyFormEntity);

		} else {
			ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
			userActivityMonitor.setServiceTask(serviceTaskEntity);

		}
		userActivityMonitor.setActionType(SystemAuditLogEntity.DATA_CRYPT);
		// The start time is stamped before any work and the end time in the finally block, so the
		// pair covers failed attempts too.
		userActivityMonitor.setStartTime(new Date());

		userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
		userActivityMonitor.setBusinessKey(execution.getProcessBusinessKey());
		try {

			// A value that is not a String, or is an empty String, stops the step with a
			// configuration error that the catch block below records.
			Object obj = cryptmethod.getValue(execution);
			if (!(obj instanceof String)) {
				throw new ActivitiConfigureError("加密方式必须要配置");
			}
			String cryptmethodExpression = (String) obj;
			if (StringUtils.isEmpty(cryptmethodExpression)) {
				throw new ActivitiConfigureError("加密方式必须要配置");
			}
			if (null != cryptmethodargs) { //加密参数为非必选项
				obj = cryptmethodargs.getValue(execution);
				if (obj instanceof String) {
					String s = (String) obj;
				}
			}
			// Derived from the outputoption text and passed unchanged to cryptFile for every file.
			boolean isCreateNew = ExtensionFieldUtils.isCreateNew(getOutputOptionString(execution));

			// Uses the process-configured path if present, else the system crypt path; the folder
			// and its parents are created when absent.
			File outputFolder = getOutputFile(execution);

			if (!outputFolder.exists()) {
				outputFolder.mkdirs();
			}
			// Case-insensitive match against CryptMethod.C_3DES.
			if (cryptmethodExpression.equalsIgnoreCase(CryptMethod.C_3DES)) { //暂时只支持此加密方法

				//从前一个任务中获取文件路径
				String inputFilePath = getInputFilePath(execution);

				// Each listed file must exist on disk; the first missing one aborts the step, and
				// records already updated earlier in the loop keep their new paths.
				List<UploadFileEntity> inputFiles = inputService.getInputFiles(execution, inputFilePath);
				for (UploadFileEntity uploadFileEntity : inputFiles) {
					File inputFile = new File(uploadFileEntity.getRealStorePath());
					if (!inputFile.exists()) {
						throw new ActivitiConfigureError(inputFile.getAbsolutePath() + " 并不存在");
					}

					// The encrypted file keeps the input's name inside the output folder.
					File outputFile = new File(outputFolder.getAbsolutePath() + File.separator + inputFile.getName());
					String configuredOutputFilePath = getOutputFilePath(execution);
					// 配置的输出路径是目录（getOutputFile），加密文件直接写在其中
					if (!StringUtils.isEmpty(configuredOutputFilePath)) {
						if (outputFile.exists()) { //文件已经存在。
							if (getOutputOptionString(execution).equals("1")) { //覆盖
								outputFile.delete();
							} else {
								outputFile = new File(outputFile.getAbsolutePath() + "1");
							}

						}
					}
					// Later records use the file returned here rather than the requested
					// outputFile.
					File filePathName = crypt3desService.cryptFile(inputFile, outputFile, isCreateNew);

					uploadFileEntity.setFileName(uploadFileEntity.getFileName());
					// The upload record now points at the encrypted copy, so later reads of this
					// record get the encrypted file; the stored file name is left as it was.
					uploadFileEntity.setFilePath(filePathName.getPath());
					uploadFileEntity.setRealStorePath(filePathName.getAbsolutePath());

					uploadFileManager.saveUploadFile(uploadFileEntity);

					// One audit row per file, linking the output location, method, the service's
					// encoded key bytes and IV to the upload record.
					FileAuditEntity fileAuditEntity = new FileAuditEntity();
					fileAuditEntity.setFileName(filePathName.getName());
					fileAuditEntity.setFilePath(filePathName.getPath());
					fileAuditEntity.setRealLocation(filePathName.getAbsolutePath());
					fileAuditEntity.setCreateTime(new Date());

					fileAuditEntity.setFileDealMethod(FileAuditEntity.FileDealMethodEnum.CRYPT_3DES.getValue());
					fileAuditEntity.setCryptMethod(CryptMethod.C_3DES);
					fileAuditEntity.setCryptKey(crypt3desService.getSecretKey().getEncoded());
					fileAuditEntity.setKey1(crypt3desService.getIV());

					String taskId = execution.getCurrentActivityId();
					fileAuditEntity.setTaskId(taskId);
					// The task id comes from the running activity, but the name is always the one
					// mapped to CRYPT_TASK_ID.
					fileAuditEntity.setTaskName(TaskIdAndNames.taskIdNameMaps.get(TaskIdAndNames.CRYPT_TASK_ID));

					fileAuditEntity.setUploadFileEntity(uploadFileEntity);

					fileAuditEntityManager.save(fileAuditEntity);


					// Success notes accumulate, one per file, in the audit description.
					userActivityMonitor.setDescription(userActivityMonitor.getDescription() + "文件：" + inputFile.getName() + " 加密成功。");

				}

				// Runs only after every file is encrypted, so a failure inside the loop leaves the
				// inputs untouched; the deleteoldfile expression is passed through to the service.
				deleteFilesService.deleteOldFiles(inputFiles, execution, deleteoldfile);
			} else {
				throw new ActivitiConfigureError("此种加密方式目前不支持");
			}
		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			// Replaces the accumulated per-file notes with the failure reason.
			userActivityMonitor.setDescription("失败原因：" + ex.getMessage());

			userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);

			// Exposes the error text to the rest of the process.
			execution.setVariable(ActivitiVariableNames.TASK_ERROR_MESSAGE,ex.getMessage());

			// Apply-form flows only: the form is moved to ERROR_FINISH_TASK_ID, saved with the
			// error, and the applicant gets a message.
			if(applyFormEntity!=null) {
				applyFormEntity.setCurrentTaskId(TaskIdAndNames.ERROR_FINISH_TASK_ID);
				applyFormEntity.setErrorMessage(ex.getMessage());
				applyFormManager.save(applyFormEntity);
				//发送消息给申请人
				myMessageService.createMyMessage("system", applyFormEntity, "加密失败，流程终止。", ex.getMessage(), applyFormEntity.getApplyUser().getActivitiUserId());
			}

			// Rethrown after the bookkeeping so the caller of execute still sees the failure.
			throw ex;
		} finally {
			// Runs on success and failure, so every attempt leaves one saved audit log.
			userActivityMonitor.setEndTime(new Date());
			userActivityMonitorManager.save(userActivityMonitor);
		}


	}

	public void setCryptmethod(Expression cryptmethod) {
		this.cryptmethod = cryptmethod;
	}

	public void setCryptmethodargs(Expression cryptmethodargs) {
		this.cryptmethodargs = cryptmethodargs;
	}

	public String getInputFilePath(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(inputfile, execution);
	}

	public String getOutputFilePath(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(outputfile, execution);
	}

	public String getOutputOptionString(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(outputoption, execution);
	}

	/**
	 * Resolves the output folder on each call from the outputfile expression, falling back to the
	 * system crypt path when that text is empty.
	 */
	private File getOutputFile(DelegateExecution execution) {
		//如果流程配置了输出目录就使用它，如果没有配置为获取系统配置的路径
		String outputFilePath = getOutputFilePath(execution);
		if (StringUtils.isEmpty(outputFilePath)) {
			File outputFile = new File(systemConfigService.getCryptPath());
			return outputFile;
		} else {
			File outputFile = new File(outputFilePath);
			return outputFile;
		}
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
