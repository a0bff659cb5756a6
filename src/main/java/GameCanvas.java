/*
 * Runs a city-conquest strategy game on a MIDP canvas. run repaints roughly every 120 ms, and
 * paint switches on screenState and subState to draw the current screen; in the same call it acts
 * on the one key that keyPressed stored. The campaign passes through the map, the command menus,
 * the general lists and troop panels, and a month-end step in which each faction acts. Battles are
 * duels run by drawDeployScreen, updateUnits and drawBattle, and every part reads and writes
 * cityStats and unitData. Text queued by appendText is drawn over any screen by drawTextBox and
 * takes the keys until it has been read. Scratch fields such as loopIndex, innerIndex, tempValue,
 * bufferLength, countB and gridWidth are shared between methods, so a called method can overwrite
 * its caller's values.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

/**
 * Final Canvas that also implements Runnable, so the same object can serve as a thread body.
 * Nearly all game, menu, battle and animation state lives in the fields below.
 *
 * Full-screen MIDP canvas that is also its own Runnable. The constructor loads text, the saved
 * counter and intro images, then starts the thread on this instance.
 *
 * 游戏画布类。
 * 这是游戏的主要显示界面，处理一切输入操作和界面绘制。此外还有更新逻辑的功能
 *
 * Game screen whose draw methods also act on pendingCommand. Game state sits in parallel arrays:
 * unitData per general and cityStats per city.
 */
public final class GameCanvas extends Canvas implements Runnable {  
	/**
	 * 引擎核心
	 */
	private GameEngine engine;  
      
    /**
     * Lines currently shown on screen 95. drawPhase fills it by wrapping helpText or footer to
     * screenWidth − 10 pixels.
     */
    private String[] lines;  

    /**
     * Help page text. wrapText splits it for screen 95, and the in-game system menu shows it
     * through drawMessage, which treats '\n' as a row break and never draws '&'.
     */
    private String helpText = "\u6e38\u620f\u7b80\u4ecb\n\u672c\u6e38\u620f\u662f\u4ee5\u4e09\u56fd\u5386\u53f2\u4e3a\u80cc\u666f\u7684\u6a21\u62df\u7b56\u7565\u7c7b\u6e38\u620f\uff0c\u73a9\u5bb6\u901a\u8fc7\u5185\u653f\u53d1\u5c55\u81ea\u5df1\u7684\u7ecf\u6d4e\uff0c\u901a\u8fc7\u6218\u4e89\u6269\u5145\u81ea\u5df1\u7684\u5730\u76d8\u3002\n\u6e38\u620f\u8bf4\u660e:\u6e38\u620f\u4e2d\u6bcf\u96943\u4e2a\u6708\u5404\u57ce\u5e02\u589e\u52a0\u4e00\u6b21\u91d1\u94b1\u548c\u7cae\u98df\uff0c\u589e\u52a0\u6570\u91cf\u4e0e\u57ce\u5e02\u5404\u9879\u6307\u6807\u6709\u5173\u3002\u73a9\u5bb6\u901a\u8fc7\u5f81\u5175\u6253\u6218\u5360\u9886\u57ce\u6c60\u6700\u7ec8\u6d88\u706d\u6240\u6709\u52bf\u529b\u53ef\u83b7\u5f97\u80dc\u5229\u3002\n\u64cd\u4f5c\u8bf4\u660e\n\u65b9\u5411\u6309\u952e/\n\u6570\u5b57\u952e2/4&/6/8\uff1a\n\u57ce\u9547\u9009\u62e9/\n\u63a7\u5236\u83dc\u5355\u9009\u9879\n\u5de6\u8f6f\u952e\uff1a\u7cfb\u7edf\u83dc\u5355\n\u53f3\u8f6f\u952e\uff1a\n\u8fd4\u56de/\u7ed3\u675f\u56de\u5408\n\u6570\u5b57\u952e5\uff1a\u786e\u5b9a\n";  
    /**
     * Story text scrolled by drawMessage in mode 1 before the player picks a faction (drawPhase
     * subState 10).
     */
    private String storyText = "\u516c\u5143189\u5e74\u6c49\u7075\u5e1d\u9a7e\u5d29\uff0c\u7687\u5ba4\u56e0\u4e89\u593a\u5e1d\u4f4d\u800c\u751f\u5185\u4e71\uff0c\u7687\u4eb2\u56fd\u621a\u4e0e\u5ba6\u5b98\u9609\u515a\u4e92\u76f8\u503e\u8f67\u3002\u8bf8\u4faf\u5272\u636e\u4e00\u65b9\u4e92\u76f8\u653b\u4f10\uff0c\u62c9\u5f00\u4e86\u7a7a\u524d\u6df7\u4e71\u3001\u5947\u8c0b\u7eb7\u5448\u7684\u4e09\u56fd\u5386\u53f2\u5e37\u5e55\u3002\u540e\u4eba\u8bd7\u4e91\uff1a\u5929\u4e0b\u82f1\u96c4\u8c01\u654c\u624b\uff1f\u66f9\u5218\uff01\u9738\u738b\u7684\u96c4\u5fc3\u58ee\u5fd7\u5c31\u6b64\u5c55\u5f00\u3002";  
      
    /**
     * Set by wrapText to the number of lines it produced; each pass of its outer loop adds exactly
     * one line.
     */
    private static int lineCount;  
    private static int textTop;  
    private static int textHeight;  
    private static int textLinesPerPage;  
    private static boolean textWrapped;  
    
    /**
     * Passed with "/sms.me" to the TextResource constructor; the canvas reads it nowhere else.
     */
    private String recordKey = "e398";  

    /**
     * Source of the title, description, footer, introType and the three flags, all read once in
     * the constructor.
     */
    private TextResource textResource;  
    /**
     * Its count is compared with frameLimit to decide whether screens 1, 2 and 110 hand control to
     * the engine step or go on to the game.
     */
    private CounterRecordStore saveRecord;  

    /**
     * Vertical text offset on screen 95 in pixels. A held up or down key changes it by 5 per
     * frame, and a page flip resets it.
     */
    private int textOffset;  
	/**
	 * In help mode, picks which half of lines screen 95 shows; the -6 key toggles it.
	 */
	private boolean showSecondHalf;  
    /**
     * The description wrapped to 100 pixels, drawn centred from y 100 on screen 119.
     */
    private String[] infoLines;  
	/**
	 * Passed to platformRequest when screen 119 is confirmed while busy is set.
	 */
	private String title;  
	/**
	 * 关于游戏的文字
	 */
	private String footer;  
	/**
	 * Chooses the screen 95 layout: true draws every line on one page with no page key, false
	 * splits lines into two halves.
	 */
	private boolean isMessage;  
	private int popupTimer;  
	/**
	 * When set, screen 2 paints the campaign on every frame, and starting a new game goes straight
	 * to the story, skipping the engine step.
	 */
	private boolean drawingOverlay;  
	/**
	 * Text from textResource, wrapped into infoLines.
	 */
	private String description;  
      
	/**
	 * Small monospace font, used for wrapping and for placing soft-key labels one line above the
	 * bottom edge.
	 */
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);  
  
    /**
     * Scratch fields shared by many methods as loop indices and result channels;
     * countGeneralsInCity, for one, leaves its results in bufferLength and countB. A called method
     * often overwrites a caller's value, so none of them can be trusted to survive a call.
     */
    private int loopIndex;  
    private int innerIndex;  
    private int gridWidth;  
    private int tempValue;  
    private int bufferLength;  
	
	// 基本循环变量
    private int countB;  
  
    /**
     * Campaign map picture, loaded once from the packed "/c.d" file by loadMapData. drawCityMap
     * scrolls it as if it were 256 px wide.
     */
    private Image cityBackground;   
    /**
     * Sheet of four 14×10 pointer frames. drawIcon and drawMessage pick a frame by shifting the
     * sheet 14 px per frame.
     */
    private Image iconSheet; // 图标表   
    /**
     * Digit strip with 8-px cells, digit d at x 8·d, read by drawNumber.
     */
    private Image digitSprites;   
    /**
     * Button strip "b1.png", reused for title and system menu buttons and for the three pieces of
     * the dialog bar.
     */
    private Image buttonImage;   
    /**
     * Category tab image of the command menu, drawn as 55×26 windows.
     */
    private Image city3Image;   
    /**
     * "b2.png", the backdrop for the title, story and faction screens.
     */
    private Image backgroundImage; // 背景图片   
    private Image logoImage;   
    private Image[] cursorImages = new Image[2];   
    private Image headImage;   
    /**
     * Faction markers in 14×9 cells; drawCityMap picks column owner·14.
     */
    private Image cityTiles;   
    /**
     * Four 37×37 frames shown during month-end moves, chosen by iconFrame.
     */
    private Image marchImage; // 行军图片   
    private Image panelImage;   
    /**
     * "s.png", holding the unit sprites cut by spriteRects and the 15×12 hit mark.
     */
    private Image selectImage;   
    /**
     * Battle tile sheet "fb.png" of 16×16 tiles, with spacing tiles per row.
     */
    private Image buffer;   
    /**
     * Effect sheet "m.png", cut by battleSprites rows during skill animations.
     */
    private Image markerImage; // 标记图片   
    private Image[] portraitImages;   
       
    /**
     * Time of the last month-end step. Setting it to 0 makes the next frame act at once.
     */
    private long lastTickTime; // 上一次时钟时间  
    /**
     * The text resource's total length divided by its entry length; the saved counter is compared
     * with it.
     */
    private int frameLimit;  
    private int selectedIndex;  
    private boolean paused = false;  
    /**
     * Set by appendText while a message is queued. paint then holds each key back for drawTextBox,
     * and paintState skips map input.
     */
    private boolean commandPending = false;  
	/**
	 * COMMAND_NONE marks that no key is waiting; handlers reset to it after consuming a press.
	 */
	// 当前按键，8888 表示已处理
    private int pendingCommand = 0;  
    /**
     * Battle map size in tiles, read as two bytes from "/f.c" by loadAssets.
     */
    private byte mapWidth = 0;  
    private byte mapHeight = 0;  
    /**
     * Tile numbers of the battle map, indexed [x][y]; drawMap splits each one into a sheet row and
     * column.
     */
    private byte[][] tileMap;  
    /**
     * Third byte of each "/f.c" cell.
     */
    private byte[][] tileAttrMap;      
    /**
     * Size of the "1.m" grid read by loadMapData.
     */
    private short mapCols = 0;  
    private short mapRows = 0;  
    /**
     * Grid layers from "1.m". While mapData is null, paintState subState 4 and loadGame know that
     * the file and the generals have not been read yet.
     */
    private byte[][] mapData = null;  
    private byte[][] heightMap = null;  
    private byte[][] extraMap = null;  
       
    /**
     * Tiles per row in the battle tile sheet; drawMap divides by it.
     */
    private int spacing = 8;  
    /**
     * One 15-byte row per general, read from "1.m". Columns 1 to 10 match attributeLabels, and
     * column 0 is the stamina value that resting restores. Columns 8 to 10 hold infantry, cavalry
     * and archer units of 100 soldiers, column 12 picks a skill effect block and column 13 is the
     * city. Column 14 is the status: -2 ready, -1 neither listed nor counted, -50 to -27 an order
     * given this month (command code − 50), and 0 or more not yet in service, findable once
     * monthCount reaches it.
     */
    private byte[][] unitData;  
    /**
     * Names parallel to the unitData rows, read as UTF-8.
     */
    private String[] unitNames;  
 
	/**
	 * 当前选中的枭雄
	 */
	// 玩家势力
    private int playerFaction = 1;  
    /**
     * Map-pixel position of the city cursor. Moving to a city puts it at the city's stored
     * position plus (9, 6).
     */
    private short cursorX = 0;  
    private short cursorY = 0;  
    /**
     * Row of cityStats shown in the info box and used as an order's target.
     */
    private byte selectedCity = 0; // 选中的城市  
    /**
     * City an order was issued from. drawGeneralSelect lists its generals, and the target check
     * compares against its neighbours.
     */
    private byte attackerCity = 0; // 攻击的城市  
    /**
     * Cursor saved when target selection starts and restored by finishAction.
     */
    private short cursorX2 = 0;  
    private short cursorY2 = 0;  
    /**
     * paintState subState 0 reads the soft keys only while this is 1.
     */
    private byte canAct = 1;  
    private byte turnCount = 0;  
	// 月份计数
    private short monthCount; // 回合计数  
	/**
	 * 城池属性
	 */
    private short[][] cityStats = new short[26][13]; // 城市状态  
    /**
     * Names by city row, set by initCityData.
     */
    private String[] cityNames = new String[26];  
      
    /**
     * Six title-menu item images, shown one at a time.
     */
    private Image[] menuImages;  
    /**
     * Selected title menu item, 0 to 5; choosing it opens drawPhase subState frameCounter + 1.
     */
    private int frameCounter;  
    private Image menuBackground;   
    /**
     * Intro animation step, 0 to 7, on screen 20. Each step ends with a fade, frees its images and
     * loads those of the next step.
     */
    private int sceneStep = 0;  
    /**
     * The twelve intro images "/cgstate1/1.png" to "12.png". Steps 0 to 2 draw from them, and the
     * array is dropped after step 2.
     */
    private Image[] menuImages2 = new Image[12];   
    /**
     * Positions of three drifting layers. drawScrollingBackground moves them left by 5, 6 and 3 px
     * per frame and puts each back at x 250 once it is fully past the left edge.
     */
    private int layer1X = 20;  
    private int layer1Y = 80;  
  
private int layer2X = 90;  
  
private int layer2Y = 140;  
  
private int layer3X = 130;  
  
private int layer3Y = 70;  
  
/**
 * Actor x in intro step 0. It moves left 3 px per frame from 250 and stops at 60.
 */
private int actorX = 250;  
  
/**
 * Image x in intro step 2, moving left 5 px per frame during ticks 20 to 39.
 */
private int slideX = 25;  
  
    /**
     * Vertical bob offsets. The index mod 7 into bobTable gives 0,1,2,3,2,1,0, and into swayTable
     * the same cycle negated.
     */
    private int bobOffsetA;  
    private int bobIndexA;  
    private int[] bobTable = new int[]{0, 1, 2, 3, 2, 1, 0};   
    private int bobOffsetB;  
    private int bobIndexB;  
    private int[] swayTable = new int[]{0, -1, -2, -3, -2, -1, 0};   
  
    private Image groundImage;   
  
    /**
     * Frame index shared by every drawAnimFrame shape; each shape keeps it at 0 or 1.
     */
    private int animFrame;   
  
/**
 * "/people/" images. Entry [i][j] is file j + 2i + 6, so [0][0] is 6.png and [3][1] is 13.png.
 */
private Image[][] animImages = new Image[4][2];   
  
/**
 * "/fireimg/13.png" to "15.png", used in intro step 3.
 */
private Image[] bannerImages = new Image[3];   
  
    /**
     * Frame order for shape 6. After each draw, animFrame takes the next value, giving 0,0,1,1,0,1
     * repeating.
     */
    private int[] frameSequence = {0, 0, 1, 1, 0, 1};   
    private int sequenceIndex;   
  
/**
 * Banner x in intro step 3. It moves left 3 px per frame until its right edge meets the canvas
 * edge.
 */
private int bannerX = 255;   
  
/**
 * "/img/16.png" to "32.png". Steps 4 to 7 use them and null each one after its last use.
 */
private Image[] frameImages = new Image[17];   
    /**
     * "/dian/49.png" to "52.png"; shape 8 uses the first two.
     */
    private Image[] extraImages = new Image[4];   
  
/**
 * Lightning frames "/leidian/1.png" to "3.png"; attackImages holds 4 and 5.
 */
private Image[] flashImages = new Image[3];   
  
    private Image[] attackImages = new Image[2];   
    /**
     * Downward pan of intro step 6, growing 10 px per frame after tick 15.
     */
    private int shakeOffset;   
      
  
private Image background;   
      
	/**
	 * Frame counter for the flashes of intro step 7, counted from tick 8.
	 */
	private static int blinkCount;  
	/**
	 * Counter for shape 1, which shows its frames in the order 1,2,2,1 and then restarts.
	 */
	private int flickerCount;  
	private String messageText;  
  
    private Image backImage;   
  
    /**
     * Time at the end of the last sleep; run subtracts it to size the next sleep.
     */
    private long lastFrameTime;  
    private long sleepMillis = 0;  
       
    /**
     * Fade progress kept between drawFade calls. Callers zero both fields after a fade finishes so
     * that the next fade starts fresh.
     */
    private static int fadeAccumulator = 0;  
    private static int fadeAlpha = 0;  
  
private int borderWidth;   
    private int textOffsetX;   
	/**
	 * Frames spent in the current intro step or loading screen.
	 */
	private int sceneTicks;  
	private static int tickCount;  
	private boolean keyHeld;  
	private boolean repaintPending;  
	private int flashCount;  
	/**
	 * Stage counter reused by several screens: the title slide-in (0 to 6), the drawMessage
	 * picture wipes (0 to 4), and -2 while the faction dialog is open.
	 */
	private byte dialogStep = 0;  
	/**
	 * Frame counter for the logos and for the delay on screen 2.
	 */
	private int introTimer;  
      
    /**
     * Seven x pairs, one per title slide frame. Even rows use the first value minus 102 and odd
     * rows the second, so frame 0 puts rows at -90 and 163 and frame 6 at 36 and 37: the rows
     * slide in from both sides.
     */
    private short[] menuPositions = new short[] {12, 163, 52, 123, 86, 86, 114, 60, 127, 48, 135, 40, 138, 37};  
      
    /**
     * Shown as the sound label in the title menu; hideNotify clears it.
     */
    private boolean soundEnabled = true;  
	/**
	 * 音乐播放器
	 */
    private Player musicPlayer;  
    private static int musicTrack;  
	/**
	 * 主菜单字符
	 */
private String[] menuItems = new String[] {"新的战争", "读取进度", "游戏帮助", "关于游戏", "声音", "退出游戏"};  
      
  
/**
 * Label being drawn; the sound row adds its state text.
 */
private String currentLabel;  
      
     /**
      * Six rows. lordCityCounts, lordNames and lordMenuPositions also have six entries each, so
      * adding a row means extending all four.
      */
	/**
	 * 各枭雄对应的城池编号
	 */
  /**
   * Rows are indexed by playerFaction and give the cursor start at the beginning of each month.
   */
     private byte[][] choiceTable = new byte[][] {{7, 0}, {2, 0}, {11, 0}, {3, 0}, {14, 0}, {18, 0}}; // 各势力的初始光标位置  
	/**
	 * 各枭雄的城池数
	 */
    private byte[] lordCityCounts = new byte[] {2, 1, 3, 1, 1, 3};  
      
	/**
	 * 枭雄名称
	 */
private String[] lordNames = new String[] {"袁绍", "刘备", "董卓", "刘璋", "曹操", "孙策"}; // 君主名称列表  
  
	/**
	 * Screen positions of the six hero slots, indexed like lordNames.
	 */
    private short[][] lordMenuPositions = {{31, 68}, {31, 90}, {114, 68}, {31, 123}, {114, 90}, {114, 123}};  
  
    /**
     * drawDialog returns -1 until this is set, and answering the dialog clears it.
     */
    private boolean dialogOpen = false; // 对话框打开  
      
    /**
     * Slide counter for drawDialog. It is 4 on opening, and the bar sits 5 px lower for each
     * remaining step.
     */
    private byte dialogTimer = 4;  
    private int scrollX = 0;   
    /**
     * Scroll counter for drawMessage. The text top is 180 minus this, and it grows by 2 per frame.
     */
    private int animFrame2 = 0; // 动画帧2   
    private byte selIndex = 0;   
      
     /**
      * Step counter used for the menu slides (0 to 8), load steps and loading-screen phases.
      */
     private byte initStep = 0;   
      
    /**
     * A long holds the three-factor income product, which can reach about 10^12 and would overflow
     * an int.
     */
    private long resultLong = 0; // 结果长整型    
    /**
     * Indexed by playerFaction when the game ends; entry 5 holds the defeat text.
     */
    private String[] resultMessages = new String[] {  
        "恭喜你平定天下！游戏结束\n",  
        "恭喜你平定天下！游戏结束\n",  
        "恭喜你平定天下！游戏结束\n",  
        "恭喜你平定天下！游戏结束\n",  
        "恭喜你平定天下！游戏结束\n",  
        "在惨烈的战争中，你最终失败了，请不要泄气，再来一次！"  
    };  
    /**
     * Cities of an AI attack on the player. runCityTurn sets them, and the defence list passes
     * them to prepareBattle.
     */
    private byte attackerId;   
    private byte defenderId;   
private Random random = new Random();   
      
     /**
      * Entry i labels unitData column i for i from 1 to 10; entry 0 heads the name column.
      */
     private String[] attributeLabels = new String[] {"将领", "体力", "精力", "武力", "智力", "魅力", "将技", "等级", "步兵", "骑兵", "弓兵"};  
      
/**
 * First of the two attribute columns shown in the general list, from 0 to 8. The value 7 shows
 * columns 8 and 9, infantry and cavalry.
 */
private byte columnOffset = 0; // 列偏移量   
  
    /**
     * Scroll offset and cursor row of the four-row general list.
     */
    private byte rowOffset = 0;    
    private byte rowCursor = 0;     
/**
 * Up to five chosen generals as unitData rows, with -1 for an empty slot.
 */
private byte[] orderFlags = new byte[5]; // 指令标志   
  
    /**
     * Result lines from resolveEvents, shown at the start of the next month and then cleared.
     */
    private String eventLog = ""; // 事件日志  
      
  
     /**
      * Command categories indexed by actionType; commandLabels and actionLabels share that index.
      */
     private String[] menuItemsA = new String[] {"开发", "军事", "将领", "商业"};  
  
    private String[] statLabels = new String[] {"农业", "商业", "人口", "民忠", "武将", "士兵"}; // 状态标签  
/**
 * A command is identified by actionType · 10 + actionSubtype, so attack is 11, move is 23 and sell
 * grain is 31.
 */
private String[][] commandLabels = new String[][] {{"农业", "商业", "救济"}, {"征兵", "出征", "分配"},  
        {"任命", "搜索", "修养", "移动"}, {"买粮", "卖粮"}};  
private String[][] actionLabels = new String[][] {{"可增加粮食收入", "可增加金币收入", "可增加民忠"}, {"征集士兵", "攻打对方城池", "重新分配士兵"},  
        {"任命城主", "寻找该城武将", "恢复武将体力和精力", "在己方城池之间移动"}, {"用金币换粮食", "用粮食换金币"}};  
      
    /**
     * Selected category. It and actionSubtype are copied into the default fields while a target is
     * chosen.
     */
    private byte actionType = 0;   
  
    private byte actionSubtype = 0;   
private byte defaultActionType = 0;   
  
    private byte defaultSubtype = 0; // 默认子类型   
/**
 * Mode of the command menu in paintState subState 1. Values 0 to 2 are the category list (0 idle,
 * 1 closing, 2 opening the commands) and 3 is the command list. 10 and 12 are the troop panels, 11
 * and 23 target choice, and 30 and 31 trading.
 */
private byte actionTimer = 0;   
private byte sysCursor;   
  
    /**
     * Troop units per type (infantry, cavalry, archer) being bought or moved in drawResourcePanel.
     */
    private byte[] orderArgs = new byte[3];   
  
/**
 * Highlighted row of drawResourcePanel, 0 to 2.
 */
private byte orderStep;   
  
/**
 * Trade amount in lots of 100 grain.
 */
private int multiplier = 0;   
  
/**
 * Copied to savedX and cursorLimit when target selection starts, and copied back by finishAction.
 */
private int backupA = 0; // 备用A   
  
private int savedX;   
private int backupB = 0; // 备用B   
  
private int cursorLimit;   
  
/**
 * Set to 4 by drawDialog, and reused as a sprite x and a loop index by drawBattle and drawMap.
 */
private short dialogState;   
  
private short spriteY;   
/**
 * Horizontal scroll of the campaign map. drawMap also uses drawX and drawY as tile positions.
 */
private short drawX = 0;   
  
    private short drawY = 0;   
  
/**
 * Tile column within the sheet, computed by drawMap; tileIndex holds the row.
 */
private int hintIndex;   
  
private int tileIndex;   
    /**
     * Info box state: 0 hides the city panel, 1 counts animFrame3 down and 2 counts it up to 8
     * before switching.
     */
    private byte animState = 3;   
  
    private byte animFrame3 = 0;   
    /**
     * Outlines of the top info box. buttonColors gives one colour per rectangle, and drawHud
     * reuses the first four.
     */
    private short[][] buttonRects = new short[][] {{0, 0, 175, 49}, {1, 1, 173, 47}, {2, 2, 171, 45}, {3, 3, 169, 43},  
            {41, 11, 43, 11}, {40, 32, 59, 11}, {108, 32, 59, 11}};    
  
    private int[] buttonColors = new int[] {0, 13541961, 3227978, 4215648, 3227978, 3227978, 3227978};    
  
      
    private byte buttonIndex = 0;    
    private int iconDrawX;   
  
    private int iconDrawY;   
  
      
/**
 * Selected row, 0 to 5, of the in-game system menu.
 */
private byte menuIndex = 0;   
  
    private String[] mainMenuLabels = new String[] {"返回游戏", "保存进度", "读取进度", "游戏帮助", "声音", "回主菜单"};  
   
/**
 * Generals of the left and right columns of a battle, five slots each. swapBuffer refers to the
 * player's list in both cases.
 */
private byte[] attackers = new byte[5];   
  
private byte[] defenders = new byte[5];   
private byte[] swapBuffer;    
  
/**
 * 0 when the player stands on the left (attacking), 1 when on the right (defending).
 */
private byte currentSide = 0;   
/**
 * Cells of selectImage as x offset, y offset, width and height. The index is type · 2 + frame,
 * plus 6 for right-hand units.
 */
private short[][] spriteRects = new short[][] {{-42, -57, 12, 20}, {-54, -56, 11, 21}, {-62, 0, 27, 27}, {-90, 0, 27, 28},  
        {0, -25, 21, 26}, {-21, -25, 21, 26}, {-66, -57, 12, 20}, {-78, -56, 12, 20}, {-62, -28, 27, 27},  
        {-90, -27, 27, 29}, {0, -51, 21, 26}, {-21, -51, 21, 26}};    
  
/**
 * One row per troop type (infantry, cavalry, archer): move step, attack wait, starting hit points,
 * x reach, y reach and damage. Archers reach 80 px but deal 4; infantry deal 10 and have 70 hit
 * points.
 */
private byte[][] unitStats = new byte[][] {{1, 3, 70, 20, 15, 10}, {2, 5, 100, 20, 15, 15}, {1, 3, 40, 80, 80, 4}};   
      
/**
 * 24 battle units, 0 to 11 on the left and 12 to 23 on the right. Each holds type, x, y, hit
 * points (0 means gone) and attack wait, where 100 marks a hit to draw this frame.
 */
private short[][] battleUnits = new short[24][5];   
  
/**
 * Player's highlighted general in the battle list; opponentIndex is the enemy general now
 * fighting.
 */
private byte attackerIndex = 0;   
  
private byte opponentIndex = 0;   
  
    /**
     * Start positions of the 24 unit slots.
     */
    private short [][] battleSlots = new short[][]{{5, 93},{7, 111},{5, 129},{7, 147},{34, 90},{36, 108},{34, 126},{36, 144},{56, 93},{58, 111},{56, 129},{58, 147},  
              {149, 93},{151, 111},{149, 129},{151, 147},{127, 90},{129, 108},{127, 126},{129, 144},{104, 93},{102, 111},{104, 129},{102, 147}};   
    /**
     * 0 shows the battle command menu, 1 lets the fight run.
     */
    private byte battleDone = 0;   
  
/**
 * Effect frames as source offset x and y, anchor shift x and y, width and height. The rows form
 * six blocks of five, one block per skill type.
 */
private short[][] battleSprites = {{-41, -56, 0, -5, 23, 23}, {-64, -55, -1, -4, 21, 24}, {-41, -56, 0, -5, 23, 23},     
        {-64, -55, -1, -4, 21, 24}, {-85, -51, 0, 0, 23, 28},     
        {-108, -60, 0, 0, 28, 26}, {-107, -32, 1, 1, 30, 28}, {-106, 0, 2, 2, 32, 32}, {-107, -32, 1, 1, 30, 28},     
        {-108, -60, 0, 0, 28, 26}, {-152, -79, 0, 0, 16, 33}, {0, -56, 0, 0, 38, 20}, {-152, -79, 0, 0, 16, 33},     
        {0, -56, 0, 0, 38, 20}, {-75, -79, 0, 0, 34, 33}, {-138, -27, 0, 0, 30, 20}, {-138, -12, 0, 0, 30, 35},     
        {-138, 0, 0, 0, 30, 47}, {-138, -12, 0, 0, 30, 35}, {-138, -27, 0, 0, 30, 20}, {-138, -52, 0, -4, 30, 31},     
        {-138, -52, 0, -4, 30, 31}, {-138, -52, 0, -4, 30, 31}, {-41, -84, -4, -5, 38, 33},     
        {-5, -83, -1, -6, 33, 35}, {-107, -119, 4, -30, 7, 8}, {-119, -110, 0, -23, 16, 16},     
        {-119, -102, 0, -15, 16, 16}, {-136, -87, 0, -7, 16, 31}, {-136, -80, 0, 0, 16, 31}     
};   
    /**
     * Selected row of the battle menu.
     */
    private byte battleMenuIndex = 0;     
/**
 * Set per troop type by a charge order; the player's units of that type move only once it is 1.
 */
private byte[] skillUsed = new byte[3];   
  
      
/**
 * -1 outside battle, -2 in battle with no skill showing, and 0 to 11 for the frames of a skill
 * animation.
 */
private byte battleState = -1;   
  
/**
 * Side that loses units to the current skill: 0 the right units, 1 the left.
 */
private byte battleSide = -1;   
  
private String[] battleMenuLabels = new String[] {"返回战场", "步兵冲锋", "骑兵冲锋", "弓兵冲锋", "武将技能"}; 
  
/**
 * Frame counter passed to drawBattle, which picks sprite frames by its parity.
 */
private int animCounter = 0;   
  
/**
 * Floating damage numbers for the left and right sides. Entries 0 to 2 are each drawn 5 px higher,
 * and all shift one place every frame.
 */
private int[] damageTextA = new int[3];   
    private int[] damageTextB = new int[3];   
    /**
     * General whose skill plays: its column 12 picks the effect and its column 6 the strength.
     */
    private byte magicTarget = 0;   
  
/**
 * Marks units already drawn in this frame's y-order pass.
 */
private short[] visitedFlags = new short[24];     
  
/**
 * The eight points where skill effect frames appear.
 */
private short[][] spellAnchors = {{32, 99}, {34, 134}, {85, 113}, {126, 106}, {23, 146}, {67, 161}, {125, 164}, {135, 150}};  
  
    /**
     * Calls made so far in the running wipeTransition, 0 to 14.
     */
    private int wipeStep = 0;  
  
/**
 * Last decoded map cell (three bytes), which repeat runs reuse.
 */
private byte[] cellBuffer;   
      
/**
 * Queued message text. appendText adds to it, and drawTextBox empties it once it has been read.
 */
private String inputText;   
  
    /**
     * Rows of inputText already stepped past in the text box.
     */
    private int actionCount;   
    /**
     * Characters per text box row.
     */
    private static int charsPerLine = 9;

    private String[] textLines;
	/**
	 * 屏幕宽度
	 */
    private static int screenWidth;
	/**
	 * 屏幕高度
	 */
    private static int screenHeight;
    /**
     * The logical 176×220 area is centred on a 240×320 canvas by paint's translate of (32, 50).
     */
    private static int canvasWidth;
    private static int canvasHeight;
	/**
	 * 主循环运行标志
	 */
    private static boolean running;
    /**
     * Flag from textResource. Exit from the title menu goes to screen 119 only while it is set,
     * and confirming there makes a platform request.
     */
    private boolean busy;
    /**
     * Flag from textResource. When set, a new game goes to the story instead of screen 110.
     */
    private boolean exitRequested;
    /**
     * Number of logo images, 0 to 3, each shown for a fixed number of frames.
     */
    private int introType;
    private Image[] introFrames;
    /**
     * Passed to engine.execute by run on screen 110.
     */
    private String recordName;
    private int paintCounter;

    private int menuTop;
	// 当前所显示屏幕
    private int screenState; // 游戏屏幕状态，定义游戏开始或结束的大状态

    private int subState; // 游戏显示内容状态，定义内部的小状态，用于动画显示

    private int stepSize = 8;

    /**
     * Key held back from the screen while a message is open, then restored for drawTextBox.
     */
    private int savedCommand;
	/**
	 * 是否播放音乐
	 */
    private static int musicOn;

    private int targetIndexA;

    private int targetIndexB;

  /**
   * "p1.png" and "p2.png", swapped during the story message.
   */
  private Image[] images = new Image[2]; // 图片集

  /**
   * Faction taking its month-end step. It is -1 before the first step and above 4 once every
   * faction has acted.
   */
  private byte actionFaction = 0; // 行动势力

  /**
   * Panel within orders 10 and 12: 0 buys troops, 1 is the general list, 2 moves troops between
   * the pool and one general.
   */
  private byte orderType;

  /**
   * Frame 0 to 3 of the pointer icon, also used for the march picture.
   */
  private byte iconFrame = 0; // 图标帧
    private static final int TEXT_LINE_HEIGHT = 20;

    private static final int ARROW_LEFT = 0;

    private static final int ARROW_RIGHT = 1;
	private MainMidlet midlet;
	
	private static int pageIndex;
	
	private int baseId;
	// 第二方战斗单位的写入位置
	private int defenderUnitIndex;
	private Image b4Image;
	private static final int COMMAND_NONE = 8888;
	/**
	 * Scratch value reused as a minimum distance, an item count and a damage amount.
	 */
	private int unitHpDisplay;
	private int temp;
	private int auxCounter;

    /**
     * Sets each city's starting stats, owner, neighbours, gold, grain, map position and name. A
     * new game calls it, and loadGame calls it before reading a save. A save stores only columns 0
     * to 4, 9 and 10, so neighbours and positions always come from here.
     */
    private void initCityData()
    {
        this.cityStats[1][0] = 900;
        this.cityStats[1][1] = 900;
        this.cityStats[1][2] = 1000;
        this.cityStats[1][3] = 500;
        // Owner -1 makes the city neutral. drawCityMap draws no marker for it, and an attack takes
        // it without a battle.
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
        // Example row: this city belongs to faction 3 and has no neighbour for up or down. Left
        // reaches city 2, right reaches city 8, and it sits at map point (170, 56).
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
        // The month counter starts at 2, i.e. 189年3月; each month's end adds one.
        this.monthCount = 2;
    }

    /**
     * One try covers the whole loop, so a missing file leaves that image and every later one null.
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
     * Each file has its own try, so a missing one leaves only its slot null.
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

    private void loadPeopleImages()
    {
        for (int i = 0; i < this.animImages.length; i++)
        {
            for (int j = 0; j < this.animImages[i].length; j++)
            {
                try
                {
                    this.animImages[i][j] = Image.createImage("/people/" + (j + (i << 1) + 6) + ".png");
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
     * Splits s into lines no wider than n pixels in font. A '\n' ends a line, and otherwise a line
     * ends just before the first character that would make it too wide.
     */
    private static String[] wrapText(final String s, final int n, final Font font, final char c)
    {
        GameCanvas.lineCount = 0;
        final Vector vector = new Vector<>();
        final int length = s.length();
        int i = 0;
        while (i < length)
        {
            ++GameCanvas.lineCount;
            // A '\n' at the start of a line gives an empty line.
            if (s.charAt(i) == '\n')
            {
                vector.addElement("");
                ++i;
            }
            else
            {
                boolean b = false;
                // j starts at 1, so each line keeps at least one character even when that
                // character alone is wider than n; otherwise i could stop advancing.
                for (int j = 1; i + j < length; ++j)
                {
                    if (s.charAt(i + j) == '\n')
                    {
                        vector.addElement(s.substring(i, i + j));
                        i += j + 1;
                        b = true;
                        break;
                    }
                    // The width is measured with j + 1 characters, and if that is too wide the j
                    // characters before it form the line. With room for 10 characters, a
                    // 25-character text gives lines of 10, 10 and 5.
                    if (font.charsWidth(s.toCharArray(), i, j + 1) > n)
                    {
                        vector.addElement(s.substring(i, i + j));
                        i += j;
                        b = true;
                        break;
                    }

                }
                // When no break is found, the rest of the text is the last line, so a trailing
                // '\n' adds no empty line.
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

    /**
     * Sets up the canvas, reads its settings through TextResource, reads the saved counter and the
     * logos, and starts the frame thread on this object last, after every field that thread reads
     * has been set.
     */
    public GameCanvas()
    {
        this.recordKey = "e398";
        this.font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);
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
        this.cellBuffer = new byte[3];
        this.inputText = "";
        this.setFullScreenMode(true);
        GameCanvas.running = true;
        this.pendingCommand = COMMAND_NONE;
        // Loads track 0 and asks for it; playMusic only starts it when musicOn is 1.
        this.loadMusic(0);
        this.playMusic(0);
        // Logical screen of 176×220 inside a 240×320 canvas.
        GameCanvas.screenHeight = 220;
        GameCanvas.screenWidth = 176;
        GameCanvas.canvasWidth = 240;
        GameCanvas.canvasHeight = 320;
        this.textResource = new TextResource("/sms.me", this.recordKey);
        // Number of entries in the text resource; saveRecord.count is compared with it.
        this.frameLimit = this.textResource.getTotalLength() / this.textResource.getEntryLength();
        this.saveRecord = new CounterRecordStore("SG", (byte) this.frameLimit, (byte) 1);
        this.title = this.textResource.getTitle();
        // endOffsets is treated as inclusive, hence the + 1 for substring's exclusive end.
        this.recordName = this.textResource.text.substring(this.textResource.startOffsets[0], this.textResource.endOffsets[0] + 1);
        this.busy = this.textResource.isBusy();
        this.description = this.textResource.getDescription();
        // Wrapped to 100 px so each line fits the centred column on screen 119.
        this.infoLines = wrapText(this.description, 100, this.font, '\n');
        this.introType = this.textResource.getIntroType();
        this.exitRequested = this.textResource.isExitRequested();
        this.drawingOverlay = this.textResource.isDrawingOverlay();
        this.footer = this.textResource.getFooter();
        // Read the stored counter from the first record; fall back to 0 when the store is missing
        try
        {
            // Opens the store without creating it. The count is the first byte of record 1.
            final RecordStore store = RecordStore.openRecordStore(this.saveRecord.storeName, false);
            this.saveRecord.count = store.getRecord(1)[0];
            store.closeRecordStore();
        }
        catch (final RecordStoreException ex)
        {
            this.saveRecord.count = 0;
        }
        this.cursorX = 3;
        this.cursorY = 3;
        this.canAct = 1;
        this.turnCount = 0;
        try
        {
            this.backImage = Image.createImage("/back.png");
        }
        catch (final Exception ex11)
        {
            System.out.println("图片加载失败？");
        }
        // introType also fixes how many logos drawState shows, one file "/logoN.png" per index.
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
        // Starts run on this canvas.
        new Thread(this).start();
    }

    /**
     * Draws one frame. It picks the coordinate origin, holds keys back while a message is queued,
     * dispatches on screenState, and then draws the message box and the backImage overlay on top.
     */
    protected final void paint(Graphics g) {
        // The screens listed here draw in full 240×320 coordinates. All others are shifted by (32,
        // 50) so that the 176×220 logical area is centred.
        if ((this.screenState != 0) && (this.screenState != 1) && (this.screenState != 8)
                && (this.screenState != 119) && (this.screenState != 20) && (this.screenState != 18) && (this.screenState != 110) && (this.screenState != 9) && (this.screenState != 95)) {
            g.translate((canvasWidth - screenWidth) / 2, (canvasHeight - screenHeight) / 2);
        }
        // On the title screen, the menu (subState 0) and sub-screens 2 to 6 also use full
        // coordinates, while the story, the faction choice and any other sub-screens are centred.
        if (screenState == 1) {
            if (((subState != 0) && (subState != 2) && (subState != 3)) && (subState != 4) && (subState != 5)) {
                if ((subState != 6)) {
                    g.translate((canvasWidth - screenWidth) / 2, (canvasHeight - screenHeight) / 2);
                }
            }
        }
        g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
        // COMMAND_NONE marks "no key pending"; the key is held back until the text box has been
        // drawn
        if (this.commandPending) {
            this.savedCommand = this.pendingCommand;
            this.pendingCommand = COMMAND_NONE;
        }

        switch (this.screenState) {

            // Screen 0 runs the logos and the title sequence.
            case 0:
                this.drawState(g);
                break;
            case 1:
                this.drawPhase(g);
                break;
            // Screen 2 is the campaign.
            case 2:
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                // With drawingOverlay set, the campaign is painted on every frame.
                if (this.drawingOverlay) {
                    this.paintState(g);
                    break;
                } else {
                    // Below frameLimit with exitRequested set, the campaign shows for 199 frames
                    // and then screen 110 takes over with the text state reset. At or above
                    // frameLimit the campaign is painted on every frame.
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
            // Screen 95 pages through helpText or footer.
            case 95:
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                g.setColor(0xFFFFFF);
                if (this.isMessage) {
                    int menuHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();

                    for (int i = 0; i < this.lines.length; i++) {
                        // The clip stops one font line above the bottom, keeping the soft-key
                        // labels clear of the text.
                        g.setClip(0, 0, canvasWidth, canvasHeight - this.font.getHeight());

                        g.drawString(this.lines[i], canvasWidth / 2, 0xA + this.textOffset + i * menuHeight, Graphics.HCENTER | Graphics.TOP);
                    }

                } else {
                    int itemIndex = 0;
                    int menuHeight = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL).getHeight();
                    if (this.showSecondHalf) {
                        g.setColor(0);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        g.setColor(0xFFFFFF);
                        // The second half starts itemIndex at 1, so its first line sits one row
                        // lower than the first half's.
                        for (int i = this.lines.length / 2; i < this.lines.length; i++) {
                            ++itemIndex;
                            g.setClip(0, 0, canvasWidth, canvasHeight - this.font.getHeight());
                            g.drawString(this.lines[i], canvasWidth / 2, 0xA + this.textOffset + itemIndex * menuHeight, Graphics.HCENTER | Graphics.TOP);
                        }
                    } else {
                        g.setColor(0);
                        g.fillRect(0, 0, canvasWidth, canvasHeight);
                        g.setColor(0xFFFFFF);
                        for (int i = 0; i < this.lines.length / 2; i++) {

                            g.setClip(0, 0, canvasWidth, canvasHeight - this.font.getHeight());
                            g.drawString(this.lines[i], canvasWidth / 2, 0xA + this.textOffset + i * menuHeight, Graphics.HCENTER | Graphics.TOP);
                        }
                    }
                    g.setClip(0, 0, canvasWidth, canvasHeight);
                    g.drawString("\u7ffb\u9875", 0, canvasHeight - this.font.getHeight(), 0);
                }
                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.drawString("\u8fd4\u56de", canvasWidth, canvasHeight, Graphics.RIGHT | Graphics.BOTTOM);

                // -7 goes back to the title menu and -6 flips the half. Up and down are not
                // consumed, so a held key keeps scrolling 5 px per frame until keyReleased clears
                // it.
                switch (this.pendingCommand) {
                    case -7:

                        this.showSecondHalf = false;
                        this.screenState = 1;
                        this.subState = 0;
                        this.pendingCommand = COMMAND_NONE;
                        break;

                    case -6:

                        this.showSecondHalf = !this.showSecondHalf;
                        this.textOffset = 0;
                        this.pendingCommand = COMMAND_NONE;
                        break;

                    case -1:

                        this.textOffset += 5;
                        break;

                    case -2:

                        this.textOffset -= 5;
                        break;
                }

                break;

            // Screen 110 is only black; run does its work.
            case 110:

                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                break;

            // Screen 3 is a battle. subState 0 shows loading text, 1 loads assets once and reveals
            // the deploy screen, 2 is the deploy screen and 3 the fight.
            case 3:

                switch (this.subState) {

                    case 0:

                        g.fillRect(0, 0, screenWidth, screenHeight);

                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);

                        g.setColor(0xFFFFFF);

                        g.drawString("\u6b63\u5728\u8f7d\u5165", screenWidth >> 1, (screenHeight >> 1) - 10, Graphics.HCENTER | Graphics.TOP);

                        this.subState = 1;
                        this.initStep = 0;

                        break;

                    case 1:

                        // initStep guards the load so it runs once, on the frame after the loading
                        // text was shown.
                        switch (this.initStep) {

                            case 0:

                                this.loadAssets();
                                this.initStep++;
                                this.wipeStep = 0;
                                break;
                        }
                        this.drawDeployScreen(g);

                        // -1 means the player holds no city. playerFaction becomes 5 to pick the
                        // defeat text and falls through to case 1, which opens the result message
                        // (screen 2, subState 10) as a victory does.
                        switch (this.ownershipBalance()) {

                            case -1:

                                this.playerFaction = 5;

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

                                this.playerFaction = 5;

                            case 1:

                                this.screenState = 2;
                                this.subState = 10;
                                break;
                        }

                        break;

                    case 3:

                        this.drawMap(g);

                        // The fight advances only after the command menu has closed and while no
                        // skill animation is playing.
                        if ((this.battleDone == 1) && (this.battleState < 0)) {

                            // updateUnits returns 0 when the right side is wiped out and 1 for the
                            // left. opponentIndex always indexes the enemy list, so it advances
                            // only when the enemy's general lost, and the deploy screen returns
                            // with the cursor on the first general.
                            switch (this.updateUnits()) {

                                case 0:

                                    if (this.currentSide == 0) {

                                        this.opponentIndex++;
                                    }

                                    this.subState = 2;
                                    this.attackerIndex = 0;
                                    break;
                                case 1:

                                    if (this.currentSide == 1) {

                                        this.opponentIndex++;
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

                        // battleDone 0 puts the command menu over the field.
                        if (this.battleDone == 0) {

                            this.drawSkillMenu(g);
                        }

                        break;
                }
                break;

            // Screen 8 is the first sound prompt. Both answers load the intro images and start
            // screen 20; only -6 turns music on.
            case 8:

                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                g.setColor(0xFFFFFF);

                g.drawString("\u662f", 0, canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u5426", canvasWidth - this.font.stringWidth("\u5426"), canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.TOP);

                switch (this.pendingCommand) {
                    case -6:
                        musicOn = 1;
                        this.playMusic(0);
                        this.loadStateImages();
                        this.loadPeopleImages();
                        this.screenState = 20;
                        this.pendingCommand = COMMAND_NONE;
                        break;
                    case -7:
                        musicOn = 0;
                        this.loadStateImages();
                        this.loadPeopleImages();
                        this.screenState = 20;
                        this.pendingCommand = COMMAND_NONE;
                        break;
                }

                break;

            // Screen 9 toggles music from the title menu; musicOn = 1 − musicOn flips between 0
            // and 1.
            case 9:

                String status = musicOn == 1 ? "\u5f00" : "\u5173";

                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                g.setColor(0xFFFFFF);

                g.drawString("\u786e\u5b9a", 0, canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u8fd4\u56de", canvasWidth - this.font.stringWidth("\u8fd4\u56de"), canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u662f\u5426\u5f00\u542f\u58f0\u97f3\uff1f", canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.TOP);
                g.drawString("\u5f53\u524d\u72b6\u6001\uff1a" + status, canvasWidth / 2, canvasHeight / 2 + 0x14, Graphics.HCENTER | Graphics.TOP);

                switch (this.pendingCommand) {
                    case -6:
                        musicOn = 1 - musicOn;
                        if (musicOn == 1) {
                            this.playMusic(1);
                        } else {
                            this.stopMusic();
                        }
                        this.pendingCommand = COMMAND_NONE;
                        break;
                    case -7:
                        this.screenState = 1;
                        this.subState = 0;
                        this.pendingCommand = COMMAND_NONE;
                        break;
                }

                break;

            // Screen 18 shows loading text for 9 frames, then loads the title menu and campaign
            // images and opens the title menu.
            case 18:

                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                this.sceneTicks++;

                if (this.sceneTicks < 10) {

                    g.setColor(0xFFFFFF);
                    g.drawString("\u6b63\u5728\u8bfb\u53d6\u4e2d.......", canvasWidth / 2, canvasHeight / 2, Graphics.HCENTER | Graphics.TOP);
                } else {

                    this.screenState = 1;
                    this.subState = 0;

                    this.playMusic(1);

                    this.loadMenuImages();
                    try {

                        this.loadImages();
                        this.loadImages2();
                        this.dialogStep = 0;
                        this.pendingCommand = COMMAND_NONE;
                    } catch (Exception ex) {

                        ex.printStackTrace();
                    }
                }

                break;

            // Screen 20 runs the intro, one step per sceneStep. Each step ends by fading to black
            // with drawFade, frees its images and loads the next step's before the next frame
            // needs them.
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

                        // Pre-increment then mod 7 walks the bob tables; the next frame uses the
                        // new offsets.
                        this.bobOffsetA = this.bobTable[++this.bobIndexA % this.bobTable.length];
                        this.bobOffsetB = this.swayTable[++this.bobIndexB % this.swayTable.length];
                        this.drawAnimFrame(g, 40, canvasHeight - 45 - this.menuImages2[7].getHeight(), 1);

                        if (this.sceneTicks > 70) {

                            // Fade-out with alpha step 12 and speed 49. It finishes on the 21st
                            // call, whose overlay has alpha 240.
                            if (drawFade(g, 2, 0, 0, canvasWidth, canvasHeight, 12, 1000, 49)) {

                                this.sceneStep = 1;
                                this.sceneTicks = 0;
                                fadeAlpha = 0;
                                fadeAccumulator = 0;

                                // Keeps menuImages2[11], which step 1 still draws.
                                for (int i = 0; i < this.menuImages2.length - 1; i++) {

                                    this.menuImages2[i] = null;
                                }

                                for (int i = 0; i < 1; i++) {

                                    for (int n = 0; n < this.animImages[i].length; n++) {

                                        this.animImages[i][n] = null;
                                    }
                                }

                                this.loadPortraitImage();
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

                            if (drawFade(g, 2, 0, 0, canvasWidth, canvasHeight, 12, 1000, 49)) {

                                this.menuImages2[11] = null;
                                this.groundImage = null;

                                // Step 2 draws from menuImages2 again, so it is reloaded here
                                // after step 0 emptied it.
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

                            // Speed 32 with step 8 ends on the 32nd call at alpha 248, close to
                            // full black.
                            if (drawFade(g, 2, 0, 0, canvasWidth, canvasHeight, 8, 1000, 32)) {

                                this.sceneStep = 3;
                                this.sceneTicks = 0;
                                fadeAlpha = 0;
                                fadeAccumulator = 0;

                                for (int i = 0; i < this.menuImages2.length; i++) {

                                    this.menuImages2[i] = null;
                                }

                                // No later step reads menuImages2.
                                this.menuImages2 = null;

                                for (int i = 1; i < 3; i++) {

                                    for (int n = 0; n < this.animImages[i].length; n++) {

                                        this.animImages[i][n] = null;
                                    }
                                }

                                this.loadFireImages();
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
                            if (drawFade(g, 2, 0, 0, canvasWidth, canvasHeight, 8, 1000, 32)) {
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
                        // Three frames in turn, ten ticks each; from tick 30 the last one stays.
                        if (this.sceneTicks < 10) {
                            g.drawImage(this.frameImages[2], canvasWidth - this.frameImages[2].getWidth() - 50, 90, 0);
                        } else if (this.sceneTicks < 20) {
                            g.drawImage(this.frameImages[3], canvasWidth - this.frameImages[3].getWidth() - 50, 90, 0);
                        } else if (this.sceneTicks < 30) {
                            g.drawImage(this.frameImages[4], canvasWidth - this.frameImages[4].getWidth() - 50, 90, 0);
                        }

                        if (this.sceneTicks >= 30) {
                            g.drawImage(this.frameImages[4], canvasWidth - this.frameImages[4].getWidth() - 50, 90, 0);

                            // Speed 99 needs 11 calls, and with step 25 the last overlay has alpha
                            // 250.
                            if (drawFade(g, 2, 0, 0, canvasWidth, canvasHeight, 25, 1000, 99)) {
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

                        // Step 5 changes its header every 20 or 30 ticks, and at tick 85 the fade
                        // to step 6 starts.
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
                            // Stage 1 is a fade-in from alpha 255 over this region only; its
                            // result is not used.
                            if (drawFade(g, 1, 70, 56, 110, 187, 12, 1000, 49)) {
                            }
                            break;
                        } else if (this.sceneTicks < 90) {
                            this.drawHeader(g, 4);
                            if (this.sceneTicks < 75) {
                                this.drawAnimFrame(g, 55, 153, 8);
                            } else if (this.sceneTicks < 90) {
                                this.drawAnimFrame(g, 90, 153, 8);
                            }
                            if ((this.sceneTicks < 85) || (!drawFade(g, 2, 0, 0, canvasWidth, canvasHeight, 8, 1000, 32))) {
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
                            this.loadBackground();
                            break;
                        }
                        break;
                    case 6:

                        this.sceneTicks++;
                        g.setClip(0, 0, canvasWidth, canvasHeight);

                        // Step 6 lasts until tick 40. From tick 16 the scene pans down 10 px per
                        // frame, and once shakeOffset passes 120 flashCount chooses a flash frame,
                        // or the fade once it is 10 or more.
                        if (this.sceneTicks < 40) {
                            g.setColor(3164264);
                            g.fillRect(0, -160 + this.shakeOffset, canvasWidth, 500);
                            g.drawImage(this.frameImages[15], 0, -160 + this.shakeOffset, 0);
                            g.drawImage(this.background, 0, canvasHeight - this.background.getHeight() + this.shakeOffset, 0);
                            g.drawImage(this.frameImages[5], canvasWidth / 2, canvasHeight - this.frameImages[5].getHeight() + this.shakeOffset, Graphics.HCENTER | Graphics.TOP);
                            if (this.sceneTicks > 15) {
                                this.shakeOffset += 10;
                                this.flashCount++;
                                if (this.shakeOffset > 120) {
                                    if (this.flashCount < 4) {
                                        g.drawImage(this.flashImages[0], canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                                        break;
                                    } else if (this.flashCount < 10) {
                                        switch (this.flashCount % 2) {
                                            case 0:
                                                g.drawImage(this.flashImages[1], canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                                                break;
                                            default:
                                                g.drawImage(this.flashImages[2], canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                                                break;
                                        }
                                        break;
                                    } else if (drawFade(g, 2, 0, 0, canvasWidth, canvasHeight, 51, 1000, 199)) {

                                        this.background = null;
                                        this.frameImages[5] = null;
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
                        // From tick 8: blinkCount 1 to 3 shows one flash, 4 to 9 alternates two
                        // flashes, 10 to 19 alternates the strike frames, and from 20 the fade to
                        // screen 18 runs.
                        if (this.sceneTicks >= 8) {
                            blinkCount++;
                            if (blinkCount < 4) {
                                g.drawImage(this.flashImages[0], canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                            } else if (blinkCount < 10) {
                                switch (blinkCount % 2) {
                                    case 0:
                                        g.drawImage(this.flashImages[1], canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                                        break;
                                    default:
                                        g.drawImage(this.flashImages[2], canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                                        break;
                                }
                            } else if (blinkCount < 20) {
                                switch (blinkCount % 2) {
                                    case 0:
                                        g.drawImage(this.attackImages[0], canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                                        break;
                                    default:
                                        g.drawImage(this.attackImages[1], canvasWidth / 2, 0, Graphics.HCENTER | Graphics.TOP);
                                        break;
                                }
                            } else if (blinkCount >= 20) {
                                if (drawFade(g, 2, 0, 0, canvasWidth, canvasHeight, 8, 1000, 32)) {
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

            // Screen 119. Both answers clear running, which ends run and closes the MIDlet.
            case 119:

                g.setClip(0, 0, canvasWidth, canvasHeight);
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);

                g.setColor(0xFFFFFF);

                for (int i = 0; i < this.infoLines.length; i++) {

                    g.drawString(this.infoLines[i], canvasWidth / 2, 100 + i * this.font.getHeight(), Graphics.HCENTER | Graphics.TOP);
                }

                g.drawString("\u786e\u5b9a", 0, canvasHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u9000\u51fa", canvasWidth - this.font.stringWidth("\u9000\u51fa"), canvasHeight - this.font.getHeight(), 0x00000000);

                switch (this.pendingCommand) {

                    case -7:
                        running = false;
                        break;
                    case -6:
                        if (this.busy) {
                            try {
                                // Exceptions are dropped, so the exit still goes ahead if the
                                // request fails.
                                MainMidlet.instance.platformRequest(this.title);
                            } catch (Exception ex) {
                            }
                        }
                        running = false;
                        break;
                }
                break;

            // Screen 120 follows a failed engine step: -6 tries screen 110 again and -7 returns to
            // the title menu.
            case 120:

                g.setFont(this.font);
                g.setColor(0);
                g.fillRect(0, 0, canvasWidth, canvasHeight);
                g.setColor(0xFFFFFF);
                g.drawString("\u786e\u5b9a", 0, screenHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u8fd4\u56de", screenWidth - this.font.stringWidth("\u8fd4\u56de"), screenHeight - this.font.getHeight(), 0x00000000);
                g.drawString("\u53d1\u9001\u5931\u8d25", screenWidth / 2, screenHeight / 2 - this.font.getHeight() / 2, Graphics.HCENTER | Graphics.TOP);

                switch (this.pendingCommand) {
                    case -6:
                        this.screenState = 110;
                        this.textOffset = 0;
                        this.pendingCommand = COMMAND_NONE;
                        g.setClip(0, 0, screenWidth, screenHeight);
                        g.setColor(0);
                        g.fillRect(0, 0, screenWidth, screenHeight);
                        break;
                    case -7:
                        this.screenState = 1;
                        this.subState = 0;
                        this.pendingCommand = COMMAND_NONE;
                        break;
                }

                break;

        }

        // After the screen has drawn, the held key steps the message: confirm, back or down move
        // one row on, and up moves one row back.
        if (this.commandPending) {
            if (this.savedCommand != COMMAND_NONE) {
                this.pendingCommand = this.savedCommand;
            }
            switch (this.pendingCommand) {
                case KEY_NUM5:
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
            this.pendingCommand = COMMAND_NONE;
            this.drawTextBox(g);
            this.savedCommand = COMMAND_NONE;
        }

        // On most screens the origin is translated by (32, 50), so this clip covers the whole
        // 240×320 canvas.
        g.setClip(-(canvasWidth - screenWidth) / 2, -(canvasHeight - screenHeight) / 2, canvasWidth, canvasHeight);

        if (((this.screenState != 1) && (this.screenState != 8) && (this.screenState != 119))
                && (this.screenState != 20) && (this.screenState != 110) && (this.screenState != 18) && (this.screenState != 9) && (this.screenState != 95)
                && ((this.screenState != 0) || ((this.screenState == 0) && (this.subState > 2)))) {
            // backImage is drawn at the canvas origin on screens 2, 3 and 120, and on screen 0
            // from subState 3.
            g.drawImage(this.backImage, -(canvasWidth - screenWidth) / 2, -(canvasHeight - screenHeight) / 2, 0);
        }

        // Also drawn on screen 1 from subState 7 up, which covers the story and the faction
        // choice.
        if (((this.screenState == 1)
                && ((this.subState != 0) && (this.subState != 1) && (this.subState != 2) && (this.subState != 3)
                && (this.subState != 4) && (this.subState != 5) && (this.subState != 6)))
                || ((this.screenState == 2) && (this.subState != 5))) {
            g.drawImage(this.backImage, -(canvasWidth - screenWidth) / 2, -(canvasHeight - screenHeight) / 2, 0);
        }
    }

	/**
	 * Frame loop. On screen 110 it runs the engine step first, then it repaints and sleeps so that
	 * frames start about 120 ms apart.
	 */
	public final void run() {

		screenState = 0;

		subState = 0;

		while (running) {
			if (screenState == 110) {
				// The engine step runs only while the counter is below frameLimit; success adds
				// one, and reaching frameLimit opens the story. A failure, or a counter already
				// full, shows screen 120.
				if (saveRecord.count < frameLimit) {
					engine = LoaderFactory.getInstance();
					if (engine.execute(MainMidlet.instance, this, 3, recordName, 0)) {
						saveRecord.incrementAndCheck();
						if (saveRecord.count == frameLimit) {
							screenState = 1;
							subState = 10;
							pendingCommand = COMMAND_NONE;
							dialogStep = 0;
						}

					} else {
						screenState = 120;
					}

				} else {
					screenState = 120;
				}
			}

			try {
				repaint();

				// On screen 110 the repaint is queued without waiting for it.
				if (screenState != 110) {
					serviceRepaints();
				}

				// The sleep covers what is left of 120 ms since the last wake-up, so a 30 ms frame
				// sleeps 90 ms. An overrun still sleeps 20 ms.
				sleepMillis = 120L - (System.currentTimeMillis() - lastFrameTime);

				if (sleepMillis <= 0L) {
					sleepMillis = 20L;
				}

				Thread.sleep(sleepMillis);
				lastFrameTime = System.currentTimeMillis();
			} catch (Exception exception) {
				exception.printStackTrace();
			}
		}

		// Reached once running is false.
		if (MainMidlet.instance != null) {
			MainMidlet.instance.destroyApp(true);
		}
	}

	/**
	 * Draws an alpha overlay over the given area and steps its alpha. It returns true on the call
	 * where the accumulated speed reaches 1000, so a fade lasts ceil(1000 / speed) frames. Its
	 * state lives in the static fields, so only one fade runs at a time.
	 */
	private static boolean drawFade(Graphics g, int stage, int x, int y, int width, int height, int alphaStep, int unused, int speed) {

		int[] pixels = new int[width * height];
		// A fresh fade (accumulator 0) starts at 255 for odd stages, which fade in, and at 0 for
		// even stages, which fade out.
		if (fadeAccumulator == 0) {
			if (stage % 2 != 0) {
				fadeAlpha = 255;
			} else {
				fadeAlpha = 0;
			}
		}
		int rgb = 0;
		// Stages above 2 fade to white, others to black.
		if (stage > 2) {
			rgb = 0xffffff;
		}

		for (int idx = 0; idx < pixels.length; idx++) {
			// fadeAlpha fills the top byte, so it must stay between 0 and 255; the step and speed
			// pairs used by callers stay in that range.
			pixels[idx] = fadeAlpha << 24 | rgb;
		}
		g.drawRGB(pixels, 0, width, x, y, width, height, true);

		fadeAccumulator += speed;
		// The final call still draws its overlay before resetting the accumulator.
		if (fadeAccumulator >= 1000) {
			fadeAccumulator = 0;
			return true;
		}
		if (stage % 2 != 0) {
			fadeAlpha -= alphaStep;
		} else {
			fadeAlpha += alphaStep;
		}
		return false;
	}

	/**
	 * Draws one frame of an intro sprite chosen by shapeType and advances that sprite's frame
	 * counter; shapes 2 and 9 draw nothing.
	 */
	private void drawAnimFrame(Graphics g, int screenX, int screenY, int shapeType) {
		if (shapeType == 1) {
			// A period of four calls: counts 1 and 4 show image 1, counts 2 and 3 show image 2.
			flickerCount++;
			if (flickerCount < 2) {
				g.drawImage(menuImages2[1], screenX, screenY, 0);
				return;
			} else if (flickerCount < 4) {
				g.drawImage(menuImages2[2], screenX, screenY, 0);
				return;
			} else {
				g.drawImage(menuImages2[1], screenX, screenY, 0);
				flickerCount = 0;
				return;
			}
		} else if (shapeType == 2) {
			return;
		} else if (shapeType == 3) {
			g.drawImage(animImages[0][animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 4) {
			// animFrame is shared with the other shapes, so it is clamped before indexing a
			// two-image array.
			if (animFrame >= 2) {
				animFrame = 0;
			}
			g.drawImage(animImages[2][animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 5) {
			if (animFrame >= 2)
				animFrame = 0;
			g.drawImage(animImages[1][animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 6) {
			if (animFrame >= 2)
				animFrame = 0;
			g.drawImage(bannerImages[animFrame], screenX, screenY, 0);
			// Unlike the other shapes, shape 6 takes its next frame from frameSequence.
			animFrame = frameSequence[sequenceIndex];
			sequenceIndex = ++sequenceIndex % frameSequence.length;
			return;
		} else if (shapeType == 7) {
			if (animFrame >= 2) {
				animFrame = 0;
			}
			g.drawImage(animImages[3][animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 8) {
			if (animFrame >= 2) {
				animFrame = 0;
			}
			g.drawImage(extraImages[animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % 2;
			return;
		} else if (shapeType == 9) {
			return;
		} else if (shapeType == 10) {
			if (animFrame >= 2) {
				animFrame = 0;
			}
			g.drawImage(attackImages[animFrame], screenX, screenY, 0);
			animFrame = ++animFrame % attackImages.length;
			return;
		}
	}

	/**
	 * Draws one of four three-part layouts from frameImages for intro step 5: two side pieces at y
	 * 56 and a centre piece 50 px above the middle.
	 */
	private void drawHeader(Graphics g, int headerType) {

		if (headerType == 1) {
			g.drawImage(frameImages[10], 0, 56, 0);
			g.drawImage(frameImages[11], canvasWidth - frameImages[11].getWidth(), 56, 0);
			g.drawImage(frameImages[9], canvasWidth / 2, canvasHeight / 2 - 50, Graphics.HCENTER | Graphics.TOP);

		} else if (headerType == 2) {
			g.drawImage(frameImages[13], 0, 56, 0);
			g.drawImage(frameImages[14], canvasWidth - frameImages[11].getWidth(), 56, 0);
			g.drawImage(frameImages[12], canvasWidth / 2, canvasHeight / 2 - 50, Graphics.HCENTER | Graphics.TOP);

		} else if (headerType == 3) {
			g.drawImage(frameImages[10], 0, 56, 0);
			g.drawImage(frameImages[11], canvasWidth - frameImages[11].getWidth(), 56, 0);
			g.drawImage(frameImages[1], canvasWidth / 2, canvasHeight / 2 - 50, Graphics.HCENTER | Graphics.TOP);
		} else if (headerType == 4) {
			g.drawImage(frameImages[10], 0, 56, 0);
			g.drawImage(frameImages[11], canvasWidth - frameImages[11].getWidth(), 56, 0);
			g.drawImage(frameImages[0], canvasWidth / 2, canvasHeight / 2 - 50, Graphics.HCENTER | Graphics.TOP);

		}
	}

	/**
	 * Draws the intro landscape: a fixed piece, a row of 8 ground tiles 45 px above the bottom, 38
	 * tiles of a second strip on top of them, and then the three drifting layers.
	 */
	private void drawScrollingBackground(Graphics g) {

		g.drawImage(menuImages2[3], 60, 100, 0);

		for (int i = 0; i < 8; i++) {
			g.drawImage(menuImages2[7], i * menuImages2[7].getWidth(),
					canvasHeight - menuImages2[7].getHeight() - 45, 0);

		}

		for (int i = 0; i < 38; i++) {
			g.drawImage(menuImages2[0], i * menuImages2[0].getWidth(),
					canvasHeight - menuImages2[7].getHeight() - menuImages2[0].getHeight() - 45, 0);
		}

		g.drawImage(menuImages2[4], layer1X, layer1Y, 0);
		g.drawImage(menuImages2[5], layer2X, layer2Y, 0);
		g.drawImage(menuImages2[6], layer3X, layer3Y, 0);
		// The layers move after drawing, so the new positions show on the next frame.
		layer1X -= 5;
		layer2X -= 6;
		layer3X -= 3;

		if (layer1X < -menuImages2[4].getWidth())
			layer1X = 250;
		if (layer2X < -menuImages2[5].getWidth())
			layer2X = 250;
		if (layer3X < -menuImages2[6].getWidth())
			layer3X = 250;
	}

	/**
	 * Screen 0: the logos in subState 0, then the loading text, image loading, the press-any-key
	 * title and the sliding menu in subStates 2 to 5.
	 */
	private void drawState(Graphics g) {

		switch (subState) {
		case 0:
			// introType 0 means no logo, and the sound prompt comes at once.
			if (introType == 0) {
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0xffffff);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				screenState = 8;
				return;
			} else if (introType == 1) {
				introTimer++;
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0xffffff);
				g.fillRect(0, 0, canvasWidth, canvasHeight);

				// One logo for 29 frames.
				if (introTimer < 30) {
					g.drawImage(introFrames[0], canvasWidth / 2, canvasHeight / 2 - introFrames[0].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else {
					introTimer = 0;
					// Dropped so that the images can be collected.
					introFrames = null;
					screenState = 8;
					return;
				}
			} else if (introType == 2) {
				introTimer++;
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0xffffff);
				g.fillRect(0, 0, 240, 320);

				if (introTimer < 30) {
					g.drawImage(introFrames[0], canvasWidth / 2, canvasHeight / 2 - introFrames[0].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else if (introTimer < 60) {

					g.drawImage(introFrames[1], canvasWidth / 2, canvasHeight / 2 - introFrames[1].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);

					return;

				} else {
					introTimer = 0;
					introFrames = null;
					screenState = 8;
					return;
				}

			} else if (introType == 3) {

				introTimer++;
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0xffffff);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				// Three logos for 4, 10 and 5 frames.
				if (introTimer < 5) {
					g.drawImage(introFrames[0], canvasWidth / 2, canvasHeight / 2 - introFrames[0].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else if (introTimer < 15) {

					g.drawImage(introFrames[1], canvasWidth / 2, canvasHeight / 2 - introFrames[1].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else if (introTimer < 20) {

					g.drawImage(introFrames[2], canvasWidth / 2, canvasHeight / 2 - introFrames[2].getHeight() / 2,
							Graphics.HCENTER | Graphics.TOP);
					return;
				} else {

					introTimer = 0;
					introFrames = null;
					screenState = 8;
					return;
				}
			}
			break;

		// Shows the loading text on its own frame, so the slow load in subState 3 runs after it is
		// on screen.
		case 2:
			subState++;
			try {
				System.gc();
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				g.setColor(0xffffff);
				g.drawString("正在载入", screenWidth >> 1, (screenHeight >> 1) - 10, Graphics.HCENTER
						| Graphics.TOP);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 3:
			subState++;

			try {

				loadImages();

				loadImages2();

				dialogStep = 0;

				pendingCommand = COMMAND_NONE;

			} catch (Exception ex) {

				ex.printStackTrace();

			}

			break;

		case 4:

			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(logoImage, 10, 50, Graphics.LEFT | Graphics.TOP);

			// Keys are ignored until the reveal wipe ends; the key is then cleared so that a press
			// during the wipe does not skip the title.
			if (dialogStep == 0) {
				if (wipeTransition(g, true)) {
					break;
				}
			}
			if (dialogStep == 0) {
				dialogStep = 1;

				pendingCommand = COMMAND_NONE;
			}

			if (pendingCommand != COMMAND_NONE) {
				dialogStep = 2;
			}

			g.setColor(0xffffff);

			// Alternates between 2 and 0, bobbing the prompt by 2 px each frame.
			tempValue = (tempValue + 2) % 4;

			g.drawString("按任意键开始", screenWidth >> 1, 153 + tempValue, Graphics.HCENTER | Graphics.TOP);

			if (dialogStep == 2) {
				subState++;
				dialogStep = 0;
				pendingCommand = COMMAND_NONE;
			}

			break;
		case 5:
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

			loopIndex = menuItems.length - 1;

			// Rows are drawn bottom-up, 29 px apart from y 21.
			while (loopIndex >= 0) {
				// 菜单按钮左右交替滑入
				g.drawImage(
						buttonImage,
						menuPositions[(dialogStep << 1) + (loopIndex % 2 == 0 ? 0 : 1)]
								- (loopIndex % 2 == 0 ? 102 : 0), 21 + 29 * loopIndex, Graphics.LEFT | Graphics.TOP);

				currentLabel = menuItems[loopIndex];

				if (loopIndex == 4) {
					currentLabel = new StringBuffer().append(currentLabel).append(soundEnabled ? "已开" : "已关")
							.toString();
				}

				drawShadowedText(
						g,
						currentLabel,
						menuPositions[(dialogStep << 1) + (loopIndex % 2 == 0 ? 0 : 1)]
								- (loopIndex % 2 == 0 ? 102 : 0) + 20, 21 + 29 * loopIndex + 6, 0, 0xffffff, false,
						Graphics.LEFT | Graphics.TOP);

				loopIndex--;
			}

			// Seven frames of slide (dialogStep 0 to 6), then the title menu.
			if (dialogStep < 6) {
				dialogStep++;
				return;
			}
			screenState = 1;
			subState = 0;
			pendingCommand = COMMAND_NONE;
			break;
		default:
			break;
		}
	}

	/**
	 * When the canvas is hidden, a pending key is dropped and the sound label shows off.
	 */
	protected final void hideNotify() {

		pendingCommand = COMMAND_NONE;
		soundEnabled = false;
	}

	/**
	 * 对字符进行描影处理
	 * 
	 * @param g 图形上下文
	 * @param text 需要描影的字符串
	 * @param x 文本左上角的 X 坐标
	 * @param y 文本左上角的 Y 坐标
	 * @param color1 描影颜色
	 * @param color2 文本主体色
	 * @param doubleShadow 是否四周描影
	 * @param anchor 参考点
	 */
	private static void drawShadowedText(Graphics g, String text, int x, int y, int color1, int color2,
			boolean doubleShadow, int anchor) {

		g.setColor(color1);
		// Every draw is shifted 5 px left of x. Outline mode draws the shadow at the four 1-px
		// neighbours; otherwise there is one shadow at (+1, +1).
		if (doubleShadow) {
			g.drawString(text, x + 1 - 5, y, anchor);
			g.drawString(text, x - 1 - 5, y, anchor);
			g.drawString(text, x - 5, y + 1, anchor);
			g.drawString(text, x - 5, y - 1, anchor);
		} else {
			g.drawString(text, x + 1 - 5, y + 1, anchor);
		}
		g.setColor(color2);
		g.drawString(text, x - 5, y, anchor);
	}

	/**
	 * 根据编号加载音乐
	 * 
	 * @param musicId 音乐编号
	 */
	private void loadMusic(int musicId) {
		try {
			// The name "N.mid" has no leading slash, so Class.getResourceAsStream resolves it
			// against this class's package. A failure is ignored and leaves musicPlayer as it was.
			musicPlayer = Manager.createPlayer(getClass().getResourceAsStream(
					new StringBuffer().append(musicId).append(".mid").toString()), "audio/midi");
			musicPlayer.realize();
		} catch (Exception e) {
		}
		try {
			// A loop count of -1 repeats the track without end.
			musicPlayer.setLoopCount(-1);
		} catch (Exception e) {
		}
	}

	/**
	 * 播放音乐
	 * @param musicId 音乐编号
	 */
	private void playMusic(int musicId) {
		// Closes and replaces the old player first, so only one track plays; nothing happens while
		// musicOn is 0.
		if (musicOn == 1) {
			stopMusic();
			loadMusic(musicId);
			try {
				musicPlayer.start();
			} catch (Exception e) {
				
			}
		}
	}

	/**
	 * close also releases the player; any error, such as there being no player yet, is ignored.
	 */
	private void stopMusic() {
		try {
			musicPlayer.close();
		} catch (Exception e) {
		}
	}

	/**
	 * Screen 1: the title menu and the screens its items open, plus the story and faction choice
	 * that begin a new game.
	 */
	private void drawPhase(Graphics g) {

		switch (this.subState) {

		// subState 0 is the title menu.
		case 0:

			g.setClip(0, 0, canvasWidth, canvasHeight);
			g.setColor(0);
			g.fillRect(0, 0, canvasWidth, canvasHeight);
			g.drawImage(menuBackground, 0, 0, 0);

			for (int i = 0; i < menuImages.length; i++) {
				g.drawImage(menuImages[frameCounter], canvasWidth / 2, canvasHeight
						- menuImages[frameCounter].getHeight() - 10, Graphics.HCENTER | Graphics.TOP);
			}
			// Choosing item i opens sub-state i + 1; -4 and -3 move through the items with
			// wrap-around.
			switch (this.pendingCommand) {

			case -6:
			case KEY_NUM5:

				subState = frameCounter + 1;
				pendingCommand = COMMAND_NONE;
				break;

			case -4:
				frameCounter++;

				if (frameCounter > menuImages.length - 1)
					frameCounter = 0;

				pendingCommand = COMMAND_NONE;
				break;

			case -3:
				frameCounter--;
				if (frameCounter < 0)
					frameCounter = menuImages.length - 1;

				pendingCommand = COMMAND_NONE;
				break;

			}

			break;
		// New game: starts music 2, then goes to the story unless the engine step must run first
		// (counter below frameLimit and neither flag set).
		case 1:

			playMusic(2);

			if (drawingOverlay) {
				g.setClip(0, 0, canvasWidth, canvasHeight);
				g.setColor(0);
				g.fillRect(0, 0, canvasWidth, canvasHeight);
				dialogStep = 0;
				subState = 10;
				return;
			}

			if (exitRequested) {
				g.setClip(0, 0, screenWidth, screenHeight);
				g.setColor(0);
				g.fillRect(0, 0, screenWidth, screenHeight);
				dialogStep = 0;
				subState = 10;
			}

			if (!exitRequested) {
				CounterRecordStore counter = saveRecord;
				if (counter.count < frameLimit) {
					screenState = 110;
					dialogStep = 0;
					break;
				} else {
					dialogStep = 0;
					subState = 10;
					break;
				}
			}

			break;

		// loadGame returns 0 only when no save exists, and its message then shows over the menu.
		case 2:
			if (loadGame() == 0) {
				subState = 0;
				return;
			}
			break;

		// Help, in the paged layout of screen 95.
		case 3:

			isMessage = false;
			textOffset = 0;

			lines = wrapText(helpText, screenWidth - 10, font, '\n');

			screenState = 95;

			break;

		// About, with the footer on one page starting 30 px down.
		case 4:
			isMessage = true;
			textOffset = 30;
			lines = wrapText(footer, screenWidth - 10, font, '\n');
			screenState = 95;
			break;

		case 5:

			screenState = 9;

			break;

		// Exit goes to screen 119 when busy is set, otherwise to the engine's open call.
		case 6:
			if (busy) {
				screenState = 119;
			}

			else {
				engine = LoaderFactory.getInstance();
				
				engine.open(MainMidlet.instance);
			}
			break;

		case 10:

			if (drawMessage(g, storyText, 1) != 0) {
				subState = 11;
				playerFaction = 1;
				dialogStep = 5;

				initCityData();
			}
			break;
		case 11:
			
			g.drawImage(backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);
			g.drawImage(buttonImage, 40, 20, Graphics.LEFT | Graphics.TOP);
			drawShadowedText(g, "选择枭雄", 58, 26, 0, 16777215, false, Graphics.LEFT | Graphics.TOP);

			for (loopIndex = 0; loopIndex < 6; loopIndex++) {
				if (loopIndex == 1 || loopIndex == 4) {
					drawImageClipped(g, headImage, lordMenuPositions[loopIndex][0], lordMenuPositions[loopIndex][1], 30, 36,
							lordMenuPositions[loopIndex][0] - 30 * loopIndex, lordMenuPositions[loopIndex][1]);
				}

			}

			drawIcon(g, lordMenuPositions[playerFaction][0] + 7, lordMenuPositions[playerFaction][1] - 10, true);

			g.setClip(0, 0, screenWidth, screenHeight);
			drawShadowedText(g,
					new StringBuffer().append(lordNames[playerFaction]).append("  城池").append("X")
							.append(lordCityCounts[playerFaction]).toString(), 43, 160 + 7, 0xffffff, 0, true,
					Graphics.LEFT | Graphics.TOP);

			int chooseIdx = 1;

			if (dialogStep == -2) {
				tempValue = drawDialog(g, 80, true);

				switch (tempValue) {
				case 0:
					chooseIdx = 0;

					break;
				case 1:
					dialogStep = 0;
					break;
				}
			}

			if (dialogStep != -2) {

				switch (pendingCommand) {
				case -4:
					if (playerFaction == 1)
						playerFaction = 4;
					break;
				case -3:
					if (playerFaction == 4)
						playerFaction = 1;
					break;
				case -6:
				case KEY_NUM5:
					dialogStep = -2;
					dialogOpen = true;
					break;
				default:
					break;
				}
			}

			pendingCommand = COMMAND_NONE;
			if (chooseIdx == 0) {

				selectedCity = choiceTable[playerFaction][0];
				cursorX = (short) (cityStats[selectedCity][11] + 9);
				cursorY = (short) (cityStats[selectedCity][12] + 6);
				animState = 3;
				screenState = 2;
				subState = 3;

				mapData = null;

			}

			break;
		}
	}

	/**
	 * Returns -1 while closed, sliding in or without an answer, 1 for key -7 and 0 for -6 or KEY_NUM5.
	 * The bar rises 5 px per frame from 20 px below its rest position. Keys are read only once it
	 * has arrived, and earlier presses are discarded.
	 */
	private byte drawDialog(Graphics g, int optionWidth, boolean showSelection) {

		if (!dialogOpen)
			return -1;

		int y, temp_y;
		dialogState = 4;

		y = screenHeight - 29;

		temp_y = y + dialogTimer * 5;

		drawImageClipped(g, this.buttonImage, 4, temp_y, 168, 29, 4, temp_y);

		drawImageClipped(g, this.buttonImage, 98, temp_y, 67, 29, 91, temp_y);

		drawImageClipped(g, this.buttonImage, 165, temp_y, 7, 29, 70, temp_y);

		g.setClip(0, 0, screenWidth, screenHeight);

		g.setColor(0xFFE612);

		drawShadowedText(g, "确定", 20, y + 6 + dialogTimer * 5, 0, 0xFFFFFF, false, Graphics.LEFT | Graphics.TOP);

		drawShadowedText(g, "取消", 123, y + 6 + dialogTimer * 5, 0, 0xFFFFFF, false, Graphics.LEFT
				| Graphics.TOP);

		if (dialogTimer > 0) {
			dialogTimer--;
		}

		if (dialogTimer == 0) {

			switch (pendingCommand) {
			case -7:
				pendingCommand = COMMAND_NONE;
				dialogOpen = false;
				dialogTimer = 4;
				return 1;
			case -6:
			case KEY_NUM5:

				pendingCommand = COMMAND_NONE;
				dialogOpen = false;
				dialogTimer = 4;
				return 0;
			}

		}

		pendingCommand = COMMAND_NONE;

		return -1;
	}

  /**
   * 窗口消息显示方法 (局部过度)
   *
   * @return 按下左软键后返回1否则返回0
   */
  private byte drawMessage(Graphics g, String msg, int mode) {
    int textY = 180 - this.animFrame2;

    g.setClip(0, 0, screenWidth, screenHeight);
    g.drawImage(this.backgroundImage, 0, 0, Graphics.LEFT | Graphics.TOP);

    if (0 < msg.length()) {
      if (mode == 0) {
        g.setClip(0, 22, screenWidth, 174);
      } else {
        g.setClip(0, 115, screenWidth, 82);
      }

      g.setColor(0xffffff);
      drawWrappedText(g, msg, 8, textY, 0, 1000, 8);
    }

    // 显示等待图标动画

    this.animFrame2 += 2;
    drawImageClipped(
        g,
        this.iconSheet,
        151,
        184,
        14,
        10,
        151 - (this.animFrame2 >> 1) % 4 * 14,
        184);

    if (mode == 1) {
      g.setClip(0, 0, screenWidth, screenHeight);
      if ((this.animFrame2 >> 1) < 42) {
        g.drawImage(this.images[0], 29, 40, Graphics.LEFT | Graphics.TOP);
      } else {
        g.drawImage(this.images[1], 29, 40, Graphics.LEFT | Graphics.TOP);
      }

      if ((this.animFrame2 >> 1) > 29 && this.dialogStep == 1) {
        this.dialogStep = 2;
      }

      if (this.dialogStep == 2) {
        g.setClip(29, 40, 118, 70);
        if (this.wipeTransition(g, false)) {
          ;
        } else {
          this.dialogStep = 3;
        }
      }

      if (this.dialogStep == 3) {
        g.setClip(29, 40, 118, 70);
        if (this.wipeTransition(g, true)) {
          ;
        } else {
          this.dialogStep = 4;
        }
      }

      if (this.dialogStep == 0) {
        g.setClip(29, 40, 118, 70);
        if (this.wipeTransition(g, true)) {
          ;
        } else {
          this.dialogStep = 1;
        }
      }
    }

    // 按键调整文字滚动
    if (mode == 0) {
      switch (this.pendingCommand) {
        case -6:
        case -5:
        case -2:
        case KEY_NUM5:
          // 5键
          this.pendingCommand = COMMAND_NONE;
          this.animFrame2 += 10;
          break;
        case -1:
          // 上键
          this.pendingCommand = COMMAND_NONE;
          this.animFrame2 -= 40;
      }
    }

    switch (this.pendingCommand) {
      case -7:
        this.pendingCommand = COMMAND_NONE;
        this.scrollX = 0;
        this.animFrame2 = 0;
        return 1;
      default:
        return 0;
    }
  }

  private void paintState(Graphics g) {
    switch (this.subState) {
      case 0:
        // 常规模式
        if (!this.commandPending) {
          this.handleMapInput();
          if (this.canAct == 1) {
            switch (this.pendingCommand) {
              case -7:
                this.subState = 7;
                this.dialogOpen = true;
                // COMMAND_NONE matches no key case, so storing it consumes the key.
                this.pendingCommand = COMMAND_NONE;
                break;
              case -6:
                this.subState = 2;
                this.pendingCommand = COMMAND_NONE;
            }
          }
        }

        this.drawCityMap(g);
        break;
      case 1:
        // 选择菜单显示模式
        this.drawCityMap(g);
        g.setClip(0, 0, screenWidth, screenHeight);

        switch (this.actionTimer) {
          case 0:
          case 1:
          case 2:
            for (this.loopIndex = 0; this.loopIndex < 4; ++this.loopIndex) {
              if (this.actionType == this.loopIndex && this.initStep == 0) {
                this.tempValue = 8;
              } else {
                this.tempValue = 0;
              }

              if (this.actionType == this.loopIndex && this.actionTimer == 2) {
                drawImageClipped(
                    g,
                    this.city3Image,
                    11 - this.tempValue,
                    50 + this.loopIndex * 30,
                    55,
                    26,
                    11 - this.tempValue,
                    50 + this.loopIndex * 30);
                g.setColor(0xfff1d2);
                g.drawString(
                    this.menuItemsA[this.loopIndex],
                    22 - this.tempValue,
                    50 + this.loopIndex * 30 + 6,
                    Graphics.LEFT | Graphics.TOP);
              } else {
                drawImageClipped(
                    g,
                    this.city3Image,
                    11 - this.tempValue - (this.initStep << 3),
                    50 + this.loopIndex * 30,
                    55,
                    26,
                    11 - this.tempValue - (this.initStep << 3),
                    50 + this.loopIndex * 30);
                g.setColor(0xfff1d2);
                g.drawString(
                    this.menuItemsA[this.loopIndex],
                    22 - this.tempValue - (this.initStep << 3),
                    50 + this.loopIndex * 30 + 6,
                    Graphics.LEFT | Graphics.TOP);
              }
            }

            drawFramedBox(g, 59 + (this.initStep << 3) + 6, 48, 111, 129, 2181475, 2172994);
            g.setColor(0xffffe7);

            for (this.loopIndex = 0; this.loopIndex < 6; ++this.loopIndex) {
              switch (this.loopIndex) {
                case 0:
                case 1:
                case 2:
                case 3:
                  // 农业 商业 人口 民忠
                  this.tempValue =
                      this.cityStats[this.selectedCity][this.loopIndex];
                  break;
                case 4:
                case 5:
                  // 武将 士兵
                  this.tempValue = 0;

                  for (this.innerIndex = 0;
                      this.innerIndex < this.unitData.length;
                      ++this.innerIndex) {
                    // A unit counts as present when column 13 matches the city and column 14 is -2
                    // or below. This is the same rule as countGeneralsInCity.
                    if (this.unitData[this.innerIndex][13]
                            == this.selectedCity
                        && this.unitData[this.innerIndex][14] < -1) {
                      if (this.loopIndex == 4) {
                        ++this.tempValue;
                      } else {
                        this.tempValue += this.countTroops(this.innerIndex);
                      }
                    }
                  }
                  break;
                default:
                  break;
              }

              g.drawString(
                  this.statLabels[this.loopIndex] + " " + this.tempValue,
                  73 + (this.initStep << 3),
                  54 + this.loopIndex * 19,
                  Graphics.LEFT | Graphics.TOP);
            }

            // 菜单滑动动画步骤
            if (this.initStep > 0) {
              if (this.actionTimer == 0) {
                --this.initStep;
              } else {
                if (this.initStep < 8) {
                  ++this.initStep;
                  // 如果完成移动的话
                } else {
                  switch (this.actionTimer) {
                    case 1:
                      // 动画完毕恢复到地图
                      this.subState = 0;
                      break;
                    case 2:
                      // 选完了走下个菜单
                      this.actionTimer = 3;
                      this.initStep = 4;
                      this.actionSubtype = 0;
                      break;
                  }
                }
              }
            }

            // 只有在初始步骤完了之后才能更换菜单
            if (this.initStep == 0) {
              switch (this.pendingCommand) {
                case -7:
                  this.actionTimer = 1;
                  this.initStep = 1;
                  break;
                case -2:
                  if (this.actionType < 3) {
                    ++this.actionType;
                  }
                  break;
                case -1:
                  // 上键
                  if (this.actionType > 0) {
                    --this.actionType;
                  }
                  break;
                case KEY_NUM5:
                  // 5键
                  this.initStep = 1;
                  this.actionTimer = 2;
                  break;
              }
            }

            this.pendingCommand = COMMAND_NONE;
            break;
          case 3:
            drawFramedBox(
                g,
                11,
                50 + this.actionType * 30,
                65,
                28,
                2181475,
                2181475);
            g.setColor(0xffffe7);
            g.drawString(this.menuItemsA[this.actionType], 22, 50 + this.actionType * 30 + 6, Graphics.LEFT | Graphics.TOP);
            drawFramedBox(g, 76 + this.initStep * 12, 50, 73, 110, 4800585, 0);

            for (this.loopIndex = 0;
                this.loopIndex < this.commandLabels[this.actionType].length;
                ++this.loopIndex) {
              if (this.loopIndex == this.actionSubtype) {
                g.setColor(0x6f0000);
                g.fillRect(81 + this.initStep * 12, 58 + this.loopIndex * 25, 65, 20);
              }

              g.setColor(0xffffe7);
              g.drawString(
                  this.commandLabels[this.actionType][this.loopIndex],
                  95 + this.initStep * 12,
                  60 + this.loopIndex * 25,
                  Graphics.LEFT | Graphics.TOP);
            }

            if (this.initStep > 0) {
              if (this.actionTimer == 3) {
                --this.initStep;
              } else if (this.initStep < 8) {
                ++this.initStep;
              } else {
                this.subState = 0;
              }
            }

            if (this.initStep == 0) {
              drawFramedBox(
                  g,
                  -7,
                  screenHeight - 29,
                  250,
                  29,
                  7171437,
                  0);
              g.setColor(0xffffff);
              g.drawString(
                  this.actionLabels[this.actionType][this.actionSubtype],
                  8,
                  screenHeight - 29 + 6,
                  Graphics.LEFT | Graphics.TOP);

              submenuKey:
                switch (this.pendingCommand) {
                  case -7:
                    this.actionTimer = 0;
                    this.initStep = 5;
                    break;
                  case -2:
                    if (this.actionSubtype
                        < this.commandLabels[this.actionType].length - 1) {
                      ++this.actionSubtype;
                    }
                    break;
                  case -1:
                    // 上键
                    if (this.actionSubtype > 0) {
                      --this.actionSubtype;
                    }
                    break;
                  case KEY_NUM5:
                    // 5键
                    switch (this.actionType * 10 + this.actionSubtype) {
                      case 0:
                      case 1:
                      case 2:
                      case 20:
                      case 21:
                      case 22:
                        this.resetDeployment();
                        break submenuKey;
                      case 10:
                      case 12:
                        this.actionTimer = (byte) (this.actionType * 10 + this.actionSubtype);
                        if (this.actionTimer == 10) {
                          this.orderType = 0;
                        } else {
                          this.orderType = 1;
                        }

                        this.columnOffset = 7;
                        this.orderStep = 0;
                        this.orderArgs[0] = 0;
                        this.orderArgs[1] = 0;
                        this.orderArgs[2] = 0;

                        for (this.loopIndex = 0;
                            this.loopIndex < 5;
                            ++this.loopIndex) {
                          this.orderFlags[this.loopIndex] = 0;
                        }
                        break submenuKey;
                      // Case 11 falls into 23's plain break, so only 11 and 23 reach the code
                      // below the switch. Every other case leaves through submenuKey.
                      case 11:
                        this.actionTimer = 11;
                      case 23:
                        break;
                      case 30:
                        this.actionTimer = 30;
                        this.multiplier = 0;
                        break submenuKey;
                      case 31:
                        this.actionTimer = 31;
                        this.multiplier = 0;
                        break submenuKey;
                      default:
                        break submenuKey;
                    }

                    if (this.actionTimer != 11) {
                      this.actionTimer = 23;
                    }

                    this.attackerCity = this.selectedCity;
                    this.cursorX2 = this.cursorX;
                    this.cursorY2 = this.cursorY;
                    this.defaultSubtype = this.actionSubtype;
                    this.defaultActionType = this.actionType;
                    this.savedX = this.backupA;
                    this.cursorLimit = this.backupB;
                }

              this.pendingCommand = COMMAND_NONE;
            }
            break;
          case 10:
          case 12:
            switch (this.orderType) {
              case 0:
                this.drawResourcePanel(g, 0);
                break;
              case 1:
                this.drawGeneralSelect(g, 1);
                break;
              case 2:
                this.drawResourcePanel(g, 1);
            }

            return;
          case 11:
          case 23:
            this.handleMapInput();
            g.setClip(0, 0, screenWidth, screenHeight);
            drawFramedBox(g, -7, screenHeight - 29, 250, 29, 7171437, 0);
            g.setColor(0xffffff);
            if (this.actionTimer == 11) {
              g.drawString(
                  "请选择要攻打的城市",
                  screenWidth >> 1,
                  screenHeight - 29 + 6,
                  Graphics.HCENTER | Graphics.TOP);
            } else {
              g.drawString(
                  "请选择移动目的地",
                  screenWidth >> 1,
                  screenHeight - 29 + 6,
                  Graphics.HCENTER | Graphics.TOP);
            }
            break;
          case 30:
            this.drawTradeDialog(g, -1);
            break;
          case 31:
            this.drawTradeDialog(g, 1);
        }
        break;
      case 2:
        this.drawCityMap(g);
        this.drawMainMenu(g);
        break;
      case 3:
        // 显示载入画面
        // 首先擦除全部
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(0);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.setColor(0xffffff);
        g.drawString(
            "正在载入",
            screenWidth >> 1,
            (screenHeight >> 1) - 10,
            Graphics.HCENTER | Graphics.TOP);
        this.subState = 4;
        this.initStep = 0;
        break;
      case 4:
        // 一次性附加步骤
        // 初始化值的导入
        if (this.initStep == 0) {
          if (this.mapData == null) {
            this.loadMapData();
          }

          ++this.initStep;
          this.wipeStep = 0;
        }

        this.drawCityMap(g);
        // 过渡动画
        g.setClip(0, 0, screenWidth, screenHeight);
        if (this.wipeTransition(g, true)) {
          break;
        }

        this.subState = 0;
        break;
      case 5:
        // 普通显示模式
        if (this.drawMessage(g, this.helpText, 0) != 0) {
          this.subState = 2;
        }
        break;
      case 6:
        this.drawGeneralSelect(g, 0);
        break;
      case 7:
        this.drawCityMap(g);
        switch (this.drawDialog(g, 80, true)) {
          case 0:
            // 是
            this.subState = 8;
            this.actionFaction = -1;
            this.lastTickTime = 0L;
            break;
          case 1:
            // 否
            this.subState = 0;
        }
        drawFramedBox(g, -7, screenHeight - 69, 250, 29, 7171437, 0);
        g.setColor(0xffffff);
        g.drawString(
            "是否结束本月指令？",
            screenWidth >> 1,
            screenHeight - 69 + 6,
            Graphics.HCENTER | Graphics.TOP);
        break;
      case 8:
        // 每秒推进一次
        if (1000L - (System.currentTimeMillis() - this.lastTickTime) <= 0L) {
          this.lastTickTime = System.currentTimeMillis();

          // 每三个月结算一次城市数值
          if (this.actionFaction == -1
              && this.monthCount % 3 == 2) {
            for (this.loopIndex = 1;
                this.loopIndex < this.cityStats.length;
                ++this.loopIndex) {
              if (this.cityStats[this.loopIndex][4] >= 0) {
                this.resultLong =
                    (long) this.cityStats[this.loopIndex][1]
                        * this.cityStats[this.loopIndex][2]
                        * this.cityStats[this.loopIndex][3]
                        / 20000000L;
                this.cityStats[this.loopIndex][9] += (int) this.resultLong;
                if (this.cityStats[this.loopIndex][9] > 9999) {
                  this.cityStats[this.loopIndex][9] = 9999;
                }

                this.resultLong =
                    (long) this.cityStats[this.loopIndex][0]
                        * this.cityStats[this.loopIndex][2]
                        * this.cityStats[this.loopIndex][3]
                        / 20000000L;
                this.cityStats[this.loopIndex][10] += (int) this.resultLong;
                if (this.cityStats[this.loopIndex][10] > 9999) {
                  this.cityStats[this.loopIndex][10] = 9999;
                }

                // 计算人口

                this.cityStats[this.loopIndex][2] +=
                    this.cityStats[this.loopIndex][3] / 10
                        + this.randomBelow(this.cityStats[this.loopIndex][2] / 80);
                if (this.cityStats[this.loopIndex][2] > 9999) {
                  this.cityStats[this.loopIndex][2] = 9999;
                }
              }
            }
          }

          // 跳过没有城市的势力
          this.tempValue = 0;
          this.actionFaction =
              (byte) (this.actionFaction + 1);

          while (this.tempValue == 0 && this.actionFaction <= 4) {
            this.tempValue = 0;

            for (this.loopIndex = 1;
                this.loopIndex < this.cityStats.length;
                ++this.loopIndex) {
              if (this.cityStats[this.loopIndex][4] == this.actionFaction) {
                this.tempValue = 1;
              }
            }

            if (this.tempValue != 1) {
              this.actionFaction =
                  (byte) (this.actionFaction + 1);
            } else {
              break;
            }
          }

          // playerFaction is the player's side (choiceTable and ownershipBalance use it the same
          // way). It gets resolveEvents instead of the city AI.
          if (this.actionFaction == this.playerFaction) {
            this.resolveEvents();
          } else {
            for (this.loopIndex = 1;
                this.loopIndex < this.cityStats.length;
                ++this.loopIndex) {
              if (this.cityStats[this.loopIndex][4] == this.actionFaction) {
                this.runCityTurn(this.loopIndex);
              }
            }
          }

          if (this.actionFaction > 4) {
            if (!this.eventLog.equals("")) {
              this.eventLog =
                  "上月任务结果报告：" + this.eventLog;
            }

            this.appendText(
                this.eventLog + "新的回合开始了",
                -1);
            this.cursorX = this.choiceTable[this.playerFaction][0];
            this.cursorY = this.choiceTable[this.playerFaction][1];
            this.animState = 3;
            this.subState = 4;
            this.initStep = 1;
            this.eventLog = "";
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            ++this.monthCount;
            for (this.innerIndex = 0;
                this.innerIndex < this.unitData.length;
                ++this.innerIndex) {
              if (this.unitData[this.innerIndex][14] < -10) {
                this.unitData[this.innerIndex][14] = -2;
              }
            }

            return;
          }
        }

        this.drawCityMap(g);
        g.setClip(0, 0, screenWidth, screenHeight);
        drawFramedBox(g, 30, 55, screenWidth - 60, 81, 7274496, 3538944);
        drawFramedBox(g, -7, screenHeight - 29, 250, 29, 7171437, 0);
        g.setColor(0xffffff);
        // actionFaction is 0 to 4 here, because larger values returned above. The sixth entry of
        // lordNames is therefore never shown by this line.
        g.drawString(
            this.lordNames[this.actionFaction] + "正在行动",
            screenWidth >> 1,
            screenHeight - 29 + 6,
            Graphics.HCENTER | Graphics.TOP);

        drawImageClipped(
            g,
            this.marchImage,
            69,
            76,
            37,
            37,
            69 - this.iconFrame * 37,
            76);
        break;
      case 9:
        this.drawGeneralSelect(g, 2);
        break;
      case 10:
        // 结束显示方式
        if (this.drawMessage(
            g,
            this.resultMessages[this.playerFaction],
            0) != 0) {
          this.screenState = 1;
          this.subState = 0;
        }
    }
  }

  /**
   * 统计某座城市中在城武将的数量或这些武将的兵力总和。
   *
   * @param city 城市编号
   * @param mode 统计模式：0=武将数，其他=兵力总和
   * @return 武将数或兵力总和
   */
  private int countGeneralsInCity(int city, int mode) {
    this.bufferLength = 0;
    this.countB = 0;

    for (this.innerIndex = 0;
        this.innerIndex < this.unitData.length;
        ++this.innerIndex) {
      if (this.unitData[this.innerIndex][13] == city
          && this.unitData[this.innerIndex][14] <= -2) {
        ++this.bufferLength;
        this.countB += this.countTroops(this.innerIndex);
      }
    }

    // Mode 0 returns the unit count. Any other mode returns the sum of countTroops.
    if (mode == 0) {
      return this.bufferLength;
    }
    return this.countB;
  }

  /**
   * 判断我方与其他势力是否仍占有城市。
   *
   * @return 只剩我方城市时为1，我方已无城市时为-1，否则为0
   */
  private int ownershipBalance() {
    // bufferLength flags a city owned by playerFaction, and countB flags any other owned city. The
    // result is 1 when only the player owns cities, -1 when only others do, and 0 when both or
    // neither do.
    this.bufferLength = 0;
    this.countB = 0;

    for (this.innerIndex = 1;
        this.innerIndex < this.cityStats.length;
        ++this.innerIndex) {
      if (this.cityStats[this.innerIndex][4] >= 0) {
        if (this.cityStats[this.innerIndex][4] == this.playerFaction) {
          this.bufferLength = 1;
        } else {
          this.countB = 1;
        }
      }
    }

    return this.bufferLength - this.countB;
  }

    private void runCityTurn(int city) {
        countGeneralsInCity(city, 0);
        cityStats[city/*當前城市*/][0/*農業值*/] += randomBelow(bufferLength * 30);
        cityStats[city/*當前城市*/][1/*商業值*/] += randomBelow(bufferLength * 30);
        cityStats[city/*當前城市*/][3/*民忠*/] += randomBelow(bufferLength * 11);
        if (cityStats[city/*當前城市*/][0/*農業值*/] > 9999) {
            cityStats[city/*當前城市*/][0/*農業值*/] = 9999;
        }
        if (cityStats[city/*當前城市*/][1/*商業值*/] > 9999) {
            cityStats[city/*當前城市*/][1/*商業值*/] = 9999;
        }
        if (cityStats[city/*當前城市*/][3/*民忠*/] > 2000) {
            cityStats[city/*當前城市*/][3/*民忠*/] = 2000;
        }
        innerIndex = 0;
        for (; innerIndex < unitData.length; innerIndex++) {
            if (unitData[innerIndex/*循環變數*/][13/*歸屬城市*/] != city/*當前城市*/) {
                continue;
            }
            // Generals here whose state is 0..monthCount become -2 with a chance of 5 in 11.
            if (unitData[innerIndex/*循環變數*/][14/*武將狀態*/] >= 0 && unitData[innerIndex/*循環變數*/][14/*武將狀態*/] <= monthCount && randomBelow(10) < 5) {
                unitData[innerIndex/*循環變數*/][14/*武將狀態*/] = -2;
            }
            tempValue = 12 - countTroops(innerIndex/*循環變數*/) / 100;
            if (unitData[innerIndex/*循環變數*/][14/*武將狀態*/] == -2 && cityStats[city/*當前城市*/][9/*金钱*/] > 0 && tempValue > 0) {
                if (tempValue * 60 > cityStats[city/*當前城市*/][9/*金钱*/]) {
                    tempValue = cityStats[city/*當前城市*/][9/*金钱*/] / 60 + 1;
                }
                cityStats[city/*當前城市*/][9/*金钱*/] -= tempValue * 60;
                if (cityStats[city/*當前城市*/][9/*金钱*/] < 0) {
                    cityStats[city/*當前城市*/][9/*金钱*/] = 0;
                }
                gridWidth = randomBelow(tempValue);
                unitData[innerIndex/*循環變數*/][8/*步兵*/] += gridWidth;
                tempValue -= gridWidth;
                gridWidth = randomBelow(tempValue);
                unitData[innerIndex/*循環變數*/][9/*骑兵*/] += gridWidth;
                tempValue -= gridWidth;
                unitData[innerIndex/*循環變數*/][10/*弓兵*/] += tempValue;
            }
        }
        countGeneralsInCity(city, 0);
        // Attacks are tried only when bufferLength is at least 3 and monthCount is odd.
        if (bufferLength >= 3 && monthCount % 2 == 1) {
            for (innerIndex = 5; innerIndex <= 8; innerIndex++) {
                gridWidth = cityStats[city/*當前城市*/][innerIndex/*循環變數*/];
                if (gridWidth >= 0 && cityStats[gridWidth/*攻擊的城市*/][4/*歸屬*/] != actionFaction) {
                    if (cityStats[city/*當前城市*/][10/*糧食*/] > 80) {
                        cityStats[city/*當前城市*/][10/*糧食*/] -= 80;
                    }
                    if (cityStats[gridWidth/*攻擊的城市*/][4/*歸屬*/] >= 0) {
                        if (countGeneralsInCity(city, 1) >= countGeneralsInCity(gridWidth, 1)) {
                            // A target owned by the player's faction is not resolved here. It
                            // opens subState 9 with the five order slots emptied.
                            if (cityStats[gridWidth/*攻擊的城市*/][4/*歸屬*/] == playerFaction) {
                                resetDeployment();
                                subState = 9;
                                appendText(new StringBuffer().append(cityNames[city/*當前城市*/]).append("进攻我方城市").toString(), -1);
                                attackerId = (byte) city/*當前城市*/;
                                defenderId = (byte) gridWidth/*攻擊的城市*/;
                                attackerCity = defenderId;
                                selectedCity = defenderId;
                                bufferLength = 0;
                                while (bufferLength < 5) {
                                    orderFlags[bufferLength] = -1;
                                    bufferLength++;
                                }
                                return;
                            }
                            if (randomBelow(10) < 2) {
                                for (bufferLength = 0; bufferLength < unitData.length; bufferLength++) {
                                    if (unitData[bufferLength][13/*歸屬城市*/] == city/*當前城市*/ || unitData[bufferLength][13/*歸屬城市*/] == gridWidth/*攻擊的城市*/) {
                                        unitData[bufferLength][8/*步兵*/] /= 2;
                                        unitData[bufferLength][9/*骑兵*/] /= 2;
                                        unitData[bufferLength][10/*弓兵*/] /= 2;
                                    }
                                }
                                return;
                            }
                            countB = 0;
                            setCityOwner(cityStats[city/*當前城市*/][4/*歸屬*/], gridWidth/*攻擊的城市*/);
                            bufferLength = 0;
                            while (bufferLength < unitData.length) {
                                if (unitData[bufferLength][13/*歸屬城市*/] == city/*當前城市*/) {
                                    if (countB < 2) {
                                        unitData[bufferLength][13/*歸屬城市*/] = (byte) gridWidth/*攻擊的城市*/;
                                        countB++;
                                    }
                                }
                                if (unitData[bufferLength][13/*歸屬城市*/] == gridWidth/*攻擊的城市*/) {
                                    unitData[bufferLength][14/*武將狀態*/] = -1;
                                }
                                bufferLength++;
                            }
                        }
                        return;
                    } else {
                        setCityOwner(cityStats[city/*當前城市*/][4/*歸屬*/], gridWidth/*攻擊的城市*/);
                        for (bufferLength = 0; bufferLength < unitData.length; bufferLength++) {
                            if (unitData[bufferLength][13/*歸屬城市*/] == city/*當前城市*/) {
                                unitData[bufferLength][13/*歸屬城市*/] = (byte) gridWidth/*攻擊的城市*/;
                                return;
                            }
                        }
                        return;
                    }
                }
            }
        }

    }

    private void resolveEvents() {
        for (loopIndex = 0; loopIndex < unitData.length; loopIndex++) {
            // Only generals stationed in cities owned by the player's faction act.
            if (cityStats[unitData[loopIndex][13/*歸屬城市*/]][4/*歸屬*/] == playerFaction) {
                if (unitData[loopIndex][14/*武將狀態*/] < -2) {
                    switch (unitData[loopIndex][14/*武將狀態*/] + 50) {
                        case 0:
                            tempValue = (unitData[loopIndex][4/*智力*/] - 40) / (4 + randomBelow(2)) * 5;
                            if (cityStats[unitData[loopIndex][13/*歸屬城市*/]][0/*農業值*/] + tempValue > 9999) {
                                tempValue = 9999 - cityStats[unitData[loopIndex][13/*歸屬城市*/]][0/*農業值*/];
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][0/*農業值*/] = 9999;
                            } else {
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][0/*農業值*/] += tempValue;
                            }
                            eventLog = new StringBuffer().append(this.eventLog).append(cityNames[unitData[loopIndex][13/*歸屬城市*/]]).append("-").append(unitNames[loopIndex]).append("：农业值上升").append(tempValue).append("点\n").toString();
                            break;
                        case 1/*繁榮*/:
                            tempValue = (unitData[loopIndex][4/*智力*/] - 40) / (4 + randomBelow(2)) * 5;
                            if (cityStats[unitData[loopIndex][13/*歸屬城市*/]][1/*商業值*/] + tempValue > 9999) {
                                tempValue = 9999 - cityStats[unitData[loopIndex][13/*歸屬城市*/]][1/*商業值*/];
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][1/*商業值*/] = 9999;
                            } else {
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][1/*商業值*/] += tempValue;
                            }
                            eventLog = new StringBuffer().append(this.eventLog).append(cityNames[unitData[loopIndex][13/*歸屬城市*/]]).append("-").append(unitNames[loopIndex]).append("：商业值上升").append(tempValue).append("点\n").toString();
                            break;
                        case 2/*安民*/:
                            tempValue = (unitData[loopIndex][5/*魅力*/] - 40) / (4 + randomBelow(2)) << 1;
                            if (cityStats[unitData[loopIndex][13/*歸屬城市*/]][3/*民忠*/] + tempValue > 2000) {
                                tempValue = 2000 - cityStats[unitData[loopIndex][13/*歸屬城市*/]][3/*民忠*/];
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][3/*民忠*/] = 2000;
                            } else {
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][3/*民忠*/] += tempValue;
                            }
                            eventLog = new StringBuffer().append(this.eventLog).append(cityNames[unitData[loopIndex][13/*歸屬城市*/]]).append("-").append(unitNames[loopIndex]).append("：民忠上升").append(tempValue).append("点\n").toString();
                            break;
                        case 21:
                            tempValue = randomBelow(unitData[loopIndex][5/*魅力*/]);
                            bufferLength = -1;
                            if (tempValue >= 45) {
                                innerIndex = 0;
                                while (innerIndex < unitData.length) {
                                    if (unitData[innerIndex/*循環變數*/][13/*歸屬城市*/] == unitData[loopIndex][13/*歸屬城市*/]) {
                                        if (unitData[innerIndex/*循環變數*/][14/*武將狀態*/] >= 0 && unitData[innerIndex/*循環變數*/][14/*武將狀態*/] <= monthCount) {
                                            bufferLength = innerIndex/*循環變數*/;
                                        }
                                    }
                                    innerIndex++;
                                }
                            }
                            if (bufferLength == -1) {
                                eventLog = new StringBuffer().append(this.eventLog).append(cityNames[unitData[loopIndex][13/*歸屬城市*/]]).append("-").append(unitNames[loopIndex]).append("：没有找到将领\n").toString();
                            } else {
                                eventLog = new StringBuffer().append(this.eventLog).append(cityNames[unitData[loopIndex][13/*歸屬城市*/]]).append("-").append(unitNames[loopIndex]).append("：找到").append(unitNames[bufferLength]).append("\n").toString();
                                unitData[bufferLength][14/*武將狀態*/] = -2;
                            }
                            break;
                        case 22:
                            unitData[loopIndex][1/*體力*/] = unitData[loopIndex][0];
                            unitData[loopIndex][2/*精力*/] = 100;
                            break;
                    }
                }
            }
        }
    }

    private int randomBelow(int bound) {
        return Math.abs(random.nextInt()) % (bound + 1);
    }

    private void drawGeneralSelect(Graphics graphics, int mode) {
        drawCityMap(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawFramedBox(graphics, 0, 39, screenWidth, 141, 7274496, 3538944);
        graphics.setColor(16769223);
        graphics.drawString(attributeLabels[0/*将领*/], 15 + 2, 48, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(attributeLabels[columnOffset + 1], 87, 48, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(attributeLabels[columnOffset + 2], 87 + 39, 48, Graphics.TOP | Graphics.LEFT);
        short rowY = 68;
        for (loopIndex = 0; loopIndex < 4; loopIndex++) {
            tempValue = findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset + loopIndex);
            if (tempValue < 0) {
                break;
            }
            graphics.setColor(7274496);
            for (innerIndex = 0; innerIndex < 5; innerIndex++) {
                if (orderFlags[innerIndex/*循環變數*/] >= 0) {
                    if (orderFlags[innerIndex/*循環變數*/] == tempValue) {
                        graphics.fillRect(5, rowY - 2, 165 + 2, TEXT_LINE_HEIGHT);
                    }
                }
            }
            if (unitData[tempValue][14/*武將狀態*/] != -2 && mode != 1) {
                graphics.setColor(9335407);
            } else {
                graphics.setColor(13480862);
            }
            for (innerIndex = 1; innerIndex < 3; innerIndex++) {
                switch (columnOffset + innerIndex)  {
                    case 1/*体力*/:
                    case 2/*精力*/:
                    case 3/*武力*/:
                    case 4/*智力*/:
                    case 5/*魅力*/:
                    case 6/*将技*/:
                        bufferLength = unitData[tempValue][columnOffset + innerIndex];
                        break;
                    case 7/*等级*/:
                        bufferLength = unitData[tempValue][columnOffset + innerIndex] / 10;
                        break;
                    case 8/*步兵*/:
                    case 9/*骑兵*/:
                    case 10/*弓兵*/:
                        bufferLength = unitData[tempValue][columnOffset + innerIndex] * 100;
                        break;
                    default:
                        break;
                }
                graphics.drawString(String.valueOf(bufferLength), 105 + (innerIndex - 1) * 40, rowY, Graphics.TOP | Graphics.HCENTER);
            }
            graphics.drawString(unitNames[tempValue], 15 + 2, rowY, Graphics.TOP | Graphics.LEFT);
            rowY += TEXT_LINE_HEIGHT;
        }
        drawIcon(graphics, 0, 75 + rowCursor * TEXT_LINE_HEIGHT - 5, mode != 0);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawFramedBox(graphics, -7, screenHeight - 29, 250, 29, 7171437, 0);
        graphics.setColor(16777215);
        graphics.drawString("请选择将领", screenWidth >> 1, screenHeight - 29 + 6, Graphics.TOP | Graphics.HCENTER);
        if (columnOffset > 0) {
            drawArrow(graphics, 76, 53, ARROW_LEFT, 11565848, 16767875);
        }
        if (columnOffset < 8) {
            drawArrow(graphics, 163, 53, ARROW_RIGHT, 11565848, 16767875);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawFramedBox(graphics, 0, 150, 44, 29, 7274496, 3538944);
        if (mode == 0) {
            drawFramedBox(graphics, screenWidth - 47, 150, 44, 29, 7274496, 3538944);
        }
        graphics.setColor(16769223);
        graphics.drawString("确定", 0 + 6, 156, Graphics.TOP | Graphics.LEFT);
        if (mode == 0) {
            graphics.drawString("取消", screenWidth - 41, 156, Graphics.TOP | Graphics.LEFT);
        }
        // Input is handled while drawing. COMMAND_NONE marks pendingCommand as consumed so the next
        // frame does not repeat it.
        switch (pendingCommand) {
            case -7:
                subState = 1;
                pendingCommand = COMMAND_NONE;
                break;
            case -6:
                pendingCommand = COMMAND_NONE;
                if (mode == 1) {
                    actionTimer = 3;
                } else {
                    if (mode == 2) {
                        prepareBattle(attackerId, defenderId);
                    } else {
                        if (orderFlags[0] == -1) {
                            appendText("请选择武将", -1);
                        } else {
                            switch (actionType * 10 + actionSubtype) {
                                case 0:
                                case 1:
                                case 2:
                                case 21:
                                    appendText("任务安排成功", -1);
                                    break;
                                case 11:
                                    if (cityStats[attackerCity/*攻击方城市*/][10/*糧食*/] < 200) {
                                        appendText("粮食不够发动战争，需要两百单位粮食", -1);
                                        return;
                                    }
                                    cityStats[attackerCity/*攻击方城市*/][10/*糧食*/] -= 200;
                                    // An owned target goes to battle. An unowned one is claimed
                                    // for the player's faction, and the chosen generals move
                                    // there.
                                    if (cityStats[selectedCity/*選定的城市*/][4/*歸屬*/] >= 0) {
                                        prepareBattle(attackerCity/*攻击方城市*/, selectedCity/*選定的城市*/);
                                    } else {
                                        for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                            if (orderFlags[loopIndex/*循環變數*/] >= 0) {
                                                unitData[orderFlags[loopIndex/*循環變數*/]][13/*歸屬城市*/] = selectedCity/*選定的城市*/;
                                            }
                                        }
                                        appendText(new StringBuffer().append("成功占领").append(cityNames[selectedCity/*選定的城市*/]).toString(), -1);
                                        setCityOwner(playerFaction, selectedCity/*選定的城市*/);
                                        finishAction();
                                    }
                                    break;
                                case 20:
                                    appendText(new StringBuffer().append(unitNames[orderFlags[0]]).append("任命为城主").toString(), -1);
                                    break;
                                case 22:
                                    appendText(new StringBuffer().append(unitNames[orderFlags[0]]).append("将进行修养").toString(), -1);
                                    break;
                                case 23:
                                    for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                        if (orderFlags[loopIndex/*循環變數*/] >= 0) {
                                            unitData[orderFlags[loopIndex/*循環變數*/]][13/*歸屬城市*/] = selectedCity/*選定的城市*/;
                                        }
                                    }
                                    finishAction();
                                    appendText("移动成功", -1);
                                    break;
                            }
                            switch (actionType * 10 + actionSubtype) {
                                case 0:
                                case 1:
                                case 2:
                                case 11:
                                case 20:
                                case 21:
                                case 23:
                                    for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                        if (orderFlags[loopIndex/*循環變數*/] >= 0) {
                                            if (actionType * 10 + actionSubtype == 11) {
                                                unitData[orderFlags[loopIndex/*循環變數*/]][1/*體力*/] = 0;
                                            }
                                            unitData[orderFlags[loopIndex/*循環變數*/]][1/*體力*/] -= 32;
                                            if (unitData[orderFlags[loopIndex/*循環變數*/]][1/*體力*/] < 0) {
                                                unitData[orderFlags[loopIndex/*循環變數*/]][1/*體力*/] = 0;
                                            }
                                        }
                                    }
                                    break;
                            }
                            switch (actionType * 10 + actionSubtype) {
                                case 0:
                                case 1:
                                case 2:
                                case 20:
                                case 21:
                                case 22:
                                    unitData[orderFlags[0]][14/*武將狀態*/] = (byte) (actionType * 10 + actionSubtype - 50);
                                    orderFlags[0] = -1;
                                    break;
                                case 23:
                                    for (loopIndex = 0; loopIndex < 5; loopIndex++) {
                                        if (orderFlags[loopIndex/*循環變數*/] >= 0) {
                                            unitData[orderFlags[loopIndex/*循環變數*/]][14/*武將狀態*/] = (byte) (actionType * 10 + actionSubtype - 50);
                                        }
                                        orderFlags[loopIndex/*循環變數*/] = -1;
                                    }
                                    break;
                            }
                        }
                    }
                }
                break;
            case -4:
                pendingCommand = COMMAND_NONE;
                if (columnOffset + 1 < 9) {
                    columnOffset++;
                }
                break;
            case -3:
                pendingCommand = COMMAND_NONE;
                if (columnOffset > 0) {
                    columnOffset--;
                }
                break;
            case -2:
                pendingCommand = COMMAND_NONE;
                if (findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset + rowCursor + 1) >= 0) {
                    if (rowCursor < 3) {
                        rowCursor++;
                        break;
                    } else {
                        rowOffset++;
                    }
                }
                break;
            case -1:
                pendingCommand = COMMAND_NONE;
                if (rowCursor > 0) {
                    rowCursor--;
                } else {
                    if (rowOffset > 0 && findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset - 1) >= 0) {
                        rowOffset--;
                        break;
                    }
                }
                break;
            case KEY_NUM5:
                pendingCommand = COMMAND_NONE;
                tempValue = findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset + rowCursor);
                if ((tempValue < 0 || unitData[tempValue][14/*武將狀態*/] != -2) && mode != 2) {
                    break;
                }
                if (mode == 1) {
                    orderStep = 0;
                    orderType = 2;
                } else {
                    if (actionType * 10 + actionSubtype != 22 && mode != 2 && unitData[tempValue][1/*體力*/] - 32 < 0) {
                        appendText("人物体力不足", -1);
                    } else {
                        if (actionType == 1 && actionSubtype == 1 || actionType == 2 && actionSubtype == 3 || mode == 2) {
                            gridWidth = 0;
                            for (innerIndex = 0; innerIndex < 5; innerIndex++) {
                                if (orderFlags[innerIndex/*循環變數*/] >= 0) {
                                    if (orderFlags[innerIndex/*循環變數*/] == tempValue) {
                                        gridWidth = 1;
                                    }
                                }
                            }
                            if (gridWidth != 1) {
                                for (innerIndex = 0; innerIndex < 5; innerIndex++) {
                                    if (orderFlags[innerIndex/*循環變數*/] < 0) {
                                        orderFlags[innerIndex/*循環變數*/] = (byte) tempValue;
                                        break;
                                    }
                                }
                            }
                        } else {
                            orderFlags[0] = (byte) tempValue;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    private void setCityOwner(int owner, int city) {
        cityStats[city/*攻击的城市*/][4/*歸屬*/] = (short) owner;
    }

    private void finishAction() {
        screenState = 2;
        subState = 1;
        actionTimer = 3;
        selectedCity = attackerCity;
        cursorX = cursorX2;
        cursorY = cursorY2;
        initStep = 0;
        actionSubtype = defaultSubtype;
        actionType = defaultActionType;
        backupA = savedX;
        backupB = cursorLimit;
    }

    // Index of the ordinal-th available general in the city, -1 if none; with a negative ordinal, their count.
    private int findGeneralInCity(int city, int ordinal) {
        tempValue = 0;
        for (gridWidth = 0; gridWidth < unitData.length; gridWidth++) {
            if (unitData[gridWidth][13/*歸屬城市*/] == city) {
                if (unitData[gridWidth][14/*武將狀態*/] < -1) {
                    if (ordinal >= 0 && tempValue == ordinal) {
                        return gridWidth;
                    }
                    tempValue++;
                }
            }
        }
        if (ordinal < 0) {
            return tempValue;
        } else {
            return -1;
        }
    }

    private void drawResourcePanel(Graphics graphics, int mode) {
        drawFramedBox(graphics, 10, 45, 157, 145, 7274496, 3538944);
        graphics.setColor(16777215);
        graphics.drawString(mode == 0 ? "数量" : "当前", 62, 52, Graphics.TOP | Graphics.LEFT);
        graphics.drawString(mode == 0 ? "金币" : "剩余", 112, 52, Graphics.TOP | Graphics.LEFT);
        tempValue = 0;
        for (loopIndex = 0; loopIndex < 3; loopIndex++) {
            if (orderStep == loopIndex) {
                graphics.setColor(7274496);
                graphics.fillRect(14, 72 + TEXT_LINE_HEIGHT * loopIndex, 151 - 2, 20 - 1);
            }
            graphics.setColor(16777215);
            graphics.drawString(attributeLabels[8/*步兵*/ + loopIndex/*循環變數*/], 16, 72 + TEXT_LINE_HEIGHT * loopIndex, Graphics.TOP | Graphics.LEFT);
            switch (mode) {
                case 0:
                    graphics.drawString(String.valueOf(orderArgs[loopIndex/*循環變數*/] * 100), 78, 72 + TEXT_LINE_HEIGHT * loopIndex, Graphics.TOP | Graphics.HCENTER);
                    gridWidth = orderArgs[loopIndex/*循環變數*/] * (40 + loopIndex * 10);
                    graphics.drawString(String.valueOf(gridWidth), 112, 72 + TEXT_LINE_HEIGHT * loopIndex, Graphics.TOP | Graphics.LEFT);
                    tempValue += gridWidth;
                    break;
                case 1:
                    tempValue = findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset + rowCursor);
                    graphics.drawString(String.valueOf(unitData[tempValue][8/*步兵*/ + loopIndex] * 100), 78, 72 + TEXT_LINE_HEIGHT * loopIndex, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(String.valueOf(orderArgs[loopIndex/*循環變數*/] * 100), 112, 72 + TEXT_LINE_HEIGHT * loopIndex, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
            drawArrow(graphics, 51, TEXT_LINE_HEIGHT * loopIndex + 76, ARROW_LEFT, 11565848, 16767875);
            drawArrow(graphics, 97, TEXT_LINE_HEIGHT * loopIndex + 76, ARROW_RIGHT, 11565848, 16767875);
        }
        if (mode == 0) {
            tempValue = cityStats[selectedCity/*選定的城市*/][9/*金钱*/] - tempValue;
            graphics.drawString(new StringBuffer().append("剩余金钱").append(tempValue).toString(), screenWidth >> 1, 135, Graphics.TOP | Graphics.HCENTER);
        }
        drawFramedBox(graphics, 0, 160, 44, 29, 7274496, 3538944);
        if (mode == 0) {
            drawFramedBox(graphics, screenWidth - 47, 160, 44, 29, 7274496, 3538944);
        }
        graphics.setColor(16769223);
        graphics.drawString("确定", 0 + 6, 160 + 6, Graphics.TOP | Graphics.LEFT);
        if (mode == 0) {
            graphics.drawString("取消", screenWidth - 41, 160 + 6, Graphics.TOP | Graphics.LEFT);
        }
        switch (pendingCommand) {
            case -7:
                if (mode == 0) {
                    actionTimer = 3;
                }
                break;
            case -6:
                if (mode == 0) {
                    cityStats[selectedCity/*選定的城市*/][9/*金钱*/] = (short) tempValue;
                }
                orderType = 1;
                break;
            case -4:
                if (mode == 0) {
                    if (orderArgs[orderStep] > 0) {
                        orderArgs[orderStep]--;
                    }
                } else {
                    tempValue = findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset + rowCursor);
                    if (unitData[tempValue][8/*步兵*/ + orderStep] > 0) {
                        unitData[tempValue][8/*步兵*/ + orderStep]--;
                        orderArgs[orderStep]++;
                    }
                }
                break;
            case -3:
                if (mode == 0) {
                    if (tempValue - (40 + orderStep * 10) >= 0) {
                        orderArgs[orderStep]++;
                    }
                } else {
                    if (orderArgs[orderStep] > 0) {
                        tempValue = findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset + rowCursor);
                        if (countTroops(tempValue) < 1200) {
                            orderArgs[orderStep]--;
                            unitData[tempValue][orderStep + 8]++;
                        }
                    }
                }
                break;
            case -2:
                if (orderStep < 2) {
                    orderStep++;
                }
                break;
            case -1:
                if (orderStep > 0) {
                    orderStep--;
                }
                break;
        }
        pendingCommand = COMMAND_NONE;
    }

	
	private void drawTradeDialog(Graphics g,int dir) {
		drawFramedBox(g, 12, 70, 157, 83, 0x6F0000, 0x360000);
        g.setColor(0x000000);
        g.setColor(0xFFFFFF);
        g.drawString("用上下键选择数量", screenWidth>>1, 81, Graphics.TOP | Graphics.HCENTER);
        g.drawString("交易金币 "+multiplier*(dir==-1?120:80), screenWidth>>1, 102, Graphics.TOP | Graphics.HCENTER);		
        g.drawString("粮食数量 "+multiplier*100, screenWidth>>1, 123, Graphics.TOP | Graphics.HCENTER);		
        switch (pendingCommand) {
        case -7:	
        	actionTimer = 3;
        	break;
        case -6:
        case KEY_NUM5:
        	actionTimer = 3;
        	switch (dir) {
			case -1:
				//花钱买粮
				cityStats[selectedCity][9] -= 120*multiplier;
				cityStats[selectedCity][10] += 100*multiplier;
				break;
			case 1:
				//卖粮得钱
				cityStats[selectedCity][9] += 80*multiplier;
				cityStats[selectedCity][10] -= 100*multiplier;
				break;
        	default: break;
        	}
        	appendText("交易成功", -1);			
        	break;
        case -2:
        	if (multiplier > 1) --multiplier;
        	break;
        case -1:
        	switch (dir) {
        	case -1:
        		if ((multiplier+1)*120 <= cityStats[selectedCity][9]) {
        			++multiplier;
        			break;
        		}
        		appendText("金币不足，不能增加", -1);
        		break;
        	case 1:
        		if ((multiplier+1)*100 <= cityStats[selectedCity][10]) {
        			++multiplier;
        			break;
        		}
        		appendText("粮食不足，不能增加", -1);
        		break;
        	default: break;
        	}
        	break;
        default: break;
        }
        pendingCommand = COMMAND_NONE;		
	}

	/**
	 * 用图片来代替数字
	 */
	private void drawNumber(Graphics graphics, int number, int x, int y) {
		innerIndex = 0;
		if (number < 0) {
			while(innerIndex < 4) {
				drawImageClipped(graphics, digitSprites, x+9*innerIndex, y, 8, 11, x+9*innerIndex - 96, y);
				++innerIndex;
			}
		}
		if (number == 0) drawImageClipped(graphics, digitSprites, x+9*innerIndex, y, 8, 11, x+9*innerIndex, y);
		// num[9] 存放已拆出的位数
		byte[] num = new byte[10];
		while (number > 0) {
			num[num[9]] = (byte) (number % 10);
			number /= 10;
			++num[9];
		}
		innerIndex = 0;
		while (num[9] > 0) {
			--num[9];
			drawImageClipped(graphics, digitSprites, x+9*innerIndex, y, 8, 11, x+9*innerIndex - (num[num[9]]<<3), y);
			++innerIndex;
		}
	}

	private void drawCityMap(Graphics g) {
		//绘制场景图
		if (screenWidth>>1 < cursorX) drawX = (short) ((cursorX + (screenWidth>>1) < 256)?(cursorX-(screenWidth>>1)):(256-screenWidth));
		else drawX = 0;
		g.drawImage(cityBackground, -drawX, 50, Graphics.TOP | Graphics.LEFT);
		//绘制城池
		for (countB = 0; countB < 26; ++countB) {
			if (cityStats[countB][4] < 0) continue;
			drawImageClipped(g, cityTiles, cityStats[countB][11]-drawX+1, cityStats[countB][12]-4, 14, 9, 
					cityStats[countB][11]-(cityStats[countB][4]*14)-drawX+1, cityStats[countB][12]-4);
		}
		//绘制Cursor
		iconDrawX = cursorX-drawX-7;
		iconDrawY = cursorY-14;
		drawIcon(g, iconDrawX, iconDrawY, true);
		//绘制城池信息框
		g.setClip(0, 0, screenWidth, screenHeight);   
		g.setColor(0x526C7C);
		g.fillRect(4, 4, 168, 42);
		g.setColor(0x405360);
		g.fillRect(6, 6, 164, 38);
		g.setColor(0x13303E);
		g.fillRect(42, 12, 42, 10);
		g.fillRect(41, 33, 58, 10);
		g.fillRect(109, 33, 58, 10);
		for (countB = 0; countB < buttonRects.length; ++countB) {
			g.setColor(buttonColors[countB]);
			g.drawRect(buttonRects[countB][0], buttonRects[countB][1], buttonRects[countB][2], buttonRects[countB][3]);
		}
		if (animState != 0) {
			drawShadowedText(g, cityNames[selectedCity], 62, 9, 0xFFED76, 0x000000, false, Graphics.TOP | Graphics.HCENTER);
			if (cityStats[selectedCity][4] == playerFaction) {
				drawShadowedText(g, "金  " + cityStats[selectedCity][9], 42, 29, 0xD4D6D5, 0x000000, false, Graphics.TOP | Graphics.LEFT);
				drawShadowedText(g, "粮  " + cityStats[selectedCity][10], 109, 29, 0xD4D6D5, 0x000000, false, Graphics.TOP | Graphics.LEFT);
			}else {
				drawShadowedText(g, "金  ????", 42, 29, 0xD4D6D5, 0x000000, false, Graphics.TOP | Graphics.LEFT);
				drawShadowedText(g, "粮  ????", 109, 29, 0xD4D6D5, 0x000000, false, Graphics.TOP | Graphics.LEFT);
			}
			drawImageClipped(g, headImage, 7, 7, 30, 36, 7-(30 * cityStats[selectedCity][4]), 7);
		}
		switch (animState) {
		case 1:
			if (--animFrame3 <= 0) {
				animState = 3;
				animFrame3 = 0;
			}
			break;
		case 2:
			if (++animFrame3 >= 8) {
				animState = 0;
				animFrame3 = 0;
			}
			break;
		}
		//绘制日期
		g.setClip(0, 0, screenWidth, screenHeight);   		
		g.drawImage(b4Image, 89, 5, Graphics.TOP | Graphics.LEFT);
		// monthCount counts months from the start. For example, 14 shows 190年3月.
		drawShadowedText(g, (189+monthCount/12) + "年" + ((monthCount%12)+1) + "月", 106, 8, 0xF0FFFD, 0, false, Graphics.TOP | Graphics.LEFT);
		
	}

	
	private void drawIcon(Graphics g, int x, int y, boolean animate) {
		drawImageClipped(g, iconSheet, x, y, 14, 10, x-(iconFrame*14), y);
		if (animate) iconFrame = (byte) ((iconFrame+1)%4);
	}

	
	
	private void handleMapInput() {
		switch (pendingCommand) {
		case -7:
			if (subState == 1) {
				 finishAction(); 
				 pendingCommand = COMMAND_NONE; 
				 return;
			}
			break;
		case -4:
			tempValue = cityStats[selectedCity][8];
			if (tempValue > 0) {
				cursorX = (short) (cityStats[tempValue][11]+9);
				cursorY = (short) (cityStats[tempValue][12]+6);
				selectedCity = (byte) tempValue;
			}
			break;
		case -3:
			tempValue = cityStats[selectedCity][7];
			if (tempValue > 0) {
				cursorX = (short) (cityStats[tempValue][11]+9);
				cursorY = (short) (cityStats[tempValue][12]+6);
				selectedCity = (byte) tempValue;
			}
			break;
		case -2:
			tempValue = cityStats[selectedCity][6];
			if (tempValue > 0) {
				cursorX = (short) (cityStats[tempValue][11]+9);
				cursorY = (short) (cityStats[tempValue][12]+6);
				selectedCity = (byte) tempValue;
			}
			break;
		case -1:
			tempValue = cityStats[selectedCity][5];
			if (tempValue > 0) {
				cursorX = (short) (cityStats[tempValue][11]+9);
				cursorY = (short) (cityStats[tempValue][12]+6);
				selectedCity = (byte) tempValue;
			}
			break;
		case KEY_NUM5:
			pendingCommand = COMMAND_NONE;
			if (subState == 0 && cityStats[selectedCity][4] == playerFaction) {
				subState = 1;
				actionType = 0;
				actionTimer = 0;
				initStep = 5;
				attackerCity = selectedCity;
				return;
			}
			if (subState == 1 && actionTimer > 10) {
				// 目标须与出发城池相邻
				countB = 0;
				for (innerIndex = 0; innerIndex<4; ++innerIndex) {
					if (cityStats[attackerCity][5+innerIndex] == selectedCity) {
						countB = 1;
						break;
					}
				}
				if (countB == 0) {
					appendText("目标不在可达范围内", -1);
					return;
				}
				switch (actionTimer) {
				//攻
				case 11:
					if (cityStats[selectedCity][4] == playerFaction) {appendText("不能攻打己方城池", -1); return;}
					resetDeployment();
					break;
				case 23:
					if (cityStats[selectedCity][4] != playerFaction) {appendText("不是己方城池", -1); return;}
					resetDeployment();
					break;
				}
			}
			break;
		}
	}

	private void resetDeployment() {
		subState = 6;
		columnOffset = 0;
		rowOffset = 0;
		rowCursor = 0;
		for (innerIndex = 0; innerIndex < 5; ++innerIndex) orderFlags[innerIndex] = -1;
	}

	
	private void drawMainMenu(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);   		
		g.setColor(0x000000);
		for (gridWidth = 0; gridWidth < 6; ++gridWidth) {
			g.setClip(0, 0, screenWidth, screenHeight);   
			currentLabel = mainMenuLabels[gridWidth];
			if (gridWidth == 4) currentLabel = currentLabel + ((musicOn == 1)?"已开":"已关");
			tempValue = (menuIndex == gridWidth)?9:0;
			g.drawImage(buttonImage, 37-tempValue, 21+gridWidth*29, Graphics.TOP | Graphics.LEFT);
			drawShadowedText(g, currentLabel, 37-tempValue+20, 21+gridWidth*29+6, 0x000000, 0xffffff, false, Graphics.TOP | Graphics.LEFT);
		}
		switch (pendingCommand) {
		case -7:
			subState = 0;
			break;   		
		case -6:
		case KEY_NUM5:
			switch (menuIndex) {
			case 0:
				subState = 0;
				break;
			case 1:
				saveGame();
				break;
			case 2:
				loadGame();
				break;
			case 3:
				subState = 5;
				break;
			case 4:
				musicOn = 1-musicOn;
				if (musicOn == 1) playMusic(2);
				else stopMusic();
				break;
			case 5:
				stopMusic();
				playMusic(1);
				screenState = 1;
			    subState = 0;
				break;
			}
			break;
		case -2:
			menuIndex = (byte) ((menuIndex+1)%6);
			break;
		case -1:
			menuIndex = (byte) ((menuIndex == 0)?5:(menuIndex-1));
			break;
		}
		pendingCommand = COMMAND_NONE;		
	}

	private void prepareBattle(byte attackerCity, byte defenderCity) {
		screenState = 3;
		subState = 0;
		attackerIndex = 0;
		opponentIndex = 0;
		//暂定0为玩家
		currentSide = 0;
		for (countB = 0; countB < 5; ++countB) attackers[countB] = orderFlags[countB];
		if (cityStats[attackerCity][4] != playerFaction ) defenderCity = attackerCity;
		countGeneralsInCity(defenderCity, 0);
		for (countB = 0; countB < 6; ++countB){
			tempValue = findGeneralInCity(defenderCity, countB);
			if (tempValue < 0) {
				if (countB < 5) defenders[countB] = -1;
				if (cityStats[attackerCity][4] != playerFaction && loopIndex == countB && loopIndex != 0) {
					defenders[countB - 1] = -1;
				}
				continue;
			}
			if (countB == 5) break;
			defenders[countB] = (byte) tempValue;
			if (countTroops(tempValue) == 0)
				//兵力为0时补充1个单位
				unitData[tempValue][8]=1;
		}
		swapBuffer = attackers;
		if (cityStats[attackerCity][4] != playerFaction) {
			// 交换左右两方
			attackers = defenders;
			defenders = swapBuffer;
			swapBuffer = defenders;
			currentSide = 1;
		}
	}

	
	private void drawDeployScreen(Graphics g) {
		//绘制地图
		drawMap(g);
		g.setClip(0, 0, screenWidth, screenHeight);   
		drawFramedBox(g, 0, 34, 85, 146, 0x826E2D, 0x564D15);
		drawFramedBox(g, screenWidth-85, 34, 85, 146, 0x6f0000, 0x360000);
		
		drawFramedBox(g, -7, screenHeight-29, 250, 29, 0x6D6D6D, 0x000000);
		
		//绘制武将信息框
		g.setColor(0xffffff);
        g.drawString("请选择出战将领", screenWidth>>1, screenHeight-29+6, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0x6f0000);
        g.fillRect(5+(1-currentSide)*90, 55+opponentIndex*22, 76, 19);
        int leftCount = 0, rightCount = 0;
        for (countB = 0; countB < 5; ++countB) {
        	if (countB == attackerIndex) {
        		g.setColor(0x6f0000);
        		g.fillRect(5+currentSide*90, 55+countB*22, 76, 19);
        	}
        	if (attackers[countB] >= 0) {
        		if (countTroops(attackers[countB]) > 0) {
        			g.setColor(0xF1EFC8);
        			++leftCount;
        		} else g.setColor(0x8E726F);
        		g.drawString(unitNames[attackers[countB]], 11, 56+countB*22, Graphics.TOP | Graphics.LEFT);        		
        	}
        	if (defenders[countB] >= 0) {
        		if (countTroops(defenders[countB]) > 0) {
        			g.setColor(0xF1EFC8);
        			++rightCount;
        		} else g.setColor(0x8E726F);
        		g.drawString(unitNames[defenders[countB]], 99, 56+countB*22, Graphics.TOP | Graphics.LEFT);        		
        	}        	
        }
		if (currentSide == 0 && rightCount == 0) {
			for (countB = 0; countB < unitData.length; ++countB) {
				if (unitData[countB][13] == selectedCity && unitData[countB][14] < -1) {
					unitData[countB][14] = -1;
				}				
			}
			//将部队部署在城池
            for (countB = 0; countB < 5; ++countB)
            	if (orderFlags[countB] >= 0) unitData[orderFlags[countB]][13] = selectedCity;
			appendText(new StringBuffer().append("成功占领").append(cityNames[selectedCity]).toString(), -1);
        	setCityOwner(playerFaction, selectedCity);
        	finishAction(); 
        	return;
		}
		if (currentSide == 0 && leftCount == 0) {
			appendText(new StringBuffer().append("兵力不足，我方从").append(cityNames[selectedCity]).append("撤退").toString(), -1);
        	finishAction(); 
        	return;
		}

		// Player defended and lost, so the city goes to actionFaction and the attacking units move
		// in.
		if (currentSide == 1 && rightCount == 0) {
			setCityOwner(actionFaction, selectedCity);
			for (countB = 0; countB < unitData.length; ++countB) {
				if (unitData[countB][13] == selectedCity && unitData[countB][14] < -1) {
					unitData[countB][14] = -1;
				}				
			}
			//将部队部署在城池
            for (countB = 0; countB < 5; ++countB)
            	if (attackers[countB] >= 0) unitData[attackers[countB]][13] = selectedCity;
            screenState = 2;
            subState = 8;
            return;
		}
		if (currentSide == 1 && leftCount == 0) {
			screenState = 2;
            subState = 8;
            return;
		}

		drawHud(g);
		
		switch (pendingCommand) {
		case -2:
			if(attackerIndex<4&&swapBuffer[attackerIndex+1]>=0)++attackerIndex;
			break;
		case -1:
			if(attackerIndex>0)--attackerIndex;
			break;
		case KEY_NUM5:
			if (currentSide == 0) {
				tempValue = attackers[attackerIndex];
				loopIndex = defenders[opponentIndex];
				if (countTroops(tempValue) <= 0) break;
			} else {
				tempValue = attackers[opponentIndex];
				loopIndex = defenders[attackerIndex];
				if (countTroops(loopIndex) <= 0) break;
			}
			// 左方单位从0号排起，右方从12号排起
			gridWidth = 0;
			defenderUnitIndex = 12;
			for(countB = 0;countB<24;++countB)
				battleUnits[countB][3] =0;
			for(countB = 2;countB>=0;--countB) {
				for(innerIndex = 0;innerIndex<unitData[tempValue][8+countB];++innerIndex) {
					battleUnits[gridWidth][0] = (short) countB;
					battleUnits[gridWidth][1] = battleSlots[gridWidth][0];
					battleUnits[gridWidth][2] = battleSlots[gridWidth][1];
					battleUnits[gridWidth][3] = unitStats[countB][2];
					battleUnits[gridWidth][4] = 0;
					++gridWidth;					
				}
				for(innerIndex = 0;innerIndex<unitData[loopIndex][8+countB];++innerIndex) {
					battleUnits[defenderUnitIndex][0] = (short) countB;
					battleUnits[defenderUnitIndex][1] = battleSlots[defenderUnitIndex][0];
					battleUnits[defenderUnitIndex][2] = battleSlots[defenderUnitIndex][1];
					battleUnits[defenderUnitIndex][3] = unitStats[countB][2];
					battleUnits[defenderUnitIndex][4] = 0;
					++defenderUnitIndex;					
				}
			}
			battleDone = 0;
			battleMenuIndex = 0;
			battleState = -2;
			skillUsed[0] = 0;
			skillUsed[1] = 0;
			skillUsed[2] = 0;
			subState = 3;
			break;
		}
		pendingCommand = COMMAND_NONE;		
	}

	private void drawSkillMenu(Graphics g) {
		
		g.setClip(0, 0, screenWidth, screenHeight);
		drawFramedBox(g, 40, 50, 90, 120, 0x6F0000, 0x360000);            		

		for (countB = 0; countB < 5; ++countB) {
			if (countB == battleMenuIndex) {
				g.setColor(0x6f0000);
				g.fillRect(45, 55+countB*20+3, 81, 20);
			}    		
			g.setColor(0xffffff);
			g.drawString(battleMenuLabels[countB], 52, 60+countB*20, Graphics.TOP | Graphics.LEFT);		
		}    	
		switch (pendingCommand) {
		case -2:
			if(battleMenuIndex<4)++battleMenuIndex;
			break;
		case -1:
			if(battleMenuIndex>0)--battleMenuIndex;
			break;
		case KEY_NUM5:
			switch (battleMenuIndex) {
			case 1:
			case 2:
			case 3:
				skillUsed[battleMenuIndex-1] = 1;
				break;

			case 4:
				magicTarget = swapBuffer[attackerIndex];
				if (unitData[magicTarget][2] < 50) {
					tempValue = 90;
				}else tempValue = 120-unitData[magicTarget][6];
				if (unitData[magicTarget][2] < tempValue) {
					appendText("魔法值不足", -1);
					break;
				}
				unitData[magicTarget][2] -= tempValue;
				if (unitData[magicTarget][2] < 0) unitData[magicTarget][2] = 0;
				battleState = 0;
				battleDone = 1;
				if (currentSide == 0) battleSide = 0;
				else battleSide = 1;
				break;
			}
			// Items 0 to 3 end the menu turn. A refused skill leaves battleDone unchanged because
			// battleMenuIndex is 4 then.
			if (battleMenuIndex < 4) battleDone = 1;
		break;
		}    	
		pendingCommand = COMMAND_NONE;		
	}

	private byte updateUnits() {
		switch (pendingCommand) {
			// Either key clears both flags.
			case KEY_NUM5:
			case -7:
				battleDone = 0;
				battleMenuIndex = 0;
				break;
		}

		pendingCommand = COMMAND_NONE;
		animCounter++;
		if (animCounter > 10000 || animCounter < 0)
			animCounter = 0;
		for (loopIndex = 0; loopIndex < 12; loopIndex++) {
			if (battleUnits[loopIndex][3] > 0) {
				unitHpDisplay = 9999999;
				bufferLength = -1;
				// find the nearest living enemy unit
				for (innerIndex = 12; innerIndex < 24; innerIndex++)
					if (battleUnits[innerIndex][3] > 0) {
						gridWidth = Math.abs(battleUnits[loopIndex][1] - battleUnits[innerIndex][1])
								+ Math.abs(battleUnits[loopIndex][2] - battleUnits[innerIndex][2]);
						if (gridWidth < unitHpDisplay) {
							unitHpDisplay = gridWidth;
							bufferLength = innerIndex;
						}
					}
				if (bufferLength == -1) {
					return 0;
				}
				if (battleUnits[loopIndex][4] >= unitStats[battleUnits[loopIndex][0]][1]) {
					if (Math.abs(battleUnits[loopIndex][1] - battleUnits[bufferLength][1]) <= unitStats[battleUnits[loopIndex][0]][3]
							&& Math.abs(
									battleUnits[loopIndex][2] - battleUnits[bufferLength][2]) <= unitStats[battleUnits[loopIndex][0]][4]) {
						battleUnits[loopIndex][4] = 100;
						battleUnits[bufferLength][3] -= unitStats[battleUnits[loopIndex][0]][5];
						if (battleUnits[bufferLength][3] <= 0) {
							if (currentSide == 0) {
								// A kill removes one unit of that type from columns 8 to 10 of the
								// owning row, which countTroops sums.
								unitData[defenders[opponentIndex]][8 + battleUnits[bufferLength][0]]--;
							} else {
								unitData[defenders[attackerIndex]][8 + battleUnits[bufferLength][0]]--;
							}
							battleUnits[bufferLength][3] = 0;
							damageTextB[0] += 100;
						}
						continue;
					}
				} else {
					battleUnits[loopIndex][4]++;
				}
				if (currentSide != 0 || skillUsed[battleUnits[loopIndex][0]] != 0) {
					if (battleUnits[loopIndex][1] < battleUnits[bufferLength][1]) {
						battleUnits[loopIndex][1] += unitStats[battleUnits[loopIndex][0]][0];
					} else if (battleUnits[loopIndex][1] > battleUnits[bufferLength][1]) {
						battleUnits[loopIndex][1] -= unitStats[battleUnits[loopIndex][0]][0];
					}
					if (battleUnits[loopIndex][2] < battleUnits[bufferLength][2]) {
						battleUnits[loopIndex][2] += unitStats[battleUnits[loopIndex][0]][0];
					} else if (battleUnits[loopIndex][2] > battleUnits[bufferLength][2] && battleUnits[loopIndex][2] > 70) {
						battleUnits[loopIndex][2] -= unitStats[battleUnits[loopIndex][0]][0];
					}
				}
			}
		}
		for (loopIndex = 12; loopIndex < 24; loopIndex++) {
			if (battleUnits[loopIndex][3] > 0) {
				unitHpDisplay = 999999999;
				bufferLength = -1;
				for (innerIndex = 0; innerIndex < 12; innerIndex++)
					if (battleUnits[innerIndex][3] > 0) {
						gridWidth = Math.abs(battleUnits[loopIndex][1] - battleUnits[innerIndex][1])
								+ Math.abs(battleUnits[loopIndex][2] - battleUnits[innerIndex][2]);
						if (gridWidth < unitHpDisplay) {
							unitHpDisplay = gridWidth;
							bufferLength = innerIndex;
						}
					}
				if (bufferLength == -1) {
					return 1;
				}
				if (battleUnits[loopIndex][4] >= unitStats[battleUnits[loopIndex][0]][1]) {
					if (Math.abs(battleUnits[loopIndex][1] - battleUnits[bufferLength][1]) <= unitStats[battleUnits[loopIndex][0]][3]
							&& Math.abs(
									battleUnits[loopIndex][2] - battleUnits[bufferLength][2]) <= unitStats[battleUnits[loopIndex][0]][4]) {
						battleUnits[loopIndex][4] = 100;
						battleUnits[bufferLength][3] -= unitStats[battleUnits[loopIndex][0]][5];
						if (battleUnits[bufferLength][3] <= 0) {
							if (currentSide == 0) {
								unitData[attackers[attackerIndex]][8 + battleUnits[bufferLength][0]]--;
							} else {
								unitData[attackers[opponentIndex]][8 + battleUnits[bufferLength][0]]--;
							}
							damageTextA[0] += 100;
							battleUnits[bufferLength][3] = 0;
						}
						continue;
					}
				} else {
					battleUnits[loopIndex][4]++;
				}
				if (currentSide != 1 || skillUsed[battleUnits[loopIndex][0]] != 0) {
					if (battleUnits[loopIndex][1] < battleUnits[bufferLength][1])
						battleUnits[loopIndex][1] += unitStats[battleUnits[loopIndex][0]][0];
					if (battleUnits[loopIndex][1] > battleUnits[bufferLength][1])
						battleUnits[loopIndex][1] -= unitStats[battleUnits[loopIndex][0]][0];
					if (battleUnits[loopIndex][2] < battleUnits[bufferLength][2])
						battleUnits[loopIndex][2] += unitStats[battleUnits[loopIndex][0]][0];
					if (battleUnits[loopIndex][2] > battleUnits[bufferLength][2] && battleUnits[loopIndex][2] > 70)
						battleUnits[loopIndex][2] -= unitStats[battleUnits[loopIndex][0]][0];
				}
			}
		}
		return -1;
	}

	private void drawBattle(Graphics g, int frame) {
		for (loopIndex = 0; loopIndex < 24; loopIndex++) {
			visitedFlags[loopIndex] = 0;
		}
		bufferLength = -1;
		// draw living units ordered by their y coordinate
		for (loopIndex = 0; loopIndex < 24; loopIndex++) {
			unitHpDisplay = 1000;
			gridWidth = -1;
			for (innerIndex = 0; innerIndex < 24; innerIndex++)
				if (battleUnits[innerIndex][3] > 0 && battleUnits[innerIndex][2] <= unitHpDisplay
						&& battleUnits[innerIndex][2] >= bufferLength && visitedFlags[innerIndex] == 0) {
					unitHpDisplay = battleUnits[innerIndex][2];
					gridWidth = innerIndex;
				}
			if (gridWidth == -1) {
				break;
			}
			visitedFlags[gridWidth] = 1;
			bufferLength = unitHpDisplay;
			countB = battleUnits[gridWidth][0] << 1;
			if (gridWidth >= 12) {
				countB += 6;
			}
			dialogState = battleUnits[gridWidth][1];
			spriteY = battleUnits[gridWidth][2];
			countB += frame % 2;
			drawImageClipped(g, selectImage, dialogState, spriteY, spriteRects[countB][2], spriteRects[countB][3], dialogState + spriteRects[countB][0],
					spriteY + spriteRects[countB][1]);
			if (battleUnits[gridWidth][4] == 100) {
				if (countB < 6) {
					dialogState += spriteRects[countB][2];
					drawImageClipped(g, selectImage, dialogState, spriteY, 15, 12, dialogState - 44, spriteY - 26);
				} else {
					dialogState -= 15;
					drawImageClipped(g, selectImage, dialogState, spriteY, 15, 12, dialogState - 44, spriteY - 38);
				}
				battleUnits[gridWidth][4] = 0;
			}
			g.setClip(0, 0, screenWidth, screenHeight);
			for (loopIndex = 0; loopIndex < 3; loopIndex++) {
				if (damageTextA[loopIndex] > 0) {
					drawNumber(g, damageTextA[loopIndex], 50, 100 - loopIndex * 5);
				}
				if (damageTextB[loopIndex] > 0) {
					drawNumber(g, damageTextB[loopIndex], 117, 100 - loopIndex * 5);
				}
			}
		}
		damageTextA[2] = damageTextA[1];
		damageTextA[1] = damageTextA[0];
		damageTextA[0] = 0;
		damageTextB[2] = damageTextB[1];
		damageTextB[1] = damageTextB[0];
		damageTextB[0] = 0;
		if (battleState == -2 && randomBelow(1000) <= 8) {
			battleDone = 1;
			battleState = 0;
			if (currentSide == 0) {
				battleSide = 1;
				magicTarget = defenders[opponentIndex];
			} else {
				battleSide = 0;
				magicTarget = attackers[opponentIndex];
			}
		}
		if (battleState >= 0) {
			for (loopIndex = 0; loopIndex < spellAnchors.length; loopIndex++) {
				if (battleState >= loopIndex) {
					// Each of the eight points starts one frame after the previous one and cycles
					// five effect frames. Column 12 of the caster's row picks the block of five in
					// battleSprites.
					gridWidth = (battleState - loopIndex) % 5 + unitData[magicTarget][12] * 5;
					dialogState = (short) (spellAnchors[loopIndex][0] - battleSprites[gridWidth][2]);
					spriteY = (short) (spellAnchors[loopIndex][1] - battleSprites[gridWidth][3]);
					drawImageClipped(g, markerImage, dialogState, spriteY, battleSprites[gridWidth][4], battleSprites[gridWidth][5],
							dialogState + battleSprites[gridWidth][0], spriteY + battleSprites[gridWidth][1]);
				}
			}
			battleState++;
			if (battleState >= 12) {
				battleState = -2;
				if (unitData[magicTarget][6] < 50) {
					unitHpDisplay = 100;
				} else {
					unitHpDisplay = (unitData[magicTarget][6] - 50) * 11;
				}
				unitHpDisplay = (unitHpDisplay + 50) / 100 * 100;
				if (battleSide == 0) {
					damageTextB[0] = unitHpDisplay;
					bufferLength = 12;
					countB = 24;
				} else {
					damageTextA[0] = unitHpDisplay;
					bufferLength = 0;
					countB = 12;
				}
				unitHpDisplay = 0;
				for (loopIndex = bufferLength; loopIndex < countB; loopIndex++) {
					if (battleUnits[loopIndex][3] > 0) {
						if (battleSide == 0) {
							unitData[defenders[((currentSide == 0) ? opponentIndex : attackerIndex)]][8 + battleUnits[loopIndex][0]]--;
						} else {
							unitData[attackers[((currentSide == 0) ? attackerIndex : opponentIndex)]][8 + battleUnits[loopIndex][0]]--;

						}
						battleUnits[loopIndex][3] = 0;
						if (++unitHpDisplay >= ((battleSide == 0) ? damageTextB[0] : damageTextA[0]) / 100) {
							break;
						}
					}
				}
			}
		}
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	private void drawMap(Graphics g) {
		if (battleState < 0) {
			drawY = (drawX = 0);
			for (spriteY = 0; spriteY < mapHeight; spriteY++) {
				for (dialogState = 0; dialogState < mapWidth; dialogState++) {
					g.setClip(drawX, drawY, 16, 16);
					// A tile value splits into sheet row and column, with spacing tiles per row.
					// With spacing 8, tile 19 is row 2, column 3, so the sheet shifts by (48, 32).
					tileIndex = tileMap[dialogState][spriteY] / spacing;
					hintIndex = tileMap[dialogState][spriteY] - tileIndex * spacing;
					g.drawImage(buffer, drawX - (hintIndex << 4), drawY - (tileIndex << 4), Graphics.LEFT | Graphics.TOP);
					drawX += 16;
				}
				drawX = 0;
				drawY += 16;
			}
		} else {
			g.setColor(0);
			g.fillRect(0, 0, screenWidth, screenHeight);
		}
	}

	private void drawHud(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		g.setColor(5401724);
		g.fillRect(4, 4, 168, 42);
		g.setColor(4215648);
		g.fillRect(6, 6, 164, 38);
		g.setColor(2438452);
		g.fillRect(43, 8, 91, 17);
		g.setColor(1257534);
		g.fillRect(41, 31, 41, 9);
		g.fillRect(92, 31, 41, 9);
		for (loopIndex = 0; loopIndex < 4; loopIndex++) {
			g.setColor(buttonColors[loopIndex]);
			g.drawRect(buttonRects[loopIndex][0], buttonRects[loopIndex][1], buttonRects[loopIndex][2], buttonRects[loopIndex][3]);
		}
		g.setColor(3227978);
		g.drawRect(43, 30, 42, 10);
		g.drawRect(92, 30, 42, 10);
		g.setColor(13541961);
		g.drawRect(42, 7, 92, 18);
		drawShadowedText(g, cityNames[selectedCity], screenWidth >> 1, 8, 16770578, 0, false, Graphics.HCENTER | Graphics.TOP);
		if (currentSide == 0) {
			bufferLength = attackers[attackerIndex];
			countB = defenders[opponentIndex];
			loopIndex = playerFaction;
			innerIndex = cityStats[selectedCity][4];
		} else {
			bufferLength = attackers[opponentIndex];
			countB = defenders[attackerIndex];
			loopIndex = actionFaction;
			innerIndex = playerFaction;
		}
		drawImageClipped(g, headImage, 7, 7, 30, 36, 7 - 30 * loopIndex, 7);
		drawImageClipped(g, headImage, 139, 7, 30, 36, 139 - 30 * innerIndex, 7);
		drawShadowedText(g, String.valueOf(countTroops(bufferLength)), 64, 28, 15382451, 0, false, Graphics.HCENTER | Graphics.TOP);
		drawShadowedText(g, String.valueOf(countTroops(countB)), 112, 28, 15382451, 0, false, Graphics.HCENTER | Graphics.TOP);
	}

	private int countTroops(int general) {
		if (general < 0)
			return 0;
		return 100 * (unitData[general][8] + unitData[general][9] + unitData[general][10]);
	}

	private void loadAssets() {
		tileMap = null;
		DataInputStream dataInputStream = null;
		try {
			InputStream resourceAsStream = MainMidlet.instance.getClass().getResourceAsStream("/f.c");
			dataInputStream = new DataInputStream(resourceAsStream);
			mapWidth = dataInputStream.readByte();
			mapHeight = dataInputStream.readByte();
			System.gc();
			tileMap = new byte[mapWidth][mapHeight];
			tileAttrMap = new byte[mapWidth][mapHeight];
			short bt = 0;
			for (loopIndex = 0; loopIndex < mapWidth; loopIndex++) {
				for (innerIndex = 0; innerIndex < mapHeight; innerIndex++) {
					// A -2 marker followed by a count n makes the last decoded cell fill n cells,
					// this one included; a count of 0 or 1 fills just this cell. A leading -2
					// reuses whatever cellBuffer already holds, so cellBuffer needs at least three
					// bytes before loading.
					if (bt > 0) {
						bt--;
					} else {
						byte bt2 = dataInputStream.readByte();
						// -2 starts a run that repeats the previous cell
						if (bt2 == -2) {
							bt = (short) (dataInputStream.readShort() - 1);
						} else {
							cellBuffer[0] = bt2;
							cellBuffer[1] = dataInputStream.readByte();
							cellBuffer[2] = dataInputStream.readByte();
						}
					}
					tileMap[loopIndex][innerIndex] = cellBuffer[0];
					tileAttrMap[loopIndex][innerIndex] = cellBuffer[2];
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				dataInputStream.close();
			} catch (Exception ex) {
			}
		}
		System.gc();
		InputStream resourceAsStream = null;
		DataInputStream dataInputStream2 = null;
		try {
			resourceAsStream = MainMidlet.instance.getClass().getResourceAsStream("/t1.d");
			(dataInputStream2 = new DataInputStream(resourceAsStream)).skipBytes(4);
			byte b2 = dataInputStream2.readByte();
			for (int i = 0; i < b2; ++i) {
				byte[] array = new byte[dataInputStream2.readByte()];
				dataInputStream2.readFully(array, 0, array.length);
				String s = new String(array, "ISO8859_1");
				byte[] array2 = new byte[dataInputStream2.readInt()];
				dataInputStream2.readFully(array2, 0, array2.length);
				Image image = Image.createImage(array2, 0, array2.length);
				if (s.equals("s.png")) {
					selectImage = image;
				}
				if (s.equals("m.png")) {
					markerImage = image;
				}
				if (s.equals("fb.png")) {
					buffer = image;
				}
			}
			dataInputStream2.close();
		} catch (Exception ex7) {
			ex7.printStackTrace();
		}
	}

	/**
	 * Runs for 15 calls. It returns true while the wipe continues and false once done, with
	 * wipeStep back at 0. With hideShow false, the last call blacks the whole screen.
	 */
	private boolean wipeTransition(Graphics g, boolean hideShow) {
		g.setColor(0);
		for (loopIndex = 0; loopIndex < 14; loopIndex++)
			g.fillRect((wipeStep + loopIndex) * 20 - 160, 0, hideShow ? 2 * loopIndex : 18 - 2 * loopIndex, screenHeight);
		g.fillRect(hideShow ? (wipeStep + loopIndex) * 20 - 160 : -160, 0, hideShow ? screenWidth + 50 : wipeStep * 20, screenHeight);
		if (++wipeStep > 14) {
			wipeStep = 0;
			if (!hideShow) {
				g.fillRect(0, 0, screenWidth, screenHeight);
			}
			return false;
		}
		return true;
	}

	private static void drawFramedBox(Graphics g, int x, int y, int w, int h, int borderColor, int fillColor) {

		g.setColor(fillColor);
		g.fillRect(5 + x, 5 + y, w - 9, h - 9);

		g.setColor(0x6D6D6D);
		g.drawRoundRect(x, y, w, h, 8, 8);
		g.drawRect(1 + x, 1 + y, w - 2, h - 2);
		g.setColor(0xB5B8B5);
		g.drawRoundRect(1 + x, 1 + y, w - 2, h - 2, 8, 8);
		g.drawRect(2 + x, 2 + y, w - 4, h - 4);

		g.setColor(0x6D6D6D);
		g.drawRoundRect(2 + x, 2 + y, w - 4, h - 4, 8, 8);
		g.drawRect(3 + x, 3 + y, w - 6, h - 6);

		g.setColor(borderColor);
		g.drawRoundRect(3 + x, 3 + y, w - 6, h - 6, 8, 8);
		g.drawRect(4 + x, 4 + y, w - 8, h - 8);
	}

	private static void drawImageClipped(Graphics g, Image i, int x, int y, int w, int h, int dx, int dy) {
		g.setClip(x, y, w, h);
		g.drawImage(i, dx, dy, Graphics.LEFT | Graphics.TOP);
		g.setClip(0, 0, canvasWidth, canvasHeight);
	}

	private void loadMapData() {
		if (cityBackground == null) {
			cityBackground = loadPackedImage("map.png", "/c.d");
		}

		InputStream resourceAsStream = null;
		DataInputStream dataInputStream = null;
		try {
			resourceAsStream = MainMidlet.instance.getClass().getResourceAsStream("1.m");
			dataInputStream = new DataInputStream(resourceAsStream);
			mapCols = dataInputStream.readByte();
			mapRows = dataInputStream.readByte();
			mapData = new byte[mapCols][mapRows];
			heightMap = new byte[mapCols][mapRows];
			extraMap = new byte[mapCols][mapRows];

			short bt = 0;
			for (loopIndex = 0; loopIndex < mapCols; loopIndex++) {
				for (innerIndex = 0; innerIndex < mapRows; innerIndex++) {
					if (bt > 0) {
						bt--;
					} else {
						byte bt2 = dataInputStream.readByte();
						if (bt2 == -2) {
							bt = (short) (dataInputStream.readShort() - 1);
						} else {
							cellBuffer[0] = bt2;
							cellBuffer[1] = dataInputStream.readByte();
							cellBuffer[2] = dataInputStream.readByte();
						}
					}
					mapData[loopIndex][innerIndex] = cellBuffer[0];
					heightMap[loopIndex][innerIndex] = cellBuffer[1];
					extraMap[loopIndex][innerIndex] = cellBuffer[2];
				}
			}
			unitHpDisplay = dataInputStream.readShort();
			unitData = new byte[unitHpDisplay][15];
			unitNames = new String[unitHpDisplay];
			for (loopIndex = 0; loopIndex < unitHpDisplay; loopIndex++) {
				for (innerIndex = 0; innerIndex < 15; innerIndex++) {
					unitData[loopIndex][innerIndex] = dataInputStream.readByte();
				}
				bufferLength = dataInputStream.readByte();
				byte[] array = new byte[bufferLength];
				dataInputStream.readFully(array, 0, array.length);
				unitNames[loopIndex] = new String(array, "UTF-8");
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		} finally {
			try {
				dataInputStream.close();
			} catch (Exception ex) {
			}
		}
		pendingCommand = COMMAND_NONE;
	}

	private void loadImages() {
		InputStream resourceAsStream = null;
		DataInputStream dataInputStream = null;
		try {
			resourceAsStream = MainMidlet.instance.getClass().getResourceAsStream("/c.d");
			(dataInputStream = new DataInputStream(resourceAsStream)).skipBytes(4);
			byte b2 = dataInputStream.readByte();
			for (int i = 0; i < b2; ++i) {
				byte[] array = new byte[dataInputStream.readByte()];
				dataInputStream.readFully(array, 0, array.length);
				String s = new String(array, "ISO8859_1");
				byte[] array2 = new byte[dataInputStream.readInt()];
				dataInputStream.readFully(array2, 0, array2.length);
				final Image image = Image.createImage(array2, 0, array2.length);
				if (s.equals("f.png")) {
					cityTiles = image;
				}
				if (s.equals("b4.png")) {
					b4Image = image;
				}
				if (s.equals("b1.png")) {
					buttonImage = image;
				}
				if (s.equals("b3.png")) {
					city3Image = image;
				}
				if (s.equals("name.png")) {}
				if (s.equals("number.png")) {
					digitSprites = image;
				}
				if (s.equals("turn.png")) {}
				if (s.equals("turn1.png")) {
					iconSheet = image;
				}
				if (s.equals("head.png")) {
					headImage = image;
				}
				if (s.equals("turn3.png")) {
					marchImage = image;
				}
			}
			dataInputStream.close();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private void loadImages2() {
		DataInputStream resStream = null;
		try {
			InputStream is = MainMidlet.instance.getClass().getResourceAsStream("/t1.d");
			resStream = new DataInputStream(is);
			resStream.skipBytes(4);
			byte count = resStream.readByte();
			for (int i = 0; i < count; i++) {
				int nameLen = resStream.readByte();
				byte[] nameBytes = new byte[nameLen];
				resStream.readFully(nameBytes, 0, nameLen);
				String name = new String(nameBytes, "ISO8859_1");
				int dataSize = resStream.readInt();
				byte[] data = new byte[dataSize];
				resStream.readFully(data, 0, data.length);
				Image img = Image.createImage(data, 0, data.length);
				if (name.equals("b2.png"))
					backgroundImage = img;
				if (name.equals("title.png"))
					logoImage = img;
				if (name.equals("p1.png"))
					images[0] = img;
				if (name.equals("p2.png"))
					images[1] = img;
			}
			resStream.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void appendText(String text, int isSpecial) {
		inputText += text;
		commandPending = true;
		actionCount = 0;
	}

	private void drawTextBox(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
		drawFramedBox(g, 7, 80, 162, 33, 8547885, 0);

		int row = 0, charCount = 0, i;
		for (i = 0; i < inputText.length() && row < actionCount; i++) {
			charCount++;
			if (charCount >= charsPerLine || inputText.charAt(i) == '\n') {
				row++;
				charCount = 0;
			}
		}
		if (i < inputText.length()) {
			g.setColor(15195071);
			drawWrappedText(g, inputText, 12, 88, i, 1, charsPerLine);
		} else {
			actionCount = 0;
			inputText = "";
			commandPending = false;
		}
	}

	private static void drawWrappedText(Graphics g, String text, int x, int y, int start, int maxRows, int maxCols) {
		String line = "";
		int row = 0;
		for (int i = start, charCount = 0; i < text.length() && row < maxRows; i++) {
			if ((text.charAt(i) != '\n') && (text.charAt(i) != '&'))
				line += text.charAt(i);
			charCount++;
			if ((charCount >= maxCols) || (text.charAt(i) == '\n') || (i >= text.length() - 1)) {
				g.drawString(line, x, y + (row * 18), 0);
				row++;
				charCount = 0;
				line = "";
			}
			if (text.charAt(i) == '&') {
				charCount = 0;
				continue;
			}
		}
	}

	private void saveGame() {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream(baos);
			dos.writeInt(playerFaction);
			dos.writeShort(monthCount);
			// The save layout is int playerFaction, short monthCount, then seven shorts (columns 0-4
			// and 9-10) for cities 1 to 25, then 8 bytes per unit. That is 356 bytes plus 8 per
			// unit, and loadGame must read them in the same order.
			for (loopIndex = 1; loopIndex < cityStats.length; loopIndex++) {
				for (innerIndex = 0; innerIndex < 11; innerIndex++) {
					if (innerIndex < 5 || innerIndex > 8)
						dos.writeShort(cityStats[loopIndex][innerIndex]);
				}
			}
			for (loopIndex = 0; loopIndex < unitData.length; loopIndex++) {
				dos.writeByte(unitData[loopIndex][1]);
				dos.writeByte(unitData[loopIndex][2]);
				dos.writeByte(unitData[loopIndex][7]);
				dos.writeByte(unitData[loopIndex][8]);
				dos.writeByte(unitData[loopIndex][9]);
				dos.writeByte(unitData[loopIndex][10]);
				dos.writeByte(unitData[loopIndex][13]);
				dos.writeByte(unitData[loopIndex][14]);
			}
			byte[] data = baos.toByteArray();
			dos.close();
			baos.close();
			RecordStore rs = RecordStore.openRecordStore("sunx_sanguo", true);
			try {
				if (rs.getNumRecords() <= 0) {
					rs.addRecord(data, 0, data.length);
				} else {
					rs.setRecord(1, data, 0, data.length);
				}
			} finally {
				rs.closeRecordStore();
			}
			System.gc();
			inputText = "";
			appendText("保存成功", -1);
		} catch (Exception e) {
			inputText = "";
			appendText("保存失败", -1);
		}
	}

	private byte loadGame() {
		try {
			RecordStore rs = RecordStore.openRecordStore("sunx_sanguo", true);
			if (rs.getNumRecords() > 0) {
				initCityData();
				byte[] data = rs.getRecord(1);
				rs.closeRecordStore();
				ByteArrayInputStream bais = new ByteArrayInputStream(data);
				DataInputStream dis = new DataInputStream(bais);
				playerFaction = dis.readInt();
				monthCount = dis.readShort();
				if (mapData == null) {
					loadMapData();
				}
				for (loopIndex = 1; loopIndex < cityStats.length; loopIndex++) {
					for (innerIndex = 0; innerIndex < 11; innerIndex++) {
						if (innerIndex < 5 || innerIndex > 8)
							cityStats[loopIndex][innerIndex] = dis.readShort();
					}
				}
				for (loopIndex = 0; loopIndex < unitData.length; loopIndex++) {
					unitData[loopIndex][1] = dis.readByte();
					unitData[loopIndex][2] = dis.readByte();
					unitData[loopIndex][7] = dis.readByte();
					unitData[loopIndex][8] = dis.readByte();
					unitData[loopIndex][9] = dis.readByte();
					unitData[loopIndex][10] = dis.readByte();
					unitData[loopIndex][13] = dis.readByte();
					unitData[loopIndex][14] = dis.readByte();
				}
				dis.close();
				bais.close();
				System.gc();
				animState = 3;
				screenState = 2;
				subState = 3;
				// playerFaction indexes choiceTable, so a saved value outside 0 to 5 throws here.
				selectedCity = choiceTable[playerFaction][0];
				return 1;
			} else {
				rs.closeRecordStore();
				inputText = "";
				appendText("没有进度", -1);
				return 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return 1;
	}

	private static void drawArrow(Graphics g, int x, int y, int direction, int outerColor, int innerColor) {
		if (direction == ARROW_LEFT) {
			g.setColor(outerColor);
			g.drawLine(x, y + 3, x + 7, y);
			g.drawLine(x, y + 4, x + 7, y + 7);
			g.drawLine(x + 7, y, x + 7, y + 7);
			g.setColor(innerColor);
			g.fillRect(x + 2, y + 3, 2, 2);
			g.fillRect(x + 4, y + 2, 2, 4);
			g.fillRect(x + 6, y + 1, 1, 6);
		}
		if (direction == ARROW_RIGHT) {
			g.setColor(outerColor);
			g.drawLine(x, y, x + 7, y + 3);
			g.drawLine(x, y + 7, x + 7, y + 4);
			g.drawLine(x, y, x, y + 7);
			g.setColor(innerColor);
			g.fillRect(x + 4, y + 3, 2, 2);
			g.fillRect(x + 2, y + 2, 2, 4);
			g.fillRect(x + 1, y + 1, 1, 6);
		}
		if (direction == 2) {
			g.setColor(innerColor);
			g.fillRect(x + 1, y + 6, 6, 1);
			g.fillRect(x + 2, y + 4, 4, 2);
			g.fillRect(x + 3, y + 2, 2, 2);
			g.setColor(outerColor);
			g.drawLine(x, y + 7, x + 7, y + 7);
			g.drawLine(x, y + 7, x + 3, y);
			g.drawLine(x + 4, y, x + 7, y + 7);
		}
		if (direction == 3) {
			g.setColor(outerColor);
			g.drawLine(x, y, x + 7, y);
			g.drawLine(x, y, x + 3, y + 7);
			g.drawLine(x + 4, y + 7, x + 7, y);
			g.setColor(innerColor);
			g.fillRect(x + 1, y + 1, 6, 1);
			g.fillRect(x + 2, y + 2, 4, 2);
			g.fillRect(x + 3, y + 4, 2, 2);
		}
	}

	// Swaps palette entries in the PNG's PLTE chunk and rewrites the chunk's CRC
	private void recolorPng(byte[] pngData, int[] oldColors, int[] newColors) {
		int idatOffset = pngData.length;
		int crc = 0xffffffff;
		try {
			for (loopIndex = 0; loopIndex < idatOffset; loopIndex++) {
				if (pngData[loopIndex] == 'P' && pngData[loopIndex + 1] == 'L' && pngData[loopIndex + 2] == 'T' && pngData[loopIndex + 3] == 'E') {
					idatOffset = loopIndex;
					break;
				}
			}
			for (loopIndex = 0; loopIndex < 4; loopIndex++) {
				crc = updateCrc(pngData[idatOffset + loopIndex], crc);
			}
			int dataLen = (pngData[idatOffset - 4] << 24 & ~0xffffff) | (pngData[idatOffset - 3] << 16 & 0xff0000) | (pngData[idatOffset - 2] << 8 & 0xff00) | (pngData[idatOffset - 1] & 0xff);
			for (int offset = 0; offset < dataLen; offset += 3) {
				int red = pngData[idatOffset + 4 + offset] & 255;
				int green = pngData[idatOffset + 4 + offset + 1] & 255;
				int blue = pngData[idatOffset + 4 + offset + 2] & 255;
				for (innerIndex = 0; innerIndex < oldColors.length; innerIndex++) {
					if (red == (oldColors[innerIndex] >> 16 & 255) && green == (oldColors[innerIndex] >> 8 & 255) && blue == (oldColors[innerIndex] & 255)) {
						red = newColors[innerIndex] >> 16 & 255;
						green = newColors[innerIndex] >> 8 & 255;
						blue = newColors[innerIndex] & 255;
						pngData[idatOffset + 4 + offset] = (byte) red;
						pngData[idatOffset + 4 + offset + 1] = (byte) green;
						pngData[idatOffset + 4 + offset + 2] = (byte) blue;
						break;
					}
				}
				crc = updateCrc(pngData[idatOffset + 4 + offset], crc);
				crc = updateCrc(pngData[idatOffset + 4 + offset + 1], crc);
				crc = updateCrc(pngData[idatOffset + 4 + offset + 2], crc);
			}
			crc ^= 0xffffffff;
			pngData[idatOffset + 4 + dataLen] = (byte) (crc >> 24);
			pngData[idatOffset + 4 + dataLen + 1] = (byte) (crc >> 16);
			pngData[idatOffset + 4 + dataLen + 2] = (byte) (crc >> 8);
			pngData[idatOffset + 4 + dataLen + 3] = (byte) (crc);
		} catch (Exception e) {
		}
	}

	private int updateCrc(byte b, int crc) {
		temp = b & 0xff;
		crc ^= temp;
		for (innerIndex = 0; innerIndex < 8; innerIndex++) {
			if ((crc & 1) != 0) {
				crc = (crc >>> 1) ^ 0xedb88320;
			} else {
				crc = crc >>> 1;
			}
		}
		return crc;
	}

	private Image loadPackedImage(String resourceName, String resourcePath) {
		DataInputStream resStream = null;
		try {
			InputStream is = MainMidlet.instance.getClass().getResourceAsStream(resourcePath);
			resStream = new DataInputStream(is);
			resStream.skipBytes(4);
			int count = resStream.readByte();
			for (int i = 0; i < count; i++) {
				int nameLen = resStream.readByte();
				byte[] nameBytes = new byte[nameLen];
				resStream.readFully(nameBytes, 0, nameLen);
				String name = new String(nameBytes, "ISO8859_1");
				int dataSize = resStream.readInt();
				if (name.equals(resourceName)) {
					byte[] data = new byte[dataSize];
					resStream.readFully(data, 0, data.length);
					if (temp / 100 > 0) {
						int[] oldColors = new int[3];
						int[] newColors = new int[3];
						switch (temp % 100) {
						case 1:
							oldColors[0] = 13355373;
							oldColors[1] = 12230483;
							oldColors[2] = 11170624;
							newColors[0] = 14656887;
							newColors[1] = 11170624;
							newColors[2] = 11422748;
							break;
						}
						recolorPng(data, oldColors, newColors);
					}
					return Image.createImage(data, 0, data.length);
				} else {
					resStream.skipBytes(dataSize);
				}
			}
		} catch (Exception e) {
		} finally {
			try {
				resStream.close();
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * Digit keys 2, 4, 6 and 8 are mapped onto the negative direction codes, and -5 is stored as
	 * KEY_NUM5.
	 */
	public final void keyPressed(int keyCode) {
		switch (keyCode) {
		case '2':
			keyCode = -1;
			break;
		case '4':
			keyCode = -3;
			break;
		case '6':
			keyCode = -4;
			break;
		case '8':
			keyCode = -2;
			break;
		}
		pendingCommand = keyCode;
		if (keyCode == -5) {
			pendingCommand = KEY_NUM5;
		}
	}

	public final void keyReleased(int keyCode) {
		if (screenState == 95 || screenState == 110) {
			pendingCommand = COMMAND_NONE;
		}
		pendingCommand = COMMAND_NONE;
		switch (keyCode) {
		case '2':
			keyCode = -1;
			break;
		case '4':
			keyCode = -3;
			break;
		case '6':
			keyCode = -4;
			break;
		case '8':
			keyCode = -2;
			break;
		}
		if (screenState == 2) {
			if (subState == 0 || (subState == 1 && (actionTimer == 11 || actionTimer == 23))) {
				if (!commandPending) {
					switch (keyCode) {
					case -1:
					case -2:
					case -3:
					case -4:
						pendingCommand = COMMAND_NONE;
						break;
					}
				}
			}
		}
	}

}
