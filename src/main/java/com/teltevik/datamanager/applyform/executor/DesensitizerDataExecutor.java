/*
 * Applies a configured desensitizing command to each input file through DesensitizerDataService.
 * It points each upload-file record at the result file and saves one file-audit row per file. For
 * apply-form flows, the form is first stamped with the running activity id. A null or empty input
 * list or an empty command fails the step. On failure the audit log is marked failed, the
 * applicant is messaged and the exception is rethrown, and the audit log is saved in every case;
 * unlike encryption, no process variable or form state is changed on error.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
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
import com.teltevik.datamanager.workflow.service.DesensitizerDataService;
import com.teltevik.datamanager.workflow.service.InputService;
import com.teltevik.datamanager.workflow.service.MyMessageService;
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

/**
 * 数据脱敏
 *
 */
@Component
public class DesensitizerDataExecutor implements JavaDelegate {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	/**
	 * Field-extension values injected through the setters; desensitizerno holds the command text
	 * handed to the service.
	 */
	Expression desensitizerno;
	Expression inputfile;
	Expression outputfile;
	Expression outputoption;
	@Autowired
	InputService inputService;
	@Autowired
	ApplyFormManager applyFormManager;
	@Autowired
	ServiceTaskEntityManager serviceTaskEntityManager;
	@Autowired
	DesensitizerDataService desensitizerDataService;
	@Autowired
	SystemAuditLogEntityManager userActivityMonitorManager;
	@Autowired
	MyMessageService myMessageService;
	@Autowired
	SystemConfigService systemConfigService;
	Expression deleteoldfile;
	@Autowired
	UploadFileManager uploadFileManager;
	@Autowired
	FileAuditEntityManager fileAuditEntityManager;

	@Autowired
	DeleteFilesService deleteFilesService;

	@Override
	public void execute(DelegateExecution execution) throws Exception {
		logger.debug("DesensitizerDataService execute");
		// Parsed as a number outside the try, so a non-numeric key fails before any audit log is
		// saved.
		String businessKey = execution.getProcessBusinessKey();
		boolean isUserTask = inputService.isUserTask(execution);
		SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
		ApplyFormEntity applyFormEntity = null;
		if (isUserTask) {
			applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey)); //业务主键跟申请表单的主键一致。
			userActivityMonitor.setApplyForm(applyFormEntity);
			// Saved before the try, so the form shows this step as current even if the work below
			// fails.
			applyFormEntity.setCurrentTaskId(execution.getCurrentActivityId());
			applyFormManager.save(applyFormEntity);
		} else {
			ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
			userActivityMonitor.setServiceTask(serviceTaskEntity);
		}
		userActivityMonitor.setActionType(SystemAuditLogEntity.DESENSITIVE_DATA);
		userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
		userActivityMonitor.setBusinessKey(execution.getProcessBusinessKey());

		try {

			// Files are resolved from the inputfile path text; a null or empty result stops the
			// step.
			List<UploadFileEntity> inputFiles = inputService.getInputFiles(execution, getInputFilePath(execution));
			if (inputFiles == null || inputFiles.isEmpty()) {
				throw new Exception("并没有可以扫描的文件，请检查流程配置。");
			}

			// The configured command text; empty means the step cannot run.
			String command = getDesensitizerno(execution);
			if (StringUtils.isEmpty(command)) {
				throw new Exception("没有配置脱敏命令");
			}

			boolean isCreateNew = ExtensionFieldUtils.isCreateNew(getOutputOptionString(execution));

			// May be null when neither the process nor the system configures a path; it is passed
			// to the service as is and, unlike encryption, not created here.
			File outputFile = getOutputFile(execution);

			for (UploadFileEntity uploadFileEntity : inputFiles) {
				File inputFile = new File(uploadFileEntity.getRealStorePath());
				if (!inputFile.exists()) {
					throw new ActivitiConfigureError(inputFile.getAbsolutePath() + " 并不存在");
				}
				// The service returns both a response text, appended to the audit description, and
				// the file it actually wrote.
				DesensitizerDataService.OutputFile response = desensitizerDataService.desensitive(command, inputFile, outputFile, isCreateNew);
				userActivityMonitor.setDescription(userActivityMonitor.getDescription() + response.response + " ");

				// the configured folder stays the output for the next input
				File resultFile = response.outputFile;
				// Unlike encryption, the file name is updated to the result's name as well as its
				// paths.
				uploadFileEntity.setFileName(resultFile.getName());
				uploadFileEntity.setFilePath(resultFile.getPath());
				uploadFileEntity.setRealStorePath(resultFile.getAbsolutePath());

				uploadFileManager.saveUploadFile(uploadFileEntity);

				// One audit row per file; no crypt key or IV is recorded for this method.
				FileAuditEntity fileAuditEntity = new FileAuditEntity();

				fileAuditEntity.setFileName(resultFile.getName());
				fileAuditEntity.setFilePath(resultFile.getPath());
				fileAuditEntity.setRealLocation(resultFile.getAbsolutePath());
				fileAuditEntity.setCreateTime(new Date());
				fileAuditEntity.setFileDealMethod(FileAuditEntity.FileDealMethodEnum.DESENSITIVE.getValue()); //脱敏

				String taskId = execution.getCurrentActivityId();
				fileAuditEntity.setTaskId(taskId);
				// The name always comes from DESENSITIZER_TASK_ID while the id is the running
				// activity.
				fileAuditEntity.setTaskName(TaskIdAndNames.taskIdNameMaps.get(TaskIdAndNames.DESENSITIZER_TASK_ID));

				fileAuditEntity.setUploadFileEntity(uploadFileEntity);

				fileAuditEntityManager.save(fileAuditEntity);


				userActivityMonitor.setDescription(userActivityMonitor.getDescription() + "文件：" + inputFile.getName() + " 加密成功。");

			}
			// Runs only after all files succeed; the deleteoldfile expression is passed through.
			deleteFilesService.deleteOldFiles(inputFiles,execution, deleteoldfile);

		} catch (Exception ex) {
			logger.error(ex.getMessage(), ex);
			userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
			// Replaces the accumulated per-file notes with the exception message.
			userActivityMonitor.setDescription(ex.getMessage());
			// Only apply-form flows notify the applicant.
			if (applyFormEntity != null) {
				myMessageService.createMyMessage("system", applyFormEntity, "脱敏失败，流程终止。", ex.getMessage(), applyFormEntity.getApplyUser().getActivitiUserId());
			}
			// Rethrown so the caller of execute sees the failure.
			throw ex;

		} finally {
			// Stamps the end time and saves the audit log on both paths.
			userActivityMonitor.setEndTime(new Date());
			userActivityMonitorManager.save(userActivityMonitor);
		}


	}


	public void setDesensitizerno(Expression desensitizerno) {
		this.desensitizerno = desensitizerno;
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

	public String getInputFilePath(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(inputfile, execution);
	}

	public String getDesensitizerno(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(desensitizerno, execution);
	}


	public String getOutputFilePath(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(outputfile, execution);
	}

	public String getOutputOptionString(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(outputoption, execution);
	}

	/**
	 * 得到输出文件目录，如果流程配置了就按配置的，否则使用系统的脱敏路径配置
	 */
	private File getOutputFile(DelegateExecution execution) {
		// The process-configured folder wins; otherwise the system desensitive path is read, and
		// read again to build the File.
		String outputFilePath = getOutputFilePath(execution);
		if (StringUtils.isEmpty(outputFilePath)) {
			//流程没有配置文件保存的目录，看系统配置有没有
			String configuredPath = systemConfigService.getDesensitivePath();
			if (StringUtils.isEmpty(configuredPath)) {
				// Neither source configured: null is returned and reaches the service unchanged.
				return null;
			}

			File outputFile = new File(systemConfigService.getDesensitivePath());
			return outputFile;
		} else {
			File outputFile = new File(outputFilePath);
			return outputFile;
		}

	}

	public void setDeleteoldfile(Expression deleteoldfile) {
		this.deleteoldfile = deleteoldfile;
	}
}
