/*
 * Serves read-only lookups of service task entities by business process id, passing the call to
 * the DAO held in the inherited tDao field.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.ServiceTaskEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.ServiceTaskEntity;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class ServiceTaskEntityManager extends AbstractEntityManager<ServiceTaskEntityDao, ServiceTaskEntity>
{

    /**
     * Returns whatever list the DAO yields for this id, unchanged.
     */
    public List<ServiceTaskEntity> findByBusinessProcessId(Long businessProcessId)
    {
        return tDao.findByBusinessProcessId(businessProcessId);
    }
}
