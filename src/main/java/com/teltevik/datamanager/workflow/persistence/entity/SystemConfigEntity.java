/*
 * Audited JPA entity in SYSTEM_CONFIG holding one key and one string value per row.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.Table;

import org.hibernate.envers.Audited;

/**
 * 系统配置，所有值按字符串保存。
 */
@Entity
@Table(name = "SYSTEM_CONFIG")
@Audited
public class SystemConfigEntity extends AbstractTableEntity {

	private static final long serialVersionUID = 1L;

	/**
	 * configKey has no unique constraint here, so this mapping does not stop duplicate keys.
	 */
	private String configKey;
	private String value;

	@Column
	public String getConfigKey() {
		return configKey;
	}

	public void setConfigKey(String configKey) {
		this.configKey = configKey;
	}

	/**
	 * The column is config_value, and any number or path must be parsed from this string by the
	 * caller.
	 */
	@Column(name = "config_value")
	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
