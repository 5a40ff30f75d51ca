/*
 * Maps an application form row of APPLY_FORM as an Envers-audited JPA entity, with all mapping
 * annotations on the getters, so the provider reads and writes state through the getter and setter
 * pairs. Persistent properties link the form to its applicant, several user sets, uploaded files,
 * approval responses, a parent and child tree of forms, workflow records and two
 * element-collection tables of approver ids. @Transient getters carry per-request values such as
 * error text, the engine Job and download state, none of which is stored. A few getters derive
 * their result: getLastResponse scans the approval results, getTaskName falls back to a lookup by
 * task id, and getBase64ErrorMessage encodes the error text.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToMany;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.activiti.engine.runtime.Job;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.lang3.StringUtils;
import org.hibernate.annotations.Type;
import org.hibernate.envers.Audited;
import org.hibernate.envers.NotAudited;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "APPLY_FORM")
@Audited
public class ApplyFormEntity extends AbstractTableEntity {

	private static final long serialVersionUID = -2222913973384016127L;

	// ----------Database Columns-----------
	// 申请编号，唯一或者不唯一
	private String applyNo;
	private UserAccountEntity applyUser;// 申请人
	private String usage;// 用途
	private String reason;// 申请原因
	private String note;// 临时权限说明
	// 使用用户
	private Set<UserAccountEntity> useUsers = new TreeSet<UserAccountEntity>();
	// 审核用户
	private Set<UserAccountEntity> reviewUsers = new TreeSet<UserAccountEntity>();
	// 上传的文件
	private Set<UploadFileEntity> uploadedFiles = new TreeSet<>();
	// 审核用户
	private Set<UserAccountEntity> approvedUsers = new TreeSet<>();
	// 审批结果
	private Set<UserApproveResponseEntity> approveResults = new TreeSet<>();
	/**
	 * Cached by getLastResponse, which overwrites it whenever approveResults has elements; the
	 * value from setLastResponse survives only while that set is null or empty.
	 */
	private UserApproveResponseEntity lastResponse;
	// 包含哪些子申请表
	private Set<ApplyFormEntity> childrenApplyForms = new TreeSet<>();
	/**
	 * Null for a top-level form. A child form points here at its parent, and this side owns the
	 * parent_id column, so a child is linked by setting this property rather than only by adding
	 * it to the parent's children set.
	 */
	private ApplyFormEntity parentApplyForm = null;
	// 申请时间
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date startTime;// 开始时间
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date endTime;// 结束时间
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date applyTime = new Date();// 申请时间
	/**
	 * Three states: null means not chosen, and NumericBooleanType stores false as 0 and true as 1.
	 */
	private Boolean isBigDataRestore = null;// 大数据备份表恢复，否表示不恢复，是表示恢复

	// 工单信息
	private String outsideOrderNumber;// 外部工单流水号
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date realStartTime;//开始时间,实际使用权限
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date realEndTime;//结束时间,实际使用权限
	
	
	// 工作流实例
	private RuntimeWorkflowProcessInstance workflowProcess = new RuntimeWorkflowProcessInstance(this);
	private DataTransferWorkflow downloadWorkflow;
	private DataTransferWorkflowTypeEntity workflowType;

	// ---------Transient Columns---------
	// 是否审批过
	private boolean isApproved = true;
	// 表示要处理哪些数据
	private String dataProcessTypes = "";
	// 下载结果
	private int downloadResult;
	private ApplyFormEntity currentDownloadRequest = null;// 当前返回的下载任务。或者说是导出任务。

	private String activitiProcessId;// AviPID

	// 任务名称
	private String taskName;

	// 消息详情
	private String errorMessage;
	/**
	 * Never stored or set: getBase64ErrorMessage derives the value from errorMessage, and
	 * setBase64ErrorMessage ignores its argument.
	 */
	private String base64ErrorMessage;// Base64 Encoded error message
	private String currentTaskId;// 当前任务节点
	private String verifyCode;
	// 任务对象
	private Job job;
	// 分组用户
	private Set<String> approveGroupIds = new LinkedHashSet<>();
	/**
	 * Like approveGroupIds, an insertion-ordered set persisted through an element-collection table
	 * keyed by the form id.
	 */
	private Set<String> approveUserIds = new LinkedHashSet<>();

	@NotAudited
	private Set<SystemAuditLogEntity> auditLogs = new TreeSet<>();
	/**
	 * Three states like isBigDataRestore: null until set, then stored as 0 or 1.
	 */
	private Boolean pushStatus = null;// 推送状态，默认为null

	/**
	 * Stored under applyform_usage instead of the default column name.
	 */
	@Column(name = "applyform_usage")
	public String getUsage() {
		return this.usage;
	}

	public void setUsage(String usage) {
		this.usage = usage;
	}

	/**
	 * Unannotated getters such as this one and getApplyNo are still mapped, because under property
	 * access every non-transient getter is persistent with a default column name.
	 */
	public String getNote() {
		return note;
	}

	public void setNote(String note) {
		this.note = note;
	}

	/**
	 * Start and end of the requested period; TIMESTAMP keeps both date and time, matching the
	 * minute-level pattern used to bind the fields.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "APPLY_START_TIME")
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "APPLY_END_TIME")
	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "APPLY_APPLY_TIME")
	public Date getApplyTime() {
		return applyTime;
	}

	public void setApplyTime(Date applyTime) {
		this.applyTime = applyTime;
	}

	@Type(type = "org.hibernate.type.NumericBooleanType")
	@Column(columnDefinition = "NUMBER(1)")
	public Boolean getIsBigDataRestore() {
		return isBigDataRestore;
	}

	public void setIsBigDataRestore(Boolean isBigDataRestore) {
		this.isBigDataRestore = isBigDataRestore;
	}

	@Column(name = "OUT_ORDER_NUMBER")
	public String getOutsideOrderNumber() {
		return this.outsideOrderNumber;
	}

	public void setOutsideOrderNumber(String outsideOrderNumber) {
		this.outsideOrderNumber = outsideOrderNumber;
	}

	public String getApplyNo() {
		return this.applyNo;
	}

	public void setApplyNo(String applyNo) {
		this.applyNo = applyNo;
	}

	/**
	 * UploadFileEntity owns the link through its applyForm property, so a file is attached by
	 * setting that property. Files load together with the form and come back ordered by ascending
	 * ID, and DETACH is the only operation cascaded to them.
	 */
	@OneToMany(targetEntity = UploadFileEntity.class, fetch = FetchType.EAGER, mappedBy = "applyForm", cascade = CascadeType.DETACH)
	@OrderBy("ID ASC")
	public Set<UploadFileEntity> getUploadedFiles() {
		return this.uploadedFiles;
	}

	public void setUploadedFiles(Set<UploadFileEntity> uploadedFiles) {
		this.uploadedFiles = uploadedFiles;
	}
	/**
	 * Actual usage period, kept separately from the requested startTime and endTime.
	 */
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "REAL_START_TIME")
	public Date getRealStartTime() {
		return realStartTime;
	}
	public void setRealStartTime(Date realStartTime) {
		this.realStartTime = realStartTime;
	}
	@Temporal(TemporalType.TIMESTAMP)
	@Column(name = "REAL_END_TIME")
	public Date getRealEndTime() {
		return realEndTime;
	}

	public void setRealEndTime(Date realEndTime) {
		this.realEndTime = realEndTime;
	}

	@Column
	public String getReason() {
		return this.reason;
	}

	public void setReason(String reason) {
		this.reason = reason;
	}

	/**
	 * Joined on APPLY_USER_ID; detaching the form also detaches the applicant, and no other
	 * operation cascades.
	 */
	@ManyToOne(cascade = { CascadeType.DETACH })
	@JoinColumn(name = "APPLY_USER_ID", referencedColumnName = "ID")
	public UserAccountEntity getApplyUser() {
		return this.applyUser;
	}

	public void setApplyUser(UserAccountEntity applyUser) {
		this.applyUser = applyUser;
	}

	/**
	 * Join-table many-to-many loaded on first access; merging the form also merges the linked
	 * accounts, and getReviewUsers and getApprovedUsers follow the same rules. The initial TreeSet
	 * has no comparator, so accounts added to it before a load must be Comparable.
	 */
	@ManyToMany(fetch = FetchType.LAZY, cascade = { CascadeType.MERGE })
	public Set<UserAccountEntity> getUseUsers() {
		return this.useUsers;
	}

	public void setUseUsers(Set<UserAccountEntity> useUsers) {
		this.useUsers = useUsers;
	}

	@ManyToMany(fetch = FetchType.LAZY, cascade = { CascadeType.MERGE })
	public Set<UserAccountEntity> getReviewUsers() {
		return this.reviewUsers;
	}

	public void setReviewUsers(Set<UserAccountEntity> reviewUsers) {
		this.reviewUsers = reviewUsers;
	}

	/**
	 * Eagerly loaded and cascaded for every operation, so saving or deleting the form also saves
	 * or deletes this instance. Each new form starts with a fresh instance, built in the field
	 * initializer with a back-reference to the form.
	 */
	@OneToOne(fetch = FetchType.EAGER, cascade = CascadeType.ALL)
	public RuntimeWorkflowProcessInstance getWorkflowProcess() {
		return this.workflowProcess;
	}

	public void setWorkflowProcess(RuntimeWorkflowProcessInstance runtimeWorkflowProcessInstance) {
		this.workflowProcess = runtimeWorkflowProcessInstance;
	}

	@ManyToMany(fetch = FetchType.LAZY, cascade = { CascadeType.MERGE })
	public Set<UserAccountEntity> getApprovedUsers() {
		return this.approvedUsers;
	}

	public void setApprovedUsers(Set<UserAccountEntity> approvedUsers) {
		this.approvedUsers = approvedUsers;
	}

	/**
	 * Mapped by applyForm on the response side and lazily loaded; nothing cascades, so responses
	 * are saved on their own.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "applyForm", targetEntity = UserApproveResponseEntity.class)
	public Set<UserApproveResponseEntity> getApproveResults() {
		return this.approveResults;
	}

	public void setApproveResults(Set<UserApproveResponseEntity> approveResults) {
		this.approveResults = approveResults;
	}

	/**
	 * Uses AbstractTableEntity's equality unchanged.
	 */
	@Override
	public boolean equals(Object obj) {
		return super.equals(obj);
	}

	@ManyToOne(cascade = { CascadeType.DETACH })
	@JoinColumn(name = "DOWNLOAD_WORKFLOW_ID", referencedColumnName = "ID")
	public DataTransferWorkflow getDownloadWorkflow() {
		return downloadWorkflow;
	}

	public void setDownloadWorkflow(DataTransferWorkflow downloadWorkflow) {
		this.downloadWorkflow = downloadWorkflow;
	}

	@ManyToOne(fetch = FetchType.LAZY)
	@JoinColumn(name = "parent_id", referencedColumnName = "ID")
	public ApplyFormEntity getParentApplyForm() {
		return parentApplyForm;
	}

	public void setParentApplyForm(ApplyFormEntity parentApplyForm) {
		this.parentApplyForm = parentApplyForm;
	}

	/**
	 * Inverse side of parentApplyForm, lazily loaded and ordered by ascending ID; children are not
	 * saved through it.
	 */
	@OneToMany(targetEntity = ApplyFormEntity.class, fetch = FetchType.LAZY, mappedBy = "parentApplyForm")
	@OrderBy("ID ASC")
	public Set<ApplyFormEntity> getChildrenApplyForms() {
		return childrenApplyForms;
	}

	public void setChildrenApplyForms(Set<ApplyFormEntity> childrenApplyForms) {
		this.childrenApplyForms = childrenApplyForms;
	}

	@ManyToOne(cascade = { CascadeType.DETACH })
	@JoinColumn(name = "WORKFLOW_TYPE_ID", referencedColumnName = "ID")
	public DataTransferWorkflowTypeEntity getWorkflowType() {
		return workflowType;
	}

	public void setWorkflowType(DataTransferWorkflowTypeEntity workflowType) {
		this.workflowType = workflowType;
	}

	/**
	 * Not stored; defaults to true for each new instance.
	 */
	@Transient
	public boolean isApproved() {
		return this.isApproved;
	}

	public void setApproved(boolean isApproved) {
		this.isApproved = isApproved;
	}

	/**
	 * Walks the whole set and keeps the last element visited. For the initial TreeSet that is the
	 * greatest response in its sort order; once a loaded collection replaces the set, it is the
	 * last in that collection's iteration order. For example, with three responses the third one
	 * visited is returned and cached in lastResponse.
	 */
	@Transient
	public UserApproveResponseEntity getLastResponse() {
		if (approveResults != null && !approveResults.isEmpty()) {
			for (UserApproveResponseEntity response : approveResults) {
				this.lastResponse = response;
			}
		}
		return this.lastResponse;
	}

	public void setLastResponse(UserApproveResponseEntity lastResponse) {
		this.lastResponse = lastResponse;
	}

	@Transient
	public String getDataProcessTypes() {
		return dataProcessTypes;
	}

	public void setDataProcessTypes(String dataProcessTypes) {
		this.dataProcessTypes = dataProcessTypes;
	}

	@Transient
	public int getDownloadResult() {
		return downloadResult;
	}

	public void setDownloadResult(int downloadResult) {
		this.downloadResult = downloadResult;
	}

	@Transient
	public ApplyFormEntity getCurrentDownloadRequest() {
		return this.currentDownloadRequest;
	}

	public void setCurrentDownloadRequest(ApplyFormEntity currentDownloadRequest) {
		this.currentDownloadRequest = currentDownloadRequest;
	}

	@Column
	public String getActivitiProcessId() {
		return activitiProcessId;
	}

	public void setActivitiProcessId(String activitiProcessId) {
		this.activitiProcessId = activitiProcessId;
	}

	/**
	 * A null or empty stored name falls back to TaskIdAndNames.getTaskNameById(currentTaskId), so
	 * setting only currentTaskId is enough for a display name; a non-empty explicit name always
	 * wins.
	 */
	@Transient
	public String getTaskName() {
		if (StringUtils.isEmpty(taskName)) {
			return TaskIdAndNames.getTaskNameById(currentTaskId);
		}
		return taskName;
	}

	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}

	@Transient
	public String getErrorMessage() {
		return errorMessage;
	}

	public void setErrorMessage(String errorMessage) {
		this.errorMessage = errorMessage;
	}

	/**
	 * Lazy, highest IDs first, and excluded from Envers auditing; only DETACH cascades.
	 */
	@OneToMany(targetEntity = SystemAuditLogEntity.class, fetch = FetchType.LAZY, mappedBy = "applyForm", cascade = CascadeType.DETACH)
	@OrderBy("ID DESC")
	@NotAudited
	public Set<SystemAuditLogEntity> getAuditLogs() {
		return this.auditLogs;
	}

	public void setAuditLogs(Set<SystemAuditLogEntity> auditLogs) {
		this.auditLogs = auditLogs;
	}

	@Column
	public String getCurrentTaskId() {
		return currentTaskId;
	}

	public void setCurrentTaskId(String currentTaskId) {
		this.currentTaskId = currentTaskId;
	}

	/**
	 * Ignores its argument; the readable value is always derived from errorMessage.
	 */
	public void setBase64ErrorMessage(String base64String) {
		// Do nothing
	}

	/**
	 * Encodes errorMessage's bytes in the platform default charset, so "ab" gives "YWI="; null
	 * error text gives null.
	 */
	@Transient
	public String getBase64ErrorMessage() {
		if (errorMessage != null) {
			return Base64.encodeBase64String(errorMessage.getBytes());
		}
		return null;
	}

	@Transient
	public Job getJob() {
		return job;
	}

	public void setJob(Job job) {
		this.job = job;
	}

	/**
	 * Stored in apply_approve_groups, one row per id with the form's id in column id; because it
	 * is a Set, duplicate ids collapse to one.
	 */
	@ElementCollection
	@CollectionTable(name = "apply_approve_groups", joinColumns = @JoinColumn(name = "id", referencedColumnName = "id"))
	@Column(name = "approveGroupIds")
	public Set<String> getApproveGroupIds() {
		return approveGroupIds;
	}

	public void setApproveGroupIds(Set<String> approveGroupIds) {
		this.approveGroupIds = approveGroupIds;
	}

	@ElementCollection
	@CollectionTable(name = "apply_approve_users", joinColumns = @JoinColumn(name = "id", referencedColumnName = "id"))
	@Column(name = "approveUserIds")
	public Set<String> getApproveUserIds() {
		return approveUserIds;
	}

	public void setApproveUserIds(Set<String> approveUserIds) {
		this.approveUserIds = approveUserIds;
	}

	@Type(type = "org.hibernate.type.NumericBooleanType")
	@Column(columnDefinition = "NUMBER(1)")
	public Boolean getPushStatus() {
		return this.pushStatus;
	}

	public void setPushStatus(Boolean pushStatus) {
		this.pushStatus = pushStatus;
	}

	/**
	 * Stored under order_verify_code.
	 */
	@Column(name = "order_verify_code")
	public String getVerifyCode() {
		return verifyCode;
	}

	public void setVerifyCode(String verifyCode) {
		this.verifyCode = verifyCode;
	}
}
