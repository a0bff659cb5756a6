import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

/**
 * Final Canvas that also implements Runnable, so the same object can serve as a thread body.
 * Nearly all game, menu, battle and animation state lives in the fields below.
 */
public final class GameCanvas extends Canvas implements Runnable {  
	private MainMidlet engine;  
      
    private String[] lines;  

    private String helpText = "\u6e38\u620f\u7b80\u4ecb\n\u672c\u6e38\u620f\u662f\u4ee5\u4e09\u56fd\u5386\u53f2\u4e3a\u80cc\u666f\u7684\u6a21\u62df\u7b56\u7565\u7c7b\u6e38\u620f\uff0c\u73a9\u5bb6\u901a\u8fc7\u5185\u653f\u53d1\u5c55\u81ea\u5df1\u7684\u7ecf\u6d4e\uff0c\u901a\u8fc7\u6218\u4e89\u6269\u5145\u81ea\u5df1\u7684\u5730\u76d8\u3002\n\u6e38\u620f\u8bf4\u660e:\u6e38\u620f\u4e2d\u6bcf\u96943\u4e2a\u6708\u5404\u57ce\u5e02\u589e\u52a0\u4e00\u6b21\u91d1\u94b1\u548c\u7cae\u98df\uff0c\u589e\u52a0\u6570\u91cf\u4e0e\u57ce\u5e02\u5404\u9879\u6307\u6807\u6709\u5173\u3002\u73a9\u5bb6\u901a\u8fc7\u5f81\u5175\u6253\u6218\u5360\u9886\u57ce\u6c60\u6700\u7ec8\u6d88\u706d\u6240\u6709\u52bf\u529b\u53ef\u83b7\u5f97\u80dc\u5229\u3002\n\u64cd\u4f5c\u8bf4\u660e\n\u65b9\u5411\u6309\u952e/\n\u6570\u5b57\u952e2/4&/6/8\uff1a\n\u57ce\u9547\u9009\u62e9/\n\u63a7\u5236\u83dc\u5355\u9009\u9879\n\u5de6\u8f6f\u952e\uff1a\u7cfb\u7edf\u83dc\u5355\n\u53f3\u8f6f\u952e\uff1a\n\u8fd4\u56de/\u7ed3\u675f\u56de\u5408\n\u6570\u5b57\u952e5\uff1a\u786e\u5b9a\n";  
    private String storyText = "\u516c\u5143189\u5e74\u6c49\u7075\u5e1d\u9a7e\u5d29\uff0c\u7687\u5ba4\u56e0\u4e89\u593a\u5e1d\u4f4d\u800c\u751f\u5185\u4e71\uff0c\u7687\u4eb2\u56fd\u621a\u4e0e\u5ba6\u5b98\u9609\u515a\u4e92\u76f8\u503e\u8f67\u3002\u8bf8\u4faf\u5272\u636e\u4e00\u65b9\u4e92\u76f8\u653b\u4f10\uff0c\u62c9\u5f00\u4e86\u7a7a\u524d\u6df7\u4e71\u3001\u5947\u8c0b\u7eb7\u5448\u7684\u4e09\u56fd\u5386\u53f2\u5e37\u5e55\u3002\u540e\u4eba\u8bd7\u4e91\uff1a\u5929\u4e0b\u82f1\u96c4\u8c01\u654c\u624b\uff1f\u66f9\u5218\uff01\u9738\u738b\u7684\u96c4\u5fc3\u58ee\u5fd7\u5c31\u6b64\u5c55\u5f00\u3002";  
      
    /**
     * These text-paging fields are static, so their values are shared by every GameCanvas and stay
     * set if a new instance is created.
     */
    private static int lineCount;  
    private static int textTop;  
    private static int textHeight;  
    private static int textLinesPerPage;  
    private static boolean textWrapped;  
    
    private String recordKey = "e398";  

    private GameWorld world;  
    private GameRecord record;  

    private int textOffset;  
	private boolean showSecondHalf;  
    private String[] infoLines;  
	private String title;  
	private String footer;  
	private boolean isMessage;  
	private int popupTimer;  
	private boolean drawingOverlay;  
	private String description;  
      
	private Font font = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN, Font.SIZE_SMALL);  
  
    private int loopIndex;  
    private int innerIndex;  
    private int gridWidth;  
    private int tempValue;  
    private int bufferLength;  
    private int countB;  
  
    private Image cityBackground;   
    private Image iconSheet;   
    private Image digitSprites;   
    private Image buttonImage;   
    private Image city3Image;   
    private Image backgroundImage;   
    private Image logoImage;   
    private Image[] cursorImages = new Image[2];   
    private Image headImage;   
    private Image cityTiles;   
    private Image marchImage;   
    private Image panelImage;   
    private Image selectImage;   
    private Image buffer;   
    private Image markerImage;   
    private Image[] portraitImages;   
       
    private long lastTickTime;  
    private int frameLimit;  
    private int selectedIndex;  
    private boolean paused = false;  
    private boolean commandPending = false;  
    private int pendingCommand = 0;  
    /**
     * Map sizes are bytes, so they cannot exceed 127. mapCols and mapRows are shorts and have no
     * such limit.
     */
    private byte mapWidth = 0;  
    private byte mapHeight = 0;  
    private byte[][] tileMap;  
    private byte[][] tileAttrMap;      
    private short mapCols = 0;  
    private short mapRows = 0;  
    private byte[][] mapData = null;  
    private byte[][] heightMap = null;  
    private byte[][] extraMap = null;  
       
    private int spacing = 8;  
    private byte[][] unitData;  
    private String[] unitNames;  
 
    private int difficulty = 1;  
    private short cursorX = 0;  
    private short cursorY = 0;  
    private byte selectedCity = 0;  
    private byte attackerCity = 0;  
    private short cursorX2 = 0;  
    private short cursorY2 = 0;  
    private byte canAct = 1;  
    /**
     * A byte, so counting past 127 wraps to -128.
     */
    private byte turnCount = 0;  
    private short defaultCity;  
    /**
     * Holds 26 cities with 13 values each. cityNames also has 26 slots, so keep both sizes in
     * step.
     */
    private short[][] cityStats = new short[26][13];  
    private String[] cityNames = new String[26];  
      
    private Image[] menuImages;  
    private int frameCounter;  
    private Image menuBackground;   
    private int sceneStep = 0;  
    private Image[] menuImages2 = new Image[12];   
    private int delayCounter = 20;  
    private int layer1Y = 80;  
  
private int layer2X = 90;  
  
private int layer2Y = 140;  
  
private int layer3X = 130;  
  
private int layer3Y = 70;  
  
private int actorX = 250;  
  
private int slideX = 25;  
  
    private int bobOffsetA;  
    private int bobIndexA;  
    /**
     * Seven steps rising from 0 to 3 and back to 0. Stepping through it in a loop gives a smooth
     * bob whose peak offset is 3.
     */
    private int[] bobTable = new int[]{0, 1, 2, 3, 2, 1, 0};   
    private int bobOffsetB;  
    private int bobIndexB;  
    /**
     * The same shape as bobTable but negated, peaking at -3.
     */
    private int[] swayTable = new int[]{0, -1, -2, -3, -2, -1, 0};   
  
    private Image groundImage;   
  
    private int animFrame;   
  
private Image[][] animImages = new Image[4][2];   
  
private Image[] bannerImages = new Image[3];   
  
    /**
     * Every entry is 0 or 1, which matches the second dimension of animImages (size 2).
     */
    private int[] frameSequence = {0, 0, 1, 1, 0, 1};   
    private int sequenceIndex;   
  
private int bannerX = 255;   
  
private Image[] frameImages = new Image[17];   
    private Image[] extraImages = new Image[4];   
  
private Image[] flashImages = new Image[3];   
  
    private Image[] attackImages = new Image[2];   
    private int shakeOffset;   
      
  
private Image background;   
      
	/**
	 * Static, like tickCount and the fade fields, so these values are shared across instances.
	 */
	private static int blinkCount;  
	private int flickerCount;  
	private String messageText;  
  
    private Image backImage;   
  
    private long lastFrameTime;  
    private long sleepMillis = 0;  
       
    private static int fadeAccumulator = 0;  
    private static int fadeAlpha = 0;  
  
private int borderWidth;   
    private int textOffsetX;   
	private int sceneTicks;  
	private static int tickCount;  
	private boolean keyHeld;  
	private boolean repaintPending;  
	private int flashCount;  
	private byte dialogStep = 0;  
	private int introTimer;  
      
    private short[] menuPositions = new short[] {12, 163, 52, 123, 86, 86, 114, 60, 127, 48, 135, 40, 138, 37};  
      
    private boolean soundEnabled = true;  
    private Player musicPlayer;  
    private static int musicTrack;  
private String[] menuItems = new String[] {"新的战争", "读取进度", "游戏帮助", "关于游戏", "声音", "退出游戏"};  
      
  
private String currentLabel;  
      
     /**
      * Six rows. cityLevels, cityNames2 and lordMenuPositions also have six entries each, so
      * adding a row means extending all four.
      */
     private byte[][] choiceTable = new byte[][] {{7, 0}, {2, 0}, {11, 0}, {3, 0}, {14, 0}, {18, 0}};  
    private byte[] cityLevels = new byte[] {2, 1, 3, 1, 1, 3};  
      
private String[] cityNames2 = new String[] {"袁绍", "刘备", "董卓", "刘璋", "曹操", "孙策"};  
  
    private short[][] lordMenuPositions = {{31, 68}, {31, 90}, {114, 68}, {31, 123}, {114, 90}, {114, 123}};  
  
    private boolean dialogOpen = false;  
      
    private byte dialogTimer = 4;  
    private int scrollX = 0;   
    private int animFrame2 = 0;   
    private byte selIndex = 0;   
      
     private byte initStep = 0;   
      
    private long resultLong = 0;    
    /**
     * Six messages. The first five are identical and only the sixth differs.
     */
    private String[] resultMessages = new String[] {  
        "恭喜你平定天下！游戏结束\n",  
        "恭喜你平定天下！游戏结束\n",  
        "恭喜你平定天下！游戏结束\n",  
        "恭喜你平定天下！游戏结束\n",  
        "恭喜你平定天下！游戏结束\n",  
        "在惨烈的战争中，你最终失败了，请不要泄气，再来一次！"  
    };  
    private byte attackerId;   
    private byte defenderId;   
private Random random = new Random();   
      
     /**
      * Eleven labels.
      */
     private String[] attributeLabels = new String[] {"将领", "体力", "精力", "武力", "智力", "魅力", "将技", "等级", "步兵", "骑兵", "弓兵"};  
      
private byte columnOffset = 0;   
  
    private byte rowOffset = 0;    
    private byte rowCursor = 0;     
private byte[] orderFlags = new byte[5];   
  
    private String eventLog = "";  
      
  
     private String[] menuItemsA = new String[] {"开发", "军事", "将领", "商业"};  
  
    private String[] statLabels = new String[] {"农业", "商业", "人口", "民忠", "武将", "士兵"};  
/**
 * The groups have 3, 3, 4 and 2 entries, one group per menuItemsA entry (four). actionLabels below
 * has exactly the same shape, so edits to either table must keep the shapes matched.
 */
private String[][] commandLabels = new String[][] {{"农业", "商业", "救济"}, {"征兵", "出征", "分配"},  
        {"任命", "搜索", "修养", "移动"}, {"买粮", "卖粮"}};  
private String[][] actionLabels = new String[][] {{"可增加粮食收入", "可增加金币收入", "可增加民忠"}, {"征集士兵", "攻打对方城池", "重新分配士兵"},  
        {"任命城主", "寻找该城武将", "恢复武将体力和精力", "在己方城池之间移动"}, {"用金币换粮食", "用粮食换金币"}};  
      
    private byte actionType = 0;   
  
    private byte actionSubtype = 0;   
private byte defaultActionType = 0;   
  
    private byte defaultSubtype = 0;   
private byte actionTimer = 0;   
private byte sysCursor;   
  
    private byte[] orderArgs = new byte[3];   
  
private byte orderStep;   
  
private int multiplier = 0;   
  
private int backupA = 0;   
  
private int savedX;   
private int backupB = 0;   
  
private int cursorLimit;   
  
private short dialogState;   
  
private short spriteY;   
private short drawX = 0;   
  
    private short drawY = 0;   
  
private int hintIndex;   
  
private int tileIndex;   
    private byte animState = 3;   
  
    private byte animFrame3 = 0;   
    /**
     * Seven rects of {x, y, w, h}, one for each of the seven entries in buttonColors. The first
     * four shrink by 1 on every side, so x and y go up by 1 while w and h drop by 2, e.g.
     * {0,0,175,49} becomes {1,1,173,47}.
     */
    private short[][] buttonRects = new short[][] {{0, 0, 175, 49}, {1, 1, 173, 47}, {2, 2, 171, 45}, {3, 3, 169, 43},  
            {41, 11, 43, 11}, {40, 32, 59, 11}, {108, 32, 59, 11}};    
  
    private int[] buttonColors = new int[] {0, 13541961, 3227978, 4215648, 3227978, 3227978, 3227978};    
  
      
    private byte buttonIndex = 0;    
    private int iconDrawX;   
  
    private int iconDrawY;   
  
      
private byte menuIndex = 0;   
  
    private String[] mainMenuLabels = new String[] {"返回游戏", "保存进度", "读取进度", "游戏帮助", "声音", "回主菜单"};  
   
private byte[] attackers = new byte[5];   
  
private byte[] defenders = new byte[5];   
private byte[] swapBuffer;    
  
private byte currentSide = 0;   
/**
 * Twelve rows of four values. The first two values are zero or negative.
 */
private short[][] spriteRects = new short[][] {{-42, -57, 12, 20}, {-54, -56, 11, 21}, {-62, 0, 27, 27}, {-90, 0, 27, 28},  
        {0, -25, 21, 26}, {-21, -25, 21, 26}, {-66, -57, 12, 20}, {-78, -56, 12, 20}, {-62, -28, 27, 27},  
        {-90, -27, 27, 29}, {0, -51, 21, 26}, {-21, -51, 21, 26}};    
  
/**
 * Three rows of six values each.
 */
private byte[][] unitStats = new byte[][] {{1, 3, 70, 20, 15, 10}, {2, 5, 100, 20, 15, 15}, {1, 3, 40, 80, 80, 4}};   
      
/**
 * Has 24 rows, the same count as battleSlots and visitedFlags.
 */
private short[][] battleUnits = new short[24][5];   
  
private byte attackerIndex = 0;   
  
private byte cityIndexB = 0;   
  
    /**
     * Twenty-four {x, y} pairs. The first twelve have x from 5 to 58 and the last twelve have x
     * from 102 to 151, so the slots split into a left group and a right group of twelve.
     */
    private short [][] battleSlots = new short[][]{{5, 93},{7, 111},{5, 129},{7, 147},{34, 90},{36, 108},{34, 126},{36, 144},{56, 93},{58, 111},{56, 129},{58, 147},  
              {149, 93},{151, 111},{149, 129},{151, 147},{127, 90},{129, 108},{127, 126},{129, 144},{104, 93},{102, 111},{104, 129},{102, 147}};   
    private byte battleDone = 0;   
  
/**
 * Each row holds six values. The first two are zero or negative in every row.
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
    private byte cityFlag2 = 0;     
private byte[] skillUsed = new byte[3];   
  
      
/**
 * battleState and battleSide both start at -1, not at 0.
 */
private byte battleState = -1;   
  
private byte battleSide = -1;   
  
private String[] battleMenuLabels = new String[] {"返回战场", "步兵冲锋", "骑兵冲锋", "弓兵冲锋", "武将技能"}; 
  
private int animCounter = 0;   
  
private int[] damageTextA = new int[3];   
    private int[] damageTextB = new int[3];   
    private byte magicTarget = 0;   
  
private short[] visitedFlags = new short[24];     
  
/**
 * Eight {x, y} pairs.
 */
private short[][] cityCoords = {{32, 99}, {34, 134}, {85, 113}, {126, 106}, {23, 146}, {67, 161}, {125, 164}, {135, 150}};  
  
    private int retryCount = 0;  
  
private byte[] saveBuffer;   
      
private String inputText;   
  
    private int actionCount;   
    private static int charsPerLine = 9;  
   
}
