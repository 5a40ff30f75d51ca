package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.BroadcastMessageDao;
import com.teltevik.datamanager.workflow.persistence.entity.BroadcastMessageEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * Message lookups by department and user. Both overloads pass their arguments to the DAO
 * unchanged.
 */
@Component
@Transactional(readOnly = true)
public class BroadcastMessageManager extends AbstractEntityManager<BroadcastMessageDao, BroadcastMessageEntity> {

  public List<BroadcastMessageEntity> findMessages(Long department, String user) {
    return tDao.findMessages(department, user);
  }

  /**
   * Paged variant. Page size, offset and sorting come from the given Pageable.
   */
  public Page<BroadcastMessageEntity> findMessages(Pageable pageable, Long departmentId, String userId) {
    return tDao.findMessages(pageable, departmentId, userId);
  }
}
