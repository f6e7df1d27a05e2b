/*
 * Carries one search request: the keywords, where the search started and whether it looks for pins
 * or boards. Instances have only getters and are made by a Builder. The static factories fix the
 * source and target pair, leaving the caller to add keywords and call build().
 */
package com.mibedex.pento.model;

public class SearchParams {

    public enum SearchFrom {
        PENTO, FIND, COLLECT
    }

    public enum SearchTarget {
        PIN, BOARD
    }

    private String keywords;
    private SearchFrom from;
    private SearchTarget target;

    public SearchParams(String keywords, SearchFrom from, SearchTarget target) {
        this.keywords = keywords;
        this.from = from;
        this.target = target;
    }

    public String getKeywords() {
        return keywords;
    }

    public SearchFrom getFrom() {
        return from;
    }

    public SearchTarget getTarget() {
        return target;
    }

    @Override
    public String toString() {
        return "SearchParams{" +
                "keywords='" + keywords + '\'' +
                ", from=" + from +
                ", target=" + target +
                '}';
    }

    /**
     * setFrom and setTarget are private, so only the factories in the enclosing class can set
     * source and target; outside code can set only the keywords.
     */
    public static class Builder {
        private String keywords;
        private SearchFrom from;
        private SearchTarget target;

        public Builder setKeywords(String keywords) {
            this.keywords = keywords;
            return this;
        }

        private Builder setFrom(SearchFrom from) {
            this.from = from;
            return this;
        }

        private Builder setTarget(SearchTarget target) {
            this.target = target;
            return this;
        }

        public SearchParams build() {
            return new SearchParams(keywords, from, target);
        }
    }

    /**
     * A Builder from here leaves from and target null, and build() passes them on as null.
     */
    public static Builder custom() {
        return new Builder();
    }

    /**
     * Each factory pairs one SearchFrom with one SearchTarget, six pairs in all; doFindPin, for
     * example, gives FIND with PIN.
     */
    public static Builder doPentoBoard() {
        return new Builder().setFrom(SearchFrom.PENTO).setTarget(SearchTarget.BOARD);
    }

    public static Builder doPentoPin() {
        return new Builder().setFrom(SearchFrom.PENTO).setTarget(SearchTarget.PIN);
    }

    public static Builder doFindBoard() {
        return new Builder().setFrom(SearchFrom.FIND).setTarget(SearchTarget.BOARD);
    }

    public static Builder doFindPin() {
        return new Builder().setFrom(SearchFrom.FIND).setTarget(SearchTarget.PIN);
    }

    public static Builder doCollectBoard() {
        return new Builder().setFrom(SearchFrom.COLLECT).setTarget(SearchTarget.BOARD);
    }

    public static Builder doCollectPin() {
        return new Builder().setFrom(SearchFrom.COLLECT).setTarget(SearchTarget.PIN);
    }
}
