/*
 * Keeps the shared state of the current service screen in one singleton: the service JSON stored
 * under one preferences key, the entity parsed from it, the price the user selected, and a default
 * price table. getServiceEntity re-reads and re-parses the stored JSON on every call, replacing
 * the held entity. setSelectPrice(Context, String) changes the matching price in that held entity
 * and writes its JSON back, so it needs a parse and a selection first.
 */
package com.dalrito.lawyer.business.service;

import android.content.Context;

import com.dalrito.lawyerframe.Mysharedperferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceDataManager {

	private static ServiceDataManager ourInstance;

	private ServiceEntity serviceEntity;

	private ServiceEntity.Price selectPrice;

	private String KEY = "ServiceDataManager";

	private ArrayList<ArrayList<String>> defaultPriceData;

	public static ServiceDataManager getInstance() {
		// Created lazily on the first call; later calls return the same instance.
		if (ourInstance == null) {
			synchronized (ServiceDataManager.class) {
				if (ourInstance == null) {
					ourInstance = new ServiceDataManager();
				}
			}
		}
		return ourInstance;
	}

	public ServiceEntity.Price getSelectPrice() {
		return selectPrice;
	}

	public void setSelectPrice(ServiceEntity.Price selectPrice) {
		this.selectPrice = selectPrice;
	}

	private ServiceDataManager() {

	}

	public void saveData(Context context, String json) {
		Mysharedperferences.getIinstance().putString(context, KEY, json);
	}

	public ServiceEntity getServiceEntity(Context context) {
		parserJson(context);
		return serviceEntity;
	}

	private void parserJson(Context context) {
		// A fresh empty entity replaces the old one whenever the text parses, and it is filled
		// only when err.code is 0; if parsing throws, the previous entity (null at first) is kept.
		String json = Mysharedperferences.getIinstance().getString(context, KEY);

		try {
			JSONObject jsonObject = new JSONObject(json);
			serviceEntity = new ServiceEntity();
			if (jsonObject.optJSONObject("err").getInt("code") == 0) {
				JSONObject jsonServiceInfo = jsonObject.optJSONObject("serviceInfo");

				parserServiceJson(serviceEntity, jsonServiceInfo);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 解析service信息
	 * 
	 * @param serviceEntity
	 * @param jsonObject
	 */
	private void parserServiceJson(ServiceEntity serviceEntity, JSONObject jsonObject) {
		// Missing fields get the opt defaults: false, 0 or an empty string.
		if (jsonObject != null) {
			boolean isOn = jsonObject.optBoolean("isOn");//律师服务是否开启
			int serviceType = jsonObject.optInt("serviceType");//客服类型
			String serviceName = jsonObject.optString("serviceName");//客服名称
			int sellNo = jsonObject.optInt("sellNo");//售出数量
			String notes = jsonObject.optString("notes");//提示信息
			String content = jsonObject.optString("content");//该服务类型的描述
			String imgURL = jsonObject.optString("imgURL");
			JSONArray jsonArrayPriceList = jsonObject.optJSONArray("priceList");//价格list

			serviceEntity.setIsOn(isOn);
			serviceEntity.setServiceType(serviceType);
			serviceEntity.setServiceName(serviceName);
			serviceEntity.setSellNo(sellNo);
			serviceEntity.setNotes(notes);
			serviceEntity.setContent(content);
			serviceEntity.setPriceList(jsonArrayPriceList);
			serviceEntity.setImgURL(imgURL);
		}
	}


	/**
	 * Finds the selected price's position by id and returns the default row at that index, so a
	 * selection that is the third price gives row 2; with no match row 0 is returned, and when ids
	 * repeat the last match wins.
	 */
	public ArrayList<String> getDefaultPriceData(){
		if (defaultPriceData == null) {
			return null;
		}else {
			int pos= 0;
			for(int i = 0; i<serviceEntity.getPriceList().size(); i++){
				ServiceEntity.Price price = serviceEntity.getPriceList().get(i);
				if (price.getPriceId() == selectPrice.getPriceId()) {
					pos= i;
				}
            }

			return defaultPriceData.get(pos);
		}
	}

	public void setDefaultPriceData(Context context,ArrayList<ArrayList<String>> defaultPriceData){
		this.defaultPriceData = defaultPriceData;
	}

	public ArrayList<String> getDefaultPriceData (int pos){
		return defaultPriceData.get(pos);
	}

	/**
	 * For the price whose id matches the selection, "0" closes it and any other string opens it. A
	 * value that cannot be parsed is stored as 0 and closed, so "12.5" gives an open 12.5 and
	 * "abc" gives a closed 0.0; the whole entity is then saved.
	 */
	public void setSelectPrice (Context context, String priceStr) {

		for(int i = 0; i<serviceEntity.getPriceList().size(); i++) {
			ServiceEntity.Price price = serviceEntity.getPriceList().get(i);
			if (selectPrice.getPriceId() == price.getPriceId()) {
				Double priceDb;
				try {
					if ("0".equals(priceStr)) {
						price.setIsOpen(false);
					}else {
						price.setIsOpen(true);
					}

					priceDb = Double.parseDouble(priceStr);
				}catch (Exception e){
					priceDb = 0d;
					price.setIsOpen(false);
				}

				price.setPrice(priceDb);
			}
		}

		saveData(context,serviceEntity.getJson());

	}
}
