/*
 * Holds one service's settings and its price options, and turns them back into a JSON response
 * string. setPriceList parses a JSON array into inner Price objects. getJson nests a fixed success
 * err block beside a serviceInfo object built from the fields and the re-serialized price list.
 * setPriceList has to run before getJson or getJsonServiceInfo, because serializing walks
 * priceList directly.
 */
package com.dalrito.lawyer.business.service;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceEntity {

	private boolean isOn;// 是否开启该服务
	private int serviceType;// 服务类型编号
	private String serviceName;// 服务名称
	private long sellNo;//销售数量
	private String notes;
	private String content;//服务内容
	private String imgURL;

	/**
	 * Null until setPriceList runs; getJsonPriceList iterates it directly.
	 */
	private ArrayList<Price> priceList;

	public void setIsOn(boolean isOn){
		this.isOn=isOn;
	}
	
	public void setServiceType(int serviceType){
		this.serviceType=serviceType;
	}
	
	public void setServiceName(String serviceName){
		this.serviceName=serviceName;
	}
	
	public void setSellNo(long sellNo){
		this.sellNo=sellNo;
	}
	
	public void setNotes(String notes){
		this.notes=notes;
	}
	
	public void setContent(String content){
		this.content=content;
	}
	
	public void setImgURL(String imgURL){
		this.imgURL=imgURL;
	}
	
	public void setPriceList(JSONArray jsonArrayPriceList){
		priceList=parserJsonArrayPriceList(jsonArrayPriceList);
	}
	
	public boolean isOn(){
		return isOn;
	}

	public int getServiceType(){
		return serviceType;
	}
	
	public String getServiceName(){
		return serviceName;
	}
	
	public long getSellNo(){
		return sellNo;
	}
	
	public String getNotes(){
		return notes;
	}
	
	public String getContent(){
		return content;
	}
	
	public String getImgURL(){
		return imgURL;
	}
	
	public ArrayList<Price> getPriceList(){
		return priceList;
	}
	
	/**
	 * Builds one Price per array index using opt getters, so absent keys fall back to defaults
	 * instead of throwing: a missing priceId gives 0, a missing isOpen gives false and a missing
	 * price gives NaN. A null array yields an empty list, never null.
	 */
	private ArrayList<Price> parserJsonArrayPriceList(JSONArray jsonArrayPriceList) {
		ArrayList<ServiceEntity.Price> prices = new ArrayList<ServiceEntity.Price>();
		if (jsonArrayPriceList != null) {
			for (int i = 0; i < jsonArrayPriceList.length(); i++) {
				JSONObject jsonObject = jsonArrayPriceList.optJSONObject(i);
				long priceId = jsonObject.optLong("priceId");
				// optDouble gives NaN for an absent or non-numeric price, and that NaN is boxed
				// into a Double rather than left null.
				Double price = jsonObject.optDouble("price");
				boolean isOpen = jsonObject.optBoolean("isOpen");
				String cycle = jsonObject.optString("cycle");
				Price  newPrice = new Price();
				newPrice.setPriceId(priceId);
				newPrice.setPrice(price);
				newPrice.setIsOpen(isOpen);
				newPrice.setCycle(cycle);
				prices.add(newPrice);
			}
		}
		return prices;
	}

	/**
	 * Non-static inner class, so each Price is tied to an enclosing ServiceEntity instance and is
	 * created through one, as the parser does.
	 */
	public class Price {
		private long priceId;
		private String cycle;
		private Double price;
		private boolean isOpen;

		public void setPriceId(long priceId){
			this.priceId=priceId;
		}
		
		public void setCycle(String cycle){
			this.cycle=cycle;
		}
		
		public void setPrice(Double price){
			this.price=price;
		}
		
		public void setIsOpen(boolean isOpen){
			this.isOpen=isOpen;
		}
		
		public long getPriceId(){
			return priceId;
		}
		
		public String getCycle(){
			return cycle;
		}
		
		public Double getPrice(){
			return price;
		}
		
		public boolean isOpen(){
			return isOpen;
		}
	}
	
	/**
	 * Wraps getErrJson under "err" and getJsonServiceInfo under "serviceInfo"; a put failure is
	 * printed and the object is still serialized with whatever keys were added.
	 */
	public String getJson() {
		JSONObject jsonObject = new JSONObject();
		
		JSONObject jsonErr = getErrJson();
		JSONObject jsonServiceInfo = getJsonServiceInfo();
		
		try {
			jsonObject.put("err", jsonErr);
			jsonObject.put("serviceInfo", jsonServiceInfo);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject.toString();
	}

	/**
	 * Always reports code 0 with the same message; no field of the entity affects it.
	 */
	public JSONObject getErrJson() {
		JSONObject jsonErr = new JSONObject();
		try {
			jsonErr.put("code", 0);
			jsonErr.put("msg", "正常");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonErr;
	}
	
	/**
	 * priceList is rebuilt from the parsed Price objects on each call, so changes made to the list
	 * returned by getPriceList show up here.
	 */
	public JSONObject getJsonServiceInfo() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("isOn",isOn );
			jsonObject.put("serviceType", serviceType);
			jsonObject.put("serviceName", serviceName);
			jsonObject.put("sellNo", sellNo);
			jsonObject.put("priceList",getJsonPriceList());
			jsonObject.put("notes", notes);
			jsonObject.put("content", content);
			jsonObject.put("imgURL", imgURL);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	/**
	 * One JSON object per Price, in list order; the object is appended after the try, so an
	 * element is never dropped when one of its puts fails.
	 */
	private JSONArray getJsonPriceList() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < priceList.size(); i++) {
			Price price = priceList.get(i);
			JSONObject jsonObject = new JSONObject();
			
			try {
				jsonObject.put("priceId",price.getPriceId() );
				jsonObject.put("cycle", price.getCycle());
				jsonObject.put("isOpen", price.isOpen());
				// Put last: a missing price (NaN) throws, and the fields before it stay.
				jsonObject.put("price", price.getPrice());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}
	

}
