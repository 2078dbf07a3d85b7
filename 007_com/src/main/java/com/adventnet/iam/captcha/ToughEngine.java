/*
 * Builds a JCaptcha image engine with one factory that draws dictionary words in random fonts over
 * a background crossed by a random curve and a horizontal line. The constructor reads the width,
 * height and darkmode request parameters and clamps the size against configured bounds. It then
 * picks a font size range and rebuilds the factory through buildCustomInitialFactories. The font
 * array feeds getFont, while the size fields and isDarkMode feed both the paster and the
 * background generator. Dark mode switches the text and lines to white on a black fill.
 */
package com.adventnet.iam.captcha;

import com.adventnet.iam.IAMUtil;
import com.adventnet.iam.internal.Util;
import com.octo.captcha.CaptchaFactory;
import com.octo.captcha.component.image.backgroundgenerator.BackgroundGenerator;
import com.octo.captcha.component.image.color.SingleColorGenerator;
import com.octo.captcha.component.image.fontgenerator.FontGenerator;
import com.octo.captcha.component.image.fontgenerator.RandomFontGenerator;
import com.octo.captcha.component.image.textpaster.GlyphsPaster;
import com.octo.captcha.component.image.textpaster.TextPaster;
import com.octo.captcha.component.image.textpaster.glyphsvisitor.GlyphsVisitors;
import com.octo.captcha.component.image.textpaster.glyphsvisitor.HorizontalSpaceGlyphsVisitor;
import com.octo.captcha.component.image.textpaster.glyphsvisitor.TranslateAllToRandomPointVisitor;
import com.octo.captcha.component.image.textpaster.glyphsvisitor.TranslateGlyphsVerticalRandomVisitor;
import com.octo.captcha.component.image.wordtoimage.ComposedWordToImage;
import com.octo.captcha.component.image.wordtoimage.WordToImage;
import com.octo.captcha.component.word.FileDictionary;
import com.octo.captcha.component.word.wordgenerator.ComposeDictionaryWordGenerator;
import com.octo.captcha.component.word.wordgenerator.WordGenerator;
import com.octo.captcha.engine.image.ListImageCaptchaEngine;
import com.octo.captcha.image.gimpy.GimpyFactory;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.CubicCurve2D;
import java.awt.image.BufferedImage;
import java.security.SecureRandom;

import javax.servlet.http.HttpServletRequest;

public class ToughEngine extends ListImageCaptchaEngine {

    private int width = 200;
    private int height = 75;
    
    /**
     * font[0] and font[1] are the lower and upper font sizes chosen by the constructor;
     * getFont(-1) uses their integer average.
     */
    int[] font = new int[2];
    private static int[] styles = new int[]{Font.ITALIC, Font.BOLD, Font.PLAIN};
    
	boolean isDarkMode = false;
	
    public ToughEngine(HttpServletRequest req) {
        super();
        
        final String imageWidth = req.getParameter("width");
        final String imageHeight = req.getParameter("height");
        // Only the exact string "true" turns dark mode on; a missing or different value leaves
        // light mode.
        isDarkMode = "true".equals(req.getParameter("darkmode"));
        
        if (Util.isValid(imageWidth) && Util.isValid(imageHeight)) {
            final int width = IAMUtil.getInt(imageWidth); 
            final int height = IAMUtil.getInt(imageHeight);
            // Row 0 holds the width bounds and row 1 the height bounds, each ordered as minimum,
            // maximum and default.
            final int[][] captchaSizes = Util.getCaptchaImageSizes();
            
            if (captchaSizes != null) {
                // If either dimension is under its minimum, the else branch sets both to the
                // minimums with fonts 18 to 23.
                if ((width >= captchaSizes[0][0]) && (height >= captchaSizes[1][0])) {    
                    if ((width <= captchaSizes[0][1]) && (height <= captchaSizes[1][1])) { 
                        // Portrait sizes, or sizes more than three times wider than high, fall
                        // back to the default size; for example 300 by 90 is rejected because 90
                        // is below 100.
                        if (height > width || height < width/3) {
                            this.width  = captchaSizes[0][2]; 
                            this.height = captchaSizes[1][2];
                            this.font[0] = 30;
                            this.font[1] = 40;
                        } else {
                            this.width  = width; 
                            this.height = height;
                            fontGenerator(); 
                        }
                    } else {
                        // If either dimension is over its maximum, both are set to the maximums
                        // with fonts 50 to 60.
                        this.width  = captchaSizes[0][1]; 
                        this.height = captchaSizes[1][1];
                        this.font[1] = 60; 
                        this.font[0] = 50; 
                    }
                } else {
                    this.width   = captchaSizes[0][0];
                    this.height  = captchaSizes[1][0];
                    this.font[1] = 23;
                    this.font[0] = 18;
                }
                // This runs only when size bounds exist; otherwise the factory built by the base
                // class stays with the 200 by 75 field defaults.
                buildCustomInitialFactories();
            }    
        } else {
            // The paster fixes its text colour when the factory is built, so dark mode needs the
            // factory rebuilt here; the background reads isDarkMode and the size fields each time
            // it draws.
            if (isDarkMode) {
				fontGenerator();
                buildCustomInitialFactories();
			}
        }
    }

    private void fontGenerator() {
        // For 200 by 75, fontMin is 30 and fontMax is 41 + 40 = 81, so the range becomes 30 to 40.
        final int fontMin = (int) (this.height / 2.5);
        final int fontMax  = ((int) (this.height / 1.8)) + (this.width / 5);
        this.font[0] = fontMin;
        this.font[1] = fontMax/2;
    }
    
    private FontGenerator getFont(int font) {
        // Math.random() * 3 lies in [0, 3), so the index is 0 to 2; one style is shared by all
        // four fonts in a call.
        final int style = styles[(int) (Math.random() * 3)];
        final FontGenerator shearedFont;

        // -1 selects the midpoint of the range; for example, 30 and 40 give 35.
        if (font == -1) {
            font = (this.font[0] + this.font[1]) / 2;
        }

        shearedFont = new RandomFontGenerator(font, font + 5, 
            new Font[]{
                    new Font("Sans-Serif", style, font),
                    new Font("nyala", style, font),
                    new Font("Bell MT", style, font),
                    new Font("Credit valley", style, font)
                }, false);

        return shearedFont;
    }

    private TextPaster getRandomPaster(int width, int height) {
        // The colour is fixed here and does not follow later changes to isDarkMode.
        final SingleColorGenerator color = new SingleColorGenerator(isDarkMode ? java.awt.Color.WHITE : java.awt.Color.BLACK);
        // The visitors jitter each glyph vertically, set the horizontal spacing, then move the
        // whole word to a random point within a third of the given width and height.
        final TextPaster randomPaster = new GlyphsPaster(6, 6, color, 
            new GlyphsVisitors[]{
                    new TranslateGlyphsVerticalRandomVisitor(1), 
                    new HorizontalSpaceGlyphsVisitor(2), 
                    new TranslateAllToRandomPointVisitor(width/3, height/3)
                });
        
        return randomPaster;
    }

    protected BackgroundGenerator getCustomBackgroundGenerator () {

        // The anonymous generator reads the outer width, height and isDarkMode when it draws, not
        // when it is created.
        BackgroundGenerator back = new BackgroundGenerator () {
            
            public int getImageHeight () {
                return width;
            }

            public int getImageWidth () {
                return height;
            }

            public BufferedImage getBackground () {
                
                final BufferedImage img ; 
				img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
                final Graphics2D g = img.createGraphics();                
                g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
                g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

                final Rectangle r = new Rectangle(width, height);

                if(isDarkMode) {
                	g.setColor(java.awt.Color.BLACK);
                }
				// The fill is set to black only in dark mode; otherwise it uses the graphics
				// context's current colour.
				g.fill(r);
                g.setStroke(new BasicStroke(1.5f));
                g.setColor(isDarkMode?java.awt.Color.WHITE:java.awt.Color.BLACK);

                final CubicCurve2D c = new CubicCurve2D.Double() ;
                // curve and line start at a random point between 35% and 65% of the height
                final SecureRandom rn = new SecureRandom();
				final int MinPnt = (int)(0.35  * height);
				final int MaxPnt = (int) (0.65  * height);
                // nextInt needs a positive bound, so this needs a height where 0.65 and 0.35 of it
                // truncate to different values; for height 75 the bounds are 26 and 48, so pnt is
                // 26 to 47.
                int pnt = MinPnt + rn.nextInt(MaxPnt-MinPnt);
                // The curve runs from (0, pnt) to (width, height - pnt); on 200 by 75 with pnt 30,
                // it ends at (200, 45).
                c.setCurve(0, pnt, width*0.25 +pnt, pnt+30, width*0.75, pnt-20, width, height-pnt  );
				g.draw(c);
                // The line uses its own random draw, so its height does not depend on the curve.
                final int lnPnt = MinPnt + rn.nextInt(MaxPnt - MinPnt);
                g.drawLine(0, lnPnt, width, lnPnt);
                g.drawImage(img, width, height, null);
                return img;
            }
        };
    return back;    
    }

    protected void buildInitialFactories () {
        final WordGenerator dictionaryWords = new ComposeDictionaryWordGenerator(new FileDictionary("toddlist"));

        // Uses a fixed 35 point font and a 200 by 75 paster area, whatever the size fields hold;
        // addFactory appends to the existing list.
        final WordToImage word2image = new ComposedWordToImage(getFont(35), 
                                                            getCustomBackgroundGenerator(), 
                                                            getRandomPaster(200, 75));
        addFactory(new GimpyFactory(dictionaryWords, word2image));
    }

    protected void buildCustomInitialFactories () {
        final WordGenerator dictionaryWords = new ComposeDictionaryWordGenerator(new FileDictionary("toddlist"));

        final WordToImage word2image = new ComposedWordToImage(getFont(-1), 
                                                            getCustomBackgroundGenerator(), 
                                                            getRandomPaster(width, height));
        // setFactories replaces every factory added earlier, so only this sized factory produces
        // captchas.
        setFactories(new CaptchaFactory[] { new GimpyFactory(dictionaryWords, word2image) });
    }
}
