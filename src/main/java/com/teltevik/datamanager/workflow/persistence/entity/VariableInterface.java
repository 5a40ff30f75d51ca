/*
 * Contract for a named string variable attached to a task id, with an optional description. getId
 * has no matching setter, so implementations assign their own identifiers.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

public interface VariableInterface {

	public abstract String getTaskId();

	public abstract void setTaskId(String taskId);

	public abstract String getVariableKey();

	public abstract void setVariableKey(String variableKey);

	public abstract String getValue();

	public abstract void setValue(String value);

	public abstract Long getId();

	public abstract String getDescription();

	public abstract void setDescription(String description);
}
