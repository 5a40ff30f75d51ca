/*
 * Repository for environment entities whose only addition is a page of active rows ordered by
 * descending id.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.EnvironmentEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

/**
 *
 * 计算机操作系统Dao层
 *
 */
@Component
public interface EnvironmentEntityDao extends DataManagerRepository<EnvironmentEntity, Long> {

    /**
     * Inactive rows are left out of both the page content and its total.
     */
    @Override
    @Query("SELECT e FROM EnvironmentEntity e WHERE e.active = true order by e.id desc")
    public Page<EnvironmentEntity> findAllActive(Pageable pageable);
}
