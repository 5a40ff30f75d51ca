/*
 * Maps a broadcast message of BROAD_MEG as an Envers-audited JPA entity, with annotations on the
 * getters. It holds the sender department and user as strings, title, time, link, an optional
 * image and image file name, the body as bytes, and receivers as both departments and user
 * accounts. Image and body are lazy LOBs, getMessageStr and getMessageTitle decode the body as
 * UTF-8 on each call, and the multipart upload and Base64 image text are transient working values.
 * The nested JsonBroadcastMessage is a plain holder of string fields for a message.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.Basic;
import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;
import org.springframework.format.annotation.DateTimeFormat;
import org.springframework.web.multipart.MultipartFile;

@Entity
@Table(name = "BROAD_MEG")
@Audited
public class BroadcastMessageEntity extends AbstractTableEntity {

	private static final long serialVersionUID = -1012452710548363541L;

	/**
	 * Not mapped; every field, including broadcastTime, is a String.
	 */
	public static class JsonBroadcastMessage {
		public String id;
		public String fromDepName;
		public String fromUserName;
		public String broadcastTime;
		public String message;
		public String title;
		public String url;
	}

	private String fromDepartment;// 发送部门
	private String fromUser; // 发送者

	private String title; // 标题
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date broadcastTime; // 时间
	private byte[] image; // Photo
	private String imageFileName;
	private String url; // 跳转链接
	private byte[] message; // Plain Text
	private String messageStr;// 消息的string
	private Set<DepartmentEntity> toDepartment = new LinkedHashSet<>(); // ToDepartments
	/**
	 * TreeSet with no comparator, so accounts added before loading must be Comparable;
	 * toDepartment keeps insertion order instead.
	 */
	private Set<UserAccountEntity> toUsers = new TreeSet<>(); // Receivers
	private MultipartFile multipartFile; // Handling multipart file.
	private String imageString; // Image as Base64 string
	// 是否需要审核
	private boolean isApprove = false;

	@Column
	public String getTitle() {
		return this.title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "BROADCAST_TIME")
	public Date getBroadcastTime() {
		return this.broadcastTime;
	}

	public void setBroadcastTime(Date broadcastTime) {
		this.broadcastTime = broadcastTime;
	}

	@Column
	public String getUrl() {
		return this.url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * Nullable LOB fetched on demand; getMessageStr and getMessageTitle read this array, not
	 * messageStr.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "message", nullable = true)
	public byte[] getMessage() {
		return this.message;
	}

	public void setMessage(byte[] message) {
		this.message = message;
	}

	@ManyToMany(fetch = FetchType.LAZY, cascade = { CascadeType.MERGE })
	public Set<UserAccountEntity> getToUsers() {
		return this.toUsers;
	}

	public void setToUsers(Set<UserAccountEntity> toUsers) {
		this.toUsers = toUsers;
	}

	/**
	 * Nullable LOB fetched on demand, like message.
	 */
	@Lob
	@Basic(fetch = FetchType.LAZY)
	@Column(name = "image", nullable = true)
	public byte[] getImage() {
		return this.image;
	}

	public void setImage(byte[] image) {
		this.image = image;
	}

	@Transient
	public MultipartFile getMultipartFile() {
		return this.multipartFile;
	}

	public void setMultipartFile(MultipartFile multipartFile) {
		this.multipartFile = multipartFile;
	}

	@ManyToMany(fetch = FetchType.LAZY, cascade = { CascadeType.MERGE })
	public Set<DepartmentEntity> getToDepartment() {
		return toDepartment;
	}

	public void setToDepartment(Set<DepartmentEntity> toDepartment) {
		this.toDepartment = toDepartment;
	}

	@Transient
	public String getImageString() {
		return this.imageString;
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
	 * Recomputes the text from message on each call, overwriting anything setMessageStr stored.
	 * Null or empty bytes give "", and other bytes decode as UTF-8. The default charset is only a
	 * fallback for UnsupportedEncodingException, which Java does not raise for UTF-8 because that
	 * charset is required.
	 */
	@Transient
	public String getMessageStr() {
		if (message != null && message.length > 0) {
			try {
				this.messageStr = new String(message, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				this.messageStr = new String(message);
			}
		} else {
			this.messageStr = "";
		}
		return messageStr;
	}

	public void setMessageStr(String messageStr) {
		this.messageStr = messageStr;
	}

	/**
	 * Decodes like getMessageStr, also overwriting messageStr, then keeps at most the first 10
	 * chars: a 25-char body yields its first 10, a 4-char body all 4, and an empty body "".
	 */
	@Transient
	public String getMessageTitle() {
		if (message != null && message.length > 0) {
			try {
				this.messageStr = new String(message, "UTF-8");
			} catch (UnsupportedEncodingException e) {
				this.messageStr = new String(message);
			}
		} else {
			this.messageStr = "";
		}
		return messageStr.substring(0, Math.min(messageStr.length(), 10));
	}

	/**
	 * Takes no argument and changes nothing; the title always comes from message.
	 */
	public void setMessageTitle() {
		// 不做任何事情
	}

	@Column
	public String getFromDepartment() {
		return fromDepartment;
	}

	public void setFromDepartment(String fromDepartment) {
		this.fromDepartment = fromDepartment;
	}

	@Column
	public String getFromUser() {
		return fromUser;
	}

	public void setFromUser(String fromUser) {
		this.fromUser = fromUser;
	}

	/**
	 * Primitive, so never null; NumericBooleanType writes true as 1 and false as 0.
	 */
	@Type(type = "org.hibernate.type.NumericBooleanType")
	@Column(columnDefinition = "NUMBER(1)")
	public boolean getIsApprove() {
		return this.isApprove;
	}

	public void setIsApprove(boolean isApprove) {
		this.isApprove = isApprove;
	}
}
