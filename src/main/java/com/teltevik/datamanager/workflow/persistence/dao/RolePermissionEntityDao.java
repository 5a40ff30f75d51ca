/*
 * Repository for the links that grant permissions to roles. findAllRolePermissions returns the
 * active links for a role id given as a string, in no declared order, while findAllActive pages
 * all active links newest first.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.RolePermissionEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

/**
 *
 * The role is granted the appropriate rights
 *
 */
public interface RolePermissionEntityDao extends DataManagerRepository<RolePermissionEntity, Long> {

    @Override
    @Query("SELECT e FROM RolePermissionEntity e WHERE e.active = true order by e.id desc")
    public Page<RolePermissionEntity> findAllActive(Pageable pageable);

    /**
     * 根据当前角色获取对应的权限
     */
    @Query("SELECT m FROM RolePermissionEntity m WHERE m.roleId = ?1 and m.active = true ")
    List<RolePermissionEntity> findAllRolePermissions(String roleId);

}
