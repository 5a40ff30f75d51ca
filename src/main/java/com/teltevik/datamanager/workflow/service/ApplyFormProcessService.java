/*
 * Caches process definitions, turns submitted JSON variables into an apply form's runtime workflow
 * variables, and names the data-process types found in a deployed process definition.
 * updateApplyForm either reloads a stored form and copies the edited fields onto it, or records
 * the creator of a new form, and then builds one variable entity per submitted variable.
 * updateApplyFormWithVariable merges these against the stored variables through VariableBuilder
 * and saves the form. saveVariables then persists the submitted list and deletes whatever the
 * merge returned. The definition cache is shared with callers such as ApplyFormTaskService.
 */
package com.teltevik.datamanager.workflow.service;

import com.google.common.collect.Maps;
import com.teltevik.datamanager.UserContextBean;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.common.JsonVariable;
import com.teltevik.datamanager.utility.VariableBuilder;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessInstance;
import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessVariable;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.RuntimeWorkflowInstanceManger;
import com.teltevik.datamanager.workflow.persistence.manager.RuntimeWorkflowInstanceVariableManager;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.impl.RepositoryServiceImpl;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.pvm.PvmActivity;
import org.activiti.engine.impl.pvm.ReadOnlyProcessDefinition;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplyFormProcessService {
    private static Logger logger = LoggerFactory.getLogger(ApplyFormProcessService.class);
    /**
     * Keyed by process definition id. No code here removes entries, so a loaded definition stays
     * cached for the bean's lifetime.
     */
    private final Map<String, ProcessDefinitionEntity> processDefinitions = Maps.newConcurrentMap();
    @Autowired
    RepositoryService repositoryService;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    VariableBuilder variableBuilder;
    @Autowired
    ApplyFormManager applyFormManager;
    @Autowired
    RuntimeWorkflowInstanceVariableManager variableManager;
    @Autowired
    RuntimeWorkflowInstanceManger runtimeWorkflowInstanceManger;
    @Autowired
    RuntimeWorkflowInstanceVariableManager runtimeVariableManager;
    @Autowired
    UserContextBean userContextBean;

    /**
     * The check and the put are separate steps, so two threads may both load the same id. Each
     * then stores it in the concurrent map, and the later put replaces the earlier.
     */
    public ProcessDefinitionEntity getProcessDefinition(String processDefinitionId) {
        ProcessDefinitionEntity processDefinition = this.processDefinitions.get(processDefinitionId);
        if (processDefinition == null) {
            ProcessDefinitionEntity loadedProcessDefinition = (ProcessDefinitionEntity) this.repositoryService.getProcessDefinition(processDefinitionId);
            this.processDefinitions.put(processDefinitionId, loadedProcessDefinition);
            processDefinition = loadedProcessDefinition;
        }

        return processDefinition;
    }

    /**
     * Every entry of newList, including updated existing ones, gets its owning instance set, is
     * saved, and is added to the instance's in-memory collection. Each deleted entry is removed
     * from the store by id and from the collection only if it is present there.
     */
    private void saveVariables(RuntimeWorkflowProcessInstance runtimeWorkflowProcessInstance, List deletedList, List newList) {
        for (RuntimeWorkflowProcessVariable v : (List<RuntimeWorkflowProcessVariable>)newList) {
            v.setRuntimeWorkflowProcessInstance(runtimeWorkflowProcessInstance);
            this.variableManager.save(v);
            runtimeWorkflowProcessInstance.getRuntimeWorkflowProcessVariables().add(v);
        }

        for (RuntimeWorkflowProcessVariable v : (List<RuntimeWorkflowProcessVariable>)deletedList) {
            this.variableManager.delete(v.getId());
            if (runtimeWorkflowProcessInstance.getRuntimeWorkflowProcessVariables().contains(v)) {
                runtimeWorkflowProcessInstance.getRuntimeWorkflowProcessVariables().remove(v);
            }
        }
    }

    /**
     * With an id, the stored form is loaded and only the fields listed below are copied, so other
     * stored fields keep their values. Without an id, the passed form itself is used and gets the
     * current Activiti user as creator. varList must not be null.
     */
    public void updateApplyForm(ApplyFormEntity applyForm, List<JsonVariable> varList) {
        ApplyFormEntity dbApply = applyForm;
        if (applyForm.getId() != null) {
            dbApply = applyFormManager.getApplyForm(applyForm.getId());
            // Both the stored form and the passed form must carry a workflow process here, or this
            // line throws.
            dbApply.getWorkflowProcess().setDataTransferWorkflow(applyForm.getWorkflowProcess().getDataTransferWorkflow());
            dbApply.setApplyNo(applyForm.getApplyNo());
            dbApply.setUseUsers(applyForm.getUseUsers());
            dbApply.setReason(applyForm.getReason());
            dbApply.setUsage(applyForm.getUsage());
            dbApply.setApplyUser(applyForm.getApplyUser());
            dbApply.setApplyTime(applyForm.getApplyTime());
            dbApply.setEndTime(applyForm.getEndTime());
            dbApply.setApproveGroupIds(applyForm.getApproveGroupIds());
            dbApply.setApproveUserIds(applyForm.getApproveUserIds());
            dbApply.setIsBigDataRestore(applyForm.getIsBigDataRestore());
            dbApply.setVerifyCode(applyForm.getVerifyCode());
        } else {
            applyForm.setCreateUserId(this.userContextBean.getActivitiUser().getId());
        }

        List<RuntimeWorkflowProcessVariable> list = new LinkedList();
        for (JsonVariable jsonVariable : varList) {
            RuntimeWorkflowProcessVariable runtimeWorkflowProcessVariable = new RuntimeWorkflowProcessVariable();
            // an id of empty or "0" marks a new variable; otherwise the stored one of this form is updated
            if (!StringUtils.isEmpty(jsonVariable.id) && !jsonVariable.id.equals("0")) {
                // A non-numeric id throws NumberFormatException and aborts the update. For
                // example, id "15" of a variable in this form's workflow loads entity 15 and
                // overwrites it. Id "15" belonging to another form yields a fresh entity instead,
                // so another form's variable is never loaded here.
                long variableId = Long.parseLong(jsonVariable.id);
                if (hasVariable(dbApply.getWorkflowProcess(), variableId)) {
                    runtimeWorkflowProcessVariable = runtimeVariableManager.findOne(variableId);
                }
            }
            runtimeWorkflowProcessVariable.setVariableKey(jsonVariable.key);
            runtimeWorkflowProcessVariable.setValue(jsonVariable.value);
            runtimeWorkflowProcessVariable.setDescription(jsonVariable.description);
            runtimeWorkflowProcessVariable.setTaskId(jsonVariable.taskId);
            list.add(runtimeWorkflowProcessVariable);
        }
        updateApplyFormWithVariable(dbApply, list);
    }

    /**
     * A missing workflow or variable collection counts as not found, and null entries are skipped.
     */
    private boolean hasVariable(RuntimeWorkflowProcessInstance workflow, long variableId) {
        if (workflow == null || workflow.getRuntimeWorkflowProcessVariables() == null) {
            return false;
        }
        for (Object o : workflow.getRuntimeWorkflowProcessVariables()) {
            RuntimeWorkflowProcessVariable v = (RuntimeWorkflowProcessVariable) o;
            if (v != null && Long.valueOf(variableId).equals(v.getId())) {
                return true;
            }
        }
        return false;
    }

    /**
     * The stored variables are copied into dbList before the merge, so the merge gets its own list
     * rather than the entity's collection. deletedList is whatever mergeVariableEntities returns,
     * and saveVariables deletes exactly those. The update user comes from the current Activiti
     * user, so a user context must exist.
     */
    private void updateApplyFormWithVariable(ApplyFormEntity applyForm, List<RuntimeWorkflowProcessVariable> varList) {

        List dbList = new LinkedList();
        dbList.addAll(applyForm.getWorkflowProcess().getRuntimeWorkflowProcessVariables());
        List deletedList = variableBuilder.mergeVariableEntities(dbList, varList);
        applyForm.setUpdateUserId(userContextBean.getActivitiUser().getId());
        applyFormManager.save(applyForm);
        RuntimeWorkflowProcessInstance workflow = applyForm.getWorkflowProcess();
        saveVariables(workflow, deletedList, varList);
    }

    /**
     * For each serviceTask activity, the first key of taskIdNameMaps that the activity id
     * contains, compared case-insensitively, contributes its mapped name. For example, if a key
     * were "export", an activity id "ExportDataTask" would add that key's name. The break keeps it
     * to one name per activity, and which key wins depends on the map's iteration order. The
     * result is "" when the definition is not found or nothing matches. The cast requires the
     * engine's RepositoryServiceImpl.
     */
    public String getDataProcessTypes(String processDefinitionId) {
        List<String> types = new ArrayList<>();
        ReadOnlyProcessDefinition processDefinition = ((RepositoryServiceImpl)this.repositoryService).getDeployedProcessDefinition(processDefinitionId);
        if (processDefinition != null) {
            for (PvmActivity activity : processDefinition.getActivities()) {
                String type = (String) activity.getProperty("type");
                if (type.equals("serviceTask")) {
                    String id = activity.getId();
                    if (!StringUtils.isEmpty(id)) {
                        for (String key : TaskIdAndNames.taskIdNameMaps.keySet()) {
                            if (id.toLowerCase().contains(key.toLowerCase())) {
                                String value = TaskIdAndNames.taskIdNameMaps.get(key);
                                types.add(value);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return String.join(",", types);
    }
}
