package com.dranevan.SabbathSchool.updates;

import android.util.Log;

import com.dranevan.SabbathSchool.utils.DateTime;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import jodd.http.HttpRequest;
import jodd.http.HttpResponse;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Updater
{
    // The updates.url system property points the app at another update server.
    private final String baseUrl = System.getProperty("updates.url", "https://updates.example/updates/");

    /**
     * Any network or parse failure yields an empty array instead of an exception.
     */
    public UpdateMeta[] getAllAvailable() throws JSONException
    {
        UpdateMeta[] metas;

        try {
            HttpResponse resp = HttpRequest.get(baseUrl + "updates.json")
                    .acceptEncoding("gzip")
                    .send().unzip();

            metas = UpdateMeta.parse(new JSONObject(resp.bodyText()));
        } catch (Exception ex){
            metas = new UpdateMeta[0];
        }

        return metas;
    }

    /**
     * Returns the first entry in server order whose language matches and whose range includes the
     * date, or null.
     */
    public UpdateMeta getAvailableForRange(String lang, DateTime date) throws JSONException
    {
        UpdateMeta[] allAvailable = getAllAvailable();

        for (UpdateMeta meta : allAvailable) {
            if (meta.lang.equals(lang) && meta.contains(date)) {
                return meta;
            }
        }

        return null;
    }

    /**
     * Writes the whole response body beside the destination, then renames it over the destination,
     * so a zip the loader holds open is not rewritten; returns false if the request fails, the
     * server answers with an error status, or writing or renaming fails.
     */
    public boolean download(String name, File destination)
    {
        Log.i("Updater", "Downloading " + baseUrl+name + " to " + destination);

        boolean success;

        try {
            HttpResponse resp = HttpRequest.get(baseUrl+name).send();
            if (resp.statusCode() != 200) {
                throw new IOException("HTTP " + resp.statusCode());
            }
            File part = new File(destination.getPath() + ".part");
            FileOutputStream out = new FileOutputStream(part);
            try {
                IOUtils.write(resp.bodyBytes(), out);
                out.flush();
            } finally {
                out.close();
            }
            success = part.renameTo(destination);
        } catch (Exception e) {
            Log.e("Updater", "Failed Update", e);
            success = false;
        }

        return success;
    }
}
