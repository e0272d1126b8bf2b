/*
 * Caches the contract-type list as a raw JSON string in shared preferences and parses it into
 * ContractType objects on demand. saveData(Context, String) stores a server response and
 * getContractList reads and parses it. saveData(Context) writes the in-memory list back into the
 * stored object under "contractInfoList". The static list is shared by every caller and replaced
 * on each read.
 */
package com.dalrito.lawyer.business.service.contractExperService;

import android.content.Context;

import com.dalrito.lawyerframe.Mysharedperferences;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContractInfoDataManager {

	/**
	 * Created lazily in getInstance together with contractList; both stay null until the first
	 * getInstance call.
	 */
	private static ContractInfoDataManager ourInstance;
	private static ArrayList<ContractType> contractList;
		/**
		 * Shared-preferences key under which the whole JSON response is stored.
		 */
		private String key = "ContractInfoDataManager";
	private ContractInfoDataManager() {
	}

	// 懒汉式，双重检查加锁

	public static ContractInfoDataManager getInstance() {

		if (ourInstance == null) {
			synchronized (ContractInfoDataManager.class) {
				if (ourInstance == null) {
					ourInstance = new ContractInfoDataManager();
					contractList = new ArrayList<ContractType>();
				}
			}
		}
		return ourInstance;
	}

	public void saveData(Context context, String jsonStr) {
		Mysharedperferences.getIinstance().putString(context, key, jsonStr);
	}

	public ArrayList<ContractType> getContractList(Context context) {
		// Empties the list handed out by the previous call before parserJsonData swaps in a new
		// one, so earlier callers then hold an empty list.
		contractList.clear();
		String jsonData = Mysharedperferences.getIinstance().getString(
				context, key);
		parserJsonData(jsonData);

		return contractList;
	}

	private void parserJsonData(String jsonData) {
		// A new list on every parse; after a JSONException it is empty or holds the elements read
		// before the failure.
		contractList = new ArrayList<ContractType>();
		try {
			JSONObject jsonAll = new JSONObject(jsonData);
			JSONArray jsonArray = jsonAll.optJSONArray("contractInfoList");

			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject contractJson = jsonArray.optJSONObject(i);
				// Array elements that are not objects are skipped rather than added as empty
				// entries.
				if (contractJson != null) {
					ContractType contractType = new ContractType();
					contractType.setContractName(contractJson
							.optString("contractName"));
					contractType.setContractType(contractJson
							.optInt("contractType"));
					contractType.setIsSelected(contractJson
							.optBoolean("isSelected"));
					contractList.add(contractType);
				}
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Rewrites only the "contractInfoList" key of the stored object and keeps its other keys; if
	 * parsing or put fails, the string it read is written back unchanged.
	 */
	public void saveData(Context context) {

		String jsonData = Mysharedperferences.getIinstance().getString(context, key);
		try {
			JSONObject jsonObject = new JSONObject(jsonData);
			JSONArray jsonArray = getContractInfoList();
			jsonObject.put("contractInfoList", jsonArray);
			jsonData = jsonObject.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Mysharedperferences.getIinstance().putString(context, key, jsonData);
	}

	private JSONArray getContractInfoList() {
		JSONArray jsonArray = new JSONArray();
		for (int i = 0; i < contractList.size(); i++) {
			ContractType contractType = contractList.get(i);
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("contractName", contractType.getContractName());
				jsonObject.put("contractType", contractType.getContractType());
				jsonObject.put("isSelected", contractType.isSelected());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	public class ContractType {
		private String contractName;
		private int contractType;
		private boolean isSelected;

		public int getContractType() {
			return contractType;
		}

		public String getContractName() {
			return contractName;
		}

		public boolean isSelected() {
			return isSelected;
		}

		public void setContractType(int contractType) {
			this.contractType = contractType;
		}

		public void setContractName(String contractName) {
			this.contractName = contractName;
		}

		public void setIsSelected(boolean isSelected) {
			this.isSelected = isSelected;
		}
	}
}
