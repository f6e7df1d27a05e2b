package com.umeng.update;

/** Stand-in for Umeng's description of an available update; the stand-in check never finds one. */
public class UpdateResponse {
    UpdateResponse() {
    }
}
