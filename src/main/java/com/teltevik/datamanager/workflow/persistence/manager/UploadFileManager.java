/*
 * Manages uploaded file metadata: lookup by id or UUID, save, delete, and listing by apply form or
 * name. The class-level annotation has no readOnly flag, so every method, reads included, runs in
 * a writable transaction. The DAO arrives through setter injection and must be set before any
 * other call.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.UploadFileDao;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;

import java.util.Date;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 上传文件的数据访问管理器
 */
@Component
@Transactional
public class UploadFileManager {

    /**
     * 上传文件访问对象
     */
    private UploadFileDao uploadFileDao;
    /**
     * 根据id查找上传文件记录
     * @param id 文件的id
     * @return 上传文件记录
     */
    public UploadFileEntity getUploadFileEntity(Long id) {
        // Delegates to the DAO's findOne for this id.
        return uploadFileDao.findOne(id);
    }

    /**
     * 保存文件的元数据
     *
     * @param entity 文件实体
     */
    @Transactional(readOnly = false)
    public void saveUploadFile(UploadFileEntity entity) {
        // Only an entity without an id, meaning a new record, gets an upload time. Re-saving an
        // existing record keeps its original timestamp.
        if(entity.getId()== null){
            entity.setUploadTime(new Date());
        }
        uploadFileDao.save(entity);
    }

    /**
     * 设置UploadFileDao，用于自动注入
     *
     * @param uploadFileDao 上传文件访问对象
     */
    @Autowired
    public void setUploadFileDao(UploadFileDao uploadFileDao) {
        this.uploadFileDao = uploadFileDao;
    }

    /**
     * 通过uuid获取上传文件实体
     *
     * @param uuid 文件UUID
     * @return 文件不存在则返回null
     */
    public UploadFileEntity getUploadFileEntity(String uuid) {
        List<UploadFileEntity> list = uploadFileDao.findByUuid(uuid);
        // Returns the first of possibly several matches; a null or empty result gives null.
        return list != null && list.size() > 0 ? list.get(0) : null;
    }

    /**
     * 删除文件
     *
     * @param entity 文件实体
     */
    @Transactional(readOnly = false)
    public void deleteUploadFile(UploadFileEntity entity) {
        // Deletes by entity; the overload below deletes by id alone.
        uploadFileDao.delete(entity);
    }

    /**
     * 通过id删除文件
     *
     * @param id 文件的id
     */
    @Transactional(readOnly = false)
    public void deleteUploadFile(Long id) {
        uploadFileDao.delete(id);
    }

    /**
     * 获取一个申请表单的所有附件对象
     *
     * @param applyFormEntity 表单模型
     * @return 附件列表
     */
    public List<UploadFileEntity> getUploadFile(ApplyFormEntity applyFormEntity) {
        // Attachments are matched by the form entity itself, not by a form id.
        return uploadFileDao.findByApplyForm(applyFormEntity);
    }

    public List<UploadFileEntity> getAllFilesByName(String name) {
        return uploadFileDao.getAllFilesByName(name);
    }
}
