/*
 * Repository for software entries. The paged listing returns every active entry, while
 * findAllApproved is narrower and returns only entries that are active, approved and enabled, the
 * same three flags the broadcast message list query checks.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.SoftwareEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface SoftwareEntityDao extends DataManagerRepository<SoftwareEntity, Long> {

    @Override
    @Query("SELECT e FROM SoftwareEntity e WHERE e.active = true order by e.id desc")
    public Page<SoftwareEntity> findAllActive(Pageable pageable);

    /**
     * 返回已发布的软件
     */
    @Query("SELECT e FROM SoftwareEntity e WHERE e.active = true and e.isApprove=true and e.enabled=true order by e.id desc")
    public List<SoftwareEntity> findAllApproved();

}
