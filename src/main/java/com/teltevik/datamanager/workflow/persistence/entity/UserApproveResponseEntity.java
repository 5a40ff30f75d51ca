/*
 * Audited JPA entity recording one user's approval answer on one apply form in
 * USER_APPROVE_RESPONSE. Both links are lazy, and Envers keeps a revision history of each change.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;

@Entity
@Table(name = "USER_APPROVE_RESPONSE")
@Audited
public class UserApproveResponseEntity extends AbstractTableEntity {

	private static final long serialVersionUID = -8605640024852673873L;

	private Boolean isApprove;
	private ApplyFormEntity applyForm;
	private UserAccountEntity userAccountEntity;

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "apply_form_id", referencedColumnName = "ID")
	public ApplyFormEntity getApplyForm() {
		return applyForm;
	}

	public void setApplyForm(ApplyFormEntity applyForm) {
		this.applyForm = applyForm;
	}

	/**
	 * Stored as a one-digit number through Hibernate's numeric boolean type: true becomes 1 and
	 * false becomes 0. Because the property is a Boolean object, null stays an SQL null rather
	 * than being coerced to 0.
	 */
	@Column(columnDefinition = "NUMBER(1)")
	@Type(type = "org.hibernate.type.NumericBooleanType")
	public Boolean getIsApprove() {
		return isApprove;
	}

	public void setIsApprove(Boolean isApprove) {
		this.isApprove = isApprove;
	}

	/**
	 * Equality follows the superclass rules.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "user_id", referencedColumnName = "ID")
	public UserAccountEntity getUserAccountEntity() {
		return userAccountEntity;
	}

	public void setUserAccountEntity(UserAccountEntity userAccountEntity) {
		this.userAccountEntity = userAccountEntity;
	}
}
