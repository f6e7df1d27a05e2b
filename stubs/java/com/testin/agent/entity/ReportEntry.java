package com.testin.agent.entity;

import org.json.JSONException;
import org.json.JSONObject;

/** Stand-in for the Testin SDK's report entry: an action and its content, as JSON. */
public class ReportEntry {
    private String action;
    private JSONObject content;

    public void setAction(String action) {
        this.action = action;
    }

    public void setContent(JSONObject content) {
        this.content = content;
    }

    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("action", action);
            json.put("content", content);
        } catch (JSONException e) {
            // keys are fixed and non-null, so put cannot fail
        }
        return json;
    }
}
