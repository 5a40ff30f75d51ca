/*
 * Extends the engine's group lookup with dynamic groups. findGroupsByUser first gets the user's
 * stored groups. Only when they include the approver group does it query the application's group
 * definitions, once per stored group id, using the user's department and account ids. A definition
 * is kept only if its department, user and role lists each allow the user, where an empty list
 * allows everyone. Each kept definition is appended as an engine group whose id is the
 * definition's code.
 */
package com.teltevik.datamanager.activiti.service;

import com.teltevik.datamanager.common.Constants;
import com.teltevik.datamanager.workflow.persistence.entity.GroupEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentManager;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.activiti.engine.identity.Group;
import org.activiti.engine.impl.persistence.entity.GroupEntityManager;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * @Description 自定义GroupEntityManager, 实现动态角色等
 */
@Component
public class CustomGroupEntityManager extends GroupEntityManager {
    private final static Log logger = LogFactory.getLog(CustomGroupEntityManager.class);

    @Autowired
    UserAccountManager userAccountManager;
    @Autowired
    com.teltevik.datamanager.workflow.persistence.manager.GroupEntityManager groupEntityManager;
    @Autowired
    DepartmentManager departmentManager;

    @Override
    public List<Group> findGroupsByUser(String userId) {
        // Loaded first because its department and account ids feed the queries. A missing account
        // or department throws NullPointerException once the approver branch runs.
        UserAccountEntity userAccountEntity = userAccountManager.findByActivitiUserId(userId);
        List<Group> oriList = super.findGroupsByUser(userId);
        List<String> groupIds = new ArrayList<>();
        for (Group g : oriList) {
            groupIds.add(g.getId());
        }
        // Users outside the approver group get only their stored groups. For example, stored ids A
        // and B, one of them the approver group, lead to two queries.
        if (!groupIds.isEmpty() && groupIds.contains(Constants.GROUP_APPROVER)) {
            List<GroupEntity> list = new ArrayList<>();
            for (String gid : groupIds) {
                List<GroupEntity> glist = groupEntityManager.findGroups(String.valueOf(userAccountEntity.getDepartment().getId()),
                        String.valueOf(userAccountEntity.getId()), gid);
                list.addAll(glist);
            }
            List<Group> rtnList = new ArrayList<>();
            for (GroupEntity g : list) {
                // Department ids are compared as decimal strings. For example, a definition with
                // departments {"7"} and no user or role limits passes only for users in department
                // 7.
                if ((g.getInDepartments().isEmpty() || checkDepartment(g, String.valueOf(userAccountEntity.getDepartment().getId()))) &&
                        (g.getInUserIds().isEmpty() || checkUsers(g, userAccountEntity.getActivitiUserId())) &&
                        (g.getInRoleIds().isEmpty() || checkRoles(g, groupIds))
                ) {
                    Group group = new org.activiti.engine.impl.persistence.entity.GroupEntity();

                    // The definition's code becomes the group id, so later candidate-group checks
                    // see the code. A definition returned by more than one query is added once per
                    // query.
                    group.setId(String.valueOf(g.getCode()));
                    rtnList.add(group);
                }
            }
            if (!rtnList.isEmpty()) {
                oriList.addAll(rtnList);
            }
        }
        return oriList;
    }

    private boolean checkDepartment(GroupEntity groupEntity, String departmentId) {
        Set<String> set = groupEntity.getInDepartments();
        // True only when the set holds exactly this department id string.
        if (!set.isEmpty()) {
            if (set.contains(departmentId)) {
                return true;
            }
        }
        return false;
    }

    private boolean checkUsers(GroupEntity groupEntity, String userId) {
        Set<String> set = groupEntity.getInUserIds();
        if (!set.isEmpty()) {
            if (set.contains(userId)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when any of the user's stored group ids is among the definition's role ids. An empty id
     * list gives false.
     */
    private boolean checkRoles(GroupEntity groupEntity, List<String> gid) {
        for (String g : gid) {
            if (groupEntity.getInRoleIds().contains(g)) {
                return true;
            }
        }
        return false;
    }
}
