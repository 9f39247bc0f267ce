/*
 * Builds the game's pack from text sources, writing each piece of data as its own file and
 * recording it by index. addFile appends to the parallel lists files and sizes, and each builder
 * stores the returned indexes in entries, one row per resource: a type, a header file, then any
 * part files. main first points every resource at an empty type 3 file, then overwrites the rows
 * for texts, style, sprites, music, goals and two fonts, then writes three small chunk files. The
 * index "a" is written last, because it counts and lists every file added before it. Sources are
 * read through lines, which drops blank lines and comment lines.
 */
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import javax.imageio.ImageIO;

/**
 * Builds the game's resource pack from the readable sources beside it: the index "/a" that
 * GameScreen.loadResourceIndex reads, and one file per logical file (offset -1, size -1).
 * Art and sounds are placeholders: flat-colour rectangles, silent MIDI files and glyph atlases
 * rendered from a system font. Usage: java PackBuilder.java SOURCE_DIR OUTPUT_DIR
 */
public class PackBuilder {
    /**
     * The index always writes exactly this many resource rows, and entries is sized by it.
     */
    static final int RESOURCES = 24;
    static File src;
    static File out;
    /**
     * files and sizes are parallel: a file's pack index is its position here, and entries and
     * chunks refer to it by that number as a short.
     */
    static final List<String> files = new ArrayList<>();
    static final List<int[]> sizes = new ArrayList<>();
    // per resource: type, header file, part files...
    static final int[][] entries = new int[RESOURCES][];

    public static void main(String[] args) throws IOException {
        src = new File(args[0]);
        out = new File(args[1]);
        out.mkdirs();
        // The empty file is added first, so it gets index 0, and its size argument 0 records
        // offset 0 and size 0 rather than -1.
        int empty = addFile("e", new byte[0], 0);
        for (int id = 0; id < RESOURCES; id++) {
            entries[id] = new int[]{3, empty};
        }
        Map<Integer, String> texts = readTexts();
        // count is one past the highest id, so gaps become empty strings: ids 0, 2 and 24 give a
        // count of 25. The cast holds only because readTexts returns a TreeMap.
        int count = texts.isEmpty() ? 0 : ((TreeMap<Integer, String>) texts).lastKey() + 1;
        entries[0] = new int[]{4, addFile("t", strings(texts, count), -1)};
        entries[1] = new int[]{0, addFile("s", style(), -1)};
        // Sprite rows are set from sprites.txt. The assignments after this call replace a sprite
        // row that uses resource 6, 7, 8, 9, 17, 22 or 23.
        readSprites();
        entries[6] = new int[]{0, addFile("m6", silentMidi(), -1)};
        entries[7] = new int[]{0, addFile("m7", silentMidi(), -1)};
        entries[8] = new int[]{0, addFile("m8", silentMidi(), -1)};
        entries[17] = new int[]{0, addFile("m17", silentMidi(), -1)};
        entries[9] = new int[]{0, addFile("g", goals(), -1)};
        font(22, 0, new Font("DejaVu Sans", Font.BOLD, 13), new Color(0xFFD040));
        font(23, 1, new Font("DejaVu Sans", Font.PLAIN, 11), Color.WHITE);

        // One stream is reused for all three chunks. The reset after each addFile keeps the bytes
        // of one chunk out of the next.
        ByteArrayOutputStream chunk = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(chunk);
        d.writeByte(1);
        d.writeShort(count);
        int stringChunk = addFile("c4", chunk.toByteArray(), -1);
        chunk.reset();
        d.writeShort(1);
        // These are the resources listed in the group chunk: the texts, the style, resource 2 and
        // both fonts.
        int[] boot = {0, 1, 2, 22, 23};
        d.writeShort(boot.length);
        for (int id : boot) {
            d.writeShort(id);
        }
        int groupChunk = addFile("c6", chunk.toByteArray(), -1);
        chunk.reset();
        d.writeByte(2);
        int fontChunk = addFile("c7", chunk.toByteArray(), -1);

        ByteArrayOutputStream index = new ByteArrayOutputStream();
        DataOutputStream a = new DataOutputStream(index);
        // Index layout: the file count as a short, then for each file its name as modified UTF-8
        // followed by its offset and size as ints.
        a.writeShort(files.size());
        for (int i = 0; i < files.size(); i++) {
            a.writeUTF(files.get(i));
            a.writeInt(sizes.get(i)[0]);
            a.writeInt(sizes.get(i)[1]);
        }
        a.writeShort(RESOURCES);
        for (int[] entry : entries) {
            a.writeByte(entry[0]);
            // The part count leaves out the type and the header file. A sprite or font row of
            // length 3 therefore writes 1, and a plain row writes 0.
            a.writeByte(entry.length - 2);
            for (int i = 1; i < entry.length; i++) {
                a.writeShort(entry[i]);
            }
        }
        // Each chunk pairs a chunk number with the index of the file that holds it.
        int[][] chunks = {{4, stringChunk}, {6, groupChunk}, {7, fontChunk}};
        a.writeShort(chunks.length);
        for (int[] c : chunks) {
            a.writeShort(c[0]);
            a.writeShort(c[1]);
        }
        Files.write(new File(out, "a").toPath(), index.toByteArray());
    }

    /** Writes a file of the pack and returns its index; size -1 means the whole file. */
    static int addFile(String name, byte[] data, int size) throws IOException {
        Files.write(new File(out, name).toPath(), data);
        files.add(name);
        // Any size other than 0 gets offset -1. Every caller except the empty file passes -1, so
        // those files are read whole.
        sizes.add(new int[]{size == 0 ? 0 : -1, size});
        return files.size() - 1;
    }

    static List<String> lines(String name) throws IOException {
        List<String> result = new ArrayList<>();
        for (String line : Files.readAllLines(new File(src, name).toPath(), StandardCharsets.UTF_8)) {
            // Only a '#' in the very first column marks a comment: an indented "# x" is kept,
            // because the test uses the untrimmed line.
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                result.add(line);
            }
        }
        return result;
    }

    /** texts.txt: "id TAB text", with \n standing for a line break. */
    static Map<Integer, String> readTexts() throws IOException {
        Map<Integer, String> texts = new TreeMap<>();
        for (String line : lines("texts.txt")) {
            int tab = line.indexOf('\t');
            // A line with no tab makes substring(0, -1) throw. A repeated id keeps its last text.
            // A literal backslash followed by n becomes a real line break.
            texts.put(Integer.parseInt(line.substring(0, tab).trim()), line.substring(tab + 1).replace("\\n", "\n"));
        }
        return texts;
    }

    /** A type 4 resource: count, start, the block offsets of the one language slot, then the strings. */
    static byte[] strings(Map<Integer, String> texts, int count) throws IOException {
        ByteArrayOutputStream block = new ByteArrayOutputStream();
        DataOutputStream b = new DataOutputStream(block);
        for (int id = 0; id < count; id++) {
            // A missing id is written as an empty UTF string: just its two-byte zero length.
            b.writeUTF(texts.getOrDefault(id, ""));
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        d.writeShort(count);
        // The start is 0, and the two ints are the start and end offsets of the only block. The
        // end offset is the block's byte size, so strings are found by walking the UTF length
        // prefixes from offset 0.
        d.writeShort(0);
        d.writeInt(0);
        d.writeInt(block.size());
        block.writeTo(d);
        return data.toByteArray();
    }

    /**
     * style.txt: "level attribute value" for ItemList.loadStyle; values of the colour attributes
     * are RGB888 and stored as RGB555.
     */
    static byte[] style() throws IOException {
        // Per level: the first attribute id that is not packed, then the first and last attribute
        // ids that hold colours. Level 1 packs ids 0 to 8 and converts 15 to 22; level 2 packs 0
        // to 5 and converts 20 to 26.
        int[][] levels = {{9, 15, 22}, {6, 20, 26}};
        List<Map<Integer, Integer>> attrs = List.of(new TreeMap<>(), new TreeMap<>());
        for (String line : lines("style.txt")) {
            String[] f = line.trim().split("\\s+");
            // Levels in the file are 1-based, and any level other than 1 or 2 throws.
            // Integer.decode accepts decimal as well as 0x or # hexadecimal values.
            attrs.get(Integer.parseInt(f[0]) - 1).put(Integer.parseInt(f[1]), Integer.decode(f[2]));
        }
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(data);
        for (int level = 0; level < 2; level++) {
            int masked = levels[level][0];
            int presence = 0;
            int packed = 0;
            for (Map.Entry<Integer, Integer> e : attrs.get(level).entrySet()) {
                // Ids must stay below 32, since an int shift uses only the low five bits of its
                // count.
                presence |= 1 << e.getKey();
                if (e.getKey() < masked) {
                    packed |= e.getValue();
                }
            }
            d.writeInt(presence);
            // The packed word is written only when some attribute below the masked id is present,
            // so a reader has to apply the same presence test. For example, {3:1, 15:0xFF8000}
            // writes presence (1<<3 | 1<<15), then packed 1, then the short for id 15.
            if ((presence & ((1 << masked) - 1)) != 0) {
                d.writeInt(packed);
            }
            for (Map.Entry<Integer, Integer> e : attrs.get(level).entrySet()) {
                int id = e.getKey();
                int value = e.getValue();
                if (id < masked) {
                    continue;
                }
                if (id >= levels[level][1] && id <= levels[level][2]) {
                    // The top five bits of each channel are kept. 0xFF8000 gives red 0x7C00, green
                    // 0x0200 and blue 0, so 0x7E00 is stored.
                    value = (value >> 9 & 0x7C00) | (value >> 6 & 0x03E0) | (value >> 3 & 0x001F);
                }
                // writeShort keeps only the low 16 bits, so a non-colour value above 0xFFFF is
                // cut.
                d.writeShort(value);
            }
        }
        return data.toByteArray();
    }

    /**
     * sprites.txt: "sprite RESOURCE IMAGE_SLOT" opens a sprite resource; "module ID W H AX AY RRGGBB"
     * adds a flat-colour module; "frames ID ID..." adds a kind 2 frame listing frame ids; "points ID
     * X Y..." adds a kind 1 frame with no parts and the given points.
     */
    static void readSprites() throws IOException {
        List<String> block = new ArrayList<>();
        int resource = -1;
        int slot = 0;
        for (String line : lines("sprites.txt")) {
            String[] f = line.trim().split("\\s+");
            // Lines before the first "sprite" are dropped, because the block is replaced without
            // being flushed while resource is still -1.
            if (f[0].equals("sprite")) {
                if (resource >= 0) {
                    sprite(resource, slot, block);
                }
                resource = Integer.parseInt(f[1]);
                slot = Integer.parseInt(f[2]);
                block = new ArrayList<>();
            } else {
                block.add(line.trim());
            }
        }
        // This flushes the last block. If there is no "sprite" line at all, resource is still -1,
        // and the assignment to entries[-1] in sprite throws.
        sprite(resource, slot, block);
    }

    static void sprite(int resource, int slot, List<String> lines) throws IOException {
        ByteArrayOutputStream frames = new ByteArrayOutputStream();
        DataOutputStream fd = new DataOutputStream(frames);
        List<int[]> frameOffsets = new ArrayList<>();
        List<int[]> modules = new ArrayList<>();
        // The first pass serialises each frame into the frames block and collects the modules.
        // Images are laid out only after all lines are read.
        for (String line : lines) {
            String[] f = line.split("\\s+");
            int[] v = new int[f.length - 1];
            for (int i = 1; i < f.length; i++) {
                // Only the sixth field of a module, its RRGGBB colour, is parsed as hexadecimal. A
                // module's v then holds ID, W, H, AX, AY and RGB.
                v[i - 1] = (int) Long.parseLong(f[i], f[0].equals("module") && i == 6 ? 16 : 10);
            }
            if (f[0].equals("module")) {
                modules.add(v);
            } else if (f[0].equals("frames")) {
                // Each frame is recorded as its id and the byte offset at which it starts within
                // the frames block.
                frameOffsets.add(new int[]{v[0], frames.size()});
                fd.writeByte(2);
                fd.writeShort(v.length - 1);
                for (int i = 1; i < v.length; i++) {
                    fd.writeShort(v[i]);
                }
            } else if (f[0].equals("points")) {
                frameOffsets.add(new int[]{v[0], frames.size()});
                // A kind 1 frame has four zero bytes and a part count of 0, then each listed
                // coordinate as one signed byte, so values must lie between -128 and 127.
                fd.writeByte(1);
                fd.write(new byte[4]);
                fd.writeShort(0);
                for (int i = 1; i < v.length; i++) {
                    fd.writeByte(v[i]);
                }
            }
        }
        // Modules of one colour and size share a rectangle of the image; rectangles are laid out
        // in rows so that every source position stays below 256.
        Map<String, int[]> placed = new TreeMap<>();
        int x = 0;
        int y = 0;
        int rowHeight = 0;
        // Width and height start at 1, so the image is at least 1 by 1 even with no modules.
        int width = 1;
        int height = 1;
        for (int[] m : modules) {
            String key = m[1] + "x" + m[2] + "#" + m[5];
            if (placed.containsKey(key)) {
                continue;
            }
            // The wrap is tested before placing, so every start x is at most 255 while a rectangle
            // may reach past it. With width 100, rectangles start at 0, 100 and 200; x then
            // becomes 300, and the next one moves to a new row.
            if (x > 255) {
                x = 0;
                y += rowHeight;
                rowHeight = 0;
            }
            placed.put(key, new int[]{x, y, m[1], m[2], m[5]});
            width = Math.max(width, x + m[1]);
            height = Math.max(height, y + m[2]);
            rowHeight = Math.max(rowHeight, m[2]);
            x += m[1];
        }
        // y is the top of the last row, so this bounds start positions only, which is all that the
        // byte fields below hold.
        if (y > 255) {
            throw new IllegalStateException("sprite resource " + resource + " does not fit");
        }
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        for (int[] p : placed.values()) {
            g.setColor(new Color(p[4]));
            g.fillRect(p[0], p[1], p[2], p[3]);
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        // Header: the version byte 1, the image slot, the frame count, the frames block size and
        // the module count, then an id and offset per frame, then the frames block.
        h.writeByte(1);
        h.writeShort(slot);
        h.writeShort(frameOffsets.size());
        h.writeShort(frames.size());
        h.writeShort(modules.size());
        for (int[] frame : frameOffsets) {
            h.writeShort(frame[0]);
            h.writeShort(frame[1]);
        }
        frames.writeTo(h);
        for (int[] m : modules) {
            int[] p = placed.get(m[1] + "x" + m[2] + "#" + m[5]);
            h.writeShort(m[0]);
            // Width, height, anchor, source position and slot are each cut to one byte, so a
            // module's width and height must stay below 256.
            h.write(new byte[]{(byte) m[1], (byte) m[2], (byte) m[3], (byte) m[4], (byte) p[0], (byte) p[1], (byte) slot});
        }
        entries[resource] = new int[]{2, addFile("h" + resource, header.toByteArray(), -1),
                addFile("i" + resource + ".png", png.toByteArray(), -1)};
    }

    /** A bitmap font (type 7): image slot, charset, line height, spacing, baseline and glyph boxes. */
    static void font(int resource, int slot, Font font, Color color) throws IOException {
        StringBuilder charset = new StringBuilder();
        // The charset is ASCII 33 to 126, so the space gets no glyph box.
        for (char c = 33; c < 127; c++) {
            charset.append(c);
        }
        BufferedImage probe = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        FontMetrics metrics = probe.createGraphics().getFontMetrics(font);
        int lineHeight = metrics.getAscent() + metrics.getDescent();
        int[][] boxes = new int[charset.length()][];
        int x = 0;
        int y = 0;
        int width = 1;
        for (int i = 0; i < charset.length(); i++) {
            int w = metrics.charWidth(charset.charAt(i));
            // A glyph moves to a new row when it would end past 255. Every box then starts and
            // ends within one byte, while rows grow by the line height.
            if (x > 255 - w) {
                x = 0;
                y += lineHeight;
            }
            boxes[i] = new int[]{x, y, w};
            x += w;
            width = Math.max(width, x);
        }
        // The height y + lineHeight covers the last row, whose top is y.
        BufferedImage image = new BufferedImage(width, y + lineHeight, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = image.createGraphics();
        g.setFont(font);
        g.setColor(color);
        for (int i = 0; i < charset.length(); i++) {
            // drawString takes the baseline, so the ascent is added to the box top to keep each
            // glyph inside its box.
            g.drawString(String.valueOf(charset.charAt(i)), boxes[i][0], boxes[i][1] + metrics.getAscent());
        }
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        ByteArrayOutputStream header = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(header);
        // Header: the image slot, the charset, the line height, a spacing of 1 and the baseline.
        // Then each glyph gets five bytes: x, y, width, height and baseline.
        h.writeByte(slot);
        h.writeUTF(charset.toString());
        h.writeByte(lineHeight);
        h.writeByte(1);
        h.writeByte(metrics.getAscent());
        for (int[] box : boxes) {
            h.write(new byte[]{(byte) box[0], (byte) box[1], (byte) box[2], (byte) lineHeight, (byte) metrics.getAscent()});
        }
        entries[resource] = new int[]{7, addFile("f" + resource, header.toByteArray(), -1),
                addFile("i" + resource + ".png", png.toByteArray(), -1)};
    }

    /** goals.txt: the runs to clear on each level of mode 1, one byte a level. */
    static byte[] goals() throws IOException {
        List<String> values = lines("goals.txt");
        byte[] data = new byte[values.size()];
        for (int i = 0; i < data.length; i++) {
            // Each value is kept as one byte, so only its low eight bits survive.
            data[i] = (byte) Integer.parseInt(values.get(i).trim());
        }
        return data;
    }

    /** A MIDI file of one track that holds only a quarter-second rest. */
    static byte[] silentMidi() {
        // Per the Standard MIDI File format: a header of length 6, format 0, one track and 96
        // ticks per quarter note. The single event waits 0x30 = 48 ticks and then ends the track,
        // which is half a quarter note, or 0.25 s at the default 120 beats per minute.
        return new byte[]{'M', 'T', 'h', 'd', 0, 0, 0, 6, 0, 0, 0, 1, 0, 96,
                'M', 'T', 'r', 'k', 0, 0, 0, 4, 0x30, (byte) 0xFF, 0x2F, 0};
    }
}
