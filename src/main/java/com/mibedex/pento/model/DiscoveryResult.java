/*
 * Bundles one discovery load: categories, today's mixed items, users and edited board columns. It
 * also carries flags for whether the result came with the header, which part it holds (Type) and
 * whether loading is needed. getTotalSize sums the item counts of all four parts and counts a null
 * part as zero. clear drops every part reference and first empties the two plain lists.
 */
package com.mibedex.pento.model;

import java.util.List;

public class DiscoveryResult {


    private RootModels<CategoryModel> category;
    private List<MixBaseModel> today;
    private RootModels<UserModel> users;

    private List<EditColumnModel> boards;

    private boolean coherent; //是否是带头返回的结果

    private Type type;

    private boolean needLoading;

    public boolean isCoherent() {
        return coherent;
    }

    public void setCoherent(boolean coherent) {
        this.coherent = coherent;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isNeedLoading() {
        return needLoading;
    }

    public void setNeedLoading(boolean needLoading) {
        this.needLoading = needLoading;
    }

    public RootModels<CategoryModel> getCategory() {
        return category;
    }

    public void setCategory(RootModels<CategoryModel> category) {
        this.category = category;
    }

    public List<MixBaseModel> getToday() {
        return today;
    }

    public void setToday(List<MixBaseModel> today) {
        this.today = today;
    }

    public RootModels<UserModel> getUsers() {
        return users;
    }

    public void setUsers(RootModels<UserModel> users) {
        this.users = users;
    }

    public void setBoards(List<EditColumnModel> boards){
        this.boards = boards;
    }

    public List<EditColumnModel> getBoards(){
        return boards;
    }

    /**
     * A null container or null data list counts as 0. Example: 3 categories, null today, users
     * with null data and 2 boards give 3 + 0 + 0 + 2 = 5.
     */
    public int getTotalSize() {
        int category_size = getCategory() == null ? 0 :  getCategory().getData() == null ? 0 : getCategory().getData().size();
        int today_size = getToday() == null ? 0 : getToday().size();
        int users_size = getUsers() == null ? 0 : getUsers().getData() == null ? 0 : getUsers().getData().size();
        int boards_size = getBoards() == null ? 0 : getBoards().size();

        return category_size + today_size + users_size + boards_size;
    }

    /**
     * today and boards are emptied before their references are dropped, so any other holder of
     * those same list objects sees them empty too. category and users are only set to null.
     * Afterwards getTotalSize returns 0.
     */
    public void clear() {
        if (category != null) {
            category = null;
        }
        if (today != null) {
            today.clear();
            today = null;
        }
        if (users != null) {
            users = null;
        }
        if (boards != null) {
            boards.clear();
            boards = null;
        }
    }

    /**
     * 表示本次结果带的哪些数据
     */
    public enum Type {
        /**
         * One constant per part of the result, matching the four containers held above.
         */
        CATEGORY, TODAY, USERS,BOARDS
    }
}
