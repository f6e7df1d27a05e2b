/*
 * Section header entry in a comment list, carrying a title and whether it heads classic replies or
 * common comments.
 */
package com.mibedex.pento.model;

public class CommentTitleModel extends CommentBaseModel {

    public enum CommentTitleModelType {
        CLASSIC /*经典回复*/, COMMON /*普通评论*/
    }

    public String name;
    public CommentTitleModelType type;

    public CommentTitleModel() {
    }

    public CommentTitleModel(String name, CommentTitleModelType type) {
        this.name = name;
        this.type = type;
    }

}
