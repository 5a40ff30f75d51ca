/*
 * Audited JPA entity in T_ENVIRONMENT that adds one code column to the fields it inherits from
 * AbstractTableEntity.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * 数据流转的环境（来源或目的）。
 */
@Entity
@Table(name = "T_ENVIRONMENT")
@Audited
public class EnvironmentEntity extends AbstractTableEntity {

	private static final long serialVersionUID = 1L;

	private String code;

	/**
	 * Envers records every change to this column in the audit tables.
	 */
	@Column
	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
