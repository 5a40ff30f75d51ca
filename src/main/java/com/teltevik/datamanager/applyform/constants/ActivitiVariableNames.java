/*
 * Non-instantiable holder of the string names for apply-form workflow variables. Each value is a
 * compile-time constant, so Java inlines it into every class that uses it. Changing a value
 * therefore means recompiling those classes, and a lookup under the new name will not see values
 * stored under the old one.
 */
package com.teltevik.datamanager.applyform.constants;

public final class ActivitiVariableNames {

    /**
     * 传入到工作流触发的业务类型
     */
    public static final String SERVICE_TYPE = "businessprocess_service_type";


    /**
     * 本次工作流是否用于大数据的重提功能用
     */
    public static final String IS_BIG_DATA = "isBigDataRestore";

    /**
     * Private, so the class is used only through its constants; it sits among the fields, but
     * member order has no effect here.
     */
    private ActivitiVariableNames() {
    }

    /**
     * 审批人用户的id,用于流程驳回的重新设置审批人
     */
    public static final String REVIEW_USERS = "reviewUsers";

    /**
     * 审批人所在组的id, 用于流程驳回的重新设置审批人组
     */
    public static final String REVIEW_GROUPS = "reviewUserGroups";

    /**
     * 当前任务的id
     */
    public static final String CURRENT_TASK_ID = "applyform_currenttaskid";
    /**
     * 上传是否完成的标识符
     */
    public static final String UPLOAD_FINISHED = "uploadFinished";
    /**
     * These four keys, like IS_ACTIVE below, are camelCase with no applyform_ prefix; spell them
     * exactly, since a name that differs only in case is a different string.
     */
    public static final String REAPPLY = "reApply";
    public static final String SUBMIT = "submit";
    public static final String TASK_EXECUTOR_USER_ID = "taskExecutorUserId";
    public static final String APPLY_USER_ID = "applyUserId";
    //到任务执行人
    public static final String APPLY_FORM_USE_USER_IDS = "applyFormUseUserIds";
    public static final String IS_ACTIVE = "isActive";


    //参与的任务执行人
    public static final String INVOLVED_USERS = "involvedUsers";
    //申请单业务ID,用于存储额外的流程数据
    public static final String APPLYFORM_BUSINESS_KEY = "applyform_business_key";
    //申请单号,用于存储额外的流程数据
    public static final String APPLYFORM_NO = "applyform_applyformno";
    //申请单开始日期和结束日期
    public static final String APPLYFORM_START_TIME = "applyform_applyformstarttime";
    /**
     * Pairs with APPLYFORM_START_TIME above, which shares its comment.
     */
    public static final String APPLYFORM_END_TIME = "applyform_applyformendtime";
    //输出文件入库结果
    public static final String FILE_OUTPUT_RESULT = "outputfileresult";

    /**
     * 表示该申请单是否需要审批
     */
    public static final String APPLYFORM_IS_DOWNLOAD_APPROVE = "applyform_downloadneedapprove";


    /**
     * 该申请单是否被用户取消
     */
    public static final String APPLYFORM_USER_CANCELLED = "applyform_user_cancelled";


    /**
     * 本次申请单上传文件的数据处理方式
     */
    public static final String APPLYFORM_DATA_PROCESS_METHODS = "applyform_data_process_method";

    /**
     * 本次工作流中最后一次工作流出现异常的信息
     */
    public static final String TASK_ERROR_MESSAGE = "task_error_message";


    /**
     * 本次申请的用途
     */
    public static final String APPLYFORM_USAGE = "applyform_usage";


    /**
     * 重新申请流程，这是需要设置该申请单的各个审批组的人员
     */
    public static final String APPLYFORM_APPROVE_GROUP_IDS = "applyform_approve_group_ids";

}
