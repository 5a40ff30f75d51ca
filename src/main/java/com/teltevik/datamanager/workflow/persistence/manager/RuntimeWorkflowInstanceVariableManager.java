/*
 * Binds AbstractEntityManager to RuntimeWorkflowInstanceVariableDao and
 * RuntimeWorkflowProcessVariable with no additions, so the inherited lookups, saves and soft
 * deletes are injectable.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.RuntimeWorkflowInstanceVariableDao;
import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessVariable;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class RuntimeWorkflowInstanceVariableManager extends
        AbstractEntityManager<RuntimeWorkflowInstanceVariableDao, RuntimeWorkflowProcessVariable> {

}
