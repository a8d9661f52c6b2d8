// Builds the resource packs /RP<n>.rp from the plain-text description (see src/main/packs/packs.txt).
// Run during the build: java build/PackBuilder.java <description> <output folder>
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.*;
import java.util.*;
import javax.imageio.ImageIO;
import javax.sound.midi.*;

/**
 * Box x and y are the trim offsets written to the frame table, w and h the region size, and color
 * is passed to java.awt.Color as 0xRRGGBB; sheetX and sheetY stay 0 until sheet() places the box.
 */
public class PackBuilder {
    static class Box { int x, y, w, h, color, sheetX, sheetY; Box(int x, int y, int w, int h, int c) { this.x = x; this.y = y; this.w = w; this.h = h; color = c; } }
    /**
     * box is null for a bare "frame" line, parts holds the numbers of "draw" lines, and each piece
     * array stores its line's arguments 2..5 first and argument 1 last.
     */
    static class Frame { Box box; List<Integer> parts = new ArrayList<>(); List<int[]> pieces = new ArrayList<>(); }
    static class Seq { int loops; int delay; int[] frames; }
    /**
     * args keeps every token of the header line, so args[0] is the kind, args[1] the index and
     * args[2] onward are kind-specific.
     */
    static class Entry { int index; String kind; List<Frame> frames = new ArrayList<>(); List<Seq> seqs = new ArrayList<>();
        TreeMap<Integer, String> strings = new TreeMap<>(); String[] args; }

    public static void main(String[] a) throws Exception {
        // A TreeMap, so packs are written in ascending pack number; pack and entry hold the
        // current pack and entry, and a body line before any entry header throws a
        // NullPointerException.
        Map<Integer, List<Entry>> packs = new TreeMap<>();
        List<Entry> pack = null;
        Entry entry = null;
        for (String raw : Files.readAllLines(Paths.get(a[0]), java.nio.charset.StandardCharsets.UTF_8)) {
            String line = raw.trim();
            // Blank lines and lines starting with # are comments.
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] t = line.split("\\s+");
            switch (t[0]) {
                // Repeating a pack number replaces the entries gathered for it before.
                case "pack": pack = new ArrayList<>(); packs.put(num(t[1]), pack); break;
                case "set": case "font": case "strings": case "midi": case "tiles":
                    entry = new Entry(); entry.kind = t[0]; entry.index = num(t[1]); entry.args = t; pack.add(entry); break;
                case "frame": {
                    Frame f = new Frame();
                    // "frame x y w h color" gives the frame a box; "frame" alone leaves box null.
                    if (t.length > 1) f.box = new Box(num(t[1]), num(t[2]), num(t[3]), num(t[4]), num(t[5]));
                    entry.frames.add(f); break;
                }
                // "draw" and "piece" lines attach to the most recent frame of the current entry.
                case "draw": for (int i = 1; i < t.length; i++) entry.frames.get(entry.frames.size() - 1).parts.add(num(t[i])); break;
                case "piece": entry.frames.get(entry.frames.size() - 1).pieces.add(new int[]{num(t[2]), num(t[3]), num(t[4]), num(t[5]), num(t[1])}); break;
                case "seq": {
                    // "seq loops delay f0 f1 ...": every token after the delay is a frame number.
                    Seq s = new Seq(); s.loops = num(t[1]); s.delay = num(t[2]); s.frames = new int[t.length - 3];
                    for (int i = 3; i < t.length; i++) s.frames[i - 3] = num(t[i]);
                    entry.seqs.add(s); break;
                }
                // The text is cut from the untrimmed line one character past the first occurrence
                // of the number token, keeping inner and trailing spaces; "  s 2 Hello  world"
                // gives "Hello  world", and "s 2" with nothing after gives "".
                case "s": entry.strings.put(num(t[1]), raw.substring(Math.min(raw.length(), raw.indexOf(t[1]) + t[1].length() + 1))); break;
                default: throw new IllegalArgumentException("unknown line: " + line);
            }
        }
        new File(a[1]).mkdirs();
        for (Map.Entry<Integer, List<Entry>> p : packs.entrySet()) {
            writePack(p.getKey(), p.getValue(), new File(a[1], "RP" + p.getKey() + ".rp"));
        }
    }

    /**
     * A "0x" prefix means hexadecimal, so "0x1F" is 31 and "31" is 31.
     */
    static int num(String s) { return s.startsWith("0x") ? Integer.parseInt(s.substring(2), 16) : Integer.parseInt(s); }

    static void writePack(int id, List<Entry> entries, File out) throws Exception {
        TreeMap<Integer, byte[]> data = new TreeMap<>();
        TreeMap<Integer, Integer> kinds = new TreeMap<>();
        int next = 0;
        // next starts one past the highest index used explicitly, counting the frame table indices
        // of set and tiles entries; with set 0 (table 1) and strings 4 it is 5, and generated
        // images take 5, 6, and so on.
        for (Entry e : entries) next = Math.max(next, Math.max(e.index, e.kind.equals("set") || e.kind.equals("tiles") ? num(e.args[2]) : 0) + 1);
        for (Entry e : entries) {
            switch (e.kind) {
                case "set": // set <entry> <frame table entry>: the frame table and its image come with it
                    int table = num(e.args[2]);
                    data.put(e.index, set(e));
                    List<Box> boxes = new ArrayList<>();
                    // A frame without a box gets an empty 0×0 box so box positions still match
                    // frame numbers.
                    for (Frame f : e.frames) boxes.add(f.box == null ? new Box(0, 0, 0, 0, 0) : f.box);
                    // sheet() must run before frameTable(), because it is what fills sheetX and
                    // sheetY.
                    BufferedImage sheet = sheet(boxes);
                    // The table points at the image index next, and the image is stored there on
                    // the next line before next moves on.
                    data.put(table, frameTable(next, boxes));
                    data.put(next++, png(sheet));
                    break;
                case "tiles": // tiles <image entry> <frame table entry> <tile width> <tile height> <color>...: a row of plain tiles
                    // tiles stores the image under its own index, and its table points at it; all
                    // tiles share one size and differ only in color.
                    int tw = num(e.args[3]), th = num(e.args[4]);
                    List<Box> tiles = new ArrayList<>();
                    for (int i = 5; i < e.args.length; i++) tiles.add(new Box(0, 0, tw, th, num(e.args[i])));
                    data.put(e.index, png(sheet(tiles)));
                    data.put(num(e.args[2]), frameTable(e.index, tiles));
                    break;
                case "font": // font <entry> <size> <color>: glyphs 32..126 from a JDK font
                    List<Box> glyphs = new ArrayList<>();
                    // For a font the entry index holds the frame table, and the glyph image goes
                    // to the next free index.
                    BufferedImage glyphSheet = font(num(e.args[2]), num(e.args[3]), glyphs);
                    data.put(e.index, frameTable(next, glyphs));
                    data.put(next++, png(glyphSheet));
                    break;
                case "strings": {
                    ByteArrayOutputStream b = new ByteArrayOutputStream();
                    DataOutputStream d = new DataOutputStream(b);
                    // The count is the highest string number plus one, so "s 0" and "s 3" give 4
                    // strings with 1 and 2 empty.
                    int count = e.strings.isEmpty() ? 0 : e.strings.lastKey() + 1;
                    d.writeChar(count);
                    // A literal backslash-n becomes a newline; writeUTF writes a two-byte length
                    // then modified UTF-8.
                    for (int i = 0; i < count; i++) d.writeUTF(e.strings.getOrDefault(i, "").replace("\\n", "\n"));
                    data.put(e.index, b.toByteArray());
                    break;
                }
                case "midi":
                    data.put(e.index, midi());
                    kinds.put(e.index, 0);
                    break;
            }
        }
        // An empty pack has no lastKey and throws NoSuchElementException.
        int count = data.lastKey() + 1;
        ByteArrayOutputStream bulk = new ByteArrayOutputStream();
        int[] sizes = new int[count];
        for (int i = 0; i < count; i++) {
            byte[] b = data.get(i);
            // Indices no entry filled are written as zero-length resources so every index up to
            // count has a size.
            if (b == null) b = new byte[0];
            sizes[i] = b.length;
            bulk.write(b);
        }
        DataOutputStream d = new DataOutputStream(new FileOutputStream(out));
        // File layout: a byte 1, a two-byte count, a four-byte size per resource, a kind byte per
        // resource, the four-byte total, then all resources back to back in index order.
        d.write(1);
        d.writeChar(count);
        for (int s : sizes) d.writeInt(s);
        for (int i = 0; i < count; i++) d.write(kinds.getOrDefault(i, 0));
        d.writeInt(bulk.size());
        bulk.writeTo(d);
        d.close();
    }

    // lays the boxes out on shelves and paints each as a flat box with an outline
    static BufferedImage sheet(List<Box> boxes) {
        // Boxes are placed left to right on shelves no wider than 512; width starts at 1 so the
        // image is never zero wide.
        int x = 0, y = 0, shelf = 0, width = 1;
        int[][] at = new int[boxes.size()][];
        for (int i = 0; i < boxes.size(); i++) {
            Box b = boxes.get(i);
            // A box that would cross 512 starts a new shelf below the tallest box so far; widths
            // 300 and 300 put the second at (0, first height).
            if (x + b.w > 512) { x = 0; y += shelf; shelf = 0; }
            at[i] = new int[]{x, y};
            x += b.w; shelf = Math.max(shelf, b.h); width = Math.max(width, x);
        }
        BufferedImage img = new BufferedImage(width, Math.max(1, y + shelf), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        for (int i = 0; i < boxes.size(); i++) {
            Box b = boxes.get(i);
            // Empty boxes keep their position but are not painted.
            if (b.w == 0 || b.h == 0) continue;
            g.setColor(new Color(b.color));
            g.fillRect(at[i][0], at[i][1], b.w, b.h);
            g.setColor(new Color(b.color).darker().darker());
            // The outline is one pixel inside the box, hence w - 1 and h - 1.
            g.drawRect(at[i][0], at[i][1], b.w - 1, b.h - 1);
        }
        g.dispose();
        for (int i = 0; i < boxes.size(); i++) { boxes.get(i).sheetX = at[i][0]; boxes.get(i).sheetY = at[i][1]; }
        return img;
    }

    static BufferedImage font(int size, int color, List<Box> glyphs) {
        Font f = new Font(Font.SANS_SERIF, Font.BOLD, size);
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics m = probe.createGraphics().getFontMetrics(f);
        // One box per character 32..126, 95 in all, each at least one pixel wide and as tall as
        // the font's line height.
        for (char c = 32; c < 127; c++) glyphs.add(new Box(0, 0, Math.max(1, m.charWidth(c)), m.getHeight(), 0));
        BufferedImage img = sheet(glyphs);
        // sheet() is used only for layout; its painted boxes are replaced by a fresh transparent
        // image of the same size.
        img = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = img.createGraphics();
        // Antialiasing is off so each glyph pixel is either the given color or transparent.
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        g.setFont(f);
        g.setColor(new Color(color));
        for (int i = 0; i < glyphs.size(); i++) {
            Box b = glyphs.get(i);
            // The clip keeps any overhang of a glyph out of its neighbours.
            g.setClip(b.sheetX, b.sheetY, b.w, b.h);
            // drawString takes the baseline, so the ascent is added to put the glyph's top at its
            // box's top.
            g.drawString(String.valueOf((char) (32 + i)), b.sheetX, b.sheetY + m.getAscent());
        }
        g.dispose();
        return img;
    }

    static byte[] png(BufferedImage img) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "png", b);
        return b.toByteArray();
    }

    // the frame table: ten columns of shorts (trim x/y, sheet x/y, region w/h, bounds offset x/y, bounds w/h)
    static byte[] frameTable(int imageEntry, List<Box> boxes) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        int n = boxes.size();
        d.writeChar(imageEntry);
        d.write(0);
        // The length field counts the bytes after it: two chars plus ten shorts per box, 20n + 4,
        // so three boxes give 64.
        d.writeShort(10 * 2 * n + 4);
        d.writeChar(0);
        d.writeChar(n);
        // Values go column by column: one field for every box, then the next field.
        for (int field = 0; field < 10; field++) {
            for (Box box : boxes) {
                // The bounds offset is always 0 and the bounds size equals the region size.
                int[] v = {box.x, box.y, box.sheetX, box.sheetY, box.w, box.h, 0, 0, box.w, box.h};
                d.writeShort(v[field]);
            }
        }
        return b.toByteArray();
    }

    static void compact(DataOutputStream d, int v) throws IOException {
        // Values below 255 take one byte; larger ones take a 255 marker and two bytes, so 300 is
        // FF 01 2C.
        if (v < 255) d.write(v); else { d.write(255); d.writeChar(v); }
    }

    static void signed(DataOutputStream d, int v) throws IOException {
        // Values from -127 to 127 take one byte; others take a 0x80 marker and a short, so 200 is
        // 80 00 C8 and -128 also takes the long form.
        if (v > -128 && v < 128) d.write(v); else { d.write(-128); d.writeShort(v); }
    }

    // the sprite set: sequences of set frames, set frames drawn with one part each, and their pieces
    static byte[] set(Entry e) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(b);
        List<Integer> delays = new ArrayList<>();
        // Layout: a zero byte, the sequence count, then per-sequence and per-step columns, set
        // frames, parts, pieces, and the delay table last.
        d.write(0);
        d.writeChar(e.seqs.size());
        for (Seq s : e.seqs) compact(d, s.frames.length);
        for (Seq s : e.seqs) signed(d, s.loops);
        for (Seq s : e.seqs) {
            // Delays are kept once each in first-seen order, and every step of a sequence stores
            // its delay's position; delays 100, 50, 100 give the table [100, 50] and indices 0, 1,
            // 0.
            if (!delays.contains(s.delay)) delays.add(s.delay);
            for (int f : s.frames) compact(d, delays.indexOf(s.delay));
        }
        for (Seq s : e.seqs) for (int f : s.frames) compact(d, f);
        // Two columns of zero offsets, one value per sequence step each.
        for (Seq s : e.seqs) for (int f : s.frames) signed(d, 0);
        for (Seq s : e.seqs) for (int f : s.frames) signed(d, 0);
        int n = e.frames.size();
        d.writeChar(n);
        List<Integer> parts = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            Frame f = e.frames.get(i);
            // A frame with a box but no draw lines draws the table frame with its own number; a
            // boxless frame with no draw lines has no parts.
            if (f.parts.isEmpty() && f.box != null) f.parts.add(i);
            compact(d, f.parts.size());
            parts.addAll(f.parts);
        }
        // One zero per group of four parts, rounded up, so five parts write two zeros.
        for (int i = 0; i < parts.size(); i += 4) compact(d, 0);
        for (int p : parts) compact(d, p);
        for (int p : parts) signed(d, 0);
        for (int p : parts) signed(d, 0);
        for (Frame f : e.frames) compact(d, f.pieces.size());
        for (int field = 0; field < 5; field++) {
            for (Frame f : e.frames) {
                for (int[] p : f.pieces) {
                    // The first two piece fields (line arguments 2 and 3) are signed, the other
                    // three (arguments 4, 5 and 1) unsigned.
                    if (field < 2) signed(d, p[field]); else compact(d, p[field]);
                }
            }
        }
        d.writeChar(delays.size());
        for (int delay : delays) compact(d, delay);
        return b.toByteArray();
    }

    static byte[] midi() throws Exception {
        // Four ticks per quarter note.
        Sequence seq = new Sequence(Sequence.PPQ, 4);
        Track track = seq.createTrack();
        int[] notes = {60, 64, 67, 72, 67, 64};
        for (int i = 0; i < notes.length; i++) {
            // Note i sounds from tick 2i to 2i + 2 on channel 0 at velocity 90, so the six notes
            // follow one another without gap or overlap and end at tick 12.
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_ON, 0, notes[i], 90), i * 2));
            track.add(new MidiEvent(new ShortMessage(ShortMessage.NOTE_OFF, 0, notes[i], 0), i * 2 + 2));
        }
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        // Written as a type 0 MIDI file.
        MidiSystem.write(seq, 0, b);
        return b.toByteArray();
    }
}
