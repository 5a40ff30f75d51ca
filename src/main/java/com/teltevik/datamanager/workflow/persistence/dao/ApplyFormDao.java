/*
 * Repository for apply forms, adding a newest-first page of active forms and a per-applicant
 * count.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

/**
 *
 * 申请单dao
 *
 */
@Component
public interface ApplyFormDao extends DataManagerRepository<ApplyFormEntity, Long> {

    @Override
    @Query("SELECT e FROM ApplyFormEntity e WHERE e.active = true order by e.id desc")
    public Page<ApplyFormEntity> findAllActive(Pageable pageable);

    /**
     * Counts by the Activiti user id of the form's applicant, reached through the applyUser
     * association, and includes inactive forms.
     */
    @Query("SELECT COUNT(e) FROM ApplyFormEntity e WHERE e.applyUser.activitiUserId=?1")
    Long countApplyForms(String userId);

}
