/*
 * Supplies what a head image view needs: image URL, caption, and whether tapping opens it.
 */
package com.dalrito.lawyerframe.view.circularImage;

public interface IMDHeadable {
	public String getHeadableId();
	public boolean isHeadImageClickable();	
	public String getUserId();
	public String getLawyerId();
	
	public String getHeadUrl();
	public String getHeadDesc();
	
}
