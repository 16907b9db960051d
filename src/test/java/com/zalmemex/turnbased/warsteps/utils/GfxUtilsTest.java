/*
 * Tests GfxUtils' text wrapping and its copying of a texture region into a new Pixmap. setUp
 * starts libGDX once through GdxTestSupport and builds one default BitmapFont that every test
 * shares. The wrapping tests measure each line with that same font through
 * GfxUtils.getTextFontWidth, so the limit and the checks use one measure. The pixmap tests cover a
 * texture loaded from a PNG file and a texture built straight from a Pixmap.
 */
package com.zalmemex.turnbased.warsteps.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.PixmapIO;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.zalmemex.turnbased.warsteps.GdxTestSupport;

import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;

public class GfxUtilsTest {

    static BitmapFont font;

    @BeforeClass
    public static void setUp() {
        GdxTestSupport.startGdx();
        font = new BitmapFont();
    }

    @Test
    public void insertNewlineCharsWrapsEachLineToWidth() {
        String text = "the quick brown fox jumps over the lazy dog again and again";
        // The limit is the width of the first three words, so the long text has to break several
        // times.
        float maxWidth = GfxUtils.getTextFontWidth(font, "the quick brown");

        String[] lines = GfxUtils.insertNewlineChars(text, maxWidth, font).split("\n");

        // More than two lines shows that the text was really broken and not returned whole.
        assertTrue(lines.length > 2);
        // Joining the lines with single spaces gives back the input, so the wrap only turns spaces
        // into newlines and loses no word.
        assertEquals(text, String.join(" ", lines));
        for (int i = 0; i < lines.length; i++) {
            assertTrue(lines[i], GfxUtils.getTextFontWidth(font, lines[i]) <= maxWidth);
            // Lines are filled: the next line's first word would not have fitted.
            if (i + 1 < lines.length) {
                String withNextWord = lines[i] + " " + lines[i + 1].split(" ")[0];
                assertTrue(withNextWord, GfxUtils.getTextFontWidth(font, withNextWord) > maxWidth);
            }
        }
    }

    @Test
    public void insertNewlineCharsKeepsTextThatFits() {
        String text = "short text\nsecond line";
        // With a wide limit, the existing newline stays and no new one is added.
        assertEquals(text, GfxUtils.insertNewlineChars(text, 1000f, font));
    }

    @Test
    public void extractPixmapCopiesOnlyTheRegionOfAFileTexture() throws Exception {
        Pixmap page = new Pixmap(8, 8, Pixmap.Format.RGBA8888);
        page.setColor(0xff0000ff);
        page.fill();
        // A fully transparent pixel keeps its colour only when copied without blending.
        page.setBlending(Pixmap.Blending.None);
        page.drawPixel(5, 2, 0x0000ffff);
        // This pixel has zero alpha, which is why blending is off for these draws.
        page.drawPixel(6, 3, 0x00ff0000);
        page.drawPixel(6, 4, 0x00ff00ff);
        File file = File.createTempFile("page", ".png");
        file.deleteOnExit();
        FileHandle pageFile = Gdx.files.absolute(file.getAbsolutePath());
        PixmapIO.writePNG(pageFile, page);

        // The region starts at (5, 2) and is 2 wide and 3 high, so it covers all three pixels
        // drawn above.
        Pixmap copy = GfxUtils.extractPixmapFromTextureRegion(new TextureRegion(new Texture(pageFile), 5, 2, 2, 3));

        assertEquals(2, copy.getWidth());
        assertEquals(3, copy.getHeight());
        for (int x = 0; x < 2; x++) {
            for (int y = 0; y < 3; y++) {
                // The message is the expected pixel in hex, so a failure shows which colour was
                // lost.
                assertEquals(Integer.toHexString(page.getPixel(5 + x, 2 + y)), page.getPixel(5 + x, 2 + y), copy.getPixel(x, y));
            }
        }
    }

    @Test
    public void extractPixmapLeavesThePixmapOfAPixmapTextureAlive() {
        Pixmap page = new Pixmap(4, 4, Pixmap.Format.RGBA8888);
        page.setColor(0x336699ff);
        page.fill();

        Pixmap copy = GfxUtils.extractPixmapFromTextureRegion(new TextureRegion(new Texture(page), 1, 1, 2, 2));

        // Making the copy must not dispose the Pixmap that the texture was built from.
        assertFalse(page.isDisposed());
        // Copy pixel (1, 1) is page pixel (2, 2), and the page is one flat colour.
        assertEquals(0x336699ff, copy.getPixel(1, 1));
    }
}
