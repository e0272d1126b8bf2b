/*
 * Holds one lawyer's home-page profile, which MainPageDataManage fills field by field from the
 * cached home JSON. It also implements IMDHeadable, so a circular head image can show this
 * lawyer's picture URL and name.
 */
package com.dalrito.lawyer.home.main;

import com.dalrito.lawyerframe.view.circularImage.IMDHeadable;

public class LawyerEntity implements IMDHeadable{
    private double serviceScore;
    private String headURL;
    /**
     * Set from the JSON "lawyerIdId" value, or from "lawyerId" when that value is 0 or absent.
     */
    private int lawyerIdId;
    private int status;
    private int favoriteNum;
    private String name;

    public double getServiceScore() {
        return serviceScore;
    }

    public String getHeadURL() {
        return headURL;
    }

    public int getLawyerIdId() {
        return lawyerIdId;
    }

    public int getStatus() {
        return status;
    }

    public int getFavoriteNum() {
        return favoriteNum;
    }

    public String getName() {
        return name;
    }

    public void setServiceScore(double serviceScore) {
        this.serviceScore = serviceScore;
    }

    public void setHeadURL(String headURL) {
        this.headURL = headURL;
    }

    public void setLawyerIdId(int lawyerIdId) {
        this.lawyerIdId = lawyerIdId;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public void setFavoriteNum(int favoriteNum) {
        this.favoriteNum = favoriteNum;
    }

    public void setName(String name) {
        this.name = name;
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
        // Turns the numeric id into text by string concatenation: 42 becomes "42", and an unset id
        // gives "0".
        return lawyerIdId + "";
    }

    @Override
    public String getUserId() {
        return null;
    }

    @Override
    public String getLawyerId() {
        return null;
    }
}
