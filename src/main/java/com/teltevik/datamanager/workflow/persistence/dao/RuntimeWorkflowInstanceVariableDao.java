/*
 * Repository for runtime workflow process variables whose only addition is a page of active
 * variables ordered by descending id.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessVariable;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface RuntimeWorkflowInstanceVariableDao extends DataManagerRepository<RuntimeWorkflowProcessVariable, Long> {

    /**
     * Variables with active set to false never appear.
     */
    @Override
    @Query("SELECT e FROM RuntimeWorkflowProcessVariable e WHERE e.active = true order by e.id desc")
    Page<RuntimeWorkflowProcessVariable> findAllActive(Pageable pageable);
}
