/*
 * Runs the title screen. The constructor adds every menu, text-panel, help and level-select sprite
 * to a GameCanvas once, and later calls only change which of them are visible. handleKey
 * dispatches on menuState: it changes cursor, level or menuState, then calls refreshScreen to show
 * the sprites of the new state. updateDisplay, called separately, applies pending changes flagged
 * by cursorMoved and faceChanged. confirmSelection ends the menu: it either hands the chosen
 * gameMode to ScreenManager and removes every sprite from firstLayer on, or exits the canvas. The
 * "HitMe_RS" record sets the highest selectable level and fills the score table.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;

/**
 * Title menu state machine driven by menuState: 0 main menu, 1 options, 2 help image, 3 text
 * panel, 4 score table, 5 level select.
 */
class TitleMenu {

    /**
     * Highlighted row, kept in 0..3 by the wrap-around in handleKey. confirmSelection also reads
     * it to pick gameMode.
     */
    private int cursor;
    private int menuState;
    /**
     * Set when item 0 or 1 opens level select. confirmSelection starts the game when it is true
     * and calls canvas.exit when it is false.
     */
    private boolean gameStarting;
    /**
     * Tells updateDisplay to reposition the items and pointer; loadProgress and the up and down
     * keys set it.
     */
    private boolean cursorMoved;
    private boolean pointerHidden;
    private long startTime;
    private long lastTime;
    /**
     * Highest level the level select allows, parsed from the stored record. handleLevelKey clamps
     * level to 0..maxLevel.
     */
    private int maxLevel;
    private int bgSprite;
    private int arrowRightSprite;
    private int arrowLeftSprite;
    private int bodyFrames;
    private int faceFrames;
    private int bodySprite;
    private int faceSprite;
    private int nameLabel;
    private int level;
    /**
     * Tells updateDisplay to switch the face, body frame and name to the current level. It is set
     * after a level step that stays in range, and by loadProgress when maxLevel is above 0.
     */
    private boolean faceChanged;
    private int helpSprite;
    /**
     * buildRecordText appends to this rather than replacing it, so handleKey clears it when
     * leaving the score table.
     */
    private String scoreText;
    /**
     * Indexed by menuState - 2, so state 3 takes entry 1 and state 4 takes entry 2.
     */
    private String[] menuTitles = {"Guide", "Fist to Face", "TOP 5"};
    /**
     * Uses the same index as menuTitles; drawPanel splits each text at its newline characters into
     * panel lines.
     */
    private String[] menuTexts = {"   Key ->Move\n\n\n\n   Key ->Select", "VERSION: 1.1.0 \n\nCOPYRIGHT BY \n\nExample Studio Inc. 2005(c)\n\nhttp://www.\n\nstudio.example"};
    private int titleSprite;
    /**
     * Ten panel lines laid out two per row by the constructor: even indexes in a left column, odd
     * ones 80 pixels to the right.
     */
    private int[] textSprites = new int[10];
    private int[] scores = new int[5];
    private String[] names = new String[5];
    private int backSprite;
    private int[] coverSprites = new int[8];
    private int[] menuItems = new int[4];
    private int selectPointer;
    private int margin = 13;
    private int rightEdge;
    private int[] itemX = {40, 40, 40, 40, 40};
    /**
     * Rows are 14 pixels apart; the pointer is drawn 15 pixels left of a row and 2 above it.
     */
    private int[] itemY = {90, 104, 118, 132, 146};
    private int itemRight;
    protected GameCanvas canvas;
    protected ScreenManager manager;
    protected int firstLayer;

    /**
     * Shows the sprites that menuState needs and hides those of the other screens. Both menu
     * states reload the item images by state, so options shows its own labels.
     */
    private void refreshScreen() {
        switch (menuState) {
            case 0:
            case 1:
                // Drawing the panel empty and invisible clears any help or score text left from
                // before.
                drawPanel("", "", false);
                canvas.setImageVisible(helpSprite, false);
                for (int x = 0; x < 8; x++) {
                    canvas.setImageVisible(coverSprites[x], true);
                }

                if (!pointerHidden) {
                    canvas.setImageVisible(selectPointer, true);
                }
                for (int x = 0; x < 4; x++) {
                    // The name is built from the state and the row; for example, state 1 row 2
                    // loads /Menu/menu12.png.
                    canvas.setImage(menuItems[x], "/Menu/menu" + menuState + x + ".png");
                    canvas.setImageVisible(menuItems[x], true);
                }

                // With music off, the first options row shows the off image instead of its normal
                // one.
                if (menuState == 1 && !manager.musicOn) {
                    canvas.setImage(menuItems[0], "/Menu/menu20.png");
                }
                // Coming back to the main menu restarts track 0 while music is on.
                if (manager.musicOn && menuState == 0) {
                    manager.musicPlayer.playTrack(0, 1);
                }
                return;

            case 2:
            case 3:
                for (int x = 0; x < 8; x++) {
                    canvas.setImageVisible(coverSprites[x], false);
                }
                canvas.setImageVisible(selectPointer, false);
                for (int x = 0; x < 4; x++) {
                    canvas.setImageVisible(menuItems[x], false);
                }

                // State 2 shows only the help picture; state 3 goes on to the text panel.
                if (menuState == 2) {
                    canvas.setImageVisible(helpSprite, true);
                    return;
                }
                drawPanel(menuTitles[menuState - 2], menuTexts[menuState - 2], true);
                return;

            case 4:
                // The record is read again on each visit, so the table follows what is in storage
                // now.
                loadRecords();
                System.out.println("Message :" + scoreText + "fin");
                for (int x = 0; x < 8; x++) {
                    canvas.setImageVisible(coverSprites[x], false);
                }
                canvas.setImageVisible(selectPointer, false);
                for (int x = 0; x < 4; x++) {
                    canvas.setImageVisible(menuItems[x], false);
                }
                drawPanel(menuTitles[menuState - 2], scoreText, true);
                return;

            // Only the level-select sprites are switched on; menu sprites keep whatever visibility
            // they had.
            case 5:
                canvas.setRectVisible(bgSprite, true);
                canvas.setSpriteVisible(faceSprite, true);
                canvas.setSpriteVisible(bodySprite, true);
                canvas.setTextVisible(nameLabel, true);
                return;
        }
    }

    /**
     * Splits text at newlines into at most ten lines, so consecutive newlines leave empty lines. No
     * character may follow a tenth newline, or sLine is indexed past its end.
     */
    public void drawPanel(String title, String text, boolean show) {
        String sLine[] = new String[10];
        for (int i = 0; i < 10; i++) {
            sLine[i] = "";
        }

        int line = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\n') { // a newline moves on to the next text line
                line++;
            } else {
                sLine[line] = sLine[line] + text.substring(i, i + 1);
            }
        }

        // Centres the title using the default font's width, then shifts it 5 pixels left. For
        // example, a 176-pixel canvas and a 60-pixel title give x = (176 - 60) / 2 - 5 = 53.
        int titleWidth = Font.getDefaultFont().stringWidth(title);
        canvas.setText(titleSprite, title);
        canvas.moveText(titleSprite, (canvas.getWidth() - titleWidth) / 2 - 5, 2);
        canvas.setTextVisible(titleSprite, show);
        // All ten lines are rewritten, so lines from a longer earlier text are blanked.
        for (int i = 0; i < 10; i++) {
            canvas.setText(textSprites[i], sLine[i]);
            canvas.setTextVisible(textSprites[i], show);
        }

    }

    /**
     * Adds all title sprites in a fixed order, then reads stored progress. The handles kept in
     * fields stay in use until confirmSelection removes them.
     */
    public TitleMenu(GameCanvas gamecanvas, ScreenManager screenmanager) {
        manager = screenmanager;
        canvas = gamecanvas;
        canvas.setLayerCapacity(100);
        // Sprite count before title setup. confirmSelection passes it to removeObjectsFrom when
        // the game starts, which removes every title and level-select sprite.
        firstLayer = canvas.getObjectCount();
        // Full-screen black rectangle behind the menu, switched on and off by setVisible.
        backSprite = canvas.addRect(0, 0, canvas.getWidth(), canvas.getHeight(), 0, 0, 0);
        titleSprite = canvas.addText(30, 2, "");
        canvas.setTextColor(titleSprite, 255, 255, 255);
        for (int i = 0; i < 10; i++) {
            // For example, i = 3 gives x = 15 + 80 = 95 and y = 30 + 15 = 45.
            textSprites[i] = canvas.addText(15 + (i % 2) * 80, 30 + (i / 2) * 15, "");
            canvas.setTextColor(textSprites[i], 255, 255, 255);
        }

        for (int i = 0; i < 8; i++) {
            // Eight cover strips stacked 20 pixels apart from the top edge.
            coverSprites[i] = canvas.addImage(0, 20 * i, "/Menu/Cover" + i + ".png");
        }

        selectPointer = canvas.addImage(itemX[0] - 15, itemY[0] - 2, "/Menu/select_point.png");
        for (int i = 0; i < 4; i++) {
            menuItems[i] = canvas.addImage(itemX[i], itemY[i], "/Menu/menu0" + i + ".png");
        }

        helpSprite = canvas.addImage(0, 0, "/Menu/help1.png");
        // loadProgress must run after menuItems are added, because it measures the width of the
        // first item.
        loadProgress();
        String bodyFiles[] = new String[3];
        String faceFiles[] = new String[3];
        for (int i = 0; i < 3; i++) {
            bodyFiles[i] = "/Game/Bady" + i + ".png";
            faceFiles[i] = "/Game/Face" + i + "0.png";
        }

        // Each set holds three frames; updateDisplay selects the frame whose number equals level.
        bodyFrames = canvas.loadImageSet(bodyFiles);
        faceFrames = canvas.loadImageSet(faceFiles);
        bgSprite = canvas.addRect(0, 0, canvas.getWidth(), canvas.getHeight(), 0, 0, 0);
        bodySprite = canvas.addSprite(22, 93, bodyFrames, 0);
        arrowRightSprite = canvas.addImage(114, 68, "/Game/Arrowhead0.png");
        arrowLeftSprite = canvas.addImage(0, 68, "/Game/Arrowhead1.png");
        faceSprite = canvas.addSprite(10, 13, faceFrames, 0);
        nameLabel = canvas.addText(30, 140, ConstantTables.labels[0]);
        canvas.setTextColor(nameLabel, 255, 255, 255);
        // Hands control to the menu screen and asks the manager to redraw.
        manager.screenState = ScreenManager.MenuSCR;
        manager.needsRefresh = true;
    }

    /**
     * Resets navigation to row 0 of the main menu and reads the highest unlocked level from the
     * stored record. An empty record gives level 0.
     */
    public void loadProgress() {
        cursor = 0;
        menuState = 0;
        level = 0;
        cursorMoved = true;
        gameStarting = false;
        startTime = canvas.getTime();
        lastTime = startTime;
        rightEdge = canvas.getWidth() - margin;
        itemRight = itemX[0] + canvas.getImageWidth(menuItems[0]);
        scoreText = "";
        String record = canvas.loadRecord("HitMe_RS");
        System.out.println(record + "   A");
        if (record == "") {
            record = "0";
        } else {
            // Only the first character is kept and parsed as the level.
            record = record.substring(0, 1);
        }
        System.out.println(record);
        maxLevel = Integer.parseInt(record);
        manager.stageNumber = maxLevel;
        // A saved level above 0 makes the first level-select update redraw the portrait.
        if (maxLevel > 0) {
            faceChanged = true;
        } else {
            faceChanged = false;
        }
    }

    /**
     * In menu states, it moves the highlighted item 2 pixels up and left and places the pointer
     * beside it. In level select, it updates the portrait and shows only the arrows that lead to a
     * valid level.
     */
    public void updateDisplay() {
        lastTime = canvas.getTime();
        if (menuState != 5) {
            if (cursorMoved) {
                for (int i = 0; i < 4; i++) {
                    if (i == cursor) {
                        canvas.moveImage(menuItems[i], itemX[i] - 2, itemY[i] - 2);
                    } else {
                        canvas.moveImage(menuItems[i], itemX[i], itemY[i]);
                    }
                }

                canvas.moveImage(selectPointer, itemX[cursor] - 15, itemY[cursor] - 2);
            }
        } else {
            if (faceChanged) {
                canvas.setSpriteFrame(faceSprite, level);
                canvas.setSpriteFrame(bodySprite, level);
                canvas.setText(nameLabel, ConstantTables.labels[level]);
                faceChanged = false;
            }
            canvas.setImageVisible(arrowRightSprite, true);
            canvas.setImageVisible(arrowLeftSprite, true);
            // At level 0 the left arrow is hidden; when maxLevel is also 0, both arrows are
            // hidden.
            if (level == 0) {
                canvas.setImageVisible(arrowLeftSprite, false);
            }
            if (level == maxLevel) {
                canvas.setImageVisible(arrowRightSprite, false);
            }
        }
    }

    /**
     * Every transition sets menuState before calling refreshScreen, because refreshScreen reads it
     * to decide what to show.
     */
    public void handleKey(int keyCode) {
        switch (menuState) {
            case 0:
                // Raw key codes, Canvas game actions and the number keys are handled together.
                switch (keyCode) {

                    default:
                        break;

                    case -1:
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        // The cursor wraps around: up from row 0 goes to row 3, and down from row
                        // 3 goes to row 0.
                        if (cursor == 0) {
                            cursor = 3;
                        } else {
                            cursor--;
                        }
                        cursorMoved = true;
                        break;

                    case -2:
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        if (cursor == 3) {
                            cursor = 0;
                        } else {
                            cursor++;
                        }
                        cursorMoved = true;
                        break;

                    case -5:
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                        switch (cursor) {
                            default:
                                break;

                            // Items 0 and 1 both open level select. cursor keeps its value so that
                            // confirmSelection can map it to gameMode 0 or 1.
                            case 0:
                                gameStarting = true;
                                menuState = 5;
                                refreshScreen();
                                break;

                            case 1:
                                gameStarting = true;
                                menuState = 5;
                                refreshScreen();
                                break;

                            case 2:
                                menuState = 1;
                                // Options open with the cursor on their first row.
                                cursor = 0;
                                refreshScreen();
                                break;

                            case 3:
                                // gameStarting is false whenever the main menu is active, so
                                // confirmSelection exits here.
                                confirmSelection();
                                break;
                        }
                        break;
                }
                break;

            case 1:
                switch (keyCode) {
                    default:
                        break;

                    case -1:
                    case Canvas.UP:
                    case Canvas.KEY_NUM2:
                        if (cursor == 0) {
                            cursor = 3;
                        } else {
                            cursor--;
                        }
                        cursorMoved = true;
                        break;

                    case -2:
                    case Canvas.DOWN:
                    case Canvas.KEY_NUM8:
                        if (cursor == 3) {
                            cursor = 0;
                        } else {
                            cursor++;
                        }
                        cursorMoved = true;
                        break;

                    case -5:
                    // In options, right and 6 also activate the row, as do fire and 5.
                    case -4:
                    case Canvas.RIGHT:
                    case Canvas.FIRE:
                    case Canvas.KEY_NUM5:
                    case Canvas.KEY_NUM6:
                        switch (cursor) {
                            default:
                                break;

                            case 0:
                                // Toggles music and swaps the first row's image to match the new
                                // setting.
                                manager.musicOn = !manager.musicOn;
                                if (manager.musicOn) {
                                    canvas.setImage(menuItems[0], "/Menu/menu10.png");
                                } else {
                                    canvas.setImage(menuItems[0], "/Menu/menu20.png");
                                }
                                break;

                            case 1:
                                menuState = 2;
                                refreshScreen();
                                break;

                            case 2:
                                menuState = 3;
                                refreshScreen();
                                break;

                            case 3:
                                menuState = 0;
                                // Returns to the main menu with the cursor on the options row.
                                cursor = 2;
                                refreshScreen();
                                break;
                        }
                        break;
                }
                break;

            // Any key leaves the help image or the text panel and goes back to options.
            case 2:
                menuState = 1;
                refreshScreen();
                break;

            case 3:
                menuState = 1;
                refreshScreen();
                break;

            case 4:
                // Any key leaves the score table for the main menu.
                menuState = 0;
                scoreText = "";
                refreshScreen();
                break;

            case 5:
                handleLevelKey(keyCode);
                break;

        }
    }

    public void onKeyReleased(int keyCode) {
    }

    /**
     * Moves level within 0..maxLevel and starts the game on fire. A step that would leave the
     * range is undone and returns early with faceChanged false, so updateDisplay leaves the
     * portrait alone.
     */
    private void handleLevelKey(int keyCode) {
        switch (keyCode) {
            case -3:
            case Canvas.LEFT:
            case Canvas.KEY_NUM4:
                faceChanged = true;
                level--;
                if (level < 0) {
                    level = 0;
                    faceChanged = false;
                    return;
                }
                break;

            case -5:
            case Canvas.FIRE:
            case Canvas.KEY_NUM5:
                // The chosen level reaches the manager before the title sprites are hidden and
                // removed.
                manager.setLevel(level);
                setVisible(false);
                confirmSelection();
                break;

            case -4:
            case Canvas.RIGHT:
            case Canvas.KEY_NUM6:
                faceChanged = true;
                level++;
                if (level > maxLevel) {
                    level = maxLevel;
                    faceChanged = false;
                    return;
                }
                break;

        }
    }

    /**
     * When a game was requested, cursor 0 or 1 becomes gameMode, the manager switches to the game
     * screen, and every sprite added from firstLayer on is removed. Otherwise the application
     * exits.
     */
    public void confirmSelection() {
        if (gameStarting) {
            switch (cursor) {
                case 0:
                    manager.gameMode = 0;
                    break;
                case 1:
                    manager.gameMode = 1;
                    break;
                default:
                    break;
            }

            manager.screenState = ScreenManager.GameSCR;
            manager.needsRefresh = true;
            gameStarting = false;
            canvas.removeObjectsFrom(firstLayer);
            System.gc();
        } else {
            canvas.exit();
        }
        setVisible(false);
    }

    /**
     * Reads the record as five 12-character slots: eight characters of score, one separator, then
     * three characters of name. For example, slot 2 has its score at characters 24..31 and its
     * name at 33..35. An empty record gives five zero scores named AAA.
     */
    private void loadRecords() {
        String record = canvas.loadRecord("HitMe_RS");
        System.out.println("Load : " + record + "fin");
        if (record == "") {
            for (int i = 0; i < 5; i++) {
                names[i] = "AAA";
                scores[i] = 0;
            }

        } else {
            for (int i = 0; i < 5; i++) {
                scores[i] = Integer.parseInt(record.substring(i * 12, i * 12 + 8).trim(), 10);
                names[i] = record.substring(i * 12 + 9, i * 12 + 12);
            }

        }
        buildRecordText();
    }

    /**
     * Appends each score and name as two lines, ten lines in all, which matches the ten panel
     * lines.
     */
    private void buildRecordText() {
        String scoreDisplay = "";
        for (int i = 0; i < 5; i++) {
            int n = scores[i];
            scoreDisplay = "";
            // right-align the score in eight digits, blanking leading zeros
            for (int x = 0; x < 8; x++) {
                // r is 10 to the power 7 - x, so the eight digits are taken from the highest down.
                int r = 1;
                int  m = 0;
                for (int q = 7; q > x; q--) {
                    r *= 10;
                }

                // A zero digit becomes a space while the whole score is still below r, that is,
                // before its first non-zero digit. The last digit is never blanked, so 0 shows as
                // seven spaces then 0, and 420 shows as five spaces then 420.
                if ((m = n / r) == 0 && x != 7 && (scores[i] / r == 0)) {
                    scoreDisplay = scoreDisplay + " ";
                } else {
                    scoreDisplay = scoreDisplay + String.valueOf(m);
                }
                // Removes the digit just written, leaving the remainder for the next place.
                n -= m * r;
            }

            scoreText = scoreText + scoreDisplay + "\n" + names[i] + "\n";
        }

    }

    /**
     * Hiding turns off every title and level-select sprite. Showing restores only the background,
     * covers and pointer, then refreshScreen adds what menuState needs.
     */
    public void setVisible(boolean visible) {
        canvas.setRectVisible(backSprite, visible);
        for (int i = 0; i < 8; i++) {
            canvas.setImageVisible(coverSprites[i], visible);
        }
        canvas.setImageVisible(selectPointer, visible);
        if (!visible) {
            for (int j = 0; j < 4; j++) {
                canvas.setImageVisible(menuItems[j], visible);
            }
            canvas.setRectVisible(bgSprite, visible);
            canvas.setSpriteVisible(faceSprite, visible);
            canvas.setSpriteVisible(bodySprite, visible);
            canvas.setTextVisible(nameLabel, visible);
            return;
        }
        refreshScreen();
    }

}
