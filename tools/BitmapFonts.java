import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.g2d.PixmapPacker;
import com.badlogic.gdx.graphics.g2d.freetype.FreeType;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.GdxNativesLoader;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeSet;

/**
 * Build step (generate-resources, see pom.xml): makes every bitmap font the game loads, as BMFont text
 * files with their PNG pages, from fonts of this machine (Debian's fonts-dejavu-core, fonts-noto-cjk,
 * fonts-noto-core, fonts-roboto-unhinted), rendered headless by FreeType (gdx-freetype). Each font holds ASCII and every
 * character of the English and Russian bundles (a switch back to either keeps the extended fonts), of its
 * language's bundle and of the name lists; a character comes from the first face of the language's list
 * that has it.
 * Arguments: the assets folder (core/assets), the output folder (target/classes).
 */
public class BitmapFonts {
    static final String DEJAVU = "/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf";
    static final String CJK = "/usr/share/fonts/opentype/noto/NotoSansCJK-Regular.ttc";
    static final String NOTO = "/usr/share/fonts/truetype/noto/";
    /** Debian's fonts-roboto-unhinted: Roboto for the roboto fonts, Roboto Condensed for the narrow XC0 fonts. */
    static final String ROBOTO = "/usr/share/fonts/truetype/roboto/unhinted/RobotoTTF/Roboto-Regular.ttf";
    static final String ROBOTO_CONDENSED = "/usr/share/fonts/truetype/roboto/unhinted/RobotoCondensed-Regular.ttf";
    /** fonts/*.fnt, for English and Russian; a name without a size takes the size getLangFontName maps it to. */
    static final String[] BASE_NAMES = {"Poplar", "Poplar_25", "Poplar_30", "XC0_20", "XC0_30", "XC0_30_2", "XC0_35",
            "XC0_40", "XC0_40_2", "XC0_40_3", "XC0_40_4", "XC0_65", "roboto", "roboto_25", "roboto_32", "roboto_35",
            "roboto_40", "roboto_45", "roboto_55", "ws_font1", "ws_font2"};
    static final Map<String, Integer> UNSIZED = Map.of("Poplar", 40, "roboto", 30, "ws_font1", 30, "ws_font2", 30);
    /** fonts/<lang>/<lang>_NN.fnt, the sizes GameAssetManager.loadExtendedFonts loads. */
    static final int[] EXTENDED_SIZES = {20, 25, 30, 35, 40, 45, 55};
    /** Faces by language, "file#index" for a face of a collection (NotoSansCJK: 0 JP, 1 KR, 2 SC). */
    static final Map<String, String[]> FACES = new LinkedHashMap<>();
    static {
        for (String lang : new String[] {"es", "pt", "fr", "ar", "fa"}) {
            FACES.put(lang, new String[] {DEJAVU});
        }
        FACES.put("cmn", new String[] {CJK + "#2", DEJAVU});
        FACES.put("ja", new String[] {CJK + "#0", DEJAVU});
        FACES.put("ko", new String[] {CJK + "#1", DEJAVU});
        FACES.put("hin", new String[] {NOTO + "NotoSansDevanagari-Regular.ttf", NOTO + "NotoSans-Regular.ttf"});
    }
    static final int LOAD_FLAGS = FreeType.FT_LOAD_DEFAULT | FreeType.FT_LOAD_TARGET_LIGHT;

    static FreeType.Library library;
    static final Map<String, FreeType.Face> faces = new LinkedHashMap<>();

    public static void main(String[] args) throws IOException {
        File assets = new File(args[0]), out = new File(args[1]);
        long start = System.currentTimeMillis();
        GdxNativesLoader.load();
        library = FreeType.initFreeType();

        String baseChars = characters(assets);
        for (String name : BASE_NAMES) {
            int size = UNSIZED.getOrDefault(name, 0);
            make(new File(out, "fonts/" + name), size > 0 ? size : Integer.parseInt(name.replaceAll("^[^_]*_(\\d+).*$", "$1")),
                    baseChars, name.startsWith("roboto") ? ROBOTO : name.startsWith("XC0") ? ROBOTO_CONDENSED : DEJAVU, DEJAVU);
        }
        // the Skin's font (example/uiskin.json), which the text fields and the desktop's toasts of every language use
        make(new File(out, "example/lsans-15"), 15, characters(assets, FACES.keySet().toArray(new String[0])),
                DEJAVU, CJK + "#2", CJK + "#0", CJK + "#1", NOTO + "NotoSansDevanagari-Regular.ttf");
        for (Map.Entry<String, String[]> language : FACES.entrySet()) {
            String lang = language.getKey(), chars = characters(assets, lang);
            for (int size : EXTENDED_SIZES) {
                make(new File(out, "fonts/" + lang + "/" + lang + "_" + size), size, chars, language.getValue());
            }
        }
        System.out.println("BitmapFonts: " + (BASE_NAMES.length + 1 + FACES.size() * EXTENDED_SIZES.length)
                + " fonts in " + (System.currentTimeMillis() - start) + " ms");
    }

    /** ASCII, the base, Russian and languages' bundles' texts, the name lists as written and in capitals. */
    static String characters(File assets, String... langs) throws IOException {
        StringBuilder text = new StringBuilder();
        for (char c = ' '; c < 127; c++) {
            text.append(c);
        }
        List<String> bundles = new ArrayList<>(List.of("", "_ru"));
        for (String lang : langs) {
            bundles.add("_" + lang);
        }
        for (String bundle : bundles) {
            File file = new File(assets, "i18n/MyBundle" + bundle + ".properties");
            if (file.exists()) {
                Properties properties = new Properties();
                try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
                    properties.load(reader);
                }
                properties.values().forEach(text::append);
            }
        }
        for (File names : new File(assets, "names").listFiles((dir, name) -> name.endsWith(".txt"))) {
            String list = Files.readString(names.toPath(), StandardCharsets.UTF_8);
            text.append(list).append(list.toUpperCase());
        }
        TreeSet<Character> set = new TreeSet<>();
        for (char c : text.toString().toCharArray()) {
            if (c >= ' ' && !Character.isSurrogate(c)) {
                set.add(c);
            }
        }
        StringBuilder chars = new StringBuilder();
        set.forEach(chars::append);
        return chars.toString();
    }

    static FreeType.Face face(String spec) {
        return faces.computeIfAbsent(spec, s -> {
            String[] fileAndIndex = s.split("#");
            return library.newFace(new FileHandle(fileAndIndex[0]), fileAndIndex.length > 1 ? Integer.parseInt(fileAndIndex[1]) : 0);
        });
    }

    static class Glyph {
        char c;
        Pixmap pixmap;
        int index, page, x, y, xoffset, yoffset, xadvance;
        FreeType.Face face;
    }

    /** Writes file.fnt and its page(s) file.png (file-1.png, ...) at the given pixel size. */
    static void make(File file, int size, String chars, String... faceSpecs) throws IOException {
        FreeType.Face first = face(faceSpecs[0]);
        // The size is the height of a line, from the first face's ascender to its descender: the
        // layouts measure XC0_65's "T" about 40 px high (SigningScreen).
        first.setPixelSizes(0, size);
        FreeType.SizeMetrics metrics = first.getSize().getMetrics();
        int em = Math.round((float) size * size / FreeType.toInt(metrics.getAscender() - metrics.getDescender()));
        for (String spec : faceSpecs) {
            face(spec).setPixelSizes(0, em);
        }
        metrics = first.getSize().getMetrics();
        int base = FreeType.toInt(metrics.getAscender()), lineHeight = FreeType.toInt(metrics.getHeight());

        List<Glyph> glyphs = new ArrayList<>();
        StringBuilder missing = new StringBuilder();
        long area = 0;
        for (char c : chars.toCharArray()) {
            FreeType.Face face = null;
            for (String spec : faceSpecs) {
                if (face(spec).getCharIndex(c) != 0) {
                    face = face(spec);
                    break;
                }
            }
            if (face == null || !face.loadChar(c, LOAD_FLAGS) || !face.getGlyph().renderGlyph(FreeType.FT_RENDER_MODE_NORMAL)) {
                missing.append(c);
                continue;
            }
            FreeType.GlyphSlot slot = face.getGlyph();
            Glyph glyph = new Glyph();
            glyph.c = c;
            glyph.face = face;
            glyph.index = face.getCharIndex(c);
            glyph.xoffset = slot.getBitmapLeft();
            // BMFont: from the top of the line; a face after the first keeps its glyphs on the first one's baseline
            glyph.yoffset = base - slot.getBitmapTop();
            glyph.xadvance = FreeType.toInt(slot.getMetrics().getHoriAdvance());
            FreeType.Bitmap bitmap = slot.getBitmap();
            if (bitmap.getWidth() > 0 && bitmap.getRows() > 0) {
                glyph.pixmap = bitmap.getPixmap(Pixmap.Format.RGBA8888, Color.WHITE, 1.8f);
                area += (long) (glyph.pixmap.getWidth() + 1) * (glyph.pixmap.getHeight() + 1);
            }
            glyphs.add(glyph);
        }
        if (missing.length() > 0) {
            System.out.println("BitmapFonts: " + file + ": no face has " + missing);
        }

        // pages of at most 1024 x 1024, the tallest glyphs packed first
        int pageSize = Math.min(1024, MathUtils.nextPowerOfTwo((int) Math.ceil(Math.sqrt(area * 1.2))));
        PixmapPacker packer = new PixmapPacker(pageSize, pageSize, Pixmap.Format.RGBA8888, 1, false, new PixmapPacker.SkylineStrategy());
        packer.setTransparentColor(new Color(1, 1, 1, 0));
        glyphs.sort((a, b) -> (b.pixmap == null ? 0 : b.pixmap.getHeight()) - (a.pixmap == null ? 0 : a.pixmap.getHeight()));
        for (Glyph glyph : glyphs) {
            if (glyph.pixmap != null) {
                Rectangle rect = packer.pack(String.valueOf(glyph.c), glyph.pixmap);
                glyph.page = packer.getPageIndex(String.valueOf(glyph.c));
                glyph.x = (int) rect.x;
                glyph.y = (int) rect.y;
            }
        }

        file.getParentFile().mkdirs();
        int pages = packer.getPages().size;
        StringBuilder fnt = new StringBuilder();
        fnt.append("info face=\"").append(new File(faceSpecs[0]).getName()).append("\" size=").append(size)
                .append(" bold=0 italic=0 charset=\"\" unicode=1 stretchH=100 smooth=1 aa=1 padding=0,0,0,0 spacing=1,1\n");
        fnt.append("common lineHeight=").append(lineHeight).append(" base=").append(base).append(" scaleW=").append(pageSize)
                .append(" scaleH=").append(pageSize).append(" pages=").append(pages).append(" packed=0\n");
        for (int i = 0; i < pages; i++) {
            String page = file.getName() + (i == 0 ? "" : "-" + i) + ".png";
            PixmapIO.writePNG(new FileHandle(new File(file.getParentFile(), page)), packer.getPages().get(i).getPixmap());
            fnt.append("page id=").append(i).append(" file=\"").append(page).append("\"\n");
        }
        fnt.append("chars count=").append(glyphs.size()).append('\n');
        glyphs.sort((a, b) -> a.c - b.c);
        for (Glyph g : glyphs) {
            int width = g.pixmap == null ? 0 : g.pixmap.getWidth(), height = g.pixmap == null ? 0 : g.pixmap.getHeight();
            fnt.append("char id=").append((int) g.c).append(" x=").append(g.x).append(" y=").append(g.y)
                    .append(" width=").append(width).append(" height=").append(height).append(" xoffset=").append(g.xoffset)
                    .append(" yoffset=").append(g.yoffset).append(" xadvance=").append(g.xadvance).append(" page=").append(g.page)
                    .append(" chnl=15\n");
        }
        // kerning pairs within one face, where the face has a kerning table
        StringBuilder kernings = new StringBuilder();
        int count = 0;
        for (Glyph a : glyphs) {
            for (Glyph b : glyphs) {
                if (a.face == b.face && a.face.hasKerning()) {
                    int amount = FreeType.toInt(a.face.getKerning(a.index, b.index, 0));
                    if (amount != 0) {
                        kernings.append("kerning first=").append((int) a.c).append(" second=").append((int) b.c)
                                .append(" amount=").append(amount).append('\n');
                        count++;
                    }
                }
            }
        }
        fnt.append("kernings count=").append(count).append('\n').append(kernings);
        Files.writeString(new File(file.getParentFile(), file.getName() + ".fnt").toPath(), fnt, StandardCharsets.UTF_8);
        for (Glyph glyph : glyphs) {
            if (glyph.pixmap != null) {
                glyph.pixmap.dispose();
            }
        }
        packer.dispose();
    }
}
