/*
 * Repository for file audit entities whose only addition is a page of active records ordered by
 * descending id.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.FileAuditEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface FileAuditEntityDao extends DataManagerRepository<FileAuditEntity, Long> {

    /**
     * Records whose active flag is false are omitted.
     */
    @Override
    @Query("SELECT e FROM FileAuditEntity e WHERE e.active = true order by e.id desc")
    public Page<FileAuditEntity> findAllActive(Pageable pageable);
}
