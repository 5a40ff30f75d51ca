/*
 * Repository for bleach script entities whose only addition is a page of active scripts, newest id
 * first.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.BleachScriptEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface BleachScriptEntityDao extends DataManagerRepository<BleachScriptEntity, Long> {

    /**
     * Rows with active set to false are left out of the page.
     */
    @Override
    @Query("SELECT e FROM BleachScriptEntity e WHERE e.active = true order by e.id desc")
    public Page<BleachScriptEntity> findAllActive(Pageable pageable);
}
