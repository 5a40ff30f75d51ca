/*
 * Orders table entities oldest first by comparing their creation times with compareTo.
 */
package com.teltevik.datamanager.workflow.persistence.entity;

import java.util.Comparator;

public class MyDataComparator implements Comparator<AbstractTableEntity> {

	 
	@Override
	public int compare(AbstractTableEntity o1, AbstractTableEntity o2) {
		return o1.getCreateTime().compareTo(o2.getCreateTime());
	}

}
