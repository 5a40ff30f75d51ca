/*
 * Repository for data transfer workflows that splits them by direction: type number 0 is upload
 * and 1 is download. Both direction finders return only active workflows whose groupIds collection
 * contains the given group id, newest first.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflow;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface DataTransferWorkflowDao extends DataManagerRepository<DataTransferWorkflow, Long> {

    /**
     * Unlike the direction finders, this page ignores workflow type and group membership.
     */
    @Override
    @Query("SELECT e FROM DataTransferWorkflow e WHERE e.active = true order by e.id desc")
    public Page<DataTransferWorkflow> findAllActive(Pageable pageable);

    /**
     * 获得所有的上传工作流
     */
    @Query("SELECT e FROM DataTransferWorkflow e WHERE e.active=true and e.workflowType.number = 0 and ?1 member of e.groupIds order by e.id desc")
    List<DataTransferWorkflow> findAllUploadWorkflow(String groupId);

    /**
     * 获取所有的下载工作流
     */
    @Query("SELECT e FROM DataTransferWorkflow e WHERE e.active=true and e.workflowType.number = 1 and ?1 member of e.groupIds order by e.id desc")
    List<DataTransferWorkflow> findAllDownloadWorkflow(String groupId);
}
