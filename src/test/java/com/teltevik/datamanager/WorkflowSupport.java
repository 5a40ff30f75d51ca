/*
 * Holds the shared Spring Boot test context and the per-thread state that every helper relies on.
 * login ends any earlier request and binds a fresh EntityManager and a mock request to the thread,
 * and the helpers below run inside that state. saveForm logs in as the applicant, stores the form
 * and attaches files. start launches the workflow's first process with variables built from the
 * form, and decide logs in as the approver, records the response and completes the current task.
 * endRequest releases the state after each test, and waitFor polls history and the job table for
 * an instance's outcome.
 */
package com.teltevik.datamanager;

import com.teltevik.datamanager.utility.VariableBuilder;
import com.teltevik.datamanager.workflow.persistence.entity.*;
import com.teltevik.datamanager.workflow.persistence.manager.*;
import com.teltevik.datamanager.workflow.service.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Date;

import javax.persistence.EntityManagerFactory;

import org.activiti.engine.HistoryService;
import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.TaskService;
import org.activiti.engine.task.Task;
import org.junit.After;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.orm.jpa.EntityManagerHolder;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.transaction.support.TransactionSynchronizationManager;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * The calls a caller makes to run an apply form (the controllers that make them are not part of
 * the program): a web request and session with the user set as a login sets it, a form saved and
 * started, and the approver's decision.
 */
@RunWith(SpringRunner.class)
@SpringBootTest
public abstract class WorkflowSupport {

    /** The current web request (see login). */
    protected MockHttpServletRequest request;

    @Autowired protected EntityManagerFactory entityManagerFactory;
    @Autowired protected IdentityService identityService;
    @Autowired protected TaskService taskService;
    @Autowired protected HistoryService historyService;
    @Autowired protected ManagementService managementService;
    /**
     * Holds the logged-in Activiti user and groups that login sets for the service calls.
     */
    @Autowired protected UserContextBean userContextBean;
    @Autowired protected UserAccountManager userAccountManager;
    @Autowired protected DataTransferWorkflowManager dataTransferWorkflowManager;
    @Autowired protected ApplyFormManager applyFormManager;
    @Autowired protected UploadFileManager uploadFileManager;
    @Autowired protected UserApproveResponseEntityManager userApproveResponseEntityManager;
    @Autowired protected ApplyFormProcessService applyFormProcessService;
    @Autowired protected ApplyFormService applyFormService;
    @Autowired protected WorkflowEngineService workflowEngineService;
    @Autowired protected VariableBuilder variableBuilder;

    /**
     * A new request and session whose logged-in user is userId, with the entity manager that
     * spring.jpa.open-in-view keeps open for a web request.
     */
    protected void login(String userId) {
        // Clears the previous request first. Without this, bindResource would throw, because an
        // EntityManager is already bound for the factory.
        endRequest();
        // Bound under the factory as key, so Spring's transactional JPA code reuses this one
        // EntityManager across calls until endRequest closes it.
        TransactionSynchronizationManager.bindResource(entityManagerFactory, new EntityManagerHolder(entityManagerFactory.createEntityManager()));
        request = new MockHttpServletRequest();
        RequestContextHolder.setRequestAttributes(new ServletRequestAttributes(request));
        // singleResult gives null for an unknown user id, and that null is then stored as the
        // user.
        userContextBean.setActivitiUser(identityService.createUserQuery().userId(userId).singleResult());
        userContextBean.setGroupList(identityService.createGroupQuery().groupMember(userId).list());
    }

    /**
     * Runs after every test and at each login. It closes a manager only when one is bound, so it
     * also works when no login happened.
     */
    @After
    public void endRequest() {
        RequestContextHolder.resetRequestAttributes();
        if (TransactionSynchronizationManager.hasResource(entityManagerFactory))
            ((EntityManagerHolder) TransactionSynchronizationManager.unbindResource(entityManagerFactory)).getEntityManager().close();
    }

    /**
     * Linear scan of all workflows by exact name, returning the first match. The exception carries
     * the missing name.
     */
    protected DataTransferWorkflow workflow(String name) {
        for (DataTransferWorkflow workflow : dataTransferWorkflowManager.findAll())
            if (workflow.getName().equals(name))
                return workflow;
        throw new IllegalArgumentException(name);
    }

    protected UploadFileEntity file(File dir, String name, String content) throws Exception {
        File file = new File(dir, name);
        // Writes the content as UTF-8, replacing any file of that name.
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
        return file(file);
    }

    /**
     * Builds an unsaved entity. Both file-name fields take the plain name, filePath keeps the path
     * as given, and realStorePath is absolute.
     */
    protected UploadFileEntity file(File file) {
        UploadFileEntity upload = new UploadFileEntity();
        upload.setFileName(file.getName());
        upload.setOriginalFileName(file.getName());
        upload.setFilePath(file.getPath());
        upload.setRealStorePath(file.getAbsolutePath());
        // File.length gives 0 for a file that does not exist.
        upload.setFileLength(file.length());
        return upload;
    }

    /** Saves a form of the applicant (logged in) on the workflow, with its files. */
    protected ApplyFormEntity saveForm(String applyNo, String applicant, String workflowName, UploadFileEntity... files) {
        return saveForm(new ApplyFormEntity(), applyNo, applicant, workflowName, files);
    }

    protected ApplyFormEntity saveForm(ApplyFormEntity form, String applyNo, String applicant, String workflowName, UploadFileEntity... files) {
        // Logs in as the applicant, so the form is saved in that user's context, and later calls
        // stay in it until the next login.
        login(applicant);
        DataTransferWorkflow workflow = workflow(workflowName);
        form.setApplyNo(applyNo);
        form.setUsage("数据传输");
        form.setApplyUser(userAccountManager.findByActivitiUserId(applicant));
        form.setStartTime(new Date());
        // End time is now plus 86400000 ms, that is, 24 hours after the start time.
        form.setEndTime(new Date(System.currentTimeMillis() + 86400000L));
        form.setWorkflowType(workflow.getWorkflowType());
        form.getWorkflowProcess().setDataTransferWorkflow(workflow);
        applyFormProcessService.updateApplyForm(form, variableBuilder.getJsonVariableList(""));
        // Files are linked only after updateApplyForm has stored the form, so each file refers to
        // a saved form.
        for (UploadFileEntity file : files) {
            file.setApplyForm(form);
            uploadFileManager.saveUploadFile(file);
        }
        // Returns the stored form as loaded from the manager, not the object passed in.
        return applyFormManager.getApplyForm(form.getId());
    }

    /** Starts the first process of the form's workflow as the applicant; returns the instance id. */
    protected String start(ApplyFormEntity form) {
        // Starts the process under the workflow's id and its workflow process, with variables
        // built from the form, and names the applicant's Activiti user as starter. The returned
        // instance's id is the result.
        return workflowEngineService.startProcess(form.getWorkflowProcess().getDataTransferWorkflow().getId(),
                form.getWorkflowProcess(), variableBuilder.buildProcessVariables(form), form.getApplyUser().getActivitiUserId()).getId();
    }

    /** The approver's decision on the form's current task. */
    protected void decide(ApplyFormEntity form, String approver, boolean approved) {
        // Logs in as the approver, so the task lookup and the saved response run in that user's
        // context.
        login(approver);
        Task task = applyFormService.getCurrentTask(form);
        UserApproveResponseEntity response = new UserApproveResponseEntity();
        response.setApplyForm(form);
        response.setIsApprove(approved);
        response.setUserAccountEntity(userAccountManager.findByActivitiUserId(approver));
        // The approval response is stored before the task completes.
        userApproveResponseEntityManager.save(response);
        // Set as a task-local variable before completing, so it is recorded on that task rather
        // than on the process.
        taskService.setVariableLocal(task.getId(), "taskExecutorUserId", approver);
        // Completes the task with approved as a variable, which the process can use to choose its
        // next step.
        taskService.complete(task.getId(), Collections.<String, Object>singletonMap("approved", approved));
    }

    /** Waits until the process ends or one of its jobs has failed; true when it ended. */
    protected boolean waitFor(String processInstanceId) throws InterruptedException {
        // Polls every 200 ms for up to 60 s.
        long until = System.currentTimeMillis() + 60000;
        while (System.currentTimeMillis() < until) {
            // An ended process is checked first, so it counts as success even if a job also
            // failed.
            if (historyService.createHistoricProcessInstanceQuery().processInstanceId(processInstanceId).finished().count() == 1)
                return true;
            // withException counts jobs of this instance whose last run threw, and any such job
            // ends the wait with false.
            if (managementService.createJobQuery().processInstanceId(processInstanceId).withException().count() > 0)
                return false;
            Thread.sleep(200);
        }
        // Neither outcome within the minute fails the test instead of returning.
        throw new AssertionError("process " + processInstanceId + " neither ended nor failed");
    }
}
