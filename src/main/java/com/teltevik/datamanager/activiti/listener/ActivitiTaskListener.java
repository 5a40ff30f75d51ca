/*
 * Turns engine events into apply-form record updates. When a task completes and its definition key
 * contains the user-approval task id, the approver id stored locally on that task is appended to
 * the process's involved-users variable. The matching user account is also added to the form's
 * approved users. When a job fails or a process ends at an error end event, the form found through
 * the business-key variable gets an end time and the error-finish task id. Exceptions are logged
 * and swallowed, and isFailOnException returns false.
 */
package com.teltevik.datamanager.activiti.listener;

import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;
import com.teltevik.datamanager.workflow.service.MyMessageService;

import java.util.Arrays;
import java.util.Date;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.event.ActivitiEntityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActivitiTaskListener implements ActivitiEventListener {

    protected Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    ApplyFormManager applyFormManager;

    @Autowired
    RuntimeService runtimeService;

    @Autowired
    UserAccountManager userAccountManager;

    @Autowired
    TaskService taskService;

    @Autowired
    MyMessageService myMessageService;

    @Override
    public void onEvent(ActivitiEvent event) {
        // Job retries, task creation and assignment are received but do nothing.
        switch (event.getType()) {
            case JOB_RETRIES_DECREMENTED:
                break;
            case TASK_CREATED:
                break;
            case TASK_ASSIGNED:
                break;
            case TASK_COMPLETED:
                try {
                    // The cast assumes a task-completed event carries the task entity. A
                    // ClassCastException would land in the catch below.
                    Task task = (Task) ((ActivitiEntityEvent) event).getEntity();
                    if (task.getTaskDefinitionKey().contains(TaskIdAndNames.USER_APPROVE_TASK_ID)) {
                        // The approver id is a task-local variable. A non-string or empty value
                        // skips every update that follows.
                        Object obj = taskService.getVariableLocal(task.getId(), ActivitiVariableNames.TASK_EXECUTOR_USER_ID);
                        if (obj instanceof String) {
                            String userId = (String) obj;
                            if (!StringUtils.isEmpty(userId)) {
                                // Fetched for its business key, which must be the apply form's id
                                // written as a decimal number.
                                ProcessInstance pro = runtimeService.createProcessInstanceQuery().processInstanceId(task.getProcessInstanceId()).singleResult();
                                obj = runtimeService.getVariable(task.getProcessInstanceId(), ActivitiVariableNames.INVOLVED_USERS);
                                if (obj instanceof String) {
                                    String value = (String) obj;
                                    // involvedUsers is a comma-joined id string, e.g. "u1" then
                                    // "u2" gives "u1,u2". Only a whole entry counts as present.
                                    if (!Arrays.asList(value.split(",")).contains(userId)) {
                                        value += "," + userId;
                                        runtimeService.setVariable(task.getProcessInstanceId(), ActivitiVariableNames.INVOLVED_USERS, value);
                                    }
                                } else {
                                    // The variable is absent or not a string, so it is replaced by
                                    // this single id.
                                    runtimeService.setVariable(task.getProcessInstanceId(), ActivitiVariableNames.INVOLVED_USERS, userId);
                                }
                                // If the business key does not parse as a long,
                                // NumberFormatException is thrown. If no form is found,
                                // NullPointerException is thrown. Either one goes to the catch,
                                // and the form is not saved. The involved-users variable set above
                                // is kept.
                                ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(Long.parseLong(pro.getBusinessKey()));
                                UserAccountEntity userAccountEntity = userAccountManager.findByActivitiUserId(userId);
                                applyFormEntity.getApprovedUsers().add(userAccountEntity);
                                applyFormManager.save(applyFormEntity);
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Only logged, so a failure here does not stop the task from completing.
                    logger.error(ex.getMessage(), ex);
                }
                break;
            case JOB_EXECUTION_FAILURE:
            case PROCESS_COMPLETED_WITH_ERROR_END_EVENT:
                try {
                    // Reads the business key through the event's execution id. Only a Long value
                    // leads to an update, and any other type skips it.
                    Object obj = runtimeService.getVariable(event.getExecutionId(), ActivitiVariableNames.APPLYFORM_BUSINESS_KEY);
                    if (obj instanceof Long) {
                        Long id = (Long) obj;
                        ApplyFormEntity applyFormEntity = applyFormManager.findOne(id);
                        applyFormEntity.setRealEndTime(new Date());
                        // The form is marked as ended in error through its current task id.
                        applyFormEntity.setCurrentTaskId(TaskIdAndNames.ERROR_FINISH_TASK_ID);
                        applyFormManager.save(applyFormEntity);
                    }
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
                break;
            default:
                // Other event types are only printed to standard output.
                System.out.println("Event received: " + event.getType());
        }
    }

    @Override
    public boolean isFailOnException() {
        // false makes the engine log listener exceptions and carry on instead of failing the
        // operation.
        return false;
    }
}
