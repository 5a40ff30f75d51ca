/*
 * Repository for system configuration rows, built on the project's DataManagerRepository.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.SystemConfigEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface SystemConfigEntityDao extends DataManagerRepository<SystemConfigEntity, Long> {
	
    /**
     * Pages only rows whose active flag is true, newest id first.
     */
    @Override
    @Query(value = "SELECT e FROM SystemConfigEntity e WHERE e.active = true order by e.id desc")
    public Page<SystemConfigEntity> findAllActive(Pageable page);
    
    /**
     * Returns a list, so a key stored twice yields both rows and an unknown key yields an empty
     * list.
     */
    public List<SystemConfigEntity> findByConfigKey(String configKey);
}
