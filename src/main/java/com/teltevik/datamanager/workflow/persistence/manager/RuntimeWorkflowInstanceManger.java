/*
 * Binds AbstractEntityManager to RuntimeWorkflowInstanceDao and RuntimeWorkflowProcessInstance
 * with no additions, so the inherited lookups, saves and soft deletes are injectable.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.RuntimeWorkflowInstanceDao;
import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessInstance;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class RuntimeWorkflowInstanceManger extends
        AbstractEntityManager<RuntimeWorkflowInstanceDao, RuntimeWorkflowProcessInstance> {

}
