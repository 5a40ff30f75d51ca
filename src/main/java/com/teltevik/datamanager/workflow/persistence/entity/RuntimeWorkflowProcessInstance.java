/*
 * Persists the link between an apply form, a data-transfer workflow and an Activiti process
 * instance id, along with the runtime variables saved for that instance. The Activiti task,
 * process instance, history and definition are Transient. They are kept only in memory and stay
 * null after a load until a caller fills them. The variable set is the inverse side of a relation
 * whose key is held by each RuntimeWorkflowProcessVariable, so the link is stored only through the
 * variable's back reference. Extra process instance ids are kept in a separate element-collection
 * table.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.PreRemove;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.hibernate.envers.Audited;
import org.springframework.format.annotation.DateTimeFormat;

/**
 * @className RuntimeWorkflowProcessInstance
 * @description
 *本实体保存了申请表的Entity和运行时流程变量，以及流程定义
 */
@Entity
@Table(name = "RUN_WOR_FLO_PRO")
@Audited
public class RuntimeWorkflowProcessInstance extends AbstractTableEntity {

	/**
	 * @fieldName：serialVersionUID
	 */
	private static final long serialVersionUID = 2023031991074364666L;

	/**
	 * 流程实例id
	 */
	private String processInstanceId;

	/**
	 * @fieldName:任务实体
	 * @description：流程运行中的当前任务实体
	 */
	private Task task;

	/**
	 * 流程实例
	 */
	private ProcessInstance processInstance;
	/**
	 * 流程历史实体
	 */
	private HistoricProcessInstance historicProcessInstance;

	/**
	 * @fieldName：流程定义
	 */
	private ProcessDefinition processDefinition;

	/**
	 * @fieldName：申请单
	 */
	private ApplyFormEntity applyFormEntity;

	/**
	 * @fieldName：运行时流程变量
	 */
	private Set<RuntimeWorkflowProcessVariable> runtimeWorkflowProcessVariables = new TreeSet<RuntimeWorkflowProcessVariable>();

	@Column
	public String getProcessInstanceId() {
		return processInstanceId;
	}

	public void setProcessInstanceId(String processInstanceId) {
		this.processInstanceId = processInstanceId;
	}

	/**
	 * mappedBy makes each variable's run_wor_flow_pro_id key the owner of this relation. Adding a
	 * variable to this set alone writes nothing unless the variable also points back here. EAGER
	 * loads every variable together with the instance.
	 */
	@OneToMany(targetEntity = RuntimeWorkflowProcessVariable.class, mappedBy = "runtimeWorkflowProcessInstance", fetch = FetchType.EAGER)
	public Set<RuntimeWorkflowProcessVariable> getRuntimeWorkflowProcessVariables() {
		return runtimeWorkflowProcessVariables;
	}

	public void setRuntimeWorkflowProcessVariables(Set<RuntimeWorkflowProcessVariable> runtimeWorkflowProcessVariables) {
		this.runtimeWorkflowProcessVariables = runtimeWorkflowProcessVariables;
	}

	/**
	 * Before delete, this hook only empties the in-memory set. No cascade is declared, so it does
	 * not delete the variable rows.
	 */
	@PreRemove
	public void preRemove() {
		this.runtimeWorkflowProcessVariables.clear();
	}

	/**
	 * 构造方法
	 * 
	 */
	public RuntimeWorkflowProcessInstance(ApplyFormEntity applyFormEntity) {
		// This sets only the in-memory side. The one-to-one is owned by the form's workflowProcess
		// field, so that field must point here too for the link to be stored.
		this.applyFormEntity = applyFormEntity;
	}

	/**
	 * The persistence provider uses this no-argument constructor to create instances when it loads
	 * rows.
	 */
	public RuntimeWorkflowProcessInstance() {

	}

	/**
	 * This defaults to the moment the object is built, and a loaded row's stored value replaces
	 * it. The pattern controls how Spring formats and binds the value, while the column keeps a
	 * full timestamp.
	 */
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date finishTime = new Date();

	@Temporal(TemporalType.TIMESTAMP)
	@Column
	public Date getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}

	/**
	 * Transient means the field is never stored, so a caller must set it again after each load.
	 */
	@Transient
	public Task getTask() {
		return task;
	}

	public void setTask(Task task) {
		this.task = task;
	}

	@Transient
	public ProcessInstance getProcessInstance() {
		return processInstance;
	}

	public void setProcessInstance(ProcessInstance processInstance) {
		this.processInstance = processInstance;
	}

	@Transient
	public HistoricProcessInstance getHistoricProcessInstance() {
		return historicProcessInstance;
	}

	public void setHistoricProcessInstance(HistoricProcessInstance historicProcessInstance) {
		this.historicProcessInstance = historicProcessInstance;
	}

	@Transient
	public ProcessDefinition getProcessDefinition() {
		return processDefinition;
	}

	public void setProcessDefinition(ProcessDefinition processDefinition) {
		this.processDefinition = processDefinition;
	}

	/**
	 * @fieldName:关联的业务流程
	 */
	private DataTransferWorkflow dataTransferWorkflow;

	/**
	 * MERGE cascades merging this instance to the linked workflow, stored through WORKFLOW_ID.
	 */
	@ManyToOne(cascade = CascadeType.MERGE)
	@JoinColumn(name = "WORKFLOW_ID", referencedColumnName = "ID")
	public DataTransferWorkflow getDataTransferWorkflow() {
		return dataTransferWorkflow;
	}

	public void setDataTransferWorkflow(DataTransferWorkflow dataTransferWorkflow) {
		this.dataTransferWorkflow = dataTransferWorkflow;
	}

	/**
	 * @description 获取申请单实体
	 * @return applyFormEntity
	 */
	@OneToOne(fetch = FetchType.EAGER, mappedBy = "workflowProcess", cascade = CascadeType.MERGE)
	public ApplyFormEntity getApplyFormEntity() {
		// The form is loaded eagerly with this instance, and merging this instance also merges the
		// form.
		return applyFormEntity;
	}

	public void setApplyFormEntity(ApplyFormEntity applyFormEntity) {
		this.applyFormEntity = applyFormEntity;
	}

	/**
	 * TreeSet keeps the extra ids in natural string order with no duplicates. They are stored in
	 * workflow_process_ids, joined to this row's id.
	 */
	private Set<String> processInstanceIds = new TreeSet<>();

	@ElementCollection
	@CollectionTable(name = "workflow_process_ids", joinColumns = { @JoinColumn(name = "id", referencedColumnName = "id") })
	@Column(name = "workflow_process_ids")
	public Set<String> getProcessInstanceIds() {
		return processInstanceIds;
	}

	public void setProcessInstanceIds(Set<String> processInstanceIds) {
		this.processInstanceIds = processInstanceIds;
	}

}
