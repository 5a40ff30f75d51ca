/*
 * Entity manager for DepartmentEntity. Each added method forwards to one DAO query, for lookups by
 * level, parent, name or code, or for a code-ordered listing.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.DepartmentDao;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class DepartmentManager extends
        AbstractEntityManager<DepartmentDao, DepartmentEntity> {

    /**
     * Unlike DepartmentLevelManager.findByNumber, the number here is a boxed Long, so a null can
     * reach the DAO.
     */
    public List<DepartmentEntity> findByDepartmentLevelNumber(Long number) {
        return tDao.findByDepartmentLevelNumber(number);
    }

    public List<DepartmentEntity> findByParentId(Long parentId) {
        return tDao.findByParentId(parentId);
    }

    /**
     * The name is passed unchanged, and no % is added here, unlike ApplyFormManager's
     * buildLikeStr.
     */
    public List<DepartmentEntity> findByNameLike(String name) {
        return tDao.findByNameLike(name);
    }

    public List<DepartmentEntity> findAllParentDepartments() {
        return tDao.findAllParentDepartments();
    }

    public List<DepartmentEntity> findAllChildrenDepartments() {
        return tDao.findAllChildrenDepartments();
    }
    
    public List<DepartmentEntity> findByCode(String code) {
    	return tDao.findByCode(code);
    }
    
    public List<DepartmentEntity> findAllOrderByCode(){
    	return tDao.findAllOrderByCode();
    }

    /**
     * Overrides the inherited findByName with the same delegation to the DAO.
     */
    @Override
    public List<DepartmentEntity> findByName(String name) {
        return tDao.findByName(name);
    }    
}
