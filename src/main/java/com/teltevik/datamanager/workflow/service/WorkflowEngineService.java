/*
 * Runs an application form through the ordered chain of process definitions in its workflow group.
 * The Long-based startProcess launches the first definition, and startNextProcess either launches
 * the next definition or, after the last one, marks the form finished. Both routes start instances
 * through the String-based startProcess, which sets the engine's authenticated user for the start
 * call. Each new instance id is recorded on the runtime workflow record and on the form before
 * both are saved. postConstruct registers the event listeners on the runtime service.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.activiti.listener.ActivitiTaskListener;
import com.teltevik.datamanager.activiti.listener.ActivityStartListener;
import com.teltevik.datamanager.activiti.listener.ProcessCompleteListener;
import com.teltevik.datamanager.activiti.listener.VariableCreateListener;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.utility.RuntimeProcessUtils;
import com.teltevik.datamanager.utility.VariableBuilder;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflow;
import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessInstance;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.DataTransferWorkflowManager;
import com.teltevik.datamanager.workflow.persistence.manager.RuntimeWorkflowInstanceManger;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.annotation.PostConstruct;

import org.activiti.engine.IdentityService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.delegate.event.ActivitiEvent;
import org.activiti.engine.runtime.Execution;
import org.activiti.engine.runtime.ProcessInstance;
import org.apache.commons.beanutils.PropertyUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 工作流操作服务
 */
@Service
public class WorkflowEngineService {

    @Autowired
    protected DataTransferWorkflowManager dataTransferWorkflowManager;

    @Autowired
    protected RuntimeService runtimeService;

    @Autowired
    protected RepositoryService repositoryService;
    @Autowired
    IdentityService identityService;
    @Autowired
    RuntimeProcessUtils runtimeProcessUtils;
    @Autowired
    ApplyFormManager applyFormManager;
    @Autowired
    VariableBuilder variableBuilder;
    @Autowired
    RuntimeWorkflowInstanceManger runtimeWorkflowInstanceManger;

    @Autowired
    ProcessCompleteListener processCompleteListener;
    @Autowired
    VariableCreateListener variableCreateListener;
    @Autowired 
    ActivityStartListener activityStartListener;
    @Autowired
    ActivitiTaskListener taskCompleteListener;
    @Autowired
    ApplyFormProcessService applyFormProcessService;
    @Autowired
    MyMessageService myMessageService;
    
    @Autowired 
    SystemAuditLogEntityManager systemAuditLogEntityManager;
    @Autowired
    SystemConfigService systemConfigService;
    @Autowired
    OrderPushService orderPushService;

    /**
     * Runs once after injection and adds the four injected listeners to the runtime service, so
     * they receive the engine's events for instances started from then on.
     */
    @PostConstruct
    public void postConstruct() {
        runtimeService.addEventListener(processCompleteListener);
        runtimeService.addEventListener(variableCreateListener);
        runtimeService.addEventListener(taskCompleteListener);
        runtimeService.addEventListener(activityStartListener);
    }

    /**
     * Returns false when another definition was started and true when the chain is complete. The
     * form is found by parsing the instance's business key as a long, which works because both
     * start paths pass the form id as the key.
     */
    public boolean startNextProcess(ActivitiEvent event) {
        ProcessInstance processInstance = runtimeService.createProcessInstanceQuery()
                .processInstanceId(event.getProcessInstanceId()).singleResult();
        String proDefId = processInstance.getProcessDefinitionId();
        ApplyFormEntity applyFormEntity = applyFormManager
                .getApplyForm(Long.parseLong(processInstance.getBusinessKey()));
        List<String> processDefSet = runtimeProcessUtils
                .getAllProcessDefinition(applyFormEntity.getWorkflowProcess().getDataTransferWorkflow());
        // 当前流程实例的执行方式
        String dataProcessTypes = (String) runtimeService.getVariable(processInstance.getId(),
                ActivitiVariableNames.APPLYFORM_DATA_PROCESS_METHODS);
        // Picks the next definition by position. With the list [d1, d2, d3], current d2 gives
        // index 1 and starts d3, while current d3 gives 2, and 3 is not less than 3, so the form
        // finishes. If the current id is missing, indexOf gives -1 and d1 is started again.
        int index = processDefSet.indexOf(proDefId);
        if ((index + 1) < processDefSet.size()) {
            // 继续下一个流程
            String newProDefId = processDefSet.get(index + 1);
            // Any variables on the current instance are merged over the built map, so their values
            // win on a key clash.
            Map<String, Object> variables = variableBuilder.buildProcessVariables(applyFormEntity);
            if (processInstance.getProcessVariables() != null) {
            	variables.putAll(processInstance.getProcessVariables());
            }
            if (dataProcessTypes != null && !dataProcessTypes.isEmpty()) {
                // The next instance gets every execution method so far, comma-joined, e.g. "A"
                // plus the next definition's "B" gives "A,B".
                dataProcessTypes = dataProcessTypes + "," + applyFormProcessService.getDataProcessTypes(newProDefId);
            } else {
                // When nothing is carried over, the next definition's own methods start the list.
                dataProcessTypes = applyFormProcessService.getDataProcessTypes(newProDefId);
            }
            // Set after the copied variables so the joined value replaces any stale copy.
            variables.put(ActivitiVariableNames.APPLYFORM_DATA_PROCESS_METHODS, dataProcessTypes);
            // Later putAll calls overwrite earlier keys, so buildLastVariables has the final say
            // on shared names.
            variables.putAll(variableBuilder.getAllNoTaskIdVariableMap(applyFormEntity.getWorkflowProcess()));
            variables.putAll(variableBuilder.buildLastVariables(applyFormEntity));
            // The next instance is started as the form's applying user, with the form id as its
            // business key.
            String processInstanceId = startProcess(newProDefId,
                    String.valueOf(applyFormEntity.getId()), variables, applyFormEntity.getApplyUser().getActivitiUserId())
                    .getId();
            // The current id is replaced while the id list keeps every instance started for this
            // form, in order.
            applyFormEntity.getWorkflowProcess().setProcessInstanceId(processInstanceId);
            applyFormEntity.getWorkflowProcess().getProcessInstanceIds().add(processInstanceId);
            applyFormEntity.setActivitiProcessId(processInstanceId);
            // 更新历史流程流程执行方式
            runtimeService.setVariable(processInstance.getId(), ActivitiVariableNames.APPLYFORM_DATA_PROCESS_METHODS,
                    applyFormProcessService.getDataProcessTypes(proDefId));
            // Both records are saved so the new instance id survives. The form is saved after the
            // workflow record.
            runtimeWorkflowInstanceManger.save(applyFormEntity.getWorkflowProcess());
            applyFormManager.save(applyFormEntity);
            return false;
        } else {
            //此申请单已经全部执行完成
        	// 先推送申请单，再记录结束信息
        	if(systemConfigService.getPushOutOrder()!=null&&Boolean.parseBoolean(systemConfigService.getPushOutOrder()))
        	{
        		// Runs only when the config value parses as "true", ignoring case. A null or any
        		// other value skips the push.
        		orderPushService.pushApplyForm(applyFormEntity);
        	}
            
        	// Two separate Date objects are created, so the form end time and the workflow finish
        	// time can differ by a few milliseconds.
        	applyFormEntity.setRealEndTime(new Date());
        	applyFormEntity.getWorkflowProcess().setFinishTime(new Date());
        	// Moves the form to the normal-finish task id, which marks the end of the chain.
        	applyFormEntity.setCurrentTaskId(TaskIdAndNames.NORMAL_FINISH_TASK_ID);
            applyFormManager.save(applyFormEntity);
            runtimeWorkflowInstanceManger.save(applyFormEntity.getWorkflowProcess());
            return true;
        }
    }

    /**
     * 启动工作流
     * 
     * @param dataTransferWorkflowGroupId
     * @param runtimeWorkflowProcessInstance
     */
    public ProcessInstance startProcess(Long dataTransferWorkflowGroupId,
            RuntimeWorkflowProcessInstance runtimeWorkflowProcessInstance, Map<String, Object> variablesMap, String userId) {
        // 根据流程组ID获取流程组对象
        DataTransferWorkflow dataTransferWorkflow = dataTransferWorkflowManager.findOne(dataTransferWorkflowGroupId);
        // 设置流程变量
        variablesMap.putAll(variableBuilder.getAllNoTaskIdVariableMap(runtimeWorkflowProcessInstance));
        // 获取流程组中第一个流程
        List<String> prodeflist = runtimeProcessUtils.getAllProcessDefinition(dataTransferWorkflow);
        // 第一个流程执行方式
        String proDefId = prodeflist.get(0);
        // Only the first definition's methods are stored here. startNextProcess appends the
        // methods of each later definition. An empty group list makes get(0) above throw before
        // anything starts.
        variablesMap.put(ActivitiVariableNames.APPLYFORM_DATA_PROCESS_METHODS,
                applyFormProcessService.getDataProcessTypes(proDefId));
	    // Applied after the group variables, so these values win on shared keys.
	    variablesMap.putAll(variableBuilder.buildLastVariables(runtimeWorkflowProcessInstance.getApplyFormEntity()));
        // 启动流程操作
        ProcessInstance processInstance = startProcess(proDefId,
                String.valueOf(runtimeWorkflowProcessInstance.getApplyFormEntity().getId()), variablesMap, userId);
        // The id becomes both the current instance and the first entry of the instance history.
        runtimeWorkflowProcessInstance.setProcessInstanceId(processInstance.getId());
        runtimeWorkflowProcessInstance.getProcessInstanceIds().add(processInstance.getId());
        // 申请单提交时间
        runtimeWorkflowProcessInstance.getApplyFormEntity().setRealStartTime(new Date());
        // The form itself is not saved here, only the runtime workflow record.
        runtimeWorkflowProcessInstance.getApplyFormEntity().setActivitiProcessId(processInstance.getId());
        runtimeWorkflowInstanceManger.save(runtimeWorkflowProcessInstance);
        return processInstance;
    }

    /**
     * 启动流程
     * 
     * @param processDefinitionId
     * @param businessKey
     * @param variablesMap
     * @param userId
     */
    public ProcessInstance startProcess(String processDefinitionId, String businessKey,
            Map<String, Object> variablesMap, String userId) {
        // The finally block clears the authenticated user even when the start throws, so a later
        // engine call on this thread is not credited to this user.
        try {
            //设置执行流程操作人
            identityService.setAuthenticatedUserId(userId);
            // The engine takes the authenticated user set above as the instance's starter.
            ProcessInstance processInstance = runtimeService.startProcessInstanceById(processDefinitionId,
                    String.valueOf(businessKey), variablesMap);
            return processInstance;
        } finally {
            identityService.setAuthenticatedUserId(null);
        }
    }

    /**
     * 获取当前流程实例执行到那里了
     * 
     * @param processInstanceId
     */
    public String findCurrentActiviti(String processInstanceId) throws Exception {
        // The method returns an empty string when the execution has no current activity.
        String activityId = "";
        // The process instance id is used as an execution id. This finds the instance's root
        // execution, which shares its id.
        Execution execution = runtimeService.createExecutionQuery().executionId(processInstanceId).singleResult();
        // activityId is read through its bean getter. A null execution makes PropertyUtils throw,
        // and that exception reaches the caller through the throws clause.
        Object property = PropertyUtils.getProperty(execution, "activityId");
        if (property != null) {
            activityId = property.toString();
        }
        return activityId;
    }

}
