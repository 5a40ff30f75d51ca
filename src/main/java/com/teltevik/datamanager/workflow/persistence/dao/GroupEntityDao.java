/*
 * Repository for user groups, with a visibility lookup and a code lookup. findGroups binds its
 * three string ids by name. It returns an active group when any one of them is in the matching
 * collection: the department in inDepartments, the user in inUserIds or the role in inRoleIds.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.GroupEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.query.Param;
import org.springframework.stereotype.Component;

@Component
public interface GroupEntityDao extends DataManagerRepository<GroupEntity, Long> {

    @Override
    @Query("SELECT e FROM GroupEntity e WHERE e.active = true order by e.id desc")
    public Page<GroupEntity> findAllActive(Pageable pageable);

    /**
     * 查找当前部门、用户或角色能看到的用户组
     */
    @Query("select e from GroupEntity e where ( :departmentId member of e.inDepartments or  :userId member of e.inUserIds or  :roleId member of e.inRoleIds ) and e.active = true order by e.id desc")
    List<GroupEntity> findGroups(@Param("departmentId") String departmentId, @Param("userId") String userId, @Param("roleId") String roleId);

    /**
     * Derived exact-code match that ignores the active flag.
     */
    List<GroupEntity> findByCode(String code);

}
