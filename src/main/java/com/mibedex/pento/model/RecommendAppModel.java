/*
 * Plain data holder for one recommended app entry, with public fields.
 */
package com.mibedex.pento.model;

public class RecommendAppModel {
    public String name;
    public String link;
    public String desc;
    public String icon_url;
    public boolean __new;
}
