/*
 * A Spring-managed process-engine delegate whose execute only writes a debug line and leaves the
 * execution and its variables untouched.
 */
package com.teltevik.datamanager.applyform.executor;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.JavaDelegate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Component
public class SftpExecutor implements org.activiti.engine.delegate.JavaDelegate {
  protected Logger logger = LoggerFactory.getLogger(this.getClass());

  @Override
  public void execute(DelegateExecution execution) throws Exception {
    logger.debug("SftpExecutor execute");
  }
}
