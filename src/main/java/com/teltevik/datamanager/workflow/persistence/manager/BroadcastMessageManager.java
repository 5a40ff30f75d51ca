package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.BroadcastMessageDao;
import com.teltevik.datamanager.workflow.persistence.dao.DepartmentDao;
import com.teltevik.datamanager.workflow.persistence.dao.UserAccountDao;
import com.teltevik.datamanager.workflow.persistence.entity.BroadcastMessageEntity;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Message lookups by department and user. Both overloads pass the DepartmentEntity of the id and
 * the UserAccountEntity of the activiti user id to the DAO, whose queries compare entities.
 */
@Component
@Transactional(readOnly = true)
public class BroadcastMessageManager extends AbstractEntityManager<BroadcastMessageDao, BroadcastMessageEntity> {

  @Autowired
  DepartmentDao departmentDao;

  @Autowired
  UserAccountDao userAccountDao;

  public List<BroadcastMessageEntity> findMessages(Long department, String user) {
    return tDao.findMessages(departmentDao.findOne(department), userAccountDao.findByActivitiUserId(user));
  }

  /**
   * Paged variant. Page size, offset and sorting come from the given Pageable.
   */
  public Page<BroadcastMessageEntity> findMessages(Pageable pageable, Long departmentId, String userId) {
    return tDao.findMessages(pageable, departmentDao.findOne(departmentId), userAccountDao.findByActivitiUserId(userId));
  }
}
