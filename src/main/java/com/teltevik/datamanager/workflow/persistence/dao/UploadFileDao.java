/*
 * Spring Data CRUD repository for uploaded file records, with finders by UUID and by apply form,
 * plus a name search.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;

import java.util.List;

import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.data.repository.Repository;
import org.springframework.stereotype.Component;

@Component
public interface UploadFileDao extends CrudRepository<UploadFileEntity, Long>, Repository<UploadFileEntity, Long> {
	
	// 根据UUID(唯一的)获得文件
	public List<UploadFileEntity> findByUuid(String uuid);
	
	// 根据申请表获得所有文件
	public List<UploadFileEntity> findByApplyForm(ApplyFormEntity applyFormEntity);
	
	/**
	 * Spring Data wraps the argument in % on both sides, so "rep" matches any active file whose
	 * name contains rep. Results come newest id first.
	 */
	@Query(value = "SELECT e FROM UploadFileEntity e  WHERE e.active = true and e.fileName like %?1% order by e.id desc")
	public List<UploadFileEntity> getAllFilesByName(String fileName); 
}
