/*
 * Mapped superclass that gives each subclass entity a shared set of Envers-audited columns: name,
 * timestamps, creator and updater ids, spare ext fields, version counters, a sequence number, a
 * description and active/enabled flags. The mapping annotations sit on the getters. The creator
 * and updater ids can be filled, when first read, from transient Activiti User objects. setData
 * reads fields in the same order that toString writes them. Before each update, preUpdate bumps
 * audit_version and refreshes updateTime.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import com.teltevik.datamanager.entity.IdEntity;
import com.teltevik.datamanager.utility.DateUtils;
import com.teltevik.datamanager.utility.StringUtils;

import java.io.Serializable;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.MappedSuperclass;
import javax.persistence.PreUpdate;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;
import javax.persistence.Version;

import org.activiti.engine.identity.User;
import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.springframework.format.annotation.DateTimeFormat;

@MappedSuperclass   // 这是一个持久类的基类，它的属性将作为子类的属性
@Audited   // 追踪标准应用于整个“类"
public class AbstractTableEntity extends IdEntity implements Serializable {

	private static final long serialVersionUID = -5486412226685531287L;
	
	private String name;   // 数据名
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date createTime = new Date();   // 创建时间
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date updateTime = new Date();   // 更新时间
	private String createUserId; //创建者ID
	private String updateUserId;
	
	/**
	 * Activiti User objects held only in memory; they are neither persisted nor audited and serve
	 * only as a source for the id fields.
	 */
	private transient User createUser;
	private transient User updateUser;
	private String ext1;
	private Long ext2;
	private String printName;
	private Long version = 0L;
	/**
	 * Counter kept apart from version: only preUpdate advances it, and neither toString nor
	 * setData includes it.
	 */
	private Long audit_version = 0L;
	
	private Long number = 0L; // 序列号
	private String description;
	private boolean active = true;   // "active"属性反映是否活跃
	private boolean enabled = true;  // "enabled"属性反映是否可用
	
	public AbstractTableEntity(){
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column
    @Audited
	public Date getCreateTime() {
		return createTime;
	}

	public void setCreateTime(Date createTime) {
		this.createTime = createTime;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column
    @Audited
	public Date getUpdateTime() {
		return updateTime;
	}

	public void setUpdateTime(Date updateTime) {
		this.updateTime = updateTime;
	}

	@Column
    @Audited
	public String getCreateUserId() {
		// Fallback: when no id was set but a User is attached, its id is copied in and kept. Later
		// reads then return that id even if createUser changes afterwards.
		if (createUserId == null && createUser != null)
			createUserId = createUser.getId();
		return createUserId;
	}

	public void setCreateUserId(String createUserId) {
		this.createUserId = createUserId;
	}

	@Column
    @Audited
	public String getUpdateUserId() {
		// Same one-time fallback as getCreateUserId, drawing on updateUser.
		if (updateUserId == null && updateUser != null)
			updateUserId = updateUser.getId();
		return updateUserId;
	}

	public void setUpdateUserId(String updateUserId) {
		this.updateUserId = updateUserId;
	}

	@Column
    @Audited
	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	@Column
    @Audited
	public Long getExt2() {
		return ext2;
	}

	public void setExt2(Long ext2) {
		this.ext2 = ext2;
	}

	@Column
    @Audited
	public String getPrintName() {
		return printName;
	}
	
	public void setPrintName(String printName) {
		this.printName = printName;
	}
	
	/**
	 * Optimistic-lock column: the JPA provider increments it on each update and rejects an update
	 * whose version no longer matches the row. Overwriting it through setVersion or setData
	 * changes the version the update is checked against.
	 */
	@Version
	@Audited
	@Column(name = "my_version")
	public Long getVersion() {
		return version;
	}
	
	public void setVersion(Long version) {
		this.version = version;
	}
	
	@Column
    @Audited
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	@Transient
	@NotAudited
	public User getCreateUser() {
		return createUser;
	}
	
	public void setCreateUser(User createUser) {
		this.createUser = createUser;
	}
	
	@Transient
	@NotAudited
	public User getUpdateUser() {
		return updateUser;
	}
	
	public void setUpdateUser(User updateUser) {
		this.updateUser = updateUser;
	}
	
	@Column(name = "my_number")
    @Audited
	public Long getNumber() {
		return number;
	}
	
	public void setNumber(Long number) {
		this.number = number;
	}
	
	@Column(name = "my_name")
	@Audited
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
    /**
     * Stored as a 0/1 numeric column rather than as a native boolean; enabled below uses the same
     * mapping.
     */
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @Audited
    @Column(columnDefinition = "NUMBER(1)")
    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }
    
    @Type(type = "org.hibernate.type.NumericBooleanType")
    @Column(columnDefinition = "NUMBER(1)")
    @Audited
	public boolean getEnabled() {
		return enabled;
	}
	
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}
    
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@Column
	@Audited
	public Long getAudit_version() {
		return audit_version;
	}

	public void setAudit_version(Long audit_version) {
		this.audit_version = audit_version;
	}
	
	@Override
	public String toString() {
		// Joins 13 fields with pipes, in the order setData reads them back; audit_version is left
		// out.
		return StringUtils.getPrintValue(name) + "|" + DateUtils.getDateString(createTime) + "|" + DateUtils.getDateString(updateTime) + "|"
				 + StringUtils.getPrintValue(createUserId) + "|" + StringUtils.getPrintValue(updateUserId) + "|" + StringUtils.getPrintValue(ext1) + "|"
				 + StringUtils.getPrintValue(ext2) + "|" + StringUtils.getPrintValue(printName) + "|" + StringUtils.getPrintValue(version) + "|"
				 + StringUtils.getPrintValue(number) + "|" + StringUtils.getPrintValue(description) + "|" + StringUtils.getPrintValue(active) + "|"
	             + StringUtils.getPrintValue(enabled);
	}
	
	
	@Transient
	public void setData(String[] array) {
		int i = 0;
		
		String name = StringUtils.getStringValue(array[i++]);
		this.name = name;
		
		String createTimeStr = StringUtils.getStringValue(array[i++]);
		// When the converted value is null, the field keeps its current value; for example
		// createTime stays at construction time.
		if(createTimeStr != null)
			this.createTime = DateUtils.getDateByString(createTimeStr);
		
		String updateTimeStr = StringUtils.getStringValue(array[i++]);
		if(updateTimeStr != null)
			this.updateTime = DateUtils.getDateByString(updateTimeStr);
		
		String createdUserId = StringUtils.getStringValue(array[i++]);
		this.createUserId = createdUserId;
		
		String updatedUserId = StringUtils.getStringValue(array[i++]);
		this.updateUserId = updatedUserId;
		
		this.ext1 = StringUtils.getStringValue(array[i++]);
		
		String ext2Str = StringUtils.getStringValue(array[i++]);
		if(ext2Str != null) 
			this.ext2 = Long.parseLong(ext2Str);
		
		this.printName = StringUtils.getStringValue(array[i++]);
		
		String versionStr = StringUtils.getStringValue(array[i++]);
		if(versionStr != null)
			this.version = Long.parseLong(versionStr);
		
		String numberStr = StringUtils.getStringValue(array[i++]);
		if(numberStr != null)
			this.number = Long.parseLong(numberStr);
		
		this.description = StringUtils.getStringValue(array[i++]);
		
		// Read straight from the array: only "true", in any letter case, gives true, so null, "1"
		// or "yes" all set false.
		this.active = Boolean.parseBoolean(array[i++]);
		
		this.enabled = Boolean.parseBoolean(array[i++]);
	}
	
	@PreUpdate
	private void preUpdate() {
		// Runs before an update of a changed entity is flushed; audit_version goes for example
		// from 3 to 4 and updateTime becomes now. A null audit_version throws NullPointerException
		// on unboxing.
		this.setAudit_version(this.getAudit_version() + 1);
		this.setUpdateTime(new Date());
	}
}
