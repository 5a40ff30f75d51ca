/*
 * Integration tests drive business processes and data-transfer workflows end to end through the
 * Spring context inherited from WorkflowSupport, the Activiti engine and temporary folders. The
 * first test deploys a server process, starts it through ServiceTaskService and checks the gzip
 * output and the file cleanup. It then stops the process and checks the running flag. The second
 * edits one workflow's variables twice through DataTransferWorkflowService and checks that each
 * version reaches the process variables of a newly started form. The third links two deployed
 * processes to one workflow and follows a form through two approvals, encryption into a folder and
 * compression, polling with waitUntil while async jobs run.
 */
package com.teltevik.datamanager;

import static org.junit.Assert.*;

import com.teltevik.datamanager.common.JsonVariable;
import com.teltevik.datamanager.workflow.persistence.entity.*;
import com.teltevik.datamanager.workflow.persistence.manager.BusinessProcessManager;
import com.teltevik.datamanager.workflow.service.DataTransferWorkflowService;
import com.teltevik.datamanager.workflow.service.ServiceTaskService;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.zip.GZIPInputStream;
import java.io.FileInputStream;

import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.repository.Deployment;
import org.apache.commons.io.IOUtils;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;

public class ServerProcessAndWorkflowEditTest extends WorkflowSupport {

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Autowired RepositoryService repositoryService;
    @Autowired RuntimeService runtimeService;
    @Autowired BusinessProcessManager businessProcessManager;
    @Autowired ServiceTaskService serviceTaskService;
    @Autowired DataTransferWorkflowService dataTransferWorkflowService;

    /**
     * Builds one Activiti field injection with a string value. The value sits in CDATA, so paths
     * and cron characters need no XML escaping, but the value must not contain the CDATA end
     * marker.
     */
    private static String field(String name, String value) {
        return "<activiti:field name=\"" + name + "\"><activiti:string><![CDATA[" + value + "]]></activiti:string></activiti:field>";
    }

    /** A server process: receive (gzip) the files of one folder, schedule cleaning of another, then wait. */
    private String serverBpmn(File in, File out, File clean) {
        // Both service tasks are async, so each runs in the engine's job executor after the
        // starting call returns. The flow is start, receive, clean, then waitTask, where the
        // instance stays until it is signalled or removed.
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\""
                + " xmlns:activiti=\"http://activiti.org/bpmn\" targetNamespace=\"test\"><process id=\"serverProcess\" isExecutable=\"true\">"
                + "<startEvent id=\"start\"/><serviceTask id=\"receivedatatask\" activiti:async=\"true\" activiti:delegateExpression=\"${receiveDataExecutor}\">"
                + "<extensionElements>" + field("inputfile", in.getAbsolutePath()) + field("outputfile", out.getAbsolutePath())
                + field("outputoption", "2") + field("compressdatamethod", "2") + field("deleteoldfile", "false") + "</extensionElements></serviceTask>"
                + "<serviceTask id=\"cleanTask\" activiti:async=\"true\" activiti:delegateExpression=\"${cleanDataExecutor}\"><extensionElements>"
                + field("inputfile", clean.getAbsolutePath()) + field("cleancycle", "* * * * * ?") + "</extensionElements></serviceTask>"
                + "<receiveTask id=\"waitTask\"/><endEvent id=\"end\"/>"
                + "<sequenceFlow id=\"f1\" sourceRef=\"start\" targetRef=\"receivedatatask\"/><sequenceFlow id=\"f2\" sourceRef=\"receivedatatask\" targetRef=\"cleanTask\"/>"
                + "<sequenceFlow id=\"f3\" sourceRef=\"cleanTask\" targetRef=\"waitTask\"/><sequenceFlow id=\"f4\" sourceRef=\"waitTask\" targetRef=\"end\"/>"
                + "</process></definitions>";
    }

    /**
     * Polls the condition every 200 ms and throws AssertionError once 30 s have passed. The
     * condition is tested before any sleep, so one that is already true returns at once.
     */
    private static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long until = System.currentTimeMillis() + 30000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > until)
                throw new AssertionError("condition not met in time");
            Thread.sleep(200);
        }
    }

    @Test
    public void serverProcessReceivesCleansAndStops() throws Exception {
        // TemporaryFolder deletes these folders after the test. in holds the file to receive, out
        // receives the result, and clean holds the file that the cleaning cycle must remove.
        File in = dir.newFolder("in"), out = dir.newFolder("out"), clean = dir.newFolder("clean");
        Files.write(new File(in, "feed.csv").toPath(), "a,b\n1,2\n".getBytes("UTF-8"));
        File old = new File(clean, "old.log");
        Files.write(old.toPath(), "stale".getBytes("UTF-8"));

        BusinessProcess businessProcess = new BusinessProcess();
        businessProcess.setName("serverProcess");
        businessProcess.setBpmnKey("serverProcess");
        businessProcess.setType(BusinessProcess.SERVER_PROCESS);
        businessProcess.setBpmn(serverBpmn(in, out, clean));
        // The deployment comes before the save so that the stored business process carries the
        // deployment id. bpmnKey equals the process id inside the XML.
        Deployment deployment = repositoryService.createDeployment().addString("serverProcess.bpmn20.xml", businessProcess.getBpmn()).deploy();
        businessProcess.setDeploymentId(deployment.getId());
        businessProcessManager.save(businessProcess);

        // The returned entity's id is the business key that the queries below use to find the
        // process instance.
        ServiceTaskEntity serviceTask = serviceTaskService.startServiceTask(businessProcess);
        // Reaching waitTask means both async tasks have run. The removal of old.log is awaited
        // separately below, after the running-flag check.
        waitUntil(() -> runtimeService.createExecutionQuery().processInstanceBusinessKey(String.valueOf(serviceTask.getId()))
                .activityId("waitTask").count() == 1);
        // With the fields set in serverBpmn, the output folder must hold feed.csv under its own
        // name, gzip-compressed and with the original bytes.
        try (GZIPInputStream gzip = new GZIPInputStream(new FileInputStream(new File(out, "feed.csv")))) {
            assertEquals("a,b\n1,2\n", IOUtils.toString(gzip, "UTF-8"));
        }
        // resetBusinessProcessStatus sets the flag on the object passed in. The instance still
        // waits at waitTask, so the flag must be true here.
        serviceTaskService.resetBusinessProcessStatus(businessProcess);
        assertTrue(businessProcess.getIsRunning());
        // The six-field cron given as cleancycle matches every second, so old.log must disappear
        // well within the 30 s limit.
        waitUntil(() -> !old.exists());

        serviceTaskService.stopAllTaskServices(businessProcess);
        // Stopping must leave no instance under the service task's business key.
        assertEquals(0, runtimeService.createProcessInstanceQuery().processInstanceBusinessKey(String.valueOf(serviceTask.getId())).count());
        // The flag is recomputed on a copy loaded from the manager, not on the object used above,
        // and must be false now that no instance is left.
        BusinessProcess reloaded = businessProcessManager.findOne(businessProcess.getId());
        serviceTaskService.resetBusinessProcessStatus(reloaded);
        assertFalse(reloaded.getIsRunning());
    }

    /**
     * Tests pass id "0" for a row that is not yet stored and a stored id to change an existing
     * row.
     */
    private static JsonVariable variable(String id, String key, String value) {
        JsonVariable variable = new JsonVariable();
        variable.id = id;
        variable.key = key;
        variable.value = value;
        return variable;
    }

    /** A new workflow with the seeded upload workflow's type, source and target. */
    private DataTransferWorkflow newWorkflow(String name) {
        // Fails with IllegalArgumentException when no workflow has that name. The copy takes no
        // id, only type, source and target.
        DataTransferWorkflow seeded = workflow("AA-BB上传");
        DataTransferWorkflow workflow = new DataTransferWorkflow();
        workflow.setName(name);
        workflow.setWorkflowType(seeded.getWorkflowType());
        workflow.setSource(seeded.getSource());
        workflow.setTo(seeded.getTo());
        return workflow;
    }

    @Test
    public void editedWorkflowVariablesReachTheNextStartedForm() throws Exception {
        // updateWorkflow runs inside the request, session and entity manager that login binds.
        login("admin");
        DataTransferWorkflow seeded = workflow("AA-BB上传");
        DataTransferWorkflow edited = newWorkflow("AA-BB加急");
        // Links the new workflow to the seeded workflow's first business process.
        // iterator().next() throws if the seeded workflow has none.
        String[] processIds = { String.valueOf(seeded.getBusinessProcesses().iterator().next().getId()) };
        // Four new rows, all with id 0: the two review rows plus urgency and maxFiles.
        dataTransferWorkflowService.updateWorkflow(edited, Arrays.asList(variable("0", "reviewUserGroups", "approver"),
                variable("0", "reviewUsers", ""), variable("0", "urgency", "high"), variable("0", "maxFiles", "5")), processIds);

        // saveForm logs in as the applicant, which is why admin logs in again before the next
        // edit.
        ApplyFormEntity first = saveForm("UP-0101", "lisi", "AA-BB加急");
        String firstInstance = start(first);
        // Workflow variables reach the instance as process variables held as strings, so maxFiles
        // is "5", not a number.
        assertEquals("high", runtimeService.getVariable(firstInstance, "urgency"));
        assertEquals("5", runtimeService.getVariable(firstInstance, "maxFiles"));

        login("admin");
        // Reloaded by name to learn the id that the first update gave the urgency row.
        DataTransferWorkflow stored = workflow("AA-BB加急");
        String urgencyId = null;
        // If no urgency row exists, urgencyId stays null and the update below receives a null id.
        for (DataTransferWorkflowVariable v : stored.getDataTransferWorkflowVariables())
            if (v.getVariableKey().equals("urgency"))
                urgencyId = String.valueOf(v.getId());
        // A new object carrying the stored id, name, type, source and target, so this update is
        // aimed at the stored workflow.
        DataTransferWorkflow change = new DataTransferWorkflow();
        change.setId(stored.getId());
        change.setName(stored.getName());
        change.setWorkflowType(stored.getWorkflowType());
        change.setSource(stored.getSource());
        change.setTo(stored.getTo());
        // urgency keeps its stored id and gets a new value, while the two review rows are sent
        // again with id 0.
        dataTransferWorkflowService.updateWorkflow(change, Arrays.asList(variable(urgencyId, "urgency", "low"),
                variable("0", "reviewUserGroups", "approver"), variable("0", "reviewUsers", "")), processIds);

        // maxFiles was left out of the new list: removed from the workflow and from new forms
        login("admin");
        // A fresh lookup after the update; none of its rows may still have the key maxFiles.
        for (DataTransferWorkflowVariable v : workflow("AA-BB加急").getDataTransferWorkflowVariables())
            assertNotEquals("maxFiles", v.getVariableKey());
        ApplyFormEntity second = saveForm("UP-0102", "lisi", "AA-BB加急");
        // A form started after the second edit must see the new urgency and no maxFiles variable
        // at all.
        String secondInstance = start(second);
        assertEquals("low", runtimeService.getVariable(secondInstance, "urgency"));
        assertNull(runtimeService.getVariable(secondInstance, "maxFiles"));
    }

    /** A business process of the approval and one async service task, deployed and saved. */
    private BusinessProcess deployed(String key, String taskId, String serviceTask) {
        // The BPMN runs start, then a user approval whose candidate groups come from the
        // reviewUserGroups variable, then the given service task, then end.
        BusinessProcess businessProcess = new BusinessProcess();
        businessProcess.setName(key);
        businessProcess.setBpmnKey(key);
        // taskId must equal the id inside serviceTask, because the second and third sequence flows
        // refer to it. key serves as both the process id and the bpmnKey.
        businessProcess.setBpmn("<?xml version=\"1.0\" encoding=\"UTF-8\"?><definitions xmlns=\"http://www.omg.org/spec/BPMN/20100524/MODEL\""
                + " xmlns:activiti=\"http://activiti.org/bpmn\" targetNamespace=\"test\"><process id=\"" + key + "\" isExecutable=\"true\">"
                + "<startEvent id=\"start\"/><userTask id=\"userApproveTask\" activiti:candidateGroups=\"${reviewUserGroups}\"/>" + serviceTask
                + "<endEvent id=\"end\"/><sequenceFlow id=\"f1\" sourceRef=\"start\" targetRef=\"userApproveTask\"/>"
                + "<sequenceFlow id=\"f2\" sourceRef=\"userApproveTask\" targetRef=\"" + taskId + "\"/>"
                + "<sequenceFlow id=\"f3\" sourceRef=\"" + taskId + "\" targetRef=\"end\"/></process></definitions>");
        // Deployed before saving so that the business process stores its deployment id.
        businessProcess.setDeploymentId(repositoryService.createDeployment().addString(key + ".bpmn20.xml", businessProcess.getBpmn()).deploy().getId());
        businessProcessManager.save(businessProcess);
        return businessProcess;
    }

    @Test
    public void twoProcessWorkflowEncryptsIntoItsFolderThenCompresses() throws Exception {
        // An existing data.txt holding "older" in the folder the crypt step writes to shows
        // whether that step overwrites it.
        File encrypted = dir.newFolder("encrypted");
        Files.write(new File(encrypted, "data.txt").toPath(), "older".getBytes("UTF-8"));
        // The crypt step's output goes into the encrypted folder. cryptmethod is passed as given.
        BusinessProcess crypt = deployed("cryptStep", "cryptTask", "<serviceTask id=\"cryptTask\" activiti:async=\"true\" activiti:delegateExpression=\"${cryptDataExecutor}\">"
                + "<extensionElements>" + field("cryptmethod", "EDC000000") + field("outputfile", encrypted.getAbsolutePath())
                + field("outputoption", "2") + field("deleteoldfile", "false") + "</extensionElements></serviceTask>");
        // The compress step has no outputfile field. It is the second process linked to the
        // workflow.
        BusinessProcess compress = deployed("compressStep", "compressTask", "<serviceTask id=\"compressTask\" activiti:async=\"true\" activiti:delegateExpression=\"${compressDataExecutor}\">"
                + "<extensionElements>" + field("outputoption", "2") + field("compressdatamethod", "2") + field("deleteoldfile", "false")
                + "</extensionElements></serviceTask>");
        // a linked business process whose deployment holds no process definition is left out
        BusinessProcess undeployed = new BusinessProcess();
        undeployed.setName("notesOnly");
        // A deployment of a plain text resource only, so no process definition comes from it.
        undeployed.setDeploymentId(repositoryService.createDeployment().addString("notes.txt", "no process").deploy().getId());
        businessProcessManager.save(undeployed);
        login("admin");
        // Three processes linked in this order. reviewUserGroups is required because both deployed
        // processes resolve the approval's candidate groups from it.
        dataTransferWorkflowService.updateWorkflow(newWorkflow("AA-BB两段"), Arrays.asList(variable("0", "reviewUserGroups", "approver"), variable("0", "reviewUsers", "")),
                new String[] { String.valueOf(crypt.getId()), String.valueOf(compress.getId()), String.valueOf(undeployed.getId()) });

        // data.txt is written to the temp root under the same name as the file already in the
        // encrypted folder.
        ApplyFormEntity form = saveForm("UP-0103", "lisi", "AA-BB两段", file(dir.getRoot(), "data.txt", "two steps\n"));
        start(form);
        // Approving lets the async crypt task run. The workflow must then start compressStep for
        // the same form.
        decide(form, "shenhe", true);
        // Both instances use the form id as business key, and the waits below query by it.
        String businessKey = String.valueOf(form.getId());
        // Waits until compressStep's approval task exists for this form, which happens only after
        // the crypt step has passed the form on.
        waitUntil(() -> taskService.createTaskQuery().processDefinitionKey("compressStep").processInstanceBusinessKey(businessKey).count() == 1);
        // The form is reloaded from the manager, so the second decision works on its stored state.
        decide(applyFormManager.getApplyForm(form.getId()), "shenhe", true);
        // The chain is done only once the compressStep instance appears as finished in history.
        waitUntil(() -> historyService.createHistoricProcessInstanceQuery().processDefinitionKey("compressStep")
                .processInstanceBusinessKey(businessKey).finished().count() == 1);

        // the configured output is a folder: the file already there is kept, the new one is beside it
        assertEquals("older", new String(Files.readAllBytes(new File(encrypted, "data.txt").toPath()), "UTF-8"));
        // The new result is data.txt with 1 appended, because data.txt was already taken.
        assertTrue(new File(encrypted, "data.txt1").isFile());
        // singleResult fails if more than one compressStep instance exists for this form.
        String second = historyService.createHistoricProcessInstanceQuery().processDefinitionKey("compressStep")
                .processInstanceBusinessKey(businessKey).singleResult().getId();
        // The process-method variable recorded on the compressStep instance is compared with a
        // two-part comma-separated value.
        assertEquals("加密,压缩", historyService.createHistoricVariableInstanceQuery().processInstanceId(second)
                .variableName("applyform_data_process_method").singleResult().getValue());
    }
}
