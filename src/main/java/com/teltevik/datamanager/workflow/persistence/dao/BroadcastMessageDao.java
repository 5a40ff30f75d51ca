/*
 * Repository for broadcast messages, queried by addressee: a message matches when the given
 * department is in its toDepartment collection or the given user is in its toUsers. The list form
 * of findMessages also requires the message to be approved, active and enabled. The paged form
 * checks only active, so it also returns unapproved or disabled messages.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.BroadcastMessageEntity;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface BroadcastMessageDao extends DataManagerRepository<BroadcastMessageEntity, Long> {


    /**
     * 查找有权限的且已经发布了的广播消息
     *
     * @param department：当前登录用户所在的部门
     * @param user:当前用户
     */
    @Query("select e from BroadcastMessageEntity e where (?1 member of e.toDepartment or  ?2 member of e.toUsers) and e.isApprove=true and e.active = true and e.enabled=true order by e.id desc")
    List<BroadcastMessageEntity> findMessages(DepartmentEntity department, UserAccountEntity user);

    /**
     * Newest first by id, and not limited to any addressee.
     */
    @Override
    @Query("SELECT e FROM BroadcastMessageEntity e WHERE e.active = true order by e.id desc")
    Page<BroadcastMessageEntity> findAllActive(Pageable pageable);

    /**
     * 分页的部门和用户列表消息查询
     */
    @Query("select e from BroadcastMessageEntity e where (?1 member of e.toDepartment or  ?2 member of e.toUsers) and e.active = true order by e.id desc")
    Page<BroadcastMessageEntity> findMessages(Pageable pageable, DepartmentEntity department, UserAccountEntity user);
}
