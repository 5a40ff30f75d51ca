/*
 * Runs as an Activiti execution listener when a process ends and records the end in a
 * PROCESS_FINISHED audit log. For a user-task process it loads the apply form named by the
 * business key and, if found, marks it with the normal-finish task id and a real end time;
 * otherwise it only links the service task to the log. Any exception is caught and written into
 * the log as a failure instead of propagating, and the log is saved in the finally block.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.ServiceTaskEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.ServiceTaskEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;
import com.teltevik.datamanager.workflow.service.InputService;

import java.util.Date;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.ExecutionListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class EndApplyProcessor  implements ExecutionListener {
	@Autowired
	private ApplyFormManager applyFormManager;
	private static final long serialVersionUID = -2080113580262389361L;
	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	@Autowired
	InputService inputService;
	
	@Autowired
	ServiceTaskEntityManager serviceTaskEntityManager;
	
	@Autowired
	SystemAuditLogEntityManager systemAuditLogEntityManager;
	
    @Override
    public void notify(DelegateExecution execution) throws Exception {
        logger.debug("EndApplyProcessor finished");
    	
        String businessKey = execution.getProcessBusinessKey();
        SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
    	userActivityMonitor.setActionType(SystemAuditLogEntity.PROCESS_FINISHED);
    	
        // Parsing the business key sits inside the try, so a non-numeric key ends up as a FAIL log
        // entry rather than an exception.
        try {
        	boolean isUserTask = inputService.isUserTask(execution);
        	if(isUserTask) {
		       	ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
		               	
		       	userActivityMonitor.setApplyForm(applyFormEntity);
		       	// A null form is skipped: nothing is saved for it and the log gets no description.
		       	if(applyFormEntity !=null) {
		       		applyFormEntity.setCurrentTaskId(TaskIdAndNames.NORMAL_FINISH_TASK_ID);
		       		applyFormEntity.setRealEndTime(new Date());
		       		applyFormManager.save(applyFormEntity);
		       		userActivityMonitor.setDescription("申请单"+applyFormEntity.getApplyNo()+"正常结束");
		       	}
        	}
        	else {
	    		ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(Long.parseLong(businessKey));
	       		userActivityMonitor.setServiceTask(serviceTaskEntity);
        	}
        }
        catch(Exception ex) {
        	// The exception is swallowed, so a failure here does not stop the process from ending.
        	userActivityMonitor.setDescription("结束出错："+ex.getMessage());
        	userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
        }
        finally {
        	userActivityMonitor.setEndTime(new Date());
        	systemAuditLogEntityManager.save(userActivityMonitor);
        }
    }
}
