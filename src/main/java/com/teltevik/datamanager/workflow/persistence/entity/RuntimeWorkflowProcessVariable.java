/*
 * Persists one runtime process variable that belongs to a RuntimeWorkflowProcessInstance and gets
 * its value fields from VariableEntity. This side owns the run_wor_flow_pro_id key, so setting the
 * parent here is what stores the link.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PreRemove;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * @className RuntimeWorkflowProcessVariable
 * @description 流程实例保存参数列表
 */
@Entity
@Table(name = "RUN_WOR_PRO_VAR")
@Audited
public class RuntimeWorkflowProcessVariable extends VariableEntity implements VariableInterface {

	/**
	 * @fieldName：serialVersionUID
	 */
	private static final long serialVersionUID = 8925795431492566616L;

	private RuntimeWorkflowProcessInstance runtimeWorkflowProcessInstance;

	/**
	 * LAZY means the parent instance is fetched only when first accessed.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "run_wor_flow_pro_id", referencedColumnName = "ID")
	public RuntimeWorkflowProcessInstance getRuntimeWorkflowProcessInstance() {
		return runtimeWorkflowProcessInstance;
	}

	public void setRuntimeWorkflowProcessInstance(RuntimeWorkflowProcessInstance runtimeWorkflowProcessInstance) {
		this.runtimeWorkflowProcessInstance = runtimeWorkflowProcessInstance;
	}
	

	/**
	 * Before delete, the variable takes itself out of the parent's eagerly loaded set, so the
	 * parent in memory no longer lists a removed row.
	 */
	@PreRemove
	public void preRemove() {
		runtimeWorkflowProcessInstance.getRuntimeWorkflowProcessVariables().remove(this);
	}

}
