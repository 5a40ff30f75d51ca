/*
 * Maps workflow node ids to Chinese display names. A static block fills the public HashMap
 * taskIdNameMaps when the class is first initialized. getTaskNameById then finds an instance id's
 * name by case-insensitive substring matching against the keys, not by an exact key lookup. The
 * map is mutable and shared across the whole process, so any caller that adds or removes entries
 * changes what every later lookup returns.
 */
package com.teltevik.datamanager.applyform.constants;

import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;

/**
 * 存储工作流中的节点的ID和名字以及其他
 */
public final class TaskIdAndNames {
	/**
	 * This is a HashMap, so iteration does not follow insertion order. getTaskNameById takes the
	 * longest key that matches, so "decryptTask", which also contains "crypttask" once
	 * lower-cased, gives 脱敏.
	 */
	public static Map<String, String> taskIdNameMaps = new HashMap<>();
	/**
	 * 加密任务id
	 */
	public static final String CRYPT_TASK_ID = "cryptTask";
	/**
	 * 解密任务id
	 */
	public static final String DECRYPT_TASK_ID = "decryptTask";
	/**
	 * 清洗任务id
	 */
	public static final String CLEAN_TASK_ID = "cleanTask";
	/**
	 * TAG任务id
	 */
	public static final String TAG_TASK_ID = "tagTask";
	/**
	 * 压缩任务id
	 */
	public static final String COMPRESS_TASK_ID = "compressTask";
	/**
	 * 接受数据任务id
	 */
	public static final String RECEIVE_DATA_TASK_ID = "receivedatatask";

	/**
	 * 病毒查杀任务id
	 */
	public static final String VIRUS_KILL_TASK_ID = "viruskilltask";

	/**
	 * 草稿状态
	 */
	public static final String DRAFT_TASK_ID = "draftTask";
	/**
	 * 重新申请
	 */
	public static final String APPLY_AGAIN_TASK_ID = "applyAgainTask";
	/**
	 * 用户审批用户
	 */
	public static final String USER_APPROVE_TASK_ID = "userApproveTask";
	/**
	 * 上传任务
	 */
	public static final String UPLOAD_TASK_ID = "uploadTask";
	/**
	 * 下载任务
	 */
	public static final String DOWNLOAD_TASK_ID = "downloadTask";
	/**
	 * 删除任务
	 */
	public static final String DELETE_TASK_ID = "deleteTask";
	/**
	 * 任务流程顺利完成
	 */
	public static final String NORMAL_FINISH_TASK_ID = "taskNormalFinish";
	/**
	 * 这是申请被取消时的workflowtasks表的id
	 */
	public static final String APPLY_CANCEL_ID = "applyCanceled";
	/**
	 * 开始任务id
	 */
	public static final String START_TASK_ID = "startTask";
	/**
	 * 脱敏任务id
	 */
	public static final String DESENSITIZER_TASK_ID = "desensitizerTask";
	/**
	 * 流程异常终止
	 */
	public static final String ERROR_FINISH_TASK_ID = "taskerrorfinish";

	/**
	 * 审批通过
	 */
	public static final String REVIEW_ACCESS_TASK_ID = "reviewaccept";
	/**
	 * 审批不通过
	 */
	public static final String REVIEW_REJECT_TASK_ID = "reviewreject";

	/**
	 * 敏感信息检查任务
	 */
	public static final String SENSITIVE_DATA_CHECK_TASK_ID = "sensitivedatachecktask";
	/**
	 * 病毒查杀结束处理节点
	 */
	public static final String VIRUS_END_TASK_ID = "viruskillendprocess";

	/**
	 * 工单推送节点
	 */
	public static final String PUSH_FORM = "pushform";

	/**
	 * Non-static inner class, so creating one needs an enclosing TaskIdAndNames instance; it is a
	 * plain id and name pair with package-private fields.
	 */
	public class TaskIdName{
		String id;
		String name;

		public String getId() {
			return id;
		}

		public void setId(final String id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(final String name) {
			this.name = name;
		}
	}

	static {
		// Not every id constant gets an entry: startTask, downloadTask and viruskilltask have
		// none, so an id that contains only one of those returns an empty string. Both decryptTask
		// and desensitizerTask map to 脱敏.
		taskIdNameMaps.put(DRAFT_TASK_ID, "草稿");
		taskIdNameMaps.put(APPLY_AGAIN_TASK_ID, "重新申请");
		taskIdNameMaps.put(USER_APPROVE_TASK_ID, "等待评审");
		taskIdNameMaps.put(UPLOAD_TASK_ID, "等待上传");
		taskIdNameMaps.put(DELETE_TASK_ID, "被删除");
		taskIdNameMaps.put(NORMAL_FINISH_TASK_ID, "审批通过,流程结束");
        taskIdNameMaps.put(APPLY_CANCEL_ID, "用户取消申请");
        taskIdNameMaps.put(COMPRESS_TASK_ID, "压缩");
        taskIdNameMaps.put(TAG_TASK_ID, "TAG");
        taskIdNameMaps.put(CLEAN_TASK_ID, "清洗");
        taskIdNameMaps.put(CRYPT_TASK_ID, "加密");
        taskIdNameMaps.put(DECRYPT_TASK_ID, "脱敏");
        taskIdNameMaps.put(ERROR_FINISH_TASK_ID, "流程异常终止");

        taskIdNameMaps.put(REVIEW_ACCESS_TASK_ID, "审批通过");
        taskIdNameMaps.put(REVIEW_REJECT_TASK_ID, "审批不通过");
		taskIdNameMaps.put(RECEIVE_DATA_TASK_ID, "接收数据模块");
		taskIdNameMaps.put(SENSITIVE_DATA_CHECK_TASK_ID, "敏感信息检查");
		taskIdNameMaps.put(VIRUS_END_TASK_ID, "发现病毒，流程终止");
		taskIdNameMaps.put(DESENSITIZER_TASK_ID, "脱敏");
		taskIdNameMaps.put(PUSH_FORM,"工单推送");
	}



	/**
	 * 通过taskid 得到任务名称
	 */
	public static String getTaskNameById(final String taskInstanceId) {
		// Starts empty so that the first matching key of any length wins; it stays empty when the
		// id is null, empty or matches no key.
		String matchedKey = "";
		if (!StringUtils.isEmpty(taskInstanceId)) {
			for (String key : taskIdNameMaps.keySet()) {
				// Keeps a key only if it occurs in the id, ignoring case, and is strictly longer
				// than the current best; of two equal-length matches, whichever the HashMap yields
				// first is kept. Example: "userApproveTask:42" contains "userapprovetask", which
				// gives 等待评审.
				if (taskInstanceId.toLowerCase().indexOf(key.toLowerCase()) > -1 && key.length() > matchedKey.length()) {
					matchedKey = key;
				}
			}
		}
		// An empty key means there was no match, so a null, empty or unmatched id gets an empty
		// string.
		return matchedKey.isEmpty() ? "" : taskIdNameMaps.get(matchedKey);
	}
}
