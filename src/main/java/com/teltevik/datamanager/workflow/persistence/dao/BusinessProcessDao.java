/*
 * Repository for business processes, with active-only listings in paged and deployed forms.
 */
package com.teltevik.datamanager.workflow.persistence.dao;

import com.teltevik.datamanager.workflow.persistence.entity.BusinessProcess;

import java.util.List;

import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.data.jpa.repository.Query;
import org.springframework.stereotype.Component;

@Component
public interface BusinessProcessDao extends DataManagerRepository<BusinessProcess, Long> {

    /**
     * Paged listing of active processes, newest id first.
     */
    @Override
    @Query("SELECT e FROM BusinessProcess e WHERE e.active = true order by e.id desc")
    public Page<BusinessProcess> findAllActive(Pageable pageable);

    /**
     * Deployed means active with a non-null deploymentId, the same id RuntimeProcessUtils passes
     * to the Activiti definition query.
     */
    @Query("SELECT e FROM BusinessProcess e WHERE e.active = true and e.deploymentId is not null order by e.id desc")
    List<BusinessProcess> findAllDeployed();
}
