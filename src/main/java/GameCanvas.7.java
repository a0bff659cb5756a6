import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameCanvas extends Canvas implements Runnable {
	private GameMidlet midlet;
	
	private static int screenWidth;
	private static int screenHeight;
	
	private static int pageIndex;
	
	private int baseId;
	
	private boolean busy;
	
	private int frameLimit;
	
	// 基本循环变量
	private int countB, innerIndex, gridWidth, tempValue, loopIndex;
	// 第二方战斗单位的写入位置
	private int defenderUnitIndex;
	
	private Image cityBackground, iconSheet, digitSprites, buttonImage, headImage, cityTiles, b4Image;
	
	private Image buffer;
	private Image markerImage;
	// 当前所显示屏幕
	private int screenState;
	private int subState;
	// 当前按键，8888 表示已处理
	private int key = 0;
	
	private byte[][] unitData;
	private String[] unitNames;
	// 玩家势力
	private int difficulty = 1;
	private short cursorX = 0;
	private short cursorY = 0;
	private byte selectedCity = 0;
	private byte attackerCity = 0;
	// 月份计数
	private short defaultCity;
	private short[][] cityStats = new short[26][13];
	private String[] cityNames = new String[26];
	private int bufferLength = 20;
	private static int musicIndex;
	
	private String currentLabel;
	
	private byte initStep = 0;
	private byte factionIndex = 0;
	
	private int introType;
	
	private void drawTradeDialog(Graphics g,int dir) {
		drawFrame(g, 12, 70, 157, 83, 0x6F0000, 0x360000);
        g.setColor(0x000000);
        g.setColor(0xFFFFFF);
        g.drawString("用上下键选择数量", screenWidth>>1, 81, Graphics.TOP | Graphics.HCENTER);
        // Buying costs 120 gold per 100 grain and selling pays 80. For example, multiplier 3 buys
        // 300 grain for 360 gold.
        g.drawString("交易金币 "+multiplier*(dir==-1?120:80), screenWidth>>1, 102, Graphics.TOP | Graphics.HCENTER);		
        g.drawString("粮食数量 "+multiplier*100, screenWidth>>1, 123, Graphics.TOP | Graphics.HCENTER);		
        switch (key) {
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
        		// The count rises only while the next step is still covered by current stock. It
        		// never drops below 1.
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
        key = 8888;		
	}

	/**
	 * 用图片来代替数字
	 */
	private void drawNumber(Graphics graphics, int number, int x, int y) {
		loopIndex = 0;
		// A negative number draws only four copies of the glyph at offset 96, since the digit loop
		// needs a positive value.
		if (number < 0) {
			while(loopIndex < 4) {
				drawImageClipped(graphics, digitSprites, x+9*loopIndex, y, 8, 11, x+9*loopIndex - 96, y);
				++loopIndex;
			}
		}
		if (number == 0) drawImageClipped(graphics, digitSprites, x+9*loopIndex, y, 8, 11, x+9*loopIndex, y);
		// num[9] 存放已拆出的位数
		byte[] num = new byte[10];
		// Digits are stored least significant first and drawn in reverse. 305 stores 5,0,3 with
		// count 3 and draws 3,0,5. Glyphs are 8 wide, spaced 9 px, and digit d sits at sprite
		// offset 8*d.
		while (number > 0) {
			num[num[9]] = (byte) (number % 10);
			number /= 10;
			++num[9];
		}
		loopIndex = 0;
		while (num[9] > 0) {
			--num[9];
			drawImageClipped(graphics, digitSprites, x+9*loopIndex, y, 8, 11, x+9*loopIndex - (num[num[9]]<<3), y);
			++loopIndex;
		}
	}

	
	private int iconDrawX, iconDrawY;
	private short drawX = 0;
	/**
	 * The map is 256 wide and scrolls to keep the cursor centred, clamped at the right edge. With
	 * screenWidth 176, cursorX 150 gives drawX 62, and cursorX 200 gives 80.
	 */
	private void drawCityMap(Graphics g) {
		//绘制场景图
		if (screenWidth>>1 < cursorX) drawX = (short) ((cursorX + (screenWidth>>1) < 256)?(cursorX-(screenWidth>>1)):(256-screenWidth));
		else drawX = 0;
		g.drawImage(cityBackground, -drawX, 50, Graphics.TOP | Graphics.LEFT);
		//绘制城池
		for (countB = 0; countB < 26; ++countB) {
			// A negative owner hides the city. Otherwise the tile column is owner*14.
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
			if (cityStats[selectedCity][4] == difficulty) {
				drawShadowedText(g, "金  " + cityStats[selectedCity][9], 42, 29, 0xD4D6D5, 0x000000, false, Graphics.TOP | Graphics.LEFT);
				drawShadowedText(g, "粮  " + cityStats[selectedCity][10], 109, 29, 0xD4D6D5, 0x000000, false, Graphics.TOP | Graphics.LEFT);
			}else {
				drawShadowedText(g, "金  ????", 42, 29, 0xD4D6D5, 0x000000, false, Graphics.TOP | Graphics.LEFT);
				drawShadowedText(g, "粮  ????", 109, 29, 0xD4D6D5, 0x000000, false, Graphics.TOP | Graphics.LEFT);
			}
			drawImageClipped(g, headImage, 7, 7, 30, 36, 7-(30 * cityStats[selectedCity][4]), 7);
		}
		// State 1 counts down to 0 and then shows the info (state 3). State 2 counts up to 8 and
		// then hides it (state 0).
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
		// defaultCity counts months from the start. For example, 14 shows 190年3月.
		drawShadowedText(g, (189+defaultCity/12) + "年" + ((defaultCity%12)+1) + "月", 106, 8, 0xF0FFFD, 0, false, Graphics.TOP | Graphics.LEFT);
		
	}
	private byte animState = 3;
	private byte animFrame3 = 0;
	private short[][] buttonRects = new short[][] {
	{0, 0, 175, 49},
	{1, 1, 173, 47},
	{2, 2, 171, 45},
	{3, 3, 169, 43},
	{41, 11, 43, 11},
	{40, 32, 59, 11},
	{108, 32, 59, 11},
	};
	private int[] buttonColors = new int[] {0x000000, 0xCEA249, 0x31414A, 0x405360, 0x31414A, 0x31414A, 0x31414A};
	private byte iconFrame = 0;
	
	private void drawIcon(Graphics g, int x, int y, boolean animate) {
		// The sheet has four 14 px frames, and the frame advances once per animated call.
		drawImageClipped(g, iconSheet, x, y, 14, 10, x-(iconFrame*14), y);
		if (animate) iconFrame = (byte) ((iconFrame+1)%4);
	}	
	
	private void handleMapInput() {
		switch (key) {
		case -7:
			if (subState == 1) {
				 finishAction(); 
				 key = 8888; 
				 return;
			}
			break;
		case -4:
			tempValue = cityStats[selectedCity][8];
			if (tempValue > 0) {
				// Neighbour indices sit in [5..8], one per arrow key. Zero or less means no
				// neighbour, so city 0 cannot be reached this way.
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
			key = 8888;
			if (subState == 0 && cityStats[selectedCity][4] == difficulty) {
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
				// The target must appear among the origin's four neighbour entries.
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
				// 11 attacks a foreign city, and 23 moves into one of the player's own. Other
				// values above 10 pass the adjacency check and do nothing.
				switch (actionTimer) {
				//攻
				case 11:
					if (cityStats[selectedCity][4] == difficulty) {appendText("不能攻打己方城池", -1); return;}
					resetDeployment();
					break;
				case 23:
					if (cityStats[selectedCity][4] != difficulty) {appendText("不是己方城池", -1); return;}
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
		// -1 marks an empty order slot.
		for (innerIndex = 0; innerIndex < 5; ++innerIndex) orderFlags[innerIndex] = -1;
	}
	
	private byte columnOffset = 0, rowOffset = 0, rowCursor = 0;
	private byte[] orderFlags = new byte[5];
	private byte actionType = 0, actionTimer = 0;
	private int multiplier = 0;
	
	private byte menuIndex = 0;
	private String[] mainMenuLabels = {"返回游戏", "保存进度", "读取进度", "游戏帮助", "声音", "回主菜单"};
	
	private void drawMainMenu(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);   		
		g.setColor(0x000000);
		for (gridWidth = 0; gridWidth < 6; ++gridWidth) {
			g.setClip(0, 0, screenWidth, screenHeight);   
			currentLabel = mainMenuLabels[gridWidth];
			if (gridWidth == 4) currentLabel = currentLabel + ((musicIndex == 1)?"已开":"已关");
			tempValue = (menuIndex == gridWidth)?9:0;
			g.drawImage(buttonImage, 37-tempValue, 21+gridWidth*29, Graphics.TOP | Graphics.LEFT);
			drawShadowedText(g, currentLabel, 37-tempValue+20, 21+gridWidth*29+6, 0x000000, 0xffffff, false, Graphics.TOP | Graphics.LEFT);
		}
		switch (key) {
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
				// Toggles between 0 and 1. 1 means sound is on.
				musicIndex = 1-musicIndex;
				if (musicIndex == 1) playMusic(2);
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
			// Up and down wrap around the six entries.
			menuIndex = (byte) ((menuIndex+1)%6);
			break;
		case -1:
			menuIndex = (byte) ((menuIndex == 0)?5:(menuIndex-1));
			break;
		}
		key = 8888;		
	}

	private byte currentSide = 0;
	private void prepareBattle(byte attackerCity, byte defenderCity) {
		screenState = 3;
		subState = 0;
		attackerIndex = 0;
		cityIndexB = 0;
		//暂定0为玩家
		currentSide = 0;
		for (countB = 0; countB < 5; ++countB) attackers[countB] = orderFlags[countB];
		// When the attacking city is not the player's, the generals come from attackerCity itself.
		// The swap below then puts the player's list on the right, with currentSide 1.
		if (cityStats[attackerCity][4] != difficulty ) defenderCity = attackerCity;
		countCitiesOfFaction(defenderCity, 0);
		for (countB = 0; countB < 6; ++countB){
			tempValue = findGeneralInCity(defenderCity, countB);
			if (tempValue < 0) {
				if (countB < 5) defenders[countB] = -1;
				// Only five slots exist. A sixth lookup only decides whether, on the opposing
				// side, the slot before is also emptied when loopIndex matches a non-zero count.
				if (cityStats[attackerCity][4] != difficulty && loopIndex == countB && loopIndex != 0) {
					defenders[countB - 1] = -1;
				}
				continue;
			}
			if (countB == 5) break;
			defenders[countB] = (byte) tempValue;
			// This guarantees every listed general brings at least one unit.
			if (calcCityScore(tempValue) == 0)
				//兵力为0时补充1个单位
				unitData[tempValue][8]=1;
		}
		// swapBuffer ends up pointing at the player's list in both branches. It keeps the original
		// attackers array, and that array moves into defenders when the sides swap. The deploy
		// cursor and the skill menu reach the player's generals through it. These are plain
		// reference assignments, so all three names share arrays.
		swapBuffer = attackers;
		if (cityStats[attackerCity][4] != difficulty) {
			// 交换左右两方
			attackers = defenders;
			defenders = swapBuffer;
			swapBuffer = defenders;
			currentSide = 1;
		}
	}

	private byte[] attackers = new byte[5];
	private byte[] defenders = new byte[5];
	private byte[] swapBuffer;
	private byte[][] unitStats = {{1, 3, 70, 20, 15, 10}, {2, 5, 100, 20, 15, 15}, {1, 3, 40, 80, 80, 4}};
	private short[][] battleUnits = new short[24][5];
	private byte attackerIndex = 0;
	private byte cityIndexB = 0;
	private byte battleDone = 0;
	private byte cityFlag2 = 0;
	private byte[] skillUsed = new byte[3];
	private byte battleState = -1;
	private byte battleSide = -1;
	private String[] battleMenuLabels = {"返回战场", "步兵冲锋", "骑兵冲锋", "弓兵冲锋", "武将技能"};
	private byte magicTarget = 0;
	
	private void drawDeployScreen(Graphics g) {
		//绘制地图
		drawMap(g);
		g.setClip(0, 0, screenWidth, screenHeight);   
		drawFrame(g, 0, 34, 85, 146, 0x826E2D, 0x564D15);
		drawFrame(g, screenWidth-85, 34, 85, 146, 0x6f0000, 0x360000);
		
		drawFrame(g, -7, screenHeight-29, 250, 29, 0x6D6D6D, 0x000000);
		
		//绘制武将信息框
		g.setColor(0xffffff);
        g.drawString("请选择出战将领", screenWidth>>1, screenHeight-29+6, Graphics.TOP | Graphics.HCENTER);
		g.setColor(0x6f0000);
        g.fillRect(5+(1-currentSide)*90, 55+cityIndexB*22, 76, 19);
        int leftCount = 0, rightCount = 0;
        for (countB = 0; countB < 5; ++countB) {
        	if (countB == attackerIndex) {
        		g.setColor(0x6f0000);
        		g.fillRect(5+currentSide*90, 55+countB*22, 76, 19);
        	}
        	if (attackers[countB] >= 0) {
        		if (calcCityScore(attackers[countB]) > 0) {
        			g.setColor(0xF1EFC8);
        			++leftCount;
        		} else g.setColor(0x8E726F);
        		g.drawString(unitNames[attackers[countB]], 11, 56+countB*22, Graphics.TOP | Graphics.LEFT);        		
        	}
        	if (defenders[countB] >= 0) {
        		if (calcCityScore(defenders[countB]) > 0) {
        			g.setColor(0xF1EFC8);
        			++rightCount;
        		} else g.setColor(0x8E726F);
        		g.drawString(unitNames[defenders[countB]], 99, 56+countB*22, Graphics.TOP | Graphics.LEFT);        		
        	}        	
        }
		// Player attacked and the right column has no fighters left. Garrisons below -1 in this
		// city reset to -1, the ordered units move in and ownership changes.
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
        	setCityOwner(difficulty, selectedCity);
        	finishAction(); 
        	return;
		}
		if (currentSide == 0 && leftCount == 0) {
			appendText(new StringBuffer().append("兵力不足，我方从").append(cityNames[selectedCity]).append("撤退").toString(), -1);
        	finishAction(); 
        	return;
		}

		// Player defended and lost, so the city goes to factionIndex and the attacking units move
		// in.
		if (currentSide == 1 && rightCount == 0) {
			setCityOwner(factionIndex, selectedCity);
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
		
		switch (key) {
		case -2:
			// The cursor moves down only onto a filled slot of the player's list.
			if(attackerIndex<4&&swapBuffer[attackerIndex+1]>=0)++attackerIndex;
			break;
		case -1:
			if(attackerIndex>0)--attackerIndex;
			break;
		case KEY_NUM5:
			if (currentSide == 0) {
				// tempValue is always the left-column general and loopIndex the right. Only the
				// player's chosen general must have a positive score.
				tempValue = attackers[attackerIndex];
				loopIndex = defenders[cityIndexB];
				if (calcCityScore(tempValue) <= 0) break;
			} else {
				tempValue = attackers[cityIndexB];
				loopIndex = defenders[attackerIndex];
				if (calcCityScore(loopIndex) <= 0) break;
			}
			// 左方单位从0号排起，右方从12号排起
			gridWidth = 0;
			defenderUnitIndex = 12;
			// Every hp is cleared first so that slots not refilled hold nothing from an earlier
			// battle. The left side fills from slot 0 and the right from slot 12. Types go in the
			// order 2, 1, 0, with counts from unitData[general][8+type] and hp from
			// unitStats[type][2].
			for(countB = 0;countB<24;++countB)
				battleUnits[countB][3] =0;
			for(countB = 2;countB>=0;--countB) {
				for(innerIndex = 0;innerIndex<unitData[tempValue][8+countB];++innerIndex) {
					battleUnits[gridWidth][0] = (short) countB;
					battleUnits[gridWidth][1] = unitPositions[gridWidth][0];
					battleUnits[gridWidth][2] = unitPositions[gridWidth][1];
					battleUnits[gridWidth][3] = (short) unitStats[countB][2];
					battleUnits[gridWidth][4] = 0;
					++gridWidth;					
				}
				for(innerIndex = 0;innerIndex<unitData[loopIndex][8+countB];++innerIndex) {
					battleUnits[defenderUnitIndex][0] = (short) countB;
					battleUnits[defenderUnitIndex][1] = unitPositions[defenderUnitIndex][0];
					battleUnits[defenderUnitIndex][2] = unitPositions[defenderUnitIndex][1];
					battleUnits[defenderUnitIndex][3] = (short) unitStats[countB][2];
					battleUnits[defenderUnitIndex][4] = 0;
					++defenderUnitIndex;					
				}
			}
			battleDone = 0;
			cityFlag2 = 0;
			battleState = -2;
			skillUsed[0] = 0;
			skillUsed[1] = 0;
			skillUsed[2] = 0;
			subState = 3;
			break;
		}
		key = 8888;		
	}
	private void drawSkillMenu(Graphics g) {
		
		g.setClip(0, 0, screenWidth, screenHeight);
		drawFrame(g, 40, 50, 90, 120, 0x6F0000, 0x360000);            		

		for (countB = 0; countB < 5; ++countB) {
			if (countB == cityFlag2) {
				g.setColor(0x6f0000);
				g.fillRect(45, 55+countB*20+3, 81, 20);
			}    		
			g.setColor(0xffffff);
			g.drawString(battleMenuLabels[countB], 52, 60+countB*20, Graphics.TOP | Graphics.LEFT);		
		}    	
		switch (key) {
		case -2:
			if(cityFlag2<4)++cityFlag2;
			break;
		case -1:
			if(cityFlag2>0)--cityFlag2;
			break;
		case KEY_NUM5:
			switch (cityFlag2) {
			case 1:
			case 2:
			case 3:
				skillUsed[cityFlag2-1] = 1;
				break;

			case 4:
				magicTarget = swapBuffer[attackerIndex];
				// Below 50 the cost is 90, which always exceeds the value held, so the skill is
				// refused. From 50 up it costs 120 minus unitData[..][6]. For example, with 40
				// there it costs 80 and needs at least 80, so the clamp below never fires after
				// that check.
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
			// cityFlag2 is 4 then.
			if (cityFlag2 < 4) battleDone = 1;
		break;
		}    	
		key = 8888;		
	}

}
