/*
 * Maps a data-transfer workflow to the audited DATA_TRS_WOR table. It holds source and target
 * environments, each as both a lazy reference and a plain string column, plus a workflow type and
 * two group-ID lists kept in their own collection tables. It owns the WORKFLOW_BUS_PRO join table
 * to BusinessProcess and loads it eagerly, while its variables are an eager view of rows that
 * point back to it. The add methods ignore elements already present, and preRemove empties both
 * collections when the workflow is removed.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PreRemove;
import javax.persistence.Table;

import org.hibernate.annotations.Where;
import org.hibernate.envers.Audited;

@Entity
@Table(name = "DATA_TRS_WOR")
@Audited
public class DataTransferWorkflow extends AbstractTableEntity {
	private static final long serialVersionUID = -1716854542437165530L;
	private EnvironmentEntity source;
	private String source1;
	private EnvironmentEntity to;
	private String to1;
	private Set<BusinessProcess> businessProcesses = new TreeSet<BusinessProcess>();
	private Set<DataTransferWorkflowVariable> dataTransferWorkflowVariables = new TreeSet<DataTransferWorkflowVariable>();
	private DataTransferWorkflowTypeEntity workflowType;
	private List<String> groupIds = new ArrayList<String>();
	private List<String> approveGroupIds = new ArrayList<String>();

	@Column
	public String getSource1() {
		return source1;
	}

	public void setSource1(String source1) {
		this.source1 = source1;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "source_env_id", referencedColumnName = "ID")
	public EnvironmentEntity getSource() {
		return source;
	}

	public void setSource(EnvironmentEntity source) {
		this.source = source;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "to_env_id", referencedColumnName = "ID")
	public EnvironmentEntity getTo() {
		return to;
	}

	public void setTo(final EnvironmentEntity to) {
		this.to = to;
	}

	@Column
	public String getTo1() {
		return to1;
	}

	public void setTo1(String to1) {
		this.to1 = to1;
	}

	/**
	 * Loaded eagerly. The link is owned by DataTransferWorkflowVariable.dataTransferWorkflow, so
	 * this set is only a view of it, holding active rows only: a soft-deleted variable is no longer
	 * the workflow's.
	 */
	@OneToMany(targetEntity = DataTransferWorkflowVariable.class, mappedBy = "dataTransferWorkflow", fetch = FetchType.EAGER)
	@Where(clause = "active = 1")
	public Set<DataTransferWorkflowVariable> getDataTransferWorkflowVariables() {
		return dataTransferWorkflowVariables;
	}

	public void setDataTransferWorkflowVariables(final Set<DataTransferWorkflowVariable> dataTransferWorkflowVariables) {
		this.dataTransferWorkflowVariables = dataTransferWorkflowVariables;
	}

	/**
	 * Owning side of the link: the WORKFLOW_BUS_PRO rows follow this set, and a merge of this
	 * workflow cascades to its processes.
	 */
	@ManyToMany(fetch = FetchType.EAGER, cascade = { CascadeType.MERGE })
	@JoinTable(name = "WORKFLOW_BUS_PRO", joinColumns = @JoinColumn(name = "WORKFLOW_ID", referencedColumnName = "ID"), inverseJoinColumns = @JoinColumn(name = "BUS_PRO_ID", referencedColumnName = "ID"))
	public Set<BusinessProcess> getBusinessProcesses() {
		return businessProcesses;
	}

	public void setBusinessProcesses(final Set<BusinessProcess> businessProcesses) {
		this.businessProcesses = businessProcesses;
	}

	@Override
	public boolean equals(final Object obj) {
		return super.equals(obj);
	}

	public void addBusinessProcess(final BusinessProcess businessProcess) {
		// Adds only to this owning set; BusinessProcess.workflowSet is not updated, so code
		// reading both sides in the same session must add there too.
		if (businessProcesses.contains(businessProcess)) {
			return;
		}
		businessProcesses.add(businessProcess);
	}

	public void addProcessVariable(final DataTransferWorkflowVariable variable) {
		// Adds only to the in-memory view; the row is linked only when the variable's own
		// setDataTransferWorkflow is called, since that side owns workflow_id.
		if (dataTransferWorkflowVariables.contains(variable)) {
			return;
		}
		dataTransferWorkflowVariables.add(variable);
	}

	@PreRemove
	public void preRemove() {
		// Clearing the owning set drops this workflow's WORKFLOW_BUS_PRO rows on flush.
		businessProcesses.clear();
		// The variables set is the inverse side, so clearing it changes only memory and leaves
		// each variable row's workflow_id as it was.
		dataTransferWorkflowVariables.clear();
	}

	/**
	 * Fetched eagerly by default; only DETACH cascades, so the referenced type must already be
	 * persisted.
	 */
	@ManyToOne(cascade = { CascadeType.DETACH })
	@JoinColumn(name = "WOR_FLW_TYPE", referencedColumnName = "ID")
	public DataTransferWorkflowTypeEntity getWorkflowType() {
		return workflowType;
	}

	public void setWorkflowType(DataTransferWorkflowTypeEntity workflowType) {
		this.workflowType = workflowType;
	}

	/**
	 * Stored as one row per entry in workflow_groups, keyed by this workflow's id; with no order
	 * column the list may come back in a different order.
	 */
	@ElementCollection
	@CollectionTable(name = "workflow_groups", joinColumns = @JoinColumn(name = "id", referencedColumnName = "id"))
	@Column(name = "groupIds")
	public List<String> getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(List<String> groupIds) {
		this.groupIds = groupIds;
	}

	@ElementCollection
	@CollectionTable(name = "workflow_approve_groups", joinColumns = @JoinColumn(name = "id", referencedColumnName = "id"))
	@Column(name = "approveGroupIds")
	public List<String> getApproveGroupIds() {
		return approveGroupIds;
	}

	public void setApproveGroupIds(List<String> approveGroupIds) {
		this.approveGroupIds = approveGroupIds;
	}
}
