/*
 * Writes the start of an audit log entry for a user action, linked either to an apply form or to a
 * bleach script record. Both overloads fill the same fields from the current user context, the
 * HTTP session and the request's client IP, then save the entry and return it. End time and result
 * are not set here.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.UserContextBean;
import com.teltevik.datamanager.utility.IpaddressUtils;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.BleachScriptEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.manager.ApplyFormManager;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class UserActionMonitorService {
    
    @Autowired
    UserContextBean userContextBean;
    
    @Autowired
    SystemAuditLogEntityManager userActivityMonitorManager;

    @Autowired
    ApplyFormManager applyFormManager;
    
    /**
     * Any exception is caught and printed, and its message goes into the description; the entity
     * is still returned, unsaved if the failure came before the save.
     */
    public SystemAuditLogEntity recordUserAction(HttpServletRequest request, HttpSession session, ApplyFormEntity applyForm, int actionType){
        SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
        try{
            userActivityMonitor.setActionType(actionType);
            userActivityMonitor.setStartTime(new Date());
            userActivityMonitor.setUserId(userContextBean.getActivitiUser().getId());
            userActivityMonitor.setSessionId(session.getId());
            userActivityMonitor.setApplyForm(applyForm);
            userActivityMonitor.setIpAddress(IpaddressUtils.getIp(request));
            userActivityMonitorManager.save(userActivityMonitor);
        }catch(Exception ex){
            ex.printStackTrace();
            userActivityMonitor.setDescription(ex.getMessage()); 
        }
        return userActivityMonitor;
    }
   //清除文件记录日志
    public SystemAuditLogEntity recordUserAction(HttpServletRequest request, HttpSession session, BleachScriptEntity bleachScriptEntity, int actionType){
        SystemAuditLogEntity userActivityMonitor = new SystemAuditLogEntity();
        try{
            userActivityMonitor.setActionType(actionType);
            userActivityMonitor.setStartTime(new Date());
            userActivityMonitor.setUserId(userContextBean.getActivitiUser().getId());
            userActivityMonitor.setSessionId(session.getId());
            userActivityMonitor.setBleachScriptEntity(bleachScriptEntity);
            userActivityMonitor.setIpAddress(IpaddressUtils.getIp(request));
            userActivityMonitorManager.save(userActivityMonitor);
        }catch(Exception ex){
            ex.printStackTrace();
            userActivityMonitor.setDescription(ex.getMessage());
        }
        return userActivityMonitor;
    }
    
}
