/*
 * Maps a department to the audited DEPARTMENT table, with references to its parent, level and
 * type, its members, and its contact and schedule fields. It also converts a department to and
 * from one pipe-separated text line. toString writes that line from the parent's code, the level's
 * number and the type's name. setData reads the same positions into the transient parentCode,
 * levelNumber and typeName fields and passes the trailing fields to AbstractTableEntity.setData;
 * it does not itself set parent, level or type.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import com.teltevik.datamanager.utility.DateUtils;
import com.teltevik.datamanager.utility.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.CascadeType;
import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;
import javax.persistence.Transient;

import org.hibernate.envers.Audited;
import org.springframework.format.annotation.DateTimeFormat;

@Entity
@Table(name = "DEPARTMENT")
@Inheritance(strategy = InheritanceType.TABLE_PER_CLASS)
@Audited
public class DepartmentEntity extends AbstractTableEntity {

	private static final long serialVersionUID = 9023285404254529336L;

	/**
	 * Public-field holder for a department's id and name; it is not mapped as an entity.
	 */
	public static class JsonDepartment {
		public String id;
		public String name;
	}

	private String code;
	private DepartmentEntity parent;
	/**
	 * Filled by setData or setParentCode and not stored; it can differ from parentCode(), which
	 * reads the code of the parent reference.
	 */
	private String parentCode;
	private DepartmentLevelEntity level;
	/**
	 * Not stored; holds the level number that setData reads, while setData leaves the level
	 * reference as it was.
	 */
	private Long levelNumber;
	private DepartmentTypeEntity type;
	private String typeName;
	private String groupId;
	private Set<UserAccountEntity> persons = new TreeSet<UserAccountEntity>();
	private String remark;
	/**
	 * Defaults to 0; setData keeps the current value when the field is empty, and scale behaves
	 * the same way.
	 */
	private int reportType;
	/**
	 * Pattern Spring uses when binding form text to this date; storage uses the TIMESTAMP mapping
	 * on the getter.
	 */
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date openTime;
	@DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
	private Date closeTime;
	private String officer;
	/**
	 * Null until set; setData rebuilds it from one field of comma-separated values.
	 */
	private List<String> officerPhone;
	private String linkMan;
	private String linkPhone;
	private int scale;
	private String groupby;
	private String ownerType;

	@Column(name = "DEPT_CODE")
	public String getCode() {
		return code;
	}

	public void setCode(final String code) {
		this.code = code;
	}

	/**
	 * MERGE cascades, so merging a department also merges its parent and, in turn, each ancestor.
	 */
	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "PARENT_ID", referencedColumnName = "ID")
	public DepartmentEntity getParent() {
		return parent;
	}

	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "DEPT_LEVEL", referencedColumnName = "ID")
	public DepartmentLevelEntity getLevel() {
		return level;
	}

	public void setLevel(final DepartmentLevelEntity level) {
		this.level = level;
	}

	@Column
	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	@ManyToOne(cascade = { CascadeType.MERGE })
	@JoinColumn(name = "DEPT_TYPE", referencedColumnName = "ID")
	public DepartmentTypeEntity getType() {
		return type;
	}

	public void setType(final DepartmentTypeEntity type) {
		this.type = type;
	}

	public void setParent(final DepartmentEntity parent) {
		this.parent = parent;
	}

	/**
	 * Inverse side owned by UserAccountEntity.department, loaded lazily and sorted by name; adding
	 * here does not set a person's department.
	 */
	@OneToMany(fetch = FetchType.LAZY, mappedBy = "department", cascade = { CascadeType.MERGE })
	@OrderBy(value = "name ASC")
	public Set<UserAccountEntity> getPersons() {
		return persons;
	}

	public void setPersons(final Set<UserAccountEntity> persons) {
		this.persons = persons;
	}

	@Column
	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public int getReportType() {
		return reportType;
	}

	public void setReportType(int reportType) {
		this.reportType = reportType;
	}

	@Temporal(TemporalType.TIMESTAMP)
	@Column
	public Date getOpenTime() {
		return openTime;
	}

	public void setOpenTime(Date openTime) {
		this.openTime = openTime;
	}
	
	@Temporal(TemporalType.TIMESTAMP)
	@Column
	public Date getCloseTime() {
		return closeTime;
	}

	public void setCloseTime(Date closeTime) {
		this.closeTime = closeTime;
	}

	@Column
	public String getOfficer() {
		return officer;
	}

	public void setOfficer(String officer) {
		this.officer = officer;
	}

	@ElementCollection
	@CollectionTable(name = "dept_phones", joinColumns = @JoinColumn(name = "id", referencedColumnName = "id"))
	@Column(name = "deptPhones")
	public List<String> getOfficerPhone() {
		return officerPhone;
	}

	public void setOfficerPhone(List<String> officerPhone) {
		this.officerPhone = officerPhone;
	}

	@Column
	public String getLinkMan() {
		return linkMan;
	}

	public void setLinkMan(String linkMan) {
		this.linkMan = linkMan;
	}

	@Column
	public String getLinkPhone() {
		return linkPhone;
	}

	public void setLinkPhone(String linkPhone) {
		this.linkPhone = linkPhone;
	}

	@Column
	public int getScale() {
		return scale;
	}

	public void setScale(int scale) {
		this.scale = scale;
	}

	@Column
	public String getGroupby() {
		return groupby;
	}

	public void setGroupby(String groupby) {
		this.groupby = groupby;
	}

	@Column
	public String getOwnerType() {
		return ownerType;
	}

	public void setOwnerType(String ownerType) {
		this.ownerType = ownerType;
	}

	public void setParentCode(final String parentCode) {
		this.parentCode = parentCode;
	}

	@Transient
	public String getTypeName() {
		return typeName;
	}

	public void setTypeName(String typeName) {
		this.typeName = typeName;
	}

	/**
	 * Writes one pipe-separated line that setData reads back, so the field order here and in
	 * setData must match. Example: "DepartmentEntity|<id>|<code>|<parent code>|<level
	 * number>|<type name>|...". An unset level, type or officerPhone is written as an empty field.
	 */
	@Override
	public String toString() {
		// The parent column comes from parentCode(), the parent reference, not from the parentCode
		// field that setData fills, so a line carries a parent code only when parent is set.
		return getClass().getSimpleName() + "|" + StringUtils.getPrintValue(id) + "|"
				+ StringUtils.getPrintValue(code) + "|" + StringUtils.getPrintValue(parentCode()) + "|"
				+ (level == null ? "" : level.getNumber()) + "|" + (type == null ? "" : type.getName()) + "|" + StringUtils.getPrintValue(groupId) + "|"
				+ StringUtils.getPrintValue(remark) + "|" + StringUtils.getPrintValue(reportType) + "|"
				+ DateUtils.getDateString(openTime) + "|" + DateUtils.getDateString(closeTime) + "|"
				+ StringUtils.getPrintValue(officer) + "|" + StringUtils.getPrintValue(officerPhone) + "|"
				+ StringUtils.getPrintValue(linkMan) + "|" + StringUtils.getPrintValue(linkPhone) + "|"
				+ StringUtils.getPrintValue(scale) + "|" + StringUtils.getPrintValue(groupby) + "|"
				+ StringUtils.getPrintValue(ownerType) + "|" + super.toString();
	}

	@Transient
	public String getParentCode() {
		return parentCode;
	}

	/**
	 * Null when there is no parent; only toString calls it.
	 */
	@Transient
	private String parentCode() {
		if (parent != null)
			return parent.getCode();
		return null;
	}

	@Transient
	public Long getLevelNumber() {
		return levelNumber;
	}

	public void setLevelNumber(Long levelNumber) {
		this.levelNumber = levelNumber;
	}

	@Transient
	public void setData(final String line) {
		// A line that does not start with this class's simple name is ignored and leaves every
		// field unchanged.
		if (line.startsWith(getClass().getSimpleName())) {
			// The pipe is escaped because split takes a regular expression; a value containing '|'
			// would shift every later field.
			final String[] arrays = line.split("\\|");
			// Starts at 2 to skip the class name and the id, so this method does not read the id
			// written at position 1.
			int i = 2;
			code = StringUtils.getStringValue(arrays[i++]);
			parentCode = StringUtils.getStringValue(arrays[i++]);
			String levelNumber = StringUtils.getStringValue(arrays[i++]);
			// An empty level field keeps the previous levelNumber; a non-numeric one makes
			// Long.parseLong throw NumberFormatException.
			if (levelNumber != null && !levelNumber.isEmpty())
				this.levelNumber = Long.parseLong(levelNumber);
			typeName = StringUtils.getStringValue(arrays[i++]);
			groupId = StringUtils.getStringValue(arrays[i++]);
			remark = StringUtils.getStringValue(arrays[i++]);
			String report = StringUtils.getStringValue(arrays[i++]);
			if (report != null && !report.isEmpty())
				reportType = Integer.parseInt(report);
			String opentimeStr = StringUtils.getStringValue(arrays[i++]);
			if (opentimeStr != null && !opentimeStr.isEmpty())
				openTime = DateUtils.getDateByString(opentimeStr);
			String closetimeStr = StringUtils.getStringValue(arrays[i++]);
			if (closetimeStr != null && !closetimeStr.isEmpty())
				closeTime = DateUtils.getDateByString(closetimeStr);
			officer = StringUtils.getStringValue(arrays[i++]);
			String officerP = StringUtils.getStringValue(arrays[i++]);
			if (officerP != null && !officerP.isEmpty())
				officerPhone = new ArrayList<String>(Arrays.asList(officerP.split(",")));
			linkMan = StringUtils.getStringValue(arrays[i++]);
			linkPhone = StringUtils.getStringValue(arrays[i++]);
			String scaleStr = StringUtils.getStringValue(arrays[i++]);
			if (scaleStr != null && !scaleStr.isEmpty())
				scale = Integer.parseInt(scaleStr);
			groupby = StringUtils.getStringValue(arrays[i++]);
			ownerType = StringUtils.getStringValue(arrays[i++]);
			// i is 18 here, after code at 2 through ownerType at 17, so the parent class receives
			// arrays[18] onward.
			final String[] strs = Arrays.copyOfRange(arrays, i++, arrays.length);
			super.setData(strs);
		}
	}
}
