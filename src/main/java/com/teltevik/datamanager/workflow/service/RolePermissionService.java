/*
 * Stores and reads the permissions attached to a role. A write replaces the role's whole
 * permission set from a list of numeric permission ids. Reads fetch the role's permissions and
 * either group the menu entries by group name or pick out the topbar entry.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.workflow.persistence.entity.PermissionEntity;
import com.teltevik.datamanager.workflow.persistence.entity.RolePermissionEntity;
import com.teltevik.datamanager.workflow.persistence.manager.PermissionEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.RolePermissionEntityManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RolePermissionService {
	@Autowired
	RolePermissionEntityManager rolePermissionEntityManager;
	
	@Autowired
	PermissionEntityManager permissionEntityManager;
	
	public void savePermissions(String roleId, List<String> permissions){
		this.savePermissions(roleId, permissions.toArray(new String[]{}));
	}
	
    /**
     * Reuses the first stored row for the role, or a new one if there is none, then clears its set
     * and adds each listed permission; an empty array leaves the role with no permissions. Each id
     * must parse as a long, or NumberFormatException is thrown before the save.
     */
    public void savePermissions(String roleId, String[] permissions){
    	List<RolePermissionEntity> rolePermissionEntities = rolePermissionEntityManager.findAllRolePermissions(roleId);
    	RolePermissionEntity rolePermissionEntity = new RolePermissionEntity();
    	rolePermissionEntity.setRoleId(roleId);
    	if(!rolePermissionEntities.isEmpty()){
    		rolePermissionEntity = rolePermissionEntities.get(0);
    	}
    	rolePermissionEntity.getPermissionSet().clear();
    	for(String pid:permissions){
    		PermissionEntity permissionEntity = permissionEntityManager.findOne(Long.parseLong(pid));
    		rolePermissionEntity.getPermissionSet().add(permissionEntity);
    	}
    	rolePermissionEntityManager.save(rolePermissionEntity);
    	
    }
    
    public Map<String, List<PermissionEntity>> getPermissionMap(Map<String, List<PermissionEntity>> map, String roleId){
    	List<PermissionEntity> permissionEntities = rolePermissionEntityManager.findAllPermissions(roleId);
    	
		for(PermissionEntity permissionEntity: permissionEntities){
			String groupname = permissionEntity.getGroupName();
			// Keeps only menu-type permissions that have a group name: A (group "Data", menu), B
			// (group "Data", button) and C (no group, menu) add only {"Data": [A]}.
			if(StringUtils.isEmpty(groupname) || !permissionEntity.getType().equalsIgnoreCase("menu")){
				continue;
			}			
			List<PermissionEntity> list;
			Object obj = map.get(groupname);
			// The caller's map is filled in place and returned; lists already in it are appended
			// to, not replaced.
			if (obj == null) {
				// init:
				obj = new ArrayList<PermissionEntity>();
				map.put(groupname, (List) obj);
			}
			list = (List) obj;
			list.add(permissionEntity);
		}
		return map;
    }
    
    public PermissionEntity getTopbar(String roleId){
    	List<PermissionEntity> permissionEntities = rolePermissionEntityManager.findAllPermissions(roleId);
    	// Returns the first permission whose type is topbar, ignoring case, or null when none
    	// matches.
    	for(PermissionEntity p: permissionEntities){
    		if(p.getType().equalsIgnoreCase("topbar")){
    			return p;
    		}
    	}
    	return null;
    }
}
