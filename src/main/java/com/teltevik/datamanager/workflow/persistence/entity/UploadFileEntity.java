/*
 * Audited JPA entity for the UPLOADED_FILE table, describing one stored file: its original and
 * current name, path and storage location, size, checksum, optional password and upload time. It
 * links lazily to an owning apply form, service task, bleach script or software item, and holds a
 * per-file audit history owned by FileAuditEntity. Hibernate Envers records a revision whenever a
 * row changes. Annotations appear both on fields and on getters, so which ones take effect depends
 * on the access type set by the identifier mapping in the superclass.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.envers.Audited;

@Entity
@Table(name = "UPLOADED_FILE")
@Audited
public class UploadFileEntity extends AbstractTableEntity {

	/**
	 * Flat summary of one file: its display name, uuid and size in bytes.
	 */
	public static class JsonUploadFile {
		public String name;
		public String uuid;
		public long size;
	}

	private static final long serialVersionUID = -5169229575826872400L;
	private String businessKey;
	private ApplyFormEntity applyForm;
	private ServiceTaskEntity serviceTaskEntity;
	private BleachScriptEntity bleachScriptEntity;
	private SoftwareEntity software;

	@Column
	private String originalFileName;
	@Column
	private String originalFilePath;
	@Column
	private String originalRealStorePath;
	@Column
	private String fileName;
	@Column
	private String filePath;
	@Column
	private String realStorePath;
	@Column
	private String fileDescritpon;
	/**
	 * Defaults to the moment the entity object is built.
	 */
	@Column
	private Date uploadTime = new Date();
	@Column
	private long fileLength;
	@Column
	private String uuid;
	@Column
	private String md5;
	@Column
	private String password;

	/**
	 * Not read by getPrintFileLength, which recomputes the value from fileLength on every call.
	 */
	private String printFileLength;

	/**
	 * Insertion-ordered set until the persistence provider replaces it with its own collection on
	 * load.
	 */
	private Set<FileAuditEntity> fileHistory = new LinkedHashSet<FileAuditEntity>();

	@ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.DETACH)
	@JoinColumn(name = "apply_form_id", referencedColumnName = "ID")
	public ApplyFormEntity getApplyForm() {
		return applyForm;
	}

	public void setApplyForm(ApplyFormEntity applyForm) {
		this.applyForm = applyForm;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getFileDescritpon() {
		return fileDescritpon;
	}

	public void setFileDescritpon(String fileDescritpon) {
		this.fileDescritpon = fileDescritpon;
	}

	public Date getUploadTime() {
		return uploadTime;
	}

	public void setUploadTime(Date uploadTime) {
		this.uploadTime = uploadTime;
	}

	public String getRealStorePath() {
		return realStorePath;
	}

	public void setRealStorePath(String realStorePath) {
		this.realStorePath = realStorePath;
	}

	public long getFileLength() {
		return fileLength;
	}

	public void setFileLength(long fileLength) {
		this.fileLength = fileLength;
	}

	public String getUuid() {
		return uuid;
	}

	public void setUuid(String uuid) {
		this.uuid = uuid;
	}

	/**
	 * Defers to the superclass comparison, and hashCode is likewise inherited, so equality follows
	 * the base entity's rules.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);

	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	@ManyToOne(fetch = FetchType.LAZY, cascade = { CascadeType.MERGE })
	@JoinColumn(name = "software_id", referencedColumnName = "ID")
	public SoftwareEntity getSoftware() {
		return software;
	}

	public void setSoftware(SoftwareEntity software) {
		this.software = software;
	}

	@ManyToOne(fetch = FetchType.LAZY, cascade = { CascadeType.MERGE })
	@JoinColumn(name = "service_task_id", referencedColumnName = "ID")
	public ServiceTaskEntity getServiceTaskEntity() {
		return serviceTaskEntity;
	}

	public void setServiceTaskEntity(ServiceTaskEntity serviceTaskEntity) {
		this.serviceTaskEntity = serviceTaskEntity;
	}

	/**
	 * FileAuditEntity owns the foreign key through its uploadFileEntity property, so adding to
	 * this set alone does not link a row. Merging this file cascades the merge to its history
	 * entries.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "uploadFileEntity", cascade = { CascadeType.MERGE })
	public Set<FileAuditEntity> getFileHistory() {
		return fileHistory;
	}

	public void setFileHistory(Set<FileAuditEntity> fileHistory) {
		this.fileHistory = fileHistory;
	}

	@Column
	public String getOriginalFileName() {
		return originalFileName;
	}

	public void setOriginalFileName(String originalFileName) {
		this.originalFileName = originalFileName;
	}

	@Column
	public String getOriginalFilePath() {
		return originalFilePath;
	}

	public void setOriginalFilePath(String originalFilePath) {
		this.originalFilePath = originalFilePath;
	}

	@Column
	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	@Column
	public String getOriginalRealStorePath() {
		return originalRealStorePath;
	}

	public void setOriginalRealStorePath(String originalRealStorePath) {
		this.originalRealStorePath = originalRealStorePath;
	}

	@Column
	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Converts bytes to mebibytes with at most two decimals and trailing zeros dropped. For
	 * example, 1572864 bytes gives 1.5, 1048576 gives 1, and 5000 bytes gives 0.
	 */
	@Transient
	public String getPrintFileLength() {
		DecimalFormat df = new DecimalFormat("#.##");
		double value = (double) getFileLength() / 1024 / 1024;
		return df.format(value);
	}

	@ManyToOne(fetch = FetchType.LAZY, cascade = { CascadeType.MERGE })
	@JoinColumn(name = "bleach_script_id", referencedColumnName = "ID")
	public BleachScriptEntity getBleachScriptEntity() {
		return bleachScriptEntity;
	}

	public void setBleachScriptEntity(BleachScriptEntity bleachScriptEntity) {
		this.bleachScriptEntity = bleachScriptEntity;
	}

	/**
	 * Concatenating applyForm calls its toString, which on an uninitialized lazy proxy loads the
	 * form, so the call needs an open session for a lazily loaded file.
	 */
	@Override
	public String toString() {
		return "UploadFileEntity [applyForm=" + applyForm + ", fileName=" + fileName + ", filePath=" + filePath
				+ ", realStorePath=" + realStorePath + ", fileDescritpon=" + fileDescritpon + ", uploadTime="
				+ uploadTime + ", fileLength=" + fileLength + ", uuid=" + uuid + "]";
	}

}
