/*
 * Maps workflow types to the audited WORKFLOW_TYPE table, with no fields beyond those inherited
 * from AbstractTableEntity.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

@Entity
@Table(name = "WORKFLOW_TYPE")
@Audited
public class DataTransferWorkflowTypeEntity extends AbstractTableEntity {

	private static final long serialVersionUID = -1463548109415883207L;
	
	
}
