package com.yunos.xiami.util;

public class StringComposeUtil {
    /**
     * For example, "com.a.MainActivity" gives "Main". Every "Activity" in the name is removed.
     */
    public static String getActivityName(String className) {
        String name = className;
        
        
        int index = className.lastIndexOf(".");
        if (index > -1) {
            name = name.substring(index + 1);
        }

        
        name = name.replaceAll("Activity", "");
        return name;
    }
    
	/**
	 * return the last part of the image url.
	 * the last part used as a image name.
	 */
	public static String getImageNameFromUrl(String url) {
		String[] splits = url.split("/");
		String name = splits[splits.length - 1];
		return name;
	}
}
