/*
 * Looks up system configuration entries by their key, reading through the inherited tDao inside a
 * read-only transaction.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.SystemConfigEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.SystemConfigEntity;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class SystemConfigEntityManager extends AbstractEntityManager<SystemConfigEntityDao, SystemConfigEntity>
{

    /**
     * Returns a list rather than a single entity, so callers must handle several or zero entries
     * for one key.
     */
    public List<SystemConfigEntity> findByConfigKey(String configKey)
    {
        return tDao.findByConfigKey(configKey);
    }
}
