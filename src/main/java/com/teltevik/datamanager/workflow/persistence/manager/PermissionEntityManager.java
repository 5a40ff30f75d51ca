/*
 * Binds AbstractEntityManager to PermissionEntityDao and PermissionEntity with no additions, so
 * the inherited lookups, saves and soft deletes are injectable.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.PermissionEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.PermissionEntity;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class PermissionEntityManager extends
        AbstractEntityManager<PermissionEntityDao, PermissionEntity> {

}
