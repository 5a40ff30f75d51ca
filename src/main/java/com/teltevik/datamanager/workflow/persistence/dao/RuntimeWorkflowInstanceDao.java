/*
 * Repository for runtime workflow process instances whose only addition is a page of active
 * instances ordered by descending id.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessInstance;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

/**
 *
 * 工作流导向运行实例dao
 *
 */
public interface RuntimeWorkflowInstanceDao extends DataManagerRepository<RuntimeWorkflowProcessInstance, Long> {

    /**
     * Inactive instances are excluded from both the content and the total.
     */
    @Override
    @Query("SELECT e FROM RuntimeWorkflowProcessInstance e WHERE e.active = true order by e.id desc")
    Page<RuntimeWorkflowProcessInstance> findAllActive(Pageable pageable);
}
