/*
 * Persists a service task that belongs to a business process, with uploaded files linked from the
 * file side and a running flag stored as 1 or 0. The error message is Transient and lives only in
 * memory on the object. Envers records each change.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;

@Entity
@Table(name = "SERVICE_TASK")
@Audited
public class ServiceTaskEntity extends AbstractTableEntity {

	/**
	 * @fieldName：serialVersionUID
	 */
	private static final long serialVersionUID = 5423907768697869241L;

	private BusinessProcess businessProcess;

	/**
	 * DETACH cascades detaching this task to its business process. Other operations on the task
	 * are not cascaded to it.
	 */
	@ManyToOne(cascade = CascadeType.DETACH)
	@JoinColumn(name = "BUSINESS_PROCESS_ID", referencedColumnName = "ID")
	public BusinessProcess getBusinessProcess() {
		return businessProcess;
	}

	public void setBusinessProcess(BusinessProcess businessProcess) {
		this.businessProcess = businessProcess;
	}

	private Set<UploadFileEntity> uploadedFiles = new TreeSet<UploadFileEntity>();

	/**
	 * This is the inverse side, so UploadFileEntity's serviceTaskEntity field owns the key. On
	 * first access the files load lazily and are sorted by ID in ascending order.
	 */
	@OneToMany(targetEntity = UploadFileEntity.class, mappedBy = "serviceTaskEntity", fetch = FetchType.LAZY)
	@OrderBy("ID ASC")
	public Set<UploadFileEntity> getUploadedFiles() {
		return uploadedFiles;
	}

	public void setUploadedFiles(Set<UploadFileEntity> uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}

	private String errorMessage;

	/**
	 * The error message is never stored, so it is null after a load until a caller sets it.
	 */
	@Transient
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * The boxed Boolean starts as false, but a setter or a loaded row can make it null.
	 */
	private Boolean isRunning = false;

	@Column(columnDefinition = "NUMBER(1)")
	@Type(type = "org.hibernate.type.NumericBooleanType")
	public Boolean getIsRunning() {
		return isRunning;
	}

	public void setIsRunning(Boolean isRunning) {
		this.isRunning = isRunning;
	}

}
