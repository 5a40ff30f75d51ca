/*
 * Converts a user account and its identity-service user and groups to and from one export line.
 * getString collects 33 values: 27 account fields, then the identity user's email, first name, id,
 * last name and password, then the group ids, and prefixes the entity's simple class name.
 * getUserAccountEntity reads the same 33 positions in the same order from an array that excludes
 * that prefix. Any field added to one method must therefore be added at the same index in the
 * other.
 */
package com.teltevik.datamanager.exporter;

import com.teltevik.datamanager.utility.DateUtils;
import com.teltevik.datamanager.utility.StringUtils;
import com.teltevik.datamanager.workflow.persistence.entity.DepartmentEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;
import com.teltevik.datamanager.workflow.persistence.manager.DepartmentManager;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.activiti.engine.IdentityService;
import org.activiti.engine.identity.Group;
import org.activiti.engine.identity.User;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserStringConverter {

    @Autowired
    UserAccountManager userAccountManager;

    @Autowired
    IdentityService identityService;

    @Autowired
    DepartmentManager departmentManager;

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Requires the entity to have a department and an identity-service user with its
     * activitiUserId. Only the department's code is exported, and on import the department is
     * looked up by that code.
     */
    public String getString(UserAccountEntity userAccountEntity) {

        List<Object> values = new ArrayList<Object>();
        values.add(userAccountEntity.getActivitiUserId());
        values.add(userAccountEntity.getAuthCode());
        values.add(userAccountEntity.getAuthId());
        values.add(userAccountEntity.getAuthType());
        values.add(userAccountEntity.getContactInfo());
        values.add(userAccountEntity.getCreateTime());
        values.add(userAccountEntity.getCreateUserId());

        values.add(userAccountEntity.getDepartment().getCode());
        values.add(userAccountEntity.getDescription());
        values.add(userAccountEntity.getEmail());
        values.add(userAccountEntity.getEnglishName());
        values.add(userAccountEntity.getExt1());
        values.add(userAccountEntity.getExt2());
        values.add(userAccountEntity.getName());
        values.add(userAccountEntity.getNumber());
        values.add(userAccountEntity.getOwnerType());
        values.add(userAccountEntity.getPhone());
        values.add(userAccountEntity.getPosition());
        values.add(userAccountEntity.getPrintName());
        values.add(userAccountEntity.getLevel());
        values.add(userAccountEntity.getRegisterDate());

        values.add(userAccountEntity.getSex());
        values.add(userAccountEntity.getStatus());
        values.add(userAccountEntity.getType());
        values.add(userAccountEntity.getUpdateTime());
        values.add(userAccountEntity.getUpdateUserId());
        values.add(userAccountEntity.getUserId());

        // Group ids come from the identity service's current memberships, not from the entity's
        // groupIds list.
        User user = identityService.createUserQuery().userId(userAccountEntity.getActivitiUserId()).singleResult();
        values.add(user.getEmail());
        values.add(user.getFirstName());
        values.add(user.getId());
        values.add(user.getLastName());
        values.add(user.getPassword());
        List<Group> groupList = identityService.createGroupQuery().groupMember(userAccountEntity.getActivitiUserId()).list();
        values.add(StringUtils.getGroupIds(groupList));

        return UserAccountEntity.class.getSimpleName() + StringUtils.buildExportString(values);
    }

    /**
     * Fills the entity from positions 0 to 32, so the array needs at least 33 elements. Date and
     * number columns are parsed only when non-empty.
     */
    public UserAccountEntity getUserAccountEntity(String[] values) throws DataImportException {

        UserAccountEntity userAccountEntity = new UserAccountEntity();
        int i = 0;
        userAccountEntity.setActivitiUserId(StringUtils.getStringValue(values[i++]));
        userAccountEntity.setAuthCode(StringUtils.getStringValue(values[i++]));
        // This column keeps the raw text rather than passing through getStringValue, as do
        // description, position, print name, level, update user id and user id.
        userAccountEntity.setAuthId(values[i++]);
        userAccountEntity.setAuthType(StringUtils.getStringValue(values[i++]));
        userAccountEntity.setContactInfo(StringUtils.getStringValue(values[i++]));
        String value = StringUtils.getStringValue(values[i++]);
        if (!org.apache.commons.lang3.StringUtils.isEmpty(value)) {
            userAccountEntity.setCreateTime(DateUtils.getDateByString(value));
        }
        userAccountEntity.setCreateUserId(StringUtils.getStringValue(values[i++]));
        value = StringUtils.getStringValue(values[i++]);
        if (org.apache.commons.lang3.StringUtils.isEmpty(value)) {
            throw new DataImportException("部门编码不能为空");
        }
        // A blank or unknown department code rejects the line before later columns are read; when
        // several departments share the code, the first is used.
        List<DepartmentEntity> deptList = departmentManager.findByCode(value);
        if (deptList == null || deptList.isEmpty()) {
            throw new DataImportException("不能找到此编号部门：" + value);
        }
        DepartmentEntity department = deptList.get(0);
        userAccountEntity.setDepartment(department);
        userAccountEntity.setDescription(values[i++]);
        userAccountEntity.setEmail(StringUtils.getStringValue(values[i++]));
        userAccountEntity.setEnglishName(StringUtils.getStringValue(values[i++]));
        userAccountEntity.setExt1(StringUtils.getStringValue(values[i++]));
        value = StringUtils.getStringValue(values[i++]);

        if (!org.apache.commons.lang3.StringUtils.isEmpty(value)) {
            // A non-numeric value throws NumberFormatException rather than DataImportException;
            // process records it the same way.
            userAccountEntity.setExt2(Long.parseLong(value));

        }
        userAccountEntity.setName(StringUtils.getStringValue(values[i++]));
        value = StringUtils.getStringValue(values[i++]);

        if (!org.apache.commons.lang3.StringUtils.isEmpty(value)) {
            userAccountEntity.setNumber(Long.parseLong(value));
        }

        userAccountEntity.setOwnerType(StringUtils.getStringValue(values[i++]));
        String phone = StringUtils.getStringValue(values[i++]);
        if (phone != null && !phone.isEmpty()) {
            // Comma-separated phones become a list; for example, "123,456" gives two entries. An
            // empty or null value leaves the phone unset.
            userAccountEntity.setPhone(new ArrayList<String>(Arrays.asList(phone.split(","))));
        }
        userAccountEntity.setPosition(values[i++]);
        userAccountEntity.setPrintName(values[i++]);
        userAccountEntity.setLevel(values[i++]);
        value = StringUtils.getStringValue(values[i++]);

        if (!org.apache.commons.lang3.StringUtils.isEmpty(value)) {
            userAccountEntity.setRegisterDate(DateUtils.getDateByString(value));
        }
        userAccountEntity.setSex(StringUtils.getStringValue(values[i++]));
        userAccountEntity.setStatus(StringUtils.getStringValue(values[i++]));
        userAccountEntity.setType(StringUtils.getStringValue(values[i++]));
        value = StringUtils.getStringValue(values[i++]);

        if (!org.apache.commons.lang3.StringUtils.isEmpty(value)) {
            userAccountEntity.setUpdateTime(DateUtils.getDateByString(value));
        }

        userAccountEntity.setUpdateUserId(values[i++]);
        userAccountEntity.setUserId(values[i++]);

        // The duplicate check runs before the identity fields are read, so an existing user fails
        // the line even in the validation pass, before anything is saved.
        String activitiUserId = userAccountEntity.getActivitiUserId();
        if (identityService.createUserQuery().userId(activitiUserId).count() >
            0) {
            throw new DataImportException("此用户已经存在:" + activitiUserId);
        }
        User user = identityService.newUser(activitiUserId);
        user.setEmail(StringUtils.getStringValue(values[i++]));
        user.setFirstName(StringUtils.getStringValue(values[i++]));
        // The id from position 29 replaces the id given to newUser; the duplicate check above used
        // only the activitiUserId column.
        user.setId(StringUtils.getStringValue(values[i++]));
        user.setLastName(StringUtils.getStringValue(values[i++]));
        user.setPassword(StringUtils.getStringValue(values[i++]));
        userAccountEntity.setUser(user);
        value = StringUtils.getStringValue(values[i++]);

        if (org.apache.commons.lang3.StringUtils.isEmpty(value)) {

            throw new DataImportException("没有用户角色");

        }
        // Group ids are split on commas; for example, "admin,staff" gives two ids, and process
        // then checks that each one exists.
        userAccountEntity.setGroupIds(new ArrayList<String>(Arrays.asList(value.split(","))));
        return userAccountEntity;

    }

}
