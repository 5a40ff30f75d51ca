/*
 * Mapped superclass holding the variable key, value and task id columns that both template and
 * instance variable tables carry; it is audited by Envers, and the column mappings sit on the
 * getters rather than the fields.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;

import org.hibernate.envers.Audited;

/**
 * 变量的基类：流程模板变量和运行实例变量各自的表中都有这些列。
 */
@MappedSuperclass
@Audited
public class VariableEntity extends AbstractTableEntity implements VariableInterface {

	private static final long serialVersionUID = 1L;

	private String variableKey;
	private String value;
	private String taskId;

	@Column
	public String getVariableKey() {
		return variableKey;
	}

	public void setVariableKey(String variableKey) {
		this.variableKey = variableKey;
	}

	/**
	 * The value is stored in column variable_value, which holds at most 2000 characters.
	 */
	@Column(name = "variable_value", length = 2000)
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	@Column
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}
}
