/*
 * Repository for data transfer workflow variables whose only addition is a page of active
 * variables in descending id order.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflowVariable;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface DataManagerWorkflowVariableDao extends DataManagerRepository<DataTransferWorkflowVariable, Long> {

	/**
	 * Rows whose active flag is false never appear in the page.
	 */
	@Override
	@Query("SELECT e FROM DataTransferWorkflowVariable e WHERE e.active = true order by e.id desc")
	public Page<DataTransferWorkflowVariable> findAllActive(Pageable pageable);

}
