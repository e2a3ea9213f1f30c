package com.zaltatro.fm.util;

public class FileNameSanitizer
{
    public static String sanitizeFileName(String filename) {  
    	return filename.replace(" ", "").replace("/", "_").replaceAll("[\\\\/*?<>:\"|\u000e]", "").trim();
    }  

}
