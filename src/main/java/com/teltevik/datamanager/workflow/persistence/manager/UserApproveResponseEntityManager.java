/*
 * Read-only transactional component that declares no methods, so all its behaviour comes from
 * AbstractEntityManager over the approve-response DAO.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.UserApproveResponseEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.UserApproveResponseEntity;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class UserApproveResponseEntityManager
        extends AbstractEntityManager<UserApproveResponseEntityDao, UserApproveResponseEntity>
{

}
