/*
 * Maps a workflow variable, a VariableEntity subclass, to the audited WORKFLOW_VAR table and owns
 * its link to DataTransferWorkflow.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.PreRemove;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

@Entity
@Table(name = "WORKFLOW_VAR")
@Audited
public class DataTransferWorkflowVariable extends VariableEntity {
	
	private static final long serialVersionUID = 8925795431492566616L;

	private DataTransferWorkflow dataTransferWorkflow;
	
	/**
	 * Owning side of the link: the workflow_id column follows this reference, not the workflow's
	 * variable set.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "workflow_id", referencedColumnName = "ID")
	public DataTransferWorkflow getDataTransferWorkflow() {
		return dataTransferWorkflow;
	}

	public void setDataTransferWorkflow(final DataTransferWorkflow dataTransferWorkflow) {
		this.dataTransferWorkflow = dataTransferWorkflow;
	}
	
	@PreRemove
	public void preRemove() {
		// Keeps the workflow's eagerly loaded set from still holding this variable after deletion.
		dataTransferWorkflow.getDataTransferWorkflowVariables().remove(this);
	}
}
