/*
 * Persists a message sent to one receiving user id, with large-object text, a type code and a read
 * flag. It can also hold a link to an apply form, loaded only when needed. Envers records each
 * change.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;

@Entity
@Table(name = "MY_MESSAGE")
@Audited
public class MyMessageEntity extends AbstractTableEntity {

	private static final long serialVersionUID = -7985617270203093116L;
	private String receiveUserId;// 接收消息人
	private String message;// 消息内容
	private ApplyFormEntity applyForm;// 关联的申请单
	/**
	 * A new message starts with type "0" and unread, unless a setter or a loaded row changes these
	 * values.
	 */
	private String type="0";// 消息类型
	private boolean isRead=false;

	public MyMessageEntity() {
		super();
	}

	
	 @Column
		public String getReceiveUserId() {
			return receiveUserId;
		}

		public void setReceiveUserId(String receiveUserId) {
			this.receiveUserId = receiveUserId;
		}

		/**
		 * With Lob, the text goes into a large-object column, so its length is not limited by a
		 * normal varchar size.
		 */
		@Lob

		public String getMessage() {
			return message;
		}

		public void setMessage(String message) {
			this.message = message;
		}

		/**
		 * NumericBooleanType writes true as 1 and false as 0 in the NUMBER(1) column.
		 */
		@Column(columnDefinition = "NUMBER(1)")
		@Type(type = "org.hibernate.type.NumericBooleanType")
		public boolean getIsRead() {
			return isRead;
		}

		public void setIsRead(boolean isRead) {
			this.isRead = isRead;
		}
 
		@Column
		public String getType() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}
		/**
		 * The form is fetched on first access, so that access needs an open session. DETACH
		 * cascades detaching this message to the form.
		 */
		@ManyToOne(cascade = CascadeType.DETACH, fetch = FetchType.LAZY)
		@JoinColumn(name = "apply_form_id", referencedColumnName = "ID")
		public ApplyFormEntity getApplyForm() {
			return applyForm;
		}

		public void setApplyForm(ApplyFormEntity applyForm) {
			this.applyForm = applyForm;
		}


  
}
