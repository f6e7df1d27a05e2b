/*
 * Describes one recommended app; Gson maps the JSON key "new", a Java keyword, onto __new.
 */
package com.mibedex.pento.model;

import com.google.gson.annotations.SerializedName;

public class RecommendApp {
    public String icon_url;
    public String name;
    public String desc;
    public String link;
    @SerializedName("new")
    public boolean __new;
}
