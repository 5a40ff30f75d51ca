/*
 * Serializable holder for apply-form search criteria: every field starts null and is set through
 * plain getters and setters with no checks. When the bean is bound from a request, Spring's
 * formatting support parses the two Date fields from text in the yyyy-MM-dd HH:mm pattern. A field
 * left null is simply unset in the bean, and the bean never checks that the from date comes before
 * the end date.
 */
package com.teltevik.datamanager.applyform.bean;

import java.io.Serializable;
import java.util.Date;

import org.springframework.format.annotation.DateTimeFormat;

/**
 * 查询的实体类
 */
public class QueryApplyBean implements Serializable {
    /**
     * Fixed serialization id; changing it makes previously serialized instances fail to
     * deserialize.
     */
    private static final long serialVersionUID = -4809242724970107372L;
    private String applyNo;
    private String usage;
    /**
     * Text without the hour and minute part does not match this pattern, so binding such a value
     * fails.
     */
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date applyFromDate;
    @DateTimeFormat(pattern = "yyyy-MM-dd HH:mm")
    private Date applyEndDate;
    private String taskStatusId;
    private String applyUser;
    private String useUser;
    private String fileName;

    public String getApplyNo() {
        return applyNo;
    }

    public void setApplyNo(String applyNo) {
        this.applyNo = applyNo;
    }

    public String getUsage() {
        return usage;
    }

    public void setUsage(String usage) {
        this.usage = usage;
    }

    public Date getApplyFromDate() {
        return applyFromDate;
    }

    public void setApplyFromDate(Date applyFromDate) {
        this.applyFromDate = applyFromDate;
    }

    public Date getApplyEndDate() {
        return applyEndDate;
    }

    public void setApplyEndDate(Date applyEndDate) {
        this.applyEndDate = applyEndDate;
    }

    public String getTaskStatusId() {
        return taskStatusId;
    }

    public void setTaskStatusId(String taskStatusId) {
        this.taskStatusId = taskStatusId;
    }

    public String getApplyUser() {
        return applyUser;
    }

    public void setApplyUser(String applyUser) {
        this.applyUser = applyUser;
    }

    public String getUseUser() {
        return useUser;
    }

    public void setUseUser(final String useUser) {
        this.useUser = useUser;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(final String fileName) {
        this.fileName = fileName;
    }
}
