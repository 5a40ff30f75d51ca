/*
 * Saves a data-transfer workflow together with its variables and linked business processes.
 * updateWorkflow either loads the stored workflow by id and copies the edited fields onto it, or
 * keeps the passed object as a new one and fills in its creator. It then converts the incoming
 * JSON variables with convert and lets variableBuilder.mergeVariableEntities work out which stored
 * variables are gone. It rebuilds the business-process links from the given ids and saves the
 * workflow. Only then does saveVariables attach, save and delete the variables against that saved
 * workflow.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.UserContextBean;
import com.teltevik.datamanager.common.JsonVariable;
import com.teltevik.datamanager.utility.VariableBuilder;
import com.teltevik.datamanager.workflow.persistence.entity.BusinessProcess;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflow;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflowVariable;
import com.teltevik.datamanager.workflow.persistence.manager.BusinessProcessManager;
import com.teltevik.datamanager.workflow.persistence.manager.DataTransferWorkflowManager;
import com.teltevik.datamanager.workflow.persistence.manager.DataTransferWorkflowVariableManager;

import java.util.Date;
import java.util.LinkedList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class DataTransferWorkflowService {
    @Autowired
    VariableBuilder variableBuilder;

    @Autowired
    DataTransferWorkflowVariableManager workflowVariableManager;

    @Autowired
    BusinessProcessManager businessProcessManager;

    @Autowired
    DataTransferWorkflowManager workflowManager;

    @Autowired
    UserContextBean userContextBean;

    /**
     * Each converted variable is pointed at the workflow, saved and added to its collection. Then
     * each variable in deletedList is deleted by id and removed from the collection if present.
     * deletedList is a raw list cast per element, so it must hold only
     * DataTransferWorkflowVariable objects.
     */
    private void saveVariables(DataTransferWorkflow dataTransferWorkflow,
                               List deletedList,List<DataTransferWorkflowVariable> varList){
        for(DataTransferWorkflowVariable v:varList){
            v.setDataTransferWorkflow(dataTransferWorkflow);
            workflowVariableManager.save(v);
            dataTransferWorkflow.getDataTransferWorkflowVariables().add(v);
        }
        for(DataTransferWorkflowVariable v:(List<DataTransferWorkflowVariable>)deletedList){
            workflowVariableManager.delete(v.getId());
            if(dataTransferWorkflow.getDataTransferWorkflowVariables().contains(v)){
                dataTransferWorkflow.getDataTransferWorkflowVariables().remove(v);
            }
        }
    }


    public  void updateWorkflow(DataTransferWorkflow workflow,List<JsonVariable> jsonVarList,String[] businessIds){
        // With a null id the passed object itself is what gets saved. With an id, the stored
        // entity is loaded and only the fields listed below are copied onto it, so any other
        // stored field keeps its value.
        DataTransferWorkflow dbWorkflow = workflow;
        if(dbWorkflow.getId()!=null){
            dbWorkflow = workflowManager.findOne(dbWorkflow.getId());
            dbWorkflow.setWorkflowType(workflow.getWorkflowType());
            dbWorkflow.setDescription(workflow.getDescription());
            dbWorkflow.setName(workflow.getName());
            dbWorkflow.setSource(workflow.getSource());
            dbWorkflow.setTo(workflow.getTo());
            dbWorkflow.setGroupIds(workflow.getGroupIds());
            dbWorkflow.setUpdateTime(new Date());
            dbWorkflow.setUpdateUserId(userContextBean.getActivitiUser().getId());
            dbWorkflow.setBusinessProcesses(workflow.getBusinessProcesses());
            dbWorkflow.setApproveGroupIds(workflow.getApproveGroupIds());
        }else {
            // A creator already set on a new workflow is kept; only a missing one is taken from
            // the current Activiti user.
            if(StringUtils.isEmpty(dbWorkflow.getCreateUserId())){
                dbWorkflow.setCreateUserId(userContextBean.getActivitiUser().getId());}
        }
         // The current variables are copied into a separate list, so the merge works on this copy
         // rather than on the entity's own collection.
         List dbList = new LinkedList();
        dbList.addAll(dbWorkflow.getDataTransferWorkflowVariables());
        List varList = convert(jsonVarList);
        // Whatever this returns is passed to saveVariables as the set of variables to delete.
        List deletedList = variableBuilder.mergeVariableEntities(dbList, varList);
        // The links are rebuilt only from businessIds, so any collection set above is emptied
        // here. An empty array leaves the workflow with no business processes. A non-numeric id
        // throws NumberFormatException before anything is saved.
        dbWorkflow.getBusinessProcesses().clear();
        for(String pid:businessIds){
            BusinessProcess businessProcess = businessProcessManager.findOne(Long.parseLong(pid));
            dbWorkflow.getBusinessProcesses().add(businessProcess);
        }
        workflowManager.save(dbWorkflow);
        saveVariables(dbWorkflow,deletedList,varList);
    }

    /**
     * Input order is kept. An id that is empty or "0" yields a new entity. Any other id is parsed
     * as a long and that stored row is loaded and overwritten. For example, id "12" updates row
     * 12, while id "0" creates a new variable. A non-numeric id such as "x" throws
     * NumberFormatException.
     */
    public  List<DataTransferWorkflowVariable> convert(List<JsonVariable> varList) {
        List<DataTransferWorkflowVariable> list = new LinkedList();
        for (JsonVariable jsonVariable : varList) {
            DataTransferWorkflowVariable workflowVariable = new DataTransferWorkflowVariable();
            if (!StringUtils.isEmpty(jsonVariable.id) && !jsonVariable.id.equals("0")) {
                workflowVariable = workflowVariableManager.findOne( Long.parseLong(jsonVariable.id));
            }
            workflowVariable.setVariableKey(jsonVariable.key);
            workflowVariable.setValue(jsonVariable.value);
            workflowVariable.setDescription(jsonVariable.description);
            workflowVariable.setTaskId(jsonVariable.taskId);
            list.add(workflowVariable);
        }
        return list;
    }
}
