/*
 * Decides whether the current user may act on an Activiti task by resolving the task's candidate
 * groups and users from its definition in the cached process definition. isExecutor first requires
 * membership in the approver group. It then matches the candidate groups against the session's
 * groups and then against the groups from the account service, and finally matches the candidate
 * users against the user's id. Expression text containing "${" is resolved by reading the task
 * variable named inside it, and comma-separated values are split into separate ids.
 */
package com.teltevik.datamanager.workflow.service;

import com.google.common.collect.Lists;
import com.teltevik.datamanager.UserContextBean;
import com.teltevik.datamanager.common.Constants;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Pattern;

import org.activiti.engine.TaskService;
import org.activiti.engine.delegate.Expression;
import org.activiti.engine.identity.Group;
import org.activiti.engine.impl.persistence.entity.ProcessDefinitionEntity;
import org.activiti.engine.impl.task.TaskDefinition;
import org.activiti.engine.task.Task;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class ApplyFormTaskService {
    private static Logger logger = LoggerFactory.getLogger(ApplyFormTaskService.class);
    @Autowired
    ApplyFormProcessService applyFormProcessService;
    @Autowired
    UserContextBean userContextBean;
    @Autowired
    TaskService taskService;
    @Autowired
    UserAccountService userAccountService;

    /**
     * Candidate groups are resolved before the approver check. Trace: a user in the approver group
     * and in group "g1", on a task whose group expression "${approvers}" holds "g1,g2", gets
     * groups ["g1","g2"], so the result is true. Without the approver group, the result is false
     * even for a listed candidate user.
     */
    public boolean isExecutor(Task task) {
        List<String> groups = getCandidateGroups(task);
        List<String> groupIds = userContextBean.getGroupIdList();
        if (!groupIds.contains(Constants.GROUP_APPROVER)) {
            return false;
        }
        List<Group> currentGroups = userContextBean.getGroupList();
        for (Group g : currentGroups) {
            if (groups.contains(g.getId())) {
                return true;
            }
        }

        // This second pass asks the account service, so group memberships missing from the
        // session's group list still count.
        groupIds = userAccountService.getUserGroupIds(this.userContextBean.getActivitiUser().getId());
        for (String g : groupIds) {
            if (groups.contains(g)) {
                return true;
            }
        }

        List<String> userIds = getCandidateUsers(task);
        if (userIds.contains(this.userContextBean.getActivitiUser().getId())) {
            return true;
        }
        return false;
    }

    /**
     * A null task yields an empty list. The task's definition key must exist in the definition's
     * task definitions. The variable name comes from removing every "${" and "}", so "${x}" reads
     * variable "x". If that variable is not a String, the raw expression text is kept as the
     * value.
     */
    private List<String> getCandidateUsers(Task task) {
        List<String> ret = Lists.newLinkedList();
        if (task == null) {
            return ret;
        }
        ProcessDefinitionEntity processDefinition = applyFormProcessService.getProcessDefinition(task.getProcessDefinitionId());
        Set<Expression> candidateUserIdExpressions = processDefinition.getTaskDefinitions().get(task.getTaskDefinitionKey()).getCandidateUserIdExpressions();
        for (Expression expression : candidateUserIdExpressions) {
            String value = expression.getExpressionText();
            if (value.indexOf("${") > -1) {
                Object obj = taskService.getVariable(task.getId(), value.replaceAll(Pattern.quote("${"), "").replaceAll("}", ""));
                if (obj instanceof String) {
                    value = (String) obj;
                }
            }
            if (value != null && value.indexOf(",") > -1) {
                ret.addAll(Arrays.asList(value.split(",")));
            } else {
                ret.add(value);
            }
        }
        return ret;
    }

    /**
     * Works like getCandidateUsers, except that every value is split on commas.
     */
    private List<String> getCandidateGroups(Task task) {
        List<String> ret = Lists.newLinkedList();
        if (task == null) {
            return ret;
        }
        ProcessDefinitionEntity processDefinition = applyFormProcessService.getProcessDefinition(task.getProcessDefinitionId());
        Set<Expression> candidateGroupIdExpressions = processDefinition.getTaskDefinitions().get(task.getTaskDefinitionKey()).getCandidateGroupIdExpressions();
        for (Expression expression : candidateGroupIdExpressions) {
            String value = expression.getExpressionText();
            if (value.indexOf("${") > -1) {
                Object obj = taskService.getVariable(task.getId(), value.replaceAll(Pattern.quote("${"), "").replaceAll("}", ""));
                if (obj instanceof String) {
                    value = (String) obj;
                }
            }
            ret.addAll(Arrays.asList(value.split(",")));
        }
        return ret;
    }

    /**
     * A TreeSet orders and de-duplicates by compareTo, so ApplyFormEntity must be Comparable or
     * add throws ClassCastException. Only children whose creator id equals userId are kept, and
     * each child's creator id must not be null.
     */
    private Set<ApplyFormEntity> getChildForms(ApplyFormEntity parent, String userId) {
        Set<ApplyFormEntity> childForms = new TreeSet<>();
        if (!parent.getChildrenApplyForms().isEmpty()) {
            for (ApplyFormEntity cf : parent.getChildrenApplyForms()) {
                if (cf.getCreateUserId().equals(userId)) {
                    childForms.add(cf);
                }
            }
        }
        return childForms;
    }
}
