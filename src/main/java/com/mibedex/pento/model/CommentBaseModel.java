/*
 * Common parent type for comment list entries, covering both comment bodies and section titles.
 */
package com.mibedex.pento.model;

public class CommentBaseModel extends BaseModel {
    public CommentBaseModel(){
    }
}
