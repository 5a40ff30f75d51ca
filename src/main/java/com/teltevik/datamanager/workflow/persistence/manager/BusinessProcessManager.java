/*
 * Entity manager for BusinessProcess that adds one query on top of the inherited operations.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.BusinessProcessDao;
import com.teltevik.datamanager.workflow.persistence.entity.BusinessProcess;

import java.util.List;

import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class BusinessProcessManager extends
        AbstractEntityManager<BusinessProcessDao, BusinessProcess> {

	/**
	 * Returns whatever the DAO's findAllDeployed query selects, with no filtering here.
	 */
	public List<BusinessProcess> findAllDeployed(){
		return tDao.findAllDeployed();
	}
}
