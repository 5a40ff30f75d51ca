/*
 * Binds AbstractEntityManager to DepartmentTypeDao and DepartmentTypeEntity with no additions,
 * making the inherited lookups, saves and soft deletes injectable as a Spring component.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.DepartmentTypeDao;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentTypeEntity;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class DepartmentTypeManager extends
        AbstractEntityManager<DepartmentTypeDao, DepartmentTypeEntity> {
	
}
