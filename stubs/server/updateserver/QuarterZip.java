/*
 * Part of the update server stand-in: writes a quarter zip in the form the app reads, a meta/
 * entry {lang, start, end, weeks, version}, a <yyyy-MM-dd>.json lesson a day and a
 * <yyyy-MM-dd>.jpg picture for each week's Saturday. sample() makes one that covers last week and
 * the current week from the files in stubs/sample.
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
     * The sample quarter: last week and this week, lesson-N.json on day N of each, picture.png as
     * each week's picture. Last week is there for a Saturday morning, when the app opens the week
     * before.
     */
    public static File sample(File stubsSample, File folder) throws IOException {
        LocalDate start = thisSaturday().minusWeeks(1);
        QuarterZip quarter = new QuarterZip("en", start, 2, 1);
        byte[] picture = Files.readAllBytes(new File(stubsSample, "picture.png").toPath());
        for (int day = 0; day < 14; day++) {
            quarter.lesson(start.plusDays(day), new String(
                    Files.readAllBytes(new File(stubsSample, "lesson-" + day % 7 + ".json").toPath()), StandardCharsets.UTF_8));
            if (day % 7 == 0) {
                quarter.picture(start.plusDays(day), picture);
            }
        }
        folder.mkdirs();
        return quarter.write(new File(folder, "en-" + start + ".zip"));
    }
}
