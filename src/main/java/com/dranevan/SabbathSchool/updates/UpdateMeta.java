/*
 * Describes one downloadable lesson package: a date range plus a name, language and version, read
 * from a JSON object. Entries are built either from the files the resolver lists under "meta",
 * sorted by start date, or from the keys of a single JSON object.
 */
package com.dranevan.SabbathSchool.updates;

import com.dranevan.SabbathSchool.model.LessonLoader;
import com.dranevan.SabbathSchool.utils.DateTime;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMeta extends DateTime.Range
{
    public static final UpdateMeta NONE;
    public static final UpdateMeta ERROR;

    static {
        try {
            ERROR = new UpdateMeta("ERROR", new JSONObject("{\""
                    + "lang\":\"none\","
                    + "\"start\":\"2014-01-01\","
                    + "\"end\":\"1900-01-01\","
                    + "\"weeks\":\"0\""
                    + "}"
            ));
            NONE = new UpdateMeta("NONE", new JSONObject("{\""
                    + "lang\":\"none\","
                    + "\"start\":\"2014-01-01\","
                    + "\"end\":\"1900-01-01\","
                    + "\"weeks\":\"0\""
                    + "}"
            ));
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    public final String name;
    public final String lang;
    public final int version;

    public UpdateMeta(String name, JSONObject obj) throws JSONException
    {
        super(obj);
        this.name = name;
        lang = obj.getString("lang");
        // Entries without a version field count as version 1.
        if (obj.has("version")) {
            version = obj.getInt("version");
        } else {
            version = 1;
        }
    }

    public static UpdateMeta[] load(LessonLoader.Resolver resolver)
    {
        // A TreeSet ordered by start date, so a later file with the same start as an earlier one
        // is dropped.
        SortedSet<UpdateMeta> list = new TreeSet<UpdateMeta>();

        try {
            for (String name : resolver.list("meta")) {
                try {
                    // A file that fails to read or parse is skipped; a failure to list the folder
                    // returns an empty array.
                    InputStream in = resolver.open(name);
                    String json = IOUtils.toString(in);
                    in.close();
                    list.add(new UpdateMeta(name, new JSONObject(json)));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
        }

        return list.toArray(new UpdateMeta[list.size()]);
    }

    public static UpdateMeta[] parse(JSONObject obj) throws JSONException
    {
        List<UpdateMeta> list = new ArrayList<UpdateMeta>();

        // Each key becomes the entry's name; the array follows the JSON object's key order and is
        // not sorted.
        for (Iterator<String> keys = obj.keys(); keys.hasNext();) {
            String name = keys.next();
            list.add(new UpdateMeta(name, obj.getJSONObject(name)));
        }

        return list.toArray(new UpdateMeta[list.size()]);
    }
}
