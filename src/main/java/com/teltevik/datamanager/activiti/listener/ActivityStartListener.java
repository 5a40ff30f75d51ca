/*
 * Keeps an apply form in step with its process. On each activity start, it writes the activity id
 * into the current-task process variable. If the process holds a Long business key for an existing
 * form, it also copies the activity id and name onto that form and saves it as updated by
 * "system". Other events are only printed. Exceptions are logged and not rethrown, and
 * isFailOnException returns false.
 */
package com.teltevik.datamanager.activiti.listener;

import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.service.WorkflowEngineService;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.event.ActivitiActivityEvent;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ActivityStartListener implements ActivitiEventListener {

    protected Logger logger = LoggerFactory.getLogger(getClass());
    @Autowired
    RuntimeService runtimeService;

    @Autowired
    ApplyFormManager applyFormManager;
    @Autowired
    WorkflowEngineService workflowEngineService;

    @Override
    public void onEvent(ActivitiEvent event) {
        switch (event.getType()) {
            case ACTIVITY_STARTED:
                try {
                    // Only activity events carry an activity id and name, so any other event
                    // object is ignored.
                    if (event instanceof ActivitiActivityEvent) {
                        ActivitiActivityEvent activityEvent = (ActivitiActivityEvent) event;
                        String currentActivityId = activityEvent.getActivityId();
                        // Set before the form lookup, so the variable updates even for processes
                        // with no form.
                        runtimeService.setVariable(event.getProcessInstanceId(), ActivitiVariableNames.CURRENT_TASK_ID, currentActivityId);
                        Object businessKeyObj = runtimeService.getVariable(event.getProcessInstanceId(), ActivitiVariableNames.APPLYFORM_BUSINESS_KEY);
                        // instanceof already rejects null. A key stored as any type other than
                        // Long skips the form update.
                        if (businessKeyObj != null && businessKeyObj instanceof Long) {
                            Long businessKey = (Long) businessKeyObj;
                            ApplyFormEntity applyFormEntity = applyFormManager.findOne(businessKey);
                            // A key with no stored form is skipped instead of failing.
                            if (applyFormEntity != null) {
                                applyFormEntity.setCurrentTaskId(currentActivityId);
                                applyFormEntity.setTaskName(activityEvent.getActivityName());
                                // Engine-driven changes are recorded under "system", the same id
                                // UserContextBean uses for its default user.
                                applyFormEntity.setUpdateUserId("system");
                                applyFormManager.save(applyFormEntity);
                            }
                        }
                    }
                } catch (Exception ex) {
                    logger.error(ex.getMessage(), ex);
                }
                break;
            default:
                System.out.println("Event received: " + event.getType());
        }
    }

    @Override
    public boolean isFailOnException() {
        return false;
    }
}
