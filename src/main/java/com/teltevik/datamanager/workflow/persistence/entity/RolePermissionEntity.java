/*
 * Audited JPA entity that links one role id to a set of PermissionEntity rows through the
 * role_permissions join table.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.LinkedHashSet;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * 角色（Activiti组）的权限集合。集合为EAGER：RolePermissionService在事务外修改已加载的实例。
 */
@Entity
@Table(name = "ROLE_PERMISSION")
@Audited
public class RolePermissionEntity extends AbstractTableEntity {

	private static final long serialVersionUID = 1L;

	private String roleId;
	private Set<PermissionEntity> permissionSet = new LinkedHashSet<PermissionEntity>();

	@Column
	public String getRoleId() {
		return roleId;
	}

	public void setRoleId(String roleId) {
		this.roleId = roleId;
	}

	/**
	 * The join table holds role_permission_id for this row and permission_id for the permission.
	 * With no cascade, removing a permission from the set deletes only the join row.
	 */
	@ManyToMany(fetch = FetchType.EAGER)
	@JoinTable(name = "role_permissions", joinColumns = @JoinColumn(name = "role_permission_id", referencedColumnName = "ID"),
			inverseJoinColumns = @JoinColumn(name = "permission_id", referencedColumnName = "ID"))
	@OrderBy("number ASC")
	public Set<PermissionEntity> getPermissionSet() {
		return permissionSet;
	}

	public void setPermissionSet(Set<PermissionEntity> permissionSet) {
		this.permissionSet = permissionSet;
	}
}
