/*
 * Empty subclass of Activiti's UserTask, distinct from its parent only by type.
 */
package com.teltevik.datamanager.model.jsonconverter;

import org.activiti.bpmn.model.UserTask;

public class UserApprovalTask extends UserTask {
}
