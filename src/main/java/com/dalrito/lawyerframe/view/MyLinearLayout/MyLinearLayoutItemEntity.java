package com.dalrito.lawyerframe.view.MyLinearLayout;

/**
 * One chip of a MyLinearLayout: its text and whether it is chosen.
 */
public class MyLinearLayoutItemEntity {

    private String name;
    private boolean selected;

    public MyLinearLayoutItemEntity(String name, boolean selected) {
        this.name = name;
        this.selected = selected;
    }

    public String getName() {
        return name;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }
}
