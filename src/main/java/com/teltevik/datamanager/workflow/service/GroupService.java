/*
 * Works out which users belong to a configured group. getGroupUsers loads the first group entity
 * with the given code and builds three candidate sets from it. These are the people of its
 * departments and their sub-departments via DepartmentService, its explicitly listed user ids, and
 * the Activiti members of its role ids. It then intersects the sets that are non-empty.
 * getApproveUsers keeps only those of them who are also in the approver Activiti group.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.common.Constants;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity;
import com.teltevik.datamanager.workflow.persistence.entity.GroupEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentManager;
import com.teltevik.datamanager.workflow.persistence.manager.GroupEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.activiti.engine.IdentityService;
import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.User;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service()
public class GroupService {
    @Autowired
    GroupEntityManager groupEntityManager;
    @Autowired
    DepartmentManager departmentManager;

    @Autowired
    DepartmentService departmentService;

    @Autowired
    UserAccountManager userAccountManager;

    @Autowired
    IdentityService identityService;

    /**
     * Makes one Activiti group query per user. The approver group id is compared ignoring case,
     * and the break adds each user at most once; the LinkedHashSet also keeps the first-found
     * order.
     */
    public Set<UserAccountEntity> getApproveUsers(String groupCode){
        Set<UserAccountEntity> userAccountEntities =getGroupUsers(groupCode);
        Set<UserAccountEntity> approveUsers = new LinkedHashSet<>();
        for(UserAccountEntity user:userAccountEntities){
            List<Group> groupList = identityService.createGroupQuery().groupMember(user.getActivitiUserId()).list();
            for(Group g:groupList){
                if(g.getId().equalsIgnoreCase(Constants.GROUP_APPROVER)){
                    approveUsers.add(user);
                    break;
                }
            }
        }
        return  approveUsers;
    }

    public Set<UserAccountEntity> getGroupUsers(String groupCode){
        Set<UserAccountEntity> departmentUsers = new LinkedHashSet<>();
        // An unknown code leaves the list empty, and get(0) throws IndexOutOfBoundsException. When
        // several groups share a code, only the first is used.
        GroupEntity groupEntity = groupEntityManager.findByCode(groupCode).get(0);
        Set<String> inDepartmentEntities = groupEntity.getInDepartments();
        for(String departmentId:inDepartmentEntities){
            // Department, user and role ids are stored as strings, so each must parse as a long or
            // the lookup throws NumberFormatException.
            DepartmentEntity departmentEntity = departmentManager.findOne( Long.parseLong(departmentId));
            departmentUsers.addAll(departmentService.getAllPeople(departmentEntity));
        }

        Set<UserAccountEntity> users = new LinkedHashSet<>();
        Set<String> userIds = groupEntity.getInUserIds();
        for(String userId:userIds){
            users.add(userAccountManager.findOne(Long.parseLong(userId)));
        }

        Set<UserAccountEntity> roleUsers = new LinkedHashSet<>();
        Set<String> roleIds = groupEntity.getInRoleIds();
        for(String roleId:roleIds){
           List<User> roleUserList =  identityService.createUserQuery().memberOfGroup( roleId).list();
            for(User user:roleUserList){
                roleUsers.add(userAccountManager.findByActivitiUserId( user.getId()));
            }
        }

        // intersect the non-empty criteria: department, explicit users and roles
        Set<UserAccountEntity> returnUserSet = new LinkedHashSet<>();
        returnUserSet.addAll(departmentUsers);
        returnUserSet.addAll(users);
        returnUserSet.addAll(roleUsers);
        // For example, departments give {A,B,C}, explicit users are empty and roles give {B,C,D}.
        // The union is {A,B,C,D}, retaining departments gives {A,B,C}, the user step is skipped,
        // and retaining roles gives {B,C}. If all three sets are empty, the result is empty.
        if(!departmentUsers.isEmpty()){
            returnUserSet.retainAll(departmentUsers);
        }
        if(!users.isEmpty()){
            returnUserSet.retainAll(users);
        }
        if(!roleUsers.isEmpty()){
            returnUserSet.retainAll(roleUsers);
        }
        return returnUserSet;
    }
}
