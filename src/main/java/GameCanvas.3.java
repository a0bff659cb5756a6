import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameCanvas extends Canvas implements Runnable {

    private GameEngine engine;

    private String[] lines;

    private static int screenWidth;

    private static int screenHeight;

    private static int canvasWidth;

    private static int canvasHeight;

    private static boolean fullScreenMode;

    private CounterRecordStore saveRecord;

    private int frameLimit;

    private boolean busy;

    private String[] infoLines;

    private String title;

    private boolean exitRequested;

    private int introType;

    private boolean drawingOverlay;

    private Font font = Font.getFont(32, 0, 8);

    private int bufferLength;

    private int cursorLimit;

    private int spacing;

    private int menuIndex;

    private int menuTop;

    private int screenState;

    private int subState;

    private boolean commandPending = false;

    private int pendingCommand = 0;

    private int stepSize = 8;

    private int difficulty = 1;

    private int selectedIndex;

    private int sceneStep = 0;

    private Image[] menuImages2 = new Image[12];

    private int actorX = 250;

    private int slideX = 25;

    private int bobOffsetA;

    private int bobIndexA;

    private int[] bobTable = {0, 1, 2, 3, 2, 1, 0};

    private int bobOffsetB;

    private int bobIndexB;

    private int[] swayTable = {0, -1, -2, -3, -2, -1, 0};

    private Image groundImage;

    private Image[][] animImages = new Image[4][2];

    private Image[] bannerImages = new Image[3];

    private int bannerX = 255;

    private Image[] frameImages = new Image[17];

    private Image[] extraImages = new Image[4];

    private Image[] flashImages = new Image[3];

    private Image[] attackImages = new Image[2];

    private int shakeOffset;

    private Image background;

    private int textOffset;

    private Image backImage;

    private static int fadeAccumulator = 0;

    private static int fadeAlpha = 0;

    private int sceneTicks;

    private int flashCount;

    private static int blinkCount;

    private boolean showSecondHalf;

    private boolean isMessage;

    private int savedCommand;

    private byte dialogStep = 0;

    private int introTimer;

    private static int musicOn;

    private byte initStep = 0;

    private int targetIndexA;

    private int targetIndexB;

    private byte currentSide = 0;

    private byte attackerIndex = 0;

    private byte cityIndexB = 0;

    private byte battleDone = 0;

    private byte battleState = -1;

    private int animCounter = 0;

    private int retryCount = 0;

    private int actionCount;

    protected final void paint(Graphics g) {
        if ((this.screenState != 0) && (this.screenState != 1) && (this.screenState != 8)
                && (this.screenState != 119) && (this.screenState != 20) && (this.screenState != 18) && (this.screenState != 110) && (this.screenState != 9) && (this.screenState != 95)) {
            g.translate((canvasWidth - screenWidth) / 2, (canvasHeight - screenHeight) / 2);
        }
        if (screenState == 1) {
            if (((subState != 0) && (subState != 2) && (subState != 3)) && (subState != 4) && (subState != 5)) {
                if ((subState != 6)) {
                    g.translate((canvasWidth - screenWidth) / 2, (canvasHeight - screenHeight) / 2);
                }
            }
        }
        g.setFont(Font.getFont(0, 0, 8));
        // 8888 marks "no key pending"; the key is held back until the text box has been drawn
        if (this.commandPending) {
            this.savedCommand = this.pendingCommand;
            this.pendingCommand = 8888;
        }

        switch (this.screenState) {

            case 0:
                this.drawState(g);
                break;
            case 1:
                this.drawPhase(g);
                break;
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                if (this.drawingOverlay) {
                    this.paintState(g);
                    break;
                } else {
                    if (this.saveRecord.count < this.frameLimit) {
                        if (this.exitRequested) {
                            this.introTimer++;
                            if (this.introTimer < 200) {
                                g.setClip(0, 0, canvasWidth, canvasHeight);
                                g.setColor(0);
                                g.fillRect(0, 0, canvasWidth, canvasHeight);
                                this.dialogStep = 0;
                                this.paintState(g);
                            } else {
                                this.screenState = 110;
                                this.introTimer = 0;
                                this.textOffset = 0;
                                this.dialogStep = 0;
                            }
                        } else {
                            if (this.saveRecord.count >= this.frameLimit) {
                                this.paintState(g);
                            }
                        }
                    } else {
                        this.paintState(g);
                    }
                    break;
                }
            case 95:
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                g.setColor(0xFFFFFF);
                if (this.isMessage) {
                    int menuHeight = Font.getFont(64, 0, 8).getHeight();

                    for (int i = 0; i < this.lines.length; i++) {
                        g.setClip(0, 0, canvasWidth, canvasHeight - this.font.getHeight());

                        g.drawString(this.lines[i], canvasWidth / 2, 0xA + this.textOffset + i * menuHeight, 17);
                    }

                } else {
                    int itemIndex = 0;
                    int menuHeight = Font.getFont(64, 0, 8).getHeight();
                    if (this.showSecondHalf) {
                        g.setColor(0);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        g.setColor(0xFFFFFF);
                        for (int i = this.lines.length / 2; i < this.lines.length; i++) {
                            ++itemIndex;
                            g.setClip(0, 0, canvasWidth, canvasHeight - this.font.getHeight());
                            g.drawString(this.lines[i], canvasWidth / 2, 0xA + this.textOffset + itemIndex * menuHeight, 17);
                        }
                    } else {
                        g.setColor(0);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        g.setColor(0xFFFFFF);
                        for (int i = 0; i < this.lines.length / 2; i++) {

                            g.setClip(0, 0, canvasWidth, canvasHeight - this.font.getHeight());
                            g.drawString(this.lines[i], canvasWidth / 2, 0xA + this.textOffset + i * menuHeight, 17);
                        }
                    }
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    g.drawString("\u7ffb\u9875", 0, canvasHeight - this.font.getHeight(), 0);
                }
                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.drawString("\u8fd4\u56de", canvasWidth, canvasHeight, 0x00000028);

                switch (this.pendingCommand) {
                    case -7:

                        this.showSecondHalf = false;
                        this.screenState = 1;
                        this.subState = 0;
                        this.pendingCommand = 8888;
                        break;

                    case -6:

                        this.showSecondHalf = !this.showSecondHalf;
                        this.textOffset = 0;
                        this.pendingCommand = 8888;
                        break;

                    case -1:

                        this.textOffset += 5;
                        break;

                    case -2:

                        this.textOffset -= 5;
                        break;
                }

                break;

            case 110:

                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                break;

            case 3:

                switch (this.subState) {

                    case 0:

                        g.fillRect(0, 0, screenWidth, screenHeight);

                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);

                        g.setColor(0xFFFFFF);

                        g.drawString("\u6b63\u5728\u8f7d\u5165", screenWidth >> 1, (screenHeight >> 1) - 10, 17);

                        this.subState = 1;
                        this.initStep = 0;

                        break;

                    case 1:

                        switch (this.initStep) {

                            case 0:

                                this.loadAssets();
                                this.initStep++;
                                this.retryCount = 0;
                                break;
                        }
                        this.drawDeployScreen(g);

                        switch (this.ownershipBalance()) {

                            case -1:

                                this.difficulty = 5;

                            case 1:

                                this.screenState = 2;
                                this.subState = 10;
                                break;
                        }

                        g.setClip(0, 0, screenWidth, screenHeight);

                        if (!this.wipeTransition(g, true)) {

                            this.subState = 2;
                        }

                        break;

                    case 2:

                        this.drawDeployScreen(g);

                        switch (this.ownershipBalance()) {

                            case -1:

                                this.difficulty = 5;

                            case 1:

                                this.screenState = 2;
                                this.subState = 10;
                                break;
                        }

                        break;

                    case 3:

                        this.drawMap(g);

                        if ((this.battleDone == 1) && (this.battleState < 0)) {

                            switch (this.updateUnits()) {

                                case 0:

                                    if (this.currentSide == 0) {

                                        this.cityIndexB++;
                                    }

                                    this.subState = 2;
                                    this.attackerIndex = 0;
                                    break;
                                case 1:

                                    if (this.currentSide == 1) {

                                        this.cityIndexB++;
                                    }

                                    this.subState = 2;
                                    this.attackerIndex = 0;
                                    break;
                                default:
                                    break;
                            }
                        }

                        this.drawBattle(g, this.animCounter);
                        this.drawHud(g);

                        if (this.battleDone == 0) {

                            this.drawSkillMenu(g);
                        }

                        break;
                }
                break;

            case 8:

                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                g.setColor(0xFFFFFF);

                g.drawString("\u662f", 0, canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u5426", canvasWidth - this.font.stringWidth("\u5426"), canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", canvasWidth / 2, canvasHeight / 2, 17);

                switch (this.pendingCommand) {
                    case -6:
                        musicOn = 1;
                        this.playMusic(0);
                        this.loadStateImages();
                        this.loadPeopleImages();
                        this.screenState = 20;
                        this.pendingCommand = 8888;
                        break;
                    case -7:
                        musicOn = 0;
                        this.loadStateImages();
                        this.loadPeopleImages();
                        this.screenState = 20;
                        this.pendingCommand = 8888;
                        break;
                }

                break;

            case 9:

                String status = musicOn == 1 ? "\u5f00" : "\u5173";

                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                g.setColor(0xFFFFFF);

                g.drawString("\u786e\u5b9a", 0, canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u8fd4\u56de", canvasWidth - this.font.stringWidth("\u8fd4\u56de"), canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", canvasWidth / 2, canvasHeight / 2, 17);
                g.drawString("\u5f53\u524d\u72b6\u6001\uff1a" + status, canvasWidth / 2, canvasHeight / 2 + 0x14, 17);

                switch (this.pendingCommand) {
                    case -6:
                        musicOn = 1 - musicOn;
                        if (musicOn == 1) {
                            this.playMusic(1);
                        } else {
                            this.stopMusic();
                        }
                        this.pendingCommand = 8888;
                        break;
                    case -7:
                        this.screenState = 1;
                        this.subState = 0;
                        this.pendingCommand = 8888;
                        break;
                }

                break;

            case 18:

                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                this.sceneTicks++;

                if (this.sceneTicks < 10) {

                    g.setColor(0xFFFFFF);
                    g.drawString("\u6b63\u5728\u8bfb\u53d6\u4e2d.......", canvasWidth / 2, canvasHeight / 2, 17);
                } else {

                    this.screenState = 1;
                    this.subState = 0;

                    this.playMusic(1);

                    this.loadMenuImages();
                    try {

                        this.loadImages();
                        this.loadImages2();
                        this.dialogStep = 0;
                        this.pendingCommand = 8888;
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }

                break;

            case 20:

                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                switch (this.sceneStep) {
                    case 0:
                        ++this.sceneTicks;

                        g.setClip(0, 65, canvasWidth, 230);
                        g.setColor(2080);
                        g.fillRect(0, 45, canvasWidth, 230);

                        this.drawScrollingBackground(g);
                        g.drawImage(this.menuImages2[10], this.actorX - 40, 207, 0);
                        g.drawImage(this.menuImages2[9], this.actorX, canvasHeight - this.menuImages2[9].getHeight() - this.menuImages2[7].getHeight() - 28 + this.bobOffsetA, 0);
                        g.drawImage(this.menuImages2[8], this.actorX, canvasHeight - this.menuImages2[8].getHeight() - this.menuImages2[7].getHeight() - 18 + this.bobOffsetB, 0);
                        this.drawAnimFrame(g, this.actorX + 37, 86 + this.bobOffsetA, 3);
                        this.actorX -= 3;

                        if (this.actorX < 60) {

                            this.actorX = 60;
                        }

                        this.bobOffsetA = this.bobTable[++this.bobIndexA % this.bobTable.length];
                        this.bobOffsetB = this.swayTable[++this.bobIndexB % this.swayTable.length];
                        this.drawAnimFrame(g, 40, canvasHeight - 45 - this.menuImages2[7].getHeight(), 1);

                        if (this.sceneTicks > 70) {

                            if (drawPanel(g, 2, 0, 0, canvasWidth, canvasHeight, 12, 1000, 49)) {

                                this.sceneStep = 1;
                                this.sceneTicks = 0;
                                fadeAlpha = 0;
                                fadeAccumulator = 0;

                                for (int i = 0; i < this.menuImages2.length - 1; i++) {

                                    this.menuImages2[i] = null;
                                }

                                for (int i = 0; i < 1; i++) {

                                    for (int n = 0; n < this.animImages[i].length; n++) {

                                        this.animImages[i][n] = null;
                                    }
                                }

                                this.loadFireImages();
                            }
                        }

                        break;
                    case 1:
                        ++this.sceneTicks;

                        g.setColor(2080);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);

                        g.drawImage(this.groundImage, 0, canvasHeight - this.groundImage.getHeight(), 0);
                        g.drawImage(this.menuImages2[11], 15, canvasHeight - this.groundImage.getHeight() - 17, 0);

                        if (this.sceneTicks >= 30) {

                            if (drawPanel(g, 2, 0, 0, canvasWidth, canvasHeight, 12, 1000, 49)) {

                                this.menuImages2[11] = null;
                                this.groundImage = null;

                                this.loadStateImages();

                                this.sceneStep = 2;
                                this.sceneTicks = 0;
                                fadeAlpha = 0;
                                fadeAccumulator = 0;
                            }
                        }

                        break;
                    case 2:
                        ++this.sceneTicks;

                        g.setClip(0, 65, canvasWidth, 230);
                        g.setColor(2080);
                        g.fillRect(0, 45, canvasWidth, 230);

                        this.drawScrollingBackground(g);
                        g.drawImage(this.menuImages2[10], this.slideX, 207, 0);
                        g.drawImage(this.menuImages2[9], 60, canvasHeight - this.menuImages2[9].getHeight() - this.menuImages2[7].getHeight() - 28 + this.bobOffsetA, 0);
                        g.drawImage(this.menuImages2[8], 60, canvasHeight - this.menuImages2[8].getHeight() - this.menuImages2[7].getHeight() - 18 + this.bobOffsetB, 0);

                        if (this.sceneTicks < 20) {
                            this.drawAnimFrame(g, 37 + 60, 88 + this.bobOffsetA, 4);
                        } else if (this.sceneTicks < 40) {
                            this.drawAnimFrame(g, 48, 84 + this.bobOffsetA, 5);
                            this.slideX -= 5;
                        }

                        this.bobOffsetA = this.bobTable[++this.bobIndexA % this.bobTable.length];
                        this.bobOffsetB = this.swayTable[++this.bobIndexB % this.swayTable.length];

                        if (this.sceneTicks >= 40) {

                            this.drawAnimFrame(g, 46, 84 + this.bobOffsetA, 5);

                            if (drawPanel(g, 2, 0, 0, canvasWidth, canvasHeight, 8, 1000, 32)) {

                                this.sceneStep = 3;
                                this.sceneTicks = 0;
                                fadeAlpha = 0;
                                fadeAccumulator = 0;

                                for (int i = 0; i < this.menuImages2.length; i++) {

                                    this.menuImages2[i] = null;
                                }

                                this.menuImages2 = null;

                                for (int i = 1; i < 3; i++) {

                                    for (int n = 0; n < this.animImages[i].length; n++) {

                                        this.animImages[i][n] = null;
                                    }
                                }

                                this.loadPortraitImage();
                            }
                        }
                        break;
                    case 3:
                        ++this.sceneTicks;

                        this.drawAnimFrame(g, 0, 60, 6);
                        g.drawImage(this.bannerImages[2], this.bannerX, canvasHeight - 68 - this.bannerImages[2].getHeight() + this.bobOffsetA, 0);
                        this.drawAnimFrame(g, this.bannerX + 36, canvasHeight - 115 - this.bannerImages[2].getHeight() + this.bobOffsetA, 7);
                        this.bobOffsetA = this.bobTable[++this.bobIndexA % this.bobTable.length];
                        this.bannerX -= 3;
                        if (this.bannerX < canvasWidth - this.bannerImages[2].getWidth()) {
                            this.bannerX = canvasWidth - this.bannerImages[2].getWidth();
                        }

                        if (this.sceneTicks > 50) {
                            if (drawPanel(g, 2, 0, 0, canvasWidth, canvasHeight, 8, 1000, 32)) {
                                this.sceneStep = 4;
                                this.sceneTicks = 0;
                                fadeAlpha = 0;
                                fadeAccumulator = 0;

                                for (int i = 0; i < this.bannerImages.length; i++) {
                                    this.bannerImages[i] = null;
                                }
                                this.animImages[3][0] = null;
                                this.animImages[3][1] = null;

                                this.loadIconImages();
                            }
                        }

                        break;
                    case 4:
                        ++this.sceneTicks;

                        g.setClip(0, 90, canvasWidth, 150);
                        g.setColor(7381168);
                        g.fillRect(0, 85, canvasWidth, 150);

                        for (int i = 0; i < 6; i++) {
                            g.drawImage(this.frameImages[6], i * this.frameImages[6].getWidth(), canvasHeight - 85 - this.frameImages[6].getHeight(), 0);
                        }
                        for (int i = 0; i < 6; i++) {
                            g.drawImage(this.frameImages[7], i * this.frameImages[7].getWidth(), canvasHeight - 77 - this.frameImages[6].getHeight() - this.frameImages[7].getWidth(), 0);
                        }
                        for (int i = 0; i < 50; i++) {
                            g.drawImage(this.frameImages[8], i * this.frameImages[8].getWidth(), canvasHeight - 70 - this.frameImages[6].getHeight() - this.frameImages[7].getWidth() - this.frameImages[8].getHeight(), 0);
                        }
                        if (this.sceneTicks < 10) {
                            g.drawImage(this.frameImages[2], canvasWidth - this.frameImages[2].getWidth() - 50, 90, 0);
                        } else if (this.sceneTicks < 20) {
                            g.drawImage(this.frameImages[3], canvasWidth - this.frameImages[3].getWidth() - 50, 90, 0);
                        } else if (this.sceneTicks < 30) {
                            g.drawImage(this.frameImages[4], canvasWidth - this.frameImages[4].getWidth() - 50, 90, 0);
                        }

                        if (this.sceneTicks >= 30) {
                            g.drawImage(this.frameImages[4], canvasWidth - this.frameImages[4].getWidth() - 50, 90, 0);

                            if (drawPanel(g, 2, 0, 0, canvasWidth, canvasHeight, 25, 1000, 99)) {
                                this.sceneStep = 5;
                                this.sceneTicks = 0;
                                fadeAlpha = 0;
                                fadeAccumulator = 0;

                                this.frameImages[2] = null;
                                this.frameImages[3] = null;
                                this.frameImages[4] = null;
                                this.frameImages[6] = null;
                                this.frameImages[7] = null;
                                this.frameImages[8] = null;

                                this.loadPointImages();
                            }
                        }

                        break;
                    case 5:

                        ++this.sceneTicks;

                        g.setClip(0, 0x38, canvasWidth, 208);
                        g.setColor(0);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);

                        if (this.sceneTicks < 20) {
                            this.drawHeader(g, 1);
                            break;
                        } else if (this.sceneTicks < 40) {
                            this.drawHeader(g, 2);
                            if (this.sceneTicks < 25) {
                                this.drawAnimFrame(g, 55, 153, 8);
                            } else if (this.sceneTicks < 30) {
                                this.drawAnimFrame(g, 90, 153, 8);
                            }
                            break;
                        } else if (this.sceneTicks < 60) {
                            this.drawHeader(g, 3);
                            if (drawPanel(g, 1, 70, 56, 110, 187, 12, 1000, 49)) {
                            }
                            break;
                        } else if (this.sceneTicks < 90) {
                            this.drawHeader(g, 4);
                            if (this.sceneTicks < 75) {
                                this.drawAnimFrame(g, 55, 153, 8);
                            } else if (this.sceneTicks < 90) {
                                this.drawAnimFrame(g, 90, 153, 8);
                            }
                            if ((this.sceneTicks < 85) || (!drawPanel(g, 2, 0, 0, canvasWidth, canvasHeight, 8, 1000, 32))) {
                                break;
                            }
                            this.sceneStep = 6;
                            this.sceneTicks = 0;
                            fadeAlpha = 0;
                            fadeAccumulator = 0;

                            this.frameImages[0] = null;
                            this.frameImages[1] = null;
                            for (int i = 0; i < this.extraImages.length; i++) {
                                this.extraImages[i] = null;
                            }
                            this.frameImages[9] = null;
                            this.frameImages[10] = null;
                            this.frameImages[11] = null;
                            this.frameImages[12] = null;
                            this.frameImages[13] = null;
                            this.frameImages[14] = null;
                            this.loadLightningImages();
                            break;
                        }
                        break;
                    case 6:

                        this.sceneTicks++;
                        g.setClip(0, 0, canvasWidth, canvasHeight);

                        if (this.sceneTicks < 40) {
                            g.setColor(3164264);
                            g.fillRect(0, -160 + this.shakeOffset, canvasWidth, 500);
                            g.drawImage(this.frameImages[15], 0, -160 + this.shakeOffset, 0);
                            g.drawImage(this.background, 0, canvasHeight - this.background.getHeight() + this.shakeOffset, 0);
                            g.drawImage(this.frameImages[5], canvasWidth / 2, canvasHeight - this.frameImages[5].getHeight() + this.shakeOffset, 17);
                            if (this.sceneTicks > 15) {
                                this.shakeOffset += 10;
                                this.flashCount++;
                                if (this.shakeOffset > 120) {
                                    if (this.flashCount < 4) {
                                        g.drawImage(this.flashImages[0], canvasWidth / 2, 0, 17);
                                        break;
                                    } else if (this.flashCount < 10) {
                                        switch (this.flashCount % 2) {
                                            case 0:
                                                g.drawImage(this.flashImages[1], canvasWidth / 2, 0, 17);
                                                break;
                                            default:
                                                g.drawImage(this.flashImages[2], canvasWidth / 2, 0, 17);
                                                break;
                                        }
                                        break;
                                    } else if (drawPanel(g, 2, 0, 0, canvasWidth, canvasHeight, 51, 1000, 199)) {

                                        this.background = null;
                                        this.frameImages[5] = null;
                                        this.loadFinaleImages();
                                        this.sceneTicks = 0;
                                        this.sceneStep = 7;
                                        break;
                                    }
                                }
                            }
                        }
                        break;
                    case 7:
                        ++this.sceneTicks;
                        g.setColor(2111568);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        g.drawImage(this.frameImages[16], 0, canvasHeight - this.frameImages[16].getHeight(), 0);
                        if (this.sceneTicks >= 8) {
                            blinkCount++;
                            if (blinkCount < 4) {
                                g.drawImage(this.flashImages[0], canvasWidth / 2, 0, 17);
                            } else if (blinkCount < 10) {
                                switch (blinkCount % 2) {
                                    case 0:
                                        g.drawImage(this.flashImages[1], canvasWidth / 2, 0, 17);
                                        break;
                                    default:
                                        g.drawImage(this.flashImages[2], canvasWidth / 2, 0, 17);
                                        break;
                                }
                            } else if (blinkCount < 20) {
                                switch (blinkCount % 2) {
                                    case 0:
                                        g.drawImage(this.attackImages[0], canvasWidth / 2, 0, 17);
                                        break;
                                    default:
                                        g.drawImage(this.attackImages[1], canvasWidth / 2, 0, 17);
                                        break;
                                }
                            } else if (blinkCount >= 20) {
                                if (drawPanel(g, 2, 0, 0, canvasWidth, canvasHeight, 8, 1000, 32)) {
                                    this.screenState = 18;
                                    this.sceneTicks = 0;
                                    fadeAlpha = 0;
                                    fadeAccumulator = 0;
                                    for (int i = 0; i < this.flashImages.length; i++) {
                                        this.flashImages[i] = null;
                                    }
                                    for (int i = 0; i < this.attackImages.length; i++) {
                                        this.attackImages[i] = null;
                                    }
                                    this.frameImages[16] = null;
                                    this.flashImages = null;
                                    this.attackImages = null;
                                    this.frameImages[15] = null;
                                    this.frameImages[16] = null;
                                }
                            }
                        } else {
                            g.drawImage(this.frameImages[15], 0, 0, 0);

                        }
                        break;
                }
                break;

            case 119:

                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                g.setColor(0xFFFFFF);

                for (int i = 0; i < this.infoLines.length; i++) {

                    g.drawString(this.infoLines[i], canvasWidth / 2, 100 + i * this.font.getHeight(), 17);
                }

                g.drawString("\u786e\u5b9a", 0, canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u9000\u51fa", canvasWidth - this.font.stringWidth("\u9000\u51fa"), canvasHeight - this.font.getHeight(), 0x00000000);

                switch (this.pendingCommand) {

                    case -7:
                        fullScreenMode = false;
                        break;
                    case -6:
                        if (this.busy) {
                            try {
                                ((MIDlet) AppHolder.midlet).platformRequest(this.title);
                            } catch (Exception ex) {
                            }
                        }
                        fullScreenMode = false;
                        break;
                }
                break;

            case 120:

                g.setFont(this.font);
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                g.setColor(0xFFFFFF);
                g.drawString("\u786e\u5b9a", 0, screenHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u8fd4\u56de", screenWidth - this.font.stringWidth("\u8fd4\u56de"), screenHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u53d1\u9001\u5931\u8d25", screenWidth / 2, screenHeight / 2 - this.font.getHeight() / 2, 17);

                switch (this.pendingCommand) {
                    case -6:
                        this.screenState = 110;
                        this.textOffset = 0;
                        this.pendingCommand = 8888;
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        break;
                    case -7:
                        this.screenState = 1;
                        this.subState = 0;
                        this.pendingCommand = 8888;
                        break;
                }

                break;

        }

        if (this.commandPending) {
            if (this.savedCommand != 8888) {
                this.pendingCommand = this.savedCommand;
            }
            switch (this.pendingCommand) {
                case 0x35:
                case -6:
                case -7:
                case -2:
                    this.actionCount++;
                    break;
                case -1:
                    if (this.actionCount > 0) {
                        this.actionCount -= 1;
                    }
                    break;
            }
            this.pendingCommand = 8888;
            this.drawTextBox(g);
            this.savedCommand = 8888;
        }

        g.setClip(-(canvasWidth - screenWidth) / 2, -(canvasHeight - screenHeight) / 2, canvasWidth, canvasHeight);

        if (((this.screenState != 1) && (this.screenState != 8) && (this.screenState != 119))
                && (this.screenState != 20) && (this.screenState != 110) && (this.screenState != 18) && (this.screenState != 9) && (this.screenState != 95)
                && ((this.screenState != 0) || ((this.screenState == 0) && (this.subState > 2)))) {
            g.drawImage(this.backImage, -(canvasWidth - screenWidth) / 2, -(canvasHeight - screenHeight) / 2, 0);
        }

        if (((this.screenState == 1)
                && ((this.subState != 0) && (this.subState != 1) && (this.subState != 2) && (this.subState != 3)
                && (this.subState != 4) && (this.subState != 5) && (this.subState != 6)))
                || ((this.screenState == 2) && (this.subState != 5))) {
            g.drawImage(this.backImage, -(canvasWidth - screenWidth) / 2, -(canvasHeight - screenHeight) / 2, 0);
        }
    }

}
