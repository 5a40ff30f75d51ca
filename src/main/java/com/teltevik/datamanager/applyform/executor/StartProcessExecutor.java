/*
 * Acts as a process execution listener that records a PROCESS_START audit entry and stamps the
 * apply form's real start time. notify links the entry to the apply form or the service task,
 * depending on inputService.isUserTask. It then looks up the business key as an apply form again
 * to set the start time. Exceptions are written into the entry as a failure but are never
 * rethrown, so this listener does not stop the process. The entry is saved in every case.
 */
package com.teltevik.datamanager.applyform.executor;

import com.teltevik.datamanager.utility.IpaddressUtils;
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
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class StartProcessExecutor implements ExecutionListener {
  @Autowired
  private ApplyFormManager applyFormManager;
  private static final long serialVersionUID = -574136734676912726L;
  @Autowired
  private InputService inputService;
  @Autowired
  ServiceTaskEntityManager serviceTaskEntityManager;
  @Autowired
  SystemAuditLogEntityManager systemAuditLogEntityManager;

  public void notify(DelegateExecution execution) throws Exception {
    String businessKey = execution.getProcessBusinessKey();
    SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
    userActivityMonitor.setActionType(SystemAuditLogEntity.PROCESS_START);
    userActivityMonitor.setIpAddress(IpaddressUtils.getServerIp());
    try {
      // Unlike the task delegates, the business-key parsing here is inside the try, so a bad key
      // becomes a FAIL audit row rather than an exception.
      boolean isUserTask = inputService.isUserTask(execution);
      if (isUserTask) {
        //userTask
        ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
        userActivityMonitor.setApplyForm(applyFormEntity);
      } else {
        //serviceTask
        ServiceTaskEntity serviceTaskEntity = serviceTaskEntityManager.findOne(
            Long.parseLong(businessKey));
        userActivityMonitor.setServiceTask(serviceTaskEntity);
      }
      // Runs after either branch, so the key is also looked up as an apply form on the
      // service-task path. Only a form that is found gets a start time and a description.
      if (businessKey != null && !businessKey.isEmpty()) {
        ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(businessKey));
        if (applyFormEntity != null) {
          applyFormEntity.setRealStartTime(new Date());
          applyFormManager.save(applyFormEntity);
          userActivityMonitor.setDescription("申请流程正常启动");
        }
      }
    } catch (Exception ex) {
      userActivityMonitor.setDescription("流程启动出错：" + ex.getMessage());
      userActivityMonitor.setResult(SystemAuditLogEntity.FAIL);
      // Returning from the catch swallows the exception. The finally block still runs first, so
      // the FAIL entry is saved.
      return;
    } finally {
      userActivityMonitor.setEndTime(new Date());
      systemAuditLogEntityManager.save(userActivityMonitor);
    }

  }
}
