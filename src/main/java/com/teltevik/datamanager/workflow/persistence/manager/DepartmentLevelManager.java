/*
 * Entity manager for DepartmentLevelEntity with one extra lookup by level number.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.DepartmentLevelDao;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentLevelEntity;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class DepartmentLevelManager extends
        AbstractEntityManager<DepartmentLevelDao, DepartmentLevelEntity> {

    /**
     * Takes a primitive long, so callers cannot pass null; the DAO returns a single entity rather
     * than a list.
     */
    public DepartmentLevelEntity findByNumber(long number) {
        return tDao.findByNumber(number);
    }
}
