/*
 * Audited JPA entity in USER_ACCOUNT holding a user's profile fields, linked to an Activiti user
 * by id string and to a department by foreign key. Phone numbers are stored in the separate
 * user_phones collection table. groupIds and user are transient, so JPA ignores them, and user is
 * also kept out of Envers auditing. All other getters map to columns, some renamed to avoid
 * clashing property names.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.activiti.engine.identity.User;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;

/**
 * 用户账户：activitiUserId指向Activiti的用户。department是DepartmentEntity.persons的拥有方。
 * user和groupIds只在导入时使用，不入库。
 */
@Entity
@Table(name = "USER_ACCOUNT")
@Audited
public class UserAccountEntity extends AbstractTableEntity {

	/**
	 * A fixed serialVersionUID keeps serialized instances readable across recompiles as long as
	 * the fields stay compatible.
	 */
	private static final long serialVersionUID = 2381652279148316548L;

	/**
	 * A plain string link to the Activiti user, not a foreign-key relation.
	 */
	private String activitiUserId;
	private DepartmentEntity department;
	private String authCode;
	private String authId;
	private String authType;
	private String contactInfo;
	private String email;
	private String englishName;
	private String ownerType;
	private String position;
	private String sex;
	private String status;
	private String type;
	private String userId;
	private String level;
	/**
	 * Starts as an empty list so that new accounts can add phones without a null check.
	 */
	private List<String> phone = new ArrayList<String>();
	private Date registerDate;
	/**
	 * Unlike phone, groupIds starts as null, so callers must check it before iterating.
	 */
	private List<String> groupIds;
	private User user;

	/**
	 * unique = true adds a unique constraint when the schema is generated from these mappings,
	 * which allows at most one account per Activiti user id.
	 */
	@Column(unique = true)
	public String getActivitiUserId() {
		return activitiUserId;
	}

	public void setActivitiUserId(String activitiUserId) {
		this.activitiUserId = activitiUserId;
	}

	@ManyToOne
	@JoinColumn(name = "department_id", referencedColumnName = "ID")
	public DepartmentEntity getDepartment() {
		return department;
	}

	public void setDepartment(DepartmentEntity department) {
		this.department = department;
	}

	@Column
	public String getAuthCode() {
		return authCode;
	}

	public void setAuthCode(String authCode) {
		this.authCode = authCode;
	}

	@Column
	public String getAuthId() {
		return authId;
	}

	public void setAuthId(String authId) {
		this.authId = authId;
	}

	@Column
	public String getAuthType() {
		return authType;
	}

	public void setAuthType(String authType) {
		this.authType = authType;
	}

	@Column
	public String getContactInfo() {
		return contactInfo;
	}

	public void setContactInfo(String contactInfo) {
		this.contactInfo = contactInfo;
	}

	@Column
	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	@Column
	public String getEnglishName() {
		return englishName;
	}

	public void setEnglishName(String englishName) {
		this.englishName = englishName;
	}

	@Column
	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	@Column
	public String getPosition() {
		return position;
	}

	public void setPosition(String position) {
		this.position = position;
	}

	@Column
	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	@Column
	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	/**
	 * The column is user_type, while JPQL still uses the property name type.
	 */
	@Column(name = "user_type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	@Column
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	/**
	 * The column is user_level, while the Java property stays level.
	 */
	@Column(name = "user_level")
	public String getLevel() {
		return level;
	}

	public void setLevel(String level) {
		this.level = level;
	}

	/**
	 * Each phone number is a row in user_phones, keyed by the account's id, with the number in
	 * column userPhones. The list has no order column, so Hibernate treats it as a bag and
	 * rewrites all of its rows when it changes.
	 */
	@ElementCollection
	@CollectionTable(name = "user_phones", joinColumns = @JoinColumn(name = "id", referencedColumnName = "id"))
	@Column(name = "userPhones")
	public List<String> getPhone() {
		return phone;
	}

	public void setPhone(List<String> phone) {
		this.phone = phone;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column
	public Date getRegisterDate() {
		return registerDate;
	}

	public void setRegisterDate(Date registerDate) {
		this.registerDate = registerDate;
	}

	/**
	 * The annotation sits on the getter because this class uses property access, and it keeps
	 * group ids out of the table.
	 */
	@Transient
	public List<String> getGroupIds() {
		return groupIds;
	}

	public void setGroupIds(List<String> groupIds) {
		this.groupIds = groupIds;
	}

	@Transient
	@NotAudited
	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
