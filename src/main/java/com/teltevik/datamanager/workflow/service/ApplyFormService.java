/*
 * Fills an apply form's transient workflow status from Activiti, for either a running process
 * instance or a finished historic one, and computes a download result code from the form's child
 * download requests. The running overload sets the current task, or a job and its error, plus the
 * definition and the data-process methods variable. The historic overload sets the definition,
 * joins the distinct values of that variable, and picks a current task id from the cancel flag and
 * the approval state before computing the download result. Both overloads call setLastResponse,
 * and getDownloadResult also calls it for each finished child download form.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.UserContextBean;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.utility.TypeUtils;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessInstance;
import com.teltevik.datamanager.workflow.persistence.entity.UserApproveResponseEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.Job;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class ApplyFormService {

    @Autowired
    TaskService taskService;

    @Autowired
    ManagementService managementService;
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    RuntimeService runtimeService;

    @Autowired
    HistoryService historyService;
    @Autowired
    private UserContextBean userContextBean;

    @Autowired
    private TypeUtils typeUtils;
    @Autowired
    private ApplyFormManager applyFormManager;


    /**
     * singleResult expects at most one task per process instance, because Activiti throws when a
     * query matches more than one.
     */
    @Transactional(readOnly = true)
    public void setApplyFormStatus(ProcessInstance processInstance, ApplyFormEntity applyFormEntity) {
        Task task = this.taskService.createTaskQuery().processInstanceId(processInstance.getId()).singleResult();
        if (task == null) {
            // Jobs are looked up with the process instance id as execution id, so only jobs on the
            // root execution are found. An error message already on the form is kept, and the
            // job's message fills it only when it is empty.
            Job job = this.managementService.createJobQuery().executionId(processInstance.getId()).singleResult();
            if (job != null) {
                applyFormEntity.setJob(job);
                if (StringUtils.isEmpty(applyFormEntity.getErrorMessage())) {
                    applyFormEntity.setErrorMessage(job.getExceptionMessage());
                }
            }
        } else {
            applyFormEntity.setTaskName(task.getName());
        }
        // setLastResponse can only change the approved flag to false, never to true.
        setLastResponse(applyFormEntity);
        RuntimeWorkflowProcessInstance runtimeWorkflowProcessInstance = applyFormEntity.getWorkflowProcess();
        runtimeWorkflowProcessInstance.setTask(task);
        runtimeWorkflowProcessInstance.setProcessInstance(processInstance);
        runtimeWorkflowProcessInstance.setProcessDefinition(getProcessDefinition(processInstance.getProcessDefinitionId()));
        // The variable is cast to String, so it must be stored as a String or this throws
        // ClassCastException.
        applyFormEntity.setDataProcessTypes((String) this.runtimeService.getVariable(processInstance.getId(), ActivitiVariableNames.APPLYFORM_DATA_PROCESS_METHODS));
    }


    /**
     * No task is set on this path. The current task id is derived from the cancel flag and the
     * approval state instead.
     */
    public void setApplyFormStatus(HistoricProcessInstance historicProcessInstance, ApplyFormEntity applyFormEntity) {
        applyFormEntity.getWorkflowProcess().setProcessDefinition(getProcessDefinition(historicProcessInstance.getProcessDefinitionId()));
        applyFormEntity.getWorkflowProcess().setHistoricProcessInstance(historicProcessInstance);


        setLastResponse(applyFormEntity);

        List<HistoricVariableInstance> vars = historyService.createHistoricVariableInstanceQuery().processInstanceId(historicProcessInstance.getId()).variableName(ActivitiVariableNames.APPLYFORM_DATA_PROCESS_METHODS).list();
        // A LinkedHashSet keeps the first-seen order and drops repeated values. For example,
        // values "A", "B", "A" become "A,B".
        Set<String> varStrings = new LinkedHashSet<>();
        if (vars != null) {
            for (HistoricVariableInstance v : vars) {
                varStrings.add((String) v.getValue());
            }
        }
        applyFormEntity.setDataProcessTypes(String.join(",", varStrings));
        vars = historyService.createHistoricVariableInstanceQuery().processInstanceId(historicProcessInstance.getId()).variableName(ActivitiVariableNames.APPLYFORM_USER_CANCELLED).list();
        boolean userCanceled = false;
        // The last Boolean value in the query's result order wins, and values that are not Boolean
        // are ignored.
        for (HistoricVariableInstance v : vars) {
            if (v.getValue() instanceof Boolean) {
                userCanceled = (Boolean) v.getValue();
            }
        }
        // A cancelled form and a form that is not approved both map to APPLY_CANCEL_ID. Only an
        // approved form that was not cancelled gets NORMAL_FINISH_TASK_ID.
        if (userCanceled) {
            applyFormEntity.setCurrentTaskId(TaskIdAndNames.APPLY_CANCEL_ID);
        } else if (applyFormEntity.isApproved()) {
            applyFormEntity.setCurrentTaskId(TaskIdAndNames.NORMAL_FINISH_TASK_ID);
        } else {
            applyFormEntity.setCurrentTaskId(TaskIdAndNames.APPLY_CANCEL_ID);
        }

        applyFormEntity.setDownloadResult(getDownloadResult(applyFormEntity));

    }

    /**
     * Only the last response in the collection's iteration order counts. If it is a rejection, the
     * form is marked not approved, and an empty collection leaves the form unchanged.
     */
    public void setLastResponse(ApplyFormEntity applyFormEntity) {
        if (!applyFormEntity.getApproveResults().isEmpty()) {
            UserApproveResponseEntity lastResponse = null;
            for (UserApproveResponseEntity response : applyFormEntity.getApproveResults()) {
                lastResponse = response;
            }
            if (lastResponse != null && !lastResponse.getIsApprove()) {
                applyFormEntity.setApproved(false);
            }
        }
    }

    /**
     * Returns null when no definition has this id.
     */
    protected ProcessDefinition getProcessDefinition(String processDefinitionId) {
        return this.repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId).singleResult();
    }

    // 1 = approved or no download workflow, 2 = cancelled or rejected, 3 = still running
    public int getDownloadResult(ApplyFormEntity applyFormEntity) {
        Set<ApplyFormEntity> childFormList = applyFormEntity.getChildrenApplyForms();
        int downloadResult = 0;
        if (applyFormEntity.getDownloadWorkflow() == null) {
            downloadResult = 1;
        } else {
            for (ApplyFormEntity c : childFormList) {
                if (c.isActive() && typeUtils.isDownload(c.getWorkflowType())) {
                    if (c.getApplyUser().getActivitiUserId().equals(userContextBean.getActivitiUser().getId())) {
                        // The child is reloaded from the store so its end time and approval
                        // responses are current.
                        c = applyFormManager.getApplyForm(c.getId());
                        List<ProcessInstance> pList = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(String.valueOf(c.getId())).active().list();
                        if (pList != null && pList.size() > 0) {
                            ProcessInstance pro = pList.get(0);
                            applyFormEntity.getWorkflowProcess().setProcessInstance(pro);
                            // The parent's workflow process takes on the child's live instance and
                            // task, so the parent shows the download request's current step.
                            applyFormEntity.getWorkflowProcess().setTask(getCurrentTask(c));
                        }
                        applyFormEntity.setCurrentDownloadRequest(c);
                        // No real end time means the child's workflow is still running, which
                        // gives code 3, and the checks below are skipped.
                        if (c.getRealEndTime() == null) {
                            downloadResult = 3;
                            continue;
                        }
                        setLastResponse(c);
                        // The same rule as the historic overload applies: the last Boolean value
                        // of the cancel variable decides.
                        List<HistoricVariableInstance> vars = historyService.createHistoricVariableInstanceQuery().processInstanceId(c.getWorkflowProcess().getProcessInstanceId()).variableName(ActivitiVariableNames.APPLYFORM_USER_CANCELLED).list();
                        boolean userCanceled = false;
                        for (HistoricVariableInstance v : vars) {
                            if (v.getValue() instanceof Boolean) {
                                userCanceled = (Boolean) v.getValue();
                            }
                        }
                        if (userCanceled) {
                            downloadResult = 2;
                            continue;
                        }
                        // Trace: a finished, uncancelled child whose last response approved gives
                        // 1. If setLastResponse has just marked the child not approved, the code
                        // falls through to 2.
                        if (c.isApproved()) {
                            downloadResult = 1;
                            continue;
                        }
                        downloadResult = 2;
                    }
                }
            }
        }
        return downloadResult;
    }

    /**
     * Returns the first active task found by business key, or null when there is none. The order
     * among several tasks is whatever the query returns.
     */
    public Task getCurrentTask(ApplyFormEntity applyFormEntity) {
        List<Task> tList = taskService.createTaskQuery().processInstanceBusinessKey(String.valueOf(applyFormEntity.getId())).active().list();
        if (tList != null && tList.size() > 0) {
            Task task = tList.get(0);
            if (task != null) {
                return task;
            }
        }
        return null;
    }
}
