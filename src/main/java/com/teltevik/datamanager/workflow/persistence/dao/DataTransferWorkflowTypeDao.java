/*
 * Repository for workflow direction types, looked up by number: 1 for download and 0 for upload.
 * Only the paged listing filters on active. The two single-type getters match any row with the
 * number, return null when none matches and fail when more than one does.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflowTypeEntity;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;

/**
 *
 * 工作流导向类别
 *
 */
public interface DataTransferWorkflowTypeDao extends DataManagerRepository<DataTransferWorkflowTypeEntity, Long> {

    @Override
    @Query("SELECT e FROM DataTransferWorkflowTypeEntity e WHERE e.active = true order by e.id desc")
    public Page<DataTransferWorkflowTypeEntity> findAllActive(Pageable pageable);

    /**
     * 获取下载的类型实体
     */
    @Query("SELECT e FROM DataTransferWorkflowTypeEntity e WHERE e.number = 1 order by e.id desc")
    DataTransferWorkflowTypeEntity getDownloadType();

    /**
     * 获取上传类型实体
     */
    @Query("SELECT e FROM DataTransferWorkflowTypeEntity e WHERE e.number = 0 order by e.id desc")
    DataTransferWorkflowTypeEntity getUploadType();

}
