/*
 * Renders a word into a captcha image from three JCaptcha components stored on the instance: a
 * font generator, a background generator and a text paster. init has to be called before anything
 * else, since getImage and every getter read these fields. getImage checks the word length against
 * the paster's limits, assigns a font per character, fetches a new background and lets the paster
 * draw the word on it. main builds a white background, size-80 fonts and a paster that adds line
 * decoration, renders a six-digit sample and writes it out as PNG.
 */
package org.melnenor.image.captcha;

import com.octo.captcha.CaptchaException;
import com.octo.captcha.component.image.backgroundgenerator.BackgroundGenerator;
import com.octo.captcha.component.image.backgroundgenerator.GradientBackgroundGenerator;
import com.octo.captcha.component.image.color.SingleColorGenerator;
import com.octo.captcha.component.image.fontgenerator.FontGenerator;
import com.octo.captcha.component.image.fontgenerator.RandomFontGenerator;
import com.octo.captcha.component.image.textpaster.DecoratedRandomTextPaster;
import com.octo.captcha.component.image.textpaster.DoubleTextPaster;
import com.octo.captcha.component.image.textpaster.SimpleTextPaster;
import com.octo.captcha.component.image.textpaster.TextPaster;
import com.octo.captcha.component.image.textpaster.textdecorator.LineTextDecorator;
import com.octo.captcha.component.image.textpaster.textdecorator.TextDecorator;

import java.awt.Color;
import java.awt.Font;
import java.awt.font.TextAttribute;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.text.AttributedString;

import javax.imageio.ImageIO;

/**
 *  
 * JCaptcha工具类
 */
public class CaptchaHelper2 {
    /**
     * Filled only by init; calling getImage or any getter earlier dereferences null and throws
     * NullPointerException.
     */
    private  FontGenerator fontGenerator;
    private  BackgroundGenerator background;
    private  TextPaster textPaster;

    /**
     * @param fontGenerator {@link com.octo.captcha.component.image.fontgenerator.FontGenerator}
     * @param background    {@link com.octo.captcha.component.image.backgroundgenerator.BackgroundGenerator}
     * @param textPaster    {@link com.octo.captcha.component.image.textpaster.TextPaster}    
     */
    public void init(FontGenerator fontGenerator, BackgroundGenerator background, TextPaster textPaster) {
        this.background = background;
        this.fontGenerator = fontGenerator;
        this.textPaster=textPaster;
    }


    /**
     * 生成验证码图片
     * @param word 验证码
     * @return 图片
     * @throws CaptchaException 当word 不能被渲染成图片时
     *                          e.g. Invalid string
     */
    public BufferedImage getImage(final String word) throws CaptchaException {

        // Checking first means a null word or one of bad length raises CaptchaException before
        // fonts or a background are created.
        int wordLength = checkWordLength(word);

        AttributedString attributedWord = getAttributedString(word, wordLength);

        // Each call gets a new background from the generator, and whatever the paster returns is
        // the method's result.
        BufferedImage background = getBackround();

        return pasteText(background, attributedWord);


    }


    /**
     * @param word       验证码
     * @param wordLength 长度 
     * @return 经过处理过的  java.text.AttributedString
     * @see java.text.AttributedString
     */
    public  AttributedString getAttributedString(final String word, int wordLength) {
        AttributedString attributedWord = new AttributedString(word);
        // One font per character over the span i to i+1, so each letter may get a different font
        // from the generator; wordLength must equal the word's length, as checkWordLength returns
        // it.
        for (int i = 0; i < wordLength; i++) {
            Font font = getFont();
            attributedWord.addAttribute(TextAttribute.FONT, font, i, i + 1);
        }
        return attributedWord;
    }

    /**
     * 检查 word 的有效性
     * @param word 验证码
     * @return word.length()
     * @throws CaptchaException word 的长度不能大于i{@link #getMaxAcceptedWordLength()}
     * 且不能小于 {@link #getMinAcceptedWordLength()}
     */
    int checkWordLength(String word) throws CaptchaException {
        if (word == null) {
            throw new CaptchaException(" CaptchaHelper：null word ");
        }
        int wordLength = word.length();
        // Both limits are inclusive: with 2 and 30 as in main, a word of 2 or 30 characters passes
        // and one of 1 or 31 throws.
        if (wordLength > getMaxAcceptedWordLength() ||
                wordLength < getMinAcceptedWordLength()) {
            throw new CaptchaException(" CaptchaHelper：invalid length word ");
        }
        return wordLength;
    }

    /**
     * The bounds are read from whichever paster init received, so they follow the paster in use
     * rather than fixed values here.
     */
    public int getMaxAcceptedWordLength() {
        return textPaster.getMaxAcceptedWordLength();
    }

    public int getMinAcceptedWordLength() {
        return textPaster.getMinAcceptedWordLength();
    }


    public int getImageHeight() {
        return background.getImageHeight();
    }

    public int getImageWidth() {
        return background.getImageWidth();
    }
    public int getMinFontSize() {
        return fontGenerator.getMinFontSize();
    }

    /**
     * Invoked once per character by getAttributedString, so font variety depends entirely on the
     * generator.
     */
    Font getFont() {
        return fontGenerator.getFont();
    }

    BufferedImage getBackround() {
        return background.getBackground();
    }

    /**
     * The paster decides how and where the text lands on the background, including any decoration
     * it applies.
     */
    BufferedImage pasteText(BufferedImage background, AttributedString attributedWord) throws CaptchaException {
        return textPaster.pasteText(background, attributedWord);
    }


    /**
     * 测试用例
     * @param args
     */
    public static void main(String[] args) {
        Integer minAcceptedWordLength = new Integer(2);
        Integer maxAcceptedWordLength = new Integer(30);
        Integer imageHeight = new Integer(200);
        Integer imageWidth = new Integer(400);
        // Equal minimum and maximum of 80 fix every character at size 80 on the 400 by 200 image.
        Integer minFontSize = new Integer(80);
        Integer maxFontSize = new Integer(80);

        BackgroundGenerator background =
                new GradientBackgroundGenerator(imageWidth, imageHeight,
                        Color.white, Color.white);
        // gradiant
        FontGenerator fontGenerator = new RandomFontGenerator(minFontSize, maxFontSize);
        // A single-colour generator gives the decorated paster blue for every character.
        SingleColorGenerator colorgenerator = new SingleColorGenerator(Color.blue);
        TextPaster textPaster = new SimpleTextPaster(minAcceptedWordLength, maxAcceptedWordLength,
                Color.blue);

        TextPaster textPaster2 =
                new DoubleTextPaster(minAcceptedWordLength, maxAcceptedWordLength, Color.LIGHT_GRAY);

        /*
         * 为 textPaster 添加修饰
         * {@link com.octo.captcha.component.image.textpaster.DecoratedRandomTextPaster}
         */

        Integer x = new Integer(9);
        Integer y = new Integer(2);
        // The decorator is built from x, the value 9, and blue, and is passed to the decorated
        // paster inside a one-element array.
        LineTextDecorator ld = new LineTextDecorator(x, Color.BLUE);
        TextDecorator[] aaa = {ld};
        // The decorators are applied by this paster, not by the others; it takes the accepted word
        // lengths as the other pasters do.
        DecoratedRandomTextPaster textPaster3 = new DecoratedRandomTextPaster(minAcceptedWordLength, maxAcceptedWordLength, colorgenerator, aaa);


        CaptchaHelper2 chelper = new CaptchaHelper2();
        // Passing textPaster3 here makes it the paster that sets the length limits and draws the
        // text.
        chelper.init(fontGenerator,background,textPaster3);
        // The sample has six characters, within 2 to 30, so it passes validation.
        BufferedImage test = chelper.getImage("123456");
        if(test!=null){
             System.out.println(" width= "+test.getWidth());
        }
        File testfile = new File("c:\\1.png");
        // Write failures are printed and the method ends normally.
        try {
            ImageIO.write(test,"PNG",testfile);
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
