/*
 * Repository for user approval responses; its only custom query pages active rows, newest id
 * first.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.UserApproveResponseEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface UserApproveResponseEntityDao extends DataManagerRepository<UserApproveResponseEntity, Long> {
    /**
     * Replaces the inherited findAllActive with an explicit JPQL filter on the active flag.
     */
    @Override
    @Query(value = "SELECT e FROM UserApproveResponseEntity e WHERE e.active = true order by e.id desc")
    public Page<UserApproveResponseEntity> findAllActive(Pageable page);
}
