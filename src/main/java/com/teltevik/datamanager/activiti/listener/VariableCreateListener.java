/*
 * Writes a debug log line for each variable-created event the Activiti engine passes to this
 * listener, naming the process instance and the variable.
 */
package com.teltevik.datamanager.activiti.listener;

import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.delegate.event.ActivitiEventType;
import org.activiti.engine.delegate.event.ActivitiVariableEvent;
import org.activiti.engine.delegate.event.ActivitiEventListener;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

/**
 * @Description 流程变量创建事件监听，记录新建的变量
 */
@Component
public class VariableCreateListener implements ActivitiEventListener {
    protected Logger logger = LoggerFactory.getLogger(getClass());

    @Override
    public void onEvent(ActivitiEvent event) {
        // Both checks come before the cast, because the listener can receive other event types and
        // only ActivitiVariableEvent carries a variable name.
        if (event.getType() == ActivitiEventType.VARIABLE_CREATED && event instanceof ActivitiVariableEvent) {
            ActivitiVariableEvent variableEvent = (ActivitiVariableEvent) event;
            logger.debug("流程{}创建变量{}", event.getProcessInstanceId(), variableEvent.getVariableName());
        }
    }

    @Override
    public boolean isFailOnException() {
        // Returning false lets the engine log and ignore an exception thrown here instead of
        // failing the engine operation that raised the event.
        return false;
    }
}
