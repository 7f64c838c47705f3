/*
 * Loads daily lesson documents and their header images for one lesson type, reading every file
 * through a chain of resolvers. Quarter zips in the private "quarters" directory whose metadata
 * language matches the active language are searched first, then the bundled assets under the
 * active language folder. Date ranges come from update metadata read through that same resolver,
 * so getRanges and getMeta depend on getResolver. Callers use get, which asks the context for a
 * Service under this class name and otherwise builds a new Service holding one loader per type.
 */
package com.dranevan.SabbathSchool.model;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;

import com.dranevan.SabbathSchool.MyApplication;
import com.dranevan.SabbathSchool.updates.UpdateMeta;
import com.dranevan.SabbathSchool.utils.DateTime;
import com.dranevan.SabbathSchool.utils.LanguageLazy;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedSet;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class LessonLoader {

    /**
     * Selects how a date maps to a file key in getKey: REGULAR uses the date itself, TEACHERS uses
     * the week's Saturday under the te/ folder.
     */
    public enum LessonType {
        REGULAR,
        TEACHERS
    }

    private final Context context;
    private final LessonType type;

    /**
     * Both values are built by the callables below; ranges reads its metadata through getResolver,
     * so it relies on the resolver value.
     */
    private LanguageLazy<UpdateMeta[]> ranges;
    private LanguageLazy<Resolver> resolver;

    /**
     * Get a Lesson Loader from the active context
     *
     * @param context the active context
     * @param type    the lesson type
     * @return the lesson loader
     */
    public static LessonLoader get(Context context, LessonType type) {
        // When the context has no registered Service, the fallback Service is built for this call
        // only, so its loaders are not shared with later calls.
        Service service = (Service) context.getSystemService(LessonLoader.class.getName());
        return service == null ? new Service(context).get(type) : service.get(type);
    }

    private LessonLoader(Context context, LessonType type) {
        this.context = context;
        this.type = type;

        this.ranges = new LanguageLazy<UpdateMeta[]>(context, new Callable<UpdateMeta[]>() {
            @Override
            public UpdateMeta[] call() throws Exception {
                return getRawRanges();
            }
        });
        this.resolver = new LanguageLazy<Resolver>(context, new Callable<Resolver>() {
            @Override
            public Resolver call() throws Exception {
                return getRawResolver();
            }
        });
    }

    /**
     * @return the ranges covered by this loader
     */
    public DateTime.Range[] getRanges() {
        return ranges.get();
    }

    /**
     * Get the UpdateMeta group of the corresponding Date
     *
     * @param dt the date
     * @return the corresponding group
     */
    public UpdateMeta getMeta(DateTime dt) {
        // The first range containing the date wins; null means no loaded metadata covers it.
        for (UpdateMeta meta : ranges.get()) {
            if (meta.contains(dt)) {
                return meta;
            }
        }
        return null;
    }

    /**
     * @return the resolver used to load the resources
     */
    public Resolver getResolver() {
        return resolver.get();
    }

    /**
     * Checks whether the specified date exists.
     * Note that this may trigger I/O
     *
     * @param date The requested date
     * @return true if the date exists
     */
    public boolean exists(DateTime date) {
        try {
            // A missing file normally surfaces as an IOException, including
            // LessonNotFoundException from the composite resolver, so it reports false.
            InputStream data = getResolver().open(buildAssetPath(getKey(date), ".json"));
            if (data != null) {
                data.close();
            }
            return data != null;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Load the lesson of the specified day
     *
     * @param date The requested date
     * @return The model of the lesson
     */
    public LessonDocument load(DateTime date, boolean forceImage) {
        LessonDocument doc;
        try {
            InputStream json = getResolver().open(buildAssetPath(getKey(date), ".json"));
            doc = new LessonDocument(new JSONObject(IOUtils.toString(json)));
            // Every loaded document gets a donation block appended after its own blocks.
            doc.doc.add(Block.donation());
            json.close();
        } catch (IOException e) {
            // Missing or malformed lesson JSON is fatal to the caller, unlike a missing image
            // below.
            throw new RuntimeException(e);
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        try {
            // A missing image or an OutOfMemoryError while decoding leaves doc.bitmap and
            // doc.image unset by this method, and the text document is still returned.
            String imagePath = getImagePath(date, forceImage);
            InputStream image = getResolver().open(imagePath);
            doc.bitmap = BitmapFactory.decodeStream(image);
            image.close();
            doc.image = new BitmapDrawable(doc.bitmap);
        } catch (IOException e) {
            // Ignore
        } catch (OutOfMemoryError e) {
            // Ignore
        }
        return doc;
    }

    String getImagePath(DateTime date, boolean forceImage) {
        // Images are always looked up with the REGULAR key. With forceImage the week's Saturday is
        // used, so a teachers note for any day gets that Saturday's regular lesson image.
        return buildAssetPath(getKey(forceImage ? date.getSaturday() : date, LessonType.REGULAR), ".jpg");
    }

    String getKey(DateTime date) {
        return getKey(date, type);
    }

    /**
     * For a date whose week Saturday is S, TEACHERS gives te/S-te, so the JSON path is
     * te/S-te.json and every day of that week shares one file.
     */
    static private String getKey(DateTime date, LessonType type) {
        String key;
        switch (type) {
            case TEACHERS:
                DateTime sabbath = date.getSaturday();
                key = "te/" + sabbath.toString() + "-te";
                break;
            case REGULAR:
            default:
                key = date.toString();
                break;
        }
        return key;
    }

    static String buildAssetPath(String key, String ext) {
        return key + ext;
    }

    public static boolean hasTeachersNotes(Context context, DateTime date) {
        return get(context, LessonType.TEACHERS).exists(date);
    }

    public File updatesDirectory() {
        // getDir creates the directory when it is absent.
        return context.getDir("quarters", Context.MODE_PRIVATE);
    }

    Resolver getRawResolver() {
        List<Resolver> list = new ArrayList<Resolver>();
        String activeLanguage = MyApplication.getActiveLanguage(context);
        // Each file in the updates directory is opened as a zip; files that fail to open or to
        // read are logged and skipped.
        for (File file : updatesDirectory().listFiles()) {
            try {
                ZipResolver r = new ZipResolver(file);
                // Only the language of the first metadata entry in the zip decides whether it is
                // kept.
                if (UpdateMeta.load(r)[0].lang.equals(activeLanguage)) {
                    list.add(r);
                } else {
                    // Rejected zips are closed right away; kept ones stay open inside the returned
                    // resolver.
                    r.file.close();
                }
            } catch (IOException e) {
                Log.e("LessonLoader", "Bad Zip " + file, e);
            }
        }
        // Assets go last, so a matching downloaded zip shadows a bundled file of the same name.
        list.add(new AssetResolver());
        return new CompositeResolver(list.toArray(new Resolver[list.size()]));
    }

    UpdateMeta[] getRawRanges() {
        return UpdateMeta.load(getResolver());
    }

    /**
     * Looks up lesson files by path relative to a language root; open throws IOException when the
     * name is absent.
     */
    public abstract class Resolver {
        public abstract InputStream open(String name) throws IOException;

        public abstract String[] list(String name) throws IOException;

        /**
         * Opens and immediately closes the stream; any IOException counts as absent.
         */
        public boolean exists(String name) {
            try {
                open(name).close();
                return true;
            } catch (IOException e) {
                return false;
            }
        }
    }

    /**
     * Chains resolvers in array order; the first one that opens a name serves it.
     */
    class CompositeResolver extends Resolver {
        final Resolver[] resolvers;

        CompositeResolver(Resolver[] resolvers) {
            this.resolvers = resolvers;
        }

        @Override
        public boolean exists(String name) {
            for (Resolver r : resolvers) {
                if (r.exists(name)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public InputStream open(String name) throws IOException {
            // An IOException from one resolver only moves the search on to the next.
            for (Resolver r : resolvers) {
                try {
                    return r.open(name);
                } catch (IOException e) {
                    // Try next one
                }
            }
            // Being an IOException, this still lets exists and the exists method of Resolver treat
            // it as not found.
            throw new LessonNotFoundException();
        }

        @Override
        public String[] list(String name) throws IOException {
            // The TreeSet merges names from all resolvers, sorted and without duplicates; an
            // IOException from any single list call aborts the whole listing.
            SortedSet<String> files = new TreeSet<String>();
            for (Resolver r : resolvers) {
                Collections.addAll(files, r.list(name));
            }
            return files.toArray(new String[files.size()]);
        }

    }

    /**
     * Serves entries from one quarter zip, whose entry names are used directly as relative paths.
     */
    class ZipResolver extends Resolver {
        ZipFile file;

        public ZipResolver(File quarter) throws IOException {
            file = new ZipFile(quarter);
        }

        @Override
        public InputStream open(String name) throws IOException {
            ZipEntry entry = file.getEntry(name);
            if (entry == null) {
                throw new IOException("not found");
            }
            return file.getInputStream(entry);
        }

        @Override
        public String[] list(String name) throws IOException {
            List<String> list = new ArrayList<String>();
            Enumeration<? extends ZipEntry> entries = file.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                // A plain prefix test, so it returns every nested entry under the prefix, and also
                // names that merely begin with the same characters.
                if (zipEntry.getName().startsWith(name)) {
                    list.add(zipEntry.getName());
                }
            }
            return list.toArray(new String[list.size()]);
        }
    }

    /**
     * Reads bundled assets under the active language folder, resolved again on every call.
     */
    class AssetResolver extends Resolver {

        @Override
        public InputStream open(String name) throws IOException {
            String activeLanguage = MyApplication.getActiveLanguage(context);
            AssetManager assets = context.getAssets();
            return assets.open(activeLanguage + "/" + name);
        }

        @Override
        public String[] list(String name) throws IOException {
            String activeLanguage = MyApplication.getActiveLanguage(context);
            AssetManager assets = context.getAssets();
            String[] list = assets.list(activeLanguage + "/" + name);
            for (int i = 0; i < list.length; i++) {
                // Children are prefixed with the requested folder so the names match the relative
                // paths the zip resolver returns.
                list[i] = name + "/" + list[i];
            }
            return list;
        }
    }

    /**
     * Holds one eagerly built loader for each LessonType value.
     */
    public static class Service {
        final Map<LessonType, LessonLoader> loaders = new HashMap<LessonType, LessonLoader>();

        public Service(Context context) {
            for (LessonType type : LessonType.values()) {
                loaders.put(type, new LessonLoader(context, type));
            }
        }

        public LessonLoader get(LessonType type) {
            return loaders.get(type);
        }
    }


}
