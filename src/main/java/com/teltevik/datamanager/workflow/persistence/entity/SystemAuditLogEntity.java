/*
 * JPA entity for the SYSTEM_LOG table, recording one user or system action per row: who acted, in
 * which session and from which address, the action code, the result code, timing, and optional
 * links to an apply form, service task, bleach script and downloaded files. Mapping annotations
 * sit on the getters, so the persistence provider reads and writes through these accessors. The
 * action and result codes are plain ints that index the static label arrays. The transient getters
 * turn those codes, the linked form and the dates into display strings. The nested public-field
 * classes are flat string carriers for the same data.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import com.teltevik.datamanager.entity.IdEntity;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.apache.commons.lang3.StringUtils;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "SYSTEM_LOG")
public class SystemAuditLogEntity extends IdEntity implements Serializable {

	/**
	 * Flat record of one user activity with every value, including times and the result, already
	 * reduced to text.
	 */
	public static class JsonUserActivityMonitor {
		public String userName;
		public String action;
		public String applyNo;
		public String startTime;
		public String endTime;
		public String description;
		public String result;
		public String resultMessage;
		public String ipAddress;
	}

	/**
	 * Flat record of one data change, carrying a numeric version alongside text fields for user,
	 * action, time and description.
	 */
	public static class JsonDataChangeAudit {
		public long version;
		public String userName;
		public String action;
		public String time;
		public String description;
	}

	private static final long serialVersionUID = -3427097834935431149L;

	/**
	 * Action codes stored in actionType; each value is also the index of its label in
	 * actionDescription.
	 */
	public static final int LOGIN_IN = 0;
	public static final int LOGIN_OUT = 1;
	public static final int APPLY_FORM = 2;
	public static final int REVIEW_FORM = 3;
	public static final int ATTACH_FILE = 4;
	public static final int DOWNLOAD_FILE = 5;
	public static final int UPLOADED_FILE = 6;
	public static final int DELETE_FORM = 7;
	public static final int APPROVE_FORM = 8;
	public static final int REJECT_FORM = 9;
	public static final int CANCEL_APPLY = 10;
	public static final int RE_APPLY = 11;
	public static final int DATA_CRYPT = 12;
	public static final int UPLOADED_TOOLS = 13;
	public static final int COMPRESS_DATA = 14;
	public static final int TAG_DATA = 15;
	public static final int CLEAN_DATA = 16;
	public static final int SERVER_UPLOAD_DATA = 17;
	public static final int SERVER_DOWNLOAD_DATA = 18;
	public static final int PROCESS_FINISHED = 19;
	public static final int PROCESS_START = 20;
	public static final int DELETE_FILE = 21;
	public static final int VIRUS_SCAN = 22;
	public static final int SENSITIVE_DATA_CHECK = 23;
	public static final int DESENSITIVE_DATA = 24;
	public static final int RUN_BLEACH_DATA = 25;
	public static final int UPLOAD_BLEACH_DATA = 26;
	public static final int PUSH_FORM = 27;
	public static final int DELETE_BLEACH_DATA = 28;
	public static final int MODIFY_BLEACH_DATA = 29;

	/**
	 * Holds 30 labels, one per action code 0 through 29 in the same order. A new action constant
	 * needs a label appended at the matching index, or getActionDesc will index past the end.
	 */
	public static String[] actionDescription = { "正常登陆", "正常退出", "提交申请单", "审批申请单", "添加文件", "下载文件", "上传文件", "删除申请单",
			"通过审批", "不通过审批", "取消申请单", "重新申请", "数据加密", "上传了工具软件", "数据压缩", "数据签名", "数据清理", "系统上传文件", "系统下载文件", "流程结束", "流程开始", "删除了文件",
			"查病毒", "敏感信息检查", "数据脱敏", "运行数据漂白", "上传数据漂白脚本", "工单推送", "删除数据漂白脚本", "修改数据漂白脚本" };
	/**
	 * Result codes stored in result; each value is the index of its label in resultDescription.
	 */
	public static final int SUCESS = 0;
	public static final int FAIL = 1;
	public static final int UNKNOW = 2;
	public static String[] resultDescription = { "成功", "失败", "未知" };

	private String userId;
	/**
	 * Spring data binding parses text in this pattern into the field. The field defaults to the
	 * moment the entity object is built.
	 */
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date startTime = new Date();
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date endTime;
	private String sessionId;
	private Long number;
	private String ext1;
	private String ext2;
	private Long ext3;
	private Long ext4;
	private int actionType;
	private ApplyFormEntity applyForm;
	private ServiceTaskEntity serviceTask;
	private BleachScriptEntity bleachScriptEntity;
	private Set<UploadFileEntity> downloadFiles = new TreeSet<>();
	private String businessKey;
	private String ipAddress;
	/**
	 * Starts as an empty string rather than null, so a new entry writes an empty description
	 * unless one is set.
	 */
	private String description = "";
	/**
	 * Defaults to the success code, index 0 of resultDescription.
	 */
	private int result = SUCESS;

	/**
	 * Optional display override read by getResultDesc; it has no column because its getter is
	 * transient.
	 */
	private String resultDesc;

	@Column
	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "START_TIME")
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "END_TIME")
	public Date getEndTime() {
		return endTime;
	}

	@Column
	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	/**
	 * Stored under a prefixed column name rather than the property name; the same is done for
	 * result.
	 */
	@Column(name = "my_number")
	public Long getNumber() {
		return number;
	}

	public void setNumber(Long number) {
		this.number = number;
	}

	@Column
	public String getExt1() {
		return ext1;
	}

	public void setExt1(String ext1) {
		this.ext1 = ext1;
	}

	@Column
	public String getExt2() {
		return ext2;
	}

	public void setExt2(String ext2) {
		this.ext2 = ext2;
	}

	@Column
	public int getActionType() {
		return actionType;
	}

	public void setActionType(int actionType) {
		this.actionType = actionType;
	}

	/**
	 * Label lookup by array index, so an actionType outside 0 to 29 throws
	 * ArrayIndexOutOfBoundsException instead of returning a default.
	 */
	@Transient
	public String getActionDesc() {
		return actionDescription[actionType];
	}

	@Column
	public Long getExt3() {
		return ext3;
	}

	public void setExt3(Long ext3) {
		this.ext3 = ext3;
	}

	@Column
	public Long getExt4() {
		return ext4;
	}

	public void setExt4(Long ext4) {
		this.ext4 = ext4;
	}

	/**
	 * Lazy link to the form the action concerns. Detaching this log entry from the persistence
	 * context also detaches the form.
	 */
	@ManyToOne(fetch = FetchType.LAZY, cascade = CascadeType.DETACH)
	@JoinColumn(name = "APPLY_FORM_ID", referencedColumnName = "ID")
	public ApplyFormEntity getApplyForm() {
		return applyForm;
	}

	public void setApplyForm(ApplyFormEntity applyForm) {
		this.applyForm = applyForm;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "SERVICE_TASK_ID", referencedColumnName = "ID")
	public ServiceTaskEntity getServiceTask() {
		return serviceTask;
	}

	public void setServiceTask(ServiceTaskEntity serviceTask) {
		this.serviceTask = serviceTask;
	}

	@Column
	public String getIpAddress() {
		return ipAddress;
	}

	public void setIpAddress(String ipAddress) {
		this.ipAddress = ipAddress;
	}

	/**
	 * Builds a new formatter per call and includes seconds, unlike getEndTimeStr. It has no null
	 * check and relies on startTime keeping its construction-time default.
	 */
	@Transient
	public String getStartTimeStr() {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(startTime);
	}

	/**
	 * Returns an empty string when no form is linked or the form has no number, so callers never
	 * get null. Reading applyForm may initialize the lazy association.
	 */
	@Transient
	public String getApplyNo() {
		if (applyForm != null && !StringUtils.isEmpty(applyForm.getApplyNo())) {
			return applyForm.getApplyNo();
		}
		return "";
	}

	/**
	 * Mapped as a large object, so long free-text descriptions are not limited by an ordinary
	 * string column length.
	 */
	@Lob
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Column(name = "my_result")
	public int getResult() {
		return result;
	}

	public void setResult(int result) {
		this.result = result;
	}

	/**
	 * A non-empty override set through setResultDesc wins. Otherwise the result code picks the
	 * label, so the default result of 0 yields the first entry.
	 */
	@Transient
	public String getResultDesc() {
		if (!StringUtils.isEmpty(resultDesc)) {
			return resultDesc;
		}
		return resultDescription[result];
	}

	public void setResultDesc(String resultDesc) {
		this.resultDesc = resultDesc;
	}

	/**
	 * Minute precision only. A null endTime, such as an action that has not finished, yields an
	 * empty string.
	 */
	@Transient
	public String getEndTimeStr() {
		if (endTime != null) {
			SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
			return simpleDateFormat.format(endTime);
		}
		return "";
	}

	@Column
	public String getBusinessKey() {
		return businessKey;
	}

	public void setBusinessKey(String businessKey) {
		this.businessKey = businessKey;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "BLEACH_SCRIPT_ID", referencedColumnName = "ID")
	public BleachScriptEntity getBleachScriptEntity() {
		return bleachScriptEntity;
	}

	public void setBleachScriptEntity(BleachScriptEntity bleachScriptEntity) {
		this.bleachScriptEntity = bleachScriptEntity;
	}

	/**
	 * No join table is named, so JPA derives the link table and column names from the two
	 * entities. Detaching this entry also detaches the linked files.
	 */
	@ManyToMany(cascade = { CascadeType.DETACH }, fetch = FetchType.LAZY)
	public Set<UploadFileEntity> getDownloadFiles() {
		return downloadFiles;
	}

	public void setDownloadFiles(Set<UploadFileEntity> downloadFiles) {
		this.downloadFiles = downloadFiles;
	}

}
