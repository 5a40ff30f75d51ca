/*
 * Repository for permissions with lookups by group name; the findAll override replaces the
 * inherited unfiltered findAll with a query over active permissions only.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.PermissionEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

public interface PermissionEntityDao extends DataManagerRepository<PermissionEntity, Long> {



    @Override
    @Query("SELECT e FROM PermissionEntity e WHERE e.active = true order by e.id desc")
    public Page<PermissionEntity> findAllActive(Pageable pageable);

    /**
     * Exact groupName match among active permissions, ordered by ascending number rather than id.
     */
    @Query("SELECT e FROM PermissionEntity e WHERE  e.groupName = ?1 and e.active = true order by e.number")
    List<PermissionEntity> findByGroupName(String groupName);

    /**
     * 获得所有的权限
     */
    @Override
    @Query("SELECT m FROM PermissionEntity m WHERE m.active = true group by m.groupName order by id")
    List<PermissionEntity> findAll();

}
