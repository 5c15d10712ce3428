/*
 * Holds AdData, a plain record of one promoted app's description, icon URL, name and package name,
 * each defaulting to an empty string. It also keeps two static lists shared across the process.
 * MainActivity builds one record per server entry. The static setters replace the list reference
 * instead of copying it.
 */
package com.evmetix.love.video.maker;

import java.util.ArrayList;

public class linkclass 
{
	public static class AdData
	{
		/**
		 * Shared by every caller; after setArrAdData, later changes to the passed list show
		 * through here.
		 */
		public	static ArrayList< AdData >		arrAdData		= new ArrayList< AdData >();
		public	static ArrayList< AdData >		arrAdDataExit	= new ArrayList< AdData >();
		
		String					app_desc		= "";
		String					app_icon		= "";
		String					app_name		= "";
		String					package_name	= "";
		
		public static ArrayList< AdData > getArrAdData() {
			return arrAdData;
		}
		
		public static void setArrAdData(ArrayList< AdData > arrAdData) {
			AdData.arrAdData = arrAdData;
		}
		
		public static ArrayList< AdData > getArrAdDataExit() {
			return arrAdDataExit;
		}
		
		public static void setArrAdDataExit(ArrayList< AdData > arrAdDataExit) {
			AdData.arrAdDataExit = arrAdDataExit;
		}
		
		public String getApp_desc() {
			return app_desc;
		}
		
		public String getApp_icon() {
			return app_icon;
		}
		
		public String getApp_name() {
			return app_name;
		}
		
		public String getPackage_name() {
			return package_name;
		}
		
		public void setApp_desc(String string) {
			this.app_desc = string;
		}
		
		public void setApp_icon(String string) {
			this.app_icon = string;
		}
		
		public void setApp_name(String string) {
			this.app_name = string;
		}
		
		public void setPackage_name(String string) {
			this.package_name = string;
		}
	}
}
