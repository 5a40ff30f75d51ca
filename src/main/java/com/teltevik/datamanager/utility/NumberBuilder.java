/*
 * Builds the next department code: the first department in descending code order supplies an id,
 * which is incremented and zero-padded behind the prefix "B".
 */
package com.teltevik.datamanager.utility;

import com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentManager;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Component;

@Component
@Scope("singleton")
public class NumberBuilder {

	@Autowired
	DepartmentManager departmentManager;

	/**
	 * 获取科室代码
	 */
	public String getDepartmentCode() {
		List<DepartmentEntity> departmentEntities = departmentManager.findAllOrderByCode();
		long num = 0;
		if (!departmentEntities.isEmpty()) {
			num = departmentEntities.get(0).getId();
		} else {
			num = 0;
		}
		String prefix = "B";
		int defaultNum = 8;
		StringBuffer sb = new StringBuffer();
		sb.append(prefix);
		Long nums = num + 1;
		String temp = nums + "";
		// Pads to eight digits only: id 41 becomes "42", gets six zeros and yields "B00000042". An
		// empty table yields "B00000001", and longer numbers get no padding.
		for (int i = temp.length(); i < defaultNum; i++) {
			sb.append("0");
		}
		sb.append(nums);
		return sb.toString();
	}

}
