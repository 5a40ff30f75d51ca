/*
 * Activiti service-task delegate that sets up recurring deletion of a process's input files
 * instead of deleting them at once. execute reads the cron expression and input path from field
 * extensions, resolves the file records through InputService, and hands an inner DeleteTask to the
 * shared ThreadPoolTaskScheduler. On each cron firing the task reloads the service task named by
 * the business key. While that task stays active and running, it removes each file from disk,
 * marks and saves its upload record, and writes an audit entry; otherwise it cancels its own
 * schedule. execute returns as soon as the schedule is registered, so the process goes on without
 * waiting for any deletion.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.activiti.util.ExtensionFieldUtils;
import com.teltevik.datamanager.utility.IpaddressUtils;
import com.teltevik.datamanager.workflow.persistence.entity.ServiceTaskEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.exception.ActivitiConfigureError;
import com.teltevik.datamanager.workflow.persistence.manager.BusinessProcessManager;
import com.teltevik.datamanager.workflow.persistence.manager.ServiceTaskEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.UploadFileManager;
import com.teltevik.datamanager.workflow.service.InputService;

import java.io.File;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.delegate.JavaDelegate;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskScheduler;
import org.springframework.scheduling.support.CronTrigger;
import org.springframework.stereotype.Component;

@Component
public class CleanDataExecutor implements JavaDelegate{
	protected Logger logger = LoggerFactory.getLogger(this.getClass());

	
	@Autowired
	SystemAuditLogEntityManager systemAuditLogEntityManager;
	
	
	/**
	 * Field-extension expression for the input location, set by setInputfile and resolved against
	 * the current execution in getInputFilePath.
	 */
	Expression inputfile;
	
	/**
	 * Field-extension expression for the schedule; Spring cron strings have six fields with
	 * seconds first, so "0 0 2 * * ?" would fire daily at 02:00:00.
	 */
	Expression cleancycle;
	
	@Autowired
	ThreadPoolTaskScheduler threadPoolTaskScheduler;
	
	@Autowired
	RuntimeService runtimeService;
	
	@Autowired
	RepositoryService repositoryService;
	
	@Autowired
	BusinessProcessManager businessProcessManager;

	@Autowired
	ServiceTaskEntityManager serviceTaskEntityManager;
	
	
		
	@Autowired
	InputService inputService;
	
	@Autowired
	UploadFileManager uploadFileManager;

	@Override
	public void execute(DelegateExecution execution) throws Exception {
		
		logger.debug("CleanDataExecutor execute");
		
		String schedularTime = getCleancycle(execution);
		
		// An unset cycle stops the delegate before any files are looked up or scheduled, and no
		// audit record is written on this path.
		if(StringUtils.isEmpty(schedularTime)){
			throw new ActivitiConfigureError("清理周期必须配置");
		}
		// CronTrigger parses the expression here, so a malformed value throws
		// IllegalArgumentException from execute rather than later on a scheduler thread.
		CronTrigger cronTrigger = new  CronTrigger(schedularTime);
		
		String input = getInputFilePath(execution);
		
		List<UploadFileEntity> inputFiles = inputService.getInputFiles(execution, input);
		
		
		// The file list is captured now, and every later firing works on these same entities
		// rather than looking them up again. Each task keeps its own schedule, to cancel only that.
		DeleteTask deleteTask = new DeleteTask(inputFiles,execution.getProcessDefinitionId(),execution.getProcessBusinessKey());
		deleteTask.scheduledFuture = threadPoolTaskScheduler.schedule(deleteTask, cronTrigger);
	}
	
	/**
	 * Non-static inner class, so each firing reaches the enclosing bean's serviceTaskEntityManager
	 * and cleanData; execute creates one instance per call.
	 */
	class DeleteTask implements Runnable{

		private String definationId;
		
		private String businessKey;
		
		private List<UploadFileEntity> files;
		
		/**
		 * Assigned by execute right after schedule returns; run checks it for null before
		 * cancelling.
		 */
		ScheduledFuture scheduledFuture;
		
	   	public DeleteTask(List<UploadFileEntity> files, String definationId, String businessKey) {
	   		super();
			this.files = files;
			this.definationId = definationId;
			this.businessKey = businessKey;
		}

		/**
		 * Each cron firing checks the server process first: the business key is the id of its
		 * ServiceTaskEntity, which stopAllTaskServices soft-deletes. While it is active and running
		 * the files are deleted; once it is not, this task's own scheduled future is cancelled.
		 */
		public void run() {
	   		//先查询
			ServiceTaskEntity serviceTask = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
	   		if(serviceTask.isActive() && serviceTask.getIsRunning()){
	   			cleanData(files);
	   		}else{
	   			// Cancelling stops all later firings of this task only; schedules created by other
	   			// execute calls keep running.
	   			if(scheduledFuture!=null){
	   				scheduledFuture.cancel(true);
	   			}
	   		}
	   	}
	       
	 };

	public void setInputfile(Expression inputfile) {
		this.inputfile = inputfile;
	}
	
	public void setCleancycle(Expression cleancycle) {
		this.cleancycle = cleancycle;
	}

	public String getInputFilePath(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(inputfile, execution);
	}
	
	public String getCleancycle(DelegateExecution execution) {
		return ExtensionFieldUtils.getTextValue(cleancycle, execution);
	}
	
	
	
	/**
	 * Deletes each captured file and records the outcome; an exception on one file is logged and
	 * caught, so the remaining files are still tried.
	 */
	private void cleanData(List<UploadFileEntity> files) {
		//审计日志记录
				SystemAuditLogEntity systemAuditLogEntity = new SystemAuditLogEntity();
				// One audit object serves the whole loop: each file's outcome overwrites its
				// description, and the finally block saves it after every file.
				systemAuditLogEntity.setActionType(SystemAuditLogEntity.CLEAN_DATA);
				systemAuditLogEntity.setIpAddress(IpaddressUtils.getServerIp());
				for(UploadFileEntity f : files){
					try {
						//删除文件并更新上传记录
						File file =  new File(f.getRealStorePath());
						// forceDelete throws when the file is missing or cannot be removed, which
						// jumps to the catch, so the upload record is marked and saved only for
						// files actually deleted.
						FileUtils.forceDelete(file);
						
						f.setDescription(f.getDescription()+" 此文件已经被删除");
						f.setUpdateTime(new Date());
						
						uploadFileManager.saveUploadFile(f);
						
						systemAuditLogEntity.setDescription(file.getName() + "已经被删除");
					} catch (Exception ex) {
						logger.error(ex.getMessage(),ex);
						systemAuditLogEntity.setDescription(f.getRealStorePath() + "删除失败。");
						systemAuditLogEntity.setResult(SystemAuditLogEntity.FAIL);
					}finally{
						systemAuditLogEntity.setEndTime(new Date());
						systemAuditLogEntityManager.save(systemAuditLogEntity);
					}
					
				}
		
	}
	/**
	 * Static helper for stopping an executor: shutdownNow interrupts running tasks, then
	 * awaitTermination waits up to timeout in timeUnit, and a false result only prints a message.
	 */
	public static void normalShutdown(ExecutorService pool, int timeout, TimeUnit timeUnit) {  
	    try {  
	        pool.shutdownNow();  
	        if (!pool.awaitTermination(timeout, timeUnit)) {  
	            System.err.println("Pool did not terminated");  
	        }  
	    } catch (InterruptedException ie) {  
	        // Restores the interrupt flag cleared when awaitTermination threw, so the caller can
	        // still see the interruption.
	        Thread.currentThread().interrupt();  
	    }  
	}  

}
