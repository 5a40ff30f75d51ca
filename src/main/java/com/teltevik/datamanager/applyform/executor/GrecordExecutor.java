/*
 * Activiti service-task delegate whose execute only writes a debug log line, changing no variables
 * or records, so the process simply moves past the task.
 */
package com.teltevik.datamanager.applyform.executor;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class GrecordExecutor implements JavaDelegate {
	protected Logger logger = LoggerFactory.getLogger(getClass());
    @Override
    public void execute(DelegateExecution execution) throws Exception {
        logger.debug("GrecordExecutor execute");

    }
}
