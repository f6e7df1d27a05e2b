package com.mibedex.pento.model;

import java.util.List;

/**
 * An editors' column on the discovery page: its name and its boards.
 */
public class EditColumnModel {

    private String name;

    private List<BoardModel> boards;

    public String getName() {
        return name;
    }

    public List<BoardModel> getBoards() {
        return boards;
    }

    /**
     * This replaces the parsed list. getBoards returns this same list reference.
     */
    public void setBoards(List<BoardModel> boards) {
        this.boards = boards;
    }
}
