/*
 * Seeds the database at startup with default system settings, menu and role permissions, groups, a
 * department tree, demo users and two demo data-transfer workflows, then deploys the workflows'
 * BPMN to the Activiti engine. The init method runs once after injection and calls the steps in a
 * fixed order. Most steps first check for existing rows or engine entries and skip themselves, so
 * a restart does not seed them again. The steps share state through instance fields:
 * initDepartment sets the level, type and department fields that insertOtherDepartment and
 * createUser read, and createGroup sets groupCode for initBusinessProcess. Settings read through
 * PropertyFileUtil decide whether demo users and process definitions are created.
 */
package com.teltevik.datamanager.conf;

import com.teltevik.datamanager.activiti.util.PropertyFileUtil;
import com.teltevik.datamanager.crypt.CryptPasswordService;
import com.teltevik.datamanager.utility.NumberBuilder;
import com.teltevik.datamanager.workflow.persistence.entity.BusinessProcess;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflow;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflowTypeEntity;
import com.teltevik.datamanager.workflow.persistence.entity.DataTransferWorkflowVariable;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentLevelEntity;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentTypeEntity;
import com.teltevik.datamanager.workflow.persistence.entity.EnvironmentEntity;
import com.teltevik.datamanager.workflow.persistence.entity.GroupEntity;
import com.teltevik.datamanager.workflow.persistence.entity.PermissionEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemConfigEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.manager.BusinessProcessManager;
import com.teltevik.datamanager.workflow.persistence.manager.DataTransferWorkflowManager;
import com.teltevik.datamanager.workflow.persistence.manager.DataTransferWorkflowTypeManager;
import com.teltevik.datamanager.workflow.persistence.manager.DataTransferWorkflowVariableManager;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentManager;
import com.teltevik.datamanager.workflow.persistence.manager.EnvironmentEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.GroupEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.PermissionEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.RolePermissionEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemConfigEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;
import com.teltevik.datamanager.workflow.service.DepartmentService;
import com.teltevik.datamanager.workflow.service.RolePermissionService;
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.annotation.PostConstruct;

import org.activiti.engine.IdentityService;
import org.activiti.engine.ManagementService;
import org.activiti.engine.RepositoryService;
import org.activiti.engine.RuntimeService;
import org.activiti.engine.TaskService;
import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.Picture;
import org.activiti.engine.identity.User;
import org.activiti.engine.impl.cfg.ProcessEngineConfigurationImpl;
import org.activiti.engine.impl.util.IoUtil;
import org.activiti.engine.repository.Deployment;
import org.activiti.engine.repository.ProcessDefinition;
import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

/**
 * Spring bean whose only entry point is the PostConstruct method, so all seeding happens while the
 * application context starts and before other beans can serve requests.
 */
@Component
public class DemoDataInitConfig {

    protected static final Logger LOGGER = LoggerFactory.getLogger(DemoDataInitConfig.class);

    @Autowired
    protected IdentityService identityService;

    @Autowired
    protected RepositoryService repositoryService;

    @Autowired
    protected RuntimeService runtimeService;

    @Autowired
    protected TaskService taskService;

    @Autowired
    protected ManagementService managementService;

    @Autowired
    protected ProcessEngineConfigurationImpl processEngineConfiguration;

    @Autowired
    protected BusinessProcessManager businessProcessManager;

    @Autowired
    protected DataTransferWorkflowVariableManager businessProcessVariableManager;

    @Autowired
    protected DataTransferWorkflowManager dataTransferWorkflowManager;

    @Autowired
    protected DepartmentService departmentService;

    @Autowired
    protected UserAccountManager userAccountManager;

    @Autowired
    protected NumberBuilder numberBuilder;

    @Autowired
    protected DepartmentManager departmentManager;

    /**
     * Persists each review variable of the demo workflows before it is attached to its workflow in
     * initBusinessProcess.
     */
    @Autowired
    DataTransferWorkflowVariableManager workflowBusinessProcessVariableManager;

    @Autowired
    EnvironmentEntityManager environmentManager;

    @Autowired
    DataTransferWorkflowTypeManager workflowTypeManager;

    @Autowired
    SystemConfigEntityManager systemConfigEntityManager;

    @Autowired
    GroupEntityManager groupEntityManager;

    /**
     * Levels 1 to 3 of the department hierarchy, set only when initDepartment finds no level rows;
     * on a database that already has levels they stay null, and departments created later in the
     * same run get a null level.
     */
    private DepartmentLevelEntity level1;
    private DepartmentLevelEntity level2;
    private DepartmentLevelEntity level3;

    /**
     * Set only when initDepartment finds no department types; otherwise null, and it is then
     * passed as the type of every department created in the run.
     */
    private DepartmentTypeEntity departmentType;

    /**
     * The department assigned to every UserAccountEntity that createUser creates; it is set only
     * when initDepartment builds the tree in the same startup, so users created against an
     * existing tree get a null department.
     */
    private DepartmentEntity userDepartment;

    /**
     * Parent of the first-level departments, including the 18 added by insertOtherDepartment; it
     * stays null when departments already exist.
     */
    private DepartmentEntity rootDepartment;

    @Autowired
    private CryptPasswordService cryptPasswordService;

    @Autowired
    SystemConfigService systemConfigService;

    @Autowired
    PermissionEntityManager permissionEntityManager;

    @Autowired
    RolePermissionEntityManager rolePermissionEntityManager;

    @Autowired
    RolePermissionService rolePermissionService;

    /**
     * Code of the applicant GroupEntity, set by createGroup only when it newly creates the
     * "applyer" group; initBusinessProcess puts it into the group list of both demo workflows,
     * where it is null if the group already existed or demo users are disabled.
     */
    private String groupCode;

    /**
     * Runs the seeding steps in an order the data depends on: settings, then departments, then
     * groups and users, then workflows, then their deployments.
     */
    @PostConstruct
    public void init() {
        // Settings come first because initDepartment names the root department through
        // systemConfigService.getApplicationClientName().
        initSystemConfigs();
        // An IOException here is only printed; startup goes on and every later
        // PropertyFileUtil.get call works with whatever the utility then holds.
        try {
            PropertyFileUtil.init();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Departments are built before users so that userDepartment is already set when createUser
        // builds each account.
        initDepartment();

        // Boolean.valueOf is true only for "true" in any letter case, so a value such as "yes" or
        // "1" turns the demo data off.
        if(Boolean.valueOf(PropertyFileUtil.get("create.demo.users", "true"))) {
            LOGGER.info("Initializing demo groups");
            // Groups must exist before users, because createUser adds each user to the groups
            // listed for it.
            initDemoGroups();

            LOGGER.info("Initializing demo users");
            initDemoUsers();
        }
        // Runs whatever the flag says, and after initDemoGroups so that groupCode can be filled;
        // with demo users disabled the workflows get a null group entry.
        initBusinessProcess();
        if(Boolean.valueOf(PropertyFileUtil.get("create.demo.definitions", "true"))) {
            LOGGER.info("Initializing demo process definitions");
            // Must follow initBusinessProcess, since it deploys the BusinessProcess rows that
            // method saves.
            initProcessDefinitions();
        }

        if(Boolean.valueOf(PropertyFileUtil.get("create.demo.models", "true"))) {
            LOGGER.info("Initializing demo models");
            initModelData();
        }
    }

    /**
     * Demo groups creation
     */
    protected void initDemoGroups() {
        // Each createGroup call is a no-op when the Activiti group id already exists, so only
        // missing groups are added.
        createGroup("applyer", "普通申请人员", "assignment");
        createGroup("approver", "审批人员", "assignment");
        String[] securityGroups = {
                "admin"
        };
        // Every id in this array becomes a security-role group sharing one display name; at
        // present it holds only "admin".
        for (String groupId : securityGroups) {
            createGroup(groupId, "系统管理员", "security-role");
        }

        // Permissions and their role assignments are seeded only into an empty permission table,
        // so on a database with any permission row none of the 25 entries below is added and no
        // role receives permissions.
        if (permissionEntityManager.findAll().isEmpty()) {
            // Each entry has a display name, a heading in groupName, a relative URL, a type
            // ("menu", "topbar" or "role") and a number; the menu and topbar numbers rise in steps
            // of 10 from 1 through 200.
            PermissionEntity permissionEntity1 = new PermissionEntity();
            permissionEntity1.setName("我的任务");
            permissionEntity1.setGroupName("任务管理");
            permissionEntity1.setUrl("datamanager/applyform/list/running");
            permissionEntity1.setType("menu");
            permissionEntity1.setNumber(1L);
            permissionEntityManager.save(permissionEntity1);

            // Same name and heading as the first entry but a different URL; the applicant role
            // gets the first entry and the approver role gets this one.
            PermissionEntity permissionEntity2 = new PermissionEntity();
            permissionEntity2.setName("我的任务");
            permissionEntity2.setGroupName("任务管理");
            permissionEntity2.setUrl("datamanager/applyform/list");
            permissionEntity2.setNumber(10L);
            permissionEntity2.setType("menu");
            permissionEntityManager.save(permissionEntity2);

            PermissionEntity permissionEntity3 = new PermissionEntity();
            permissionEntity3.setName("历史任务");
            permissionEntity3.setGroupName("任务管理");
            permissionEntity3.setUrl("datamanager/applyform/list/finished");
            permissionEntity3.setNumber(20L);
            permissionEntity3.setType("menu");
            permissionEntityManager.save(permissionEntity3);

            PermissionEntity permissionEntity4 = new PermissionEntity();
            permissionEntity4.setName("新建申请");
            permissionEntity4.setGroupName("任务管理");
            permissionEntity4.setUrl("datamanager/applyform/apply");
            permissionEntity4.setNumber(30L);
            permissionEntity4.setType("menu");
            permissionEntityManager.save(permissionEntity4);

            PermissionEntity permissionEntity5 = new PermissionEntity();
            permissionEntity5.setName("我的下载");
            permissionEntity5.setGroupName("下载");
            permissionEntity5.setUrl("datamanager/applyform/list/mydownload");
            permissionEntity5.setNumber(40L);
            permissionEntity5.setType("menu");
            permissionEntityManager.save(permissionEntity5);

            PermissionEntity permissionEntity6 = new PermissionEntity();
            permissionEntity6.setName("安全工具");
            permissionEntity6.setGroupName("系统管理");
            permissionEntity6.setUrl("softwares/gallery-view");
            permissionEntity6.setNumber(50L);
            permissionEntity6.setType("menu");
            permissionEntityManager.save(permissionEntity6);

            PermissionEntity permissionEntity7 = new PermissionEntity();
            permissionEntity7.setName("修改密码");
            permissionEntity7.setGroupName("系统管理");
            permissionEntity7.setUrl("datamanager/usermanagement/changepassword");
            permissionEntity7.setNumber(60L);
            permissionEntity7.setType("menu");
            permissionEntityManager.save(permissionEntity7);

            PermissionEntity permissionEntity8 = new PermissionEntity();
            permissionEntity8.setName("退出系统");
            permissionEntity8.setGroupName("系统管理");
            permissionEntity8.setUrl("user/logout");
            permissionEntity8.setNumber(70L);
            permissionEntity8.setType("menu");
            permissionEntityManager.save(permissionEntity8);

            PermissionEntity permissionEntity9 = new PermissionEntity();
            permissionEntity9.setName("机构管理");
            permissionEntity9.setGroupName("基础设置");
            permissionEntity9.setUrl("management/department/list");
            permissionEntity9.setNumber(80L);
            permissionEntity9.setType("menu");
            permissionEntityManager.save(permissionEntity9);

            PermissionEntity permissionEntity10 = new PermissionEntity();
            permissionEntity10.setName("用户和角色管理");
            permissionEntity10.setGroupName("基础设置");
            permissionEntity10.setUrl("management/identity/user/list");
            permissionEntity10.setNumber(90L);
            permissionEntity10.setType("menu");
            permissionEntityManager.save(permissionEntity10);

            PermissionEntity permissionEntity11 = new PermissionEntity();
            permissionEntity11.setName("权限管理");
            permissionEntity11.setGroupName("基础设置");
            permissionEntity11.setUrl("management/permission/list");
            permissionEntity11.setNumber(100L);
            permissionEntity11.setType("menu");
            permissionEntityManager.save(permissionEntity11);

            PermissionEntity permissionEntity12 = new PermissionEntity();
            permissionEntity12.setName("组管理");
            permissionEntity12.setGroupName("基础设置");
            permissionEntity12.setUrl("management/group/list");
            permissionEntity12.setNumber(110L);
            permissionEntity12.setType("menu");
            permissionEntityManager.save(permissionEntity12);

            PermissionEntity permissionEntity13 = new PermissionEntity();
            permissionEntity13.setName("系统参数管理");
            permissionEntity13.setGroupName("基础设置");
            permissionEntity13.setUrl("systemconfig/list");
            permissionEntity13.setNumber(120L);
            permissionEntity13.setType("menu");
            permissionEntityManager.save(permissionEntity13);

            PermissionEntity permissionEntity14 = new PermissionEntity();
            permissionEntity14.setName("环境设置");
            permissionEntity14.setGroupName("环境管理");
            permissionEntity14.setUrl("management/environment/list");
            permissionEntity14.setNumber(130L);
            permissionEntity14.setType("menu");
            permissionEntityManager.save(permissionEntity14);

            PermissionEntity permissionEntity15 = new PermissionEntity();
            permissionEntity15.setName("消息设置");
            permissionEntity15.setGroupName("环境管理");
            permissionEntity15.setUrl("broadcastmessage/list");
            permissionEntity15.setNumber(140L);
            permissionEntity15.setType("menu");
            permissionEntityManager.save(permissionEntity15);

            PermissionEntity permissionEntity16 = new PermissionEntity();
            permissionEntity16.setName("工具设置");
            permissionEntity16.setGroupName("环境管理");
            permissionEntity16.setUrl("softwares/list");
            permissionEntity16.setNumber(150L);
            permissionEntity16.setType("menu");
            permissionEntityManager.save(permissionEntity16);

            // Number 151 places this entry between 150 and 160 without renumbering its neighbours.
            PermissionEntity permissionEntity161 = new PermissionEntity();
            permissionEntity161.setName("数据漂白");
            permissionEntity161.setGroupName("环境管理");
            permissionEntity161.setUrl("management/bleachscript/list");
            permissionEntity161.setNumber(151L);
            permissionEntity161.setType("menu");
            permissionEntityManager.save(permissionEntity161);

            PermissionEntity permissionEntity17 = new PermissionEntity();
            permissionEntity17.setName("主流程");
            permissionEntity17.setGroupName("流程设置");
            permissionEntity17.setUrl("dataTransferWorkflow/list");
            permissionEntity17.setNumber(160L);
            permissionEntity17.setType("menu");
            permissionEntityManager.save(permissionEntity17);

            PermissionEntity permissionEntity18 = new PermissionEntity();
            permissionEntity18.setName("子流程");
            permissionEntity18.setGroupName("流程设置");
            permissionEntity18.setUrl("businessprocess/list");
            permissionEntity18.setNumber(170L);
            permissionEntity18.setType("menu");
            permissionEntityManager.save(permissionEntity18);

            PermissionEntity permissionEntity19 = new PermissionEntity();
            permissionEntity19.setName("数据查询");
            permissionEntity19.setGroupName("查询统计");
            permissionEntity19.setUrl("datamanager/applyform/list/all");
            permissionEntity19.setNumber(180L);
            permissionEntity19.setType("menu");
            permissionEntityManager.save(permissionEntity19);

            // Topbar entries point at a JSP rather than a page path; this one goes to the
            // applicant and admin roles and the next one to the approver role.
            PermissionEntity permissionEntity20 = new PermissionEntity();
            permissionEntity20.setName("topbar");
            permissionEntity20.setGroupName("topbar");
            permissionEntity20.setUrl("messageBarApply.jsp");
            permissionEntity20.setNumber(190L);
            permissionEntity20.setType("topbar");
            permissionEntityManager.save(permissionEntity20);

            PermissionEntity permissionEntity21 = new PermissionEntity();
            permissionEntity21.setName("topbar");
            permissionEntity21.setGroupName("topbar");
            permissionEntity21.setUrl("messageBarApprove.jsp");
            permissionEntity21.setNumber(200L);
            permissionEntity21.setType("topbar");
            permissionEntityManager.save(permissionEntity21);

            // Role-type entries carry an empty URL and the numbers 300, 400 and 500, one for each
            // of the three groups created above.
            PermissionEntity permissionEntity22 = new PermissionEntity();
            permissionEntity22.setName("申请者");
            permissionEntity22.setGroupName("角色");
            permissionEntity22.setUrl("");
            permissionEntity22.setNumber(300L);
            permissionEntity22.setType("role");
            permissionEntityManager.save(permissionEntity22);

            PermissionEntity permissionEntity23 = new PermissionEntity();
            permissionEntity23.setName("审批者");
            permissionEntity23.setGroupName("角色");
            permissionEntity23.setUrl("");
            permissionEntity23.setNumber(400L);
            permissionEntity23.setType("role");
            permissionEntityManager.save(permissionEntity23);

            PermissionEntity permissionEntity24 = new PermissionEntity();
            permissionEntity24.setName("系统管理员");
            permissionEntity24.setGroupName("角色");
            permissionEntity24.setUrl("");
            permissionEntity24.setNumber(500L);
            permissionEntity24.setType("role");
            permissionEntityManager.save(permissionEntity24);

            // Each group id is mapped to the string ids of its permissions: 9 for "applyer", 7 for
            // "approver" and 17 for "admin".
            rolePermissionService.savePermissions("applyer", getPermissionList(permissionEntity1, permissionEntity3, permissionEntity4, permissionEntity5, permissionEntity6
                    , permissionEntity7, permissionEntity8, permissionEntity20, permissionEntity22));
            rolePermissionService.savePermissions("approver", getPermissionList(permissionEntity2, permissionEntity3, permissionEntity6
                    , permissionEntity7, permissionEntity8, permissionEntity21, permissionEntity23));
            // Admin gets the shared tool, password and logout entries plus all settings,
            // environment, workflow and query entries, but none of the task entries numbered 1 to
            // 40.
            rolePermissionService.savePermissions("admin", getPermissionList(permissionEntity6, permissionEntity7, permissionEntity8
                    , permissionEntity9, permissionEntity10, permissionEntity11, permissionEntity12, permissionEntity13, permissionEntity14
                    , permissionEntity15, permissionEntity16, permissionEntity17, permissionEntity18, permissionEntity19, permissionEntity20, permissionEntity24, permissionEntity161));
        }
    }

    /**
     * Builds the id list from the entities in argument order, reading each id after the entity was
     * saved; an entity whose id is still null adds the string "null", because String.valueOf is
     * given a null object.
     */
    private List<String> getPermissionList(PermissionEntity... permissions) {
        List<String> list = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            list.add(String.valueOf(permissions[i].getId()));
        }
        return list;
    }

    /**
     * Creates an Activiti group and a matching GroupEntity together, but only when the Activiti
     * group id is new, so a rerun never adds a second GroupEntity for an existing group.
     */
    protected void createGroup(String groupId, String name, String type) {
        if (identityService.createGroupQuery().groupId(groupId).count() == 0) {
            Group newGroup = identityService.newGroup(groupId);
            newGroup.setName(name);
            newGroup.setType(type);
            identityService.saveGroup(newGroup);

            GroupEntity groupEntity = new GroupEntity();
            groupEntity.setName(name);
            // The GroupEntity stores the Activiti group id in its role list, which links the
            // application group to the engine group of the same id.
            groupEntity.getInRoleIds().add(newGroup.getId());
            groupEntityManager.save(groupEntity);

            // the applicant group's code is used by the demo workflows
            if (groupId.equals("applyer")) {
                // The code is read after save, so it must be assigned by the time save returns;
                // when "applyer" already exists this line never runs and groupCode stays null.
                groupCode = groupEntity.getCode();
            }

        }
    }

    /**
     * Seeds 19 key/value settings into an empty table only, so a key added here later never
     * reaches a database that already holds any setting.
     */
    protected void initSystemConfigs() {
        if (systemConfigEntityManager.findAll().isEmpty()) {

            SystemConfigEntity configEntity = new SystemConfigEntity();

            configEntity = new SystemConfigEntity();
            configEntity.setName("外部工单系统推送脚本");
            configEntity.setConfigKey("shpath");
            configEntity.setValue("shell");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("外部工单系统端口");
            configEntity.setConfigKey("Order_port");
            // Every value is stored as a string, including this port and the boolean flags below.
            configEntity.setValue("9897");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("外部工单系统IP");
            configEntity.setConfigKey("Order_ip");
            configEntity.setValue("127.0.0.1");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("是否需要推送到外部工单系统");
            configEntity.setConfigKey("push.out.order");
            configEntity.setValue("false");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("数据导入文件存放临时路径");
            configEntity.setConfigKey("import.temp.path");
            // File paths are stored relative, without a leading slash.
            configEntity.setValue("datamanager/temp/import");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("数据导出文件存放临时路径");
            configEntity.setConfigKey("export.temp.path");
            configEntity.setValue("datamanager/temp/export");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("上传文件路径");
            configEntity.setConfigKey("upload.file.path");
            configEntity.setValue("datamanager/upload");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("上传文件临时路径");
            configEntity.setConfigKey("upload.file.temp.path");
            configEntity.setValue("datamanager/temp/upload");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("上传工具临时路径");
            configEntity.setConfigKey("upload.software.temp.path");
            configEntity.setValue("datamanager/temp/tools");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("上传工具存放路径");
            configEntity.setConfigKey("upload.software.path");
            configEntity.setValue("datamanager/tools");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("漂白脚本临时路径");
            configEntity.setConfigKey("bleach.temp.path");
            configEntity.setValue("datamanager/temp/bleachscript");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("漂白工具存放路径");
            configEntity.setConfigKey("bleach.path");
            configEntity.setValue("datamanager/bleachscript");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("文件加密后存放路径");
            configEntity.setConfigKey("file.crypt.path");
            configEntity.setValue("datamanager/crypt");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("文件压缩后存放路径");
            configEntity.setConfigKey("file.compress.path");
            configEntity.setValue("datamanager/compress");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("文件脱敏后存放路径");
            configEntity.setConfigKey("file.desensitive.path");
            configEntity.setValue("datamanager/desensitive");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("文件下载后存放路径");
            configEntity.setConfigKey("download.file.path");
            configEntity.setValue("datamanager/download");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("敏感信息关键字");
            configEntity.setConfigKey("sensitive.words");
            configEntity.setValue("test");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("用户可以选择审批人");
            configEntity.setConfigKey("user.can.select.approver");
            configEntity.setValue("true");
            systemConfigEntityManager.save(configEntity);

            configEntity = new SystemConfigEntity();
            configEntity.setName("程序使用用户名称");
            // initDepartment later calls systemConfigService.getApplicationClientName() for the
            // root department's name, after this table has been seeded.
            configEntity.setConfigKey("application.client.name");
            configEntity.setValue("银行");
            systemConfigEntityManager.save(configEntity);
        }
    }

    /**
     * Demo users creation
     */
    protected void initDemoUsers() {
        // the demo users' password is the setting demo.users.password
        String password = this.cryptPasswordService.encrypt(PropertyFileUtil.get("demo.users.password", null));
        // Admin user
        createUser("admin", "系统管理员", "", password, "admin@demo.example", "", Arrays.asList("admin"), null);

        // Admin user
        createUser("admin1", "系统管理员1", "", password, "admin@demo.example", "", Arrays.asList("admin"), null);

        // All six demo users share the one password encrypted above: two admins, three applicants
        // and one approver; each passes an empty image name and null userInfo, so no picture or
        // extra info is set.
        createUser("shenqing", "系统使用人员", "", password, "applicant@demo.example", "",
                Arrays.asList("applyer"), null);

        createUser("zhangsan", "张三", "", password, "applicant@demo.example", "",
                Arrays.asList("applyer"), null);

        createUser("lisi", "李四", "", password, "applicant@demo.example", "",
                Arrays.asList("applyer"), null);

        // The only demo member of the "approver" group, which the demo workflows name in their
        // reviewUserGroups variable.
        createUser("shenhe", "审批人员", "", password, "reviewer@demo.example",
                "", Arrays.asList("approver"), null);
    }

    /**
     * Creates the Activiti user, its memberships and its UserAccountEntity together when the id is
     * new, then applies the picture and user info on every call, even for an existing user.
     */
    protected void createUser(String userId, String firstName, String lastName, String password, String email,
                              String imageResource, List<String> groups, List<String> userInfo) {

        // The guard keys on the Activiti user id alone, so an existing user keeps its old name,
        // password, email and groups.
        if (identityService.createUserQuery().userId(userId).count() == 0) {
            User user = identityService.newUser(userId);
            user.setFirstName(firstName);
            user.setLastName(lastName);
            // The password is stored exactly as passed; initDemoUsers passes it already encrypted.
            user.setPassword(password);
            user.setEmail(email);
            identityService.saveUser(user);

            // A null group list adds no membership; each listed id is expected to be a group
            // created in initDemoGroups.
            if (groups != null) {
                for (String group : groups) {
                    identityService.createMembership(userId, group);
                }
            }
            UserAccountEntity userAccountEntity = new UserAccountEntity();
            // First and last name are joined with no separator, so "A" and "B" give "AB"; the demo
            // users pass an empty last name, so the first name is used as is.
            userAccountEntity.setName(firstName + lastName);
            userAccountEntity.setActivitiUserId(user.getId());
            userAccountEntity.setCreateTime(new Date());
            // May be null when initDepartment did not build the tree in this startup.
            userAccountEntity.setDepartment(userDepartment);
            userAccountManager.save(userAccountEntity);

        }

        if (imageResource != null && !imageResource.isEmpty()) {
            // The resource is read from the classpath and always labelled image/jpeg, whatever its
            // actual format. An empty name sets no picture.
            byte[] pictureBytes = IoUtil.readInputStream(this.getClass().getClassLoader().getResourceAsStream(imageResource), null);
            Picture picture = new Picture(pictureBytes, "image/jpeg");
            identityService.setUserPicture(userId, picture);
        }

        // userInfo holds alternating key/value pairs
        if (userInfo != null) {
            // Pairs are read as (0,1), (2,3) and so on, so a list of 4 sets two entries; an
            // odd-sized list throws IndexOutOfBoundsException on its last key.
            for (int i = 0; i < userInfo.size(); i += 2) {
                identityService.setUserInfo(userId, userInfo.get(i), userInfo.get(i + 1));
            }
        }
    }


    /**
     * Seeds two workflow types, two environments, two BPMN-backed business processes and two
     * data-transfer workflows, each with review variables, all inside one catch block.
     */
    protected void initBusinessProcess() {
        // The whole method is skipped once any BusinessProcess exists.
        if (businessProcessManager.findAll().size() == 0) {
            try {
                // The "system" user is saved without checking whether it exists; its id is
                // recorded as the creator of each process and workflow below.
                User systemUser = identityService.newUser("system");
                systemUser.setFirstName("system");
                systemUser.setPassword("system");
                identityService.saveUser(systemUser);
                // Upload is type number 0 and download is type number 1; each workflow below
                // refers to one of these entity objects.
                DataTransferWorkflowTypeEntity uploadWorkflowTypeEntity = new DataTransferWorkflowTypeEntity();
                uploadWorkflowTypeEntity.setName("上传申请");
                uploadWorkflowTypeEntity.setNumber(0L);
                uploadWorkflowTypeEntity.setDescription("从生产环境传输到数据集散地");
                workflowTypeManager.save(uploadWorkflowTypeEntity);
                DataTransferWorkflowTypeEntity downLoadWorkflowTypeEntity = new DataTransferWorkflowTypeEntity();
                downLoadWorkflowTypeEntity.setName("下载申请");
                downLoadWorkflowTypeEntity.setNumber(1L);
                downLoadWorkflowTypeEntity.setDescription("从数据集散地传输到生产环境");
                workflowTypeManager.save(downLoadWorkflowTypeEntity);

                // The two environments are the endpoints of both workflows: the upload flow runs
                // from the first to the second and the download flow the other way.
                EnvironmentEntity en1 = new EnvironmentEntity();
                en1.setCode("AAA");
                en1.setName("生产环境/在线服务器/普通数据");
                en1.setDescription("在生产环境中在线，装载普通数据的存储环境");
                environmentManager.save(en1);

                EnvironmentEntity en2 = new EnvironmentEntity();
                en2.setCode("BBB");
                en2.setName("数据集散地/集中存储环境");
                en2.setDescription("在数据集散地，装载普通数据的存储环境");
                environmentManager.save(en2);

                // The name feeds generateBpmnResourceName during deployment, so "applyForm"
                // becomes the resource "applyForm.bpmn20.xml"; the BPMN text is read from the
                // classpath file diagrams/datamanager/applyForm.bpmn.
                BusinessProcess businessProcess = new BusinessProcess();
                businessProcess.setBpmnKey("applyForm");
                businessProcess.setName("applyForm");
                businessProcess.setBpmn(getBpmn("applyForm.bpmn"));
                businessProcess.setCreateUserId(systemUser.getId());
                businessProcessManager.save(businessProcess);

                // One list object serves as the group list of both workflows.
                List<String> groups = new ArrayList<String>();
                groups.add(groupCode);

                DataTransferWorkflow dataTransferWorkflow = new DataTransferWorkflow();
                dataTransferWorkflow.getBusinessProcesses().add(businessProcess);
                dataTransferWorkflow.setName("AA-BB上传");
                dataTransferWorkflow.setSource(en1);
                dataTransferWorkflow.setDescription("从生产环境传输到数据集散地");
                dataTransferWorkflow.setTo(en2);
                dataTransferWorkflow.setCreateUserId(systemUser.getId());
                dataTransferWorkflow.setWorkflowType(uploadWorkflowTypeEntity);
                dataTransferWorkflow.setGroupIds(groups);
                dataTransferWorkflowManager.save(dataTransferWorkflow);

                // Each review variable follows the same steps: reload the workflow by id, give the
                // variable a reference to it, save the variable, add it to the workflow's
                // variables and save the workflow again, so the link is stored on both sides.
                dataTransferWorkflow = dataTransferWorkflowManager.findOne(dataTransferWorkflow.getId());
                DataTransferWorkflowVariable variable = new DataTransferWorkflowVariable();
                variable.setVariableKey("reviewUserGroups");
                // "approver" is the Activiti group id created in initDemoGroups.
                variable.setValue("approver");
                variable.setDescription("审批用户组");
                variable.setDataTransferWorkflow(dataTransferWorkflow);
                workflowBusinessProcessVariableManager.save(variable);
                dataTransferWorkflow.addProcessVariable(variable);
                dataTransferWorkflowManager.save(dataTransferWorkflow);

                dataTransferWorkflow = dataTransferWorkflowManager.findOne(dataTransferWorkflow.getId());
                variable = new DataTransferWorkflowVariable();
                variable.setVariableKey("reviewUsers");
                // This variable is stored with an empty value.
                variable.setValue("");
                variable.setDescription("审批用户");
                variable.setDataTransferWorkflow(dataTransferWorkflow);
                workflowBusinessProcessVariableManager.save(variable);
                dataTransferWorkflow.addProcessVariable(variable);
                dataTransferWorkflowManager.save(dataTransferWorkflow);

                // The second process follows the same pattern with "downloadRequest", giving the
                // resource "downloadRequest.bpmn20.xml".
                businessProcess = new BusinessProcess();
                businessProcess.setBpmnKey("downloadRequest");
                businessProcess.setName("downloadRequest");
                businessProcess.setBpmn(getBpmn("downloadRequest.bpmn"));
                businessProcess.setCreateUserId(systemUser.getId());
                businessProcessManager.save(businessProcess);

                // The download workflow reverses source and target and takes the download type.
                dataTransferWorkflow = new DataTransferWorkflow();
                dataTransferWorkflow.getBusinessProcesses().add(businessProcess);
                dataTransferWorkflow.setName("BB-AA下载");
                dataTransferWorkflow.setSource(en2);
                dataTransferWorkflow.setDescription("从数据集散地传输到生产环境");
                dataTransferWorkflow.setTo(en1);
                dataTransferWorkflow.setCreateUserId(systemUser.getId());
                dataTransferWorkflow.setWorkflowType(downLoadWorkflowTypeEntity);
                dataTransferWorkflow.setGroupIds(groups);
                dataTransferWorkflowManager.save(dataTransferWorkflow);

                variable = new DataTransferWorkflowVariable();
                variable.setVariableKey("reviewUserGroups");
                variable.setValue("approver");
                variable.setDescription("审批用户组");
                variable.setDataTransferWorkflow(dataTransferWorkflow);
                workflowBusinessProcessVariableManager.save(variable);
                dataTransferWorkflow.addProcessVariable(variable);
                dataTransferWorkflowManager.save(dataTransferWorkflow);

                dataTransferWorkflow = dataTransferWorkflowManager.findOne(dataTransferWorkflow.getId());
                variable = new DataTransferWorkflowVariable();
                variable.setVariableKey("reviewUsers");
                variable.setValue("");
                variable.setDescription("审批用户");
                variable.setDataTransferWorkflow(dataTransferWorkflow);
                workflowBusinessProcessVariableManager.save(variable);
                dataTransferWorkflow.addProcessVariable(variable);
                dataTransferWorkflowManager.save(dataTransferWorkflow);

            }catch (Exception ex){
                // Any exception is printed and startup continues; once the first BusinessProcess
                // has been saved, the guard above skips this method on every later startup, even
                // if later steps failed.
                ex.printStackTrace();
            }
        }
    }

    /**
     * Deploys each stored BusinessProcess to the engine and records the deployment id, tenant id
     * and process definition on it.
     */
    protected void initProcessDefinitions() {
        List<Deployment> deploymentList = repositoryService.createDeploymentQuery().list();
        // Skipped when the engine holds any deployment, so business processes added later are not
        // deployed here.
        if (deploymentList == null || deploymentList.isEmpty()) {
            List<BusinessProcess> businessProcesses = businessProcessManager.findAll();
            for (BusinessProcess businessProcess : businessProcesses) {
                // Each process gets its own deployment named "Process " plus its name, with its
                // BPMN text as a single string resource.
                Deployment deployment = repositoryService.createDeployment().name("Process " + businessProcess.getName())
                        .addString(generateBpmnResourceName(businessProcess.getName()), businessProcess.getBpmn())
                        .deploy();
                String deploymentId = deployment.getId();
                businessProcess.setDeploymentId(deploymentId);
                businessProcess.setTenantId(deployment.getTenantId());
                // singleResult expects exactly one process definition in the deployment, so each
                // BPMN text should define one process.
                ProcessDefinition processDefinition = repositoryService.createProcessDefinitionQuery().
                        deploymentId(businessProcess.getDeploymentId()).singleResult();
                businessProcess.setProcessDefinition(processDefinition);
                // Saving again stores the deployment and definition links made above.
                businessProcessManager.save(businessProcess);
            }
        }

    }

    /**
     * The suffix ".bpmn20.xml" lets the engine's BPMN deployer pick up the resource; for example
     * "My Flow" becomes "My_Flow.bpmn20.xml".
     */
    protected String generateBpmnResourceName(String processName) {
        return processName.replace(" ", "_") + ".bpmn20.xml";
    }

    protected void initModelData() {

    }

    /**
     * Reads a BPMN file under diagrams/datamanager on the classpath as UTF-8 text; a missing file
     * gives a null stream, the reader constructor then throws NullPointerException, and
     * initBusinessProcess catches it.
     */
    private String getBpmn(String name) throws IOException {
        Reader reader = new InputStreamReader(this.getClass().getClassLoader()
                .getResourceAsStream("diagrams/datamanager/" + name), "UTF-8");
        return IOUtils.toString(reader);
    }


    /**
     * Seeds levels, types and departments under three separate emptiness checks, so each part is
     * filled only when its own table is empty.
     */
    protected void initDepartment() {
        // Level 0 is local because only the root department uses it; it is null when levels
        // already existed.
        DepartmentLevelEntity level0 = null;
        if (departmentService.getAllDepartmentLevel() == null || departmentService.getAllDepartmentLevel().isEmpty()) {
            level0 = new DepartmentLevelEntity();
            level0.setName("0级机构");
            level0.setNumber(0L);
            departmentService.addDepartmentLevel(level0);

            level1 = new DepartmentLevelEntity();
            level1.setName("1级机构");
            level1.setNumber(1L);
            departmentService.addDepartmentLevel(level1);

            level2 = new DepartmentLevelEntity();
            level2.setName("2级机构");
            level2.setNumber(2L);
            departmentService.addDepartmentLevel(level2);

            level3 = new DepartmentLevelEntity();
            level3.setName("3级机构");
            level3.setNumber(3L);
            departmentService.addDepartmentLevel(level3);

        }
        // One department type is created and shared by every department seeded below.
        if (departmentService.getAllDepartmentType() == null || departmentService.getAllDepartmentType().isEmpty()) {
            departmentType = new DepartmentTypeEntity();
            departmentType.setName("普通机构");
            departmentService.addDepartmentType(departmentType);
        }

        // Departments are built only into an empty table, and they take their levels and type from
        // this same run, so with pre-existing levels or types those references are null.
        if (departmentService.getAllDepartment() == null || departmentService.getAllDepartment().isEmpty()) {
            rootDepartment = new DepartmentEntity();
            // Every department calls numberBuilder.getDepartmentCode() once, in creation order,
            // starting with the root.
            rootDepartment.setCode(numberBuilder.getDepartmentCode());
            rootDepartment.setName(systemConfigService.getApplicationClientName());
            rootDepartment.setCreateTime(new Date());
            rootDepartment.setLevel(level0);
            rootDepartment.setType(departmentType);
            departmentService.saveDepartment(rootDepartment);


            // The tree is root, then d1 at level 1, d2 at level 2 under d1, and d3 and d4 at level
            // 3 under d2.
            DepartmentEntity d1 = new DepartmentEntity();
            d1.setCode(numberBuilder.getDepartmentCode());
            d1.setName("北京数据中心");
            d1.setCreateTime(new Date());
            d1.setLevel(level1);
            d1.setParent(rootDepartment);
            d1.setType(departmentType);
            departmentService.saveDepartment(d1);

            DepartmentEntity d2 = new DepartmentEntity();
            d2.setCode(numberBuilder.getDepartmentCode());
            d2.setName("风险管理部");
            d2.setParent(d1);
            d2.setLevel(level2);
            d1.setParent(rootDepartment);
            d2.setType(departmentType);
            departmentService.saveDepartment(d2);

            DepartmentEntity d3 = new DepartmentEntity();
            d3.setCode(numberBuilder.getDepartmentCode());
            d3.setName("安全运维");
            d3.setParent(d2);
            d3.setLevel(level3);
            d1.setParent(rootDepartment);
            d3.setType(departmentType);
            departmentService.saveDepartment(d3);
            // Demo users created later in this startup are placed in this third-level department.
            userDepartment = d3;

            DepartmentEntity d4 = new DepartmentEntity();
            d4.setCode(numberBuilder.getDepartmentCode());
            d4.setName("防病毒");
            d4.setParent(d2);
            d4.setLevel(level3);
            d1.setParent(rootDepartment);
            d4.setType(departmentType);
            departmentService.saveDepartment(d4);

            // These 18 names become further level-1 departments under the root, giving 23
            // departments in all.
            String[] names = new String[]{"上海数据中心", "北京开发中心", "上海开发中心",
                    "厦门开发中心", "广州开发中心", "成都开发中心", "武汉开发中心", "北京分行", "福建分行",
                    "大连分行", "甘肃分行", "广西分行", "贵州分行", "海南分行", "河北分行", "河南分行", "湖北分行", "湖南分行"};
            insertOtherDepartment(names);
        }
    }

    /**
     * Adds one level-1 department under rootDepartment for each name, in array order, each with a
     * fresh code and the shared type.
     */
    private void insertOtherDepartment(String[] names) {
        DepartmentEntity d;
        for (String name : names) {
            d = new DepartmentEntity();
            d.setCode(numberBuilder.getDepartmentCode());
            d.setName(name);
            d.setLevel(level1);
            d.setType(departmentType);
            d.setParent(rootDepartment);
            departmentService.saveDepartment(d);
        }

    }
}
