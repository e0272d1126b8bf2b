package com.dalrito.lawyer.home.PersonalCenter;

/**
 * One picture of the lawyer's personal space, as listed by "personalSpaceList".
 */
public class LawyerSpacePicEntity {
    private int personalSpaceId;
    private String pic;

    public int getPersonalSpaceId() {
        return personalSpaceId;
    }

    public void setPersonalSpaceId(int personalSpaceId) {
        this.personalSpaceId = personalSpaceId;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }
}
