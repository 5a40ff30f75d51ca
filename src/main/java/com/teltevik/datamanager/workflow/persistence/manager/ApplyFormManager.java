/*
 * Searches application forms with a Hibernate Criteria built from a query bean, reaching the
 * Session by unwrapping the injected JPA EntityManager. User and file name filters are first
 * resolved to entities or ids through UserAccountManager and UploadFileManager, then added as
 * restrictions. Every query keeps only active forms ordered by update time, and the results are
 * gathered into a TreeSet.
 */
package com.teltevik.datamanager.workflow.persistence.manager;

import com.teltevik.datamanager.applyform.bean.QueryApplyBean;
import com.teltevik.datamanager.workflow.persistence.dao.ApplyFormDao;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UserAccountEntity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.persistence.EntityManager;
import javax.persistence.PersistenceContext;

import org.apache.commons.lang3.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;
import org.springframework.transaction.annotation.Transactional;

@Component
@Transactional(readOnly = true)
public class ApplyFormManager extends
        AbstractEntityManager<ApplyFormDao, ApplyFormEntity> {
    @PersistenceContext
    protected EntityManager em;
    
    @Autowired
    private UserAccountManager userAccountManager;
    
    @Autowired
    private UploadFileManager uploadFileManager;
    
    public ApplyFormEntity getApplyForm(Long id) {
        return findOne(id);
    }

    public Set<ApplyFormEntity> findAll(QueryApplyBean queryBean) {
        Criteria crit = getCriteria(queryBean);

        // TreeSet orders by ApplyFormEntity's own comparison, not by the query's updateTime order,
        // and keeps only one of any forms that compare equal.
        Set<ApplyFormEntity> set = new TreeSet<ApplyFormEntity>();
        set.addAll(crit.list());
        return set;
    }

    public Set<ApplyFormEntity> findAll(QueryApplyBean queryBean,
            int firstResult, int maxResults) {
        Criteria crit = getCriteria(queryBean);
        // firstResult is 1-based: firstResult 1 with maxResults 10 reads rows 0 to 9. Paging
        // counts joined rows, so with the collection joins a page can hold fewer distinct forms.
        crit.setFirstResult(firstResult - 1);
        crit.setMaxResults(maxResults);

        Set<ApplyFormEntity> set = new TreeSet<ApplyFormEntity>();
        set.addAll(crit.list());
        return set;
    }

    private String buildLikeStr(String value) {
        // Wraps the value for a LIKE substring match, so "ab" becomes "%ab%"; a % or _ inside the
        // value also acts as a wildcard.
        return "%" + value + "%";
    }

    private Criteria getCriteria(QueryApplyBean queryBean) {
        Criteria crit = em.unwrap(Session.class).createCriteria(
                ApplyFormEntity.class);
        // A null bean adds no filters, leaving only the active check and the ordering; each
        // restriction that is added is ANDed with the others.
        if (queryBean != null) {
            if (queryBean.getApplyNo() != null && !queryBean.getApplyNo().isEmpty()) {
                crit.add(Restrictions.like("applyNo",
                        buildLikeStr(queryBean.getApplyNo())));
            }

            if (!StringUtils.isEmpty(queryBean.getUsage())) {
                crit.add(Restrictions.like("usage",
                        buildLikeStr(queryBean.getUsage())));
            }

            if (queryBean.getApplyFromDate() != null) {
                crit.add(Restrictions.ge("startTime",
                        queryBean.getApplyFromDate()));
            }

            if (queryBean.getApplyEndDate() != null) {
                crit.add(Restrictions.le("endTime", queryBean.getApplyEndDate()));
            }

            // Blank status ids are skipped after trimming, but a non-blank one is matched
            // untrimmed.
            if (queryBean.getTaskStatusId() != null && !queryBean.getTaskStatusId().trim().isEmpty()) {
                crit.add(Restrictions.like("currentTaskId",
                        buildLikeStr(queryBean.getTaskStatusId())));
            }
            
            if(!StringUtils.isEmpty(queryBean.getApplyUser())){
                // Forms match when their applyUser is one of the entities found by that name.
                List<UserAccountEntity> list = userAccountManager.getAllUsersByName(queryBean.getApplyUser());
                crit.add(Restrictions.in("applyUser", list));
            }
            
            if(!StringUtils.isEmpty(queryBean.getUseUser())){
                List<UserAccountEntity> list = userAccountManager.getAllUsersByName(queryBean.getUseUser());
                List<Long> ids = new ArrayList<Long>();
                for(UserAccountEntity  userAccount : list){
                    ids.add(userAccount.getId());
                }
                // createAlias makes an inner join, so forms with no use user drop out once this
                // filter applies; matching is done on user ids.
                crit.createAlias("useUsers", "useUser");
                crit.add(Restrictions.in("useUser.id", ids));
            }
            if(!StringUtils.isEmpty(queryBean.getFileName())){
                List<UploadFileEntity> list = uploadFileManager.getAllFilesByName(queryBean.getFileName());
                List<Long> ids = new ArrayList<Long>();
                for(UploadFileEntity uploadFileEntity :list){
                    ids.add(uploadFileEntity.getId());
                }
                // Same join-and-id pattern as the use-user filter, applied to the form's uploaded
                // files.
                crit.createAlias("uploadedFiles", "uploadedFile");
                crit.add(Restrictions.in("uploadedFile.id", ids));
            }
        }
        crit.add(Restrictions.eq("active",true));
        crit.addOrder(Order.desc("updateTime"));
        return crit;
    }
    
    public Long countApplyForms(String userId) {
        return tDao.countApplyForms(userId);
    }
}
