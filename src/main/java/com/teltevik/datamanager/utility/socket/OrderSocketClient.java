/*
 * Talks to an external work-order service in two ways: XML request/reply messages over a socket
 * through ReturnMsgXmlClient, and a shell script that transfers files. orderPush drives the whole
 * flow. It zips every uploaded file of an apply form with one fresh random password and records
 * each archive and its password in a FileAuditEntity. It then repoints the UploadFileEntity at the
 * archive and runs the script via filesPush; only if the script exits with 0 does it report the
 * file names through addWorkOrderFiles. Each public method calls setConfig first, which refreshes
 * ip, port and shpath and replaces the shared clent used by the two message methods.
 */
package com.teltevik.datamanager.utility.socket;

import com.teltevik.datamanager.common.Constants;
import com.teltevik.datamanager.utility.PasswordGenerator;
import com.teltevik.datamanager.utility.ZipUtils;
import com.teltevik.datamanager.workflow.persistence.entity.ApplyFormEntity;
import com.teltevik.datamanager.workflow.persistence.entity.FileAuditEntity;
import com.teltevik.datamanager.workflow.persistence.entity.UploadFileEntity;
import com.teltevik.datamanager.workflow.persistence.manager.FileAuditEntityManager;
import com.teltevik.datamanager.workflow.persistence.manager.UploadFileManager;
import com.teltevik.datamanager.workflow.service.SystemConfigService;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class OrderSocketClient {
    private Logger logger = LoggerFactory.getLogger(this.getClass());

    /**
     * Socket client shared by searchWorkOrder and addWorkOrderFiles; it is null until setConfig
     * runs and is replaced by a new instance on every setConfig call.
     */
    private ReturnMsgXmlClient clent;

    /**
     * Property defaults for the server address and script path. setConfig overwrites these fields
     * in place with values from SystemConfigService, so once a setting has overridden one,
     * clearing that setting later keeps the overriding value rather than the property.
     */
    @Value("#{APP_PROPERTIES['Order_ip']}")
    String ip;

    @Value("#{APP_PROPERTIES['Order_port']}")
    String port;

    @Value("#{APP_PROPERTIES['shpath']}")
    String shpath;

    @Autowired
    SystemConfigService systemConfigService;
    @Autowired
    FileAuditEntityManager fileAuditEntityManager;
    @Autowired
    UploadFileManager uploadFileManager;

    /**
     * Re-reads the three settings on every call so changes in SystemConfigService apply to the
     * next request; a null or empty setting keeps the current field value. Integer.valueOf throws
     * NumberFormatException if the resulting port is not numeric, before any request is built or
     * sent.
     */
    public void setConfig() {
        if (systemConfigService.getConfiguredValue(Constants.SYS_CONFIG_OUT_ORDER_IP) != null && !systemConfigService.getConfiguredValue(Constants.SYS_CONFIG_OUT_ORDER_IP).isEmpty()) {
            ip = systemConfigService.getConfiguredValue(Constants.SYS_CONFIG_OUT_ORDER_IP);
        }
        if (systemConfigService.getConfiguredValue(Constants.SYS_CONFIG_OUT_ORDER_PORT) != null && !systemConfigService.getConfiguredValue(Constants.SYS_CONFIG_OUT_ORDER_PORT).isEmpty()) {
            port = systemConfigService.getConfiguredValue(Constants.SYS_CONFIG_OUT_ORDER_PORT);
        }
        if (systemConfigService.getConfiguredValue(Constants.SYS_CONFIG_OUT_ORDER_SHELL) != null && !systemConfigService.getConfiguredValue(Constants.SYS_CONFIG_OUT_ORDER_SHELL).isEmpty()) {
            shpath = systemConfigService.getConfiguredValue(Constants.SYS_CONFIG_OUT_ORDER_SHELL);
        }
        clent = new ReturnMsgXmlClient(ip, Integer.valueOf(port));
    }

    /**
     * 根据派单编号判断工单是否存在   boolean
     *
     * @param orderNo
     * @param password
     * @return
     * @throws Exception
     */
    public boolean searchWorkOrder(String orderNo, String password) throws Exception {
        // Must run before clent is used, because setConfig is what creates it.
        setConfig();
        EsbBuildPack esbpack = new EsbBuildPack();

        Map<String, Object> SenddataMap = new HashMap<String, Object>();
        Map<String, Object> sysHeaderDataMap = new HashMap<String, Object>();
        Map<String, Object> bodydataMap = new HashMap<String, Object>();

// 以下为报文头
        sysHeaderDataMap.put("SERVICE_CODE", "SVR_ITSM");        // 服务代码
        sysHeaderDataMap.put("TRAN_MODE", "ONLINE");            // 交易模式
        sysHeaderDataMap.put("SOURCE_TYPE", "IT");                // 渠道
        SimpleDateFormat datedf = new SimpleDateFormat("yyyyMMdd");
        sysHeaderDataMap.put("TRAN_DATE", datedf.format(new Date()));                // 交易日期
        SimpleDateFormat timedf = new SimpleDateFormat("HHmmss");
        sysHeaderDataMap.put("TRAN_TIMESTAMP", timedf.format(new Date()));                // 交易时间
        sysHeaderDataMap.put("USER_LANG", "CHINESE");                // 语言
        sysHeaderDataMap.put("PROGRAM_ID", "1001");                // 发送方编号
        sysHeaderDataMap.put("MESSAGE_TYPE", "ITSM");                // 消息体编号
        sysHeaderDataMap.put("MESSAGE_CODE", "1001");                // 接口代码

        SenddataMap.put("sys-header", sysHeaderDataMap);    //报文头部客户信息

// 以下为报文体
        bodydataMap = new HashMap<String, Object>();
        // The body carries the ticket number and the password; the header PROGRAM_ID and
        // MESSAGE_CODE value 1001 is what separates this request from the 1002 request in
        // addWorkOrderFiles.
        bodydataMap.put("TICKETID", orderNo);    //派单单号
        bodydataMap.put("PASSWORD", password);    //密码
        SenddataMap.put("body", bodydataMap);    //报文体

// 封装XML
        String xml = esbpack.buildPack(SenddataMap);

        //向服务器请求信息
        String ret = this.clent.getResponseText(xml);

        //解析XML
        MaximoEsbParse esbParse = MaximoEsbParse.newInstance();
        Map<String, Object> retMap = new HashMap<String, Object>();
        try {
            // Fills retMap from the reply XML. Any parse failure is logged and rethrown as
            // RuntimeException, so an unreadable reply never comes back as a plain false.
            esbParse.ParseXmlString(ret, retMap);
        } catch (Exception e) {
            e.printStackTrace();
            // 打印错误日志
            logger.error("工单查询接口调用失败");
            logger.error(e.getMessage());
            throw new RuntimeException("工单查询接口调用失败");
        }
        System.out.println("======返回结果======" + retMap.get("RET_STATUS"));
        // 非空验证 (报文成功，并附带返回信息)
        boolean flag = false;
        // Only a RET_STATUS exactly equal to "S" yields true; a missing status or any other value
        // yields false.
        if (retMap.get("RET_STATUS") != null) {
            flag = ("S".equals(retMap.get("RET_STATUS")));
        }
        return flag;
    }

    /**
     * 增加工单附件信息 - 进行工单对应的附件的推送
     *
     * @param orderNo
     * @param attachmentNames
     * @param realAttachmentNames
     * @param userId
     * @return
     * @throws Exception
     */
    public boolean addWorkOrderFiles(String orderNo, String attachmentNames, String realAttachmentNames, String userId) throws Exception {
        // Follows the same request/reply pattern as searchWorkOrder, but with header codes 1002
        // and a body listing the attachments. A parse failure is rethrown as RuntimeException, and
        // only RET_STATUS "S" returns true.
        setConfig();
        EsbBuildPack esbpack = new EsbBuildPack();

        Map<String, Object> SenddataMap = new HashMap<String, Object>();
        Map<String, Object> sysHeaderDataMap = new HashMap<String, Object>();
        Map<String, Object> bodydataMap = new HashMap<String, Object>();

// 以下为报文头
        esbpack = new EsbBuildPack();

        SenddataMap = new HashMap<String, Object>();

        sysHeaderDataMap = new HashMap<String, Object>();
        sysHeaderDataMap.put("SERVICE_CODE", "SVR_ITSM");        // 服务代码
        sysHeaderDataMap.put("TRAN_MODE", "ONLINE");            // 交易模式
        sysHeaderDataMap.put("SOURCE_TYPE", "IT");                // 渠道
        SimpleDateFormat datedf = new SimpleDateFormat("yyyyMMdd");
        sysHeaderDataMap.put("TRAN_DATE", datedf.format(new Date()));                // 交易日期
        SimpleDateFormat timedf = new SimpleDateFormat("HHmmss");
        sysHeaderDataMap.put("TRAN_TIMESTAMP", timedf.format(new Date()));                // 交易时间
        sysHeaderDataMap.put("USER_LANG", "CHINESE");                // 语言
        sysHeaderDataMap.put("PROGRAM_ID", "1002");                // 发送方编号
        sysHeaderDataMap.put("MESSAGE_TYPE", "ITSM");                // 消息体编号
        sysHeaderDataMap.put("MESSAGE_CODE", "1002");                // 接口代码

        SenddataMap.put("sys-header", sysHeaderDataMap);    //报文头部客户信息

// 以下为报文体
        bodydataMap = new HashMap<String, Object>();
        bodydataMap.put("TICKETID", orderNo);    //派单单号
        // FJNAME and FJURL are the pipe-separated lists built by orderPush in the same file order,
        // for example "a.txt.zip|b.txt.zip" and the matching timestamped storage names.
        bodydataMap.put("FJNAME", attachmentNames);    //文件名称
        bodydataMap.put("FJURL", realAttachmentNames);        //带时间戳的文件存储名称
        SenddataMap.put("body", bodydataMap);    //报文体
        // Added after bodydataMap was put into SenddataMap; it still reaches the XML because
        // SenddataMap holds the same map object and buildPack runs afterwards.
        bodydataMap.put("NAME", userId);

// 封装XML
        String xml = esbpack.buildPack(SenddataMap);

        //向服务器请求信息
        String ret = this.clent.getResponseText(xml);

        //解析XML
        MaximoEsbParse esbParse = MaximoEsbParse.newInstance();
        Map<String, Object> retMap = new HashMap<String, Object>();
        try {
            esbParse.ParseXmlString(ret, retMap);
        } catch (Exception e) {
            e.printStackTrace();
            // 打印错误日志
            logger.error("工单推送数据接口调用失败");
            logger.error(e.getMessage());
            throw new RuntimeException("工单推送数据接口调用失败");
        }
        System.out.println("======返回结果======" + retMap.get("RET_STATUS"));
        // 非空验证 (报文成功，并附带返回信息)
        boolean flag = false;
        if (retMap.get("RET_STATUS") != null) {
            flag = ("S".equals(retMap.get("RET_STATUS")));
        }
        return flag;
    }

    /**
     * 文件推送动作
     *
     * @param orderNo
     * @param attachmentPaths
     * @return
     */
    private boolean filesPush(String orderNo, String attachmentPaths, String timestamp, String password, String applyUserId) {
        // 调用脚本的参数： $1 ORDERNO , $2 所有的附件路径(新路径), $3 时间戳, $4 压缩密码, $5 申请人
        Process process = null;
        // Stays false unless the script runs to completion with exit code 0.
        boolean flag = false;
        try {
            // The array form of exec runs no shell and passes each element as its own argument, so
            // the values go unquoted.
            String[] cmd = new String[]{
                    shpath,
                    orderNo,
                    attachmentPaths,
                    timestamp,
                    password,
                    applyUserId
            };
            // exec starts the script and returns at once; waitFor below blocks until the script
            // ends.
            process = Runtime.getRuntime().exec(cmd);
            // 日志中隐藏密码
            String[] logCmd = Arrays.copyOf(cmd, cmd.length);
            // Index 4 of cmd is the password, so the copy masks exactly that argument; reordering
            // cmd means moving this index too.
            logCmd[4] = "******";
            logger.info("文件推送脚本执行:" + Arrays.toString(logCmd));
            int exitCode = process.waitFor();
            logger.info("文件推送脚本执行返回值 exitCode：" + exitCode);
            if (exitCode != 0) {
                flag = false;
            } else {
                flag = true;
            }
        } catch (IOException e) {
            // An IOException from exec, for example when shpath does not exist or cannot be run,
            // aborts the push with a RuntimeException instead of returning false.
            logger.error("工单传输脚本" + shpath + "不存在");
            e.printStackTrace();
            throw new RuntimeException("工单传输脚本" + shpath + "不存在");
        } catch (InterruptedException e) {
            // An interrupted wait is only printed; flag keeps false because waitFor threw before
            // any assignment.
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * 推送动作
     *
     * @param applyFormEntity
     * @return
     */
    public boolean orderPush(ApplyFormEntity applyFormEntity) throws Exception {
        setConfig();
        boolean flag = false;

        String orderNo = applyFormEntity.getOutsideOrderNumber();
        String attachmentNames = "";
        String realAttachmentNames = "";
        String attachmentPaths = "";
        // One timestamp and one random password serve every file of this push and are also passed
        // to the script, so all archives share the same password.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        String password = PasswordGenerator.getRandomPassword();
        //获取文件名 和 文件路径，并将文件加密压缩
        for (UploadFileEntity file : applyFormEntity.getUploadedFiles()) {
            attachmentNames += file.getFileName() + ".zip" + "|";
            // Inserts _ and the timestamp before every dot of the name: with timestamp T, "a.txt"
            // becomes "a_T.txt.zip" and "a.b.txt" becomes "a_T.b_T.txt.zip".
            realAttachmentNames += file.getFileName().replace(".", "_" + timestamp + ".") + ".zip" + "|";
            // The archive path is the original store path plus ".zip"; this same path is later
            // added to attachmentPaths for the script.
            String newFileName = file.getRealStorePath() + ".zip";
            File outputFile = new File(newFileName);
            logger.debug("New file name:" + newFileName);
            ZipUtils.zip(file.getRealStorePath(), newFileName, password);
            // Only logged; a missing archive does not stop the loop.
            logger.debug("New file name is exists:" + outputFile.exists());
            file.setPassword(password);
            // 保存压缩文件及其密码的审计记录
            FileAuditEntity fileAuditEntity = new FileAuditEntity();
            fileAuditEntity.setFileName(outputFile.getName());
            fileAuditEntity.setFilePath(outputFile.getPath());
            fileAuditEntity.setRealLocation(outputFile.getAbsolutePath());
            fileAuditEntity.setCreateUserId("system");
            fileAuditEntity.setUploadFileEntity(file);
            fileAuditEntity.setFileDealMethod(FileAuditEntity.FileDealMethodEnum.ZIP_PASSWORD.getValue());

            // The archive password is stored in key1 as the platform-default bytes of the string,
            // with one audit row saved per file.
            fileAuditEntity.setKey1(password.getBytes());
            fileAuditEntityManager.save(fileAuditEntity);

            // After this save the upload record describes the archive rather than the original
            // file.
            file.setRealStorePath(outputFile.getAbsolutePath());
            file.setFileName(outputFile.getName());
            file.setFilePath(outputFile.getPath());
            uploadFileManager.saveUploadFile(file);

            attachmentPaths += newFileName + "|";
        }
        // Strips the trailing separator, so "a.zip|b.zip|" becomes "a.zip|b.zip"; with no uploaded
        // files all three lists stay empty.
        if (attachmentNames.length() > 0) {
            attachmentNames = attachmentNames.substring(0, attachmentNames.length() - 1);
        }
        if (realAttachmentNames.length() > 0) {
            realAttachmentNames = realAttachmentNames.substring(0, realAttachmentNames.length() - 1);
        }
        if (attachmentPaths.length() > 0) {
            attachmentPaths = attachmentPaths.substring(0, attachmentPaths.length() - 1);
        }

        logger.info("--------------工单推送开始-----------------------");
        logger.info("applyFormNo:" + applyFormEntity.getApplyNo());
        logger.info("orderNo:" + orderNo);
        logger.info("timestamp:" + timestamp);
        logger.info("attachmentNames:" + attachmentNames);
        logger.info("realAttachmentNames:" + realAttachmentNames);
        logger.info("attachmentPaths:" + attachmentPaths);
        // Without an outside order number, the files are still zipped and saved above, but nothing
        // is pushed and false is returned.
        if (orderNo != null && !"".equals(orderNo)) {
            //调用shell推送附件文件
            flag = filesPush(orderNo, attachmentPaths, timestamp, password, applyFormEntity.getApplyUser().getActivitiUserId());
            // The interface is called only after the script succeeds. A script failure returns
            // false, while an interface result other than "S" throws instead.
            if (flag) {
                //调用接口，推送附件信息
                flag = addWorkOrderFiles(orderNo, attachmentNames, realAttachmentNames, applyFormEntity.getApplyUser().getActivitiUserId());
                if (!flag) {
                    throw new RuntimeException("接口返回：交易失败");
                }
            }
        }
        logger.info("--------------工单推送结束-----------------------");

        return flag;
    }
}
