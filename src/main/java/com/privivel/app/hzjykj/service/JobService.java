/*
 * Wraps the client's calls to the server. Each method builds a small ReqParam XML with a BusiCode
 * and the UserLogin, passes its text through DES.encryptDES, and posts it as the single form field
 * "xml" to one JSP path under HttpUtil.BASE_URL. The reply is parsed as plain XML with dom4j. List
 * methods hand the reply to the shared MyApplication to fill a UserInfo, and only when its result
 * code equals the endpoint's success value do they turn repeated child elements into maps on a
 * JobEntity. Action methods return true only when the reply's ResultMsg is exactly "更新成功". Every
 * failure, from the network to a missing element, is caught inside the method, so callers get a
 * JobEntity or a boolean and never an exception.
 */
package com.privivel.app.hzjykj.service;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.privivel.app.hzjykj.ApprovalPriceActivity;
import com.privivel.app.hzjykj.MyApplication;
import com.privivel.app.hzjykj.PrePaidJobListActivity;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.tools.Arith;
import com.privivel.app.hzjykj.tools.JobEntity;
import com.privivel.app.hzjykj.util.DES;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * Keeps no per-request state; each call builds its own request and document, so separate calls
 * share only the MyApplication instance.
 */
public class JobService {

	/**
	 * Shared application object whose setBasicResponse is called on every list reply before the
	 * result code is read from the UserInfo.
	 */
	private MyApplication app;

	public JobService(MyApplication myapp) {
		// The list methods call app without a null check, so with a null myapp each of them throws
		// inside its try and ends in its catch branch.
		this.app = myapp;
	}
	
	/**
	 * 取出发执行任务
	 * @param userId 用户标识
	 * @return 执行任务
	 */
	public JobEntity getJobList(String userId, Activity context){
		
		// Filled from the reply and attached to result even when the code is not "1", so callers
		// can still show the server's own message.
		UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		// Attached only on success; on a non-"1" code or an exception setJobList is never called.
		List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();
		// Declared outside the try so the catch branch can report it: it is still "" if the post
		// itself failed, or the raw reply text if the reply arrived but could not be parsed or
		// walked.
		String resultmsg = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_job_list.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        // BusiCode "8" plus the login is the request shape shared by most methods here;
	        // getUnloadTaskList sends "11" and getPricingData sends "21".
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userId);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        // The whole serialized request document is encrypted into one parameter named "xml";
	        // the reply below is parsed directly by parseText with no decryption step.
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        // UTF-8 form encoding percent-encodes the encrypted text so it survives the form body
	        // unchanged.
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        // An empty or non-XML body makes the next parseText throw a DocumentException, which
	        // lands in the catch with this text kept for the message.
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        Document doc = DocumentHelper.parseText(resultmsg);
	        
	        // Must run before the result-code check below, because that check reads the code from
	        // userInfo.
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        
	        // Success for this endpoint is the string "1"; getUnloadTaskList and getPricingData
	        // expect "TRUE" instead, so the check must match the endpoint being called.
	        if ("1".equals(userInfo.getResultCode())){
				// dom4j's element() returns null for an absent child, so a reply without JobList,
				// or a Job missing ID, Code, Line, Goods or Weight, throws a NullPointerException
				// and the whole list is dropped through the catch.
				List<Element> list = doc.getRootElement().element("JobList").elements("Job");
				// Row number for the display label; starts at 1 and rises once per Job in reply
				// order.
				int i=1;
				for (Element ele : list) {
					String id    = ele.element("ID").getText();
					String code  = ele.element("Code").getText();
					String line  = ele.element("Line").getText();
					String goods = ele.element("Goods").getText();
					String weight = ele.element("Weight").getText();
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("id", id);
					// Numbered label: with i = 1 and Code "A01" the value is "  1  [A01]", and the
					// next row gets 2.
					map.put("code", "  "+(i++)+"  ["+code+"]");
					map.put("line", line);
					map.put("other", " 共"+Arith.format(weight, 2, false)+"吨");
					map.put("id", code);
					jobList.add(map);
				}
				System.out.println("====执行32424陈是的发生f宫");
				result.setJobList(jobList);
			}
	                
		}catch(Exception e) {
			// Replaces the partly filled userInfo with a blank one that carries only the reply
			// text, so callers can detect the failure by its empty result code.
			System.out.println("====执行陈是的发生f宫");
			e.printStackTrace();
			
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		
		System.out.println("====执行陈宫");
		// Always non-null; the job list is present only when the code was "1" and every Job
		// parsed.
		return result;
	}

	/**
	 * 取出空车登记执行任务
	 * @param userId 用户标识
	 * @return 执行任务
	 */
	public JobEntity getEmptyJobList(String userId, Activity context){
	    // Same flow as getJobList against the empty-vehicle endpoint, but each Job must also carry
	    // Price, and the job code is kept without numbering.
	    UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();
		String resultmsg = "";
		try {
			// Endpoint for empty-vehicle job lists; request fields are the same BusiCode "8" and
			// login.
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_empty_job_list_noprice.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userId);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	    
	
		
			 // The form entity is set directly; the post that follows sends it unchanged.
			 httpPost.setEntity(new UrlEncodedFormEntity(params,"UTF-8"));
		        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        Document doc = DocumentHelper.parseText(resultmsg);
	        
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        // Info-level log markers trace progress through parsing; the next ones print the full
	        // reply XML, which can be long.
	        Log.i("空车", "空车登记1");
	        if ("1".equals(userInfo.getResultCode())){
				// A reply lacking JobList, or any Job lacking ID, Code, Line, Goods, Weight or
				// Price, throws here or in the loop and sends the method to the catch.
				List<Element> list = doc.getRootElement().element("JobList").elements("Job");
				Log.i("空车", "空车登记2"+doc.asXML());
				for (Element ele : list) {
					Log.i("空车", "空车登记3");
					String jobID    = ele.element("ID").getText();
					String jobCode  = ele.element("Code").getText();
					String line   = ele.element("Line").getText();
					String Goods = ele.element("Goods").getText();
					String Weight = ele.element("Weight").getText();
					String Price   = ele.element("Price").getText();
					Map<String, Object> map=new HashMap<String, Object>();
					// The keys id, code, line, other, goods and price are what readers of this
					// list look up, so renaming one needs the same change where the maps are read.
					map.put("id", jobID);
					map.put("code", jobCode);
					map.put("line", line);
					map.put("other", " 共"+Arith.format(Weight, 2, false)+"吨");
					map.put("goods", Goods);
					map.put("price", Price);
					jobList.add(map);
				}
				// Set only after every Job has parsed; a failure part way leaves the list unset.
				result.setJobList(jobList);
				Log.i("空车", "空车登记4:"+doc.asXML());
		    }
	                
		} catch(Exception e) {
			e.printStackTrace();
			
			// Same blank-user fallback as the other list methods, carrying the raw reply text or
			// "".
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		
		return result;
	}
	
	
	/**
	 * 取出批准执行任务
	 * @param userContext 用户标识
	 * @return 执行任务
	 */
    public JobEntity getApprovalJobList(String userContext, Activity context){
    	
		// Same flow as getJobList against the approval endpoint; each Job needs ID, Code, Line and
		// Goods, and no weight text is built.
		UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();
		
		String resultmsg = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_approval_job_list.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        	
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        Document doc = DocumentHelper.parseText(resultmsg);
	        
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        
	        // Success value is "1" for this endpoint.
	        if ("1".equals(userInfo.getResultCode())){
				List<Element> list = doc.getRootElement().element("JobList").elements("Job");
				int i=1;
				for (Element ele : list) {
					String id    = ele.element("ID").getText();
					String jobCode  = ele.element("Code").getText();
					String line   = ele.element("Line").getText();
					String goods = ele.element("Goods").getText();
					
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("id", id);
					// Label built like getJobList's: i = 2 and Code "B7" give "  2  [B7]".
					map.put("code", "  "+(i++)+"  ["+jobCode+"]");
					map.put("line", line);
					map.put("goods", goods);
					jobList.add(map);
				}
				result.setJobList(jobList);
			}
	                
		} catch(Exception e) {
			e.printStackTrace();
			
			// Blank UserInfo with the raw reply text, so callers see an empty result code on
			// failure.
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		
		return result;
	}
    
    /**
	 * 取出批准执行任务甩挂
	 * @param userContext 用户标识
	 * @return 执行任务
	 * */
	public JobEntity getApprovalJobListCheck(String userContext, Activity context){
		
		// Same flow as getApprovalJobList, except that the label comes from JobDate and the catch
		// reports the server's message text rather than the raw reply.
		UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();
		
		// Note the capital R: this is the value the catch reports, distinct from the local
		// resultmsg declared inside the try.
		String Resultmsg = "";
		
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_approval_job_check.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
			reqDocument.setRootElement(rootElement);
			
			rootElement.addElement("BusiCode").setText("8");
			rootElement.addElement("UserLogin").setText(userContext);
			
			List<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("xml",DES.encryptDES(reqDocument.asXML())));
			
			HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");
			httpPost.setEntity(httpentity);
			
			// Local to the try, so only its copy in Resultmsg reaches the catch.
			String resultmsg = HttpUtil.queryStringForPost(httpPost);
			
			// When the reply contains the "尚未登录" notice, the raw text is saved first, so if that
			// reply is not XML and parseText throws, the catch still reports the notice.
			if(resultmsg.trim().contains("尚未登录")){
				Resultmsg = resultmsg;
			}
			
			Document doc = DocumentHelper.parseText(resultmsg);
			// Read before setBasicResponse; a reply without ResultMsg throws here, leaving
			// Resultmsg as "" or the saved notice.
			Resultmsg = doc.getRootElement().element("ResultMsg").getText();
			app.setBasicResponse(userInfo,doc);
			
			result.setUserInfo(userInfo);
			
			if("1".equals(userInfo.getResultCode())){
				 
				// Each Job must carry ID, JobDate, Code, Line and Goods, or the loop throws into
				// the catch.
				List<Element> list = doc.getRootElement().element("JobList").elements("Job");
				int i = 1;
				for(Element ele : list){
					String id = ele.element("ID").getText();
					String jobDate = ele.element("JobDate").getText();
					String jobCode = ele.element("Code").getText();
					String line = ele.element("Line").getText();
					String goods = ele.element("Goods").getText();
					
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("id", id);
					// Numbered by job date rather than code: i = 1 and JobDate "X" give "  1  [X]"
					// under the key "jobdate"; there is no "code" key in these maps.
					map.put("jobdate", "  "+(i++)+"  ["+jobDate+"]");
					map.put("line", line);
					map.put("goods", goods);
					jobList.add(map);
				}
				result.setJobList(jobList);	
			}
		} catch(Exception e){
			
			e.printStackTrace();
			
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			// Holds the server's ResultMsg if parsing got that far, otherwise the saved notice or
			// "".
			userInfo1.setResultMsg(Resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		
		return result;
	}
    /**
     * 取出卸车明细任务(未卸车)
     * @param userId 用户标识
     * @param context 
     * @return 未卸车明细
     */
    public JobEntity getUnloadTaskList(String userId, Activity context){
    	// Lists dispatch rows for unloading; uses BusiCode "11", expects "TRUE", and reads
    	// Dispatchs/Dispatch instead of JobList/Job.
    	UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();
		String resultmsg = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_unloadtask.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        // BusiCode "11" differs from the "8" used by the job-list calls.
	        rootElement.addElement("BusiCode").setText("11");
	        rootElement.addElement("UserLogin").setText(userId);
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        Document doc = DocumentHelper.parseText(resultmsg);
	        
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        
	        // Success here is the string "TRUE", not "1".
	        if ("TRUE".equals(userInfo.getResultCode())){
				// Each Dispatch must carry Code, Version, Line and VanLicense; any missing child
				// throws and drops the whole list.
				List<Element> list = doc.getRootElement().element("Dispatchs").elements("Dispatch");
				int i=1;
				for (Element ele : list) {
					String code  = ele.element("Code").getText();
					ele.element("Version").getText();
					String suffString="";
					Map<String, Object> map=new HashMap<String, Object>();
					
					// Display title: i = 1 and Line "L" give "  1  L", with no brackets unlike the
					// job labels.
					map.put("tname", "  "+(i++)+"  "+ele.element("Line").getText());
					// Vehicle licence in full-width brackets followed by suffString, which is
					// empty here, so VanLicense "V" gives "【V】".
					map.put("persons", "【"+ele.element("VanLicense").getText()+"】"+suffString);
					// The dispatch Code is stored as "id" for the row.
					map.put("id", code);
					jobList.add(map);
				}
				result.setJobList(jobList);
			}
	                
		}catch(Exception e) {
			e.printStackTrace();
			
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		return result;
    	
    }
    
	/**
	 * Fetches the lookup tables used for pricing and returns them as a list of five maps in fixed
	 * positions inside the JobEntity's pricing data.
	 */
	public JobEntity getPricingData(String userId, Activity context){
		
		UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		// Position rules callers rely on: 0 city name to city code, 1 trans-to values, 2 remarks,
		// 3 deal types, 4 pay-type code to name.
		List<Map<String, String>> pricingData = new ArrayList<Map<String, String>>();
		
		String resultmsg = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_pricing_data.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        // BusiCode "21" for this endpoint.
	        rootElement.addElement("BusiCode").setText("21");
	        rootElement.addElement("UserLogin").setText(userId);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        	
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        Document doc = DocumentHelper.parseText(resultmsg);
	        
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        
	        // Success value here is "TRUE".
	        if ("TRUE".equals(userInfo.getResultCode())){
	        	
	        	// Each section's wrapper element is optional; when absent an empty map still fills
	        	// its position, so a successful result always holds five maps.
	        	Element tmpele = doc.getRootElement().element("ToCities");
	        	// LinkedHashMap keeps the server's order for display; a repeated city keeps its
	        	// first position but takes the later code.
	        	Map<String, String> toCityMap = new LinkedHashMap<String, String>();
	        	if(tmpele != null){
	        		List<Element> list = tmpele.elements("ToCity");
	        		for(Element ele : list){
	        			String code = ele.element("Code").getText();
	        			String city = ele.element("City").getText();
	        			// Keyed by city name, so two entries with the same name collapse into one.
	        			toCityMap.put(city, code);
	        		}        		
	        	}
	        	// Each add(index, …) is made when the list size equals that index, so these act as
	        	// appends; dropping or reordering a section would make a later add throw
	        	// IndexOutOfBoundsException.
	        	pricingData.add(0, toCityMap);
				
	        	Map<String, String> transToMap = new LinkedHashMap<String, String>();
	        	tmpele  = doc.getRootElement().element("TransTos");
	        	if(tmpele != null){
	        		List<Element> list = tmpele.elements("TransTo");
	        		for(Element ele : list){
	        			String transTo = ele.getText();
	        			// Key and value are the same text, so duplicate values collapse to one
	        			// entry.
	        			transToMap.put(transTo, transTo);
	        		}
	        	}        	
	        	pricingData.add(1, transToMap);
	        	
	        	Map<String, String> remarksMap = new LinkedHashMap<String, String>();
	        	tmpele   = doc.getRootElement().element("Remarks");
	        	if(tmpele != null){
	        		List<Element> list = tmpele.elements("Remark");
	        		for(Element ele : list){
	        			String remark = ele.getText();
	        			// Same text-to-itself mapping as the trans-to section.
	        			remarksMap.put(remark, remark);
	        		}
	        	}        	
	        	pricingData.add(2, remarksMap);
	        	
	        	Map<String, String> dealTypesMap = new LinkedHashMap<String, String>();
	        	tmpele   = doc.getRootElement().element("DealTypes");
	        	if(tmpele != null){
	        		List<Element> list = tmpele.elements("DealType");
	        		for(Element ele : list){
	        			String dealType = ele.getText();
	        			// Same text-to-itself mapping, so duplicate deal types appear once.
	        			dealTypesMap.put(dealType, dealType);
	        		}
	        	}        	
	        	pricingData.add(3, dealTypesMap);
	        	
	        	tmpele   = doc.getRootElement().element("PayTypes");
	        	Map<String, String> payTypeMap = new LinkedHashMap<String, String>();
	        	if(tmpele != null){
	        		List<Element> list = tmpele.elements("PayType");
	        		for(Element ele : list){
	        			String name = ele.element("Name").getText();
	        			String code = ele.element("Code").getText();
	        			// Keyed the other way round from the city map: code to name, so duplicate
	        			// codes keep the last name.
	        			payTypeMap.put(code, name);
	        		}
	        	}        	
	        	pricingData.add(4, payTypeMap);
	        	
	        	// Set only after all five sections parsed.
	        	result.setPricingData(pricingData);
			}
		}catch(Exception e) {
			e.printStackTrace();
			
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
			
			// On failure the list is attached as far as it was built, empty or with fewer than
			// five maps if a section's child element was missing, so callers must not assume five
			// entries after an error.
			result.setPricingData(pricingData);
		}
		
		return result;
		
	}
	
	/**
	 * 取出付款记录
	 * @param userContext 用户标识
	 * @return 付款记录
	 */
	public JobEntity getPayList(String userContext, Context context){
		
		// Lists payment records from PayList/Pay; each Pay needs ID, PayCode, PayDate and
		// Operator.
		UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();
		
		String resultmsg = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_pay_list.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        Document doc = DocumentHelper.parseText(resultmsg);
	        
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        
	        // Success value is "1".
	        if ("1".equals(userInfo.getResultCode())){
				List<Element> list = doc.getRootElement().element("PayList").elements("Pay");
				int i=1;
				for (Element ele : list) {
					String payID    = ele.element("ID").getText();
					String payCode  = ele.element("PayCode").getText();
					String payDate   = ele.element("PayDate").getText();
					String operator = ele.element("Operator").getText();
					
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("id", payID);
					// Numbered label from PayCode: i = 3 and PayCode "P9" give "  3  [P9]".
					map.put("payCode", "  "+(i++)+"  ["+payCode+"]");
					map.put("payDate", payDate);
					map.put("operator", operator);
					jobList.add(map);
				}
				// Records go into the job list field of JobEntity, the same field used for jobs.
				result.setJobList(jobList);
			}
	                
		}catch(Exception e) {
			e.printStackTrace();
			
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		
		return result;
	}
	
	/**
	 * 提交批准
	 * @param userContext 用户标识
	 * @param jobCode 执行任务编号
	 * @return 是否成功
	 */
	public boolean approval(String userContext, String jobCode){
		

		// Starts false and becomes true only on an exact success message; any exception leaves it
		// false.
		boolean resultFlag = false;		
		 		
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_job_approval.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        // JobCode identifies the job for this endpoint, while the pass/unpass methods below
	        // send JobID instead.
	        rootElement.addElement("JobCode").setText(jobCode);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        // No setBasicResponse call here, so the reply's other fields are not surfaced; a
	        // failed post or non-XML body goes to the catch and returns false.
	        Document doc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
	        
	        String resultMsg= doc.getRootElement().element("ResultMsg").getText();
	        // Exact string comparison: any other message, including the same text with surrounding
	        // whitespace, counts as failure.
	        if("更新成功".equals(resultMsg)){
	        	resultFlag = true;
	        }else{
	        	resultFlag = false;
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resultFlag;
	}
	
	/**
	 * 取出预开执行任务
	 * @param userContext 用户标识
	 * @return 预开执行任务
	 */
	public JobEntity getJobLists(String userContext, PrePaidJobListActivity prePaidJobListActivity, String chargeID){
		
		// Same endpoint as getJobList but also sends ChargeID; each Job needs Code, Line, Goods
		// and Weight, and the row's "id" holds the job code.
		UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		List<Map<String, Object>> jobList = new ArrayList<Map<String, Object>>();
		
		String resultmsg = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_job_list.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        // Extra request field that the job-list endpoint receives alongside BusiCode and the
	        // login.
	        rootElement.addElement("ChargeID").setText(chargeID);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        Document doc = DocumentHelper.parseText(resultmsg);
	        
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        
	        // Success value is "1".
	        if ("1".equals(userInfo.getResultCode())){
				List<Element> list = doc.getRootElement().element("JobList").elements("Job");
				int i=1;
				for (Element ele : list) {
					String code  = ele.element("Code").getText();
					String line  = ele.element("Line").getText();
					String goods = ele.element("Goods").getText();
					String weight = ele.element("Weight").getText();
					
					Map<String, Object> map=new HashMap<String, Object>();
					// Label uses the same numbering as getJobList: i = 1 and Code "C3" give "  1
					// [C3]".
					map.put("code", "  "+(i++)+"  ["+code+"]");
					map.put("line", line);
					map.put("other", " 共"+Arith.format(weight, 2, false)+"吨");
					map.put("id", code);
					jobList.add(map);
				}
				result.setJobList(jobList);
			}
	                
		}catch(Exception e) {
			e.printStackTrace();
			
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		
		return result;
	}
	
	/**
	 * 提交预开通过
	 * @param userContext 用户标识
	 * @param jobID 执行任务8位流水号
	 * @return 是否成功
	 */
	public boolean checkJobPass(String userContext, String jobID){
		
		// Returns true only when the reply's ResultMsg is exactly "更新成功"; network, parse or
		// missing-element failures all return false.
		boolean resultFlag = false;		
			
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_check_job_pass.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        // JobID is the job's serial number, sent instead of the JobCode used by approval.
	        rootElement.addElement("JobID").setText(jobID);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        Document doc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
	        
	        String resultMsg= doc.getRootElement().element("ResultMsg").getText();
	        if("更新成功".equals(resultMsg)){
	        	resultFlag = true;
	        }else{
	        	resultFlag = false;
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resultFlag;
	}
	
	/**
	 * 提交预开不通过
	 * @param userContext 用户标识
	 * @param jobID 执行任务8位流水号
	 * @return 是否成功
	 */
	public boolean checkJobUnPass(String userContext, String jobID){
		
		// Same request and success rule as checkJobPass, posted to the unpass endpoint.
		boolean resultFlag = false;		
			
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_check_job_unpass.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        rootElement.addElement("JobID").setText(jobID);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        // Parsed straight from the reply text; nothing of the raw reply is kept for the
	        // caller.
	        Document doc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
	        
	        String resultMsg= doc.getRootElement().element("ResultMsg").getText();
	        if("更新成功".equals(resultMsg)){
	        	resultFlag = true;
	        }else{
	        	resultFlag = false;
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resultFlag;
	}
	
	/**
	 * 批准执行任务提交批准
	 * @param userContext 用户标识
	 * @param jobID 执行任务8位流水号
	 * @return 是否成功
	 */
	public boolean approvalJobPass(String userContext, String jobID){
		
		// Same request shape as checkJobPass, posted to the approval pass endpoint.
		boolean resultFlag = false;		
			
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_approval_job_pass.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        rootElement.addElement("JobID").setText(jobID);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        Document doc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
	        
	        String resultMsg= doc.getRootElement().element("ResultMsg").getText();
	        // Only this exact text yields true.
	        if("更新成功".equals(resultMsg)){
	        	resultFlag = true;
	        }else{
	        	resultFlag = false;
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resultFlag;
	}
	
	/**
	 * 批准执行任务提交不批准
	 * @param userContext 用户标识
	 * @param jobID 执行任务8位流水号
	 * @return 是否成功
	 */
	public boolean approvalJobUnPass(String userContext, String jobID){
		
		// Same request shape, posted to the approval unpass endpoint; the boolean cannot tell a
		// refusal from a network failure.
		boolean resultFlag = false;		
			
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_approval_job_unpass.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        rootElement.addElement("JobID").setText(jobID);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        Document doc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
	        
	        String resultMsg= doc.getRootElement().element("ResultMsg").getText();
	        if("更新成功".equals(resultMsg)){
	        	resultFlag = true;
	        }else{
	        	resultFlag = false;
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resultFlag;
	}
	
	/**
	 * 取出待审批的调价记录
	 * @param userContext 用户标识
	 * @return 待审批的调价记录
	 */
	public JobEntity getApprovalPrice(String userContext, ApprovalPriceActivity approvalPriceActivity){
		
		// Lists price-change records from PriceList/Price into the JobEntity's price list; each
		// Price needs ID, JobID, JobCode, Line, CargoShip, ChangeDate, YFPrice, WYPrice and
		// GZPrice.
		UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		List<Map<String, Object>> priceList = new ArrayList<Map<String, Object>>();
		
		String resultmsg = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_price_list.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        			
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        Document doc = DocumentHelper.parseText(resultmsg);
	        
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        
	        // Success value is "1".
	        if ("1".equals(userInfo.getResultCode())){
				List<Element> list = doc.getRootElement().element("PriceList").elements("Price");
				int i=1;
				for (Element ele : list) {
					
					String id = ele.element("ID").getText();
					String jobID = ele.element("JobID").getText();
					String jobCode = ele.element("JobCode").getText();
					String line = ele.element("Line").getText();
					String cargoShip = ele.element("CargoShip").getText();
					String changeDate = ele.element("ChangeDate").getText();
					String yfPrice = ele.element("YFPrice").getText();
					String wyPrice = ele.element("WYPrice").getText();
					String gzPrice = ele.element("GZPrice").getText();
					
					
					Map<String, Object> map=new HashMap<String, Object>();
					// Uses i without incrementing, so JobID and JobCode share one number: with i =
					// 1, JobID "J1" and JobCode "K1" give "  1  [J1]" and "  1  [K1]", and i
					// becomes 2 after the next line.
					map.put("JobID", "  "+i+"  ["+jobID+"]");
					map.put("JobCode", "  "+(i++)+"  ["+jobCode+"]");
					map.put("YFPrice", yfPrice);
					map.put("Line", line);
					map.put("CargoShip", cargoShip);
					map.put("ChangeDate", changeDate);
					map.put("WYPrice", wyPrice);
					map.put("GZPrice", gzPrice);
					// The record's own ID is kept unlabelled, for calls such as approvalPrice and
					// getPriceDetails.
					map.put("ID", id);
					priceList.add(map);
				}
				// Stored through setPriceList, not setJobList.
				result.setPriceList(priceList);
			}
	                
		}catch(Exception e) {
			e.printStackTrace();
			
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		
		return result;
	}
	
	/**
	 * 批准调价
	 * @param userContext 用户标识
	 * @param priceTraceID 调价资料的流水号
	 * @return 是否成功
	 */
	public boolean approvalPrice(String userContext, String priceTraceID){
		
		// Sends PriceTraceID and returns true only on the exact success message; failures are
		// swallowed and return false.
		boolean resultFlag = false;		
		 		
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_approval_price.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        rootElement.addElement("PriceTraceID").setText(priceTraceID);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        // Reply parsed without setBasicResponse, so only ResultMsg decides the outcome.
	        Document doc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
	        
	        String resultMsg= doc.getRootElement().element("ResultMsg").getText();
	        if("更新成功".equals(resultMsg)){
	        	resultFlag = true;
	        }else{
	        	resultFlag = false;
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resultFlag;
	}
	
	/**
	 * 根据调价资料的流水号取出调价笔记方法
	 * @param userContext 用户标识
	 * @param context 
	 * @param priceTraceID 调价的资料流水号
	 * @return 调价笔记对象
	 */
	public JobEntity getPriceDetails(String userContext, Context context, String priceTraceID){
		
		// Fetches one price-change record for a PriceTraceID and returns it as a one-element price
		// list.
		UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		List<Map<String, Object>> priceDetail = new ArrayList<Map<String, Object>>();
		
		// Reported by the catch; unlike most list methods it holds the server's ResultMsg text
		// once parsing succeeds, or "" before that.
		String resultMsg = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_price_details.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        rootElement.addElement("PriceTraceID").setText(priceTraceID);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        Document doc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
	        // Read before setBasicResponse; a reply without ResultMsg throws here and leaves
	        // resultMsg as "".
	        resultMsg = doc.getRootElement().element("ResultMsg").getText();
	        
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        
	        // Success value is "1".
	        if ("1".equals(userInfo.getResultCode())){
	        	// A single Price element, not a list; if it or any of its twelve children is
	        	// missing, the method throws and ends in the catch.
	        	Element element = doc.getRootElement().element("Price");
				String id = element.element("ID").getText();
				String jobID = element.element("JobID").getText();
				String jobCode = element.element("JobCode").getText();

				String oldYFPrice = element.element("OldYFPrice").getText();
				String newYFPrice = element.element("NewYFPrice").getText();
				String oldWYPrice = element.element("OldWYPrice").getText();
				String newWYPrice = element.element("NewWYPrice").getText();
				String fromSite = element.element("FromSite").getText();
				String toSite = element.element("ToSite").getText();
				String changeDate = element.element("ChangeDate").getText();
				String workTime = element.element("WorkTime").getText();
				String applyName = element.element("ApplyName").getText();
				
				Map<String, Object> map=new HashMap<String, Object>();
				map.put("ID", id);
				map.put("JobID", jobID);
				map.put("JobCode", jobCode);
				map.put("OldYFPrice", oldYFPrice);
				map.put("NewYFPrice", newYFPrice);
				map.put("OldWYPrice", oldWYPrice);
				map.put("NewWYPrice", newWYPrice);
				map.put("FromSite", fromSite);
				map.put("ToSite", toSite);
				map.put("ChangeDate", changeDate);
				map.put("WorkTime", workTime);
				map.put("ApplyName", applyName);
				
				// Wrapped in a list of one so callers can read it through the same price-list
				// field as getApprovalPrice.
				List<Map<String, Object>> lists = new ArrayList<Map<String, Object>>();
				lists.add(map);
				result.setPriceList(lists);
			}
	                
		}catch(Exception e) {
			e.printStackTrace();
			
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultMsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		
		return result;
	}
	
	/**
	 * 取出待审批采加项
	 * @param userContext 用户标识
	 * @return 待审批采加项
	 */
	public JobEntity getChargeList(String userContext, Context context){
		
		// Lists pending charge items from ChargeList/Charge, keeping only each item's ID and
		// Amount, with no row numbering.
		UserInfo userInfo = new UserInfo();
		JobEntity result = new JobEntity();
		
		List<Map<String, Object>> chargeList = new ArrayList<Map<String, Object>>();
		
		String resultmsg = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_charge_list.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));	
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        Document doc = DocumentHelper.parseText(resultmsg);
	        
	        app.setBasicResponse(userInfo, doc);
	        
	        result.setUserInfo(userInfo);
	        
	        // Success value is "1".
	        if ("1".equals(userInfo.getResultCode())){
				List<Element> list = doc.getRootElement().element("ChargeList").elements("Charge");
				for (Element ele : list) {
					
					String id = ele.element("ID").getText();
					String amount = ele.element("Amount").getText();
					
					Map<String, Object> map=new HashMap<String, Object>();
					map.put("id", id);
					map.put("amount", amount);
					chargeList.add(map);
				}
				// Stored through setChargeList; unset on any failure.
				result.setChargeList(chargeList);
			}
	                
		}catch(Exception e) {
			e.printStackTrace();
			
			UserInfo userInfo1 = new UserInfo();
			userInfo1.setUserId("");
			userInfo1.setUserName("");
			userInfo1.setPermission("");
			userInfo1.setResultCode("");
			userInfo1.setResultMsg(resultmsg);
			result.setUserInfo(userInfo1);
			userInfo1.setMsgVersion("");
			userInfo1.setNeedUpdate("");
		}
		
		return result;
	}
	
	/**
	 * 批准采加
	 * @param userContext 用户标识
	 * @param context 
	 * @param chargeID 采加流水号
	 * @return 是否成功
	 */
	public boolean approvalCharge(String userContext, Context context, String chargeID){
		
		// Sends ChargeID and returns true only on the exact success message; any exception returns
		// false.
		boolean resultFlag = false;		
		 		
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_approval_charge.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        rootElement.addElement("ChargeID").setText(chargeID);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        Document doc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
	        
	        String resultMsg= doc.getRootElement().element("ResultMsg").getText();
	        if("更新成功".equals(resultMsg)){
	        	resultFlag = true;
	        }else{
	        	resultFlag = false;
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		return resultFlag;
	}
	
	/**
	 * 不批准调价
	 * @param userContext 用户标识
	 * @param userName 用户名
	 * @param priceTraceID 调价资料的流水号
	 * @return 是否成功
	 */
	public boolean unApprovalPrice(String userContext, String userName, String priceTraceID){
		
		// Like approvalPrice but also sends UserName, posted to the price unpass endpoint.
		boolean resultFlag = false;		
		 		
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL + "/ajax/pda_approval_price_unpass.jsp");
			
			Document reqDocument = DocumentHelper.createDocument();
			Element rootElement = reqDocument.addElement("ReqParam");
	        reqDocument.setRootElement(rootElement);
	        
	        rootElement.addElement("BusiCode").setText("8");
	        rootElement.addElement("UserLogin").setText(userContext);
	        // UserName goes into the request next to the login; it is the only call here that
	        // sends it.
	        rootElement.addElement("UserName").setText(userName);
	        rootElement.addElement("PriceTraceID").setText(priceTraceID);
	        
	        List<NameValuePair> params = new ArrayList<NameValuePair>();
	        params.add(new BasicNameValuePair("xml", DES.encryptDES(reqDocument.asXML())));
	        				
	        HttpEntity httpentity = new UrlEncodedFormEntity(params,"UTF-8");  
	        httpPost.setEntity(httpentity);
	        
	        Document doc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
	        
	        String resultMsg= doc.getRootElement().element("ResultMsg").getText();
	        if("更新成功".equals(resultMsg)){
	        	resultFlag = true;
	        }else{
	        	resultFlag = false;
	        }
			
		} catch(Exception e) {
			e.printStackTrace();
		}
		
		// False whenever the post failed, the reply was not XML, ResultMsg was missing, or its
		// text differed from the success message.
		return resultFlag;
	}
	
}
