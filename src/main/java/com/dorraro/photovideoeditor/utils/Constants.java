package com.dorraro.photovideoeditor.utils;

public class Constants {
    public static String whatsappPackage = "com.whatsapp";
    public static String facebookPackage = "com.facebook.katana";
    public static String instagramPackage = "com.instagram.android";
    public static String usedAction = "used";
    public static String viewAction = "view";
    public static String shareAction = "share";
    // Base address of the server; tests and the start command point it at the stand-in server
    public static String serverUrl = "http://203.0.113.10/";
    public static native String stringZip() ;
}
