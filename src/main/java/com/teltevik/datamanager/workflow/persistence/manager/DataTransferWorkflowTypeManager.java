/*
 * Entity manager for DataTransferWorkflowTypeEntity that exposes the DAO's two fixed-type lookups
 * next to the inherited operations.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.DataTransferWorkflowTypeDao;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflowTypeEntity;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class DataTransferWorkflowTypeManager extends
        AbstractEntityManager<DataTransferWorkflowTypeDao, DataTransferWorkflowTypeEntity> {
    /**
     * Neither getter takes an argument, so the DAO queries alone decide which type row is
     * returned.
     */
    public DataTransferWorkflowTypeEntity getDownloadType() {
        return tDao.getDownloadType();
    }
    
    public DataTransferWorkflowTypeEntity getUploadType() {
        return tDao.getUploadType();
    }
}
