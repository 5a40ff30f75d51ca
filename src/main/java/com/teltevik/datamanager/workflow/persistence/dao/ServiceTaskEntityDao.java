/*
 * Repository for service tasks, adding an active page and a lookup of the tasks that belong to one
 * business process.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.ServiceTaskEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface ServiceTaskEntityDao extends DataManagerRepository<ServiceTaskEntity, Long> {

    @Override
    @Query("SELECT e FROM ServiceTaskEntity e WHERE e.active = true order by e.id desc")
    Page<ServiceTaskEntity> findAllActive(Pageable pageable);

    /**
     * Navigates businessProcess.id, so tasks without a business process never match; inactive
     * tasks are excluded, and results come newest first.
     */
    @Query("select e from ServiceTaskEntity e where e.active = true and e.businessProcess.id = ?1 order by e.id desc")
    List<ServiceTaskEntity> findByBusinessProcessId(Long businessProcessId);
}
