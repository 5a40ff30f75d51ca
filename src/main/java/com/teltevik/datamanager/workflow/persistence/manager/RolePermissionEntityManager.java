/*
 * Entity manager for RolePermissionEntity that also turns a role's permission set into a list.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.RolePermissionEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.PermissionEntity;
import com.teltevik.datamanager.workflow.persistence.entity.RolePermissionEntity;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class RolePermissionEntityManager extends
        AbstractEntityManager<RolePermissionEntityDao, RolePermissionEntity> {

	public List<RolePermissionEntity> findAllRolePermissions(String roleId){
		return tDao.findAllRolePermissions(roleId);
	}
	
	public List<PermissionEntity> findAllPermissions(String roleId){
		List<RolePermissionEntity> rolePermissionEntities = findAllRolePermissions(roleId);
		// Only the permission set of the first returned record is copied; when there is no record,
		// an empty list is returned and never null.
		if(!rolePermissionEntities.isEmpty()){
			RolePermissionEntity rolePermissionEntity = rolePermissionEntities.get(0);
			// Copying into a new ArrayList means changes to the returned list leave the entity's
			// permission set untouched.
			return new ArrayList<PermissionEntity>(rolePermissionEntity.getPermissionSet());
		}
		return new ArrayList<PermissionEntity>();
	}
}
