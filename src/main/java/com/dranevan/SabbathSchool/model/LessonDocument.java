/*
 * Holds one lesson page: its accent colour, header, title and ordered content blocks. The JSON
 * constructor requires header and title, throwing when either is missing, and falls back to a
 * fixed colour. The other constructor starts with an empty block list. Neither constructor sets
 * image or bitmap.
 */
package com.dranevan.SabbathSchool.model;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LessonDocument {
    public String color;
    public String header;
    public String title;
    public List<Block> doc;
    public BitmapDrawable image;
    public Bitmap bitmap;

    public LessonDocument(JSONObject jo) throws JSONException {
        this.color = jo.optString("color", "#CD3333");

        this.header = jo.getString("header");
        this.title = jo.getString("title");

        this.doc = Block.newList(jo, "doc");
    }

    public LessonDocument(String color, String header, String title) {
        this.color = color;
        this.header = header;
        this.title = title;
        this.doc = new ArrayList<Block>();
    }
}
