/*
 * Entity manager for DataTransferWorkflow that adds two group-scoped queries, each passing the
 * group id straight to the DAO.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.DataTransferWorkflowDao;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflow;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class DataTransferWorkflowManager extends
        AbstractEntityManager<DataTransferWorkflowDao, DataTransferWorkflow> {
    /**
     * groupId is not checked here, so a null or unknown id reaches the DAO as it is. Upload and
     * download lists come from separate DAO queries.
     */
    public List<DataTransferWorkflow> findAllUploadWorkflow(String groupId) {
        return tDao.findAllUploadWorkflow(groupId);
    }
    
    public List<DataTransferWorkflow> findAllDownloadWorkflow(String groupId) {
        return tDao.findAllDownloadWorkflow(groupId);
    }
}
