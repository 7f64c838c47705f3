/*
 * Text ranges parsed from lesson JSON, each with integer start and end offsets. newList reads an
 * optional array field: a missing field gives an empty list, entries whose type is "bible" become
 * BibleReference, any other entry becomes a plain Reference, and entries that fail to parse are
 * skipped while the remaining ones are kept.
 */
package com.dranevan.SabbathSchool.model;

import android.text.Spannable;

import com.dranevan.SabbathSchool.state.State;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Reference {

    public Reference(JSONObject jsonBlock) throws JSONException {
        this.start = jsonBlock.getInt("start");
        this.end = jsonBlock.getInt("end");
    }

    protected Reference(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /**
     * The base type adds no spans.
     */
    public void setSpans(Spannable spanned, State state) {

    }

    public int start;
    public int end;

    public static List<Reference> newList(JSONObject obj, String field) throws JSONException {
        List<Reference> doc = new ArrayList<Reference>();
        JSONArray jsonDoc = obj.optJSONArray(field);
        if (jsonDoc != null) {
            for (int ix = 0; ix < jsonDoc.length(); ix++) {
                try {
                    JSONObject jsonObject = jsonDoc.getJSONObject(ix);
                    if ("bible".equals(jsonObject.optString("type"))) {
                        doc.add(new BibleReference(jsonObject));
                    } else {
                        doc.add(new Reference(jsonObject));
                    }
                } catch (JSONException e) {
                    // Ignore, don't add
                }
            }
        }
        return doc;
    }

}
