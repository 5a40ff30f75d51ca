/*
 * Repository for department types whose only addition is a page of active types, newest id first.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.DepartmentTypeEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface DepartmentTypeDao extends DataManagerRepository<DepartmentTypeEntity, Long> {

    /**
     * Types with active set to false are excluded.
     */
    @Override
    @Query("SELECT e FROM DepartmentTypeEntity e WHERE e.active = true order by e.id desc")
    public Page<DepartmentTypeEntity> findAllActive(Pageable pageable);

}
