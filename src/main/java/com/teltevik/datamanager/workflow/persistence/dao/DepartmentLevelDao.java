/*
 * Repository for department levels, adding an active page and a lookup by level number.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.DepartmentLevelEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface DepartmentLevelDao extends DataManagerRepository<DepartmentLevelEntity, Long> {

    @Override
    @Query("SELECT e FROM DepartmentLevelEntity e WHERE e.active = true order by e.id desc")
    public Page<DepartmentLevelEntity> findAllActive(Pageable pageable);

    /**
     * Derived single-result query: it returns null when no level has the number and raises an
     * error when several do.
     */
    DepartmentLevelEntity findByNumber(long number);

}
