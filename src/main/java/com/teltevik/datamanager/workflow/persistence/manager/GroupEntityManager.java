/*
 * Entity manager for GroupEntity that adds a group search and a lookup by code, both forwarded to
 * the DAO.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.GroupEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.GroupEntity;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class GroupEntityManager extends
        AbstractEntityManager<GroupEntityDao, GroupEntity> {

	/**
	 * The three ids are all strings and pass to the DAO unchanged and in this order.
	 */
	public List<GroupEntity> findGroups(String departmentId, String userId, String roleId){
		return tDao.findGroups(departmentId, userId, roleId);
	}
	
	public List<GroupEntity> findByCode(String code){
		return tDao.findByCode(code);
	}
	
}
