/*
 * Holds one parsed unit of lesson content and builds its view. The JSON constructor fills type,
 * lead, text, references and nested children, recursing through newList for the children.
 * newViewInstance hands the block to its BlockType to render. donation() makes an empty block
 * whose text and references the DONATION type fills in at render time.
 */
package com.dranevan.SabbathSchool.model;

import android.content.Context;
import android.view.View;

import com.dranevan.SabbathSchool.state.State;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Block {
    public BlockType type;
    public int lead;
    public String text;
    public List<Block> children;
    public List<Reference> references;

    public Block(JSONObject jo) throws JSONException {
        // A missing type becomes PARA, and an unknown one makes valueOf throw
        // IllegalArgumentException. Locale.US keeps the upper-casing of "i" locale-independent, so
        // a name like "inside_story" still matches under a Turkish locale.
        this.type = BlockType.valueOf(jo.optString("type", "para").toUpperCase(Locale.US));
        this.lead = jo.optInt("lead", 0);
        this.text = jo.optString("text");
        this.children = newList(jo, "children");
        this.references = Reference.newList(jo, "references");
    }

    private Block(BlockType type) {
        this.type = type;
        this.lead = 0;
        this.text = "";
        // These lists must be mutable ArrayLists because the DONATION view clears and refills
        // references.
        this.children = new ArrayList<>();
        this.references = new ArrayList<>();
    }

    public View newViewInstance(Context c, State state) {
        return this.type.newViewInstance(c, this, state);
    }

    public static Block donation() {
        return new Block(BlockType.DONATION);
    }

    /**
     * Create a new Block list
     *
     * @param jo  The JSONObject
     * @param key The key for the array
     * @return List<Block>
     * @throws JSONException
     */
    public static List<Block> newList(JSONObject jo, String key) throws JSONException {
        ArrayList<Block> doc = new ArrayList<>();
        // A missing or non-array key yields an empty list. Every element must be an object, or
        // getJSONObject throws.
        JSONArray jsonDoc = jo.optJSONArray(key);
        if (jsonDoc != null) {
            for (int ix = 0; ix < jsonDoc.length(); ix++) {
                doc.add(new Block(jsonDoc.getJSONObject(ix)));
            }
        }
        return doc;
    }
}
