/*
 * Builds the paged application-form listings that a user sees from the Activiti engine: the user's
 * to-do tasks, the active instances they are involved in, all running instances, finished
 * applications and download requests. Each finder builds an engine query, narrows it with the
 * matching applyQuery overload from a QueryApplyBean, pages it with the Page's first result and
 * size, and stores the query's total count on the Page. The numeric business key of each returned
 * instance is an ApplyFormEntity id. The form is loaded through ApplyFormManager and enriched with
 * status, process data or a download code, then the page's rows are sorted with
 * ApplyFormComparator and set as the Page result.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.UserContextBean;
import com.teltevik.datamanager.activiti.util.Page;
import com.teltevik.datamanager.applyform.bean.QueryApplyBean;
import com.teltevik.datamanager.applyform.constants.ActivitiVariableNames;
import com.teltevik.datamanager.applyform.constants.TaskIdAndNames;
import com.teltevik.datamanager.common.Constants;
import com.teltevik.datamanager.comparator.ApplyFormComparator;
import com.teltevik.datamanager.utility.TypeUtils;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserApproveResponseEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.GroupEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.history.HistoricProcessInstance;
import org.activiti.engine.history.HistoricProcessInstanceQuery;
import org.activiti.engine.history.HistoricVariableInstance;
import org.activiti.engine.identity.User;
import org.activiti.engine.repository.ProcessDefinition;
import org.activiti.engine.runtime.ProcessInstance;
import org.activiti.engine.runtime.ProcessInstanceQuery;
import org.activiti.engine.task.Task;
import org.activiti.engine.task.TaskQuery;
import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplyFormWorkflowService {
    private static Logger logger = LoggerFactory.getLogger(ApplyFormWorkflowService.class);
    private UserAccountManager userManager;
    private ApplyFormManager applyFormManager;
    private RuntimeService runtimeService;
    protected TaskService taskService;
    protected HistoryService historyService;
    protected RepositoryService repositoryService;
    @Autowired private IdentityService identityService;
    @Autowired
    private ApplyFormTaskService applyFormTaskService;
    @Autowired
    private ApplyFormProcessService applyFormProcessService;
    @Autowired private UserContextBean userContextBean;
    @Autowired
    private TypeUtils typeUtils;
    @Autowired
    private ManagementService managementService;
    @Autowired
    private ApplyFormService applyFormService;
    @Autowired
    private GroupEntityManager groupEntityManager;

    @Autowired
    public void setApplyFormManager(ApplyFormManager applyFormManager) {
        this.applyFormManager = applyFormManager;
    }

    @Autowired
    public void setRuntimeService(RuntimeService runtimeService) {
        this.runtimeService = runtimeService;
    }

    @Autowired
    public void setUserManager(UserAccountManager userManager) {
        this.userManager = userManager;
    }

    @Autowired
    public void setTaskService(TaskService taskService) {
        this.taskService = taskService;
    }

    @Autowired
    public void setHistoryService(HistoryService historyService) {
        this.historyService = historyService;
    }

    @Autowired
    public void setRepositoryService(RepositoryService repositoryService) {
        this.repositoryService = repositoryService;
    }

    /**
     * Lists the active process instances the user is involved in. getAllActiveUserProcessInstance
     * has already set the Page total, so instances skipped here (ended, without a business key, or
     * whose form is inactive) still count toward it. The return value is the executor flag of the
     * last form added, or false when no form is added.
     */
    public boolean findAllTasks(String userId, Page<ApplyFormEntity> page, int[] pageParams, QueryApplyBean queryBean) {
        boolean isExecutor = false;
        List<ApplyFormEntity> results = new ArrayList<>();

        List<ProcessInstance> processInstances = getAllActiveUserProcessInstance(userId,queryBean, pageParams,page);
        for (ProcessInstance processInstance : processInstances) {

            if (processInstance.isEnded() || processInstance.getBusinessKey() == null)
                continue;
            ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(new Long(processInstance.getBusinessKey()));
            if(!applyFormEntity.isActive())
                continue;
            // singleResult expects at most one task for the instance; Activiti throws if the query
            // matches several.
            Task task = taskService.createTaskQuery().processInstanceId(processInstance.getId()).singleResult();
            applyFormService.setApplyFormStatus(processInstance,applyFormEntity);
            results.add(applyFormEntity);
            isExecutor = applyFormTaskService.isExecutor(task);
        }

        // Sorting happens after paging, so the comparator only reorders this page's rows; which
        // rows land on the page is fixed by the query's descending instance-id order.
        Collections.sort(results,new ApplyFormComparator());
        page.setResult(results);
        return isExecutor;
    }

    /**
     * Pages the tasks the user may claim or already holds, newest task id first, leaving out tasks
     * whose process variable APPLY_USER_ID equals the logged-in Activiti user's id.
     */
    public boolean findTodoTasks(String userId, Page<ApplyFormEntity> page, int[] pageParams, QueryApplyBean queryBean) {

        boolean isExecutor = false;
        List<ApplyFormEntity> results = new ArrayList<>();
        TaskQuery taskQuery = taskService.createTaskQuery().taskCandidateOrAssigned(userId).processVariableValueNotEquals(ActivitiVariableNames.APPLY_USER_ID,userContextBean.getActivitiUser().getId());
        taskQuery.orderByTaskId().desc();
        applyQuery(queryBean, taskQuery);
        List<Task> tasks = taskQuery.listPage(page.getFirstResult(), page.getPageSize());
        for (Task task : tasks) {
            String processInstanceId = task.getProcessInstanceId();
            // Tasks of suspended or ended instances give null here and are dropped, but
            // taskQuery.count() still includes them, so a page can hold fewer rows than its size.
            ProcessInstance processInstance = runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).active().singleResult();
            if(processInstance == null)
                continue;
            String businessKey = processInstance.getBusinessKey();
            if(businessKey == null)
                continue;
            ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(new Long(businessKey));
            applyFormService.setApplyFormStatus(processInstance,applyFormEntity);
            results.add(applyFormEntity);
            isExecutor = applyFormTaskService.isExecutor(task);
        }

        page.setTotalCount(taskQuery.count());
        Collections.sort(results,new ApplyFormComparator());
        page.setResult(results);
        return isExecutor;
    }
    /**
     * The variable holds comma-joined user ids ("u1,u2"): the id must be one whole entry of it,
     * not a part of another id.
     */
    private HistoricProcessInstanceQuery listingUser(HistoricProcessInstanceQuery query, String variableName, String userId) {
        // Four alternatives cover the id as the whole value, the first entry, the last entry or a
        // middle entry. For userId u1: "u1" matches the equality, "u1,u2" matches "u1,%", "u2,u1"
        // matches "%,u1", and "u2,u1,u3" matches "%,u1,%", while "u11,u2" matches none.
        return query.or().variableValueEquals(variableName, userId).variableValueLike(variableName, userId + ",%")
                .variableValueLike(variableName, "%," + userId).variableValueLike(variableName, "%," + userId + ",%").endOr();
    }

    /**
     * Looks up a deployed definition by its id; singleResult gives null when no definition has
     * that id.
     */
    protected ProcessDefinition getProcessDefinition(String processDefinitionId) {
        ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().processDefinitionId(processDefinitionId)
                .singleResult();
        return processDefinition;
    }

    @Autowired
    public void setIdentityService(IdentityService identityService) {
        this.identityService = identityService;
    }
    public List<User> getUserList() {
        return identityService.createUserQuery().list();
    }

    /**
     * Only users who are members of the approver group in the Activiti identity tables.
     */
    public List<User> getReviewUserList() {
        return identityService.createUserQuery().memberOfGroup(Constants.GROUP_APPROVER).list();
    }
    /**
     * Returns null for an unknown id, and also for a suspended or finished instance because of the
     * active() filter.
     */
    public ProcessInstance getProcessInstance(String processInstanceId) {
        return runtimeService.createProcessInstanceQuery().processInstanceId(processInstanceId).active().singleResult();
    }

    /**
     * Unlike findAllTasks, this lists every active instance regardless of user; instances without
     * a business key are skipped but still counted in the total.
     */
    public List<ApplyFormEntity> findRunningProcessInstaces(Page<ApplyFormEntity> page, int[] pageParams, QueryApplyBean queryBean) {

        List<ApplyFormEntity> results = new ArrayList<>();
        ProcessInstanceQuery query = runtimeService
                .createProcessInstanceQuery().active().orderByProcessInstanceId().desc();
        applyQuery(queryBean, query);

        List<ProcessInstance> list = query.listPage(page.getFirstResult(), page.getPageSize());

        for (ProcessInstance processInstance : list) {

            String businessKey = processInstance.getBusinessKey();
            if(businessKey == null)   //business key 为空则跳过该记录
                continue;
            ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(new Long(businessKey));
            applyFormService.setApplyFormStatus(processInstance,applyFormEntity);
            results.add(applyFormEntity);
        }
        page.setTotalCount(query.count());
        Collections.sort(results,new ApplyFormComparator());
        page.setResult(results);
        return results;
    }

    /**
     * Lists finished instances whose INVOLVED_USERS list holds the current user and whose
     * IS_ACTIVE variable is true, most recently ended first. Business keys are expected to be
     * numeric: a null or non-numeric key makes new Long throw NumberFormatException.
     */
    public List<ApplyFormEntity> findFinishedProcessInstaces(Page<ApplyFormEntity> page, int[] pageParams, QueryApplyBean queryBean) {

        List<ApplyFormEntity> results = new ArrayList<>();
        HistoricProcessInstanceQuery query = listingUser(historyService.createHistoricProcessInstanceQuery().finished(),
                ActivitiVariableNames.INVOLVED_USERS, userContextBean.getActivitiUser().getId())
                .variableValueEquals(ActivitiVariableNames.IS_ACTIVE,true)
                .orderByProcessInstanceEndTime().desc();
        applyQuery(queryBean, query);
        List<HistoricProcessInstance> list = query.listPage(page.getFirstResult(), page.getPageSize());

        for (HistoricProcessInstance historicProcessInstance : list) {
            String businessKey = historicProcessInstance.getBusinessKey();
            ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(new Long(businessKey));
            applyFormEntity.getWorkflowProcess().setProcessDefinition(getProcessDefinition(historicProcessInstance.getProcessDefinitionId()));
            applyFormEntity.getWorkflowProcess().setHistoricProcessInstance(historicProcessInstance);
            List<HistoricVariableInstance> vars = historyService.createHistoricVariableInstanceQuery().processInstanceId(historicProcessInstance.getId()).variableName(ActivitiVariableNames.APPLYFORM_DATA_PROCESS_METHODS).list();
            // LinkedHashSet drops repeated values and keeps first-seen order; for example, the
            // values "a", "b", "a" become "a,b".
            Set<String> varStrings = new LinkedHashSet<>();
            if (vars != null)
                for (HistoricVariableInstance v : vars) {
                    varStrings.add((String) v.getValue());
                }
            applyFormEntity.setDataProcessTypes(String.join(",", varStrings));

            vars = historyService.createHistoricVariableInstanceQuery().processInstanceId(historicProcessInstance.getId()).variableName(ActivitiVariableNames.APPLYFORM_USER_CANCELLED).list();
            boolean userCanceled = false;
            // If the variable has several historic values, the last Boolean one read decides;
            // non-Boolean values are ignored, and no values at all leaves false.
            for (HistoricVariableInstance v : vars) {
                if (v.getValue() instanceof Boolean) {
                    userCanceled = (boolean) v.getValue();
                }
            }
            // Must run before the isApproved() check below, because it turns approved off when the
            // last approval response was a rejection.
            setLastResponse(applyFormEntity);
            // A cancelled application and an uncancelled but unapproved one both map to
            // APPLY_CANCEL_ID; only an uncancelled approved one maps to NORMAL_FINISH_TASK_ID.
            if(userCanceled){
                applyFormEntity.setCurrentTaskId(TaskIdAndNames.APPLY_CANCEL_ID);
            }else if (applyFormEntity.isApproved()) {
                applyFormEntity.setCurrentTaskId(TaskIdAndNames.NORMAL_FINISH_TASK_ID);
            }else {
                applyFormEntity.setCurrentTaskId(TaskIdAndNames.APPLY_CANCEL_ID);
            }
            results.add(applyFormEntity);
        }
        page.setTotalCount(query.count());
        Collections.sort(results,new ApplyFormComparator());
        page.setResult(results);
        return results;
    }

    /**
     * Follows the same steps as findFinishedProcessInstaces but matches the current user in
     * APPLY_FORM_USE_USER_IDS instead of INVOLVED_USERS, and adds a download code to each form.
     */
    public List<ApplyFormEntity> findDownloads(Page<ApplyFormEntity> page, int[] pageParams, QueryApplyBean queryBean) {

        List<ApplyFormEntity> results = new ArrayList<>();
        HistoricProcessInstanceQuery query = listingUser(historyService.createHistoricProcessInstanceQuery().finished(),
                ActivitiVariableNames.APPLY_FORM_USE_USER_IDS, userContextBean.getActivitiUser().getId())
                .variableValueEquals(ActivitiVariableNames.IS_ACTIVE,true)
                .orderByProcessInstanceEndTime().desc();
        applyQuery(queryBean, query);
        List<HistoricProcessInstance> list = query.listPage(page.getFirstResult(), page.getPageSize());

        for (HistoricProcessInstance historicProcessInstance : list) {
            String businessKey = historicProcessInstance.getBusinessKey();
            ApplyFormEntity applyFormEntity = applyFormManager.getApplyForm(new Long(businessKey));
            applyFormEntity.getWorkflowProcess().setProcessDefinition(getProcessDefinition(historicProcessInstance.getProcessDefinitionId()));
            applyFormEntity.getWorkflowProcess().setHistoricProcessInstance(historicProcessInstance);
            // Runs ahead of the isApproved() check further down so that a final rejection has
            // already cleared the approved flag.
            setLastResponse(applyFormEntity);
            List<HistoricVariableInstance> vars = historyService.createHistoricVariableInstanceQuery().processInstanceId(historicProcessInstance.getId()).variableName(ActivitiVariableNames.APPLYFORM_DATA_PROCESS_METHODS).list();
            Set<String> varStrings = new LinkedHashSet<>();
            if (vars != null)
                for (HistoricVariableInstance v : vars) {
                    varStrings.add((String) v.getValue());
                }
            applyFormEntity.setDataProcessTypes(String.join(",", varStrings));

            vars = historyService.createHistoricVariableInstanceQuery().processInstanceId(historicProcessInstance.getId()).variableName(ActivitiVariableNames.APPLYFORM_USER_CANCELLED).list();
            boolean userCanceled = false;
            for (HistoricVariableInstance v : vars) {
                if (v.getValue() instanceof Boolean) {
                    userCanceled = (boolean) v.getValue();
                }
            }
            if(userCanceled){
                applyFormEntity.setCurrentTaskId(TaskIdAndNames.APPLY_CANCEL_ID);
            }else if (applyFormEntity.isApproved()) {
                applyFormEntity.setCurrentTaskId(TaskIdAndNames.NORMAL_FINISH_TASK_ID);
            }else {
                applyFormEntity.setCurrentTaskId(TaskIdAndNames.APPLY_CANCEL_ID);
            }
            // Computed last, after the current task id is set; getDownloadResult may replace this
            // form's process instance and task with those of a child download request.
            applyFormEntity.setDownloadResult(getDownloadResult(applyFormEntity));
            results.add(applyFormEntity);
        }
        page.setTotalCount(query.count());
        Collections.sort(results,new ApplyFormComparator());
        page.setResult(results);
        return results;
    }



    /**
     * Takes the final element of getApproveResults in iteration order and, if it is a rejection,
     * marks the form not approved. It never sets approved to true, and an empty list leaves the
     * flag as it was.
     */
    public void setLastResponse(ApplyFormEntity applyFormEntity) {
        if(!applyFormEntity.getApproveResults().isEmpty()){
            UserApproveResponseEntity lastResponse = null;
            for (UserApproveResponseEntity response : applyFormEntity.getApproveResults()) {
                lastResponse = response;
            }
            if(lastResponse!=null) {
                if (lastResponse == null || !lastResponse.getIsApprove())
                    applyFormEntity.setApproved(false);
            }
        }
    }

    /**
     * Adds the optional filters to a runtime instance query; a null queryBean adds none. The apply
     * number is trimmed and wrapped in % for a substring match (" A12 " becomes "%A12%"). Usage
     * goes to LIKE unchanged, so it matches exactly unless the caller supplies wildcards. Both
     * date bounds are strict, and the status is wrapped in % without trimming.
     */
    private void applyQuery(QueryApplyBean queryBean, ProcessInstanceQuery processInstanceQuery) {
        if(queryBean!=null){
            //条件过滤
            //申请编号，模糊查询
            if(queryBean.getApplyNo()!=null && !queryBean.getApplyNo().isEmpty()){
                processInstanceQuery.variableValueLike(ActivitiVariableNames.APPLYFORM_NO,"%"+queryBean.getApplyNo().trim()+"%");
            }
            //用途
            if(!StringUtils.isEmpty(queryBean.getUsage())){
                processInstanceQuery.variableValueLike(ActivitiVariableNames.APPLYFORM_USAGE,queryBean.getUsage());
            }
            //用数起始时间
            if(queryBean.getApplyFromDate()!=null){
                processInstanceQuery.variableValueGreaterThan(ActivitiVariableNames.APPLYFORM_START_TIME,queryBean.getApplyFromDate());
            }
            //用数截至时间
            if(queryBean.getApplyEndDate()!=null){
                processInstanceQuery.variableValueLessThan(ActivitiVariableNames.APPLYFORM_END_TIME,queryBean.getApplyEndDate());
            }
            //状态
            if(queryBean.getTaskStatusId()!=null && !queryBean.getTaskStatusId().trim().isEmpty()){
                processInstanceQuery.variableValueLike(ActivitiVariableNames.CURRENT_TASK_ID,"%"+queryBean.getTaskStatusId()+"%");
            }
        }
    }


    /**
     * Sets the Page total before listing, so the count covers the whole filtered query rather than
     * only the returned page.
     */
    private List<ProcessInstance> getAllActiveUserProcessInstance(String userId, QueryApplyBean queryBean,int[] pageParams,Page page) {

        ProcessInstanceQuery processInstanceQuery = runtimeService.createProcessInstanceQuery().involvedUser(userId).active().orderByProcessInstanceId().desc();
        applyQuery(queryBean, processInstanceQuery);
        page.setTotalCount(processInstanceQuery.count()); //获取总记录数
        return processInstanceQuery.listPage(page.getFirstResult(), page.getPageSize());
    }

    /**
     * Applies the same filters as the runtime overload, but as process-variable conditions on a
     * task query, so they test the variables of each task's process instance.
     */
    private void applyQuery(QueryApplyBean queryBean, TaskQuery taskQuery) {
        if(queryBean!=null){
            //条件过滤
            //申请编号，模糊查询
            if(queryBean.getApplyNo()!=null && !queryBean.getApplyNo().isEmpty()){
                taskQuery.processVariableValueLike(ActivitiVariableNames.APPLYFORM_NO,"%"+queryBean.getApplyNo().trim()+"%");
            }
            //用途
            if(!StringUtils.isEmpty(queryBean.getUsage())){
                taskQuery.processVariableValueLike(ActivitiVariableNames.APPLYFORM_USAGE,queryBean.getUsage());
            }
            //用数起始时间
            if(queryBean.getApplyFromDate()!=null){
                taskQuery.processVariableValueGreaterThan(ActivitiVariableNames.APPLYFORM_START_TIME,queryBean.getApplyFromDate());
            }
            //用数截至时间
            if(queryBean.getApplyEndDate()!=null){
                taskQuery.processVariableValueLessThan(ActivitiVariableNames.APPLYFORM_END_TIME,queryBean.getApplyEndDate());
            }
            //状态
            if(queryBean.getTaskStatusId()!=null && !queryBean.getTaskStatusId().trim().isEmpty()){
                taskQuery.processVariableValueLike(ActivitiVariableNames.CURRENT_TASK_ID,"%"+queryBean.getTaskStatusId()+"%");
            }
        }

    }
    /**
     * Applies the same filters to a historic instance query, on top of the user, IS_ACTIVE and
     * ordering conditions the caller has already set.
     */
    private void applyQuery(QueryApplyBean queryBean, HistoricProcessInstanceQuery processInstanceQuery) {
        if(queryBean!=null){
            //条件过滤
            //申请编号，模糊查询
            if(queryBean.getApplyNo()!=null && !queryBean.getApplyNo().isEmpty()){
                processInstanceQuery.variableValueLike(ActivitiVariableNames.APPLYFORM_NO,"%"+queryBean.getApplyNo().trim()+"%");
            }
            //用途
            if(!StringUtils.isEmpty(queryBean.getUsage())){
                processInstanceQuery.variableValueLike(ActivitiVariableNames.APPLYFORM_USAGE,queryBean.getUsage());
            }
            //用数起始时间
            if(queryBean.getApplyFromDate()!=null){
                processInstanceQuery.variableValueGreaterThan(ActivitiVariableNames.APPLYFORM_START_TIME,queryBean.getApplyFromDate());
            }
            //用数截至时间
            if(queryBean.getApplyEndDate()!=null){
                processInstanceQuery.variableValueLessThan(ActivitiVariableNames.APPLYFORM_END_TIME,queryBean.getApplyEndDate());
            }
            //状态
            if(queryBean.getTaskStatusId()!=null && !queryBean.getTaskStatusId().trim().isEmpty()){
                processInstanceQuery.variableValueLike(ActivitiVariableNames.CURRENT_TASK_ID,"%"+queryBean.getTaskStatusId()+"%");
            }
        }
    }

    /**
     * Returns a code for the current user's download request on this form: 1 when the form has no
     * download workflow, otherwise 0 if no child qualifies. A child qualifies when it is active,
     * typeUtils reports a download workflow type, and its applicant is the current user. Each
     * qualifying child overwrites the code, so the last one visited decides: 3 while its real end
     * time is unset, 2 if it was cancelled or not approved, and 1 if it was approved.
     */
    public int getDownloadResult(ApplyFormEntity applyFormEntity){
        Set<ApplyFormEntity> childFormList = applyFormEntity.getChildrenApplyForms();
        int downloadResult = 0;
        if (applyFormEntity.getDownloadWorkflow() == null)
            downloadResult = 1;
        else {
            for (ApplyFormEntity c : childFormList) {
                    if (c.isActive() && typeUtils.isDownload(c.getWorkflowType()) && c.getApplyUser().getActivitiUserId().equals(userContextBean.getActivitiUser().getId())) {
                        // Reloads the child through the manager so the checks below read the
                        // stored entity with its workflow data.
                        c = applyFormManager.getApplyForm(c.getId());
                        List<ProcessInstance> pList = runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(String.valueOf(c.getId())).active().list();
                        if (pList != null && pList.size() > 0) {
                            ProcessInstance pro = pList.get(0);
                            // The parent form's process instance and task are replaced by those of
                            // the child's running download request.
                            applyFormEntity.getWorkflowProcess().setProcessInstance(pro);
                            applyFormEntity.getWorkflowProcess().setTask(getCurrentTask(c));
                        }
                        // Set for every qualifying child, so the last one visited is the one kept.
                        applyFormEntity.setCurrentDownloadRequest(c);
                        if (c.getRealEndTime() == null) {
                            downloadResult = 3;  //审批中
                            continue;
                        }
                        // Must come before the isApproved() check so that a final rejection clears
                        // the child's approved flag.
                        setLastResponse(c);
                        List<HistoricVariableInstance> vars = historyService.createHistoricVariableInstanceQuery().processInstanceId(c.getWorkflowProcess().getProcessInstanceId()).variableName(ActivitiVariableNames.APPLYFORM_USER_CANCELLED).list();
                        boolean userCanceled = false;
                        for (HistoricVariableInstance v : vars) {
                            if (v.getValue() instanceof Boolean) {
                                userCanceled = (boolean) v.getValue();
                            }
                        }
                        if (userCanceled) {
                            downloadResult = 2;
                            continue;
                        }

                        if (c.isApproved()) {
                            downloadResult = 1;
                            continue;
                        }
                        downloadResult = 2;
                    }
            }
        }
        return downloadResult;
    }

    public Task getCurrentTask(ApplyFormEntity applyFormEntity){
        // Finds tasks through the business key, which is the form id as a string. When several
        // tasks are active the first one returned is used, and null is returned when there are
        // none.
        List<Task> tList =  taskService.createTaskQuery().processInstanceBusinessKey(String.valueOf(applyFormEntity.getId())).active().list();
        if(tList!=null && tList.size() >0){
            Task task = tList.get(0);
            if(task!=null){
                return task;
            }
        }
        return null;
    }
}
