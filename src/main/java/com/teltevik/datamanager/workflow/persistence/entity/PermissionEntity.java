/*
 * Audited JPA entity in T_PERMISSION holding one permission entry with a group name, a URL and a
 * type string.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * 权限（菜单、顶栏或角色），type为menu、topbar或role，同一groupName的菜单归为一组。
 */
@Entity
@Table(name = "T_PERMISSION")
@Audited
public class PermissionEntity extends AbstractTableEntity {

	private static final long serialVersionUID = 1L;

	private String groupName;
	private String url;
	private String type;

	@Column
	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	@Column
	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/**
	 * The column is permission_type, but the Java property stays type, so JPQL uses type and
	 * native SQL uses permission_type.
	 */
	@Column(name = "permission_type")
	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
