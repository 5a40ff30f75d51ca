/*
 * Stores audit log records and looks them up by user, session, action type, start time, apply form
 * or bleach script, and rebuilds the Envers revision history of apply forms. The class-level
 * annotation makes every public method read-only; save alone overrides it to write. Most finders
 * pass their arguments straight to the DAO. getAllHistoryObject reads revisions through the
 * injected JPA EntityManager and fills in each form's updating user from the Activiti
 * IdentityService. getHistoryRecord then picks one version out of that rebuilt list.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.workflow.persistence.dao.SystemAuditLogEntityDao;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.activiti.engine.IdentityService;
import org.activiti.engine.identity.User;
import org.hibernate.envers.AuditReader;
import org.hibernate.envers.AuditReaderFactory;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.data.domain.Pageable;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

/**
 * 操作日志监控bean管理器.
 */
@Component
// Spring Service Bean的标识.
@Transactional(readOnly = true)
// 默认将类中的所有public函数纳入事务管理.
public class SystemAuditLogEntityManager {

    protected Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Set through the autowired setter below, not by field injection; every finder depends on it.
     */
    private SystemAuditLogEntityDao userActivityMonitorDao;

    /**
     * Container-managed EntityManager that getAllHistoryObject hands to Envers to read revision
     * data.
     */
    @PersistenceContext
    protected EntityManager em;

    @Autowired
    UserAccountManager userAccountManager;

    /**
     * Resolves the Activiti User recorded as the last updater of each historic apply form.
     */
    @Autowired
    IdentityService identityService;

    @Autowired
    public void setUserActivityMonitorDao(SystemAuditLogEntityDao userActivityMonitorDao) {
        this.userActivityMonitorDao = userActivityMonitorDao;
    }

    /**
     * Overrides the class-level read-only setting so the insert or update can be written.
     */
    @Transactional(readOnly = false)
    public void save(SystemAuditLogEntity userActivityMonitor) {
        // Any exception from the DAO is caught, printed and logged here rather than rethrown, so
        // the caller returns normally.
        try {
            userActivityMonitorDao.save(userActivityMonitor);
        } catch (Exception ex) {
            ex.printStackTrace();
            logger.error(ex.getMessage(), ex);
        }
    }

    public List<SystemAuditLogEntity> findByUserIdAndSessionId(String userId, String sessionId) {
        return userActivityMonitorDao.findByUserIdAndSessionId(userId, sessionId);
    }

    public SystemAuditLogEntity findOne(Long id) {
        return userActivityMonitorDao.findOne(id);
    }

    public List<SystemAuditLogEntity> findByUserId(String userId) {
        return userActivityMonitorDao.findByUserId(userId);
    }

    public List<SystemAuditLogEntity> findByUserIdAndSessionIdAndActionType(
            String userId, String sessionId, int actionType) {
        return userActivityMonitorDao.findByUserIdAndSessionIdAndActionType(userId, sessionId, actionType);
    }

    /**
     * Results come back newest first, because the DAO method orders by start time descending.
     */
    public List<SystemAuditLogEntity> findByStartTimeAfter(Date date) {
        return userActivityMonitorDao.findByStartTimeAfterOrderByStartTimeDesc(date);
    }

    /**
     * Same descending start-time order as above, limited to one user.
     */
    public List<SystemAuditLogEntity> findByUserIdAndStartTimeAfter(String userId, Date date) {
        return userActivityMonitorDao.findByUserIdAndStartTimeAfterOrderByStartTimeDesc(userId, date);
    }

    public List<SystemAuditLogEntity> findByApplyForm(Long applyFormId) {
        return userActivityMonitorDao.findByApplyForm(applyFormId);
    }

    public Page<SystemAuditLogEntity> findByBleachScriptId(Pageable pageable, Long scriptId, int actionType) {
        return userActivityMonitorDao.findByBleachScriptId(pageable, scriptId, actionType);
    }

    public List<SystemAuditLogEntity> findByBleachScriptId(Long scriptId) {
        return userActivityMonitorDao.findByBleachScriptId(scriptId);
    }

    public Page<SystemAuditLogEntity> findBleachScriptLogs(Pageable pageable) {
        return userActivityMonitorDao.findBleachScriptLogs(pageable);
    }

    /**
     * 获得一个对象的所有历史版本
     *
     * @param cls 版本对象的类型
     * @param id  版本对象的id
     * @return 按版本号排序的历史版本列表
     */
    public List<ApplyFormEntity> getAllHistoryObject(Class cls, Long id) {
        // The reader works over the current persistence context, so it must run inside the
        // transaction this class opens.
        AuditReader reader = AuditReaderFactory.get(em);//得到AuditReader对象，通过该对象获取历史版本
        List<Number> reversions = reader.getRevisions(cls, id); //得到历史版本数据集合，实际就是根据版本号排序

        // Remembers audit versions already taken; insertion order is kept, but the result order
        // comes from the sort below.
        Set<Long> ids = new LinkedHashSet<Long>();
        List<ApplyFormEntity> list = new ArrayList<ApplyFormEntity>();

        // For each revision, find returns the entity's state at that revision. Any object that is
        // not an ApplyFormEntity is dropped, so another class yields an empty list.
        for (Number key : reversions) {
            Object obj = reader.find(cls, id, key);//通过版本id状态获取对象信息

            if (obj instanceof ApplyFormEntity) {
                ApplyFormEntity applyForm = (ApplyFormEntity) obj;

                //过滤掉重复的记录
                if (ids.contains(applyForm.getAudit_version()) == false) {//如果是重复的就不获取了
                    // A failed user lookup is only logged; the form is still added, without its
                    // update user.
                    try {
                        User user = identityService.createUserQuery()
                                .userId(applyForm.getUpdateUserId()).singleResult();
                        applyForm.setUpdateUser(user);
                    } catch (Exception ex) {
                        logger.error(ex.getMessage(), ex);
                    }

                    list.add(applyForm);

                    // The first revision seen for an audit version wins. Example: revisions 3, 5
                    // and 8 with audit versions 1, 1 and 2 keep the forms from revisions 3 and 8.
                    ids.add(applyForm.getAudit_version());
                }
            }
        }

        //排序
        Collections.sort(list, new Comparator<ApplyFormEntity>() {
            @Override
            public int compare(ApplyFormEntity lhs, ApplyFormEntity rhs) {
                // Sorts ascending by audit version, so the list reads oldest version first.
                return lhs.getAudit_version().compareTo(rhs.getAudit_version());
            }
        });
        return list;
    }

    /**
     * 获得一个对象某个历史版本对象信息
     *
     * @param cls          版本对象的类型
     * @param id           版本对象的id
     * @param auditVersion 版本对象的版本id
     * @return 强类型的版本对象
     */
    public ApplyFormEntity getHistoryRecord(Class<?> cls, Long id, Long auditVersion) {
        // Rebuilds the whole history, including the user lookups, on every call, then scans it
        // linearly.
        List<ApplyFormEntity> list =getAllHistoryObject(cls,id);

        for (ApplyFormEntity applyform : list) {
            // Objects.equals also matches a null audit version against a null argument.
            if (Objects.equals(applyform.getAudit_version(), auditVersion)) return applyform;
        }

        // Reached when no revision carries the requested audit version.
        return null;
    }



    /**
     * Returns the DAO's count for this user and action type as a boxed Long.
     */
    public Long countActionTimes(String userId, int actionType) {
        return userActivityMonitorDao.countActionTimes(userId,actionType);
    }
}
