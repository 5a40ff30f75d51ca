/*
 * Repository for departments, covering the hierarchy, lookups by level, parent, name and code, and
 * the descending code list whose first row NumberBuilder uses. Filters differ by method: the
 * level, parent and name-fragment lookups exclude inactive rows, while the root, child and
 * code-ordered lists include them.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface DepartmentDao extends DataManagerRepository<DepartmentEntity, Long> {

    /**
     * Paged listing of active departments, newest id first.
     */
    @Override
    @Query("SELECT e FROM DepartmentEntity e WHERE e.active = true order by e.id desc")
    public Page<DepartmentEntity> findAllActive(Pageable pageable);

    /**
     * 找出当前部门级别的所有部门
     */
    @Query("select e from DepartmentEntity e where e.level.number = ?1 and e.active = true order by e.id desc")
    List<DepartmentEntity> findByDepartmentLevelNumber(Long number);

    /**
     * 找出该部门下的所有子部门
     *
     * @param parentId 父部门id
     */
    @Query("select e from DepartmentEntity e where e.parent.id = ?1 and e.active = true order by e.id desc")
    List<DepartmentEntity> findByParentId(Long parentId);

    /**
     * 根据部门名字进行模糊查询
     */
    @Query("select e from DepartmentEntity e where e.name like %?1% and e.active = true order by e.id desc")
    List<DepartmentEntity> findByNameLike(String name);

    /**
     * 查找所有的根部门
     */
    @Query("select e from DepartmentEntity e where e.parent.id is null  order by e.id desc")
    List<DepartmentEntity> findAllParentDepartments();

    /**
     * 查找所有的子部门
     */
    @Query("select e from DepartmentEntity e where e.parent.id is not null  order by e.id desc")
    List<DepartmentEntity> findAllChildrenDepartments();

    /**
     * 根据code排序(降序)
     */
    @Query("select e from DepartmentEntity e  order by e.code desc")
    List<DepartmentEntity> findAllOrderByCode();

    /**
     * Derived exact-code match with no active filter; an empty list means no row of any state has
     * the code.
     */
    List<DepartmentEntity> findByCode(String code);

    /**
     * Redeclares the base method with the same derived exact-name query, so inactive departments
     * with the name are returned too.
     */
    @Override
    List<DepartmentEntity> findByName(String name);

}
