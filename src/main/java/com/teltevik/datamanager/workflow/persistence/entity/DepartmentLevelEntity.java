/*
 * Maps department levels to the audited DEPT_LEVEL table and converts them to and from a text line
 * that begins with the class name and continues with AbstractTableEntity's fields.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.Arrays;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.hibernate.envers.Audited;

@Entity
@Table(name = "DEPT_LEVEL")
@Audited
public class DepartmentLevelEntity extends AbstractTableEntity {

	private static final long serialVersionUID = 8682454622441467685L;
	
	@Override
	public String toString() {
		return getClass().getSimpleName() + "|"+ super.toString();
	}
	

	@Transient
	public void setData(final String dataString) {
		if (dataString.startsWith(getClass().getSimpleName())) {
			final String[] arrays = dataString.split("\\|");
			// Drops only the class name, so "DepartmentLevelEntity|x|y" passes {"x","y"}.
			final String[] valueArrays = Arrays.copyOfRange(arrays, 1, arrays.length);
			super.setData(valueArrays);
		}
	}
}
