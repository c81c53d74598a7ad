/*
 * Builds the game's binary resources from the text sources in src/main/data (every *.txt, in
 * name order) into the jar's root. Run by Maven: java ResourceBuilder.java <data dir> <out dir>.
 *
 * One directive a line; '#' starts a comment; numbers are decimal or 0x hex; strings are quoted.
 *   file NAME              start a plain output file
 *   pack NAME              start (or continue) a pack: short count, count x (short id, int length),
 *                          then the entries' bytes in that order
 *   entry ID               start entry ID of the current pack
 *   short V..  int V..  bool V..  utf "S"..     values as DataOutputStream writes them
 *   ints V..               short count, then the values as ints
 *   strings "S"..          short count, then the strings as UTF
 *   image ID W H N COLOR   short ID, short W, short H, int length, then a PNG of N frames W x H
 *                          side by side, each a flat rectangle of COLOR shaded by its index
 *   png NAME W H COLOR     a plain one-colour PNG file
 *   midi NAME              a short valid MIDI file (one note)
 */
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ResourceBuilder {
    static final Map<String, ByteArrayOutputStream> files = new LinkedHashMap<>();
    static final Map<String, LinkedHashMap<Integer, ByteArrayOutputStream>> packs = new LinkedHashMap<>();

    public static void main(String[] args) throws Exception {
        File[] sources = new File(args[0]).listFiles((dir, name) -> name.endsWith(".txt"));
        Arrays.sort(sources);
        for (File source : sources) {
            build(source);
        }
        File out = new File(args[1]);
        out.mkdirs();
        for (Map.Entry<String, ByteArrayOutputStream> file : files.entrySet()) {
            write(new File(out, file.getKey()), file.getValue().toByteArray());
        }
        for (Map.Entry<String, LinkedHashMap<Integer, ByteArrayOutputStream>> pack : packs.entrySet()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(bytes);
            dos.writeShort(pack.getValue().size());
            for (Map.Entry<Integer, ByteArrayOutputStream> entry : pack.getValue().entrySet()) {
                dos.writeShort(entry.getKey());
                dos.writeInt(entry.getValue().size());
            }
            for (ByteArrayOutputStream entry : pack.getValue().values()) {
                entry.writeTo(dos);
            }
            write(new File(out, pack.getKey()), bytes.toByteArray());
        }
    }

    static void build(File source) throws IOException {
        String pack = null;
        DataOutputStream dos = null;
        List<String> lines = Files.readAllLines(source.toPath());
        for (int n = 0; n < lines.size(); n++) {
            List<String> t = tokens(lines.get(n));
            if (t.isEmpty()) {
                continue;
            }
            String where = source.getName() + ":" + (n + 1);
            try {
                String op = t.get(0);
                switch (op) {
                case "file":
                    pack = null;
                    dos = new DataOutputStream(open(files, t.get(1), where));
                    break;
                case "pack":
                    pack = t.get(1);
                    packs.putIfAbsent(pack, new LinkedHashMap<>());
                    dos = null;
                    break;
                case "entry":
                    if (pack == null) {
                        throw new IOException("entry outside a pack");
                    }
                    dos = new DataOutputStream(open(packs.get(pack), number(t.get(1)), where));
                    break;
                case "png":
                    write(open(files, t.get(1), where), png(number(t.get(2)), number(t.get(3)), 1, number(t.get(4))));
                    break;
                case "midi":
                    write(open(files, t.get(1), where), midi());
                    break;
                default:
                    if (dos == null) {
                        throw new IOException("no file or entry to write to");
                    }
                    values(dos, op, t.subList(1, t.size()));
                }
            } catch (RuntimeException | IOException ex) {
                throw new IOException(where + ": " + ex.getMessage(), ex);
            }
        }
    }

    static void values(DataOutputStream dos, String op, List<String> v) throws IOException {
        switch (op) {
        case "short":
            for (String s : v) {
                dos.writeShort(number(s));
            }
            break;
        case "int":
            for (String s : v) {
                dos.writeInt(number(s));
            }
            break;
        case "bool":
            for (String s : v) {
                dos.writeBoolean(Boolean.parseBoolean(s));
            }
            break;
        case "utf":
            for (String s : v) {
                dos.writeUTF(s);
            }
            break;
        case "ints":
            dos.writeShort(v.size());
            for (String s : v) {
                dos.writeInt(number(s));
            }
            break;
        case "strings":
            dos.writeShort(v.size());
            for (String s : v) {
                dos.writeUTF(s);
            }
            break;
        case "image":
            byte[] png = png(number(v.get(1)), number(v.get(2)), number(v.get(3)), number(v.get(4)));
            dos.writeShort(number(v.get(0)));
            dos.writeShort(number(v.get(1)));
            dos.writeShort(number(v.get(2)));
            dos.writeInt(png.length);
            dos.write(png);
            break;
        default:
            throw new IOException("unknown directive " + op);
        }
    }

    static <K> ByteArrayOutputStream open(Map<K, ByteArrayOutputStream> map, K key, String where) throws IOException {
        if (map.containsKey(key)) {
            throw new IOException(key + " written twice");
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        map.put(key, bytes);
        return bytes;
    }

    static byte[] png(int w, int h, int frames, int color) throws IOException {
        BufferedImage img = new BufferedImage(w * frames, h, BufferedImage.TYPE_INT_RGB);
        for (int f = 0; f < frames; f++) {
            int shade = 100 - (f % 8) * 9;
            int rgb = ((color >> 16 & 255) * shade / 100) << 16 | ((color >> 8 & 255) * shade / 100) << 8
                    | (color & 255) * shade / 100;
            for (int x = f * w; x < (f + 1) * w; x++) {
                for (int y = 0; y < h; y++) {
                    img.setRGB(x, y, rgb);
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(img, "png", bytes);
        return bytes.toByteArray();
    }

    static byte[] midi() {
        int[] track = {0x00, 0x90, 0x3c, 0x40, 0x60, 0x80, 0x3c, 0x40, 0x00, 0xff, 0x2f, 0x00};
        int[] head = {'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 0x60, 'M', 'T', 'r', 'k', 0, 0, 0, track.length};
        byte[] bytes = new byte[head.length + track.length];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte)(i < head.length ? head[i] : track[i - head.length]);
        }
        return bytes;
    }

    static void write(ByteArrayOutputStream to, byte[] bytes) {
        to.write(bytes, 0, bytes.length);
    }

    static void write(File file, byte[] bytes) throws IOException {
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
    }

    static int number(String s) {
        return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16)
                : s.startsWith("-0x") ? -Integer.parseInt(s.substring(3), 16) : Integer.parseInt(s);
    }

    static List<String> tokens(String line) throws IOException {
        List<String> t = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (Character.isWhitespace(c)) {
                i++;
            } else if (c == '#') {
                break;
            } else if (c == '"') {
                StringBuilder s = new StringBuilder();
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    s.append(line.charAt(i) == '\\' ? line.charAt(++i) : line.charAt(i));
                }
                if (i++ >= line.length()) {
                    throw new IOException("unclosed string in: " + line);
                }
                t.add(s.toString());
            } else {
                int start = i;
                while (i < line.length() && !Character.isWhitespace(line.charAt(i))) {
                    i++;
                }
                t.add(line.substring(start, i));
            }
        }
        return t;
    }
}
