/*
 * Activiti task listener, registered as a Spring component, whose notify reads the notifying
 * task's process instance id and writes it to standard output.
 */
package com.teltevik.datamanager.applyform.activiti.listener;

import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;

import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.DelegateTask;
import org.activiti.engine.delegate.TaskListener;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class UpdateApplyFormTaskListener  implements TaskListener {

  private static final long serialVersionUID = 1L;
  @Autowired
  protected ApplyFormManager applyFormManager;
  
  @Autowired
  protected RuntimeService runtimeService;

@Override
public void notify(DelegateTask delegateTask) {
	// Every task of one process instance reports the same id here, so several printed lines can
	// carry the same value.
	String pid = delegateTask.getProcessInstanceId();
	System.out.println(pid);
}

}
