/*
 * Checks a user name and password against an external login server over a plain TCP socket, with
 * host and port read from application properties. checkIn4A opens a new connection for each call
 * and sends one request line through sendRequest, which reads back one reply line. A reply other
 * than "1" becomes a LoginException, and socket errors are logged and rethrown.
 */
package com.teltevik.datamanager.workflow.service;

import com.teltevik.datamanager.workflow.persistence.exception.LoginException;
import com.teltevik.datamanager.workflow.persistence.manager.UserAccountManager;
import com.teltevik.modules.utils.BASE64;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;

import org.activiti.engine.IdentityService;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Service;

@Service
public class Login4AService {

	protected Logger logger = LoggerFactory.getLogger(getClass());
	
	private static final String SUCCESS="1";
	private static final String ERROR="0";
	
	@Value("#{APP_PROPERTIES['4A_ip']}")
    String ipAddress;
	
	@Value("#{APP_PROPERTIES['4A_port']}")
    String port;
	
    @Autowired
    IdentityService identityService;

    @Autowired
    UserAccountManager userAccountManager;
    
    
    public boolean checkIn4A(String username, String password) throws Exception {
    	String result=SUCCESS;
    	System.out.println("Connecting to " + ipAddress + " on port " + port);
    	// Integer.parseInt throws NumberFormatException for a non-numeric port, which is not an
    	// IOException and so is not handled by the catch below; try-with-resources closes the
    	// socket on every exit path.
    	try (Socket client = new Socket(ipAddress, Integer.parseInt(port))) {
	    	// 3*60*1000 = 180000 ms; a slower reply makes readLine throw SocketTimeoutException,
	    	// which the IOException catch logs and rethrows.
	    	client.setSoTimeout(3*60*1000);
	    	logger.info("登录验证连接SOCKET发送：交易码：1,用户名："+ username);
	    	// The request is code 1, the user name and BASE64.encryptBASE64 of the password,
	    	// separated by single spaces.
	    	result=sendRequest(client,"1 "+username+" "+BASE64.encryptBASE64(password));
	    	logger.info("登录验证连接SOCKET返回结果："+result);
	    	if(!SUCCESS.equals(result)){
	    		// no answer line at all is a failed login too
	    		String[] r=result==null?new String[0]:result.split(" ");
	    		// A reply such as "0 reason" splits into two tokens, and the second becomes the
	    		// exception message; a bare "0", or a reply with more spaces, gets the fixed
	    		// message.
	    		if(r.length==2){
	    			throw new LoginException(r[1]);
	    		}
	    		else{
	    			throw new LoginException("登录失败");
	    		}
	    	}
	    	return true;
    	}
       catch (IOException e) {
    	   logger.info("登录验证连接SOCKET失败：");
    	   e.printStackTrace();
    	   throw e;
       }
    }

    /**
     * 发送请求到服务器，并返回结果
     * @param sk
     * @param content
     * @throws Exception
     */
    public static String sendRequest(Socket sk,Object content) throws Exception{
        String line = null;
        OutputStream out = null;
        InputStream in = null;
        PrintWriter pw = null;
        InputStreamReader isr = null;
        BufferedReader buff = null;
        out = sk.getOutputStream();
        in = sk.getInputStream();
        pw = new PrintWriter(out);
        // The request is written in the platform default charset, while the reply is decoded as
        // GBK; readLine returns null if the server closes before sending a line.
        pw.println(content);
        pw.flush();
        // 接收服务器的相应
        isr = new InputStreamReader(in,"GBK");
        buff = new BufferedReader(isr);
        line = buff.readLine();
        return line;

    }


}
