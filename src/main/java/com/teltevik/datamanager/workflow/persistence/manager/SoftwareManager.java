/*
 * Exposes the software entities the DAO treats as approved, inside a read-only transaction set for
 * the whole class.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.SoftwareEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.SoftwareEntity;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class SoftwareManager extends AbstractEntityManager<SoftwareEntityDao, SoftwareEntity> {

    /**
     * The approval filter lives entirely in the DAO query; this method adds no filtering.
     */
    public List<SoftwareEntity> findAllApproved() {
        return tDao.findAllApproved();
    }
}
