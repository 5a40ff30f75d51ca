/*
 * Mapped superclass that gives every entity a generated Long id, and bases equality, hashing,
 * ordering and Spring Data's new-entity check on that id.
 */
package com.teltevik.datamanager.entity;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.GeneratedValue;
import javax.persistence.Id;
import javax.persistence.MappedSuperclass;
import javax.persistence.Transient;

import org.springframework.data.domain.Persistable;

/**
 * 所有实体的主键基类。注解写在getter上（属性访问），主键列名为ID。
 * 相等和排序都按id（读对方的getId()，Hibernate代理也可比较）；id为空的（未保存的）实体排在最前。
 */
@MappedSuperclass
public abstract class IdEntity implements Serializable, Comparable<IdEntity>, Persistable<Long> {

	private static final long serialVersionUID = 1L;

	/**
	 * The field is protected, but JPA maps the getter because the id annotations sit there.
	 */
	protected Long id;

	@Id
	@GeneratedValue
	@Column(name = "ID")
	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	/**
	 * version从0开始，Spring Data无法据此判断新实体，所以按id是否为空判断。
	 */
	@Transient
	@Override
	public boolean isNew() {
		return id == null;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		// An unsaved entity equals only itself, while a saved one equals any IdEntity with the
		// same id, even one of another subclass.
		if (obj == null || id == null || !(obj instanceof IdEntity))
			return false;
		return id.equals(((IdEntity) obj).getId());
	}

	@Override
	public int hashCode() {
		// Unsaved entities hash by object identity and switch to the id's hash once an id is
		// assigned.
		return id == null ? System.identityHashCode(this) : id.hashCode();
	}

	@Override
	public int compareTo(IdEntity o) {
		if (this == o)
			return 0;
		Long other = o.getId();
		// When either id is null: a saved entity sorts after an unsaved one, and two unsaved
		// entities are ordered by identity hash.
		if (id == null || other == null) {
			if (id != null)
				return 1;
			if (other != null)
				return -1;
			return Integer.compare(System.identityHashCode(this), System.identityHashCode(o));
		}
		// With both ids set this is plain Long order, so ids 5 and 7 give a negative result.
		return id.compareTo(other);
	}
}
