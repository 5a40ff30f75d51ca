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

    static final String EICAR = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";
    static StandIn clamd;

    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Autowired ApplyFormWorkflowService applyFormWorkflowService;
    @Autowired ApplyFormTaskService applyFormTaskService;
    @Autowired ApplyFormListService applyFormListService;
    @Autowired FileAuditEntityManager fileAuditEntityManager;
    @Autowired SystemAuditLogEntityDao systemAuditLogEntityDao;
    @Autowired Crypt3desService crypt3desService;

    @BeforeClass
    public static void startAntivirus() throws Exception {
        clamd = new StandIn("stubs/ClamdServer.java", "3310");
    }

    @AfterClass
    public static void stopAntivirus() {
        clamd.close();
    }

    private Set<String> fileAuditMethods(UploadFileEntity upload) {
        Set<String> methods = new HashSet<>();
        for (FileAuditEntity audit : fileAuditEntityManager.findAll())
            if (audit.getUploadFileEntity() != null && upload.getId().equals(audit.getUploadFileEntity().getId()))
                methods.add(audit.getFileDealMethod());
        return methods;
    }

    private Set<Integer> auditActions(ApplyFormEntity form) {
        Set<Integer> actions = new HashSet<>();
        for (SystemAuditLogEntity log : systemAuditLogEntityDao.findAll())
            if (String.valueOf(form.getId()).equals(log.getBusinessKey()))
                actions.add(log.getActionType());
        return actions;
    }

    @Test
    public void uploadFormRunsEveryStepAfterApproval() throws Exception {
        File docx = TestDocuments.docx(dir.getRoot(), "report.docx", "Quarterly report, first line.", "Second line.");
        ApplyFormEntity form = saveForm("UP-0001", "shenqing", "AA-BB上传",
                file(dir.getRoot(), "phones.txt", "call 13812345678 now\n"), file(docx));
        String processInstanceId = start(form);

        login("shenhe");
        Page<ApplyFormEntity> todo = new Page<>(10);
        assertTrue(applyFormWorkflowService.findTodoTasks("shenhe", todo, new int[] { 0, 10 }, new QueryApplyBean()));
        assertEquals(form.getId(), todo.getResult().get(0).getId());
        assertTrue(applyFormTaskService.isExecutor(applyFormService.getCurrentTask(form)));

        decide(form, "shenhe", true);
        assertTrue(waitFor(processInstanceId));

        login("shenqing");
        form = applyFormManager.getApplyForm(form.getId());
        assertEquals("taskNormalFinish", form.getCurrentTaskId());
        assertNotNull(form.getRealEndTime());
        for (UploadFileEntity upload : form.getUploadedFiles()) {
            Set<String> methods = fileAuditMethods(upload);
            assertTrue(methods.toString(), methods.containsAll(java.util.Arrays.asList("desensitive", "crypt_3des", "compress_gz", "upload")));
            File stored = new File(upload.getRealStorePath());
            assertTrue(stored.getPath(), stored.getPath().contains("datamanager/upload"));
            Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, crypt3desService.getSecretKey(), new IvParameterSpec(crypt3desService.getIV()));
            byte[] plain = IOUtils.toByteArray(new CipherInputStream(new GZIPInputStream(new FileInputStream(stored)), cipher));
            if (upload.getOriginalFileName().equals("phones.txt")) {
                assertEquals("call 1********** now\n", new String(plain, StandardCharsets.UTF_8));
            } else {
                assertTrue(methods.contains("tag"));
            }
        }
        assertTrue(auditActions(form).toString(), auditActions(form).size() >= 7);

        Page<ApplyFormEntity> finished = new Page<>(10);
        applyFormWorkflowService.findFinishedProcessInstaces(finished, new int[] { 0, 10 }, new QueryApplyBean());
        assertTrue(ids(finished).contains(form.getId()));
        Page<ApplyFormEntity> all = new Page<>(10);
        applyFormListService.findAllApplyForm("shenqing", all, new int[] { 0, 10 }, new QueryApplyBean());
        assertTrue(ids(all).contains(form.getId()));
    }

    static Set<Long> ids(Page<ApplyFormEntity> page) {
        Set<Long> ids = new HashSet<>();
        for (ApplyFormEntity form : page.getResult())
            ids.add(form.getId());
        return ids;
    }
}
