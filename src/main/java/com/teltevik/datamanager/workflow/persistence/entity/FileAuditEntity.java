/*
 * Audited JPA entity in FILE_AUDIT that records one processed file per row: its name and paths,
 * the processing step, encryption data, the workflow task, and a deleted flag. Each row points
 * back to its UploadFileEntity through a lazy many-to-one. fileDealMethod is stored as a string,
 * so it takes the value strings of the nested enum rather than the enum itself.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * 文件处理记录：每一步（上传、下载、压缩、加密、脱敏、打标签、加密码打包）生成的文件。
 * uploadFileEntity是UploadFileEntity.fileHistory的拥有方。
 */
@Entity
@Table(name = "FILE_AUDIT")
@Audited
public class FileAuditEntity extends AbstractTableEntity {

	private static final long serialVersionUID = 1L;

	public enum FileDealMethodEnum {
		/**
		 * The stored values are the lower-case strings, not the constant names. Renaming a
		 * constant does not matter, but changing a string stops it matching existing rows.
		 */
		UPLOAD("upload"), DOWNLOAD("download"), COMPRESS_GZ("compress_gz"), CRYPT_3DES("crypt_3des"),
		DESENSITIVE("desensitive"), TAG("tag"), ZIP_PASSWORD("zip_password");

		private final String value;

		FileDealMethodEnum(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}
	}

	private UploadFileEntity uploadFileEntity;
	private String fileName;
	private String filePath;
	private String realLocation;
	/**
	 * A plain string column meant for a FileDealMethodEnum value such as tag, and nothing here
	 * checks that it is one.
	 */
	private String fileDealMethod;
	private String cryptMethod;
	private byte[] cryptKey;
	private byte[] key1;
	/**
	 * The workflow task is kept as a plain id and name, not as a relation, so nothing in this
	 * mapping ties it to Activiti's tables.
	 */
	private String taskId;
	private String taskName;
	private boolean deleted;

	/**
	 * With lazy fetch the upload record loads on first access, which needs an open session; the
	 * foreign key column is upload_file_id.
	 */
	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "upload_file_id", referencedColumnName = "ID")
	public UploadFileEntity getUploadFileEntity() {
		return uploadFileEntity;
	}

	public void setUploadFileEntity(UploadFileEntity uploadFileEntity) {
		this.uploadFileEntity = uploadFileEntity;
	}

	@Column
	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	@Column
	public String getFilePath() {
		return filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Column
	public String getRealLocation() {
		return realLocation;
	}

	public void setRealLocation(String realLocation) {
		this.realLocation = realLocation;
	}

	@Column
	public String getFileDealMethod() {
		return fileDealMethod;
	}

	public void setFileDealMethod(String fileDealMethod) {
		this.fileDealMethod = fileDealMethod;
	}

	@Column
	public String getCryptMethod() {
		return cryptMethod;
	}

	public void setCryptMethod(String cryptMethod) {
		this.cryptMethod = cryptMethod;
	}

	@Lob
	@Column
	public byte[] getCryptKey() {
		return cryptKey;
	}

	public void setCryptKey(byte[] cryptKey) {
		this.cryptKey = cryptKey;
	}

	@Lob
	@Column
	public byte[] getKey1() {
		return key1;
	}

	public void setKey1(byte[] key1) {
		this.key1 = key1;
	}

	@Column
	public String getTaskId() {
		return taskId;
	}

	public void setTaskId(String taskId) {
		this.taskId = taskId;
	}

	@Column
	public String getTaskName() {
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	/**
	 * Primitive boolean, so new entities start as false, and a NULL read from the column cannot be
	 * set on it.
	 */
	@Column
	public boolean getDeleted() {
		return deleted;
	}

	public void setDeleted(boolean deleted) {
		this.deleted = deleted;
	}
}
