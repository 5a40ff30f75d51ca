/*
 * Repository for user accounts. Every custom query here except findByActivitiUserId keeps only
 * active accounts and sorts by descending id.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface UserAccountDao extends DataManagerRepository<UserAccountEntity, Long> {
	
    @Override
    @Query(value = "SELECT e FROM UserAccountEntity e WHERE e.active = true order by e.id desc")
    public Page<UserAccountEntity> findAllActive(Pageable page);
    
    // 获得用户
    public UserAccountEntity findByActivitiUserId(String activitiUserId);
    
    // 根据部门获得所有用户
    @Query(value = "SELECT e FROM UserAccountEntity e WHERE e.active = true and e.department.id= ?1 order by e.id desc")
    public List<UserAccountEntity> getAllUsersByDepartmentId(Long departmentId);
    
    // 根据名字获得用户
    @Query(value = "SELECT e FROM UserAccountEntity e WHERE e.active = true and (e.name like %?1% or e.activitiUserId like %?1%) order by e.id desc")
    public List<UserAccountEntity> getAllUsersByName(String name);
}
