/*
 * Runs a bleach script's shell command against its uploaded file on a thread pool and records each
 * run in the system audit log. execute queues a BleachThread and returns at once. The thread takes
 * a lock shared by every run of the same script id, so runs of one script execute one after
 * another while different scripts can run side by side. While a run holds its lock, its id sits in
 * runningProcess, which isRunning reads.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.UserContextBean;
import com.teltevik.datamanager.utility.IpaddressUtils;
import com.teltevik.datamanager.workflow.persistence.entity.BleachScriptEntity;
import com.teltevik.datamanager.workflow.persistence.entity.SystemAuditLogEntity;
import com.teltevik.datamanager.workflow.persistence.manager.SystemAuditLogEntityManager;

import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.concurrent.ThreadPoolTaskExecutor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class BleachScriptService {
    @Autowired
    ThreadPoolTaskExecutor threadPoolTaskExecutor;
    @Autowired
    ShellScriptService shellScriptService;
    @Autowired
    SystemAuditLogEntityManager systemAuditLogEntityManager;
    @Autowired
    UserContextBean userContextBean;

    /**
     * Shared by all threads; it holds an id only while that script's command is executing, not
     * while the run is queued or waiting for the lock.
     */
    static Set<Long> runningProcess = Collections.synchronizedSet(new LinkedHashSet<>());
    // one lock per script id, whichever entity instance carries it
    static ConcurrentMap<Long, Object> scriptLocks = new ConcurrentHashMap<>();

    @Transactional
    public void execute(BleachScriptEntity bleachScriptEntity) {
        // The user id is read here on the calling thread and handed to the worker, which writes it
        // into the audit record.
        threadPoolTaskExecutor.execute(new BleachThread(bleachScriptEntity,userContextBean.getActivitiUser().getId()));
    }
    private class BleachThread implements Runnable{
        BleachScriptEntity bleachScriptEntity;
        String userId;
        public BleachThread(BleachScriptEntity bleachScriptEntity,String userId){
            this.bleachScriptEntity = bleachScriptEntity;
            this.userId = userId;
        }
        @Override
        public void  run(){
            // computeIfAbsent returns the same lock object for equal ids, so two runs of one
            // script never overlap.
            synchronized (scriptLocks.computeIfAbsent(bleachScriptEntity.getId(), id -> new Object())){
                SystemAuditLogEntity systemAuditLogEntity = new SystemAuditLogEntity();
                try {
                    runningProcess.add(bleachScriptEntity.getId());
                    systemAuditLogEntity.setBleachScriptEntity(bleachScriptEntity);
                    systemAuditLogEntity.setUserId(userId);
                    systemAuditLogEntity.setActionType(SystemAuditLogEntity.RUN_BLEACH_DATA);
                    systemAuditLogEntity.setBusinessKey(String.valueOf(bleachScriptEntity.getId()));
                    systemAuditLogEntity.setIpAddress(IpaddressUtils.getServerIp());
                    systemAuditLogEntity.setStartTime(new Date());
                    // The command line is the script command, one space, then the stored file
                    // path; the command's output becomes the log description.
                    String response = shellScriptService.executeCommand(bleachScriptEntity.getCommand() + " " + bleachScriptEntity.getUploadFileEntity().getRealStorePath());
                    systemAuditLogEntity.setDescription(response);
                }catch (Exception ex){
                    systemAuditLogEntity.setResult(SystemAuditLogEntity.FAIL);
                    ex.printStackTrace();
                    systemAuditLogEntity.setDescription(ex.getMessage());
                    systemAuditLogEntity.setResultDesc(ex.getMessage());
                }finally {
                    runningProcess.remove(bleachScriptEntity.getId());
                    systemAuditLogEntity.setEndTime(new Date());
                    systemAuditLogEntityManager.save(systemAuditLogEntity);
                }
            }
        }

    }
    public static boolean isRunning(Long id){
        return runningProcess.contains(id);
    }
}
