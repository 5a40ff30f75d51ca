/*
 * Tests pushing an application form's uploaded files to the work-order system, with the ESB server
 * process as the socket peer. The push reads the peer's address, port and transfer script path
 * from system config rows, which setConfig rewrites in each test. On success, each upload is
 * replaced by a password-protected zip that is recorded in the file audit table, and the peer logs
 * a RECORD line. Either way, an audit row picked out by lastPushAudit holds the outcome, with
 * result 1 on failure plus a new message for the applicant. A last test drives SocketIO's framed
 * reads against a local ServerSocket and checks a few SysFunction helpers.
 */
package com.teltevik.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.teltevik.datamanager.utility.socket.OrderSocketClient;
import com.teltevik.datamanager.utility.socket.SocketIO;
import com.teltevik.datamanager.utility.socket.SysFunction;
import com.teltevik.datamanager.workflow.persistence.dao.SystemAuditLogEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.FileAuditEntity;
import com.teltevik.datamanager.workflow.persistence.entity.MyMessageEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemConfigEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.manager.*;
import com.teltevik.datamanager.workflow.service.OrderPushService;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.lingala.zip4j.ZipFile;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

@RunWith(SpringRunner.class)
@SpringBootTest
public class OrderPushTest {

    /**
     * Holds the attachment files the forms point to, and is removed after each test.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Autowired OrderPushService orderPushService;
    @Autowired OrderSocketClient orderSocketClient;
    @Autowired SystemConfigEntityManager systemConfigEntityManager;
    @Autowired ApplyFormManager applyFormManager;
    @Autowired UploadFileManager uploadFileManager;
    @Autowired UserAccountManager userAccountManager;
    @Autowired FileAuditEntityManager fileAuditEntityManager;
    @Autowired SystemAuditLogEntityDao systemAuditLogEntityDao;
    @Autowired MyMessageEntityManager myMessageEntityManager;

    /**
     * Takes the first config row for the key, so the key must already exist. The saved change
     * outlives the test in the shared context, which is why each test sets every key it relies on.
     */
    private void setConfig(String key, String value) {
        SystemConfigEntity config = systemConfigEntityManager.findByConfigKey(key).get(0);
        config.setValue(value);
        systemConfigEntityManager.save(config);
    }

    /**
     * Saves a form owned by the seeded applicant account, plus one upload whose stored path is a
     * real file in the temporary folder. It returns the form read back by id, which is the copy
     * the tests push and whose uploaded files they inspect.
     */
    private ApplyFormEntity formWithFile(String orderNo, String fileName) throws Exception {
        ApplyFormEntity form = new ApplyFormEntity();
        form.setApplyNo("PUSH-" + orderNo);
        form.setOutsideOrderNumber(orderNo);
        form.setApplyUser(userAccountManager.findByActivitiUserId("shenqing"));
        applyFormManager.save(form);
        File file = new File(dir.getRoot(), fileName);
        Files.write(file.toPath(), "work order attachment".getBytes("UTF-8"));
        UploadFileEntity upload = new UploadFileEntity();
        upload.setApplyForm(form);
        upload.setFileName(fileName);
        upload.setRealStorePath(file.getAbsolutePath());
        uploadFileManager.saveUploadFile(upload);
        return applyFormManager.getApplyForm(form.getId());
    }

    /**
     * Walks every audit row and keeps the last one of action type 27 in findAll order. It returns
     * null when there is none.
     */
    private SystemAuditLogEntity lastPushAudit() {
        SystemAuditLogEntity last = null;
        for (SystemAuditLogEntity entity : systemAuditLogEntityDao.findAll()) {
            if (entity.getActionType() == 27)
                last = entity;
        }
        return last;
    }

    @Test
    public void pushesZippedFilesToTheWorkOrderSystem() throws Exception {
        // try-with-resources closes the server even if an assertion fails. The order number given
        // here is the one the server accepts.
        try (EsbStandIn esb = new EsbStandIn("EV20001")) {
            setConfig("Order_ip", "127.0.0.1");
            setConfig("Order_port", String.valueOf(esb.port));
            // The script path is made absolute from the working directory, so the service can run
            // it wherever it resolves paths.
            setConfig("shpath", new File("stubs/order-transfer.sh").getAbsolutePath());
            ApplyFormEntity form = formWithFile("EV20001", "report.txt");

            // Every check below reads the push's effects right after the call returns, so the push
            // must finish within this call.
            orderPushService.pushApplyForm(form);

            SystemAuditLogEntity audit = lastPushAudit();
            // Result 0 marks a successful push.
            assertEquals(0, audit.getResult());
            // The upload row is loaded again because the push replaced its name and stored path
            // with those of the zip.
            UploadFileEntity upload = uploadFileManager.getUploadFileEntity(form.getUploadedFiles().iterator().next().getId());
            assertEquals("report.txt.zip", upload.getFileName());
            // zip4j confirms the new file on disk is an encrypted archive.
            assertTrue(new ZipFile(upload.getRealStorePath()).isEncrypted());
            boolean audited = false;
            // Some file audit row must record the zip_password method for exactly this zip's
            // stored path.
            for (FileAuditEntity fileAudit : fileAuditEntityManager.findAll())
                audited |= "zip_password".equals(fileAudit.getFileDealMethod()) && upload.getRealStorePath().equals(fileAudit.getRealLocation());
            assertTrue(audited);
            // The first RECORD line for this order is taken from the server's output. get() fails
            // the test if there is none.
            String record = esb.output().stream().filter(l -> l.startsWith("RECORD EV20001 ")).findFirst().get();
            // The stored name is the original base name, an underscore and 14 digits, then
            // .txt.zip. NAME carries the applicant's user id.
            Matcher fields = Pattern.compile("FJNAME=report.txt.zip FJURL=(report_\\d{14}.txt.zip) NAME=shenqing").matcher(record);
            assertTrue(record, fields.find());
            // the script dropped the zip under the stored name that 1002 registered
            assertTrue(new File("datamanager/order-drop/EV20001/" + fields.group(1)).isFile());
        }
    }

    @Test
    public void refusedRequestsFailAndTellTheApplicant() throws Exception {
        try (EsbStandIn esb = new EsbStandIn("EV30001")) {
            setConfig("Order_ip", "127.0.0.1");
            setConfig("Order_port", String.valueOf(esb.port));
            // searchWorkOrder is true only for an order number the server was started with.
            assertTrue(orderSocketClient.searchWorkOrder("EV30001", "x"));
            assertFalse(orderSocketClient.searchWorkOrder("EV39999", "x"));
            // Names and stored names are '|'-separated lists. Two of each are accepted, while two
            // names with one stored name are refused.
            assertTrue(orderSocketClient.addWorkOrderFiles("EV30001", "a.zip|b.zip", "a_1.zip|b_1.zip", "lisi"));
            assertFalse(orderSocketClient.addWorkOrderFiles("EV30001", "a.zip|b.zip", "a_1.zip", "lisi"));

            // a failing transfer script leaves a failed audit row and a message to the applicant
            setConfig("shpath", "/bin/false");
            // The message count is taken before the push, so the checks below count only what
            // later pushes add.
            int messages = myMessageEntityManager.findAllMyActiveMessages("shenqing").size();
            orderPushService.pushApplyForm(formWithFile("EV30002", "other.txt"));
            // /bin/false exits non-zero, and the push records that as result 1.
            assertEquals(1, lastPushAudit().getResult());
            assertEquals(messages + 1, myMessageEntityManager.findAllMyActiveMessages("shenqing").size());

            // files for a ticket the work-order system does not know are refused
            setConfig("shpath", new File("stubs/order-transfer.sh").getAbsolutePath());
            // The script works again, but the server was not started with this order number, so
            // the push still fails.
            orderPushService.pushApplyForm(formWithFile("EV39999", "unknown.txt"));
            assertEquals(1, lastPushAudit().getResult());
            List<MyMessageEntity> mine = myMessageEntityManager.findAllMyActiveMessages("shenqing");
            assertEquals(messages + 2, mine.size());
            // One of the applicant's messages carries the interface's failure text exactly.
            assertTrue(mine.stream().anyMatch(m -> "接口返回：交易失败".equals(m.getMessage())));
        }
    }

    @Test
    public void socketReadsTheDeclaredReplyAndCardAndMoneyHelpersHold() throws Exception {
        // Port 0 takes any free port. A backlog of 2 lets both client connections queue, and
        // binding to loopback keeps the socket local.
        try (ServerSocket server = new ServerSocket(0, 2, InetAddress.getLoopbackAddress())) {
            // The peer answers the first request with an eight-digit length, 00000005, followed by
            // five bytes. It answers the second request with raw bytes and no length.
            Thread peer = new Thread(() -> {
                try (Socket kept = server.accept()) {
                    kept.getInputStream().read(new byte[64]);
                    kept.getOutputStream().write("00000005hello".getBytes("UTF-8"));
                    kept.getOutputStream().flush();
                    // the first connection stays open while the second is answered
                    try (Socket closing = server.accept()) {
                        closing.getInputStream().read(new byte[64]);
                        closing.getOutputStream().write("abc".getBytes("UTF-8"));
                    }
                } catch (Exception ignored) {
                }
            });
            peer.start();
            SocketIO io = new SocketIO("127.0.0.1", server.getLocalPort(), 1000, 3000);
            // By default SocketIO reads the eight-digit length and then that many bytes: 00000005
            // gives the five bytes hello.
            assertEquals("hello", new String(io.getResponseBytes("ping".getBytes("UTF-8")), "UTF-8"));
            // With the self-length set to 0, no length is read and the reply comes back exactly as
            // sent.
            io.setLengthOfSelf(0);
            assertEquals("abc", new String(io.getResponseBytes("ping".getBytes("UTF-8")), "UTF-8"));
            peer.join(5000);
        }
        // service code 2xx/6xx is a chip card
        assertTrue(SysFunction.isIcCard("6222020200112233=24122201234567"));
        // Here the three digits after the four that follow '=' are 101, which starts with neither
        // 2 nor 6.
        assertFalse(SysFunction.isIcCard("6222020200112233=24121011234567"));
        // Even with zero decimals, thousands are grouped with commas: 1234567 gives 1,234,567.
        assertTrue(SysFunction.convertDisplayFixedDecimalLenStr("1234567", 0, 0).startsWith("1,234,567"));
        // A null amount gives a non-null result rather than an exception.
        assertTrue(SysFunction.switchNumToMoney(null) != null);
    }
}
