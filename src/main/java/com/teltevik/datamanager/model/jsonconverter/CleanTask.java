/*
 * Subclass of Activiti's ServiceTask that adds no fields or behaviour.
 */
package com.teltevik.datamanager.model.jsonconverter;

import org.activiti.bpmn.model.ServiceTask;

public class CleanTask extends ServiceTask{
}
