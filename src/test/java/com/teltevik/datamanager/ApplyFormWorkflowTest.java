/*
 * End-to-end tests of the apply-form workflow. Each test saves a form with attached files and
 * starts it through WorkflowSupport helpers, has an approver decide it, and waits until the
 * process ends or stops. The tests check several things: approved uploads go through
 * desensitising, 3DES encryption, gzip, tagging and storage, with a file audit per step. Rejection
 * runs none of these steps. Infected or sensitive files stop the process with an error message. A
 * download request copies its parent's files. Listings match whole user ids. One clamd server on
 * port 3310 serves the whole class.
 */
package com.teltevik.datamanager;

import static org.junit.Assert.*;

import com.teltevik.datamanager.activiti.util.Page;
import com.teltevik.datamanager.applyform.bean.QueryApplyBean;
import com.teltevik.datamanager.workflow.persistence.dao.SystemAuditLogEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.*;
import com.teltevik.datamanager.workflow.persistence.manager.FileAuditEntityManager;
import com.teltevik.datamanager.workflow.service.ApplyFormListService;
import com.teltevik.datamanager.workflow.service.ApplyFormTaskService;
import com.teltevik.datamanager.workflow.service.ApplyFormWorkflowService;

import java.io.File;
import java.io.FileInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.IvParameterSpec;

import org.apache.commons.io.IOUtils;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;

import com.teltevik.datamanager.crypt.Crypt3desService;

public class ApplyFormWorkflowTest extends WorkflowSupport {

    /**
     * The standard EICAR antivirus test string; the clamd server has to report it as
     * Eicar-Test-Signature FOUND.
     */
    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    static StandIn clamd;

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Autowired ApplyFormWorkflowService applyFormWorkflowService;
    @Autowired ApplyFormTaskService applyFormTaskService;
    @Autowired ApplyFormListService applyFormListService;
    @Autowired FileAuditEntityManager fileAuditEntityManager;
    @Autowired SystemAuditLogEntityDao systemAuditLogEntityDao;
    @Autowired Crypt3desService crypt3desService;
    @Autowired com.teltevik.datamanager.workflow.persistence.manager.GroupEntityManager groupEntityManager;

    @BeforeClass
    public static void startAntivirus() throws Exception {
        // The port is fixed rather than free, so it has to be the one the workflow's scan step
        // reaches; if another process holds 3310, every test here fails.
        clamd = new StandIn("stubs/ClamdServer.java", "3310");
    }

    @AfterClass
    public static void stopAntivirus() {
        clamd.close();
    }

    /**
     * Collects the fileDealMethod of each file audit row whose upload id matches, skipping rows
     * without an upload; it reads the whole audit table.
     */
    private Set<String> fileAuditMethods(UploadFileEntity upload) {
        Set<String> methods = new HashSet<>();
        for (FileAuditEntity audit : fileAuditEntityManager.findAll())
            if (audit.getUploadFileEntity() != null && upload.getId().equals(audit.getUploadFileEntity().getId()))
                methods.add(audit.getFileDealMethod());
        return methods;
    }

    /**
     * Distinct action types among system audit rows whose business key is the form id as text.
     */
    private Set<Integer> auditActions(ApplyFormEntity form) {
        Set<Integer> actions = new HashSet<>();
        for (SystemAuditLogEntity log : systemAuditLogEntityDao.findAll())
            if (String.valueOf(form.getId()).equals(log.getBusinessKey()))
                actions.add(log.getActionType());
        return actions;
    }

    @Test
    public void uploadFormRunsEveryStepAfterApproval() throws Exception {
        // A two-paragraph docx and a text file with a phone number travel together through every
        // service step.
        File docx = TestDocuments.docx(dir.getRoot(), "report.docx", "Quarterly report, first line.", "Second line.");
        ApplyFormEntity form = saveForm("UP-0001", "shenqing", "AA-BB上传",
                file(dir.getRoot(), "phones.txt", "call 13812345678 now\n"), file(docx));
        String processInstanceId = start(form);

        login("shenhe");
        Page<ApplyFormEntity> todo = new Page<>(10);
        // findTodoTasks fills the page and must return true, with the new form listed first for
        // shenhe.
        assertTrue(applyFormWorkflowService.findTodoTasks("shenhe", todo, new int[] { 0, 10 }, new QueryApplyBean()));
        assertEquals(form.getId(), todo.getResult().get(0).getId());
        assertTrue(applyFormTaskService.isExecutor(applyFormService.getCurrentTask(form)));

        decide(form, "shenhe", true);
        // waitFor is true when the process ends normally, and false when it stops at an error, as
        // the infected and sensitive cases show.
        assertTrue(waitFor(processInstanceId));

        login("shenqing");
        form = applyFormManager.getApplyForm(form.getId());
        // A normal end leaves currentTaskId at taskNormalFinish and sets the real end time.
        assertEquals("taskNormalFinish", form.getCurrentTaskId());
        assertNotNull(form.getRealEndTime());
        for (UploadFileEntity upload : form.getUploadedFiles()) {
            Set<String> methods = fileAuditMethods(upload);
            assertTrue(methods.toString(), methods.containsAll(java.util.Arrays.asList("desensitive", "crypt_3des", "compress_gz", "upload")));
            File stored = new File(upload.getRealStorePath());
            assertTrue(stored.getPath(), stored.getPath().contains("datamanager/upload"));
            // Reading runs gunzip first and then 3DES-CBC decryption with the service's key and
            // IV, so the pipeline encrypts before it compresses.
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, crypt3desService.getSecretKey(), new IvParameterSpec(crypt3desService.getIV()));
            byte[] plain = IOUtils.toByteArray(new CipherInputStream(new GZIPInputStream(new FileInputStream(stored)), cipher));
            if (upload.getOriginalFileName().equals("phones.txt")) {
                // The 11-digit number keeps its first digit and the other ten become asterisks.
                assertEquals("call 1********** now\n", new String(plain, StandardCharsets.UTF_8));
            } else {
                // The docx is checked only for a tag audit; its content is not compared.
                assertTrue(methods.contains("tag"));
            }
        }
        // At least seven distinct action types must be logged against the form.
        assertTrue(auditActions(form).toString(), auditActions(form).size() >= 7);

        Page<ApplyFormEntity> finished = new Page<>(10);
        // The finished list and the applicant's full list must both contain the form.
        applyFormWorkflowService.findFinishedProcessInstaces(finished, new int[] { 0, 10 }, new QueryApplyBean());
        assertTrue(ids(finished).contains(form.getId()));
        Page<ApplyFormEntity> all = new Page<>(10);
        applyFormListService.findAllApplyForm("shenqing", all, new int[] { 0, 10 }, new QueryApplyBean());
        assertTrue(ids(all).contains(form.getId()));
    }

    @Test
    public void rejectedFormEndsWithoutServiceTasks() throws Exception {
        // approvers are chosen by a dynamic group: its code is a candidate group only through CustomGroupEntityManager
        login("zhangsan");
        ApplyFormEntity form = new ApplyFormEntity();
        // Each group whose role ids include approver is added to the form by its code.
        for (GroupEntity group : groupEntityManager.findAll())
            if (group.getInRoleIds().contains("approver"))
                form.getApproveGroupIds().add(group.getCode());
        form = saveForm(form, "UP-0002", "zhangsan", "AA-BB上传", file(dir.getRoot(), "plain.txt", "nothing special\n"));
        String processInstanceId = start(form);
        login("shenhe");
        Page<ApplyFormEntity> todo = new Page<>(10);
        assertTrue(applyFormWorkflowService.findTodoTasks("shenhe", todo, new int[] { 0, 10 }, new QueryApplyBean()));
        assertTrue(ids(todo).contains(form.getId()));
        // A rejection still ends the process, so waitFor is true, but no file step runs and the
        // finished listing shows applyCanceled.
        decide(form, "shenhe", false);
        assertTrue(waitFor(processInstanceId));

        login("zhangsan");
        Long id = form.getId();
        assertTrue(fileAuditMethods(applyFormManager.getApplyForm(id).getUploadedFiles().iterator().next()).isEmpty());
        Page<ApplyFormEntity> finished = new Page<>(10);
        applyFormWorkflowService.findFinishedProcessInstaces(finished, new int[] { 0, 10 }, new QueryApplyBean());
        ApplyFormEntity listed = finished.getResult().stream().filter(f -> f.getId().equals(id)).findFirst().get();
        assertEquals("applyCanceled", listed.getCurrentTaskId());
    }

    @Test
    public void infectedOrSensitiveFilesStopTheirStep() throws Exception {
        // The docx text contains "test", the seeded sensitive word, and the text file holds the
        // EICAR string; both forms are started before either is decided.
        ApplyFormEntity infected = saveForm("UP-0003", "lisi", "AA-BB上传", file(dir.getRoot(), "eicar.txt", EICAR));
        String infectedProcess = start(infected);
        File secret = TestDocuments.docx(dir.getRoot(), "secret.docx", "this is a test document");
        ApplyFormEntity sensitive = saveForm("UP-0004", "lisi", "AA-BB上传", file(secret));
        String sensitiveProcess = start(sensitive);

        login("lisi");
        Page<ApplyFormEntity> mine = new Page<>(10);
        applyFormWorkflowService.findAllTasks("lisi", mine, new int[] { 0, 10 }, new QueryApplyBean());
        assertTrue(ids(mine).containsAll(java.util.Arrays.asList(infected.getId(), sensitive.getId())));
        Page<ApplyFormEntity> running = new Page<>(50);
        applyFormWorkflowService.findRunningProcessInstaces(running, new int[] { 0, 50 }, new QueryApplyBean());
        // Before the decision, the running form's task name is 审批.
        assertEquals("审批", running.getResult().stream().filter(f -> f.getId().equals(infected.getId())).findFirst().get().getTaskName());
        assertEquals("脱敏", com.teltevik.datamanager.applyform.constants.TaskIdAndNames.getTaskNameById("decryptTask"));

        decide(infected, "shenhe", true);
        decide(sensitive, "shenhe", true);
        // Both waits are false because the processes stop at an error instead of ending.
        assertFalse(waitFor(infectedProcess));
        assertFalse(waitFor(sensitiveProcess));

        login("lisi");
        applyFormWorkflowService.findRunningProcessInstaces(running, new int[] { 0, 50 }, new QueryApplyBean());
        ApplyFormEntity stopped = running.getResult().stream().filter(f -> f.getId().equals(infected.getId())).findFirst().get();
        assertTrue(stopped.getErrorMessage(), stopped.getErrorMessage().contains("发现病毒"));
        // A stopped form sits at taskerrorfinish, and its error message names the failing step's
        // finding.
        assertEquals("taskerrorfinish", stopped.getCurrentTaskId());
        stopped = running.getResult().stream().filter(f -> f.getId().equals(sensitive.getId())).findFirst().get();
        assertTrue(stopped.getErrorMessage(), stopped.getErrorMessage().contains("发现了敏感信息"));
        // The clamd log shows that the file really went through an INSTREAM scan.
        assertTrue(clamd.output().contains("INSTREAM -> stream: Eicar-Test-Signature FOUND"));
    }

    @Test
    public void downloadRequestOfAFinishedUploadCopiesItsFiles() throws Exception {
        ApplyFormEntity upload = new ApplyFormEntity();
        // zhangsan is a use user of the upload and later files the download request as the
        // signed-in user.
        upload.getUseUsers().add(userAccountManager.findByActivitiUserId("zhangsan"));
        upload = saveForm(upload, "UP-0005", "shenqing", "AA-BB上传", file(dir.getRoot(), "ledger.txt", "ledger lines\n"));
        String uploadProcess = start(upload);
        decide(upload, "shenhe", true);
        assertTrue(waitFor(uploadProcess));

        login("zhangsan");
        ApplyFormEntity parent = applyFormManager.getApplyForm(upload.getId());
        // The parent gets its download workflow before the child form refers to it.
        parent.setDownloadWorkflow(workflow("BB-AA下载"));
        applyFormManager.save(parent);
        UploadFileEntity stored = parent.getUploadedFiles().iterator().next();
        ApplyFormEntity child = new ApplyFormEntity();
        child.setParentApplyForm(parent);
        // a second file of the same name from another folder gets a copy of its own
        File twin = new File(dir.newFolder("twin"), new File(stored.getRealStorePath()).getName());
        Files.write(twin.toPath(), "twin lines\n".getBytes(StandardCharsets.UTF_8));
        // The two attached files share a name but lie in different folders.
        child = saveForm(child, "DL-0005", "zhangsan", "BB-AA下载", file(new File(stored.getRealStorePath())), file(twin));
        String downloadProcess = start(child);
        decide(child, "shenhe", true);
        assertTrue(waitFor(downloadProcess));

        login("zhangsan");
        child = applyFormManager.getApplyForm(child.getId());
        Set<String> copied = new HashSet<>();
        for (UploadFileEntity copy : child.getUploadedFiles()) {
            // Each copy must lie under datamanager/download, exist as a file and carry a download
            // audit.
            assertTrue(copy.getRealStorePath(), copy.getRealStorePath().contains("datamanager/download") && new File(copy.getRealStorePath()).isFile());
            assertTrue(fileAuditMethods(copy).contains("download"));
            // The contents are keyed by Base64, so two distinct entries show that neither copy
            // overwrote the other.
            copied.add(java.util.Base64.getEncoder().encodeToString(Files.readAllBytes(new File(copy.getRealStorePath()).toPath())));
        }
        assertEquals(2, copied.size());
        // After the download the parent's getDownloadResult must be 1.
        assertEquals(1, applyFormService.getDownloadResult(applyFormManager.getApplyForm(upload.getId())));
        Page<ApplyFormEntity> downloads = new Page<>(10);
        applyFormWorkflowService.findDownloads(downloads, new int[] { 0, 10 }, new QueryApplyBean());
        assertTrue(ids(downloads).contains(upload.getId()));
    }

    @Test
    public void listingsMatchWholeUserIdsAndCommaSeparatedGroups() throws Exception {
        // "zhang" and "hang" are parts of "zhangsan", the applicant and only use user
        for (String userId : new String[] { "zhang", "hang" }) {
            identityService.saveUser(identityService.newUser(userId));
            UserAccountEntity account = new UserAccountEntity();
            account.setActivitiUserId(userId);
            account.setName(userId);
            account.setDepartment(userAccountManager.findByActivitiUserId("zhangsan").getDepartment());
            userAccountManager.save(account);
        }
        ApplyFormEntity form = new ApplyFormEntity();
        form.getUseUsers().add(userAccountManager.findByActivitiUserId("zhangsan"));
        // Two group codes, which the listings have to split on commas.
        form.getApproveGroupIds().addAll(java.util.Arrays.asList("admin", "approver"));
        form = saveForm(form, "UP-0006", "zhangsan", "AA-BB上传", file(dir.getRoot(), "notes.txt", "notes\n"));
        String processInstanceId = start(form);
        login("shenhe");
        assertTrue(applyFormTaskService.isExecutor(applyFormService.getCurrentTask(form)));
        // zhang, not shenhe, rejects the form, and the process still ends.
        decide(form, "zhang", false);
        assertTrue(waitFor(processInstanceId));

        login("zhang");
        Page<ApplyFormEntity> finished = new Page<>(50);
        applyFormWorkflowService.findFinishedProcessInstaces(finished, new int[] { 0, 50 }, new QueryApplyBean());
        // zhang sees the finished form but not a download for it; hang must not see it at all.
        assertTrue(ids(finished).contains(form.getId()));
        Page<ApplyFormEntity> downloads = new Page<>(50);
        applyFormWorkflowService.findDownloads(downloads, new int[] { 0, 50 }, new QueryApplyBean());
        assertFalse(ids(downloads).contains(form.getId()));
        login("hang");
        applyFormWorkflowService.findFinishedProcessInstaces(finished, new int[] { 0, 50 }, new QueryApplyBean());
        assertFalse(ids(finished).contains(form.getId()));

        // the search's end date is an upper bound: the form ends in a day
        Long id = form.getId();
        QueryApplyBean endingBy = new QueryApplyBean();
        // Two days ahead covers the form's end one day out, while the current time falls before
        // it.
        endingBy.setApplyEndDate(new java.util.Date(System.currentTimeMillis() + 2 * 86400000L));
        assertTrue(applyFormManager.findAll(endingBy).stream().anyMatch(f -> f.getId().equals(id)));
        endingBy.setApplyEndDate(new java.util.Date());
        assertFalse(applyFormManager.findAll(endingBy).stream().anyMatch(f -> f.getId().equals(id)));
    }

    /**
     * Ids of the page's current results, with order dropped.
     */
    static Set<Long> ids(Page<ApplyFormEntity> page) {
        Set<Long> ids = new HashSet<>();
        for (ApplyFormEntity form : page.getResult())
            ids.add(form.getId());
        return ids;
    }
}
