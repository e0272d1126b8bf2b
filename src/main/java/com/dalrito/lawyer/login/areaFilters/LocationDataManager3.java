/*
 * Loads a three-level region tree from a bundled JSON resource once, then builds CityEntity lists
 * for each level on request, and holds the user's picks between the filter screens. getInstance
 * must be called before any getData method, because it fills the static JSON string those methods
 * parse. Each level is found by matching codes from the level above: getData1 lists the top
 * entries, getData2 the cityList of one top code, and getData3 the areaList of one city. Picked
 * names and a code are kept in instance fields and read back through getSaveArea and getAreaCode.
 */
package com.dalrito.lawyer.login.areaFilters;

import android.content.Context;
import android.text.TextUtils;

import com.dalrito.lawyer.R;

import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationDataManager3 {

    private static String locationJson;
    private static LocationDataManager3 ourInstance;

    /**
     * Double-checked locking creates the single instance and loads the JSON on the first call.
     * Later calls find ourInstance set and return it without entering the synchronized block or
     * reloading.
     */
    public static LocationDataManager3 getInstance(Context context) {


        if (ourInstance == null) {
            synchronized (LocationDataManager3.class) {
                if (ourInstance == null) {
                    ourInstance = new LocationDataManager3();
                }
                if (TextUtils.isEmpty(locationJson)) {
                    locationJson = analyzeLocationJson(context);
                }
            }
        }
        return ourInstance;
    }

    private LocationDataManager3() {
    }

    private static String analyzeLocationJson(Context context) {
        locationJson = getLocationJson(context);
        return locationJson;
    }

    /**
     * Turns each top-level JSON object into a CityEntity with its name and code, and optString
     * gives an empty string for a missing key. If parsing throws JSONException, the stack trace is
     * printed and the entries built so far are returned instead of an exception.
     */
    public ArrayList<CityEntity> getData1() {
        ArrayList<CityEntity> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(locationJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                CityEntity cityEntity = new CityEntity();
                String name = object.optString("name");
                String code = object.optString("code");
                cityEntity.setCode(code);
                cityEntity.setName(name);
                list.add(cityEntity);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the cityList children of each top entry whose code equals the argument, with an
     * extra first row named 全部 that carries the parent code. For example, code "11" with two
     * cities gives three rows: 全部/11, then the two cities. No match yields an empty list, and a
     * matched entry without cityList throws a JSONException that is caught, so the rows collected
     * so far are returned.
     */
    public ArrayList<CityEntity> getData2(String code) {
        ArrayList<CityEntity> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(locationJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                String str_code = object.optString("code");
                if (str_code.equals(code)) {
                    JSONArray secondArray = object.getJSONArray("cityList");
                    for (int j = 0; j < secondArray.length(); j++) {
                        JSONObject secondObject = secondArray.getJSONObject(j);

                        CityEntity cityEntity = new CityEntity();
                        String name = secondObject.optString("name");
                        String code2 = secondObject.optString("code");
                        cityEntity.setCode(code2);
                        cityEntity.setName(name);
                        list.add(cityEntity);
                    }

                    CityEntity cityEntity = new CityEntity();
                    cityEntity.setCode(code);
                    cityEntity.setName("全部");
                    // Inserted at index 0 after the loop, so this row stays first;
                    // SecondAreaListFilter relies on position 0 being this row.
                    list.add(0,cityEntity);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Selection state shared by the filter screens through the singleton: one name per level plus
     * the joined result.
     */
    private String resultArea;
    private String str_area1;
    private String str_area2;
    private String str_area3;

    public void saveArea1(String area){
        str_area1 = area;
    }
    public void saveArea2(String area){
        str_area2 = area;
    }
    public void saveArea3(String area){
        str_area3 = area;
    }

    /**
     * Appends to resultArea instead of replacing it, so clearFilterArea must run before each new
     * build. With area1 "A", area2 "B" and an empty area3 after a clear, the result is "A-B"; an
     * empty lower level adds no dash.
     */
    public String getSaveArea(){
        resultArea += str_area1;
        if(!TextUtils.isEmpty(str_area2))
            resultArea +="-"+str_area2;
        if (!TextUtils.isEmpty(str_area3)) {
            resultArea += "-" +str_area3;
        }

        return resultArea;
    }
    /**
     * Holds the latest code passed to saveAreaCode; getAreaCode only returns it after setCode
     * copies it into temp_code.
     */
    private String code;
    public void saveAreaCode(String code){
        this.code =code;
    }

    private String temp_code;
    public String getAreaCode(){
        return temp_code;
    }
    /**
     * Resets the names, the result and the exposed code to empty strings. The pending code from
     * saveAreaCode is left as it is, so a later setCode brings it back.
     */
    public void clearFilterArea(){
        str_area1 ="";
        str_area2 ="";
        str_area3 ="";
        resultArea ="";
        temp_code ="";
    }
    /**
     * Inner non-static class, so each instance is tied to the manager that created it; isChecked
     * marks the row the user picked in a list.
     */
    public class CityEntity {
        private String name;
        private String code;
        private boolean isChecked;

        public boolean isChecked() {
            return isChecked;
        }

        public void setIsChecked(boolean isChecked) {
            this.isChecked = isChecked;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setCode(String code) {
            this.code = code;
        }

        public String getName() {
            return name;
        }

        public String getCode() {
            return code;
        }
    }
    /**
     * Commits the pending code from saveAreaCode so that getAreaCode returns it.
     */
    public void setCode(){
        temp_code = code;
    }

    /**
     * Same pattern as getData2 one level lower: finds city secodeCode under top entry firstCode
     * and returns its areaList, with a 全部 row carrying secodeCode put first. A matching city
     * without areaList stops parsing through the caught JSONException.
     */
    public ArrayList<CityEntity> getData3(String firstCode,String secodeCode) {
        ArrayList<CityEntity> list = new ArrayList<>();
        try {
            JSONArray jsonArray = new JSONArray(locationJson);
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject object = (JSONObject) jsonArray.get(i);
                String str_code = object.optString("code");
                if (str_code.equals(firstCode)) {
                    JSONArray secondArray = object.getJSONArray("cityList");
                    for (int j = 0; j < secondArray.length(); j++) {
                        JSONObject secondObject = secondArray.getJSONObject(j);
                        String second_code = secondObject.optString("code");
                        if(second_code.equals(secodeCode)){

                            JSONArray thirdArray = secondObject.getJSONArray("areaList");
                            for (int k = 0; k < thirdArray.length(); k++) {
                                JSONObject thirdObject = thirdArray.getJSONObject(k);

                                CityEntity cityEntity = new CityEntity();
                                String name = thirdObject.optString("name");
                                String code2 = thirdObject.optString("code");
                                cityEntity.setCode(code2);
                                cityEntity.setName(name);

                                list.add(cityEntity);
                            }

                            CityEntity cityEntity = new CityEntity();
                            cityEntity.setCode(secodeCode);
                            cityEntity.setName("全部");
                            list.add(0,cityEntity);


                        }

                    }

                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /** 获地区json**/
    public static String getLocationJson(Context context) {
        String result = "";
        try (InputStream in = context.getResources().openRawResource(
                    R.raw.city_3)) {
            // available() on the raw resource stream is taken as the whole length, a single read
            // fills the buffer, and the bytes are decoded as UTF-8.
            int lenght = in.available();
            byte[] buffer = new byte[lenght];
            in.read(buffer);
            result = new String(buffer, "utf-8");
        } catch (Exception e) {

            e.printStackTrace();
        }

        // An empty result, from a failed read or an empty resource, falls back to the built-in
        // sample JSON.
        if (TextUtils.isEmpty(result)) {
            result = getLocationJsonTest();
        }
        return result;
    }

    /**
     * 仅仅用来测试json
     */
    private static String getLocationJsonTest() {
        // Builds a JSON object whose keys are place names and whose values are string arrays. The
        // first, third and fifth keys get the ten-item array and the others get the six-item one.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("北京", getLocationJsonTest2());
            jsonObject.put("南京", getLocationJsonTest3());
            jsonObject.put("上海", getLocationJsonTest2());
            jsonObject.put("广东", getLocationJsonTest3());
            jsonObject.put("深圳", getLocationJsonTest2());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject.toString();
    }

    private static JSONArray getLocationJsonTest2() {
        JSONArray jSONArray = new JSONArray();
        jSONArray.put("朝阳");
        jSONArray.put("炫舞");
        jSONArray.put("测完");
        jSONArray.put("屌丝");
        jSONArray.put("程序猿");
        jSONArray.put("工程师");
        jSONArray.put("测试");
        jSONArray.put("残品");
        jSONArray.put("产品");
        jSONArray.put("完了");
        return jSONArray;
    }

    private static JSONArray getLocationJsonTest3() {
        JSONArray jSONArray = new JSONArray();
        jSONArray.put("朝阳");
        jSONArray.put("炫舞");
        jSONArray.put("测完");
        jSONArray.put("屌丝");
        jSONArray.put("程序猿");
        jSONArray.put("工程师");
        return jSONArray;
    }
}
