/*
 * Reads a "Product" cloud record for display: text fields, the cover file URL, the link, the
 * sold-out flag and the cover size. The price is formatted to two decimals.
 */
package com.daltetec.xichuangzhu.child.model;

import com.avos.avoscloud.AVClassName;
import com.avos.avoscloud.AVObject;

import java.text.DecimalFormat;

@AVClassName("Product")
public class Product extends AVObject {
    public String getName(){
        return getString("name");
    }

    public String getuffix(){
        return getString("suffix");
    }

    public String getDesc(){
        return getString("desc");
    }

    public String getBanner(){
        // Any exception, such as a missing "cover" file, yields "".
        try {
            return getAVFile("cover").getUrl();
        }catch (Exception e){
            return "";
        }
    }

    public String getLinkurl(){
        return getString("url");
    }

    public String getStringPrice(){
        // The "0.00" pattern pads to two decimals: 12.5 gives "12.50" and 3 gives "3.00".
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        return decimalFormat.format(get("price"));
    }

    public boolean isSoldOut(){
        return getBoolean("isSoldOut");
    }

    public int getCoverWidth(){
        return getInt("coverWidth");
    }

    public int getCoverHeight(){
        return getInt("coverHeight");
    }
}
