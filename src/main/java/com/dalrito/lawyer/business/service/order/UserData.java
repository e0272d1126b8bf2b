/*
 * Keeps the signed-in user's login record as one JSON string in Mysharedperferences, shaped like
 * {"token":…, "user":{"name":…, "headURL":…, "userId":…}}, and mirrors it into fields. Each
 * Context-taking getter re-reads and re-parses the stored string through analysis. The plain
 * getters return whatever the last parse or setter left. The Context-taking setters change one key
 * of the stored "user" object and hand the whole string to setUserData, which stores it and parses
 * it again. The same object also supplies head-image data through IMDHeadable and holds the last
 * map location.
 */
package com.dalrito.lawyer.business.service.order;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.dalrito.lawyerframe.MyUtils;
import com.dalrito.lawyerframe.Mysharedperferences;
import com.dalrito.lawyerframe.view.circularImage.IMDHeadable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserData implements IMDHeadable {
    private String token;

    private String name;
    private String headURL;
    private String nameTip;
    /**
     * Starts as "" so getUserId and getHeadableId return "" rather than null before any record is
     * parsed; clear sets it back to "".
     */
    private String userId = "";
    /**
     * Storage key for the whole login record; setUserData, analysis, the Context setters and clear
     * all use it.
     */
    private final String key = "UserDataManager";

    private AMapLocation aMapLocation;
    /**
     * Boxed, so they stay null until setaMapLocation or their setters run; the setters can change
     * them apart from aMapLocation.
     */
    private Double latitude;
    private Double longitude;

    public UserData() {

    }



    /**
     * Returns the token from the last parse without touching storage; getToken(Context) re-reads
     * storage first.
     */
    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadURL() {
        return headURL;
    }

    public void setHeadURL(String headURL) {
        this.headURL = headURL;
    }

    @Override
    public String getUserId() {
        return userId;
    }

    @Override
    public String getLawyerId() {
        return null;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getKey() {
        return key;
    }

    public void setNameTip(String nameTip) {
        this.nameTip = nameTip;
    }

    public void setUserData(Context thiz, String jsonStr) {
        // Nothing is stored when MyUtils.isEmpty reports the string empty, so an empty reply keeps
        // the saved record.
        if (!MyUtils.isEmpty(jsonStr)) {
            Mysharedperferences.getIinstance().putString(thiz, key, jsonStr);
            // Parsing comes after storing because analysis reads the stored string, not the
            // argument.
            analysis(thiz);
        }
    }

    public String getToken(Context thiz) {
        // Each call re-parses storage, so the result follows whatever was last stored, even
        // through another instance.
        analysis(thiz);
        return token;
    }

    public String getName(Context thiz) {
        analysis(thiz);
        return name;
    }

    public String getHeadURL(Context thiz) {
        analysis(thiz);
        return headURL;
    }

    public String getUserId(Context thiz) {
        analysis(thiz);
        return userId;
    }

    public void setHeadUrl(Context thiz, String headUrlStr) {
        headURL = headUrlStr;
        // The stored record is edited so the change persists; the headURL field is then set again
        // by the re-parse in setUserData.
        String myJsonStr = Mysharedperferences.getIinstance().getString(thiz, key);
        try {
            JSONObject myJson = new JSONObject(myJsonStr);

            JSONObject user = myJson.optJSONObject("user");

            // Only the "headURL" key of the nested "user" object changes; the token and other user
            // keys are written back as they were.
            user.put("headURL", headUrlStr);

            setUserData(thiz, myJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    private void analysis(Context thiz) {
        String jsonValue = Mysharedperferences.getIinstance().getString(thiz, key);
        try {
            JSONObject myJson = new JSONObject(jsonValue);
            // optString gives "" for a missing key and turns numbers into text, so a stored
            // "userId": 1111 becomes "1111".
            token = myJson.optString("token");

            JSONObject user = myJson.optJSONObject("user");

            name = user.optString("name");
            headURL = user.optString("headURL");
            userId = user.optString("userId");
            // Copies the id and token into Mysharedperferences' own entries.
            Mysharedperferences.getIinstance().setUserId(thiz, userId);
            Mysharedperferences.getIinstance().setUserToken(thiz, token);

        } catch (JSONException e) {
            e.printStackTrace();
            // A record that does not parse, such as the "" left by clear, resets only the mirrored
            // user id; the fields keep their earlier values.
            Mysharedperferences.getIinstance().setUserId(thiz, "");
        }
    }


    public Double getLongitude() {
        return longitude;

    }


    public Double getLatitude() {
        return latitude;
    }

    public AMapLocation getaMapLocation() {
        return aMapLocation;
    }

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }


    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }


    public void setaMapLocation(AMapLocation aMapLocation) {
        this.aMapLocation = aMapLocation;
        // Copies the coordinates out so getLatitude and getLongitude answer without the location
        // object.
        latitude = aMapLocation.getLatitude();

        longitude = aMapLocation.getLongitude();
    }

    /***
     * 登出账户
     */
    public void clear(Context thiz) {
        // Signing out empties the stored record, the token and the fields read from them. The next
        // analysis then fails to parse "" and resets the mirrored user id.
        Mysharedperferences.getIinstance().putString(thiz, key, "");
        Mysharedperferences.getIinstance().setUserToken(thiz, "");
        token = null;
        name = null;
        headURL = null;
        userId = "";
    }

    public String getNameTip() {
        return nameTip;
    }

    public void setNameTip(Context thiz, String nameTip) {
        this.nameTip = nameTip;
        String myJsonStr = Mysharedperferences.getIinstance().getString(thiz, key);
        try {
            JSONObject myJson = new JSONObject(myJsonStr);

            JSONObject user = myJson.optJSONObject("user");

            // The tip is stored under "notes", which analysis does not read back, so nameTip lives
            // only in this object's field.
            user.put("notes", nameTip);

            setUserData(thiz, myJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setName(Context thiz, String nameStr) {
        this.name = nameStr;
        String myJsonStr = Mysharedperferences.getIinstance().getString(thiz, key);
        try {
            JSONObject myJson = new JSONObject(myJsonStr);

            JSONObject user = myJson.optJSONObject("user");

            // Written under "name", the key analysis reads, so the re-parse in setUserData keeps
            // nameStr.
            user.put("name", nameStr);

            setUserData(thiz, myJson.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public String getHeadUrl() {
        return headURL;
    }

    @Override
    public String getHeadDesc() {
        return name;
    }

    @Override
    public boolean isHeadImageClickable() {
        return true;
    }

    @Override
    public String getHeadableId() {
        return userId;
    }
}
