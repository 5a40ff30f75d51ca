/*
 * Reads and saves department levels, types and departments through their managers, and walks the
 * department tree in both directions. getAllPeople gathers a department's persons plus those of
 * all its descendants, found by parent id, by recursing on each child. getAllPeopleWithRoleId
 * narrows that list by Activiti group membership. getAllParentDepartment follows parent links
 * upward.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentLevelEntity;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentTypeEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentLevelManager;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentManager;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentTypeManager;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;

import java.util.ArrayList;
import java.util.List;

import org.activiti.engine.IdentityService;
import org.activiti.engine.identity.Group;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DepartmentService {
    @Autowired
    DepartmentLevelManager departmentLevelManager;
    @Autowired
    DepartmentTypeManager departmentTypeManager;
    @Autowired
    DepartmentManager departmentManager;

    @Autowired
    UserAccountManager userAccountManager;

    @Autowired
    IdentityService identityService;
    public List<DepartmentLevelEntity> getAllDepartmentLevel(){
        return departmentLevelManager.findAll();
    }

    public List<DepartmentTypeEntity> getAllDepartmentType(){
        return departmentTypeManager.findAll();
    }

    public void addDepartmentLevel(DepartmentLevelEntity level){
        departmentLevelManager.save(level);
    }

    public void addDepartmentType(DepartmentTypeEntity departmentTypeEntity){
        departmentTypeManager.save(departmentTypeEntity);
    }

    public List<DepartmentEntity> getAllDepartment(){
        return departmentManager.findAll();
    }

    public void saveDepartment( DepartmentEntity departmentEntity){
        departmentManager.save(departmentEntity);
    }

    /**
     * The traversal is depth-first: a department's own persons come first, then each child's whole
     * subtree. The list is not deduplicated, so a person attached to two departments in the
     * subtree appears twice. A cycle in parent ids would recurse without end.
     */
    public List<UserAccountEntity> getAllPeople(DepartmentEntity departmentEntity){
        List<UserAccountEntity>  userList = new ArrayList<UserAccountEntity>();
        userList.addAll(departmentEntity.getPersons());
        List<DepartmentEntity> childrenDepts = departmentManager.findByParentId(departmentEntity.getId());
        for(DepartmentEntity child:childrenDepts){
            userList.addAll(getAllPeople(child));
        }
        return userList;
    }
    /**
     * Issues one Activiti group query per user. A user is kept when any of their group ids equals
     * roleId exactly, matching case. The break stops after the first match, so a user is added
     * once for each time they appear in allUserList.
     */
    public List<UserAccountEntity> getAllPeopleWithRoleId(DepartmentEntity departmentEntity,String roleId){
        List<UserAccountEntity> newUserList = new ArrayList<>();
        List<UserAccountEntity> allUserList = getAllPeople(departmentEntity);
        for(UserAccountEntity userAccountEntity:allUserList){
            List<Group> groupList = identityService.createGroupQuery().groupMember(userAccountEntity.getActivitiUserId()).list();
            for(Group group:groupList){
                if(group.getId().equals(roleId)){
                    newUserList.add(userAccountEntity);
                    break;
                }
            }
        }
        return newUserList;
    }

    /**
     * The result starts with the given department and continues with its ancestors, nearest first.
     * For example, team, whose parent is division, whose parent is root, gives [team, division,
     * root].
     */
    public List<DepartmentEntity> getAllParentDepartment(DepartmentEntity child){
        List<DepartmentEntity> list = new ArrayList<>();
        list.add(child);
        if(child.getParent()!=null){
            list.addAll(getAllParentDepartment(child.getParent()));
        }
        return list;
    }
}
