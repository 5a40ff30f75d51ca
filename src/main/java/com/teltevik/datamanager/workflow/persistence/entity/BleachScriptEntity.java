/*
 * Maps a row of BL_SCRIPT as an Envers-audited JPA entity describing a script: the system and
 * database type it targets, who provided it, the command text and the uploaded file holding it.
 * Annotations sit on the getters, so persistence goes through the accessors.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.envers.Audited;

@Entity
@Table(name = "BL_SCRIPT")
@Audited
public class BleachScriptEntity extends AbstractTableEntity {

	private static final long serialVersionUID = 8178206277354178285L;
	
	//涉及系统
	private String relatedSystem;
	//数据库类型
	private String databaseType;
	//脚本提供人
	private String provideUser;
	//上传文件
	private UploadFileEntity uploadFileEntity;
	//在数据库能否执行
	private boolean isRunning = false;
	//执行的命令
	private String command = "";
	
	
	@Column
	public String getRelatedSystem() {
		return relatedSystem;
	}
	public void setRelatedSystem(String relatedSystem) {
		this.relatedSystem = relatedSystem;
	}
	@Column
	public String getDatabaseType() {
		return databaseType;
	}
	public void setDatabaseType(String databaseType) {
		this.databaseType = databaseType;
	}
	@Column
	public String getProvideUser() {
		return provideUser;
	}
	public void setProvideUser(String provideUser) {
		this.provideUser = provideUser;
	}
	/**
	 * Joined on SCRIPT_ID with all operations cascaded, so saving or deleting the script also
	 * saves or deletes its file.
	 */
	@ManyToOne(cascade = {CascadeType.ALL})
	@JoinColumn(name="SCRIPT_ID",referencedColumnName = "ID")
	public UploadFileEntity getUploadFileEntity() {
		return uploadFileEntity;
	}
	public void setUploadFileEntity(UploadFileEntity uploadFileEntity) {
		this.uploadFileEntity = uploadFileEntity;
	}
	/**
	 * Not stored; starts false for every instance and only reflects what a caller sets.
	 */
	@Transient
	public boolean getIsRunning() {
		return isRunning;
	}
	public void setIsRunning(boolean isRunning) {
		this.isRunning = isRunning;
	}
	@Column
	public String getCommand() {
		return command;
	}
	public void setCommand(String command) {
		this.command = command;
	}

	
}
