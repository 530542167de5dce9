/*
 * Builds XML requests for consignment, seal, vehicle-registration and job endpoints, posts them
 * DES-encrypted to the server, and maps the XML replies onto ConsignInfo, RegCar, JobEntity, maps
 * or strings. Every public method follows one path: create a ReqParam root, add fields, sometimes
 * pass the root to the shared MyApplication, serialize, encrypt, send as the single form field
 * "xml", then parse the reply with dom4j. Private fill methods copy children of the reply's
 * Consign element into a ConsignInfo. Most methods catch every exception and return a fallback
 * object; others return null, false or an empty string.
 */
package com.privivel.app.hzjykj.service;

import android.content.Context;

import com.privivel.app.hzjykj.MyApplication;
import com.privivel.app.hzjykj.PrePaidJobListActivity;
import com.privivel.app.hzjykj.domain.ConsignInfo;
import com.privivel.app.hzjykj.domain.RegCar;
import com.privivel.app.hzjykj.domain.UserInfo;
import com.privivel.app.hzjykj.tools.Arith;
import com.privivel.app.hzjykj.tools.JobEntity;
import com.privivel.app.hzjykj.tools.SealEntity;
import com.privivel.app.hzjykj.tools.XmlUtil;
import com.privivel.app.hzjykj.util.DES;
import com.privivel.app.hzjykj.util.HttpUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

/**
 * 发货单服务类
 *
 */
public class ConsignService {
	
	/**
	 * Shared application object used in two places: setBasicRootElement receives the request root
	 * before serialization, and setBasicResponse copies the common reply fields into the result
	 * object. If it is null, every method that touches it throws inside its try block and so ends
	 * in its fallback value.
	 */
	private MyApplication app ;
	
	/**
	 * The service holds no per-call state of its own; everything a call needs is built inside the
	 * method.
	 */
	public ConsignService(MyApplication myapp){
		app = myapp;
	}
	
	/**
	 * 新增电子发货单
	 * @param userLogin
	 * @param jobCode
	 * @param vanCert
	 * @param truckCert
	 * @param driver
	 * @param phone
	 * @param beginBillNo
	 * @param beginWeight
	 * @param seal
	 * @return
	 */
	public ConsignInfo add(String userLogin,String jobCode,String vanCert,String truckCert,String driver,String phone,String beginBillNo,String beginWeight,String seal){
		// Holds the whole raw reply body once the post returns. If parsing or field extraction
		// later fails, the fallback reports this raw text as its ResultMsg. If the request itself
		// never completed, the ResultMsg is "".
		String result = "";
		ConsignInfo info = null;
		try {
			// Each endpoint path is appended to HttpUtil.BASE_URL. The reply must be an XML
			// document whose root carries the result fields and, for a successful add, a Consign
			// child.
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_add_cons.jsp");
			
			// All request fields go under a single ReqParam root; the same three-line setup is
			// repeated in every public method of this class.
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userLogin);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("JobCode").setText(jobCode);
			reqParam.addElement("VanCert").setText(vanCert);
			reqParam.addElement("TruckCert").setText(truckCert);
			reqParam.addElement("Driver").setText(driver);
			reqParam.addElement("Phone").setText(phone);
			reqParam.addElement("BeginBillNo").setText(beginBillNo);
			reqParam.addElement("BeginWeight").setText(beginWeight);
			reqParam.addElement("Seal").setText(seal);   
			
			// Called after the method's own fields are added and before doc.asXML(), so anything
			// the application puts into reqParam becomes part of the serialized, encrypted
			// payload. Moving it below the serialization would leave it out.
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        // The payload is built in three steps: serialize the document, reformat the text with
	        // XmlUtil.formatXml, then encrypt it with DES.encryptDES. The result becomes the value
	        // of the one form field named "xml".
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        // The form body is URL-encoded with the UTF-8 charset before being attached to the
	        // post.
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        // If the returned body is not well-formed XML, DocumentHelper.parseText on the next
	        // line throws and control moves to the catch block with result already holding the
	        // body.
	        result =HttpUtil.queryStringForPost(httpPost);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(result);
			
			// The object is created before any Consign field is read so that setBasicResponse can
			// fill the common result fields first. A reply without a Consign element is returned
			// with only those fields set.
			info = new ConsignInfo();
			//解析返回结果
			app.setBasicResponse(info, rDoc);
			// 失败的回复没有Consign，只带结果
			if (rDoc.getRootElement().element("Consign") == null) {
				// Returning here keeps the Consign lookups below from dereferencing a null
				// element.
				return info;
			}
			
			// Each field re-walks root, Consign and the named child. If the server omits any one
			// child, getText() is called on null and the NullPointerException is caught below. The
			// partially filled object is then thrown away for the fallback.
			info.setConsignCode(rDoc.getRootElement().element("Consign").element("ConsignCode").getText());
			info.setJobCode(rDoc.getRootElement().element("Consign").element("JobCode").getText());
			info.setBeginBillNo(rDoc.getRootElement().element("Consign").element("BeginBillNo").getText());
			info.setTruckCert(rDoc.getRootElement().element("Consign").element("TruckCert").getText());
			info.setVanCert(rDoc.getRootElement().element("Consign").element("VanCert").getText());
			info.setDriver(rDoc.getRootElement().element("Consign").element("Driver").getText());
			info.setPhone(rDoc.getRootElement().element("Consign").element("Phone").getText());
			info.setBeginWeight(rDoc.getRootElement().element("Consign").element("BeginWeight").getText());
			info.setSeal(rDoc.getRootElement().element("Consign").element("Seal").getText());
			info.setGoodsInfo(rDoc.getRootElement().element("Consign").element("Goods").getText());
			// Boolean.parseBoolean yields true only for "true" in any letter case; "1", "yes" or
			// an empty element all become false.
			info.setUnloadable(Boolean.parseBoolean(rDoc.getRootElement().element("Consign").element("Unloadable").getText())) ;
			info.setWyPrice(rDoc.getRootElement().element("Consign").element("WyPrice").getText());
			info.setGzPrice(rDoc.getRootElement().element("Consign").element("GzPrice").getText());
			info.setAllowLack(rDoc.getRootElement().element("Consign").element("AllowLack").getText());
			info.setLackPrice(rDoc.getRootElement().element("Consign").element("LackPrice").getText());
			
		} catch (Exception e) {
			e.printStackTrace();
			// A fresh object replaces the partially filled one, so reply data and fallback values
			// are never mixed. The user fields and ResultCode are set to empty strings rather than
			// left null.
			info = new ConsignInfo();
			info.setUserId("");
			info.setUserName("");
			info.setResultCode("");
			info.setResultMsg(result);
		}
		return info;
	}
	
	
	/**
	 * 根据车辆查询车辆信息与承运商信息
	 * @param userLogin
	 * @param vanCert
	 * @return
	 */
	public ConsignInfo searchVan(String userLogin,String vanCert){
		// Uses the same request pipeline as add, with BusiCode "21" and only the vehicle
		// certificate. Here the reply fields sit directly under the root, not under a Consign
		// element.
		String result = "";
		ConsignInfo info = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_van_search.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userLogin);
			reqParam.addElement("BusiCode").setText("21");
			reqParam.addElement("VanCert").setText(vanCert);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        result =HttpUtil.queryStringForPost(httpPost);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(result);
			
			info = new ConsignInfo();
		    // The four vehicle fields are read before setBasicResponse runs. A reply missing any
		    // of them therefore fails into the catch block, even if it carries a result code.
		    info.setDriver(rDoc.getRootElement().element("Driver").getText());
		    info.setPhone(rDoc.getRootElement().element("Phone").getText());
		    info.setVanCert(rDoc.getRootElement().element("VanCert").getText());
		    info.setTruckCert(rDoc.getRootElement().element("TruckCert").getText()); 
			//解析返回结果
			app.setBasicResponse(info, rDoc);
		} catch (Exception e) {
			// Unlike the other ConsignInfo methods, this catch prints no stack trace. The fallback
			// carries the raw reply text, or "" if the post never returned.
			info = new ConsignInfo();
			info.setUserId("");
			info.setUserName("");
			info.setResultCode("");
			info.setResultMsg(result);
		}
		return info;
	}
	
	/**
	 * 根据电子发货单进行查询
	 * @param userLogin
	 * @param consignCode
	 * @return
	 */
	public ConsignInfo search(String userLogin,String consignCode){
		// In this method result ends up holding only the ResultMsg element's text, not the whole
		// reply body, so a later failure reports the server's message instead of raw XML.
		String result = "";
		ConsignInfo info = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_cons_search.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userLogin);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("ConsignCode").setText(consignCode);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
			//解析返回结果
			result = rDoc.getRootElement().element("ResultMsg").getText();
			// ResultMsg was captured just before this point, ahead of fillConsign. If the reply
			// has no full Consign element, fillConsign throws, and the catch block still reports
			// that server message. fillConsign returns the same instance it is given.
			info = new ConsignInfo();
			
			//解析返回结果
			info = fillConsign(rDoc,info);
			app.setBasicResponse(info, rDoc);
			
		
		} catch (Exception e) {
			e.printStackTrace();
			info = new ConsignInfo();
			info.setUserId("");
			info.setUserName("");
			info.setResultCode("");
			info.setResultMsg(result);
		}
		return info;
	}
	
	/**
	 * Looks up a registered vehicle by licence number. There is no fallback object: car stays null
	 * if anything fails before the reply's ResultMsg and ResultCode are read, so callers must
	 * handle a null return.
	 */
	public RegCar searchFromCert(String userLogin,String licenseNumber){
		RegCar car = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_cons_search_cert.jsp");	
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userLogin);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("LicenseNumber").setText(licenseNumber);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        String result =HttpUtil.queryStringForPost(httpPost);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(result);
			//解析返回结果
			String resultMsg = rDoc.getRootElement().element("ResultMsg").getText();
			// A missing ResultMsg or ResultCode element throws here, before the RegCar exists;
			// this is the path to the null return.
			String resultCode = rDoc.getRootElement().element("ResultCode").getText();
			car = new RegCar();
			car.setResultMsg(resultMsg);
			car.setResultCode(resultCode);
			// On ResultCode "0" the three fields are set to empty strings without touching the
			// Consign element. Every other code, including unknown values, needs Consign/Cert,
			// Consign/Mobile and Consign/Tare to be present.
			if("0".equals(resultCode)){
				car.setCert("");
				car.setMobile("");
				car.setTare("");
			}else{
				// If any of these three children is missing, the exception is caught below. The
				// RegCar already created is then returned with its result code and message, but
				// without cert, mobile and tare.
				car.setCert(rDoc.getRootElement().element("Consign").element("Cert").getText());
				car.setMobile(rDoc.getRootElement().element("Consign").element("Mobile").getText());
				car.setTare(rDoc.getRootElement().element("Consign").element("Tare").getText());
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Depending on where parsing stopped, the result is null, a fully filled RegCar, or one
		// holding only the result code and message.
		return car;
	}

	
	/**
	 * Copies the consignment code, the single Seal value and the texts of Consign/Seals/Seal into
	 * info. A null rDoc or info skips the copy and returns info unchanged. A missing Consign or
	 * Seals element throws to the caller.
	 */
	private ConsignInfo fillConsignSeal(Document rDoc,ConsignInfo info){
		if(rDoc!=null && info!=null){
			info.setConsignCode(rDoc.getRootElement().element("Consign").element("ConsignCode").getText());
			info.setSeal(rDoc.getRootElement().element("Consign").element("Seal").getText());
			List<SealEntity> list = new ArrayList<SealEntity>();
			// elements("Seal") returns only direct children named Seal, in document order. An
			// empty Seals element gives an empty list rather than an exception.
			List<Element> elist = rDoc.getRootElement().element("Consign").element("Seals").elements("Seal"); 
			for (int i = 0; i < elist.size(); i++) {
				SealEntity se = new SealEntity();
				se.setSeal(elist.get(i).getText());
				// Order numbers are zero-based positions in the reply: the third Seal element gets
				// orderNo 2.
				se.setOrderNo(i);
				list.add(se);
			}
			info.setSealList(list);
		}
		return info;
	}
	
	/**
	 * 填充发货单信息
	 * @param rDoc
	 * @param info
	 * @return
	 */
	private ConsignInfo fillConsign(Document rDoc,ConsignInfo info){
		// Fills the full consignment view used by search and unload, including EndBillNo and
		// EndWeight, which add does not read. All 22 children read here are mandatory. A missing
		// one throws a NullPointerException to the caller, which then replaces info with its
		// fallback.
		if(rDoc!=null && info!=null){
			info.setConsignCode(rDoc.getRootElement().element("Consign").element("ConsignCode").getText());
			info.setJobCode(rDoc.getRootElement().element("Consign").element("JobCode").getText());
			info.setBeginBillNo(rDoc.getRootElement().element("Consign").element("BeginBillNo").getText());
			info.setEndBillNo(rDoc.getRootElement().element("Consign").element("EndBillNo").getText());
			info.setTruckCert(rDoc.getRootElement().element("Consign").element("TruckCert").getText());
			info.setVanCert(rDoc.getRootElement().element("Consign").element("VanCert").getText());
			info.setDriver(rDoc.getRootElement().element("Consign").element("Driver").getText());
			info.setPhone(rDoc.getRootElement().element("Consign").element("Phone").getText());
			info.setBeginWeight(rDoc.getRootElement().element("Consign").element("BeginWeight").getText());
			info.setEndWeight(rDoc.getRootElement().element("Consign").element("EndWeight").getText());
			info.setSeal(rDoc.getRootElement().element("Consign").element("Seal").getText());
			info.setGoodsInfo(rDoc.getRootElement().element("Consign").element("Goods").getText());
			info.setUnloadable(Boolean.parseBoolean(rDoc.getRootElement().element("Consign").element("Unloadable").getText()) );
			info.setWyPrice(rDoc.getRootElement().element("Consign").element("WyPrice").getText());
			info.setGzPrice(rDoc.getRootElement().element("Consign").element("GzPrice").getText());
			info.setAllowLack(rDoc.getRootElement().element("Consign").element("AllowLack").getText());
			info.setLackPrice(rDoc.getRootElement().element("Consign").element("LackPrice").getText());
			info.setCargoShip(rDoc.getRootElement().element("Consign").element("CargoShip").getText());
			// Tag names must match exactly, including case. This method reads SdSite and RcSite,
			// while myFillConsign puts DeptName and ToDeptName into the same two setters.
			info.setSdsite(rDoc.getRootElement().element("Consign").element("SdSite").getText());
			info.setRcsite(rDoc.getRootElement().element("Consign").element("RcSite").getText());
			
			info.setBeginTime(rDoc.getRootElement().element("Consign").element("BeginTime").getText());
			info.setEndTime(rDoc.getRootElement().element("Consign").element("EndTime").getText());

			List<SealEntity> sealList = new ArrayList<SealEntity>(); //封铅集合
		}
		return info;
	}
	
	/**
	 * 填充生成打印单(提货票/回执单)
	 * @param rDoc
	 * @param info
	 * @return
	 */
	private ConsignInfo fillConsignForPrint(Document rDoc,ConsignInfo info){
		// Fills the fields for the printed pick-up ticket or receipt. Every Consign child read
		// here is mandatory except isWy and logisticsCode. A null rDoc or info returns info
		// unchanged.
		if(rDoc!=null && info!=null){
			info.setConsignCode(rDoc.getRootElement().element("Consign").element("ConsignCode").getText());
			info.setCargoShip(rDoc.getRootElement().element("Consign").element("CargoShip").getText());
			info.setGoodsInfo(rDoc.getRootElement().element("Consign").element("Goods").getText());
			info.setSdsite(rDoc.getRootElement().element("Consign").element("SdSite").getText());
			info.setRcsite(rDoc.getRootElement().element("Consign").element("RcSite").getText());
			info.setVanCert(rDoc.getRootElement().element("Consign").element("VanCert").getText());
			info.setBeginTime(rDoc.getRootElement().element("Consign").element("BeginTime").getText());
			info.setBeginWeight(rDoc.getRootElement().element("Consign").element("BeginWeight").getText());
			info.setEndTime(rDoc.getRootElement().element("Consign").element("EndTime").getText());
			info.setWyPrice(rDoc.getRootElement().element("Consign").element("WyPrice").getText());
			info.setTareWeight(rDoc.getRootElement().element("Consign").element("TareWeight").getText());
			info.setGrossWeight(rDoc.getRootElement().element("Consign").element("GrossWeight").getText());
			info.setNetWeight(rDoc.getRootElement().element("Consign").element("NetWeight").getText());
			info.setWareSeal(rDoc.getRootElement().element("Consign").element("WareSeal").getText());
			
			// Reply tags and setters are not paired by name: SupplierName feeds Sdname,
			// CarrierName feeds Rcname and ToDeptCode feeds DeptName. DriverName and DriverPhone
			// feed Driver and Phone. Changing either side means updating this mapping.
			info.setSdname(rDoc.getRootElement().element("Consign").element("SupplierName").getText());
			info.setRcname(rDoc.getRootElement().element("Consign").element("CarrierName").getText());
			
			info.setDeptName(rDoc.getRootElement().element("Consign").element("ToDeptCode").getText());
		    info.setDriver(rDoc.getRootElement().element("Consign").element("DriverName").getText());
			info.setPhone(rDoc.getRootElement().element("Consign").element("DriverPhone").getText());
			info.setbWeight1(rDoc.getRootElement().element("Consign").element("BWeight1").getText());
			info.setbWeight2(rDoc.getRootElement().element("Consign").element("BWeight2").getText());
			// The empty catch makes isWy optional. If the element is absent, getText() on null
			// throws, the exception is swallowed, and IsWy keeps whatever info already held.
			try{
				info.setIsWy(rDoc.getRootElement().element("Consign").element("isWy").getText());
			}catch(Exception e){
				
			}
			// logisticsCode gets the same optional treatment. Its lower-case tag name is matched
			// case-sensitively by dom4j.
			try{
				info.setLogisticsCode(rDoc.getRootElement().element("Consign").element("logisticsCode").getText());
			}catch(Exception e){
				
			}
			// testRemark and splitStr come after the optional fields and are mandatory again. A
			// reply lacking them aborts the fill with everything above already set on info.
			info.setTestRemark(rDoc.getRootElement().element("Consign").element("testRemark").getText());
			info.setSplitStr(rDoc.getRootElement().element("Consign").element("splitStr").getText());
		}
		return info;
	}
	/**
	 * Reads the reduced consignment view returned by the unload seal check. Its tag vocabulary
	 * differs from fillConsign: WYPrice is in upper case, and DeptName and ToDeptName are stored
	 * through setSdsite and setRcsite.
	 */
	private ConsignInfo myFillConsign(Document rDoc,ConsignInfo info){
		if(rDoc!=null && info!=null){
			info.setConsignCode(rDoc.getRootElement().element("Consign").element("ConsignCode").getText());
		
			
			info.setVanCert(rDoc.getRootElement().element("Consign").element("VanCert").getText());
		
			info.setBeginWeight(rDoc.getRootElement().element("Consign").element("BeginWeight").getText());
			
			info.setGoodsInfo(rDoc.getRootElement().element("Consign").element("Goods").getText());
			info.setUnloadable(Boolean.parseBoolean(rDoc.getRootElement().element("Consign").element("Unloadable").getText()) );
			// The tag is WYPrice, not WyPrice. A reply using fillConsign's spelling makes
			// element() return null, and the fill throws.
			info.setWyPrice(rDoc.getRootElement().element("Consign").element("WYPrice").getText());
			
		
			
			info.setCargoShip(rDoc.getRootElement().element("Consign").element("CargoShip").getText());
			info.setSdsite(rDoc.getRootElement().element("Consign").element("DeptName").getText());
			info.setRcsite(rDoc.getRootElement().element("Consign").element("ToDeptName").getText());
			
			info.setBeginTime(rDoc.getRootElement().element("Consign").element("BeginTime").getText());
			info.setEndTime(rDoc.getRootElement().element("Consign").element("EndTime").getText());
			
			
					
		}
		return info;
	}
	/**
	 * Reads the consignment view returned after the first seal scan. It adds ConsignID, WareSeal
	 * and the Seals list, and uses fillConsign's tag names (WyPrice, SdSite, RcSite) rather than
	 * myFillConsign's.
	 */
	private ConsignInfo fillConsignWithSeal(Document rDoc,ConsignInfo info){
		if(rDoc!=null && info!=null){
			info.setConsignID(rDoc.getRootElement().element("Consign").element("ConsignID").getText());
			info.setConsignCode(rDoc.getRootElement().element("Consign").element("ConsignCode").getText());
			
			
			info.setVanCert(rDoc.getRootElement().element("Consign").element("VanCert").getText());
		
			info.setBeginWeight(rDoc.getRootElement().element("Consign").element("BeginWeight").getText());
			
			info.setSeal(rDoc.getRootElement().element("Consign").element("Seal").getText());
			info.setWareSeal(rDoc.getRootElement().element("Consign").element("WareSeal").getText());
			info.setGoodsInfo(rDoc.getRootElement().element("Consign").element("Goods").getText());
			info.setUnloadable(Boolean.parseBoolean(rDoc.getRootElement().element("Consign").element("Unloadable").getText()) );
			info.setWyPrice(rDoc.getRootElement().element("Consign").element("WyPrice").getText());
			
		
			
			info.setCargoShip(rDoc.getRootElement().element("Consign").element("CargoShip").getText());
			info.setSdsite(rDoc.getRootElement().element("Consign").element("SdSite").getText());
			info.setRcsite(rDoc.getRootElement().element("Consign").element("RcSite").getText());
			
			info.setBeginTime(rDoc.getRootElement().element("Consign").element("BeginTime").getText());
			info.setEndTime(rDoc.getRootElement().element("Consign").element("EndTime").getText());
			info.setSeal(rDoc.getRootElement().element("Consign").element("Seal").getText());

			
			List<SealEntity> list = new ArrayList<SealEntity>();
			// The seal list is built as in fillConsignSeal: direct Seal children of Consign/Seals,
			// numbered from 0 in document order. A missing Seals element throws after all scalar
			// fields have been set.
			List<Element> elist = rDoc.getRootElement().element("Consign").element("Seals").elements("Seal"); 
			for (int i = 0; i < elist.size(); i++) {
				SealEntity se = new SealEntity();
				se.setSeal(elist.get(i).getText());
				se.setOrderNo(i);
				list.add(se);
			}
			info.setSealList(list);
		}
		return info;
	}
	
	/**
	 * 电子发货单卸车
	 * @param userLogin
	 * @param consignCode
	 * @param endWeight
	 * @return
	 */
	public ConsignInfo unload(String userLogin,String consignCode,String endWeight){
		// Records the end weight for a consignment and reads back the updated consignment. As in
		// search, result holds the reply's ResultMsg text for the fallback.
		String result = "";
		ConsignInfo info = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_cons_unload.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userLogin);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("ConsignCode").setText(consignCode);
			reqParam.addElement("EndWeight").setText(endWeight);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
			//解析返回结果
			result = rDoc.getRootElement().element("ResultMsg").getText();
			info = new ConsignInfo();
			
			//解析返回结果
			app.setBasicResponse(info, rDoc);
			// Here setBasicResponse runs first and fillConsign second. If fillConsign throws, the
			// catch replaces info entirely, so the copied result fields are lost and only the
			// saved ResultMsg survives.
			info = fillConsign(rDoc,info  );
			
		} catch (Exception e) {
			e.printStackTrace();
			info = new ConsignInfo();
			info.setUserId("");
			info.setUserName("");
			info.setResultCode("");
			// Only this fallback sets Unloadable to false explicitly.
			info.setUnloadable(false) ;
			info.setResultMsg(result);
		}
		return info;
	}
	
	/**
	 * 得到发货单号列表
	 * @param userContext
	 * @param prePaidJobListActivity
	 * @param payID  
	 * @return
	 */
	public JobEntity getConsignLists(String userContext,PrePaidJobListActivity prePaidJobListActivity,String payID) {//getConsignLists
		// Lists consignments for a payment ID as display rows. On failure, userInfo is replaced
		// with an all-empty fallback, but the same JobEntity is still returned, with no job list
		// set.
		UserInfo userInfo = new UserInfo();
		JobEntity jobEntity = new JobEntity();
		List<Map<String,Object>> jobList = new ArrayList<Map<String,Object>>();
		String resultmsg = "";
		try{
			// 3.提交参数列表	
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_consign_list.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("PayID").setText(payID);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        // Unlike add, this request skips setBasicRootElement and XmlUtil.formatXml. The
	        // unformatted XML of just the three fields added above is encrypted and sent.
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(doc.asXML())));  
	        
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	         
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(resultmsg); // 获取服务端返回数据
			// setBasicResponse fills userInfo from the reply; its ResultCode decides below whether
			// ConsignList is read at all.
			app.setBasicResponse(userInfo, rDoc);
			jobEntity.setUserInfo(userInfo);
			
			// 5.如果有定单信息　则记录定单数据
			if("1".equals(userInfo.getResultCode())){
				// Rows are read only when ResultCode is exactly "1". Any other code leaves the job
				// list unset but still returns userInfo with the server's message. With "1", a
				// missing ConsignList element throws and leads to the fallback.
				List<Element> list = rDoc.getRootElement().element("ConsignList").elements("Consign");
				// Counter for the display labels; it starts at 1 and is advanced after each row's
				// label is built.
				int i = 1;
				for (Element ele : list) {
					String id = ele.element("ID").getText();
					String consignCode = ele.element("ConsignCode").getText();
					String vanCert1 = ele.element("VanCert").getText();
					String vanCert2 = ele.element("TruckCert").getText();
					String driver = ele.element("Driver").getText();
					ele.element("Phone").getText();
					Map<String,Object> map = new HashMap<String,Object>();
					// The label pads the 1-based position with two spaces on each side and
					// brackets the code: the second row for code C002 becomes "  2  [C002]".
					map.put("consignCode", "  "+ i++ +"  ["+consignCode+"]");
					
					// Van and truck certificates are joined with a hyphen, so "A1" and "B2" give
					// "A1-B2". The "id" entry keeps the server's ID for later calls.
					map.put("cert", vanCert1+"-"+vanCert2);
					map.put("driver", driver);
					map.put("id", id);
					jobList.add(map);
				}
				// The list is attached only after every row has parsed; a failure mid-loop leaves
				// the entity without a list.
				jobEntity.setJobList(jobList);
			}
		} catch (Exception e) { 
			e.printStackTrace();
			// A new UserInfo replaces the one setBasicResponse may already have filled. Its
			// ResultMsg is the raw reply body, or "" if the post failed.
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			userInfo.setResultMsg(resultmsg);
			jobEntity.setUserInfo(userInfo);
			userInfo.setMsgVersion("");
			userInfo.setNeedUpdate("");
		}
		return jobEntity;
	}
	
	/**
	 * 得到发货单号列表
	 * @param userContext
	 * @param orderAndPriceID
	 * @param type
	 * @return
	 */
	public JobEntity getConsignLists(String userContext,String orderAndPriceID,String type) {//getConsignLists
		// Lists registered vehicles for an order or price ID, filtered by type. Each row is a map
		// keyed by the reply's own tag names, and the rows go to setChargeList, not setJobList.
		UserInfo userInfo = new UserInfo();
		JobEntity jobEntity = new JobEntity();
		List<Map<String,Object>> jobList = new ArrayList<Map<String,Object>>();
		String resultmsg = "";
		try{
			// 3.提交参数列表	
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_reg_consign_list.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("UserLogin").setText(userContext);
			// The caller's orderAndPriceID is sent under the OrderID tag.
			reqParam.addElement("OrderID").setText(orderAndPriceID);
			reqParam.addElement("Type").setText(type);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(doc.asXML())));  
	        
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	         
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(resultmsg); // 获取服务端返回数据
			app.setBasicResponse(userInfo, rDoc);
			jobEntity.setUserInfo(userInfo);
			
			// 5.如果有定单信息　则记录定单数据
			if("1".equals(userInfo.getResultCode())){
				List<Element> list = rDoc.getRootElement().element("ConsignList").elements("Consign");
				for (Element ele : list) {
					String id = ele.element("ID").getText();
					String vanCert = ele.element("VanCert").getText();
					String vanWeight = ele.element("VanWeight").getText();
					String regTime = ele.element("RegTime").getText();
					String GrossWeight=ele.element("GrossWeight").getText();
					String BeginWeight=ele.element("BeginWeight").getText();
					String Price=ele.element("Price").getText();
					
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("ID", id);
					map.put("VanCert", vanCert);
					// GrossWeight and Price are passed through as raw text.
					map.put("GrossWeight", GrossWeight);
					// An empty BeginWeight stays empty. Otherwise the text is parsed and passed to
					// Arith.format with 2 and false, so "12.5" reaches it as 12.5. A non-numeric
					// value throws NumberFormatException, and the whole call falls back.
					map.put("BeginWeight", "".equals(BeginWeight)?"":Arith.format(Double.parseDouble(BeginWeight), 2, false));
					// VanWeight is formatted with no empty-string check. An empty or non-numeric
					// value throws here, discards every row parsed so far, and the fallback
					// UserInfo is returned.
					map.put("VanWeight", Arith.format(Double.parseDouble(vanWeight), 2, false));
					map.put("RegTime", regTime);
					map.put("Price", Price);
					jobList.add(map);
				}
				jobEntity.setChargeList(jobList);
			}
		} catch (Exception e) { 
			e.printStackTrace();
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			userInfo.setResultMsg(resultmsg);
			jobEntity.setUserInfo(userInfo);
			userInfo.setMsgVersion("");
			userInfo.setNeedUpdate("");
		}
		return jobEntity;
	}
	
	
	/**
	 * 删除已登记车辆
	 * @param userContext
	 * @param consignID
	 * @param orderAndPriceID
	 * @return
	 */
	public JobEntity delConsignByID(String userContext,String consignID,String orderAndPriceID) {
		// Deletes a registered vehicle. On success it reads back a charge list shaped like the
		// registered-vehicle list, except that VanWeight is stored unformatted.
		UserInfo userInfo = new UserInfo();
		JobEntity jobEntity = new JobEntity();
		List<Map<String,Object>> jobList = new ArrayList<Map<String,Object>>();
		String resultmsg = "";
		try{
			// 3.提交参数列表	
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_del_consign.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("ConsignID").setText(consignID);
			reqParam.addElement("OrderAndPriceID").setText(orderAndPriceID);
			// The same ID is sent under both the OrderAndPriceID and the OrderID tags.
			reqParam.addElement("OrderID").setText(orderAndPriceID);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(doc.asXML())));  
	        
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	         
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(resultmsg); // 获取服务端返回数据
			app.setBasicResponse(userInfo, rDoc);
			
			// ResultMsg and ResultCode are set again straight from the root elements, overwriting
			// what setBasicResponse stored. A reply lacking either element throws and ends in the
			// fallback.
			userInfo.setResultMsg(rDoc.getRootElement().element("ResultMsg").getText());
			userInfo.setResultCode(rDoc.getRootElement().element("ResultCode").getText());
			jobEntity.setUserInfo(userInfo);
			
			// 5.如果有定单信息　则记录定单数据
			if("1".equals(userInfo.getResultCode())){
				// Rows are parsed only on ResultCode "1". Each Consign child must carry ID,
				// VanCert, VanWeight, RegTime and Price.
				List<Element> list = rDoc.getRootElement().element("ConsignList").elements("Consign");
				for (Element ele : list) {
					String id = ele.element("ID").getText();
					String vanCert = ele.element("VanCert").getText();
					String vanWeight = ele.element("VanWeight").getText();
					String regTime = ele.element("RegTime").getText();
					String Price=ele.element("Price").getText();
					
					Map<String,Object> map = new HashMap<String,Object>();
					map.put("ID", id);
					map.put("VanCert", vanCert);
					map.put("VanWeight", vanWeight);
					map.put("RegTime", regTime);
					map.put("Price", Price);
					jobList.add(map);
				}
				jobEntity.setChargeList(jobList);
			}
		} catch (Exception e) { 
			e.printStackTrace();
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			userInfo.setResultMsg(resultmsg);
			jobEntity.setUserInfo(userInfo);
			userInfo.setMsgVersion("");
			userInfo.setNeedUpdate("");
		}
		return jobEntity;
	}
	
	/**
	 * 扫码登记封铅
	 * @param userLogin
	 * @param consignCode
	 * @return
	 */
	public ConsignInfo scanSeal(String userLogin,String consignCode){
		// Sends the consignment code for the first seal scan and reads the consignment and its
		// seal list through fillConsignWithSeal. The reply's ResultMsg is saved first, so a failed
		// fill still reports it.
		String result = "";
		ConsignInfo info = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_cons_firstscan.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userLogin);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("ConsignCode").setText(consignCode);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
			//解析返回结果
			result = rDoc.getRootElement().element("ResultMsg").getText();
			info = new ConsignInfo();
			
			//解析返回结果
			info = fillConsignWithSeal(rDoc,info);
			app.setBasicResponse(info, rDoc);
		
		} catch (Exception e) {
			e.printStackTrace();
			info = new ConsignInfo();
			info.setUserId("");
			info.setUserName("");
			info.setResultCode("");
			info.setResultMsg(result);
		}
		return info;
	}
	
	/**
	 * 装车校验封铅
	 * @param userLogin
	 * @param consignCode
	 * @return
	 */
	public ConsignInfo sealLoadCheck(String userLogin,String consignCode){
		// Sends the consignment code for the load-time seal check. It reads back only the
		// consignment code, the single Seal value and the seal list, through fillConsignSeal.
		String result = "";
		ConsignInfo info = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_sealLoadCheck.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userLogin);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("ConsignCode").setText(consignCode);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	        
	        
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
			//解析返回结果
			result = rDoc.getRootElement().element("ResultMsg").getText();
			info = new ConsignInfo();
			
			//解析返回结果
			info = fillConsignSeal(rDoc,info);
			app.setBasicResponse(info, rDoc);
		
		} catch (Exception e) {
			e.printStackTrace();
			info = new ConsignInfo();
			info.setUserId("");
			info.setUserName("");
			info.setResultCode("");
			info.setResultMsg(result);
		}
		return info;
	}
	
	/**
	 * 装车校验封铅
	 * @param userLogin
	 * @param consignCode
	 * @return
	 */
	public ConsignInfo sealLoadCheck1(String userLogin,String consignCode){
		String result = "";
		ConsignInfo info = null;
		try {
			// Request fields, parsing and fallback match sealLoadCheck; only the endpoint differs.
			// The reply is expected in the same Consign/Seals shape.
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_ismsealreg.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userLogin);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("ConsignCode").setText(consignCode);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	        
	        
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(HttpUtil.queryStringForPost(httpPost));
			//解析返回结果
			result = rDoc.getRootElement().element("ResultMsg").getText();
			info = new ConsignInfo();
			
			//解析返回结果
			info = fillConsignSeal(rDoc,info);
			app.setBasicResponse(info, rDoc);
		
		} catch (Exception e) {
			e.printStackTrace();
			info = new ConsignInfo();
			info.setUserId("");
			info.setUserName("");
			info.setResultCode("");
			info.setResultMsg(result);
		}
		return info;
	}
	
	/**
	 * 保存封铅状态
	 * @param userContext
	 * @param info
	 * @return
	 */
	public ConsignInfo saveSealState(String userContext,ConsignInfo info){
		// Sends the state of every seal in info.getSealList() and returns only the common result
		// fields from the reply. A null info, a null seal list or a seal string without a hyphen
		// throws inside the try and yields the fallback.
		String result = "";
		ConsignInfo ci = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_save_seal.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("ConsignCode").setText(info.getConsignCode());
			// The Seals element carries the count as text before the repeated Seal elements, for
			// example "3" for three seals.
			reqParam.addElement("Seals").setText(info.getSealList().size()+"");
			List<SealEntity> seals = info.getSealList();
			for (int i = 0; i < seals.size(); i++) {
				Element el = reqParam.addElement("Seal");
				// Only the part after the first hyphen is sent: "S-1024" sends "1024", and
				// "S-10-24" sends "10". A string with no hyphen splits into a single element, so
				// index 1 throws and the whole save falls back.
				el.addElement("Seal").setText(seals.get(i).getSeal().split("-")[1]);
				// State is sent in its string form, produced by concatenating it with an empty
				// string.
				el.addElement("State").setText(seals.get(i).getState()+"");
			}
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        result =HttpUtil.queryStringForPost(httpPost);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(result);
			
			ci = new ConsignInfo();
			//解析返回结果
			app.setBasicResponse(ci, rDoc);
		
		} catch (Exception e) {
			e.printStackTrace();
			ci = new ConsignInfo();
			ci.setUserId("");
			ci.setUserName("");
			ci.setResultCode("");
			ci.setResultMsg(result);
		}
		return ci;
	}
	
	/**
	 * 卸货校验封铅
	 * @param userContext
	 * @param info
	 * @return
	 */
	public ConsignInfo unloadSealCheck(String userContext,ConsignInfo info){
		// Sends seal states for the unload check and reads back the reduced consignment through
		// myFillConsign. Unlike saveSealState, the child tags inside each Seal element carry the
		// list index.
		String result = "";
		ConsignInfo ci = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_sealUnloadCheck.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("ConsignCode").setText(info.getConsignCode());
			reqParam.addElement("Seals").setText(info.getSealList().size()+"");
			List<SealEntity> seals = info.getSealList();  
			for (int i = 0; i < seals.size(); i++) {
				Element el = reqParam.addElement("Seal"); 
				// Tag indexes start at 0, so the third seal is sent as Seal2 and State2 inside its
				// own Seal element. The hyphen split follows the same rule as saveSealState.
				el.addElement("Seal"+i).setText(seals.get(i).getSeal().split("-")[1]); 
				el.addElement("State"+i).setText(seals.get(i).getState()+"");
			}
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        result =HttpUtil.queryStringForPost(httpPost);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(result);
			
			ci = new ConsignInfo();
			
			//解析返回结果
			app.setBasicResponse(ci, rDoc);
			// setBasicResponse runs before myFillConsign here. If the reply lacks any field
			// myFillConsign reads, the catch replaces ci and reports the raw reply body rather
			// than the ResultMsg.
			ci = myFillConsign(rDoc,ci);
			
		} catch (Exception e) {
			e.printStackTrace();
			ci = new ConsignInfo();
			ci.setUserId("");
			ci.setUserName("");
			ci.setResultCode("");
			ci.setResultMsg(result);
		}
		return ci;
	}
	
	
	/**
	 * get装卸车接单详情
	 * @param userContext
	 * @param context
	 * @param jobID
	 * @return
	 */
	public JobEntity getJobDetails(String userContext,Context context,String jobID) {
		// Fetches the details of one load/unload job and returns them as a one-row job list. Like
		// getConsignLists, it is sent without setBasicRootElement or formatXml.
		UserInfo userInfo = new UserInfo();
		JobEntity jobEntity = new JobEntity();
		List<Map<String,Object>> jobList = new ArrayList<Map<String,Object>>();
		String resultmsg = "";
		try{
			// 3.提交参数列表	
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_job_details.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("JobID").setText(jobID);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(doc.asXML())));  
	        
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	         
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(resultmsg); // 获取服务端返回数据
			app.setBasicResponse(userInfo, rDoc);
			jobEntity.setUserInfo(userInfo);
			
			// 5.如果有定单信息　则记录定单数据
			if("1".equals(userInfo.getResultCode())){
				// Once ResultCode is "1", all sixteen children of JobDetails are mandatory. One
				// missing tag throws, and the fallback UserInfo is returned with no job list.
				Element element = rDoc.getRootElement().element("JobDetails");
				String id = element.element("ID").getText();
				String orderNum = element.element("OrderNum").getText();
				String loadName = element.element("LoadName").getText();
				String kkFee = element.element("KKFee").getText();
				String clientName = element.element("ClientName").getText();
				String supplierName = element.element("SupplierName").getText();
				String wareName = element.element("WareName").getText();
				String cargoShip = element.element("CargoShip").getText();
				String deptName = element.element("DeptName").getText();
				String toDeptName = element.element("ToDeptName").getText();
				String allowLack = element.element("AllowLack").getText();
				String weight = element.element("Weight").getText();
				String yfPrice = element.element("YFPrice").getText();
				String wyPrice = element.element("WYPrice").getText();
				String gzPrice = element.element("GZPrice").getText();
				String lackPrice = element.element("LackPrice").getText();
				
				// Map keys differ from the tag names in case: YFPrice becomes "yfPrice" and KKFee
				// becomes "kkFee". Readers of the map must use these keys.
				Map<String,Object> map = new HashMap<String,Object>();
				map.put("id", id);
				map.put("orderNum", orderNum);
				map.put("loadName", loadName);
				map.put("kkFee", kkFee);
				map.put("clientName", clientName);
				map.put("supplierName", supplierName);
				map.put("wareName", wareName);
				map.put("cargoShip", cargoShip);
				map.put("deptName", deptName);
				map.put("toDeptName", toDeptName);
				map.put("allowLack", allowLack);
				map.put("weight", weight);
				map.put("yfPrice", yfPrice);
				map.put("wyPrice", wyPrice);
				map.put("gzPrice", gzPrice);
				map.put("lackPrice", lackPrice);
				jobList.add(map);
				
				jobEntity.setJobList(jobList);
			}
		} catch (Exception e) { 
			e.printStackTrace();
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			userInfo.setResultMsg(resultmsg);
			jobEntity.setUserInfo(userInfo);
			userInfo.setMsgVersion("");
			userInfo.setNeedUpdate("");
		}
		return jobEntity;
	}
	
	
	/**
	 * 标记异常
	 * @param userContext
	 * @param consignID
	 * @return
	 */
	public boolean signException(String userContext,String consignID){
		// Marks a consignment as exceptional and reports success as a boolean. It never throws:
		// any failure in building, sending or parsing leaves the result false.
		boolean resultFlag = false;
		try{
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_sign_exception.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("ConsignID").setText(consignID);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(doc.asXML())));  
	        
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        String resultmsg = HttpUtil.queryStringForPost(httpPost); 
	         
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(resultmsg); // 获取服务端返回数据
			String resultMsg = rDoc.getRootElement().element("ResultMsg").getText();
			
			// Success requires ResultMsg to equal one exact Chinese success literal. Any other
			// text, including a differently worded success message, yields false.
			if(!"".equals(resultMsg) && resultMsg!=null && "标记异常成功".equals(resultMsg)){
				resultFlag = true;
			}else{
				resultFlag = false;
			}
		} catch (Exception e) { 
			e.printStackTrace();
		}
		return resultFlag;
	}
	
	/**
	 * 登记标记异常的车辆列表
	 * @param userContext
	 * @param consignCode
	 * @return
	 */
	public Map<String,Object> exception(String userContext,String consignCode){
		// Fetches the exception record for a consignment as a map keyed by the reply's tag names.
		// It returns null when ResultCode is not "1", or when anything throws before the map is
		// created.
		Map<String,Object> exception = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_exception_list.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("ConsignCode").setText(consignCode);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        String resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(resultmsg); // 获取服务端返回数据
			UserInfo userInfo = new UserInfo();
			app.setBasicResponse(userInfo, rDoc);
			// The Exception element is read only on ResultCode "1". The local userInfo exists only
			// to receive setBasicResponse's result code for this test.
			if("1".equals(userInfo.getResultCode())){
				Element e = rDoc.getRootElement().element("Exception");  
				// The map is assigned before the seven children are read and filled only after all
				// reads succeed. A missing child therefore makes the method return an empty map
				// rather than null.
				exception = new HashMap<String, Object>();
				String consID = e.element("ConsignID").getText();
				String cargoShip = e.element("CargoShip").getText();
				String deptName = e.element("DeptName").getText();
				String toDeptName = e.element("ToDeptName").getText();
				String wareName = e.element("WareName").getText();
				String vanCert = e.element("VanCert").getText();
				String beginTime = e.element("BeginTime").getText(); 
				exception.put("ConsignID", consID);
				exception.put("CargoShip", cargoShip);
				exception.put("DeptName", deptName);
				exception.put("ToDeptName", toDeptName);
				exception.put("WareName", wareName);
				exception.put("VanCert", vanCert);
				exception.put("BeginTime", beginTime);
			} 
		} catch (Exception e) {
			e.printStackTrace();
		}
		return exception;
	}
	
	/**
	 * 异常登记验证输入的密码
	 * @param userContext
	 * @param consignCode
	 * @return
	 */
	public ConsignInfo exceptionCheck(String userContext,String consignCode){
		// Returns a ConsignInfo only when ResultMsg is exactly the clearance-success literal. On
		// any other message, or on an exception before ci is created, it returns null.
		ConsignInfo ci = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_exception_checkpass.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("ConsignCode").setText(consignCode);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        String resultmsg = HttpUtil.queryStringForPost(httpPost); 
	       
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(resultmsg); // 获取服务端返回数据
			UserInfo userInfo = new UserInfo();
			
			String resultMsg = rDoc.getRootElement().element("ResultMsg").getText();
			// The check uses the message text, not ResultCode. The Consign element and its ten
			// children are required only on this branch. A missing child throws after ci exists,
			// and the partially filled ci is returned.
			if("清除异常成功".equals(resultMsg)){
				ci = new ConsignInfo();
				Element e = rDoc.getRootElement().element("Consign");
				ci.setConsignCode(e.element("ConsignCode").getText());
				ci.setVanCert(e.element("VanCert").getText());
				ci.setBeginWeight(e.element("BeginWeight").getText());
				ci.setSdsite(e.element("SdSite").getText());
				ci.setRcsite(e.element("RcSite").getText());
				ci.setBeginTime(e.element("BeginTime").getText());
				ci.setEndTime(e.element("EndTime").getText());
				// This reply spells the tag WYPrice, as myFillConsign does.
				ci.setWyPrice(e.element("WYPrice").getText());
				ci.setCargoShip(e.element("CargoShip").getText());
				ci.setGoodsInfo(e.element("Goods").getText());
			}
			app.setBasicResponse(userInfo, rDoc);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ci;
	}
	
	/**
	 * 保存车辆与皮重
	 * @param userContext
	 * @param car
	 * @return
	 */
	public String saveRegCar(String userContext,RegCar car){
		// Saves a vehicle's certificate, mobile number and tare for a job, and returns the
		// server's ResultMsg text. It returns "" if the post fails, and the raw reply body if the
		// body cannot be parsed or lacks ResultMsg.
		String result = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost( HttpUtil.BASE_URL+"/ajax/pda_save_regcar.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("BusiCode").setText("8");
			// The car's job code is sent under the JobAndPriceID tag. A null car throws here, and
			// the method returns "".
			reqParam.addElement("JobAndPriceID").setText(car.getJobCode());
			reqParam.addElement("Cert").setText(car.getCert());
			reqParam.addElement("Mobile").setText(car.getMobile());
			reqParam.addElement("Tare").setText(car.getTare());
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	         result =HttpUtil.queryStringForPost(httpPost);
	        //进行业务处理
			Document rDoc = DocumentHelper.parseText(result);
			result = rDoc.getRootElement().element("ResultMsg").getText();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	} 
	
	
	
	/**
	 * 装卸车收费车牌号查询
	 * @param userContext
	 * @param licenseNumber
	 * @return
	 */
	public ConsignInfo searchForLoad(String userContext,String licenseNumber){
		// Looks up a vehicle for load charging and fills a ConsignInfo according to ResultCode. It
		// returns null if the reply cannot be parsed or lacks ResultMsg or ResultCode.
		ConsignInfo ci = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_cons_search_forload.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("BusiCode").setText("22");
			reqParam.addElement("LicenseNumber").setText(licenseNumber);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        String result =HttpUtil.queryStringForPost(httpPost); 
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(result); 
			
			String resultMsg = rDoc.getRootElement().element("ResultMsg").getText();
			String resultCode = rDoc.getRootElement().element("ResultCode").getText();
			ci = new ConsignInfo();
			// ResultCode "0" and "3" leave ci empty except for the code and message set below. "2"
			// fills the print view, and every other code reads the tare and weight summary.
			if("0".equals(resultCode)){
				
			}else if("2".equals(resultCode)){
				// fillConsignForPrint fills ci in place. On this branch ContractCode is also
				// required, along with BWeight1, BWeight2 and WyPrice.
				fillConsignForPrint(rDoc,ci);
				ci.setbWeight1(rDoc.getRootElement().element("Consign").element("BWeight1").getText());
				ci.setbWeight2(rDoc.getRootElement().element("Consign").element("BWeight2").getText());
				ci.setContractCode(rDoc.getRootElement().element("Consign").element("ContractCode").getText());
				ci.setWyPrice(rDoc.getRootElement().element("Consign").element("WyPrice").getText());
			}else if("3".equals(resultCode)){
				
			}else {
				// On the remaining codes, Consign must carry Tare, VanCert, RemindWeight,
				// SumNetWeight, ConsignCode, BeginTime and Goods. The tare is stored through
				// setTareWeight.
				String tare = rDoc.getRootElement().element("Consign").element("Tare").getText();
				ci.setTareWeight(tare);
			    ci.setVanCert(rDoc.getRootElement().element("Consign").element("VanCert").getText());
			    ci.setRemindWeight(rDoc.getRootElement().element("Consign").element("RemindWeight").getText());
			    ci.setSumNetWeight(rDoc.getRootElement().element("Consign").element("SumNetWeight").getText());
			    ci.setConsignCode(rDoc.getRootElement().element("Consign").element("ConsignCode").getText());
			    ci.setBeginTime(rDoc.getRootElement().element("Consign").element("BeginTime").getText());
			    ci.setGoodsInfo(rDoc.getRootElement().element("Consign").element("Goods").getText());
			}
			// Code and message are set last. If a branch throws, the partly filled ci is returned
			// without them.
			ci.setResultMsg(resultMsg);
			ci.setResultCode(resultCode);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ci;
	}
	
	/**
	 * 修改电子发货单
	 * @param userContext
	 * @param licenseNumber
	 * @param grossWeight
	 * @param netWeight1
	 * @param netWeight2
	 * @return
	 */
	public ConsignInfo updateConsign(String userContext,String licenseNumber,String grossWeight,String netWeight1,String netWeight2){
		// Sends new weights for the consignment found by licence number and returns the updated
		// print view. It returns null if the reply cannot be parsed or lacks ResultMsg or
		// ResultCode.
		ConsignInfo consignInfo = null;
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_update_consign.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("LicenseNumber").setText(licenseNumber);
			reqParam.addElement("GrossWeight").setText(grossWeight);
			reqParam.addElement("NetWeight1").setText(netWeight1);
			reqParam.addElement("NetWeight2").setText(netWeight2);
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	         
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        String result =HttpUtil.queryStringForPost(httpPost); 
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(result); 
			
			String resultMsg = rDoc.getRootElement().element("ResultMsg").getText();
			String resultCode = rDoc.getRootElement().element("ResultCode").getText();
			consignInfo = new ConsignInfo();
			
			// On ResultCode "0", only the code and message are set. On any other code the object
			// carries ContractCode and the fillConsignForPrint fields, and ResultCode and
			// ResultMsg are not set.
			if("0".equals(resultCode)){
				consignInfo.setResultCode(resultCode);
				consignInfo.setResultMsg(resultMsg);
			}else{
				// ContractCode is read before the print fields. A reply without it therefore
				// returns an otherwise empty object after the caught exception.
				consignInfo.setContractCode(rDoc.getRootElement().element("Consign").element("ContractCode").getText());
				fillConsignForPrint(rDoc,consignInfo ) ;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return consignInfo;
	}
	
	/**
	 * 保存封铅关系
	 * @param userContext
	 * @param consignCode
	 * @param seals
	 * @return
	 */
	public String sealRelation(String userContext,String consignCode,List<String> seals){//pda_seal_relation.jsp
		// Links a list of seals to a consignment and returns the server's ResultMsg. It returns ""
		// if the post fails, and the raw body if parsing fails.
		String result = "";
		try {
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_seal_relation.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("ConsignCode").setText(consignCode);
			StringBuffer sealbuf =new StringBuffer();
			// Seals are joined into one string with the literal "abc" between entries, so
			// ["A","B","C"] becomes "AabcBabcC". A single seal is sent unchanged, an empty list
			// sends an empty sealInfo, and a null list throws so the method returns "".
			for(int i=0;i<seals.size();i++){
				if(i==0){
					sealbuf.append(seals.get(i));
				}else{
					sealbuf.append("abc"+seals.get(i));
				}
			}
			
			reqParam.addElement("sealInfo").setText(sealbuf.toString());  
			
			app.setBasicRootElement(reqParam);
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();  
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(XmlUtil.formatXml(doc.asXML()))));  
	        
	        HttpEntity he = new UrlEncodedFormEntity(nvps, HTTP.UTF_8);  
	        httpPost.setEntity(he);
	        
	        result =HttpUtil.queryStringForPost(httpPost); 
	        // 4.解析返回的数据
			Document rDoc = DocumentHelper.parseText(result); 
			result = rDoc.getRootElement().element("ResultMsg").getText();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	/**
	 * 提交修改的皮重与毛重
	 * @param userContext
	 * @param consignID
	 * @param tare
	 * @param grossWeight
	 * @return
	 */
	public JobEntity submitModify(String userContext,String consignID,String tare,String grossWeight) {
		// Submits corrected tare and gross weight for a consignment. The only result is the
		// UserInfo filled by setBasicResponse, carried inside the returned JobEntity.
		UserInfo userInfo = new UserInfo();
		JobEntity jobInfo = new JobEntity();
		List<Map<String,Object>> jobList = new ArrayList<Map<String,Object>>();
		String resultmsg = "";
		try{
			// 3.提交参数列表	
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_submit_modify.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("ConsignID").setText(consignID);
			reqParam.addElement("Tare").setText(tare);
			reqParam.addElement("GrossWeight").setText(grossWeight);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        // Sent as unformatted XML without setBasicRootElement, the same as the list and detail
	        // requests above.
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(doc.asXML())));
	        httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
	        resultmsg = HttpUtil.queryStringForPost(httpPost); 
	        
	        // 4.解析返回的数据
			app.setBasicResponse(userInfo, DocumentHelper.parseText(resultmsg));
			// If parsing fails, the catch replaces userInfo and attaches the new one to jobInfo.
			jobInfo.setUserInfo(userInfo); 
		} catch (Exception e) {
			e.printStackTrace();
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			userInfo.setResultMsg(resultmsg);
			jobInfo.setUserInfo(userInfo);
			userInfo.setMsgVersion("");
			userInfo.setNeedUpdate("");
		}
		return jobInfo;
	}
	
	/**
	 * getWorkLoadStatistics 工作量统计
	 * @param userContext
	 * @param orderID
	 * @param startDateAndTime
	 * @param endDateAndTime
	 * @return
	 */
	public JobEntity getWorkLoadStatistics(String userContext, String orderID, String startDateAndTime, String endDateAndTime) {
		// Requests workload totals for an order within a time range and stores the load count and
		// two weight sums on the returned JobEntity. The totals are read whatever ResultCode the
		// reply carries.
		UserInfo userInfo = new UserInfo();
		JobEntity jobInfo = new JobEntity();
		List<Map<String,Object>> jobList = new ArrayList<Map<String,Object>>();
		String resultmsg = "";
		try{
			// 3.提交参数列表	
			HttpPost httpPost = HttpUtil.getHttpPost(HttpUtil.BASE_URL+"/ajax/pda_work_load_statistics.jsp");
			
			Document doc = DocumentHelper.createDocument(); 
			Element reqParam = doc.addElement("ReqParam");
			doc.setRootElement(reqParam);
			reqParam.addElement("BusiCode").setText("8");
			reqParam.addElement("UserLogin").setText(userContext);
			reqParam.addElement("OrderID").setText(orderID);
			reqParam.addElement("StartDateAndTime").setText(startDateAndTime);
			reqParam.addElement("EndDateAndTime").setText(endDateAndTime);
			
			List<NameValuePair> nvps = new ArrayList<NameValuePair>();
	        nvps.add(new BasicNameValuePair("xml", DES.encryptDES(doc.asXML())));
	        httpPost.setEntity(new UrlEncodedFormEntity(nvps, HTTP.UTF_8));
	        
	        // 4.解析返回的数据
	        resultmsg = HttpUtil.queryStringForPost(httpPost);
	        Document rDoc = DocumentHelper.parseText(resultmsg); 
			app.setBasicResponse(userInfo, rDoc);
			jobInfo.setUserInfo(userInfo); 
			
			// LoadNum, SumVanWeight and SumBeginWeight are mandatory. All three are read before
			// any setter runs, so a missing one leaves no totals set and ends in the fallback
			// UserInfo.
			String loadNumStr = rDoc.getRootElement().element("LoadNum").getText().toString();
			String sumVanWeightStr = rDoc.getRootElement().element("SumVanWeight").getText().toString();
			String sumBeginWeightStr = rDoc.getRootElement().element("SumBeginWeight").getText().toString();
			
			jobInfo.setLoadNum(loadNumStr);
			// An empty sum becomes "0.00". Otherwise the text is parsed and passed to Arith.format
			// with 2, so "1250.5" reaches it as 1250.5. The load count is stored as received.
			jobInfo.setSumVanWeight("".equals(sumVanWeightStr)?"0.00":Arith.format(Double.parseDouble(sumVanWeightStr), 2));
			jobInfo.setSumBeginWeight("".equals(sumBeginWeightStr)?"0.00":Arith.format(Double.parseDouble(sumBeginWeightStr), 2));
		} catch (Exception e) {
			e.printStackTrace();
			// The fallback UserInfo replaces the one attached at the top of the try.
			userInfo = new UserInfo();
			userInfo.setUserId("");
			userInfo.setUserName("");
			userInfo.setPermission("");
			userInfo.setResultCode("");
			userInfo.setResultMsg(resultmsg);
			jobInfo.setUserInfo(userInfo);
			userInfo.setMsgVersion("");
			userInfo.setNeedUpdate("");
		}
		return jobInfo;
	}
	
	
}
