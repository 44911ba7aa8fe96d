/*
 * Sends a form-encoded POST to an order endpoint on a background thread, extracts a status value
 * from the reply, and turns it into a user message and the static activated flag. It then hands
 * control back to the menu. Callers build the body with clearParams and then addParam, start the
 * request with start2, and read getResponseText once the menu's goToActivation callback runs.
 * Transport failures become placeholder replies "1" or "2", which go through the same parsing as
 * real replies.
 */
package com.dralatec.pub;

import java.io.DataOutputStream;
import java.io.InputStream;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;

import game.GameMenu;

public final class ActivationTask implements Runnable{
	// 定义变量,保存响应状态码,服务器响应内容,请求包的内容
		private int responseCode;
		private String responseText;
		private String requestBody;
		/**
		 * Keeps the raw reply so the catch-all failure message can still show it after
		 * responseText has been replaced.
		 */
		private String fre;	
		/**
		 * Static, so it outlives this task; only status 1300 or 1301 sets it true, and every other
		 * outcome sets it false.
		 */
		public static boolean activated=false;//游戏是否已经激活
		private GameMenu menu;
		public ActivationTask(GameMenu menu){			
			this.menu = menu;
		}
		/**
		 * Set true only by status 1301 and false only by 1300; other outcomes leave it unchanged.
		 */
		public boolean free;
		/**
		 * run executes on a new thread; because run is synchronized, two overlapping starts on one
		 * task run one after the other.
		 */
		public final void start2(){
				new Thread(this).start();
		}
		private static int parseStatus(String s) {
			return(Integer.valueOf(s));		
		}
		public synchronized void run() {			
			// 定义联网必须的变量
			HttpConnection http = null;
			DataOutputStream dos = null;
			InputStream is = null;
			// 清空服务器响应内容
			responseText ="";
			try {
				// 实例化HttpConnection
				String ip=System.getProperty("billing.host");
				// Falls back to a fixed host when the billing.host system property is absent.
				if (ip == null) ip="10.0.0.172:80";
				String url="http://"+ip+"/bizcontrol/OrderSingleGame";


				http = (HttpConnection) Connector.open(url);
				// 设置请求方式为POST
				http.setRequestMethod(HttpConnection.POST);
				// 设置post包头信息
				// 	                设置请求属性
				http.setRequestProperty("X-Online-Host", "billing.example");
				http.setRequestProperty("Accept", "*/*");
				// 为该属性指定为content-type

				http.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				// 设置REQUEST请求包的字节长度

				byte[] messageData = requestBody.toString().getBytes();
				http.setRequestProperty("Content-Length", Integer
						.toString(messageData.length));
				// 向服务器写数据
				// 获取写对象
				dos = http.openDataOutputStream();
				// 对象写入
				dos.write(messageData);
				// 关闭
				dos.close();

				// 获取返回状态码
				responseCode = http.getResponseCode();
				// 根据状态码进行处理
				if (responseCode == HttpConnection.HTTP_OK) {
					// 获取返回的流对象
					is = http.openInputStream();
					// 获取返回内容的长度
					int length = (int) http.getLength();
					// 解析服务器响应的内容
					if (length > 0) {
						// 创建响应字节数组
						byte[] responseData = new byte[length];
						// 读取输入流对象
						is.read(responseData);
						// Only a positive Content-Length is read; a reply without one leaves
						// responseText empty, which then fails parsing below.
						responseText = new String(responseData);
					}
				} else {
					// The placeholders "1" and "2" contain no "status=", so the substring calls
					// below throw. The catch-all message then reports them, for example showing 1
					// as the failing status.
					responseText="1";
				}
			} catch (Exception e) {
				// 发送错误,显示结果
				System.out.println("error"+e.getMessage());
				responseCode = -1;
				responseText = "2";
			} finally {
				try {
					// 关闭相关数据对象
					if (http != null) {
						http.close();
					}
					if (dos != null) {
						dos.close();
					}

					if (is != null) {
						is.close();
					}

				} catch (Exception e) {
				}
			}
			fre = responseText; // 保存原始响应内容
		    try{
		      responseText.substring(responseText.indexOf("hRet=")+5);
		      // Status is the text after "status=" up to the next carriage return, trimmed. For
		      // example, the reply "hRet=0\r\nstatus=1301\r\n" gives "1301"; with no "\r" after
		      // it, substring(0,-1) throws and the catch-all applies.
		      String status = responseText.substring(responseText.indexOf("status=")+7);
		    
		      status = status.substring(0,status.indexOf("\r"));
		      status = status.trim();
		      if(status.trim().equals("1300")){
		      	free=false;
		      	activated=true;
		      	responseText="您已购买成功，本次激活扣费12元,请继续游戏。（状态码：1300）";
		      }else if(status.trim().equals("1301")){//激活成功，不扣费
		    	activated=true;
			    free=true;		    				    			  
			    responseText="激活成功，本次激活不扣费，请继续游戏。（状态码：1301）";
		      }else if(status.trim().equals("1312")){//该用户此业务不存在，激活失败，请回去
		    	  activated=false;
		    	  responseText="用户请求消费业务所属的套餐不存在订购关系（状态码：1312）";		    	  
		      }else if(status.trim().equals("1316")){
                  activated=false;
		    	  responseText="用户不存在该套餐订购关系（状态码：1316）";
		    	  			
			  }else if(status.trim().equals("115")){
				activated=false;
		 	  	responseText="您还没有订购本业务，请先订购（状态码：115）";
		 	  
			  }else if(status.trim().equals("118")){
			    activated=false;
			    responseText="您已经订购本业务（状态码：118）";
			  
			  }else if(status.trim().equals("139")){
			    activated=false;
			    responseText="您的手机号码无法使用本业务（状态码：139）";
			
			  }else if(status.trim().equals("140")){
			    activated=false;
			    responseText="您没有点播本业务（状态码：140）";
			 
			  }else if(status.trim().equals("141")){
			    activated=false;	
			    responseText="您的手机号码无法使用本业务（状态码：141）";
			
			  }else if(status.trim().equals("1832")){
			    activated=false;
			    responseText="此业务未上线，敬请期待（状态码：1832）";
			
			  }else if(status.trim().equals("1836")){
			    activated=false;
			    responseText="此业务代测试（状态码：1836）";
			
			  }else if(status.trim().equals("1874")){
			    activated=false;
			    responseText="您的手机号码无法使用本业务（状态码：1874）";
			    
			  }else if(status.trim().equals("1875")){
			    activated=false;
			    responseText="无法获取您的手机号，请稍候再试（状态码：1875）";
			  
			  }else if(status.trim().equals("1877")){
			    activated=false;
			    responseText="请使用手机访问（状态码：1877）";
			   
			  }else if(parseStatus(status)>=9000){
			      activated=false;
			      responseText="系统繁忙,现在无法使用,请您稍后再试（状态码："+parseStatus(status)+"）";			    
			  }else{
				  activated=false;
				  responseText="激活失败（状态码："+status+"），请返回重试";

			  } 
		    }catch(Exception ex)
		    {
		    	activated=false;
		    	responseText="激活失败（状态码："+fre+"），请返回重试";
		    }
		    // Called on every outcome, success or failure, from the request thread, so the menu
		    // can read responseText afterwards.
		    menu.goToActivation();
		    
		}
		
	public final String getResponseText() {
		return responseText;
	}

	/**
	 * Joins pairs with "&" without URL-encoding; for example, clearParams, addParam("a","1"),
	 * addParam("b","2") gives "a=1&b=2". clearParams must run first because requestBody starts
	 * null.
	 */
	public final void addParam(String key, String value) {
		if (!requestBody.equals(""))
			requestBody += "&";

		requestBody += key + "=" + value;
	}

	public final void clearParams() {
		requestBody = "";
	}
}
