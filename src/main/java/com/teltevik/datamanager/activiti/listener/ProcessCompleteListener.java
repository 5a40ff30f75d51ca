/*
 * Passes each process-completed event to WorkflowEngineService.startNextProcess and prints every
 * other event type. Failures are logged, and isFailOnException returns false so the engine carries
 * on.
 */
package com.teltevik.datamanager.activiti.listener;

import com.teltevik.datamanager.workflow.service.WorkflowEngineService;

import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 流程完成事件监听
 */
@Component
public class ProcessCompleteListener implements ActivitiEventListener {
    @Autowired
    WorkflowEngineService workflowEngineService;
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void onEvent(ActivitiEvent event) {
        switch (event.getType()) {
            case PROCESS_COMPLETED:
                try {
                    // The whole event is passed on, and this listener reads nothing from it
                    // itself.
                    workflowEngineService.startNextProcess(event);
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
