/*
 * Checks the pipe-delimited text export and the two-step import of departments, user accounts and
 * user groups, through MockMvc against the full web context. An import first uploads a file, which
 * is validated and answered with a status page listing the stored files. A second post sends those
 * names to the execute URL, which saves the rows and redirects to the matching list page. Further
 * tests show that execute refuses a path outside the import area, and that a file with bad lines
 * is reported line by line and saves nothing.
 */
package com.teltevik.datamanager;

import static org.junit.Assert.*;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.fileUpload;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.*;

import com.teltevik.datamanager.crypt.CryptPasswordService;
import com.teltevik.datamanager.exporter.DepartmentExporter;
import com.teltevik.datamanager.exporter.JsonImportStatus;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentManager;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.activiti.engine.IdentityService;
import org.apache.commons.codec.binary.Base64;
import org.apache.commons.io.IOUtils;
import org.apache.commons.lang3.StringUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.context.junit4.SpringRunner;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MvcResult;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.context.WebApplicationContext;

@RunWith(SpringRunner.class)
@SpringBootTest
public class ImportExportTest {

    @Autowired WebApplicationContext context;
    @Autowired IdentityService identityService;
    @Autowired DepartmentManager departmentManager;
    @Autowired UserAccountManager userAccountManager;
    @Autowired CryptPasswordService cryptPasswordService;
    @Autowired DepartmentExporter departmentExporter;
    MockMvc mvc;

    @Before
    public void setUp() {
        // Built before each test from the shared web context, so requests go through the real
        // controllers.
        mvc = MockMvcBuilders.webAppContextSetup(context).build();
    }

    private String export(String url) throws Exception {
        // Fails unless the status is 200 and returns the body, which is the exported text.
        return mvc.perform(get(url)).andExpect(status().isOk()).andReturn().getResponse().getContentAsString();
    }

    /** Validates the file, then posts the status page's files to execute; returns the redirect. */
    private String importLines(String url, String executeUrl, String lines) throws Exception {
        // The multipart part must be named file. Validation must render the export status view
        // with no error in the model.
        MvcResult validated = mvc.perform(fileUpload(url).file(new MockMultipartFile("file", "import.txt", "text/plain",
                lines.getBytes(StandardCharsets.UTF_8)))).andExpect(view().name("pages/exportstatus")).andReturn();
        assertNull(validated.getModelAndView().getModel().get("error"));
        @SuppressWarnings("unchecked")
        Set<String> files = (Set<String>) validated.getModelAndView().getModel().get("files");
        // Execute answers with a redirect, and its target is returned so each test can check which
        // list page was chosen.
        return mvc.perform(post(executeUrl).param("files", StringUtils.join(files, ","))).andExpect(status().is3xxRedirection())
                .andReturn().getResponse().getRedirectedUrl();
    }

    @Test
    public void departmentsExportAndImport() throws Exception {
        String exported = export("/departmentExporter");
        // The export is one '|'-separated line per entity, beginning with a department type line.
        assertTrue(exported.startsWith("DepartmentTypeEntity|普通机构|"));
        assertTrue(exported.contains("|安全运维|"));
        String redirect = importLines("/departmentImporter", "/departmentImporter/execute",
                "DepartmentEntity||B00000100|B00000001|1|普通机构|||0|||||||0|||测试分行||||||||0|0||true|true\n");
        assertEquals("/management/department/list", redirect);
        assertEquals("测试分行", departmentManager.findByCode("B00000100").get(0).getName());
        // A new entity's toString begins with the same DepartmentEntity| prefix that the import
        // lines carry.
        assertTrue(new com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity().toString().startsWith("DepartmentEntity|"));

        // iszip is switched on the shared exporter bean by reflection. The finally block switches
        // it back so later tests in the same context get plain text again.
        ReflectionTestUtils.setField(departmentExporter, "iszip", true);
        try {
            byte[] zip = mvc.perform(get("/departmentExporter")).andReturn().getResponse().getContentAsByteArray();
            ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip));
            // With zip on, the response is a zip archive whose first entry name starts with
            // department and whose text includes the row imported above.
            ZipEntry entry = in.getNextEntry();
            assertTrue(entry.getName().startsWith("department"));
            assertTrue(IOUtils.toString(in, "UTF-8").contains("|测试分行|"));
        } finally {
            ReflectionTestUtils.setField(departmentExporter, "iszip", false);
        }
    }

    @Test
    public void usersExportAndImport() throws Exception {
        String exported = export("/userAccountExporter");
        assertTrue(exported, exported.contains("UserAccountEntity|shenhe|"));
        // The import line carries the password in the encrypted form from CryptPasswordService,
        // the same form checkPassword is given below.
        String password = cryptPasswordService.encrypt("333333");
        String redirect = importLines("/userAccountImporter", "/userAccountImporter/execute",
                "UserAccountEntity|wangwu|||||||B00000001||wangwu@demo.example||||王五|||13800000000|||||||||||wangwu@demo.example|王五|wangwu||"
                        + password + "|applyer\n");
        assertEquals("/management/identity/user/list", redirect);
        // The user's department is resolved from the department code in the line.
        assertEquals("B00000001", userAccountManager.findByActivitiUserId("wangwu").getDepartment().getCode());
        // The last field names the group, and the Activiti identity service must list the user as
        // a member of it.
        assertEquals(1, identityService.createUserQuery().userId("wangwu").memberOfGroup("applyer").count());
        // checkPassword is given the encrypted text, so the identity store holds that form rather
        // than the plain password.
        assertTrue(identityService.checkPassword("wangwu", cryptPasswordService.encrypt("333333")));
    }

    @Test
    public void userGroupsExportAndImport() throws Exception {
        assertTrue(export("/userGroupExporter").contains("GroupEntity|approver|审批人员|assignment"));
        // The second field becomes the group id and the third its name, as the query below
        // confirms.
        String redirect = importLines("/userGroupImporter", "/userGroupImporter/execute", "GroupEntity|auditor|审计人员|assignment\n");
        assertEquals("/management/identity/group/list", redirect);
        assertEquals("审计人员", identityService.createGroupQuery().groupId("auditor").singleResult().getName());
    }

    @Test
    public void executeReadsOnlyFilesOfTheImportDirectory() throws Exception {
        // Created in the system temp directory, outside the importers' own area. It holds one
        // valid group line and one valid department line.
        File outside = File.createTempFile("import", ".txt");
        Files.write(outside.toPath(), ("GroupEntity|outsider|外部|assignment\n"
                + "DepartmentEntity||B00000300|B00000001|1|普通机构|||0|||||||0|||外部分行||||||||0|0||true|true\n").getBytes(StandardCharsets.UTF_8));
        // The absolute path is Base64-encoded into the files parameter. All three execute URLs
        // must reject it with a flash error that starts with the fixed failure text.
        String files = Base64.encodeBase64String(outside.getAbsolutePath().getBytes());
        for (String url : new String[] { "/userGroupImporter/execute", "/departmentImporter/execute", "/userAccountImporter/execute" })
            mvc.perform(post(url).param("files", files)).andExpect(flash().attribute("error", startsWith("导入失败了")));
        // Neither row from the outside file may have been saved.
        assertEquals(0, identityService.createGroupQuery().groupId("outsider").count());
        assertTrue(departmentManager.findByCode("B00000300").isEmpty());
        // Deleted by hand because no TemporaryFolder rule covers File.createTempFile. If an
        // assertion above fails, the file stays behind.
        outside.delete();
    }

    @Test
    public void badLinesAreReportedWithTheirNumbersAndNothingIsSaved() throws Exception {
        // The user line names a group that does not exist.
        String users = "UserAccountEntity|qianqi|||||||B00000001||q@demo.example||||钱七|||13800000001|||||||||||q@demo.example|钱七|qianqi||x|nosuchgroup\n";
        // Two department lines; the second has a wrong entity prefix.
        String departments = "DepartmentEntity||B00000200|B00000001|9|普通机构|||0|||||||0|||无级别||||||||0|0||true|true\n"
                + "Department|wrong prefix\n";
        MvcResult result = mvc.perform(fileUpload("/userAccountImporter").file(new MockMultipartFile("file", "u.txt", "text/plain",
                users.getBytes(StandardCharsets.UTF_8)))).andReturn();
        @SuppressWarnings("unchecked")
        List<JsonImportStatus> rows = (List<JsonImportStatus>) result.getModelAndView().getModel().get("statusList");
        assertEquals("1", rows.get(0).getNumber());
        assertTrue(rows.get(0).getMessage().contains("nosuchgroup"));
        // With a bad line, no files set is put in the model, so there is nothing to hand on to
        // execute.
        assertNull(result.getModelAndView().getModel().get("files"));

        result = mvc.perform(fileUpload("/departmentImporter").file(new MockMultipartFile("file", "d.txt", "text/plain",
                departments.getBytes(StandardCharsets.UTF_8)))).andReturn();
        @SuppressWarnings("unchecked")
        List<JsonImportStatus> deptRows = (List<JsonImportStatus>) result.getModelAndView().getModel().get("statusList");
        // Both department lines are reported, numbered 1 and 2, and the model carries an error.
        assertEquals(2, deptRows.size());
        assertEquals("1", deptRows.get(0).getNumber());
        assertEquals("2", deptRows.get(1).getNumber());
        assertNotNull(result.getModelAndView().getModel().get("error"));

        // Only validation ran and execute never did, so neither the user nor the department exists
        // in the application tables or the identity store.
        assertNull(userAccountManager.findByActivitiUserId("qianqi"));
        assertEquals(0, identityService.createUserQuery().userId("qianqi").count());
        assertTrue(departmentManager.findByCode("B00000200").isEmpty());
    }
}
