import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Game screen whose draw methods also act on pendingCommand. Game state sits in parallel arrays:
 * unitData per general and cityStats per city.
 */
public final class GameCanvas extends Canvas implements Runnable {
    private static final int TEXT_LINE_HEIGHT = 20;

    private static final int UP = 0;

    private static final int DOWN = 1;

    private GameEngine engine;

    private static int screenWidth;

    private static int screenHeight;

    private static int canvasWidth;

    private int frameLimit;

    /**
     * loopIndex through countB are scratch fields shared across methods, so a nested call can
     * overwrite a caller's loop variable or value.
     */
    private int loopIndex;

    private int innerIndex;

    private int gridWidth;

    private int tempValue;

    private int bufferLength;

    private int countB;

    private Image markerImage;

    private int screenState;

    private int subState;

    private int pendingCommand = 0;

    /**
     * Column 13 is the city index. Column 14 is the state: -1 after a capture, -2 after
     * recruitment or being found, and below -2 a pending code minus 50.
     */
    private byte[][] unitData;

    private String[] unitNames;

    private int difficulty = 1;

    private short cursorX = 0;

    private short cursorY = 0;

    private byte selectedCity = 0;

    private byte attackerCity = 0;

    private short cursorX2 = 0;

    private short cursorY2 = 0;

    private short defaultCity;

    /**
     * 26 cities by 13 columns. Columns 0 and 1 are capped at 9999 and column 3 at 2000. Column 4
     * is the owner, negative when unowned; columns 5 to 8 are neighbour indices; 9 is gold and 10
     * is food.
     */
    private short cityStats[][] = new short[26][13];

    private String cityNames[] = new String[26];

    private byte initStep = 0;

    private byte actionFaction = 0;

    private byte attackerId;

    private byte defenderId;

    private Random random = new Random();

    private String attributeLabels[] = {
            "将领", "体力", "精力", "武力", "智力", "魅力", "将技", "等级", "步兵", "骑兵", "弓兵"
    };

    private byte columnOffset = 0;

    private byte rowOffset = 0;

    private byte rowCursor = 0;

    /**
     * Five general indices chosen for the current order; -1 marks an empty slot.
     */
    private byte orderFlags[] = new byte[5];

    private String eventLog = "";

    private byte actionType = 0;

    private byte actionSubtype = 0;

    private byte defaultActionType = 0;

    private byte defaultSubtype = 0;

    private byte actionTimer = 0;

    private byte orderType;

    /**
     * Troop amounts in hundreds for columns 8 to 10, edited in drawResourcePanel.
     */
    private byte orderArgs[] = new byte[3];

    private byte orderStep;

    private int backupA = 0;

    private int savedX;

    private int backupB = 0;

    private int cursorLimit;


    private void runCityTurn(int city) {
        // The growth below scales with bufferLength as it stands after this call. A value of 2
        // adds 0..60 to columns 0 and 1, and 0..22 to column 3.
        countCitiesOfFaction(city, 0);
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
            // Generals here whose state is 0..defaultCity become -2 with a chance of 5 in 11.
            if (unitData[innerIndex/*循環變數*/][14/*武將狀態*/] >= 0 && unitData[innerIndex/*循環變數*/][14/*武將狀態*/] <= defaultCity && randomBelow(10) < 5) {
                unitData[innerIndex/*循環變數*/][14/*武將狀態*/] = -2;
            }
            // One unit per 100 of score below 1200, by integer division: score 950 gives 12 - 9 =
            // 3, and 1200 or more gives none.
            tempValue = 12 - calcCityScore(innerIndex/*循環變數*/) / 100;
            if (unitData[innerIndex/*循環變數*/][14/*武將狀態*/] == -2 && cityStats[city/*當前城市*/][9/*金钱*/] > 0 && tempValue > 0) {
                if (tempValue * 60 > cityStats[city/*當前城市*/][9/*金钱*/]) {
                    // Each unit costs 60 gold. When gold is short the count becomes gold / 60 + 1,
                    // so 130 gold with 5 wanted buys 3 units for 180, and the clamp below leaves
                    // 0.
                    tempValue = cityStats[city/*當前城市*/][9/*金钱*/] / 60 + 1;
                }
                cityStats[city/*當前城市*/][9/*金钱*/] -= tempValue * 60;
                if (cityStats[city/*當前城市*/][9/*金钱*/] < 0) {
                    cityStats[city/*當前城市*/][9/*金钱*/] = 0;
                }
                // The total n is split at random: column 8 gets 0..n, column 9 gets 0..rest, and
                // column 10 gets what remains, so the three always sum to n.
                gridWidth = randomBelow(tempValue);
                unitData[innerIndex/*循環變數*/][8/*步兵*/] += gridWidth;
                tempValue -= gridWidth;
                gridWidth = randomBelow(tempValue);
                unitData[innerIndex/*循環變數*/][9/*骑兵*/] += gridWidth;
                tempValue -= gridWidth;
                unitData[innerIndex/*循環變數*/][10/*弓兵*/] += tempValue;
            }
        }
        countCitiesOfFaction(city, 0);
        // Attacks are tried only when bufferLength is at least 3 and defaultCity is odd.
        if (bufferLength >= 3 && defaultCity % 2 == 1) {
            for (innerIndex = 5; innerIndex <= 8; innerIndex++) {
                gridWidth = cityStats[city/*當前城市*/][innerIndex/*循環變數*/];
                // Columns 5 to 8 hold neighbour city indices, negative for none. The first
                // neighbour not owned by actionFaction ends the attack step, since every path
                // below returns, whether it attacks or not.
                if (gridWidth >= 0 && cityStats[gridWidth/*攻擊的城市*/][4/*歸屬*/] != actionFaction) {
                    // Food is taken only when more than 80 is held; a city with 80 or less still
                    // attacks.
                    if (cityStats[city/*當前城市*/][10/*糧食*/] > 80) {
                        cityStats[city/*當前城市*/][10/*糧食*/] -= 80;
                    }
                    if (cityStats[gridWidth/*攻擊的城市*/][4/*歸屬*/] >= 0) {
                        // Attacks only when its count is at least the target's; otherwise it falls
                        // through to the return below.
                        if (countCitiesOfFaction(city, 1) >= countCitiesOfFaction(gridWidth, 1)) {
                            // A target owned by the faction in difficulty is not resolved here. It
                            // opens subState 9 with the five order slots emptied.
                            if (cityStats[gridWidth/*攻擊的城市*/][4/*歸屬*/] == difficulty) {
                                resetDeployment();
                                subState = 9;
                                appendText(new StringBuffer().append(cityNames[city/*當前城市*/]).append("进攻我方城市").toString(), -1);
                                attackerId = (byte) city/*當前城市*/;
                                defenderId = (byte) gridWidth/*攻擊的城市*/;
                                attackerCity = defenderId;
                                selectedCity = defenderId;
                                bufferLength = 0;
                                // Empties all five order slots so the defence starts with no
                                // generals picked.
                                while (bufferLength < 5) {
                                    orderFlags[bufferLength] = -1;
                                    bufferLength++;
                                }
                                return;
                            }
                            // randomBelow(10) < 2 hits 2 of 11 draws. When it does, both cities'
                            // generals lose half their troops by integer division and ownership
                            // stays.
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
                            // Capture: at most two generals of this city move in, then every
                            // general now in the target, movers included, gets state -1.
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
                        // A target with a negative owner is taken outright, and only the first
                        // general of this city moves there.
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
            // Only generals stationed in cities owned by the faction in difficulty act.
            if (cityStats[unitData[loopIndex][13/*歸屬城市*/]][4/*歸屬*/] == difficulty) {
                if (unitData[loopIndex][14/*武將狀態*/] < -2) {
                    // Adding 50 undoes the encoding written in drawGeneralSelect. Codes with no
                    // case here, such as 20 and 23, change nothing.
                    switch (unitData[loopIndex][14/*武將狀態*/] + 50) {
                        case 0:
                            // The gain is (stat - 40) / 4 or 5, times 5. Intellect 80 gives 50 or
                            // 40, and 30 gives -10 either way.
                            tempValue = (unitData[loopIndex][4/*智力*/] - 40) / (4 + randomBelow(2)) * 5;
                            if (cityStats[unitData[loopIndex][13/*歸屬城市*/]][0/*農業值*/] + tempValue > 9999) {
                                // At the cap, the logged amount is what was actually added.
                                tempValue = 9999 - cityStats[unitData[loopIndex][13/*歸屬城市*/]][0/*農業值*/];
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][0/*農業值*/] = 9999;
                            } else {
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][0/*農業值*/] += tempValue;
                            }
                            // The log line names selectedCity, not the general's own city.
                            eventLog = new StringBuffer().append(this.eventLog).append(cityNames[selectedCity/*選定的城市*/]).append("-").append(unitNames[loopIndex]).append("：农业值上升").append(tempValue).append("点\n").toString();
                            break;
                        case 1/*繁榮*/:
                            tempValue = (unitData[loopIndex][4/*智力*/] - 40) / (4 + randomBelow(2)) * 5;
                            if (cityStats[unitData[loopIndex][13/*歸屬城市*/]][1/*商業值*/] + tempValue > 9999) {
                                tempValue = 9999 - cityStats[unitData[loopIndex][13/*歸屬城市*/]][1/*商業值*/];
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][1/*商業值*/] = (short) 9999;
                            } else {
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][1/*商業值*/] += tempValue;
                            }
                            eventLog = new StringBuffer().append(this.eventLog).append(cityNames[selectedCity/*選定的城市*/]).append("-").append(unitNames[loopIndex]).append("：商业值上升").append(tempValue).append("点\n").toString();
                            break;
                        case 2/*安民*/:
                            // The shift binds looser than the division, so this is ((charisma -
                            // 40) / 4 or 5) times 2: charisma 90 gives 24 or 20.
                            tempValue = (unitData[loopIndex][5/*魅力*/] - 40) / (4 + randomBelow(2)) << 1;
                            if (cityStats[unitData[loopIndex][13/*歸屬城市*/]][3/*民忠*/] + tempValue > 2000) {
                                tempValue = 2000 - cityStats[unitData[loopIndex][13/*歸屬城市*/]][3/*民忠*/];
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][3/*民忠*/] = (short) 2000;
                            } else {
                                cityStats[unitData[loopIndex][13/*歸屬城市*/]][3/*民忠*/] += tempValue;
                            }
                            eventLog = new StringBuffer().append(this.eventLog).append(cityNames[selectedCity/*選定的城市*/]).append("-").append(unitNames[loopIndex]).append("：民忠上升").append(tempValue).append("点\n").toString();
                            break;
                        case 21:
                            // The draw is 0..charisma, so charisma below 45 never finds anyone,
                            // while 90 succeeds on 46 of 91 draws. The last matching general in
                            // index order is taken.
                            tempValue = randomBelow(unitData[loopIndex][5/*魅力*/]);
                            bufferLength = -1;
                            if (tempValue >= 45) {
                                innerIndex = 0;
                                while (innerIndex < unitData.length) {
                                    if (unitData[innerIndex/*循環變數*/][13/*歸屬城市*/] == unitData[loopIndex][13/*歸屬城市*/]) {
                                        if (unitData[innerIndex/*循環變數*/][14/*武將狀態*/] >= 0 && unitData[innerIndex/*循環變數*/][14/*武將狀態*/] <= defaultCity) {
                                            bufferLength = innerIndex/*循環變數*/;
                                        }
                                    }
                                    innerIndex++;
                                }
                            }
                            if (bufferLength == -1) {
                                eventLog = new StringBuffer().append(this.eventLog).append(cityNames[selectedCity/*選定的城市*/]).append("-").append(unitNames[loopIndex]).append("：没有找到将领\n").toString();
                            } else {
                                eventLog = new StringBuffer().append(this.eventLog).append(cityNames[selectedCity/*選定的城市*/]).append("-").append(unitNames[loopIndex]).append("：找到").append(unitNames[bufferLength]).append("\n").toString();
                                unitData[bufferLength][14/*武將狀態*/] = -2;
                            }
                            break;
                        case 22:
                            // Column 1 is refilled from column 0, and column 2 is set to 100.
                            unitData[loopIndex][1/*體力*/] = unitData[loopIndex][0];
                            unitData[loopIndex][2/*精力*/] = 100;
                            break;
                    }
                }
            }
        }
    }


    /**
     * The result is 0..bound inclusive, so randomBelow(10) < 5 hits 5 of 11 values, about 45%.
     */
    private int randomBelow(int bound) {
        return Math.abs(random.nextInt()) % (bound + 1);
    }


    private void drawGeneralSelect(Graphics graphics, int mode) {
        drawCityMap(graphics);
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawFilledPanel(graphics, 0, 39, screenWidth, 141, 7274496, 3538944);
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
                        // Column 7 is shown divided by 10, and troop columns 8 to 10 are shown
                        // times 100, so 12 shows as 1200.
                        bufferLength = unitData[tempValue][columnOffset + innerIndex] / 10;
                        break;
                    case 8/*步兵*/:
                    case 9/*骑兵*/:
                    case 10/*弓兵*/:
                        bufferLength = unitData[tempValue][columnOffset + innerIndex] * 100;
                        break;
                    // columnOffset stays 0..8, so the index is 1..10 and default is never reached.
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
        drawFilledPanel(graphics, -7, screenHeight - 29, 250, 29, 7171437, 0);
        graphics.setColor(16777215);
        graphics.drawString("请选择将领", screenWidth >> 1, screenHeight - 29 + 6, Graphics.TOP | Graphics.HCENTER);
        if (columnOffset > 0) {
            drawArrow(graphics, 76, 53, UP, 11565848, 16767875);
        }
        if (columnOffset < 8) {
            drawArrow(graphics, 163, 53, DOWN, 11565848, 16767875);
        }
        graphics.setClip(0, 0, screenWidth, screenHeight);
        drawFilledPanel(graphics, 0, 150, 44, 29, 7274496, 3538944);
        if (mode == 0) {
            drawFilledPanel(graphics, screenWidth - 47, 150, 44, 29, 7274496, 3538944);
        }
        graphics.setColor(16769223);
        graphics.drawString("确定", 0 + 6, 156, Graphics.TOP | Graphics.LEFT);
        if (mode == 0) {
            graphics.drawString("取消", screenWidth - 41, 156, Graphics.TOP | Graphics.LEFT);
        }
        // Input is handled while drawing. 8888 marks pendingCommand as consumed so the next frame
        // does not repeat it.
        switch (pendingCommand) {
            case -7:
                subState = 1;
                pendingCommand = 8888;
                break;
            case -6:
                pendingCommand = 8888;
                if (mode == 1) {
                    actionTimer = 3;
                } else {
                    if (mode == 2) {
                        prepareBattle(attackerId, defenderId);
                    } else {
                        if (orderFlags[0] == -1) {
                            appendText("请选择武将", -1);
                        } else {
                            // The action code is actionType * 10 + actionSubtype, e.g. type 1 with
                            // subtype 1 gives 11. Three passes run in order: effect, stamina cost,
                            // then state stamp.
                            switch (actionType * 10 + actionSubtype) {
                                case 0:
                                case 1:
                                case 2:
                                case 21:
                                    appendText("任务安排成功", -1);
                                    break;
                                case 11:
                                    // Code 11 needs 200 food. On a shortage the return also skips
                                    // the stamina and state passes.
                                    if (cityStats[attackerCity/*攻击方城市*/][10/*糧食*/] < 200) {
                                        appendText("粮食不够发动战争，需要两百单位粮食", -1);
                                        return;
                                    }
                                    cityStats[attackerCity/*攻击方城市*/][10/*糧食*/] -= 200;
                                    // An owned target goes to battle. An unowned one is claimed
                                    // for the faction in difficulty, and the chosen generals move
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
                                        setCityOwner(difficulty, selectedCity/*選定的城市*/);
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
                                            // Code 11 drains stamina to 0. The other listed codes
                                            // cost 32, floored at 0, and code 22 is not charged.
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
                                    // The action code is stored as code minus 50, so code 21
                                    // becomes -29. resolveEvents adds 50 back, and -2 stays
                                    // distinct because no code here reaches 48.
                                    unitData[orderFlags[0]][14/*武將狀態*/] = (byte) (actionType * 10 + actionSubtype - 50);
                                    // Single-general codes use slot 0 only and free it afterwards;
                                    // code 23 clears all five slots.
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
                pendingCommand = 8888;
                // Caps columnOffset at 8 so the second column shows at most label 10.
                if (columnOffset + 1 < 9) {
                    columnOffset++;
                }
                break;
            case -3:
                pendingCommand = 8888;
                if (columnOffset > 0) {
                    columnOffset--;
                }
                break;
            case -2:
                pendingCommand = 8888;
                // Down moves the cursor within the four visible rows, then scrolls, but only when
                // another general exists below.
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
                pendingCommand = 8888;
                if (rowCursor > 0) {
                    rowCursor--;
                } else {
                    if (rowOffset > 0 && findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset - 1) >= 0) {
                        rowOffset--;
                        break;
                    }
                }
                break;
            case 53:
                pendingCommand = 8888;
                tempValue = findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset + rowCursor);
                if ((tempValue >= 0 && unitData[tempValue][14/*武將狀態*/] != -2) == (tempValue < 0) && mode != 2) {
                    break;
                }
                if (mode == 1) {
                    orderStep = 0;
                    orderType = 2;
                } else {
                    // Every code except 22 needs 32 stamina, matching the cost charged on confirm;
                    // mode 2 skips the check.
                    if (actionType * 10 + actionSubtype != 22 && mode != 2 && unitData[tempValue][1/*體力*/] - 32 < 0) {
                        appendText("人物体力不足", -1);
                    } else {
                        // Codes 11 and 23, and mode 2, collect up to five distinct generals; a
                        // duplicate or a sixth pick is ignored. Other codes keep one general in
                        // slot 0.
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
        // Restores selection and cursor from cursorX2, cursorY2, defaultActionType,
        // defaultSubtype, savedX and cursorLimit, and points selectedCity back at attackerCity.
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
    private int findGeneralInCity(int faction, int ordinal) {
        // tempValue and gridWidth are shared fields, so every call overwrites both; a caller
        // holding either across this call loses its value.
        tempValue = 0;
        for (gridWidth = 0; gridWidth < unitData.length; gridWidth++) {
            if (unitData[gridWidth][13/*歸屬城市*/] == faction) {
                // Only states below -1 count: -2 and the task codes from -50 upward. -1 and
                // non-negative states are skipped.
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
        drawFilledPanel(graphics, 10, 45, 157, 145, 7274496, 3538944);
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
                    // The cost per hundred troops is 40, 50 and 60 for columns 8, 9 and 10, so 3
                    // of column 9 cost 150.
                    gridWidth = orderArgs[loopIndex/*循環變數*/] * (40 + loopIndex * 10);
                    graphics.drawString(String.valueOf(gridWidth), 112, 72 + TEXT_LINE_HEIGHT * loopIndex, Graphics.TOP | Graphics.LEFT);
                    tempValue += gridWidth;
                    break;
                case 1:
                    // In mode 1, tempValue is the index of the general under the cursor, not a
                    // sum.
                    tempValue = findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset + rowCursor);
                    graphics.drawString(String.valueOf(unitData[tempValue][8/*步兵*/ + loopIndex] * 100), 78, 72 + TEXT_LINE_HEIGHT * loopIndex, Graphics.TOP | Graphics.HCENTER);
                    graphics.drawString(String.valueOf(orderArgs[loopIndex/*循環變數*/] * 100), 112, 72 + TEXT_LINE_HEIGHT * loopIndex, Graphics.TOP | Graphics.LEFT);
                    break;
                default:
                    break;
            }
            drawArrow(graphics, 51, TEXT_LINE_HEIGHT * loopIndex + 76, 0, 11565848, 16767875);
            drawArrow(graphics, 97, TEXT_LINE_HEIGHT * loopIndex + 76, 1, 11565848, 16767875);
        }
        if (mode == 0) {
            // From here tempValue holds the gold left, not the total cost; the -6 and -3 cases
            // below rely on that.
            tempValue = cityStats[selectedCity/*選定的城市*/][9/*金钱*/] - tempValue;
            graphics.drawString(new StringBuffer().append("剩余金钱").append(tempValue).toString(), screenWidth >> 1, 135, Graphics.TOP | Graphics.HCENTER);
        }
        drawFilledPanel(graphics, 0, 160, 44, 29, 7274496, 3538944);
        if (mode == 0) {
            drawFilledPanel(graphics, screenWidth - 47, 160, 44, 29, 7274496, 3538944);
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
                    // One more unit is added only if the gold left covers its price.
                    if (tempValue - (40 + orderStep * 10) >= 0) {
                        orderArgs[orderStep]++;
                    }
                } else {
                    if (orderArgs[orderStep] > 0) {
                        tempValue = findGeneralInCity(attackerCity/*攻击方城市*/, rowOffset + rowCursor);
                        // Troops go back only while the general's score is below 1200, the same
                        // limit that stops recruitment in runCityTurn.
                        if (calcCityScore(tempValue) < 1200) {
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
        // Every command is consumed after one draw, whether handled or not.
        pendingCommand = 8888;
    }

}
