/*
 * Static helpers for service-task extension fields: one evaluates an Activiti Expression against
 * the running execution and keeps only String results, and the other tests whether an output-type
 * code equals "2".
 */
package com.teltevik.datamanager.activiti.util;

import org.activiti.engine.delegate.DelegateExecution;
import org.activiti.engine.delegate.Expression;
import org.apache.commons.lang3.StringUtils;

/**
 * @description : 扩展属性帮助类
 *
 */
public final class ExtensionFieldUtils {

    private ExtensionFieldUtils() {
    }

    /**
     * @description :  得到表达式中的值
     */
    public static String getTextValue(final Expression expression, final DelegateExecution execution) {
        String result = null;
        if (expression != null) {
            Object obj = expression.getValue(execution);
            // Any non-String result, such as an Integer, gives null rather than its text form, and
            // so does a null expression.
            if (obj instanceof String) {
                result = (String) obj;
            }
        }
        return result;
    }

    /**
     * @description : 判断数据处理中的文件才处理类型是否覆盖新建
     */
    public static boolean isCreateNew(final String fileOutputTyps) {
        boolean isCreateNew = false;
        if (!StringUtils.isEmpty(fileOutputTyps)) {
            // Only the exact text "2" returns true; null, empty, " 2" or any other code gives
            // false.
            if (fileOutputTyps.equals("2")) {
                isCreateNew = true;
            }
        }
        return isCreateNew;
    }
}
