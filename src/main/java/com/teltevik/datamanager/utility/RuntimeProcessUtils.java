/*
 * Maps a data transfer workflow to the Activiti process definitions behind it. The workflow's
 * business processes are copied into a sorted set, and each one's deployment id is looked up
 * through the repository service. The ids of the definitions found are returned in set order.
 */
package com.teltevik.datamanager.utility;

import com.teltevik.datamanager.workflow.persistence.entity.BusinessProcess;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflow;

import java.util.LinkedList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.repository.ProcessDefinition;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class RuntimeProcessUtils {

	@Autowired
	RepositoryService repositoryService;

	public List<String> getAllProcessDefinition(DataTransferWorkflow workflow) {

		List<String> list = new LinkedList<>();
		Set<BusinessProcess> businessSet = getAllBusinessProcess(workflow);
		for (BusinessProcess pro : businessSet) {
			String deploymentId = pro.getDeploymentId();
			ProcessDefinition processDefinition = getProcessDefinition(deploymentId);
			// a business process that is not deployed has no definition to list
			if (processDefinition != null) {
				list.add(processDefinition.getId());
			}
		}
		return list;
	}

	public Set<BusinessProcess> getAllBusinessProcess(DataTransferWorkflow workflow) {

		// 直接使用工作流中的关联业务
		Set<BusinessProcess> businessProcesses = new TreeSet<BusinessProcess>();
		// The TreeSet orders by BusinessProcess's natural ordering and drops entries that compare
		// equal, so each such process contributes at most one definition id.
		businessProcesses.addAll(workflow.getBusinessProcesses());
		return businessProcesses;
	}

	protected ProcessDefinition getProcessDefinition(String deploymentId) {

		// singleResult returns null for a deployment with no definition and raises an error if the
		// deployment holds more than one.
		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
				.deploymentId(deploymentId).singleResult();
		return processDefinition;
	}
}
