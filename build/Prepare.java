/*
 * Prepares an Android build using only the JDK and aapt. It unpacks each library AAR under the
 * target directory and merges the class files from their jars into one classes directory, keeping
 * test AAR classes in a separate one. It writes a relocated copy of the plugin jar, then runs aapt
 * to generate R sources and a packaged resource file. The resource directories and manifest
 * packages gathered while unpacking feed the aapt command, so unpacking must finish first.
 */
import java.io.*;
import java.nio.file.*;
import java.util.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step (JDK only): unpacks the AARs that Maven copied, puts their classes on the class path,
 * makes a copy of the synthetic-views compiler plugin with its IntelliJ classes relocated to the
 * plain compiler's names, then runs aapt to make R and the resource APK.
 * Args: basedir targetdir
 */
public class Prepare {
    public static void main(String[] args) throws Exception {
        // args[0] is the project base directory holding src/main; args[1] is the target directory
        // that holds the copied archives and receives all output.
        Path base = Paths.get(args[0]), target = Paths.get(args[1]);
        List<Path> resDirs = new ArrayList<>();
        Set<String> packages = new TreeSet<>(List.of("com.hyphenate.easeui"));
        for (Path aar : find(target.resolve("aars"), ".aar")) {
            // Each AAR unpacks into a folder named after its parent directory relative to aars,
            // e.g. aars/x/y.aar goes to aar/x, so each AAR is expected to sit in its own
            // subdirectory.
            Path dir = target.resolve("aar").resolve(target.resolve("aars").relativize(aar).getParent().toString());
            unzip(Files.newInputStream(aar), dir, null);
            Path classes = dir.resolve("classes.jar");
            // Only .class entries are merged, from classes.jar and each bundled libs jar; a
            // same-named class from a later archive replaces the earlier one.
            if (Files.exists(classes)) unzip(Files.newInputStream(classes), target.resolve("classes"), ".class");
            for (Path lib : find(dir.resolve("libs"), ".jar")) unzip(Files.newInputStream(lib), target.resolve("classes"), ".class");
            Path res = dir.resolve("res");
            if (Files.isDirectory(res) && Files.list(res).findAny().isPresent()) {
                resDirs.add(res);
                String manifest = Files.readString(dir.resolve("AndroidManifest.xml"));
                java.util.regex.Matcher m = java.util.regex.Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
                if (m.find()) packages.add(m.group(1));
            }
        }
        for (Path aar : find(target.resolve("test-aars"), ".aar")) {
            Path dir = target.resolve("test-aar").resolve(target.resolve("test-aars").relativize(aar).getParent().toString());
            unzip(Files.newInputStream(aar), dir, null);
            Path classes = dir.resolve("classes.jar");
            if (Files.exists(classes)) unzip(Files.newInputStream(classes), target.resolve("test-aar-classes"), ".class");
        }
        // Every plugin jar writes the same output file, so with several jars only the last in
        // sorted order remains.
        for (Path plugin : find(target.resolve("plugin"), ".jar")) relocate(plugin, target.resolve("kotlin-android-extensions-relocated.jar"));

        Path r = target.resolve("generated-sources/r");
        Files.createDirectories(r);
        // -f overwrites existing output and -m creates package directories for the generated R
        // sources; -I supplies the platform's framework resources.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-I", "/usr/share/android-framework-res/framework-res.apk"));
        if (Files.isDirectory(base.resolve("src/main/assets"))) cmd.addAll(List.of("-A", base.resolve("src/main/assets").toString()));
        cmd.addAll(List.of("-S", base.resolve("src/main/res").toString()));
        for (Path res : resDirs) cmd.addAll(List.of("-S", res.toString()));
        // Drops one fixed package name so that no extra R class is generated for it.
        packages.remove("com.norlabex.weishuo");
        // --extra-packages takes a colon-separated list, so R is also written under each library
        // package.
        cmd.addAll(List.of("--extra-packages", String.join(":", packages), "-J", r.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
    }

    static List<Path> find(Path dir, String suffix) throws IOException {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.walk(dir)) {
            // Matches the suffix against the full path string and sorts, which gives a repeatable
            // processing order.
            return s.filter(f -> f.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        }
    }

    static void unzip(InputStream in, Path to, String only) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                if (e.isDirectory() || (only != null && !e.getName().endsWith(only))) continue;
                Path out = to.resolve(e.getName()).normalize();
                Files.createDirectories(out.getParent());
                // Files.copy stops at the end of the current entry, because ZipInputStream reports
                // end of stream there.
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** Copies the jar, rewriting org/jetbrains/kotlin/com/intellij to com/intellij in each class's constant pool. */
    static void relocate(Path from, Path to) throws IOException {
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(from));
             ZipOutputStream out = new ZipOutputStream(Files.newOutputStream(to))) {
            for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                byte[] data = in.readAllBytes();
                String name = e.getName();
                if (name.endsWith(".class")) data = relocateClass(data);
                // Entry names get the same prefix change, e.g.
                // org/jetbrains/kotlin/com/intellij/a/B.class becomes com/intellij/a/B.class;
                // non-class entries keep their bytes.
                out.putNextEntry(new ZipEntry(name.replace("org/jetbrains/kotlin/com/intellij", "com/intellij")));
                out.write(data);
                out.closeEntry();
            }
        }
    }

    /**
     * Rewrites only the constant pool's UTF-8 strings, in both slash and dot form, and copies
     * everything else. The rest of the class refers to the pool by index, and each input entry
     * yields exactly one output entry, so indexes stay the same and the bytes after the pool can
     * be copied unchanged.
     */
    static byte[] relocateClass(byte[] b) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(in.readInt());
        out.writeInt(in.readInt());
        int count = in.readUnsignedShort();
        out.writeShort(count);
        // Pool entries are numbered from 1 to count-1, e.g. a count of 10 means nine slots.
        for (int i = 1; i < count; i++) {
            int tag = in.readUnsignedByte();
            out.writeByte(tag);
            switch (tag) {
                case 1:
                    String s = in.readUTF();
                    out.writeUTF(s.replace("org/jetbrains/kotlin/com/intellij", "com/intellij")
                            .replace("org.jetbrains.kotlin.com.intellij", "com.intellij"));
                    break;
                // Each of these tags is followed by exactly four bytes.
                case 3: case 4: case 9: case 10: case 11: case 12: case 17: case 18:
                    out.writeInt(in.readInt());
                    break;
                case 5: case 6:
                    out.writeLong(in.readLong());
                    // Long and double constants take two slots, so the next index is skipped.
                    i++;
                    break;
                case 7: case 8: case 16: case 19: case 20:
                    out.writeShort(in.readUnsignedShort());
                    break;
                case 15:
                    out.writeByte(in.readUnsignedByte());
                    out.writeShort(in.readUnsignedShort());
                    break;
                default:
                    // An unknown tag stops the copy, since its length cannot be known.
                    throw new IOException("constant pool tag " + tag);
            }
        }
        out.write(in.readAllBytes());
        return bytes.toByteArray();
    }
}
