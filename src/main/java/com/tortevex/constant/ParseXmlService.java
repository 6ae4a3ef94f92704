/*
 * Copies the "version", "name" and "url" fields of a JSON text into a string map. A missing field
 * or malformed text makes JSONObject throw, and parseXml passes that to its caller. A private
 * helper reads a fixed package's version code and gives 0 when that package is not found.
 */
package com.tortevex.constant;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashMap;

import org.json.JSONObject;

public class ParseXmlService {
    public HashMap<String, String> parseXml(String xml)
    throws Exception {
    	HashMap<String,String> hashMap=new HashMap<String, String>();
    	JSONObject o=new JSONObject(xml);
    	hashMap.put("version", o.getString("version"));
    	hashMap.put("name", o.getString("name"));
    	hashMap.put("url", o.getString("url"));
        return hashMap;
    }
    private int getVersionCode(Context context) {  
        int versionCode = 0;  
        try{  
            //获取软件版本号，对应AndroidManifest.xml下android:versionCode  
            versionCode = context.getPackageManager().getPackageInfo("com.sz_sg", 0).versionCode;
            System.out.println("-----------   "+versionCode);
        }catch(PackageManager.NameNotFoundException e) {  
            e.printStackTrace();  
        }  
        return versionCode;  
    }  
}
