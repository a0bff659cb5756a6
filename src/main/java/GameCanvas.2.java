import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Full-screen MIDP canvas that is also its own Runnable. The constructor loads text, the saved
 * counter and intro images, then starts the thread on this instance.
 */
public final class GameCanvas extends Canvas implements Runnable
{
    private GameEngine engine;
    private String[] textLines;
    private static int screenWidth;
    private static int screenHeight;
    private static int canvasWidth;
    private static int canvasHeight;
    private static boolean fullScreenMode;
    private String recordKey;
    private TextResource textResource;
    private CounterRecordStore saveRecord;
    private int frameLimit;
    private boolean busy;
    private String[] infoLines;
    private String description;
    private String title;
    private boolean exitRequested;
    private int introType;
    private boolean drawingOverlay;
    private String footer;
    private Font font;
    private int tempValue;
    private int loopIndex;
    private int innerIndex;
    private int gridWidth;
    private Image[] introFrames;
    private int pendingCommand;
    private short cursorX;
    private short cursorY;
    private byte canAct;
    private byte turnCount;
    private short currentCity;

    private short[][] cityStats;
    private String[] cityNames;
    private Image[] menuImages;
    private Image menuBackground;
    private Image[] menuImages2;
    private Image groundImage;
    private Image[][] animImages;
    private Image[] bannerImages;
    private Image[] frameImages;
    private Image[] extraImages;
    private Image[] flashImages;
    private Image[] attackImages;
    private Image background;

    private static int lineCount;
    private String recordName;
    private Image backImage;
    private int paintCounter;
    private int hintIndex;
    private byte[] saveBuffer;
    private String inputText;

    /**
     * Fills rows 1 to 25 of cityStats and cityNames. Row 0 is never written and keeps zeros and a
     * null name. Yet rows 7 and 8 put 0 in column 4, so a lookup through that column can land on
     * row 0.
     */
    private void initCityData()
    {
        // Columns 4 to 8 hold either -1 or a row number in 0..25. Keep them inside the 26-row
        // table, or indexing cityStats with them throws ArrayIndexOutOfBoundsException.
        this.cityStats[1][0] = 900;
        this.cityStats[1][1] = 900;
        this.cityStats[1][2] = 1000;
        this.cityStats[1][3] = 500;
        this.cityStats[1][4] = -1;
        this.cityStats[1][5] = -1;
        this.cityStats[1][6] = 5;
        this.cityStats[1][7] = -1;
        this.cityStats[1][8] = 2;
        this.cityStats[1][9] = 300;
        this.cityStats[1][10] = 300;
        this.cityStats[1][11] = 99;
        this.cityStats[1][12] = 58;
        this.cityNames[1] = "\u897f\u5b89\u9633";
        this.cityStats[2][0] = 900;
        this.cityStats[2][1] = 900;
        this.cityStats[2][2] = 1000;
        this.cityStats[2][3] = 500;
        this.cityStats[2][4] = 1;
        this.cityStats[2][5] = -1;
        this.cityStats[2][6] = 7;
        this.cityStats[2][7] = 1;
        this.cityStats[2][8] = 3;
        this.cityStats[2][9] = 310;
        this.cityStats[2][10] = 310;
        this.cityStats[2][11] = 138;
        this.cityStats[2][12] = 66;
        this.cityNames[2] = "\u5e76\u5dde";
        // Row 3 is the only row whose first four columns differ from the 900/900/1000/500 defaults
        // the other rows share.
        this.cityStats[3][0] = 1484;
        this.cityStats[3][1] = 1836;
        this.cityStats[3][2] = 1896;
        this.cityStats[3][3] = 795;
        this.cityStats[3][4] = 3;
        this.cityStats[3][5] = -1;
        this.cityStats[3][6] = -1;
        this.cityStats[3][7] = 2;
        this.cityStats[3][8] = 8;
        this.cityStats[3][9] = 34;
        this.cityStats[3][10] = 400;
        this.cityStats[3][11] = 170;
        this.cityStats[3][12] = 56;
        this.cityNames[3] = "\u5e7d\u5dde";
        this.cityStats[4][0] = 900;
        this.cityStats[4][1] = 900;
        this.cityStats[4][2] = 1000;
        this.cityStats[4][3] = 500;
        this.cityStats[4][4] = -1;
        this.cityStats[4][5] = -1;
        this.cityStats[4][6] = 9;
        this.cityStats[4][7] = -1;
        this.cityStats[4][8] = 5;
        this.cityStats[4][9] = 250;
        this.cityStats[4][10] = 250;
        this.cityStats[4][11] = 50;
        this.cityStats[4][12] = 76;
        this.cityNames[4] = "\u51c9\u5dde";
        this.cityStats[5][0] = 900;
        this.cityStats[5][1] = 900;
        this.cityStats[5][2] = 1000;
        this.cityStats[5][3] = 500;
        this.cityStats[5][4] = -1;
        this.cityStats[5][5] = 1;
        this.cityStats[5][6] = 9;
        this.cityStats[5][7] = 4;
        this.cityStats[5][8] = 6;
        this.cityStats[5][9] = 300;
        this.cityStats[5][10] = 400;
        this.cityStats[5][11] = 80;
        this.cityStats[5][12] = 92;
        this.cityNames[5] = "\u5b89\u5b9a";
        this.cityStats[6][0] = 900;
        this.cityStats[6][1] = 900;
        this.cityStats[6][2] = 1000;
        this.cityStats[6][3] = 500;
        this.cityStats[6][4] = 2;
        this.cityStats[6][5] = -1;
        this.cityStats[6][6] = 13;
        this.cityStats[6][7] = 5;
        this.cityStats[6][8] = 10;
        this.cityStats[6][9] = 300;
        this.cityStats[6][10] = 350;
        this.cityStats[6][11] = 105;
        this.cityStats[6][12] = 99;
        this.cityNames[6] = "\u957f\u5b89";
        this.cityStats[7][0] = 900;
        this.cityStats[7][1] = 900;
        this.cityStats[7][2] = 1000;
        this.cityStats[7][3] = 500;
        this.cityStats[7][4] = 0;
        this.cityStats[7][5] = 2;
        this.cityStats[7][6] = 11;
        this.cityStats[7][7] = 10;
        this.cityStats[7][8] = 8;
        this.cityStats[7][9] = 300;
        this.cityStats[7][10] = 450;
        this.cityStats[7][11] = 162;
        this.cityStats[7][12] = 90;
        this.cityNames[7] = "\u7ffc\u5dde";
        this.cityStats[8][0] = 900;
        this.cityStats[8][1] = 900;
        this.cityStats[8][2] = 1000;
        this.cityStats[8][3] = 500;
        this.cityStats[8][4] = 0;
        this.cityStats[8][5] = 3;
        this.cityStats[8][6] = 12;
        this.cityStats[8][7] = 7;
        this.cityStats[8][8] = -1;
        this.cityStats[8][9] = 340;
        this.cityStats[8][10] = 350;
        this.cityStats[8][11] = 200;
        this.cityStats[8][12] = 74;
        this.cityNames[8] = "\u9752\u5dde";
        this.cityStats[9][0] = 900;
        this.cityStats[9][1] = 900;
        this.cityStats[9][2] = 1000;
        this.cityStats[9][3] = 500;
        this.cityStats[9][4] = -1;
        this.cityStats[9][5] = 4;
        this.cityStats[9][6] = 13;
        this.cityStats[9][7] = -1;
        this.cityStats[9][8] = 5;
        this.cityStats[9][9] = 300;
        this.cityStats[9][10] = 250;
        this.cityStats[9][11] = 50;
        this.cityStats[9][12] = 101;
        this.cityNames[9] = "\u897f\u5e73\u5173";
        this.cityStats[10][0] = 900;
        this.cityStats[10][1] = 900;
        this.cityStats[10][2] = 1000;
        this.cityStats[10][3] = 500;
        this.cityStats[10][4] = 2;
        this.cityStats[10][5] = 7;
        this.cityStats[10][6] = 14;
        this.cityStats[10][7] = 6;
        this.cityStats[10][8] = 11;
        this.cityStats[10][9] = 280;
        this.cityStats[10][10] = 150;
        this.cityStats[10][11] = 137;
        this.cityStats[10][12] = 108;
        this.cityNames[10] = "\u65b0\u91ce";
        this.cityStats[11][0] = 900;
        this.cityStats[11][1] = 900;
        this.cityStats[11][2] = 1000;
        this.cityStats[11][3] = 500;
        this.cityStats[11][4] = 2;
        this.cityStats[11][5] = 7;
        this.cityStats[11][6] = 14;
        this.cityStats[11][7] = 10;
        this.cityStats[11][8] = 12;
        this.cityStats[11][9] = 400;
        this.cityStats[11][10] = 400;
        this.cityStats[11][11] = 171;
        this.cityStats[11][12] = 107;
        this.cityNames[11] = "\u6d1b\u9633";
        this.cityStats[12][0] = 900;
        this.cityStats[12][1] = 900;
        this.cityStats[12][2] = 1000;
        this.cityStats[12][3] = 500;
        this.cityStats[12][4] = -1;
        this.cityStats[12][5] = 8;
        this.cityStats[12][6] = -1;
        this.cityStats[12][7] = 11;
        this.cityStats[12][8] = -1;
        this.cityStats[12][9] = 300;
        this.cityStats[12][10] = 400;
        this.cityStats[12][11] = 201;
        this.cityStats[12][12] = 99;
        this.cityNames[12] = "\u5f90\u5dde";
        this.cityStats[13][0] = 900;
        this.cityStats[13][1] = 900;
        this.cityStats[13][2] = 1000;
        this.cityStats[13][3] = 500;
        this.cityStats[13][4] = 3;
        this.cityStats[13][5] = 9;
        this.cityStats[13][6] = 16;
        this.cityStats[13][7] = 15;
        this.cityStats[13][8] = 6;
        this.cityStats[13][9] = 350;
        this.cityStats[13][10] = 200;
        this.cityStats[13][11] = 73;
        this.cityStats[13][12] = 115;
        this.cityNames[13] = "\u6c49\u4e2d";
        this.cityStats[14][0] = 900;
        this.cityStats[14][1] = 900;
        this.cityStats[14][2] = 1000;
        this.cityStats[14][3] = 500;
        this.cityStats[14][4] = 4;
        this.cityStats[14][5] = 11;
        this.cityStats[14][6] = 18;
        this.cityStats[14][7] = 10;
        this.cityStats[14][8] = 19;
        this.cityStats[14][9] = 350;
        this.cityStats[14][10] = 300;
        this.cityStats[14][11] = 161;
        this.cityStats[14][12] = 123;
        this.cityNames[14] = "\u4e88\u5dde";
        this.cityStats[15][0] = 900;
        this.cityStats[15][1] = 900;
        this.cityStats[15][2] = 1000;
        this.cityStats[15][3] = 500;
        this.cityStats[15][4] = 3;
        this.cityStats[15][5] = 13;
        this.cityStats[15][6] = 21;
        this.cityStats[15][7] = 20;
        this.cityStats[15][8] = 16;
        this.cityStats[15][9] = 280;
        this.cityStats[15][10] = 250;
        this.cityStats[15][11] = 48;
        this.cityStats[15][12] = 131;
        this.cityNames[15] = "\u6210\u90fd";
        this.cityStats[16][0] = 900;
        this.cityStats[16][1] = 900;
        this.cityStats[16][2] = 1000;
        this.cityStats[16][3] = 500;
        this.cityStats[16][4] = 3;
        this.cityStats[16][5] = 13;
        this.cityStats[16][6] = 21;
        this.cityStats[16][7] = 15;
        this.cityStats[16][8] = 23;
        this.cityStats[16][9] = 300;
        this.cityStats[16][10] = 290;
        this.cityStats[16][11] = 82;
        this.cityStats[16][12] = 139;
        this.cityNames[16] = "\u6daa\u9675";
        this.cityStats[17][0] = 900;
        this.cityStats[17][1] = 900;
        this.cityStats[17][2] = 1000;
        this.cityStats[17][3] = 500;
        this.cityStats[17][4] = -1;
        this.cityStats[17][5] = -1;
        this.cityStats[17][6] = 24;
        this.cityStats[17][7] = 23;
        this.cityStats[17][8] = 18;
        this.cityStats[17][9] = 360;
        this.cityStats[17][10] = 280;
        this.cityStats[17][11] = 129;
        this.cityStats[17][12] = 137;
        this.cityNames[17] = "\u8346\u5dde";
        this.cityStats[18][0] = 900;
        this.cityStats[18][1] = 900;
        this.cityStats[18][2] = 1000;
        this.cityStats[18][3] = 500;
        this.cityStats[18][4] = 5;
        this.cityStats[18][5] = 14;
        this.cityStats[18][6] = -1;
        this.cityStats[18][7] = 17;
        this.cityStats[18][8] = 25;
        this.cityStats[18][9] = 330;
        this.cityStats[18][10] = 380;
        this.cityStats[18][11] = 164;
        this.cityStats[18][12] = 142;
        this.cityNames[18] = "\u6c5f\u590f";
        this.cityStats[19][0] = 900;
        this.cityStats[19][1] = 900;
        this.cityStats[19][2] = 1000;
        this.cityStats[19][3] = 500;
        this.cityStats[19][4] = 5;
        this.cityStats[19][5] = 14;
        this.cityStats[19][6] = 25;
        this.cityStats[19][7] = 18;
        this.cityStats[19][8] = -1;
        this.cityStats[19][9] = 400;
        this.cityStats[19][10] = 250;
        this.cityStats[19][11] = 189;
        this.cityStats[19][12] = 132;
        this.cityNames[19] = "\u626c\u5dde";
        this.cityStats[20][0] = 900;
        this.cityStats[20][1] = 900;
        this.cityStats[20][2] = 1000;
        this.cityStats[20][3] = 500;
        this.cityStats[20][4] = -1;
        this.cityStats[20][5] = 15;
        this.cityStats[20][6] = -1;
        this.cityStats[20][7] = -1;
        this.cityStats[20][8] = 21;
        this.cityStats[20][9] = 360;
        this.cityStats[20][10] = 200;
        this.cityStats[20][11] = 9;
        this.cityStats[20][12] = 155;
        this.cityNames[20] = "\u6c38\u660c";
        this.cityStats[21][0] = 900;
        this.cityStats[21][1] = 900;
        this.cityStats[21][2] = 1000;
        this.cityStats[21][3] = 500;
        this.cityStats[21][4] = 21;
        this.cityStats[21][5] = 15;
        this.cityStats[21][6] = 22;
        this.cityStats[21][7] = 20;
        this.cityStats[21][8] = 16;
        this.cityStats[21][9] = 380;
        this.cityStats[21][10] = 380;
        this.cityStats[21][11] = 55;
        this.cityStats[21][12] = 154;
        this.cityNames[21] = "\u4e91\u5357";
        this.cityStats[22][0] = 900;
        this.cityStats[22][1] = 900;
        this.cityStats[22][2] = 1000;
        this.cityStats[22][3] = 500;
        this.cityStats[22][4] = -1;
        this.cityStats[22][5] = -1;
        this.cityStats[22][6] = -1;
        this.cityStats[22][7] = 21;
        this.cityStats[22][8] = -1;
        this.cityStats[22][9] = 300;
        this.cityStats[22][10] = 300;
        this.cityStats[22][11] = 95;
        this.cityStats[22][12] = 172;
        this.cityNames[22] = "\u90c1\u6797";
        this.cityStats[23][0] = 900;
        this.cityStats[23][1] = 900;
        this.cityStats[23][2] = 1000;
        this.cityStats[23][3] = 500;
        this.cityStats[23][4] = -1;
        this.cityStats[23][5] = 17;
        this.cityStats[23][6] = -1;
        this.cityStats[23][7] = 16;
        this.cityStats[23][8] = 24;
        this.cityStats[23][9] = 350;
        this.cityStats[23][10] = 260;
        this.cityStats[23][11] = 107;
        this.cityStats[23][12] = 149;
        this.cityNames[23] = "\u8861\u9633";
        this.cityStats[24][0] = 900;
        this.cityStats[24][1] = 900;
        this.cityStats[24][2] = 1000;
        this.cityStats[24][3] = 500;
        this.cityStats[24][4] = -1;
        this.cityStats[24][5] = 17;
        this.cityStats[24][6] = -1;
        this.cityStats[24][7] = 23;
        this.cityStats[24][8] = -1;
        this.cityStats[24][9] = 250;
        this.cityStats[24][10] = 280;
        this.cityStats[24][11] = 146;
        this.cityStats[24][12] = 158;
        this.cityNames[24] = "\u957f\u6c99";
        this.cityStats[25][0] = 900;
        this.cityStats[25][1] = 900;
        this.cityStats[25][2] = 1000;
        this.cityStats[25][3] = 500;
        this.cityStats[25][4] = 5;
        this.cityStats[25][5] = 19;
        this.cityStats[25][6] = -1;
        this.cityStats[25][7] = 18;
        this.cityStats[25][8] = -1;
        this.cityStats[25][9] = 290;
        this.cityStats[25][10] = 300;
        this.cityStats[25][11] = 203;
        this.cityStats[25][12] = 148;
        this.cityNames[25] = "\u5efa\u5b89";
        // Starts the selection on row 2, so row 2 must stay filled in.
        this.currentCity = 2;
    }

    /**
     * Allocates its own array, unlike the other loaders. One try wraps the whole load, so a
     * failure on the background or any m<i> image leaves that slot and every later slot null.
     */
    private void loadMenuImages()
    {
        this.menuImages = new Image[6];
        try
        {
            this.menuBackground = Image.createImage("/caidan/240-320.png");
            for (int i = 0; i < this.menuImages.length; i++)
            {
                this.menuImages[i] = Image.createImage("/caidan/m" + i + ".png");
            }
        }
        catch (final IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Each image has its own try, so one missing file nulls only its own slot. menuImages2 is
     * allocated in the constructor and must exist before this runs. Its 12 slots map to
     * /cgstate1/1.png through /cgstate1/12.png.
     */
    private void loadStateImages()
    {
        for (int i = 0; i < this.menuImages2.length; i++)
        {
            try
            {
                this.menuImages2[i] = Image.createImage("/cgstate1/" + (i + 1) + ".png");
            }
            catch (final IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * The file number is j + 2*i + 6, so the 4x2 array reads /people/6.png to /people/13.png. For
     * example, i=1, j=1 gives 9.
     */
    private void loadPeopleImages()
    {
        for (int i = 0; i < this.animImages.length; i++)
        {
            for (int j = 0; j < this.animImages[i].length; j++)
            {
                // The shift doubles i because each row has two frames. Changing the inner array
                // length to anything other than 2 makes file numbers overlap or leave gaps.
                final int n = i << 1;
                final int n2 = j + n + 6;
                try
                {
                    this.animImages[i][j] = Image.createImage("/people/" + n2 + ".png");
                }
                catch (final IOException ex)
                {
                    ex.printStackTrace();
                }
            }
        }
    }

    private void loadPortraitImage()
    {
        try
        {
            this.groundImage = Image.createImage("/cgstate2/22.png");
        }
        catch (final IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Three slots read /fireimg/13.png to /fireimg/15.png. A missing file leaves only that slot
     * null.
     */
    private void loadFireImages()
    {
        for (int i = 0; i < this.bannerImages.length; i++)
        {
            try
            {
                this.bannerImages[i] = Image.createImage("/fireimg/" + (i + 13) + ".png");
            }
            catch (final IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Seventeen slots read /img/16.png to /img/32.png.
     */
    private void loadIconImages()
    {
        for (int i = 0; i < this.frameImages.length; i++)
        {
            try
            {
                this.frameImages[i] = Image.createImage("/img/" + (i + 16) + ".png");
            }
            catch (final IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Four slots read /dian/49.png to /dian/52.png.
     */
    private void loadPointImages()
    {
        for (int i = 0; i < this.extraImages.length; i++)
        {
            try
            {
                this.extraImages[i] = Image.createImage("/dian/" + (i + 49) + ".png");
            }
            catch (final IOException ex)
            {
                ex.printStackTrace();
            }
        }
    }

    private void loadBackground()
    {
        try
        {
            this.background = Image.createImage("/beijing.png");
        }
        catch (final IOException ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Both arrays read from /leidian. flashImages takes files 1 to 3 and attackImages takes 4 to
     * 5. Growing flashImages past 3 would make it share files with attackImages unless the +4
     * offset moves too.
     */
    private void loadLightningImages()
    {
        for (int i = 0; i < this.flashImages.length; i++)
        {
            try
            {
                this.flashImages[i] = Image.createImage("/leidian/" + (i + 1) + ".png");
            }
            catch (final IOException ex)
            {
                ex.printStackTrace();
            }
        }
        for (int i = 0; i < this.attackImages.length; i++)
        {
            try
            {
                this.attackImages[i] = Image.createImage("/leidian/" + (i + 4) + ".png");
            }
            catch (final IOException ex2)
            {
                ex2.printStackTrace();
            }
        }
    }

    /**
     * Breaks s into lines no wider than n pixels in the given font. A '\n' always ends a line and
     * is dropped. lineCount ends equal to the returned length, because each loop pass adds exactly
     * one line. An empty s returns an empty array.
     */
    private static String[] wrapText(final String s, final int n, final Font font, final char c)
    {
        // lineCount is static and reset on every call, so it reflects only the most recent wrap.
        GameCanvas.lineCount = 0;
        final Vector vector = new Vector<>();
        final int length = s.length();
        int i = 0;
        while (i < length)
        {
            ++GameCanvas.lineCount;
            // A newline at the start of a line yields an empty line. A newline that ends the text
            // adds no empty line after it.
            if (s.charAt(i) == '\n')
            {
                vector.addElement("");
                ++i;
            }
            else
            {
                boolean b = false;
                // j starts at 1, so every line takes at least one character even if that character
                // alone is wider than n. This guarantees the loop advances.
                for (int j = 1; i + j < length; ++j)
                {
                    if (s.charAt(i + j) == '\n')
                    {
                        vector.addElement(s.substring(i, i + j));
                        i += j + 1;
                        b = true;
                        break;
                    }
                    // Measures j+1 characters and, on overflow, emits the j that fit. For example,
                    // if 3 characters fit, "abcdef" becomes "abc" and "def".
                    if (font.charsWidth(s.toCharArray(), i, j + 1) > n)
                    {
                        vector.addElement(s.substring(i, i + j));
                        i += j;
                        b = true;
                        break;
                    }

                }
                // No break or overflow was found before the end of the text, so the rest forms the
                // last line.
                if (!b)
                {
                    vector.addElement(s.substring(i));
                    break;
                }
            }
        }
        final String[] array = new String[vector.size()];
        for (int k = 0; k < array.length; ++k)
        {
            array[k] = (String) vector.elementAt(k);
        }
        return array;
    }

    public GameCanvas()
    {
        this.recordKey = "e398";
        // MIDP constants FACE_PROPORTIONAL (32), STYLE_PLAIN (0) and SIZE_SMALL (8).
        this.font = Font.getFont(32, 0, 8);
        this.pendingCommand = 0;
        this.cursorX = 0;
        this.cursorY = 0;
        this.canAct = 1;
        this.turnCount = 0;
        this.cityStats = new short[26][13];
        this.cityNames = new String[26];
        this.menuImages2 = new Image[12];
        this.animImages = new Image[4][2];
        this.bannerImages = new Image[3];
        this.frameImages = new Image[17];
        this.extraImages = new Image[4];
        this.flashImages = new Image[3];
        this.attackImages = new Image[2];
        // Each row holds a multiple of four values and pairs by index with borderColors, six rows
        // to six colours. Adding a row needs a matching colour.
        final short[][] borderRects = {{0, 0, 176, 2, 0, 0, 2, 208, 174, 0, 2, 208, 0, 207, 176, 2},
                {3, 1, 170, 1, 2, 2, 1, 1, 1, 3, 1, 203, 2, 206, 1, 1, 3, 207, 170, 1, 173, 206, 1, 1, 173, 2, 1, 203},
                {4, 2, 168, 1, 3, 3, 1, 1, 2, 4, 1, 201, 3, 205, 1, 1, 4, 206, 168, 1, 172, 205, 1, 1, 172, 4, 1, 201},
                {4, 3, 168, 2, 3, 4, 2, 201, 4, 204, 168, 2, 171, 4, 2, 201, 5, 5, 1, 1, 5, 203, 1, 1, 170, 203, 1, 1,
                170, 5, 1, 1},
                {6, 5, 164, 5, 5, 6, 5, 197, 166, 6, 5, 197, 6, 198, 164, 6, 10, 10, 1, 1, 10, 197, 1, 1, 165, 197, 1,
                1, 165, 10, 1, 1},
                {10, 11, 2, 186, 11, 196, 154, 2, 164, 11, 2, 186, 11, 10, 154, 2, 12, 12, 1, 1, 12, 195, 1, 1, 163,
                195, 1, 1, 163, 12, 1, 1}};
        // Colours are packed 0xRRGGBB written in decimal.
        final int[] borderColors = {0, 11384493, 3550465, 8547885, 5655829, 4076800};
        this.saveBuffer = new byte[3];
        this.inputText = "";
        this.setFullScreenMode(true);
        GameCanvas.fullScreenMode = true;
        this.pendingCommand = 8888;
        this.loadMusic(0);
        this.playMusic(0);
        // Sizes are fixed values, not read from getWidth/getHeight.
        GameCanvas.screenHeight = 220;
        GameCanvas.screenWidth = 176;
        GameCanvas.canvasWidth = 240;
        GameCanvas.canvasHeight = 320;
        this.textResource = new TextResource("/sms.me", this.recordKey);
        // Throws ArithmeticException if getEntryLength() returns 0. The quotient is later cast to
        // byte, so values above 127 wrap negative.
        this.frameLimit = this.textResource.getTotalLength() / this.textResource.getEntryLength();
        this.saveRecord = new CounterRecordStore("SG", (byte) this.frameLimit, (byte) 1);
        this.title = this.textResource.getTitle();
        // endOffsets is treated as inclusive, hence the +1 on the substring end.
        this.recordName = this.textResource.text.substring(this.textResource.startOffsets[0], this.textResource.endOffsets[0] + 1);
        this.busy = this.textResource.isBusy();
        this.description = this.textResource.getDescription();
        // description must not be null here, since wrapText reads its length.
        this.infoLines = TextResource.wrapText(this.description, 100, this.font, '\n');
        this.introType = this.textResource.getIntroType();
        this.exitRequested = this.textResource.isExitRequested();
        this.drawingOverlay = this.textResource.isDrawingOverlay();
        this.footer = this.textResource.getFooter();
        // Read the stored counter from the first record; fall back to 0 when the store is missing
        try
        {
            // Passing false never creates the store. When it is absent,
            // RecordStoreNotFoundException, a RecordStoreException, takes the fallback path.
            final RecordStore store = RecordStore.openRecordStore(this.saveRecord.storeName, false);
            // Only the first byte of record 1 is used as the counter.
            this.saveRecord.count = store.getRecord(1)[0];
            store.closeRecordStore();
        }
        catch (final RecordStoreException ex)
        {
            this.saveRecord.count = 0;
        }
        // These overwrite the values set earlier in the constructor. Cursor and turn state start
        // from 3,3 with canAct 1 and turnCount 0.
        this.cursorX = 3;
        this.cursorY = 3;
        this.canAct = 1;
        this.turnCount = 0;
        // Catches any Exception, so a missing back.png leaves backImage null rather than stopping
        // construction.
        try
        {
            this.backImage = Image.createImage("/back.png");
        }
        catch (final Exception ex11)
        {
            System.out.println("图片加载失败？");
        }
        // introType sets the number of /logo<i>.png frames, from logo0 upward. Zero gives an empty
        // array; a negative value throws NegativeArraySizeException.
        this.introFrames = new Image[this.introType];
        for (int i = 0; i < this.introType; ++i)
        {
            try
            {
                this.introFrames[i] = Image.createImage("/logo" + i + ".png");
            }
            catch (final IOException ex2)
            {
            	ex2.printStackTrace();
            }
        }
        // Must stay the last statement. run() starts on another thread and would otherwise see
        // fields that are not yet assigned.
        new Thread(this).start();
    }

}
