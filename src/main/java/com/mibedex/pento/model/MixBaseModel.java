/*
 * Pairs a wrapped BaseModel with a type string and a MixModelType tag. The constructor stores all
 * three without checks, and nothing here ties the string to the tag.
 */
package com.mibedex.pento.model;

public class MixBaseModel extends BaseModel {
    
    public BaseModel model;
    
    public String type;
    
    public MixModelType mixModelType;
    
    public MixBaseModel() {
        
    }
    
    public MixBaseModel(BaseModel model, String type, MixModelType mixModelType) {
        this.model = model;
        this.type = type;
        this.mixModelType = mixModelType;
    }
    
    public static enum MixModelType {
        PIN,
        BOARD,
        USER,
        MESSAGE,
        PRIVATE_MESSAGE,
        PENTO_RECOMMEND,
        MASTER_RECOMMEND
    }
}
