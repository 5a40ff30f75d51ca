/*
 * Standalone check of the work-order lookup: it builds the 1001 header used by searchWorkOrder,
 * with only a fixed TICKETID in the body, then sends it through ReturnMsgXmlClient and prints the
 * parsed RET_STATUS.
 */
package com.teltevik.datamanager.utility.socket;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Socket的测试程序
 */
public class TestSearchWorkOrder {

    public static void main(String[] args) throws Exception {
        // Runs outside Spring, so no SystemConfigService setting or APP_PROPERTIES value is used.
        EsbBuildPack esbpack = new EsbBuildPack();

        Map<String, Object> SenddataMap = new HashMap<String, Object>();
        Map<String,Object> sysHeaderDataMap = new HashMap<String,Object>();
        Map<String, Object> bodydataMap = new HashMap<String, Object>();

// 以下为报文头
        esbpack = new EsbBuildPack();

        SenddataMap = new HashMap<String, Object>();

        sysHeaderDataMap = new HashMap<String, Object>();
        sysHeaderDataMap.put("SERVICE_CODE","SVR_ITSM");		// 服务代码
        sysHeaderDataMap.put("TRAN_MODE","ONLINE");			// 交易模式
        sysHeaderDataMap.put("SOURCE_TYPE","IT");				// 渠道
        SimpleDateFormat datedf = new SimpleDateFormat("yyyyMMdd");
        sysHeaderDataMap.put("TRAN_DATE",datedf.format(new Date()));				// 交易日期
        SimpleDateFormat timedf = new SimpleDateFormat("HHmmss");
        sysHeaderDataMap.put("TRAN_TIMESTAMP",timedf.format(new Date()));				// 交易时间
        sysHeaderDataMap.put("USER_LANG","CHINESE");				// 语言
        sysHeaderDataMap.put("PROGRAM_ID","1001");				// 发送方编号
        sysHeaderDataMap.put("MESSAGE_TYPE", "ITSM");				// 消息体编号
        sysHeaderDataMap.put("MESSAGE_CODE","1001");			// 接口代码

        SenddataMap.put("sys-header", sysHeaderDataMap);	//报文头部客户信息

// 以下为报文体
        bodydataMap = new HashMap<String, Object>();
        // The body carries no PASSWORD entry, unlike the request searchWorkOrder sends.
        bodydataMap.put("TICKETID", "EV15198");	//派单单号
        SenddataMap.put("body", bodydataMap);	//报文体

// 封装XML
        String xml = esbpack.buildPack(SenddataMap);

        //向服务器请求信息（地址取系统属性Order_ip和Order_port）
        ReturnMsgXmlClient clent = new ReturnMsgXmlClient(System.getProperty("Order_ip", "127.0.0.1"), Integer.getInteger("Order_port", 9897));
        // Integer.getInteger above falls back to 9897 when the Order_port property is absent or
        // not a valid integer.
        String ret = clent.getResponseText(xml);

        //解析XML
        MaximoEsbParse esbParse = MaximoEsbParse.newInstance();
        Map<String, Object> retMap = new HashMap<String, Object>();
        try {
            // A parse failure is only printed, so retMap may stay empty and the result line is
            // still printed.
            esbParse.ParseXmlString(ret, retMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // If RET_STATUS is missing from the reply, it prints as null.
        System.out.println("======返回结果======"+String.valueOf(retMap.get("RET_STATUS")));
    }
}
