/*
 * Works out which local group codes apply to a user by combining Activiti group membership with
 * the local group records for the user's account and department.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.UserContextBean;
import com.teltevik.datamanager.workflow.persistence.entity.GroupEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.manager.GroupEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.IdentityService;
import org.activiti.engine.identity.Group;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserAccountService {
	@Autowired
	UserAccountManager userAccountManager;
	
	@Autowired
    GroupEntityManager groupEntityManager;
	
    @Autowired
    IdentityService identityService;
    
    @Autowired
    UserContextBean userContextBean;
	
	public List<String> getUserGroupIds(String userId) {
		List<String> ids = new ArrayList<>();
		UserAccountEntity userAccountEntity = userAccountManager.findByActivitiUserId(userId);
		// Membership comes from Activiti, keyed by the same user id used to find the account.
		List<Group> groupList = identityService.createGroupQuery().groupMember(userId).list();
		List<String> groupIds = new ArrayList<>();
		for(Group g: groupList){
			groupIds.add(g.getId());
		}
		List<GroupEntity> list =new ArrayList<>();
		// One lookup per Activiti group, filtered by department id, account id and group id.
		// Results are joined in group order with no de-duplication, and a user with no groups gets
		// an empty list.
		for(String gid: groupIds){
			List<GroupEntity> glist = groupEntityManager.findGroups(
					String.valueOf(userAccountEntity.getDepartment().getId()),
					String.valueOf(userAccountEntity.getId()), gid);
			list.addAll(glist);
		}
    	
    	for(GroupEntity groupEntity: list){
    		ids.add(groupEntity.getCode());
    	}		
		return ids;
	}
	
	
}
