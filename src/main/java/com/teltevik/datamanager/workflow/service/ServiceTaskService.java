/*
 * Manages the Activiti process instances that run a business process as a background service. Each
 * run is a ServiceTaskEntity row, and its id as a string is the business key of the instance it
 * started, which is how the other methods find those instances. startServiceTask stops and deletes
 * earlier runs before it saves a new row and starts a new instance. resetBusinessProcessStatus
 * copies running state and job error details onto the BusinessProcess object.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.workflow.persistence.entity.BusinessProcess;
import com.teltevik.datamanager.workflow.persistence.entity.ServiceTaskEntity;
import com.teltevik.datamanager.workflow.persistence.manager.BusinessProcessManager;
import com.teltevik.datamanager.workflow.persistence.manager.ServiceTaskEntityManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Job;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ServiceTaskService {
	
	@Autowired
	ServiceTaskEntityManager serviceTaskEntityManager;
	
	@Autowired
	TaskService taskService;

	@Autowired
	RuntimeService runtimeService;
	
	@Autowired
	ManagementService managementService;
	
	@Autowired
	BusinessProcessManager businessProcessManager;
	
	@Autowired
	RepositoryService repositoryService;

	public void resetBusinessProcessStatus(BusinessProcess businessProcess){
		List<ServiceTaskEntity> serviceTaskList = serviceTaskEntityManager.findByBusinessProcessId(businessProcess.getId());
		// Each row overwrites isRunning, so the flag reflects the last row checked;
		// processInstance likewise holds the last instance visited.
		for(ServiceTaskEntity serviceEntity: serviceTaskList){
			List<ProcessInstance> processInstanceList = runtimeService.createProcessInstanceQuery()
					.processInstanceBusinessKey(String.valueOf(serviceEntity.getId())).active().list();
			if(processInstanceList==null||processInstanceList.isEmpty()){
				businessProcess.setIsRunning(false);
				continue;
			}
			businessProcess.setIsRunning(true);
			for(ProcessInstance processInstance: processInstanceList){
				businessProcess.setProcessInstance(processInstance);
				// Activiti's singleResult throws when more than one task matches.
				Task task = taskService.createTaskQuery().processInstanceId(processInstance.getId()).singleResult();
				// With no task waiting, the instance's job is looked up by execution id, and a
				// failed job's exception message is copied to the business process.
				if(task==null){
					Job job = managementService.createJobQuery().executionId(processInstance.getId()).singleResult();
					
					if(job!=null){
						String errorMessage = job.getExceptionMessage();
						businessProcess.setErrorMessage(errorMessage);
					}
					continue;
				}
				businessProcess.setIsRunning(true);
			}
		}
	}
	
	public void stopAllTaskServices(BusinessProcess businessProcess){
		List<ServiceTaskEntity> serviceTaskList = serviceTaskEntityManager.findByBusinessProcessId(businessProcess.getId());
		for(ServiceTaskEntity serviceEntity: serviceTaskList){
			List<ProcessInstance> processInstanceList = runtimeService.createProcessInstanceQuery()
					.processInstanceBusinessKey(String.valueOf(serviceEntity.getId())).active().list();
			if(processInstanceList!=null&&!processInstanceList.isEmpty()){
				for(ProcessInstance processInstance: processInstanceList){
		            // Each active instance is deleted with a fixed reason before its row is
		            // removed; rows with no live instance are removed as well.
		            runtimeService.deleteProcessInstance(processInstance.getId(),
		                    "系统停止");
				}
			}
            
			
			serviceTaskEntityManager.delete(serviceEntity.getId());
		}
	}
	
	public ServiceTaskEntity startServiceTask(BusinessProcess businessProcess){
		ServiceTaskEntity serviceTaskEntity = new ServiceTaskEntity();
 		// Earlier runs are stopped and their rows deleted first, so after this call the new row is
 		// the only one found for the business process.
 		stopAllTaskServices(businessProcess);
		serviceTaskEntity.setBusinessProcess(businessProcess);
		serviceTaskEntity.setIsRunning(true);
		// Saved before the instance starts, because the generated id becomes the business key.
		serviceTaskEntityManager.save(serviceTaskEntity);
		
		// The deployment is expected to hold exactly one process definition, since singleResult
		// returns one match.
		ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery()
				.deploymentId(businessProcess.getDeploymentId()).singleResult();
		Map<String,Object> variableMap = new HashMap<String, Object>();
		variableMap.put(ActivitiVariableNames.SERVICE_TYPE, BusinessProcess.SERVER_PROCESS);
		runtimeService.startProcessInstanceById(processDefinition.getId(),
				String.valueOf(serviceTaskEntity.getId()), variableMap);//启动流程
		
		return serviceTaskEntity;
	}
}
