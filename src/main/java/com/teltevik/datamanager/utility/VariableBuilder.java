/*
 * Turns workflow data into Activiti variables and back. buildProcessVariables and
 * buildLastVariables produce the variable maps for an apply form. getAllVariables merges a
 * workflow definition's variables with a running instance's, and the NoTaskId methods filter that
 * merged list down to entries without a task id. mergeVariableEntities finds stored variables that
 * a new list no longer holds, and getJsonVariableList parses a JSON array into JsonVariable
 * objects.
 */
package com.teltevik.datamanager.utility;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.common.Constants;
import com.teltevik.datamanager.common.JsonVariable;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.BusinessProcess;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflow;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflowVariable;
import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessInstance;
import com.teltevik.datamanager.workflow.persistence.entity.RuntimeWorkflowProcessVariable;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.entity.VariableEntity;
import com.teltevik.datamanager.workflow.persistence.entity.VariableInterface;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.springframework.stereotype.Component;

@Component
public class VariableBuilder {
    /**
     * These are the start variables for an apply form's process. INVOLVED_USERS holds only the
     * applicant's id, while the use users are joined by getUsers.
     */
    public Map<String, Object> buildProcessVariables(ApplyFormEntity applyForm) {
        Map<String, Object> variables = new HashMap<>();
        variables.put(ActivitiVariableNames.IS_BIG_DATA, applyForm.getIsBigDataRestore());
        variables.put(ActivitiVariableNames.APPLY_USER_ID, applyForm.getApplyUser().getActivitiUserId());
        variables.put(ActivitiVariableNames.APPLY_FORM_USE_USER_IDS, getUsers(applyForm.getUseUsers()));
        variables.put(ActivitiVariableNames.IS_ACTIVE, true);
        variables.put(ActivitiVariableNames.INVOLVED_USERS, applyForm.getApplyUser().getActivitiUserId());
        variables.put(ActivitiVariableNames.APPLYFORM_NO, applyForm.getApplyNo());  // 申请表流水号
        variables.put(ActivitiVariableNames.APPLYFORM_BUSINESS_KEY, applyForm.getId());
        variables.put(ActivitiVariableNames.APPLYFORM_START_TIME, applyForm.getStartTime()); // 申请表有效起始日期
        variables.put(ActivitiVariableNames.APPLYFORM_END_TIME, applyForm.getEndTime()); // 申请表有效结束日期
        variables.put(ActivitiVariableNames.SERVICE_TYPE, BusinessProcess.USER_PROCESS); // 业务流程服务类别

        List<String> groupIds = applyForm.getWorkflowProcess().getDataTransferWorkflow().getApproveGroupIds();
        // With no approve groups on the workflow, review falls back to Constants.GROUP_APPROVER;
        // otherwise ["g1","g2"] becomes "g1,g2".
        if (groupIds.isEmpty()) {
            variables.put(ActivitiVariableNames.REVIEW_GROUPS, Constants.GROUP_APPROVER);
        } else {
            variables.put(ActivitiVariableNames.REVIEW_GROUPS, String.join(",", groupIds));
        }
        variables.put(ActivitiVariableNames.APPLYFORM_USAGE, applyForm.getUsage());
        return variables;
    }

    public Map<String, Object> buildLastVariables(ApplyFormEntity applyForm) {
        Map<String, Object> variables = new HashMap<>();
        // The approve group ids are always stored, as "" when the list is empty.
        variables.put(ActivitiVariableNames.APPLYFORM_APPROVE_GROUP_IDS, String.join(",", applyForm.getApproveGroupIds()));
        // Users take precedence over groups. With users set, REVIEW_USERS holds them and
        // REVIEW_GROUPS gets a new random UUID; with only groups, the reverse happens. With
        // neither, no review variable is set.
        if (!applyForm.getApproveUserIds().isEmpty()) {
            variables.put(ActivitiVariableNames.REVIEW_USERS, String.join(",", applyForm.getApproveUserIds()));
            variables.put(ActivitiVariableNames.REVIEW_GROUPS, UUID.randomUUID().toString());
        } else if (!applyForm.getApproveGroupIds().isEmpty()) {
            variables.put(ActivitiVariableNames.REVIEW_GROUPS, String.join(",", applyForm.getApproveGroupIds()));
            variables.put(ActivitiVariableNames.REVIEW_USERS, UUID.randomUUID().toString());
        }

        return variables;
    }


    /**
     * Joins the Activiti ids with commas and drops the last comma: {u1, u2} gives "u1,u2" and an
     * empty set gives "". A single entity whose id is "" leaves "," unchanged, because the length
     * is not above 1.
     */
    private String getUsers(Set<UserAccountEntity> users) {
        StringBuilder stringBuilder = new StringBuilder();
        for (UserAccountEntity entity : users) {
            stringBuilder.append(entity.getActivitiUserId()).append(",");
        }
        if (stringBuilder.length() > 1) stringBuilder.deleteCharAt(stringBuilder.length() - 1);
        return stringBuilder.toString();
    }

    /**
     * The definition's variables are copied in the set's own iteration order.
     */
    private List<VariableEntity> getWorkflowProcessVariables(DataTransferWorkflow workflow) {
        List<VariableEntity> list = new LinkedList<>();
        Set<DataTransferWorkflowVariable> variables = workflow.getDataTransferWorkflowVariables();
        list.addAll(variables);
        return list;
    }

    private List<VariableEntity> getRuntimeWorkflowProcessVariables(RuntimeWorkflowProcessInstance processInstance) {
        List<VariableEntity> list = new LinkedList<>();
        Set<RuntimeWorkflowProcessVariable> variables = processInstance.getRuntimeWorkflowProcessVariables();
        list.addAll(variables);
        return list;
    }

    public List<VariableEntity> getAllNoTaskIdVariables(RuntimeWorkflowProcessInstance processInstance) {
        List<VariableEntity> list = getAllVariables(processInstance);
        List<VariableEntity> newList = new LinkedList<>();
        for (VariableEntity v : list) {
            // Null and empty task ids both count as having no task.
            if (org.apache.commons.lang3.StringUtils.isEmpty(v.getTaskId())) newList.add(v);
        }
        return newList;
    }

    public Map<String, Object> getAllNoTaskIdVariableMap(RuntimeWorkflowProcessInstance processInstance) {
        List<VariableEntity> list = getAllNoTaskIdVariables(processInstance);
        Map<String, Object> map = new LinkedHashMap<>();
        // In the LinkedHashMap, a later entry with the same key replaces the earlier value but
        // keeps the first position. A runtime variable therefore overrides a definition variable
        // of the same key. Null values are stored as three spaces rather than left out.
        for (VariableEntity v : list) {
            if (v.getValue() != null) map.put(v.getVariableKey(), v.getValue());
            else map.put(v.getVariableKey(), "   ");
        }
        return map;
    }

    public List<VariableEntity> getMustProvideNoTaskIdVariables(RuntimeWorkflowProcessInstance processInstance) {
        List<VariableEntity> list = getAllNoTaskIdVariables(processInstance);
        List<VariableEntity> newList = new LinkedList<>();
        for (VariableEntity v : list) {
            // Variables whose value is null or "" are the ones still to be supplied.
            if (org.apache.commons.lang3.StringUtils.isEmpty(v.getValue())) newList.add(v);
        }
        return newList;
    }


    /**
     * Definition variables come first, then the instance's runtime ones; the NoTaskId methods and
     * the map keep this order.
     */
    public List<VariableEntity> getAllVariables(RuntimeWorkflowProcessInstance processInstance) {
        List<VariableEntity> list = new LinkedList<>();
        DataTransferWorkflow workflow = processInstance.getDataTransferWorkflow();
        list.addAll(getWorkflowProcessVariables(workflow));
        list.addAll(getRuntimeWorkflowProcessVariables(processInstance));
        return list;
    }

    /**
     * Returns the existing entries that no new entry matches by a non-null id. Existing ids [1, 2,
     * null] against new ids [2, null] give [1]. Existing entries without an id are never returned,
     * and new entries without an id match nothing. An element that is not a VariableInterface
     * makes the cast throw ClassCastException.
     */
    public List mergeVariableEntities(List existVarList, List newVarList) {
        List deleted = new LinkedList();
        for (Object o : existVarList) {
            VariableInterface ev = (VariableInterface) o;
            boolean isfound = false;
            for (Object o1 : newVarList) {
                VariableInterface nv = (VariableInterface) o1;
                if (nv.getId() != null && nv.getId().equals(ev.getId())) {
                    isfound = true;
                    break;
                }

            }
            if (!isfound && ev.getId() != null) {
                deleted.add(ev);
            }
        }
        return deleted;

    }

    public List<JsonVariable> getJsonVariableList(String jsonString) {
        List<JsonVariable> varList = new LinkedList<>();
        // Null or "" gives an empty list. Any other text goes to Gson, which throws
        // JsonSyntaxException on malformed JSON.
        if (jsonString != null && !jsonString.isEmpty() && !org.apache.commons.lang3.StringUtils.isEmpty(jsonString)) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<JsonVariable>>() {
            }.getType();
            varList = gson.fromJson(jsonString, type);
        }
        return varList;
    }
}
