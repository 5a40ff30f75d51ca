/*
 * Maps a business process to the audited BUS_PRO table, holding its BPMN text as a large object
 * and the key, deployment, tenant and model identifiers that tie it to the Activiti engine. The
 * engine's process instance and definition, the running flag and the error message sit behind
 * @Transient getters and are not stored. The workflow side owns the many-to-many link to
 * DataTransferWorkflow, so preRemove takes this process out of each linked workflow's set.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.PreRemove;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.apache.commons.codec.binary.Base64;
import org.hibernate.envers.Audited;

@Entity
@Table(name = "BUS_PRO")
@Audited
public class BusinessProcess extends AbstractTableEntity {
	// 用户进程
	public static final int USER_PROCESS = 1;
	// 服务器进程
	public static final int SERVER_PROCESS = 2;
	private static final long serialVersionUID = -1716854542437165530L;
	private String bpmnKey;
	private String bpmn;
	private String deploymentId;
	private String tenantId;
	private transient ProcessInstance processInstance;
	private transient ProcessDefinition processDefinition;
	/**
	 * A TreeSet orders elements and detects duplicates with compareTo, not equals.
	 */
	private Set<DataTransferWorkflow> workflowSet = new TreeSet<DataTransferWorkflow>();
	private String modelId;
	private Integer type = USER_PROCESS;
	private Boolean isRunning = false;
	private String errorMessage;

	@Lob
	public String getBpmn() {
		return this.bpmn;
	}

	public void setBpmn(String bpmn) {
		this.bpmn = bpmn;
	}

	@Column
	public String getBpmnKey() {
		return bpmnKey;
	}

	public void setBpmnKey(String bpmnKey) {
		this.bpmnKey = bpmnKey;
	}

	@Column
	public String getDeploymentId() {
		return deploymentId;
	}

	public void setDeploymentId(String deploymentId) {
		this.deploymentId = deploymentId;
	}

	@Transient
	public ProcessInstance getProcessInstance() {
		return processInstance;
	}

	public void setProcessInstance(ProcessInstance processInstance) {
		this.processInstance = processInstance;
	}

	@Column
	public String getTenantId() {
		return tenantId;
	}

	public void setTenantId(String tenantId) {
		this.tenantId = tenantId;
	}

	@Transient
	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	public void setProcessDefinition(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
	}

	@Column
	public String getModelId() {
		return modelId;
	}

	public void setModelId(String modelId) {
		this.modelId = modelId;
	}

	@Override
	public boolean equals(final Object obj) {
		return super.equals(obj);
	}

	/**
	 * Inverse side: only changes made through DataTransferWorkflow.getBusinessProcesses reach the
	 * WORKFLOW_BUS_PRO join table.
	 */
	@ManyToMany(cascade = { CascadeType.MERGE }, fetch = FetchType.LAZY, mappedBy = "businessProcesses")
	public Set<DataTransferWorkflow> getWorkflowSet() {
		return workflowSet;
	}

	public void setWorkflowSet(final Set<DataTransferWorkflow> workflowSet) {
		this.workflowSet = workflowSet;
	}

	@PreRemove
	public void preRemove() {
		// Walks the lazily loaded set and removes this process from each workflow's owning set, so
		// those workflows stop referring to it in memory.
		for (final DataTransferWorkflow workflow : getWorkflowSet()) {
			workflow.getBusinessProcesses().remove(this);
		}
	}

	@Transient
	public Boolean getIsRunning() {
		return isRunning;
	}

	public void setIsRunning(Boolean isRunning) {
		this.isRunning = isRunning;
	}

	public Integer getType() {
		return type;
	}

	public void setType(Integer type) {
		this.type = type;
	}

	@Transient
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}
	
	public void setBase64ErrorMessage(String base64String) {
	}
	
	/**
	 * Encodes with the platform default charset and returns null when no message is set; for
	 * example "ok" becomes "b2s=".
	 */
	public String getBase64ErrorMessage() {
		if(errorMessage!=null) {
			return Base64.encodeBase64String(errorMessage.getBytes());
		}
		return null;
	}

}
