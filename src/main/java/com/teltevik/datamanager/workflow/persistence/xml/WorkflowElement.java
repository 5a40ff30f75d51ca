/*
 * Empty public class in the xml persistence package with no fields or methods.
 */
package com.teltevik.datamanager.workflow.persistence.xml;

public class WorkflowElement {

}
