package com.zalmemex.turnbased.warsteps.utils;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.TextureData;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * Text measuring and pixel copying helpers. Sizes are measured with the font's current scale.
 */
public class GfxUtils {

    public static float getTextFontWidth(BitmapFont font, String text) {
        return new GlyphLayout(font, text).width;
    }

    /**
     * Height of the laid-out text; each "\n" in it adds one line.
     */
    public static float getTextFontHeight(BitmapFont font, String text) {
        return new GlyphLayout(font, text).height;
    }

    /**
     * Copies the region's pixels into a new Pixmap of the region's size, which the caller owns. For
     * a texture loaded from a file the page image is read from the file again, so this is meant
     * for building screens, not for every frame.
     */
    public static Pixmap extractPixmapFromTextureRegion(TextureRegion region) {
        TextureData textureData = region.getTexture().getTextureData();
        if (!textureData.isPrepared()) {
            textureData.prepare();
        }
        Pixmap pagePixmap = textureData.consumePixmap();

        Pixmap pixmap = new Pixmap(region.getRegionWidth(), region.getRegionHeight(), pagePixmap.getFormat());
        // Without blending the pixels are copied as they are, transparent ones included.
        pixmap.setBlending(Pixmap.Blending.None);
        pixmap.drawPixmap(pagePixmap, 0, 0, region.getRegionX(), region.getRegionY(),
                region.getRegionWidth(), region.getRegionHeight());

        // A texture made from a Pixmap hands out that same Pixmap, which must stay alive; only a
        // pixmap the texture data loaded for this call is disposed here.
        if (textureData.disposePixmap()) {
            pagePixmap.dispose();
        }
        return pixmap;
    }

    /**
     * A new texture holding only the region's pixels, so it can use its own wrap mode.
     */
    public static Texture extractTextureFromRegion(TextureRegion region) {
        Pixmap pixmap = extractPixmapFromTextureRegion(region);
        Texture texture = new Texture(pixmap);
        // The pixels are uploaded by the constructor and such a texture is not reloaded from its
        // Pixmap, so the copy is no longer needed.
        pixmap.dispose();
        return texture;
    }

    /**
     * Word wrap: a space is turned into "\n" wherever the next word would make the line wider
     * than maxWidth. Line breaks already in the text are kept, and a single word wider than
     * maxWidth stays whole on its own line.
     */
    public static String insertNewlineChars(String text, float maxWidth, BitmapFont font) {
        GlyphLayout layout = new GlyphLayout();
        StringBuilder result = new StringBuilder();
        String[] paragraphs = text.split("\n", -1);
        for (int p = 0; p < paragraphs.length; p++) {
            if (p > 0) {
                result.append('\n');
            }
            String[] words = paragraphs[p].split(" ", -1);
            StringBuilder line = new StringBuilder(words[0]);
            for (int w = 1; w < words.length; w++) {
                String candidate = line + " " + words[w];
                layout.setText(font, candidate);
                if (layout.width > maxWidth) {
                    result.append(line).append('\n');
                    line.setLength(0);
                    line.append(words[w]);
                } else {
                    line.setLength(0);
                    line.append(candidate);
                }
            }
            result.append(line);
        }
        return result.toString();
    }
}
