/*
 * Finds local user accounts by Activiti user id, department id or name, all through the inherited
 * tDao in read-only transactions.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.UserAccountDao;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class UserAccountManager extends AbstractEntityManager<UserAccountDao, UserAccountEntity>
{

    /**
     * Links an Activiti identity user id to the local account record; returns a single entity, not
     * a list.
     */
    public UserAccountEntity findByActivitiUserId(String activitiUserId)
    {
        return tDao.findByActivitiUserId(activitiUserId);
    }

    public List<UserAccountEntity> getAllUsersByDepartmentId(Long departmentId) {
        return tDao.getAllUsersByDepartmentId(departmentId);
    }

    public List<UserAccountEntity> getAllUsersByName(String name) {
        return tDao.getAllUsersByName(name);
    }
}
