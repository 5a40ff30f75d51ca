/*
 * Sorts apply forms by update time, newest first, because it compares the second form's time with
 * the first's.
 */
package com.teltevik.datamanager.comparator;

import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;

import java.util.Comparator;

public class ApplyFormComparator implements Comparator<ApplyFormEntity> {

	@Override
	public int compare(ApplyFormEntity o1, ApplyFormEntity o2) {
		return o2.getUpdateTime().compareTo(o1.getUpdateTime());
	}

}
