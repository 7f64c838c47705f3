/*
 * Part of the update server stand-in: writes a quarter zip in the form the app reads, a meta/
 * entry {lang, start, end, weeks, version}, a <yyyy-MM-dd>.json lesson a day and a
 * <yyyy-MM-dd>.jpg picture for each week's Saturday. sample() makes one for the current week
 * from the files in stubs/sample.
 */
package updateserver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.temporal.TemporalAdjusters;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class QuarterZip {
    private final Map<String, byte[]> entries = new LinkedHashMap<>();

    public QuarterZip(String lang, LocalDate start, int weeks, int version) {
        put("meta/" + lang + "-" + start, String.format(
                "{\"lang\":\"%s\",\"start\":\"%s\",\"end\":\"%s\",\"weeks\":%d,\"version\":%d}",
                lang, start, start.plusDays(weeks * 7L - 1), weeks, version).getBytes(StandardCharsets.UTF_8));
    }

    public QuarterZip lesson(LocalDate date, String json) {
        return put(date + ".json", json.getBytes(StandardCharsets.UTF_8));
    }

    public QuarterZip picture(LocalDate saturday, byte[] image) {
        return put(saturday + ".jpg", image);
    }

    private QuarterZip put(String name, byte[] data) {
        entries.put(name, data);
        return this;
    }

    public File write(File zip) throws IOException {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (Map.Entry<String, byte[]> entry : entries.entrySet()) {
                out.putNextEntry(new ZipEntry(entry.getKey()));
                out.write(entry.getValue());
                out.closeEntry();
            }
        }
        return zip;
    }

    public static LocalDate thisSaturday() {
        return LocalDate.now().with(TemporalAdjusters.previousOrSame(DayOfWeek.SATURDAY));
    }

    /**
     * The sample quarter: a week from this Saturday, lesson-N.json on day N, picture.png as the
     * week's picture.
     */
    public static File sample(File stubsSample, File folder) throws IOException {
        LocalDate saturday = thisSaturday();
        QuarterZip quarter = new QuarterZip("en", saturday, 1, 1)
                .picture(saturday, Files.readAllBytes(new File(stubsSample, "picture.png").toPath()));
        for (int day = 0; day < 7; day++) {
            quarter.lesson(saturday.plusDays(day), new String(
                    Files.readAllBytes(new File(stubsSample, "lesson-" + day + ".json").toPath()), StandardCharsets.UTF_8));
        }
        folder.mkdirs();
        return quarter.write(new File(folder, "en-" + saturday + ".zip"));
    }
}
