import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * 游戏画布类。
 * 这是游戏的主要显示界面，处理一切输入操作和界面绘制。此外还有更新逻辑的功能
 */
public final class GameCanvas extends Canvas implements Runnable { // 游戏画面
  private GameEngine engine;

  private String[] lines;

  private static int screenWidth;

  private static int screenHeight;

  private static int canvasWidth;

  private static int canvasHeight;

  private int frameLimit;

  private int introType;

  private int loopIndex;

  private int innerIndex;

  private int tempValue;

  private int bufferLength;

  private int countB;

  private Image iconSheet; // 图标表

  private Image city3Image;

  private Image backgroundImage; // 背景图片

  private Image[] images = new Image[2]; // 图片集

  private Image marchImage; // 行军图片

  private Image markerImage; // 标记图片

  private long lastTickTime; // 上一次时钟时间

  private int screenState; // 游戏屏幕状态，定义游戏开始或结束的大状态

  private int subState; // 游戏显示内容状态，定义内部的小状态，用于动画显示

  private boolean commandPending = false;

  private int pendingCommand = 0;

  private byte[][] mapData = null;

  private byte[][] unitData;

  private int difficulty = 1;

  private short cursorX = 0;

  private short cursorY = 0;

  private byte selectedCity = 0; // 选中的城市

  private byte attackerCity = 0; // 攻击的城市

  private short cursorX2 = 0;

  private short cursorY2 = 0;

  private byte canAct = 1;

  private short defaultCity; // 回合计数

  /**
   * Row 0 is skipped by every loop here. Column 4 is the owner, and negative means unowned.
   */
  private short[][] cityStats = new short[26][13]; // 城市状态

  private byte dialogStep = 0;

  /**
   * Rows are indexed by difficulty and give the cursor start at the beginning of each month.
   */
  private byte[][] choiceTable = {{7, 0}, {2, 0}, {11, 0}, {3, 0}, {14, 0}, {18, 0}}; // 各势力的初始光标位置

  private String[] cityNames2 = {"袁绍", "刘备", "董卓", "刘璋", "曹操", "孙策"}; // 君主名称列表

  private boolean dialogOpen = false; // 对话框打开

  private int scrollX = 0;

  private int animFrame2 = 0; // 动画帧2

  private byte initStep = 0;

  private byte actionFaction = 0; // 行动势力

  private long resultLong = 0L; // 结果长整型

  private byte columnOffset = 0; // 列偏移量

  private byte[] orderFlags = new byte[5]; // 指令标志

  private String eventLog = ""; // 事件日志

  private String[] menuItemsA = {"开发", "军事", "将领", "商业"};

  private String[] statLabels = {"农业", "商业", "人口", "民忠", "武将", "士兵"}; // 状态标签

  private byte actionType = 0;

  private byte actionSubtype = 0;

  private byte defaultActionType = 0;

  private byte defaultSubtype = 0; // 默认子类型

  private byte actionTimer = 0;

  private byte orderType;

  private byte[] orderArgs = new byte[3];

  private byte orderStep;

  private int multiplier = 0;

  private int backupA = 0; // 备用A

  private int savedX;

  private int backupB = 0; // 备用B

  private int cursorLimit;

  private byte animState = 3;

  private byte iconFrame = 0; // 图标帧

  private int retryCount = 0;

  /**
   * 窗口消息显示方法 (局部过度)
   *
   * @return 按下左软键后返回1否则返回0
   */
  private byte drawMessage(Graphics g, String msg, int marginX) {
    // Text starts at y=180 and rises 2 px per frame as animFrame2 grows.
    int textY = 180 - this.animFrame2;

    g.setClip(0, 0, screenWidth, screenHeight);
    g.drawImage(this.backgroundImage, 0, 0, 20);

    if (0 < msg.length()) {
      if (marginX == 0) {
        // Mode 0 scrolls text in the tall area (y 22 to 196). Other modes use only the lower panel
        // (y 115 to 197).
        g.setClip(0, 22, screenWidth, 174);
      } else {
        g.setClip(0, 115, screenWidth, 82);
      }

      g.setColor(0xffffff);
      drawWrappedText(g, msg, 8, textY, 0, 1000, 8);
    }

    // 显示等待图标动画

    this.animFrame2 += 2;
    // Since animFrame2 rises by 2 each call, the icon frame (animFrame2>>1)%4 changes every paint.
    // Each frame sits 14 px further left in the sheet.
    drawImageClipped(
        g,
        this.iconSheet,
        151,
        184,
        14,
        10,
        151 - (this.animFrame2 >> 1) % 4 * 14,
        184);

    if (marginX == 1) {
      g.setClip(0, 0, screenWidth, screenHeight);
      // The second picture replaces the first after 42 paints.
      if ((this.animFrame2 >> 1) < 42) {
        g.drawImage(this.images[0], 29, 40, 20);
      } else {
        g.drawImage(this.images[1], 29, 40, 20);
      }

      // dialogStep goes 0 (wipe in), 1 (wait about 30 paints), 2 (wipe with false), 3 (wipe with
      // true), 4 (done). Each wipe step advances when wipeTransition returns false.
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

      // Step 0 is checked last, so the step-1 test above waits until the next frame.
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
    if (marginX == 0) {
      // Select, 5 and the down key speed the scroll by 10. Up pulls the text back 40 px.
      switch (this.pendingCommand) {
        case -6:
        case -5:
        case -2:
        case 53:
          // 5键
          this.pendingCommand = 8888;
          this.animFrame2 += 10;
          break;
        case -1:
          // 上键
          this.pendingCommand = 8888;
          this.animFrame2 -= 40;
      }
    }

    switch (this.pendingCommand) {
      // The left soft key closes the message. It resets the scroll so the next message starts at
      // the top.
      case -7:
        this.pendingCommand = 8888;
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
          // Menu and end-turn keys are read only while canAct is 1. Map movement is handled
          // regardless.
          if (this.canAct == 1) {
            switch (this.pendingCommand) {
              case -7:
                this.subState = 7;
                this.dialogOpen = true;
                // 8888 matches no key case, so storing it consumes the key.
                this.pendingCommand = 8888;
                break;
              case -6:
                this.subState = 2;
                this.pendingCommand = 8888;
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
            // Each slide step moves the menu 8 px. The highlighted entry sits a further 8 px left.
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
                    20);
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
                    20);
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
                    // or below. This is the same rule as countCitiesOfFaction.
                    if (this.unitData[this.innerIndex][13]
                            == this.selectedCity
                        && this.unitData[this.innerIndex][14] < -1) {
                      if (this.loopIndex == 4) {
                        ++this.tempValue;
                      } else {
                        this.tempValue += this.calcCityScore(this.innerIndex);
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
                  20);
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
                case 53:
                  // 5键
                  this.initStep = 1;
                  this.actionTimer = 2;
                  break;
              }
            }

            // Any key is dropped every frame, even mid-slide, so keys pressed during an animation
            // are lost.
            this.pendingCommand = 8888;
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
            g.drawString(this.menuItemsA[this.actionType], 22, 50 + this.actionType * 30 + 6, 20);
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
                  20);
            }

            // With actionTimer 3 the submenu slides in toward 0. Otherwise it slides out to 8 and
            // closes.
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
                  20);

              label171:
                switch (this.pendingCommand) {
                  case -7:
                    this.actionTimer = 0;
                    // From 5 the panel slides out up to 8, then returns to the map.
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
                  case 53:
                    // 5键
                    switch (this.actionType * 10 + this.actionSubtype) {
                      case 0:
                      case 1:
                      case 2:
                      case 20:
                      case 21:
                      case 22:
                        this.resetDeployment();
                        break label171;
                      case 10:
                      case 12:
                        // actionTimer now holds 10 or 12, which sends later frames to the order
                        // panel branch.
                        this.actionTimer = (byte) (this.actionType * 10 + this.actionSubtype);
                        if (this.actionTimer == 10) {
                          this.orderType = 0;
                        } else {
                          this.orderType = 1;
                        }

                        // Clears the order step, arguments and flags so each order starts fresh.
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
                        break label171;
                      // Case 11 falls into 23's plain break, so only 11 and 23 reach the code
                      // below the switch. Every other case leaves through label171.
                      case 11:
                        this.actionTimer = 11;
                      case 23:
                        break;
                      case 30:
                        this.actionTimer = 30;
                        this.multiplier = 0;
                        break label171;
                      case 31:
                        this.actionTimer = 31;
                        this.multiplier = 0;
                        break label171;
                      default:
                        break label171;
                    }

                    // Both attack (11) and move (23) save the origin city, cursor and menu
                    // position before the map target selection.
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

              this.pendingCommand = 8888;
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
                  17);
            } else {
              g.drawString(
                  "请选择移动目的地",
                  screenWidth >> 1,
                  screenHeight - 29 + 6,
                  17);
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
            17);
        // The loading text is drawn for one frame before state 4 does the actual loading.
        this.subState = 4;
        this.initStep = 0;
        break;
      case 4:
        // 一次性附加步骤
        // 初始化值的导入
        if (this.initStep == 0) {
          // Map data is loaded only once. Later visits to this state reuse it.
          if (this.mapData == null) {
            this.loadMapData();
          }

          ++this.initStep;
          this.retryCount = 0;
        }

        this.drawCityMap(g);
        // 过渡动画
        g.setClip(0, 0, screenWidth, screenHeight);
        // Stays in this state while the wipe reports it is still running.
        if (this.wipeTransition(g, true)) {
          break;
        }

        this.subState = 0;
        break;
      case 5:
        // 普通显示模式
        if (this.drawMessage(g, this.titleText, 0) != 0) {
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
            // Set to -1 so the first tick steps it to 0 and still sees the settlement check.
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
            17);
        break;
      case 8:
        // 每秒推进一次
        if (1000L - (System.currentTimeMillis() - this.lastTickTime) <= 0L) {
          this.lastTickTime = System.currentTimeMillis();

          // 每三个月结算一次城市数值
          if (this.actionFaction == -1
              && this.defaultCity % 3 == 2) {
            // Row 0 is never settled. Rows whose owner column 4 is negative are skipped.
            for (this.loopIndex = 1;
                this.loopIndex < this.cityStats.length;
                ++this.loopIndex) {
              if (this.cityStats[this.loopIndex][4] >= 0) {
                // The product is taken in long because three stats near 9999 reach about 1e12, far
                // past int. Example: commerce 2000, population 5000, loyalty 80 gives 800,000,000
                // / 20,000,000 = 40 added to column 9.
                this.resultLong =
                    (long) this.cityStats[this.loopIndex][1]
                        * (long) this.cityStats[this.loopIndex][2]
                        * (long) this.cityStats[this.loopIndex][3]
                        / 20000000L;
                this.cityStats[this.loopIndex][9] += (int) this.resultLong;
                if (this.cityStats[this.loopIndex][9] > 9999) {
                  this.cityStats[this.loopIndex][9] = 9999;
                }

                this.resultLong =
                    (long) this.cityStats[this.loopIndex][0]
                        * (long) this.cityStats[this.loopIndex][2]
                        * (long) this.cityStats[this.loopIndex][3]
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

          // The faction numbered by difficulty is the player's side (choiceTable and
          // ownershipBalance use it the same way). It gets resolveEvents instead of the city AI,
          // then is stepped past at once.
          if (this.actionFaction == this.difficulty) {
            this.resolveEvents();
            this.actionFaction =
                (byte) (this.actionFaction + 1);
          } else {
            for (this.loopIndex = 1;
                this.loopIndex < this.cityStats.length;
                ++this.loopIndex) {
              if (this.cityStats[this.loopIndex][4] == this.actionFaction) {
                this.runCityTurn(this.loopIndex);
              }
            }
          }

          // All factions 0 to 4 are done. The state returns to 4 with initStep 1, so the one-time
          // map load is skipped and only the wipe plays.
          if (this.actionFaction > 4) {
            if (!this.eventLog.equals("")) {
              this.eventLog =
                  "上月任务结果报告：" + this.eventLog;
            }

            this.appendText(
                this.eventLog + "新的回合开始了",
                -1);
            this.cursorX = this.choiceTable[this.difficulty][0];
            this.cursorY = this.choiceTable[this.difficulty][1];
            this.animState = 3;
            this.subState = 4;
            this.initStep = 1;
            this.eventLog = "";
            g.setColor(0);
            g.fillRect(0, 0, screenWidth, screenHeight);
            ++this.defaultCity;
            for (this.innerIndex = 0;
                this.innerIndex < this.unitData.length;
                ++this.innerIndex) {
              // Units marked below -10 go back to -2, which every count here treats as being in a
              // city. They are usable again next month.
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
        // cityNames2 is therefore never shown by this line.
        g.drawString(
            this.cityNames2[this.actionFaction] + "正在行动",
            screenWidth >> 1,
            screenHeight - 29 + 6,
            17);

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
            this.cityNames[this.difficulty] + "\n\n游戏结束",
            0) != 0) {
          this.screenState = 1;
          this.subState = 0;
        }
    }
  }

  /**
   * 统计某座城市中在城武将的数量或这些武将的兵力总和。
   *
   * @param faction 城市编号
   * @param mode 统计模式：0=武将数，其他=兵力总和
   * @return 武将数或兵力总和
   */
  private int countCitiesOfFaction(int faction, int mode) {
    // This reuses innerIndex, bufferLength and countB. Do not call it inside a loop over
    // innerIndex, and do not rely on those fields across the call.
    this.bufferLength = 0;
    this.countB = 0;

    for (this.innerIndex = 0;
        this.innerIndex < this.unitData.length;
        ++this.innerIndex) {
      if (this.unitData[this.innerIndex][13] == faction
          && this.unitData[this.innerIndex][14] <= -2) {
        ++this.bufferLength;
        this.countB += this.calcCityScore(this.innerIndex);
      }
    }

    // Mode 0 returns the unit count. Any other mode returns the sum of calcCityScore.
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
    // bufferLength flags a city owned by difficulty, and countB flags any other owned city. The
    // result is 1 when only the player owns cities, -1 when only others do, and 0 when both or
    // neither do.
    this.bufferLength = 0;
    this.countB = 0;

    for (this.innerIndex = 1;
        this.innerIndex < this.cityStats.length;
        ++this.innerIndex) {
      // A negative owner means the city is unowned, so it is ignored.
      if (this.cityStats[this.innerIndex][4] >= 0) {
        if (this.cityStats[this.innerIndex][4] == this.difficulty) {
          this.bufferLength = 1;
        } else {
          this.countB = 1;
        }
      }
    }

    return this.bufferLength - this.countB;
  }
}
