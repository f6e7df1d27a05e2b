/*
 * Plain holder for one category: a name plus int values for its gif, image, mask, name background
 * and selected state. The full constructor sets all six fields; the empty one leaves them at zero
 * or null.
 */
package com.mibedex.pento.model;

public class InitialCategoryModel {
    public int categoryGif;
    public int categoryImage;
    public int categoryMask;
    public String name;
    public int nameBg;
    public int selectMe;

    public InitialCategoryModel() {
    }

    public InitialCategoryModel(int categoryGif, int categoryImage, int categoryMask, String name, int nameBg, int selectMe) {
        this.categoryGif = categoryGif;
        this.categoryImage = categoryImage;
        this.categoryMask = categoryMask;
        this.name = name;
        this.nameBg = nameBg;
        this.selectMe = selectMe;
    }
}
