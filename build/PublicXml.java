/*
 * Reads a generated R.java line by line and writes a public.xml that pins each resource name to
 * the numeric id that R.java holds for it. The res directory is scanned first by defined(), which
 * builds a map from "type/fieldName" to the resource name as it is written in res/. main then uses
 * that map to turn R field names back into resource names. While scanning, main keeps the name of
 * the last "public static final class" line it saw, so each field line belongs to the most recent
 * inner class. The arguments are positional: the R.java path, the res directory, then the output
 * path.
 */
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

/**
 * Build step: writes a values/public.xml that pins each resource to the id that the committed
 * R.java gives it. Every id of R.id is declared and pinned; other types only where res/ defines them.
 * Usage: java PublicXml.java R.java res-dir out-file
 */
public class PublicXml {
    public static void main(String[] args) throws IOException {
        // The map has to exist before R.java is read, because every non-id field is looked up in
        // it.
        Map<String, String> defined = defined(Paths.get(args[1])); // "type/RName" -> res name
        StringBuilder out = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // type stays null until the first inner class line, so any field before it is skipped.
        String type = null;
        Pattern cls = Pattern.compile("public static final class (\\w+)");
        Pattern field = Pattern.compile("public static final int (\\w+) = (\\d+);");
        for (String line : Files.readAllLines(Paths.get(args[0]), StandardCharsets.UTF_8)) {
            Matcher c = cls.matcher(line);
            if (c.find()) {
                type = c.group(1);
                continue;
            }
            Matcher f = field.matcher(line);
            // A line must match a decimal int field exactly. Lines with other shapes are skipped,
            // and so is every field in the styleable class.
            if (type == null || type.equals("styleable") || !f.find()) {
                continue;
            }
            // For ids the R field name is used directly, so every id in R.java is emitted even if
            // res/ never declares it. Other types need an entry in defined. A drawable field with
            // no file under any drawable* folder is therefore dropped.
            String name = type.equals("id") ? f.group(1) : defined.get(type + "/" + f.group(1));
            if (name == null) {
                continue;
            }
            // Each id also gets an item declaration, so the id exists as a resource in the same
            // file that makes it public.
            if (type.equals("id")) {
                out.append("  <item type=\"id\" name=\"").append(name).append("\"/>\n");
            }
            // The decimal value is reparsed and written as hex. For example, 2131230720 becomes
            // 0x7f080000.
            out.append("  <public type=\"").append(type).append("\" name=\"").append(name)
                    .append("\" id=\"0x").append(Long.toHexString(Long.parseLong(f.group(2)))).append("\"/>\n");
        }
        // The whole document is written in one call and replaces any existing file at that path.
        Files.write(Paths.get(args[2]), out.append("</resources>\n").toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * When res is not a directory, an empty map comes back, and main then emits only ids.
     */
    private static Map<String, String> defined(Path res) throws IOException {
        Map<String, String> names = new HashMap<>();
        if (!Files.isDirectory(res)) {
            return names;
        }
        // Captures the tag, an optional type attribute that comes before name, and the name. For
        // example, <item type="dimen" name="gap"> yields dimen/gap, and <string name="a.b"> yields
        // string/a_b mapped to a.b.
        Pattern value = Pattern.compile("<([\\w-]+)\\s+(?:type=\"(\\w+)\"\\s+)?name=\"([^\"]+)\"");
        try (Stream<Path> files = Files.walk(res)) {
            for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // The type is the parent folder name up to its first '-'. So drawable-hdpi gives
                // drawable, and values-zh gives values.
                String dir = file.getParent().getFileName().toString().split("-")[0];
                String file_name = file.getFileName().toString();
                if (!dir.equals("values")) {
                    // The resource name is the file name up to its first dot. For example,
                    // icon.9.png gives icon.
                    String name = file_name.substring(0, file_name.indexOf('.'));
                    names.put(dir + "/" + name, name);
                    continue;
                }
                Matcher m = value.matcher(new String(Files.readAllBytes(file), StandardCharsets.UTF_8));
                while (m.find()) {
                    String tag = m.group(2) != null ? m.group(2) : m.group(1);
                    // Tags such as string-array and integer-array collapse to "array", the class R
                    // uses for all of them.
                    if (tag.endsWith("array")) {
                        tag = "array";
                    }
                    // Dots become underscores because R field names cannot contain dots. If a
                    // later file defines the same key, it overwrites the earlier entry.
                    names.put(tag + "/" + m.group(3).replace('.', '_'), m.group(3));
                }
            }
        }
        return names;
    }
}
