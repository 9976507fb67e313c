/*
 * Lists every resource name aapt reports for the older framework package. It then loads the newer
 * jar's R$attr and R$color classes by reflection and keeps each field whose name is not in that
 * list. Each kept field adds one definition and one public declaration with the field's own id,
 * written to res/values/values.xml next to a bare manifest for package android.
 */
import java.io.*;
import java.lang.reflect.*;
import java.net.*;
import java.util.*;

/**
 * Writes a small resource package "android" (argv[2]) that holds the public attrs and colours of android-all
 * (argv[0], API 35) that Debian's framework-res.apk (argv[1], API 29) lacks, each under its real id, so that aapt
 * can link the current AndroidX and Material resources.
 */
public class AndroidStubRes {
    public static void main(String[] args) throws Exception {
        Set<String> known = new HashSet<>();
        // Error output is merged in so one reader drains all of it.
        Process p = new ProcessBuilder("aapt", "dump", "resources", args[1]).redirectErrorStream(true).start();
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                int i = line.indexOf("android:");
                // Keeps the text between "android:" and the next colon, such as "attr/theme",
                // which is the same type/name form the field loop looks up.
                if (line.trim().startsWith("spec resource") && i > 0) known.add(line.substring(i + 8, line.indexOf(':', i + 8)));
            }
        }
        p.waitFor();
        File res = new File(args[2], "res/values");
        res.mkdirs();
        try (PrintWriter w = new PrintWriter(new File(args[2], "AndroidManifest.xml"), "UTF-8")) {
            w.println("<manifest xmlns:android=\"http://schemas.android.com/apk/res/android\" package=\"android\"/>");
        }
        // A null parent keeps the running JVM's own classpath out, so android.R is loaded from the
        // given jar.
        URLClassLoader loader = new URLClassLoader(new URL[]{new File(args[0]).toURI().toURL()}, null);
        StringBuilder defs = new StringBuilder(), pubs = new StringBuilder();
        for (String type : new String[]{"attr", "color"}) {
            for (Field f : loader.loadClass("android.R$" + type).getFields()) {
                int id = f.getInt(null);
                // Bits 16 to 23 hold the type byte: id 0x01010000 gives 1, so an attr passes only
                // with 1 and a colour only with 6.
                if (known.contains(type + "/" + f.getName()) || (id & 0xff0000) >>> 16 != (type.equals("attr") ? 1 : 6)) continue;
                if (type.equals("attr")) defs.append("  <attr name=\"").append(f.getName()).append("\" format=\"reference|string|color|dimension|boolean|integer|float|fraction\"/>\n");
                else defs.append("  <color name=\"").append(f.getName()).append("\">#ff808080</color>\n");
                pubs.append(String.format("  <public type=\"%s\" name=\"%s\" id=\"0x%08x\"/>%n", type, f.getName(), id));
            }
        }
        try (PrintWriter w = new PrintWriter(new File(res, "values.xml"), "UTF-8")) {
            w.print("<resources>\n" + defs + pubs + "</resources>\n");
        }
    }
}
