/*
 * Builds a captcha engine that draws dictionary words as randomly placed, randomly styled text
 * over a background with a random curve and a horizontal line. The constructor reads the width,
 * height and darkmode request parameters, fits the size to a configured table, derives the two
 * font sizes, and then calls buildCustomInitialFactories to replace the factory list. The fields
 * width, height, font and isDarkMode are shared state: the background generator reads width and
 * height on every render, so they must be set before the factories are built.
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
import java.util.Random;

import javax.servlet.http.HttpServletRequest;

public class ToughEngine extends ListImageCaptchaEngine {
	/**
	 * font[0] and font[1] are two size bounds; getFont(-1) uses their integer average as the base
	 * size.
	 */
	private int width=200,height=75;int font[]=new int[2];
	private static int styles[]={Font.ITALIC, Font.BOLD, Font.PLAIN};
	/**
	 * Dark mode gives white text and lines on a black background; otherwise the text and lines are
	 * black.
	 */
	boolean isDarkMode = false;
	
	public ToughEngine(HttpServletRequest req) {
		String imageWidth = req.getParameter("width");
		String imageHeight = req.getParameter("height");
		// Only the exact lowercase string "true" enables dark mode.
		isDarkMode = "true".equals(req.getParameter("darkmode"));
		// Both size parameters must be present; otherwise the size stays 200x75 and the factories
		// are rebuilt only in dark mode.
		if (Util.isValid(imageWidth) && Util.isValid(imageHeight)) {
			int width = IAMUtil.getInt(imageWidth);
			int height = IAMUtil.getInt(imageHeight);
			// Going by its use, row 0 holds widths and row 1 holds heights, with column 0 the
			// minimum, column 1 the maximum and column 2 the fallback size.
			int[][] captchaSizes = Util.getCaptchaImageSizes();
			if (captchaSizes != null) {
				// A width or height below its minimum sends both to the minimum size, even if the
				// other one is in range.
				if (width >= captchaSizes[0][0]
						&& height >= captchaSizes[1][0]) {
					if (width <= captchaSizes[0][1]
							&& height <= captchaSizes[1][1]) {
						// The height must lie between a third of the width and the width itself,
						// e.g. 240x90 passes because 80 <= 90 <= 240.
						if (height <= width
								&& height >= (width / 3)) {
							// if user entered width and height
							// is valid
							this.width = width;
							this.height = height;
							// generate font according to the
							// width of the image entered
							fontGenerator();
						} else {
							// if user entered width and height
							// does not maintain proper width and
							// height ratio
							this.width = captchaSizes[0][2];
							this.height = captchaSizes[1][2];
							font[0] = 30;
							font[1] = 40;
						}
					} else {
						// if user entered width and height
						// is over the maximum size
						// assign maximum size
						this.width = captchaSizes[0][1];
						this.height = captchaSizes[1][1];
						font[1] = 60;
						font[0] = 50;
					}
				} else {
					// if user entered width and height
					// is below the minimum size
					// assign minimum size
					this.width = captchaSizes[0][0];
					this.height = captchaSizes[1][0];
					font[1]=23;
					font[0]=18;

				}
				// When the size table is null, nothing is rebuilt and the defaults stay in place.
				buildCustomInitialFactories();
			}
		}else if(isDarkMode){
			// With the default 200x75 this gives font sizes 30 and 40, the same pair used for the
			// ratio fallback.
			fontGenerator();
			buildCustomInitialFactories();
		}
	}
		
	/**
	 * generates the first font and last font size of the captcha
	 */
	private void fontGenerator(){	
		// For 75 high and 200 wide: 75/2.5 = 30, and ((int)(75/1.8) + 200/5)/2 = (41 + 40)/2 = 40.
		font[0] = (int)(height/2.5);
		font[1]= (int)(((int)(height/1.8))+(width/5))/2;
		
	}

	
	
	private FontGenerator getFont(int font){
		//random styles for the font
		int style=styles[(int)(Math.random()*3)];
		
		if(font==-1) {
			// -1 asks for the average of the two bounds, e.g. (30+40)/2 = 35.
			font=(this.font[0]+this.font[1])/2;
		}
		// Each font is drawn with a size between the base size and 5 points more.
		FontGenerator shearedFont = 
           new RandomFontGenerator(font, font+5, new Font[] { // random fonts for the text of the captcha
				new Font("Sans-Serif", style,font),	
				new Font("nyala", style , font),
				new Font("Bell MT", style , font),
				new Font("Credit valley", style , font) } , false );
		
		return shearedFont;
	}

	private TextPaster getRandomPaster(int width, int height) {
			SingleColorGenerator color=new SingleColorGenerator(isDarkMode?Color.WHITE:Color.BLACK);
			TextPaster randomPaster = new GlyphsPaster(6, 6, color,
			     new GlyphsVisitors[] { new TranslateGlyphsVerticalRandomVisitor(1),
			    		 new HorizontalSpaceGlyphsVisitor(2),
			    		 new TranslateAllToRandomPointVisitor(width/3, height/3)});

			return randomPaster;
	 	
	 }
	
	protected com.octo.captcha.component.image.backgroundgenerator.BackgroundGenerator getCustomBackgroundGenerator() {
		
		BackgroundGenerator back = new com.octo.captcha.component.image.backgroundgenerator.BackgroundGenerator() {

		    public int getImageHeight() {
		        return height;
		    }

		    public int getImageWidth() {
		        return width;
		    }
		  
		    public BufferedImage getBackground() 
		    {
		        BufferedImage img = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
		        Graphics2D g = img.createGraphics();
		        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		        
		        // In dark mode the rectangle is filled black; in light mode it uses the graphics
		        // context's initial colour.
		        Rectangle r = new Rectangle(width, height);
		        if(isDarkMode){
		        	g.setColor(Color.BLACK);
		        }
		        g.fill(r);
		        g.setStroke(new BasicStroke(1.5f));		       
		        
		        g.setColor(isDarkMode?Color.WHITE:Color.BLACK);
		        CubicCurve2D c = new CubicCurve2D.Double();
		       
		        // random curve and line through the middle band of the image
		        Random rn=new SecureRandom();
		        // The curve's start and the line are kept inside the middle band from 35% to 65%
		        // of the height.
		        int MinPnt=(int)(0.35*height);
		        int MaxPnt=(int)(0.65*height);
		        // For a height of 75: MinPnt 26 and MaxPnt 48, so nextInt(22) gives a start point
		        // from 26 to 47.
		        int pnt=MinPnt+rn.nextInt(MaxPnt-MinPnt);
		        // The curve starts at pnt on the left edge and ends at height-pnt on the right, so
		        // it crosses the band diagonally.
		        c.setCurve(0, pnt,(0.25*width)+pnt, pnt+30, 0.75*width, pnt-20, width,height-pnt);
		        g.draw(c); 

		        int lnPnt= MinPnt+rn.nextInt(MaxPnt-MinPnt); 
		        g.drawLine(0, lnPnt, width, lnPnt);
		        g.drawImage( img, width, height, null );
		    
		        return img;
		    }
		 	

		};
	
		return back;
	}
	
	protected void buildInitialFactories() {
        // word generator for dictionary words
        WordGenerator dictionaryWords = new ComposeDictionaryWordGenerator(new FileDictionary("toddlist"));

        // Uses fixed values of font 35 and a 200x75 paster area, whatever the request asked for.
        WordToImage word2image = new ComposedWordToImage(
                getFont(35),
                getCustomBackgroundGenerator(),
                getRandomPaster(200,75));

        
        addFactory(new GimpyFactory(dictionaryWords, word2image));
    }
	
	protected void buildCustomInitialFactories() {
        // word generator for dictionary words
        WordGenerator dictionaryWords = new ComposeDictionaryWordGenerator(new FileDictionary("toddlist"));

        WordToImage word2image = new ComposedWordToImage(
                getFont(-1),          
                getCustomBackgroundGenerator(),
                getRandomPaster(width,height));
        
        // setFactories replaces the whole factory list, so only this single factory is left in
        // use.
        this.setFactories(new CaptchaFactory[]{new GimpyFactory(dictionaryWords,word2image)});
    }
	

	}
