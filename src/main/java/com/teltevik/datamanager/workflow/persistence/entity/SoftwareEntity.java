/*
 * Persists a software record with a version, large-object description text and large-object image
 * bytes, plus an image file name and an approval flag stored as 1 or 0. Uploaded files link from
 * the file side and load eagerly, sorted by ID. The uploaded MultipartFile and imageString are
 * Transient, so they exist only in memory alongside the stored fields. Envers records each change.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Basic;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;
import org.springframework.web.multipart.MultipartFile;

@Entity
@Table(name = "SOFTWARE")
@Audited
public class SoftwareEntity  extends AbstractTableEntity {

 
	/**
	 * @fieldName：serialVersionUID
	 */
	private static final long serialVersionUID = 7242400408497586835L;

	private String softwareVersion;    
	private String info;
	private byte[] image;
    private String imageFileName;
	private String imageString;
 
    /**
     * The uploaded file is never stored, so it is null after any load.
     */
    private MultipartFile multipartFile;// 上传的文件
  
	/**
	 * This is the inverse side, so UploadFileEntity's software field owns the key. Files load with
	 * the entity, sorted by ID in ascending order.
	 */
	@OneToMany(targetEntity = UploadFileEntity.class, mappedBy = "software", fetch = FetchType.EAGER)
	@OrderBy("ID ASC")
	public Set<UploadFileEntity> getUploadedFiles() {
		return uploadedFiles;
	}

	public void setUploadedFiles(Set<UploadFileEntity> uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}
	
	public SoftwareEntity() {
		   
	}

 
	@Column
	public String getSoftwareVersion() {
		return softwareVersion;
	}

	public void setSoftwareVersion(String softwareVersion) {
		this.softwareVersion = softwareVersion;
	}

	/**
	 * The text goes into a nullable large-object column. LAZY is only a hint to the provider,
	 * which may still fetch it together with the row.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "info", nullable = true)
	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	@Transient
	public MultipartFile getMultipartFile() {
		return multipartFile;
	}

	public void setMultipartFile(MultipartFile multipartFile) {
		this.multipartFile = multipartFile;
	}
	/**
	 * The raw image bytes are stored in a nullable large-object column, with the same lazy fetch
	 * hint.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "image", nullable = true)
	public byte[] getImage() {
		return image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}
	
	/**
	 * The image string is not persisted, so only the image bytes and file name survive a reload.
	 */
	@Transient
	public String getImageString() {
		return imageString;
	}

	public void setImageString(String imageString) {
		this.imageString = imageString;
	}
	
	@Column
	public String getImageFileName() {
		return imageFileName;
	}

	public void setImageFileName(String imageFileName) {
		this.imageFileName = imageFileName;
	}
	

	/**
	 * NumericBooleanType writes true as 1 and false as 0 in the NUMBER(1) column.
	 */
	@Column(columnDefinition = "NUMBER(1)")
	@Type(type = "org.hibernate.type.NumericBooleanType")
	public boolean getIsApprove() {
		return isApprove;
	}

	public void setIsApprove(boolean isApprove) {
		this.isApprove = isApprove;
	}

	/**
	 * A new record starts as not approved. The uploaded files set starts empty and sorted, and a
	 * setter or a load can replace it.
	 */
	private boolean isApprove=false;// 是否已审批
	private Set<UploadFileEntity> uploadedFiles = new TreeSet<UploadFileEntity>();

	 
}
