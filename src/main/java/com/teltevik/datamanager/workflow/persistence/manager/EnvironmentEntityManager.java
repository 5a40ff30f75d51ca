/*
 * Binds AbstractEntityManager to EnvironmentEntityDao and EnvironmentEntity with no additions, so
 * the inherited lookups, saves and soft deletes are injectable.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.EnvironmentEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.EnvironmentEntity;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class EnvironmentEntityManager extends
		AbstractEntityManager<EnvironmentEntityDao, EnvironmentEntity> {

}
