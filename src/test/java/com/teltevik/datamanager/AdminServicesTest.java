/*
 * Integration tests on the WorkflowSupport base that run the administration services against the
 * seeded database. They cover the 4A sign-in client against scripted TCP servers, the audit row
 * written for a session's action, a bleach script run in the background and audited, paged
 * searches and who sees broadcast messages, and lookups of departments, groups, permissions,
 * messages and system configuration. Each test signs in with login before it calls services that
 * read the current user. The dir rule supplies the files.
 */
package com.teltevik.datamanager;

import static org.junit.Assert.*;

import com.teltevik.datamanager.activiti.util.Page;
import com.teltevik.datamanager.utility.SearchUtils;
import com.teltevik.datamanager.workflow.persistence.entity.*;
import com.teltevik.datamanager.workflow.persistence.exception.LoginException;
import com.teltevik.datamanager.workflow.persistence.manager.*;
import com.teltevik.datamanager.workflow.service.*;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.stream.Collectors;

import javax.servlet.http.HttpSession;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.web.servlet.ModelAndView;

public class AdminServicesTest extends WorkflowSupport {

    /**
     * A new folder for each test holds the bleach script and the uploaded files, and JUnit deletes
     * it afterwards.
     */
    @Rule public TemporaryFolder dir = new TemporaryFolder();

    @Autowired Login4AService login4AService;
    @Autowired UserActionMonitorService userActionMonitorService;
    @Autowired SystemAuditLogEntityManager systemAuditLogEntityManager;
    @Autowired BleachScriptService bleachScriptService;
    @Autowired BleachScriptEntityManager bleachScriptEntityManager;
    @Autowired DepartmentManager departmentManager;
    @Autowired BroadcastMessageManager broadcastMessageManager;
    @Autowired DepartmentService departmentService;
    @Autowired GroupService groupService;
    @Autowired GroupEntityManager groupEntityManager;
    @Autowired UserAccountService userAccountService;
    @Autowired RolePermissionService rolePermissionService;
    @Autowired RolePermissionEntityManager rolePermissionEntityManager;
    @Autowired PermissionEntityManager permissionEntityManager;
    @Autowired MyMessageService myMessageService;
    @Autowired MyMessageEntityManager myMessageEntityManager;
    @Autowired SystemConfigService systemConfigService;

    @Test
    public void signsInThrough4AAndReportsTheRefusal() throws Exception {
        // The 4A server listens on a free port passed as its first argument; the test expects it
        // to accept shenhe with password 222222 and to refuse another password with the reason
        // 密码错误.
        int port = StandIn.freePort();
        try (StandIn fourA = new StandIn("stubs/FourAServer.java", String.valueOf(port), "shenhe:222222")) {
            // ReflectionTestUtils overwrites the service's private address fields so that
            // checkIn4A connects to the local server.
            ReflectionTestUtils.setField(login4AService, "ipAddress", "127.0.0.1");
            ReflectionTestUtils.setField(login4AService, "port", String.valueOf(port));
            assertTrue(login4AService.checkIn4A("shenhe", "222222"));
            try {
                login4AService.checkIn4A("shenhe", "wrong");
                fail("refused sign-in must throw");
            } catch (LoginException e) {
                // The exception message must be the server's refusal text, unchanged.
                assertEquals("密码错误", e.getMessage());
            }
        }
        // the client closes its connection after an answer; a server that closes without an
        // answer line refuses the sign-in
        try (ServerSocket raw = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AtomicBoolean closedByClient = new AtomicBoolean();
            Thread peer = new Thread(() -> {
                try (Socket answered = raw.accept()) {
                    // The 3-second timeout stops the peer from blocking forever if the client
                    // never hangs up; a timeout throws, which leaves closedByClient false and
                    // fails the last assertion.
                    answered.setSoTimeout(3000);
                    answered.getInputStream().read(new byte[256]);
                    // A reply line "1" in GBK counts as acceptance, which the first checkIn4A call
                    // against this server has to return as true.
                    answered.getOutputStream().write("1\n".getBytes("GBK"));
                    // read returns -1 only after the client has closed its side, and the test
                    // requires that after an answer.
                    closedByClient.set(answered.getInputStream().read() == -1);
                } catch (IOException ignored) {
                }
                // The second connection reads the request and closes without writing, so the
                // client reaches end of stream with no answer line.
                try (Socket silent = raw.accept()) {
                    silent.getInputStream().read(new byte[256]);
                } catch (IOException ignored) {
                }
            });
            peer.start();
            ReflectionTestUtils.setField(login4AService, "port", String.valueOf(raw.getLocalPort()));
            assertTrue(login4AService.checkIn4A("shenhe", "222222"));
            try {
                login4AService.checkIn4A("shenhe", "222222");
                fail("no answer must throw");
            } catch (LoginException e) {
                // With no answer line, the service reports the fixed text 登录失败 rather than a
                // server reason.
                assertEquals("登录失败", e.getMessage());
            }
            // The join has a time limit, so a stuck peer fails the closedByClient check instead of
            // hanging the test.
            peer.join(5000);
            assertTrue(closedByClient.get());
        }
    }

    @Test
    public void recordsTheSessionUsersAction() {
        login("lisi");
        request.setRemoteAddr("127.0.0.9");
        HttpSession session = request.getSession();
        // A null form with action type 0 must still produce exactly one row, found by user and
        // session id, that records the request's remote address.
        userActionMonitorService.recordUserAction(request, session, (ApplyFormEntity) null, 0);
        List<SystemAuditLogEntity> rows = systemAuditLogEntityManager.findByUserIdAndSessionId("lisi", session.getId());
        assertEquals(1, rows.size());
        assertEquals("127.0.0.9", rows.get(0).getIpAddress());
        assertEquals(0, rows.get(0).getActionType());
    }

    @Test
    public void bleachScriptRunsOnThePoolAndAuditsItsOutput() throws Exception {
        File script = new File(dir.getRoot(), "bleach.sh");
        // The script sleeps a second so its running state can be seen, then prints the byte count
        // of $1; for the 10-byte dump.sql the audited output must be exactly "10\n", so the
        // upload's path has to reach the script as its argument.
        Files.write(script.toPath(), "#!/bin/sh\nsleep 1\nwc -c < \"$1\"\n".getBytes("UTF-8"));
        script.setExecutable(true);
        login("admin");
        UploadFileEntity upload = file(dir.getRoot(), "dump.sql", "0123456789");
        uploadFileManager.saveUploadFile(upload);
        BleachScriptEntity bleach = new BleachScriptEntity();
        bleach.setName("清洗");
        bleach.setCommand(script.getAbsolutePath());
        bleach.setUploadFileEntity(upload);
        bleachScriptEntityManager.save(bleach);

        // execute returns before the script ends; the static isRunning(id) is polled until it
        // turns true within 5 seconds, then until it turns false within a further 10.
        bleachScriptService.execute(bleach);
        long until = System.currentTimeMillis() + 5000;
        while (!BleachScriptService.isRunning(bleach.getId()) && System.currentTimeMillis() < until)
            Thread.sleep(20);
        assertTrue(BleachScriptService.isRunning(bleach.getId()));
        while (BleachScriptService.isRunning(bleach.getId()) && System.currentTimeMillis() < until + 10000)
            Thread.sleep(50);
        // Exactly one audit row belongs to the script, and it holds the captured standard output
        // and the signed-in user.
        List<SystemAuditLogEntity> rows = systemAuditLogEntityManager.findByBleachScriptId(bleach.getId());
        assertEquals(1, rows.size());
        assertEquals("10\n", rows.get(0).getDescription());
        assertEquals("admin", rows.get(0).getUserId());
    }

    @Test
    public void searchPagesRowsAndBroadcastMessages() {
        login("admin");
        // Page 2 must hold the 11th to 20th departments in findAll order, so the search and
        // findAll sort the same way with ten rows a page, and the total counts every department.
        request.setParameter("p", "2");
        ModelAndView departments = new SearchUtils<DepartmentEntity>().getModelAndView("pages/departments", request, departmentManager, identityService);
        @SuppressWarnings("unchecked")
        Page<DepartmentEntity> page = (Page<DepartmentEntity>) departments.getModel().get("page");
        List<Long> ids = page.getResult().stream().map(DepartmentEntity::getId).collect(Collectors.toList());
        List<Long> all = departmentManager.findAll().stream().map(DepartmentEntity::getId).collect(Collectors.toList());
        assertEquals(all.subList(10, 20), ids);
        assertEquals(all.size(), page.getTotalCount());

        // One message goes to the 防病毒 department and one to lisi alone; the later-saved 个人通知 is
        // expected before 部门通知 for lisi.
        DepartmentEntity antivirus = departmentManager.findByName("防病毒").get(0);
        BroadcastMessageEntity toDepartment = new BroadcastMessageEntity();
        toDepartment.setTitle("部门通知");
        toDepartment.getToDepartment().add(antivirus);
        broadcastMessageManager.save(toDepartment);
        BroadcastMessageEntity toUser = new BroadcastMessageEntity();
        toUser.setTitle("个人通知");
        toUser.getToUsers().add(userAccountManager.findByActivitiUserId("lisi"));
        broadcastMessageManager.save(toUser);

        // The message searches below read page 1.
        request.setParameter("p", "1");
        assertEquals(Arrays.asList("个人通知", "部门通知"), titles(antivirus.getId(), "lisi"));
        // shenhe under the same department sees only the department message, and neither message
        // reaches the 北京分行 department.
        assertEquals(Collections.singletonList("部门通知"), titles(antivirus.getId(), "shenhe"));
        assertEquals(Collections.emptyList(), titles(departmentManager.findByName("北京分行").get(0).getId(), "shenhe"));
    }

    /**
     * Returns the first-page titles of broadcast messages visible to the given department and
     * user.
     */
    private List<String> titles(Long departmentId, String userId) {
        ModelAndView view = new SearchUtils<BroadcastMessageEntity>().getModelAndView("pages/messages", request, broadcastMessageManager,
                identityService, departmentId, userId);
        @SuppressWarnings("unchecked")
        Page<BroadcastMessageEntity> page = (Page<BroadcastMessageEntity>) view.getModel().get("page");
        // the total counts the matching messages, not every active one
        assertEquals(page.getResult().size(), page.getTotalCount());
        return page.getResult().stream().map(BroadcastMessageEntity::getTitle).collect(Collectors.toList());
    }

    /**
     * Finds a group's code by its display name; get() throws NoSuchElementException if no group
     * has that name.
     */
    private String groupCode(String name) {
        return groupEntityManager.findAll().stream().filter(g -> g.getName().equals(name)).findFirst().get().getCode();
    }

    /**
     * A TreeSet makes comparisons ignore order and duplicate accounts.
     */
    private static Set<String> accounts(Collection<UserAccountEntity> users) {
        return users.stream().map(UserAccountEntity::getActivitiUserId).collect(Collectors.toCollection(TreeSet::new));
    }

    @Test
    public void administrationServicesAnswerFromTheSeededData() {
        login("admin");
        // The counts and names below come from the seed data, so changing the seed changes these
        // expectations.
        assertEquals(4, departmentService.getAllDepartmentLevel().size());
        assertEquals("普通机构", departmentService.getAllDepartmentType().get(0).getName());
        assertTrue(departmentService.getAllDepartment().size() >= 23);
        DepartmentEntity security = departmentManager.findByName("安全运维").get(0);
        // The parent chain starts with the department itself and climbs to the root.
        assertEquals(Arrays.asList("安全运维", "风险管理部", "北京数据中心", "银行"),
                departmentService.getAllParentDepartment(security).stream().map(DepartmentEntity::getName).collect(Collectors.toList()));
        DepartmentEntity root = departmentManager.findByCode("B00000001").get(0);
        assertTrue(accounts(departmentService.getAllPeople(root)).containsAll(
                Arrays.asList("admin", "admin1", "lisi", "shenhe", "shenqing", "zhangsan")));

        String approverCode = groupCode("审批人员");
        // shenhe is the only member of the approver group and also its only approver, while the
        // ordinary applicant group yields no approvers.
        assertEquals(new TreeSet<>(Arrays.asList("shenhe")), accounts(groupService.getGroupUsers(approverCode)));
        assertEquals(new TreeSet<>(Arrays.asList("shenhe")), accounts(groupService.getApproveUsers(approverCode)));
        assertTrue(groupService.getApproveUsers(groupCode("普通申请人员")).isEmpty());
        assertEquals(Collections.singletonList(approverCode), userAccountService.getUserGroupIds("shenhe"));

        // The applyer role's permissions, grouped by menu heading: exactly three headings, with
        // three entries under 任务管理.
        Map<String, List<PermissionEntity>> menu = rolePermissionService.getPermissionMap(new LinkedHashMap<>(), "applyer");
        assertEquals(new TreeSet<>(Arrays.asList("任务管理", "下载", "系统管理")), new TreeSet<>(menu.keySet()));
        assertEquals(3, menu.get("任务管理").size());
        assertEquals("messageBarApprove.jsp", rolePermissionService.getTopbar("approver").getUrl());
        // Takes the ids of the first two permissions as strings; savePermissions must store
        // exactly these two for the role.
        List<String> two = permissionEntityManager.findAll().stream().limit(2).map(p -> String.valueOf(p.getId())).collect(Collectors.toList());
        rolePermissionService.savePermissions("auditor-role", two);
        assertEquals(2, rolePermissionEntityManager.findAllPermissions("auditor-role").size());

        // Comparing with the earlier count keeps the seeded messages out of the check; the null
        // second argument is accepted.
        int before = myMessageEntityManager.findAllMyActiveMessages("zhangsan").size();
        myMessageService.createMyMessage("system", null, "通知", "内容", "zhangsan");
        assertEquals(before + 1, myMessageEntityManager.findAllMyActiveMessages("zhangsan").size());

        // The four configuration values come from the seeded configuration, including the
        // sensitive word "test".
        assertEquals("银行", systemConfigService.getApplicationClientName());
        assertEquals("test", systemConfigService.getSensitiveWords());
        assertEquals("datamanager/upload", systemConfigService.getUploadFilesPath());
        assertEquals("false", systemConfigService.getPushOutOrder());
    }
}
