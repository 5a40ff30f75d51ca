/*
 * Decryption step delegate that currently only logs a debug message when the engine runs it and
 * changes nothing.
 */
package com.teltevik.datamanager.applyform.executor;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class DecryptDataExecutor implements JavaDelegate {
	protected Logger logger = LoggerFactory.getLogger(this.getClass());
	@Override
	public void execute(DelegateExecution execution) throws Exception {
		logger.debug("DecryptDataExecution execute");
	}



}
