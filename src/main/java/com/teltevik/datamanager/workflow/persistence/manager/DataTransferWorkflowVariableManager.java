/*
 * Binds AbstractEntityManager to DataManagerWorkflowVariableDao and DataTransferWorkflowVariable
 * and adds nothing, so the inherited lookups, saves and soft deletes are available as a Spring
 * component.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.DataManagerWorkflowVariableDao;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflowVariable;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class DataTransferWorkflowVariableManager extends
        AbstractEntityManager<DataManagerWorkflowVariableDao, DataTransferWorkflowVariable> {

}
