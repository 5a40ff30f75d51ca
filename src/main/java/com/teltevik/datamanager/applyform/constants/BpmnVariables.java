/*
 * Non-instantiable holder of string names for node settings, covering crypto, masking,
 * compression, cleaning, receiving, virus checks and sensitive-data checks. Every value is a
 * single lower-case word without separators. A name written elsewhere in another case or with
 * underscores is therefore a different string.
 */
package com.teltevik.datamanager.applyform.constants;

public final class BpmnVariables {

    /**
     * 加密的方式
     */
    public static final String CRYPT_METHOD = "cryptmethod";

    /**
     * 加密方法的参数
     */
    public static final String CRYPT_METHOD_ARGS = "cryptmethodargs";

    /**
     * 输入文件
     */
    public static final String INPUT_FILE = "inputfile";

    /**
     * 输出文件路径
     */
    public static final String OUTPUT_FILE = "outputfile";

    /**
     * 输出开关
     */
    public static final String OUTPUT_OPTION = "outputoption";


    /**
     * 脱敏方式
     */
    public static final String DESENSITIZER_NO = "desensitizerno";

    /**
     * 压缩类型
     */
    public static final String COMPRESS_DATA_METHOD = "compressdatamethod";

    /**
     * 数据清洗方法
     */
    public static final String CLEAN_CYCLE = "cleancycle";

    /**
     * 最终结果路径
     */
    public static final String RESULT_VALUE = "resultvalue";

    /**
     * 是否服务节点任务
     */
    public static final String IS_SERVER_TASK = "isservertask";

    /**
     * 是否删除输入文件
     */
    public static final String DELETE_OLD_FILE = "deleteoldfile";

    /**
     * 接收数据方式
     */
    public static final String RECEIVE_DATA_METHOD = "receivedatamethod";

    /**
     * 接收数据的系统
     */
    public static final String SYSTEM_NO = "systemno";

    public static final String PROTOCOL_OPTION = "protocoloption";

    /**
     * 病毒查杀方式
     */
    public static final String VIRUS_KILL_METHOD = "viruskillmethod";

    /**
     * 工作流执行位置
     */
    public static final String SERVICE_LOCATION = "servicelocation";

    /**
     *  敏感信息检查节点配置属性
     */

    public static final String DEAL_OPTION = "dealoption";

    /**
     * The Javadoc above DEAL_OPTION attaches to DEAL_OPTION and not to this line, so this constant
     * has no description of its own.
     */
    public static final String SENSITIVE_DATA_CHECK_METHOD = "sensitivedatacheckmethod";
    /**
     * 敏感字配置文件编号
     */
    public static final String KEYWORD_FILE_NO = "keywordfileno";


    /**
     * Private constructor: the class only serves its static constants.
     */
    private BpmnVariables() {
    }
}
