/*
 * Loads one page of apply forms that match a query, sorts them, and adds a display task name and
 * workflow status to each before storing the page and a total count in the caller's Page. For each
 * form it first looks for an active Activiti process instance by the form's stored process
 * instance id. If none is active, it falls back to a historic instance found by the form's id as
 * business key. Either instance is handed to ApplyFormService.setApplyFormStatus. A failure on one
 * form is logged and that form keeps its current fields, so the rest of the page is still filled.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.activiti.util.Page;
import com.teltevik.datamanager.applyform.bean.QueryApplyBean;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.comparator.ApplyFormComparator;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.activiti.engine.HistoryService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.runtime.ProcessInstance;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.PageRequest;
import org.springframework.stereotype.Service;

@Service
public class ApplyFormListService {
    private static Logger logger = LoggerFactory.getLogger(ApplyFormListService.class);
    @Autowired
    ApplyFormManager applyFormManager;
    @Autowired
    RuntimeService runtimeService;
    @Autowired
    TaskService taskService;
    @Autowired
    ManagementService managementService;
    @Autowired
    HistoryService historyService;
    @Autowired
    ApplyFormService applyFormService;

    /**
     * The rows come from page.getFirst() and page.getPageSize(), while pageParams must still hold
     * at least two entries because both are read below. The returned flag is false on every path.
     */
    public boolean findAllApplyForm(String userId, Page<ApplyFormEntity> page, int[] pageParams, QueryApplyBean queryBean) {
        boolean isFinished = false;
        PageRequest pageRequest = new PageRequest(pageParams[0], pageParams[1]);
        List<ApplyFormEntity> results = new ArrayList<>();

        results.addAll(applyFormManager.findAll(queryBean, page.getFirst(), page.getPageSize()));
        // Sorting only reorders the rows already fetched for this page, so the order across pages
        // still depends on what findAll returns.
        Collections.sort(results, new ApplyFormComparator());
        for (ApplyFormEntity applyFormEntity : results) {
            // A task name is set only when the form records a current task id. setApplyFormStatus
            // may later replace it with the live task's name.
            if (!StringUtils.isEmpty(applyFormEntity.getCurrentTaskId())) {
                applyFormEntity.setTaskName(TaskIdAndNames.getTaskNameById(applyFormEntity.getCurrentTaskId()));
            }
            try {
                // active() makes a finished or suspended instance come back as null. A form with
                // no workflow process, or any query error, ends in the catch below and affects
                // only this form.
                ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(applyFormEntity.getWorkflowProcess().getProcessInstanceId()).active().singleResult();
                if (processInstance != null) {
                    applyFormService.setApplyFormStatus(processInstance, applyFormEntity);
                } else {
                    // History is searched by business key, which is the form id as a string,
                    // sorted by process instance id descending, so get(0) is the instance with the
                    // highest id.
                    List<HistoricProcessInstance> query = historyService.createHistoricProcessInstanceQuery().processInstanceBusinessKey(String.valueOf(applyFormEntity.getId())).orderByProcessInstanceId().desc().list();
                    if (query != null && !query.isEmpty()) {
                        HistoricProcessInstance historicProcessInstance = query.get(0);
                        applyFormService.setApplyFormStatus(historicProcessInstance, applyFormEntity);
                    }
                }
            } catch (Exception ex) {
                logger.error(ex.getMessage(), ex);
            }
        }
        List<ApplyFormEntity> list = new ArrayList<>();
        list.addAll(results);
        page.setResult(list);
        // The count repeats the query without paging and counts the whole list, so it covers every
        // matching form, not just this page.
        page.setTotalCount(applyFormManager.findAll(queryBean).size());
        return isFinished;
    }
}
