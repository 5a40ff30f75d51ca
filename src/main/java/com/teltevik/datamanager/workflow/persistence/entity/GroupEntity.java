/*
 * Persists a group record that holds six sets of string ids, for inbound and outbound departments,
 * users and roles, together with a code string. Each set is a separate element collection stored
 * in its own table, joined back to this row through an id column. The code is assigned
 * automatically just before the first insert. Envers records every change, including changes to
 * the collections.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.PrePersist;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

@Entity
@Table(name = "T_GROUP")
@Audited
public class GroupEntity  extends AbstractTableEntity {

	private static final long serialVersionUID = 5594440751802197265L;
	// 入库部门id
	   private	Set<String> inDepartments=new LinkedHashSet<String>();
	// 入库人员id
	   private	Set<String> inUserIds=new LinkedHashSet<String>();
	// 入库角色id
	   private	Set<String> inRoleIds=new LinkedHashSet<String>();

	// 出库部门id
	   private	Set<String> outDepartments=new LinkedHashSet<String>();
	// 出库人员名单
	   private	Set<String> outUserIds=new LinkedHashSet<String>();
	// 出库角色id
	   private	Set<String> outRoleIds=new LinkedHashSet<String>();

	   private String code;
	   
	   /**
	    * Each getter here maps to a table whose id column joins to this row's id. The value column
	    * has the same name as its table.
	    */
	   @ElementCollection
		@CollectionTable(name = "group_in_depts", joinColumns = { @JoinColumn(name = "id", referencedColumnName = "id") })
		@Column(name = "group_in_depts")
	public Set<String> getInDepartments() {
		return inDepartments;
	}

	/**
	 * The caller's set is stored as is, not copied, so later edits to that set also change this
	 * entity.
	 */
	public void setInDepartments(Set<String> inDepartments) {
		this.inDepartments = inDepartments;
	}
	   
	   @ElementCollection
		@CollectionTable(name = "group_in_users", joinColumns = { @JoinColumn(name = "id", referencedColumnName = "id") })
		@Column(name = "group_in_users")
	public Set<String> getInUserIds() {
		return inUserIds;
	}

	public void setInUserIds(Set<String> inUserIds) {
		this.inUserIds = inUserIds;
	}
	   
	   @ElementCollection
		@CollectionTable(name = "group_in_roles", joinColumns = { @JoinColumn(name = "id", referencedColumnName = "id") })
		@Column(name = "group_in_roles")
	public Set<String> getInRoleIds() {
		return inRoleIds;
	}

	public void setInRoleIds(Set<String> inRoleIds) {
		this.inRoleIds = inRoleIds;
	}
	   
	   @ElementCollection
		@CollectionTable(name = "group_out_depts", joinColumns = { @JoinColumn(name = "id", referencedColumnName = "id") })
		@Column(name = "group_out_depts")
	public Set<String> getOutDepartments() {
		return outDepartments;
	}

	public void setOutDepartments(Set<String> outDepartments) {
		this.outDepartments = outDepartments;
	}
	   
	   
	   @ElementCollection
		@CollectionTable(name = "group_out_users", joinColumns = { @JoinColumn(name = "id", referencedColumnName = "id") })
		@Column(name = "group_out_users")
	public Set<String> getOutUserIds() {
		return outUserIds;
	}

	public void setOutUserIds(Set<String> outUserIds) {
		this.outUserIds = outUserIds;
	}

	
	   @ElementCollection
		@CollectionTable(name = "group_out_roles", joinColumns = { @JoinColumn(name = "id", referencedColumnName = "id") })
		@Column(name = "group_out_roles")
	public Set<String> getOutRoleIds() {
		return outRoleIds;
	}

	public void setOutRoleIds(Set<String> outRoleIds) {
		this.outRoleIds = outRoleIds;
	}
	
	/**
	 * The code is a plain column, but any value set before the first insert is replaced by the
	 * prePersist hook.
	 */
	@Column
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
	
	/**
	 * This hook runs once, just before the first insert, and overwrites any code set earlier. The
	 * code becomes the current millisecond count as decimal text; for example, 5000 ms gives the
	 * code "5000".
	 */
	@PrePersist
	private void prePersist() {
		setCode(String.valueOf(new Date().getTime()));
	}
	
	
}
