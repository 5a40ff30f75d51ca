/*
 * Binds AbstractEntityManager to FileAuditEntityDao and FileAuditEntity with no additions, so the
 * inherited lookups, saves and soft deletes are injectable.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.FileAuditEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.FileAuditEntity;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class FileAuditEntityManager extends
        AbstractEntityManager<FileAuditEntityDao, FileAuditEntity> {

}
