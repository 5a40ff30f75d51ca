/*
 * Checks the demo data seeded at startup into a fresh in-memory H2 database. It covers row counts
 * across the configuration, organisation, identity and workflow tables, permissions per role, one
 * user's department and password, and a deployed process definition for each business process. A
 * second call to DemoDataInitConfig.init() must leave every count unchanged.
 */
package com.teltevik.datamanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.teltevik.datamanager.conf.DemoDataInitConfig;
import com.teltevik.datamanager.crypt.CryptPasswordService;
import com.teltevik.datamanager.workflow.persistence.entity.BusinessProcess;
import com.teltevik.datamanager.workflow.persistence.manager.*;

import java.util.Arrays;
import java.util.List;

import org.activiti.engine.IdentityService;
import org.activiti.engine.RepositoryService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.context.junit4.SpringRunner;

/** Runs on a database of its own, so that other tests' rows do not count (SoapEndpointTest shares it). */
@RunWith(SpringRunner.class)
@SpringBootTest(webEnvironment = SpringBootTest.WebEnvironment.RANDOM_PORT,
        properties = "spring.datasource.url=jdbc:h2:mem:seeded;DB_CLOSE_DELAY=-1;DB_CLOSE_ON_EXIT=FALSE")
public class SeededStartTest {

    @Autowired DemoDataInitConfig demoDataInitConfig;
    @Autowired SystemConfigEntityManager systemConfigEntityManager;
    @Autowired DepartmentLevelManager departmentLevelManager;
    @Autowired DepartmentTypeManager departmentTypeManager;
    @Autowired DepartmentManager departmentManager;
    @Autowired GroupEntityManager groupEntityManager;
    @Autowired PermissionEntityManager permissionEntityManager;
    @Autowired RolePermissionEntityManager rolePermissionEntityManager;
    @Autowired UserAccountManager userAccountManager;
    @Autowired DataTransferWorkflowTypeManager workflowTypeManager;
    @Autowired EnvironmentEntityManager environmentEntityManager;
    @Autowired BusinessProcessManager businessProcessManager;
    @Autowired DataTransferWorkflowManager dataTransferWorkflowManager;
    @Autowired DataTransferWorkflowVariableManager variableManager;
    @Autowired IdentityService identityService;
    @Autowired RepositoryService repositoryService;
    @Autowired CryptPasswordService cryptPasswordService;

    /**
     * The order of this list is fixed and must match the expected list position by position.
     * Activiti users, groups and deployments are counted with its own queries; the rest come from
     * the application's managers.
     */
    private List<Long> counts() {
        return Arrays.asList((long) systemConfigEntityManager.findAll().size(), (long) departmentLevelManager.findAll().size(),
                (long) departmentTypeManager.findAll().size(), (long) departmentManager.findAll().size(),
                (long) groupEntityManager.findAll().size(), (long) permissionEntityManager.findAll().size(),
                (long) userAccountManager.findAll().size(), identityService.createUserQuery().count(),
                identityService.createGroupQuery().count(), (long) workflowTypeManager.findAll().size(),
                (long) environmentEntityManager.findAll().size(), (long) businessProcessManager.findAll().size(),
                repositoryService.createDeploymentQuery().count(), (long) dataTransferWorkflowManager.findAll().size(),
                (long) variableManager.findAll().size());
    }

    @Test
    public void firstStartSeedsAndSecondInitAddsNothing() {
        List<Long> seeded = counts();
        // For example, the first entry is 19 system config rows and the seventh is 6 application
        // user accounts, while the identity store holds 7 users.
        assertEquals(Arrays.asList(19L, 4L, 1L, 23L, 3L, 25L, 6L, 7L, 3L, 2L, 2L, 2L, 2L, 2L, 4L), seeded);
        // Permissions per role id are checked separately, since counts() does not include them.
        assertEquals(9, rolePermissionEntityManager.findAllPermissions("applyer").size());
        assertEquals(7, rolePermissionEntityManager.findAllPermissions("approver").size());
        assertEquals(17, rolePermissionEntityManager.findAllPermissions("admin").size());
        assertEquals("安全运维", userAccountManager.findByActivitiUserId("shenhe").getDepartment().getName());
        // As with imports, checkPassword is given the encrypted form of the plain password.
        assertTrue(identityService.checkPassword("shenqing", cryptPasswordService.encrypt("222222")));
        for (BusinessProcess businessProcess : businessProcessManager.findAll()) {
            // singleResult throws if a deployment holds more than one process definition, and this
            // assertion fails if it holds none.
            assertNotNull(repositoryService.createProcessDefinitionQuery().deploymentId(businessProcess.getDeploymentId()).singleResult());
        }

        demoDataInitConfig.init();
        // Equal lists mean the second run neither added nor removed rows in any of the fifteen
        // counts.
        assertEquals(seeded, counts());
    }
}
