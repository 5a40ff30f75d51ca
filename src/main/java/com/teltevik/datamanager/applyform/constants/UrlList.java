/*
 * Gathers string constants in the form of Spring MVC view names. A value starting with redirect:
 * makes Spring MVC answer with an HTTP redirect to the path after the prefix, so the browser sends
 * a new request to that path. The others, such as pages/applyList, are template names that the
 * configured view resolver renders within the current request. Most list pages have both forms
 * here, for example REDIRECT_SYSTEMCONFIG_LIST and SYSTEMCONFIG_LIST. REDIRECT_LOGIN_IN_PAGE also
 * passes the query parameter timeout=true to the login path.
 */
package com.teltevik.datamanager.applyform.constants;

/**
 * Final, with a private constructor at its end, so the class is neither extended nor instantiated.
 * Its constants are compile-time values inlined into every class that uses them, so editing a path
 * means recompiling those classes.
 */
public final class UrlList {
	/**
	 * 将重定向定向至撰写申请单的页面
	 */
	public static final String REDIRECT_APPLY_PAGE = "redirect:/datamanager/applyform/apply";

	/**
	 * 将重定向定向至申请单列表
	 */
	public static final String REDIRECT_APPLY_LIST = "redirect:/datamanager/applyform/list";

	/**
	 * 将重定向定向至正在运行的工作流页面
	 */
	public static final String REDIRECT_TASK_LIST_PAGE = "redirect:/datamanager/applyform/list/running";

	/**
	 * 将重定向定向至已经完成的任务列表
	 */
	public static final String REDIRECT_TASK_FINISH_PAGE = "redirect:/datamanager/applyform/list/finish";

	/**
	 * 重定向到登录页面
	 */
	public static final String REDIRECT_LOGIN_IN_PAGE = "redirect:/login?timeout=true";

	/**
	 * 将重定向定向至可以查看或者修改的页面
	 */
	public static final String REDIRECT_VIEW_MODIFY_PAGE = "redirect:/datamanager/applyform/viewOrModify";

	/**
	 * 重定向到流程列表
	 */
	public static final String REDIRECT_BUSINESS_PROCESS_LIST = "redirect:/businessprocess/list";

	/**
	 * 重定向到数据交换工作流分组列表
	 */
	public static final String REDIRECT_DATA_TRANSFER_WORKFLOW_GROUP_LIST = "redirect:/dataTransferWorkflowGroup/list";

	/**
	 * Has no description; as a plain template name it is rendered in place, so the browser address
	 * stays that of the request that produced it.
	 */
	public static final String REVIEW_LIST_PAGE = "pages/reviewList";


	/**
	 * 定义跳转至申请列表页面
	 */
	public static final String TASK_LIST_PAGE = "pages/applyList";

	/**
	 * 定义跳转至申请页面
	 */
	public static final String TASK_APPLY_PAGE = "pages/apply";

	/**
	 * 定义跳转到申请完成页面
	 */
	public static final String FINISH_LIST_PAGE = "pages/applyFinishList";

	/**
	 * 定义跳转到下载列表页面
	 */
	public static final String DOWNLOAD_LIST_PAGE = "pages/applyDownloadList";


	/**
	 * 定义跳转到下载页面
	 */
	public static final String DOWNLOAD_PAGE = "pages/applyDownload";

	/**
	 * 定义跳转至密码更改页面
	 */
	public static final String PASSWORD_CHANGE_LIST = "pages/user-password-change";

	/**
	 * 定义跳转至密码更改页面
	 */
	public static final String REDIRECT_PASSWORD_CHANGE_LIST = "redirect:/datamanager/usermanagement/changepassword";

	/**
	 * 环境列表页面
	 */
	public static final String ENVIRONMENT_LIST = "pages/environment-list";
	/**
	 * 系统配置列表页面
	 */
	public static final String SYSTEMCONFIG_LIST = "pages/systemconfig-list";

	/**
	 * 重定向到系统配置
	 */
	public static final String REDIRECT_SYSTEMCONFIG_LIST = "redirect:/systemconfig/list";

	/**
	 * 加载编辑系统配置
	 */
	public static final String SYSTEMCONFIG_NEW = "pages/systemconfig-addedit";

	/**
	 * 重定向到新增系统配置
	 */
	public static final String REDIRECT_SYSTEMCONFIG_NEW = "redirect:/systemconfig/new";

	/**
	 * 重定向到环境列表页面
	 */
	public static final String REDIRECT_ENVIRONMENT_LIST = "redirect:/management/environment/list";

	/**
	 * 重定向到增加环境页面
	 */
	public static final String REDIRECT_ENVIRONMENT_NEW = "redirect:/management/environment/new";
	/**
	 * Template counterpart of REDIRECT_ENVIRONMENT_NEW. Returning the redirect makes the browser
	 * request /management/environment/new afresh, while returning this name renders the add/edit
	 * template directly without a second request.
	 */
	public static final String ENVIRONMENT_NEW = "pages/environment-addedit";

	/**
	 * 加载部门列表首页
	 */
	public static final String DEPARTMENT_LIST = "pages/department-tree";

	/**
	 * 加载部门表单
	 */
	public static final String DEPARTMENT_NEW = "pages/department-addedit";


	/**
	 * 重定向至添加部门表单页
	 */
	public static final String REDIRECT_DEPARTMENT_NEW = "redirect:/management/department/new";


	/**
	 * 返回部门列表页
	 */
	public static final String REDIRECT_DEPARTMENT_LIST = "redirect:/management/department/list";


	/**
	 * 加载用户列表首页
	 */
	public static final String USERLIST_PAGE = "pages/user-list";


	/**
	 * 重定向至用户列表首页
	 */
	public static final String REDIRECT_USER_LIST = "redirect:/management/identity/user/list";

	/**
	 * 重定向至角色列表首页
	 */
	public static final String REDIRECT_USER_ROLE_LIST = "redirect:/management/identity/group/list";
	/**
	 * 角色列表首页
	 */
	public static final String USER_ROLE_LIST = "pages/group-list";

	/**
	 * 流程列表
	 */
	public static final String BUSINESS_PROCESS_LIST = "pages/businessprocess-list";

	/**
	 * 添加流程
	 */
	public static final String BUSINESS_PROCESS_ADD = "pages/businessprocess-addedit";
	/**
	 * 数据交换主页
	 */
	public static final String WORKFLOW_LIST = "pages/datatransferworkflow-list";
	/**
	 * 数据交换工作流配置
	 */
	public static final String WORKFLOW_ADD = "pages/datatransferworkflow-addedit";
	/**
	 * 工作流变量列表
	 */
	public static final String WORKFLOW_VARIABLE_LSIT = "pages/workflowvariable-list";

	/**
	 * 添加用户
	 */
	public static final String USER_NEW = "pages/user-addedit";

	/**
	 * 用户信息列表
	 */
	public static final String MESSAGE_LIST = "pages/messageList";
	/**
	 * 用户查看信息
	 */
	public static final String MESSAGE_VIEW = "pages/message-view";

	/**
	 * 重定向用户信息列表
	 */
	public static final String REDIRECT_MESSAGE_LIST = "redirect:/myMessages/list";


	/**
	 * Template name with no redirect counterpart in this class, so it can only be rendered in
	 * place.
	 */
	public static final String EXPORT_STATUS = "pages/exportstatus";

	/**
	 * 系统消息添加和编辑
	 */
	public static final String BROADCAST_MESSAGE_ADD_EDIT = "pages/broadcastmessage-addedit";
	/**
	 * 系统消息查看
	 */
	public static final String BROADCAST_MESSAGE_VIEW = "pages/broadcastmessage-view";
	/**
	 * 系统消息列表
	 */
	public static final String BROADCAST_MESSAGE_LIST = "pages/broadcastmessage-list";
	/**
	 * 重定向系统消息
	 */
	public static final String REDIRECT_BROADCAST_MESSAGE_LIST = "redirect:/broadcastmessage/list";


	/**
	 * 定义工具列表
	 */
	public static final String SOFTWARE_LIST = "pages/software/software-list";

	/**
	 * 重定向系统工具管理
	 */
	public static final String REDIRECT_SOFTWARE_LIST = "redirect:/softwares/list";
	/**
	 * 定义工具添加和编辑
	 */
	public static final String SOFTWARE_ADD_EDIT = "pages/software/software-addedit";
	/**
	 * 定义工具展现的列表
	 */
	public static final String SOFTWARE_GALLERY_LIST = "pages/software/software-gallery-view";

	/**
	 * 管理员申请单列表页
	 */
	public static final String ADMIN_APPLY_LIST = "pages/admin/adminApplyList";
	/**
	 * 管理员申请单详情页
	 */
	public static final String ADMIN_APPLY_DETAILS_TAB = "pages/admin/adminApplyTabView";

	/**
	 * Redirect to the list/all path, which sits beside the list, list/running and list/finish
	 * paths used by REDIRECT_APPLY_LIST, REDIRECT_TASK_LIST_PAGE and REDIRECT_TASK_FINISH_PAGE; it
	 * has no description of its own.
	 */
	public static final String REDIRECT_ADMIN_APPLY_LIST = "redirect:/datamanager/applyform/list/all";

	/**
	 * 用户组列表
	 */
	public static final String GROUP_LIST = "pages/admin/adminGroupList";

	/**
	 * 用户组新增页面
	 */
	public static final String GROUP_NEW = "pages/admin/adminGroup-addedit";

	/**
	 * 重定向用户组列表
	 */
	public static final String REDIRECT_GROUP_LIST = "redirect:/management/group/list";
	/**
	 * 权限列表
	 */

	public static final String PERMISSION_LIST = "pages/admin/adminPermissionList";
	/**
	 * 权限新增页面
	 */
	public static final String PERMISSION_NEW = "pages/admin/adminPermission-addedit";
	/**
	 * 重定向权限列表
	 */
	public static final String REDIRECT_PERMISSION_LIST = "redirect:/management/permission/list";

	/**
	 * 角色分配权限
	 */
	public static final String ROLE_EDIT = "pages/role-edit";
	/**
	 * 文件粉碎脚本列表
	 */

	public static final String BLEACH_SCRIPT_LIST = "pages/admin/adminBleachScriptList";

	/**
	 * 文件粉碎脚本新增
	 */

	public static final String BLEACH_SCRIPT_NEW = "pages/admin/adminBleachScript-addedit";


	/**
	 * 文件粉碎脚本重定向
	 */
	public static final String REDIRECT_BLEACH_SCRIPT_LIT = "redirect:/management/bleachscript/list";


	/**
	 * Template for bleach-script logs; unlike the script list, it has no redirect constant in this
	 * class.
	 */
	public static final String BLEACH_SCRIPT_LOG_LIST ="pages/admin/adminBleachScriptLogsList";

	/**
	 * System-log variant of the template above, in the same pages/admin folder; it also lacks a
	 * redirect constant.
	 */
	public static final String BLEACH_SCRIPT_SYS_LOG_LIST ="pages/admin/adminBleachScriptSysLogsList";
	/**
	 * Private and empty; the class holds nothing but static constants.
	 */
	private UrlList() {
	}
}
