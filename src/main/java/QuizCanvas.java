import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

class QuizCanvas extends GameScreen implements Runnable {

    // State flags and texture for the background menus
    int menuOffsetX;          // X offset of the menu background
    int menuOffsetY;          // Y offset of the menu background
    int layoutDirty = 1;
    Thread gameThread;           // Game thread running run()
    int dataSetId = 0;            // Current data set ID, 0 means no data set loaded
    Sprite questionSprite;     // Sprite for the question UI
    Sprite correctSprite;      // Sprite for the correct answer UI
    Sprite wrongSprite;        // Sprite for the wrong answer UI
    Sprite trophySprite;       // Sprite for the trophy graphics
    Sprite menuItemsSprite;    // Sprite for menu item graphics
    Image menuBackground = null;   // Background image for menus
    Image heartImage = null;       // Image for the heart UI element
    int textIndent = 2;           // Horizontal text indent
    int screenState = 0;           // Current screen state (e.g., 7 for sound toggle screen)
    String menuTitle;          // Title of the current menu
    String[] menuLabels;       // Labels for menu items
    String[] menuSubLabels;    // Sub-labels or descriptions for menu items
    Sprite menuSprite;         // Sprite associated with the menu
    Image[] menuImages;        // Images for menu items
    int[] menuSpriteIndex;    // Sprite index for each menu item
    int[] menuLocked;         // Lock status for each menu item (1 if it can't be selected)
    int menuTextFlags;              // Text style flags for the scrolling menu text
    int[] menuReturnCodes;    // Return codes for each menu item
    int[] menuFlags;          // Flags for each menu item
    int[] menuSpriteOnly;        // 1 if the item is drawn as a sprite image
    int questionMenuMode;          // 1 when the menu shows scrolling text
    int menuCount;                 // Total number of items in the current menu
    // Parameters related to menu layout and interaction
    int menuMode;                  // Menu mode (e.g., 0 for standard selection)
    int menuNoWrap;                // If non-zero, up/down keys do not move the selection
    int menuScrollTop;             // Cleared when the menu has at least as many items as fit on screen
    int menuSelectionReset;
    int titleMode;                 // 0 to draw the menu title at the top
    int menuIsSprite;              // 1 when a sprite item was added
    int repaintNeeded = 1;                // Forces a full menu repaint, initial value is 1
    int menuBottomY;                      // Y-coordinate of the bottom menu item
    int animFrame;                 // Highlight blink counter
    int menuStartY;                       // Starting Y-coordinate for menu items
    int menuSelected;                      // Index of currently selected menu item
    int visibleItems;                      // Number of visible menu items
    int itemScrollOffset;              // Scroll offset for the menu
    // Variables and timers for the menu
    int redrawList = 1;                // Flag for forcing list redraw, initial 1
    long nextRedrawTime = 0L;
    int lastKeyAction;
    long menuDeadline = 0L;
    int actionMask = 2;
    Image splashImage;            // Image used for the intro animation
    String splashText = "Presents...";                        // Text used for splash screen presentation
    int splashStep;              // Shake amount in phase 0, number of shown characters in phase 1
    int splashPhase;              // Animation phase: 0 for image, 1 for text
    Image splashLogo;           // Logo image loaded from resources
    int splashX;               // X-coordinate for logo drawing
    int splashY;               // Y-coordinate for logo drawing

    // Variables for sound toggle screen, loaded from resources
    Image soundOnImage;
    Image soundOffImage;
    Image soundBoxImage;
    // Layout coordinates
    int soundOnX;
    int soundOnY;
    int soundOffX;
    int soundOffY;
    int soundBoxX;
    int soundBoxY;
    int soundBoxXAlt; // Box position when sound is off
    int soundBoxYAlt;
    GameRecord gameRecord; // Handles persistent game data
    GameText texts;
    QuestionPanel questions; // Question data and wrapped text
    SoundManager soundManager = null; // Handles audio playback
    int showDebugInfo = 0; // Flag for displaying debug information
    int multiplayerMode = 0; // Multiplayer mode (0: last man standing, 1: time attack)
    boolean firstPlayerRound = true; // Used in multiplayer for first player turn
    int lineSpacing = 10;
    int inSinglePlayer = 0; // Flag indicating if in single-player mode
    int inputPhase = 0; // Input phase state

    // --- Members related to Question Display UI and Animations ---
    int slideX = 0; // Current X offset for answer slide-in animation
    int slideOffsetX = 0; // Current X offset for the answer background slide-in animation
    int answerBoxWidth = 0; // Width of each answer box
    Image questionImage = null; // Current image for the question
    int answerY = 0; // Y position of the answer row being drawn
    int answerRowHeight = 0; // Height of each answer row
    int answerAreaY; // Y position of the top of the answer area
    int footerHeight; // Height of the timer row
    int[] itemIconX; // X positions for bonus icons
    int questionTextY; // Y position offset for question text
    int heartWidth; // Width of the heart icon
    Region[] screenRegions; // Screen regions for drawing different parts of the UI
    int answerRowTotal; // Total height of the answer area section (4 rows)
    int[] starFrames; // Sprite frame indices for timer animation
    int questionTop;
    int markOffsetY; // Vertical offset for answer marks (check/cross)
    int answerMarkX;
    int correctMarkWidth; // Width of the correct answer mark sprite
    int wrongMarkWidth; // Width of the wrong answer mark sprite
    int[] answerSpriteFrames; // Sprite frames for answer option backgrounds
    // --- End of Question Display Members ---
    int bottomPad = 4; // Bottom padding variable

    // --- Question Logic Members ---
    static int debugMode = 0; // 1: Debug active (shows question ids), 0: Release mode
    /**
     * Values used by the question loop: 0 waits for an answer, 1 is correct, 2 is wrong, 4 is
     * timed out and 6 ends the question. Only 1, 2 and 4 wait for the fire key.
     */
    int answerState = 0; // Current state of the answer feedback display
    int lastGuess = 0; // Index of the last answer guess made by the player
    long feedbackUntil = 0L; // Time until which an image question is shown without its text
    long pauseStartTime = 0L; // Reference time for the paused question timer
    int currentCategory = 0; // Index of the currently selected question category
    int[] imageQuestionIndices = new int[10]; // Indices of image questions for the current category
    int[] questionIndices = new int[100]; // Array to store indices of questions for the current round
    int[] answerOrder = new int[4]; // Stores the shuffled order of answer indices for display
    int bonusKind; // Type of bonus item earned (e.g., extra time, skip)
    int questionNumber = 0; // Current question number within the round (0-based)
    int questionCount = 0; // Total number of questions in the current round
    int needRedrawUpper; // Flag to trigger redraw of the upper part of the question screen
    int needRedrawTimer; // Flag to trigger redraw of the timer row
    int needRedrawLower; // Flag to trigger redraw of the lower part of the question screen (answers/feedback)
    int questionMode; // Mode of the current question (0: normal, 1: true/false bonus question, 2: test run)
    int pausedFlag = 0; // Flag indicating if the game is currently paused
    int pauseHandled = 0; // Flag indicating if the pause logic has been processed in the loop
    int starsLeft; // Number of 'stars' awarded for the current question
    long questionDeadline; // Timestamp when the current question's timer runs out
    int animStep = 0; // Animation step for timer stars (0-4)
    long animDeadline; // Timestamp for the next timer animation step
    long lastAnswerTime; // Timestamp when the last answer was given (used for post-answer animation)
    int correctWrongAnimState = 0; // Animation state for correct/wrong answer feedback (0 to 4)
    int timerInterval = 0; // Time interval for the question timer in milliseconds
    int timedOut = 0; // Flag indicating if the question has timed out
    int selectedAnswer; // Index of the currently selected answer option
    int pendingFlag;
    long savedTimeLeft; // Saved time left on the timer when the game is paused
    int resumeFlag = 0;

    /**
     * Saves the records and pauses the question timer when the canvas is hidden.
     */
    public void hideNotify() {
        // Save persistent game state if available
        if (gameRecord != null) {
            gameRecord.saveRecords();

            // Stop sound if it is switched on
            if (soundManager != null && gameRecord.soundOn == 1) {
                soundManager.setEnabled(false); // Prevent playback
                soundManager.stopPlayback();    // Stop any ongoing sound
            }
        }

        // Pause the current quiz question timer
        pauseQuestionTimer();

        // Force repaint on next resume
        repaintNeeded = 1;
    }

    /**
     * Resumes sound and the question timer when the canvas is shown again.
     */
    public void showNotify() {
        // Mark UI layers for redraw
        needRedrawUpper = 1;
        needRedrawTimer = 1;
        needRedrawLower = 1;

        // Resume playback if enabled in settings
        if (gameRecord != null && soundManager != null && gameRecord.soundOn == 1) {
            soundManager.setEnabled(true); // Re-enable sound
        }

        // Resume the question timer
        resumeQuestionTimer();

        // Force redraw of menu or UI elements
        redrawList = 1;
        repaintNeeded = 1;

        // Clear previous key input state
        clearKeyStates();
    }

    public QuizCanvas(TheMidlet midlet) {
        super(midlet);
    }

// --- Lifecycle Methods ---

    /**
     * Starts the game thread once.
     * Overrides GameScreen.initLayout().
     */
    void initLayout() {
        // initLayout can be called again, but the thread is started only once.
        if (gameThread == null) { // Start thread only if not already started
            super.initLayout(); // Call parent implementation
            gameThread = new Thread(this);
            gameThread.start();
        }
    }

// --- Initialization and Loading ---

    /**
     * Loads specific data sets (menu items, question graphics) based on the requested ID.
     * Releases the previously loaded resources first.
     *
     * @param dataSet Identifier for the data set to load (2 for menu, 3 for questions).
     */
    void loadDataSet(int dataSet) {
        // Set even when the data set is already loaded.
        answerTextOffsetY = 2;
        textIndent = 3;

        // Returning early lets menu loops call this on every pass without reloading.
        if (dataSet == dataSetId) {
            System.out.println("dataSetLoad already loaded" + dataSet);
            return; // Data set already loaded
        }
        System.out.println("Loading dataSetLoad(): " + dataSet);

        dataSetId = dataSet; // Update the ID
        // -1 matches no case in paintState, so nothing is drawn while loading.
        screenState = -1;     // Nothing to draw while loading

        // Release previous data set resources
        menuBackground = null;
        menuItemsSprite = null;
        trophySprite = null;
        correctSprite = null;
        wrongSprite = null;
        questionSprite = null;
        clearMenuData(); // Clear menu-related arrays
        System.gc(); // Request garbage collection
        System.out.println("+++++++++++++++++Memory after clear:" + Runtime.getRuntime().freeMemory()); // Debug output

        // Load resources based on the requested data set ID
        switch (dataSet) {
            case 2: // Menu Data Set
                menuItemsSprite = new Sprite("/menu_items.png", "/menu_items.off", super.screenHeight, super.screenWidth);
                System.out.println("FAST_MENY_LOADER");
                // Frame 5 is the menu background
                menuOffsetX = (super.screenWidth - menuItemsSprite.getFrameWidth(5)) / 2;
                menuOffsetY = (super.screenHeight - menuItemsSprite.getFrameHeight(5)) / 2;
                System.out.println(
                        "screen_width:" + super.screenWidth + "screen_height:" + super.screenHeight + "g_TheMenuItems.getWidth(5):" + menuItemsSprite.getFrameWidth(5) + "g_TheMenuItems.getHeight(5):" + menuItemsSprite.getFrameHeight(
                                5)); // Debug output

                for (int i = 0; i < 6; i++) {
                    System.out.println(
                            "g_TheMenuItems.getWidth(" + i + "):" + menuItemsSprite.getFrameWidth(i)); // Debug output
                }

                trophySprite = new Sprite("/big_pokal.png", "/big_pokal.off", super.screenHeight, super.screenWidth);
                System.gc(); // Request garbage collection
                System.out.println("+++++++++++++++++Memory after MenuDataset:" + Runtime.getRuntime().freeMemory()); // Debug output
                break;

            case 3: // Question Data Set
                System.out.println("Before load sprite"); // Debug output
                questionSprite = new Sprite("/main_question_gfx.png", "/main_question_gfx.off", super.screenHeight,
                        super.screenWidth);
                wrongSprite = new Sprite("/wrong.png", "/wrong.off", super.screenHeight, super.screenWidth);
                correctSprite = new Sprite("/correct.png", "/correct.off", super.screenHeight, super.screenWidth);
                System.out.println("After load sprite"); // Debug output
                heartImage = GameScreen.loadImage("/heart.png");

                if (heartImage == null)
                    System.out.println("image_heart==Null");
                System.out.println("image_heart.getWidth():" + heartImage.getWidth());
                // Must come after the sprites and the heart image are loaded, because it reads
                // their frame sizes.
                initQuestionDisplay(); // Initialize question display parameters based on loaded sprites
                System.gc(); // Request garbage collection
                System.out.println(
                        "+++++++++++++++++Memory after QuestionDataset:" + Runtime.getRuntime().freeMemory()); // Debug output
                break;

            default:
                break;
        }
        System.out.println("Done! dataSetLoad:" + dataSet); // Debug output
    }

    /**
     * Updates screen dimensions, repaints the canvas and waits for the next frame.
     */
    void refreshSize() {
        // The size is read again on every frame.
        super.screenWidth = getWidth();
        super.screenHeight = getHeight();
        repaint(); // Repaint the canvas
        serviceRepaints(); // Process repaint requests immediately
        waitFrame();
    }

    /**
     * Main rendering method for the canvas. Calls the state-specific paint method.
     * Overrides Canvas.paint().
     *
     * @param graphics The Graphics object for drawing onto the canvas.
     */
    protected void paint(Graphics graphics) {
        if (graphics != null) {
            paintState(graphics);
        }
    }

// --- State-Specific Drawing Methods ---

    /**
     * Dispatches drawing calls to the appropriate method based on the current screenState.
     *
     * @param graphics The Graphics object for drawing.
     */
    void paintState(Graphics graphics) {
        switch (screenState) {
            case 2: // Menu State
                paintMenu(graphics);
                break;
            case 3: // Intro Animation State
                paintIntro(graphics);
                break;
            case 4: // Question Display State
                paintQuestion(graphics);
                break;
            case 6: // Splash Screen State
                paintSplash(graphics);
                break;
            case 7: // Sound Toggle State
                paintSoundToggle(graphics);
                break;
        }
    }

    /**
     * Clears all arrays associated with menu items.
     * Helper function for loadDataSet to release resources.
     */
    void clearMenuData() {
        menuTitle = null;
        menuLabels = null;
        menuSubLabels = null;
        menuSprite = null;
        menuImages = null;
        menuSpriteIndex = null;
        menuLocked = null;
        menuReturnCodes = null;
        menuFlags = null;
        menuSpriteOnly = null;
    }

// --- Menu Handling ---

    /**
     * Draws the current menu. The background and title are only redrawn when needed.
     *
     * @param graphics Graphics context to use for drawing.
     */
    void paintMenu(Graphics graphics) {
        int alignment = 0;

        // Full repaint on request or every 5 seconds. It also forces the text block to redraw and
        // sets the next redraw time 3 s ahead.
        if (repaintNeeded == 1 || menuDeadline < System.currentTimeMillis()) {
            graphics.setColor(super.colorMenuBack);
            graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);

            menuDeadline = System.currentTimeMillis() + 5000;

            redrawList = 1;
            nextRedrawTime = System.currentTimeMillis() + 3000;

            // Draw the static menu background layer
            menuItemsSprite.drawFrame(graphics, menuOffsetX, menuOffsetY, 5, false, false, Graphics.TOP | Graphics.LEFT);

            // Draw the menu title if it exists
            if (titleMode == 0 && menuTitle != null) {
                drawAlignedText(graphics, 0, super.lineHeight / 2, menuTitle,
                        super.colorNormal,
                        8 | super.textFlags, null, 0);
            }

            // The text alignment flags are used only on full repaint frames; other frames draw
            // with 0.
            alignment = super.textFlags;
        }

        if (menuMode == 0) {

            int y = menuStartY; // Current Y position for drawing items

            // Draw the sprite items
            for (int i = 0; i < visibleItems; i++) {
                if (menuSpriteOnly[i] == 1) {
                    y = super.lineHeight * i;
                    int x = super.screenWidth / 2 - menuSprite.width / 2;
                    menuSprite.drawFrame(graphics, x, super.screenHeight / 2 - menuSprite.height / 2, menuSpriteIndex[i],
                            false, false, Graphics.TOP | Graphics.LEFT);
                }
            }

            for (int i = 0; i < visibleItems; i++) {
                if (menuSpriteOnly[i] != 1) {
                    if (questionMenuMode == 1 && i == 0) {
                        if (redrawList == 1) { // Special redraw for question text menu
                            // Calculate vertical centering for the question text block
                            int offset = super.maxLines / 2 - questions.lines.size() / 2;
                            if (offset < 0)
                                offset = 0;

                            // Calculate scroll bar height and position
                            int barHeight = (super.screenHeight * super.maxLines) / questions.lines.size();
                            int barY = (super.screenHeight * questions.scrollOffset) / questions.lines.size();

                            graphics.setColor(super.colorScrollTrack);
                            graphics.fillRect(super.screenWidth - 2, 0, 2, super.screenHeight);
                            graphics.setColor(super.colorScrollThumb);
                            graphics.fillRect(super.screenWidth - 2, barY, 2, barHeight);

                            // Draw visible lines of the question text
                            for (int line = 0; line < super.maxLines - 1 && line < questions.lines.size(); line++) {
                                drawAlignedText(graphics, 2, super.lineHeight * (line + offset),
                                        (String) questions.lines.elementAt(questions.scrollOffset + line),
                                        super.colorDisabled, menuTextFlags, null,
                                        menuSpriteIndex[i]);
                            }
                            // The text block is drawn once per redrawList, not on every frame.
                            redrawList = 0;
                        }
                    } else {
                        int fgColor;
                        int shadowColor;

                        // itemScrollOffset turns a visible row into an item index.
                        if (menuSelected == i + itemScrollOffset && animFrame < 3) {
                            // Selected item colors (blinking highlight)
                            fgColor = super.colorHighlight;
                            shadowColor = super.colorShadow;
                        } else {
                            // Normal item colors
                            shadowColor = super.colorSubLabel;
                            fgColor = super.colorItem;
                        }

                        // Align the last item to the bottom
                        if (i + itemScrollOffset >= menuCount - 1) {
                            y = menuBottomY;
                        }

                        // Draw the menu item text and sub-text if available
                        if (menuSubLabels[i + itemScrollOffset] != null) {
                            drawAlignedText(graphics, 3, y, menuLabels[i + itemScrollOffset],
                                    fgColor,
                                    alignment, menuSprite, menuSpriteIndex[i + itemScrollOffset]);
                            drawAlignedText(graphics, 3, y, menuSubLabels[i + itemScrollOffset],
                                    shadowColor, 16 | alignment | super.itemTextFlags,
                                    menuSprite, menuSpriteIndex[i + itemScrollOffset]);
                        } else {
                            drawAlignedText(graphics, 0, y, menuLabels[i + itemScrollOffset],
                                    fgColor,
                                    8 | alignment | super.itemTextFlags, menuSprite,
                                    menuSpriteIndex[i + itemScrollOffset]);
                        }

                        y += super.lineHeight; // Move y for the next item
                    }
                }
            }
        }
    }

    /**
     * Runs the menu and returns the selected option.
     *
     * @param startVal Index of the item to be highlighted first.
     * @param mode     1 = only lay out and draw the menu once and return 0,
     *                 otherwise stay in the loop until the user selects an option
     * @return the return code of the selected item, or -1 when the back key was pressed
     */
    int runMenu(int startVal, int mode) {
        int lastScrollOffset = -1;
        int keys;

        this.actionMask = mode;

        // How many rows fit, for example 160 / 16 = 10. It is reduced to the item count below.
        visibleItems = super.screenHeight / super.lineHeight;

        if (menuCount >= visibleItems) {
            menuScrollTop = 0;
        }

        if (menuCount < visibleItems) { // dont do weird things by scrolling past the end
            visibleItems = menuCount;
        }

        if ((super.screenHeight < 100) || (menuIsSprite == 1)) {
            menuStartY = 0;

            if (menuTitle != null) // create space for the title
            {
                // Room for the title. With lineHeight 16: 8, then 8 + (8 - 4) = 12, then 12 + 12 +
                // 1 + 16 = 41.
                menuStartY += super.lineHeight / 2;
                menuStartY += (menuStartY - 4);
                menuStartY += menuStartY + 1 + super.lineHeight;
            }
        } else {
            if (titleMode == 0) {
                // Below the title line. With lineHeight 16 this is 16 * 3 / 2 + 3 = 27.
                menuStartY = super.lineHeight * 3 / 2 + 3;
                // Centres the items in the space below the title. With screenHeight 208 and 6
                // items of 16: 27 + (208 - 96 - 27) / 2 = 27 + 42 = 69.
                menuStartY = menuStartY + (super.screenHeight - (visibleItems * super.lineHeight) - menuStartY)
                        / 2; // center between the title and bottom
            } else {
                menuStartY = (super.screenHeight - (visibleItems * super.lineHeight)) / 2; // center vertically
            }
        }

        // reset values
        redrawList = 1;
        repaintNeeded = 1;
        animFrame = 0;
        itemScrollOffset = 0;
        // The last item is pinned near the bottom, 4 px higher on screens taller than 80.
        menuBottomY = super.screenHeight - super.lineHeight - 2;
        if (super.screenHeight > 80) {
            menuBottomY -= 4;
        }

        int nextState = screenState;

        screenState = 2;

        // Only lay out and draw the menu once
        if (this.actionMask == 1) {
            refreshSize();
            return 0;
        }

        // Skip locked items at the start
        for (int i = startVal; i < menuCount; i++) {
            if (menuLocked[i] == 1) {
                startVal++;
            } else {
                break;
            }
        }

        menuSelected = startVal;

        do {
            if (menuMode == 0) // scroll text instead of move selector
            {
                // Keeps the selection in the middle of the visible window, clamped to both ends of
                // the list. With 12 items, 8 visible and item 10 selected, 10 - 4 = 6 is cut back
                // to 12 - 8 = 4.
                itemScrollOffset = menuSelected - visibleItems / 2;
                if (itemScrollOffset < 0) {
                    itemScrollOffset = 0;
                }
                if (itemScrollOffset > (menuCount) - (visibleItems)) {
                    itemScrollOffset = (menuCount) - (visibleItems);
                }
                // A full repaint is only forced when the window has scrolled. Moving the cursor
                // inside the same window just redraws the items.
                if (itemScrollOffset != lastScrollOffset) {
                    repaintNeeded = 1; // need to refresh the selection
                }
                lastScrollOffset = itemScrollOffset;
            }

            refreshSize();
            // animFrame cycles 0 to 5, and the selection is highlighted on 0 to 2, so it blinks on
            // half the frames.
            animFrame = (animFrame + 1) % 6;
            repaintNeeded = 0;
            keys = getNewKeys();

            // verify that a key was pressed before we move the cursor
            if (keys != 0) {
                // Any key postpones the periodic full repaint by 5 s and shows the highlight at
                // once.
                menuDeadline = System.currentTimeMillis() + 5000;
                animFrame = 0; // keeps color fully highlighted so user knows screen has detected input
                if (menuMode == 1)
                {
                    repaintNeeded = 1; // need to refresh the selection
                }
            }
            if (menuNoWrap == 0) {
                // Adding menuCount before moving keeps the index non-negative, so the modulo below
                // wraps upward correctly. With 5 items and item 0 selected, up gives 5 - 1 = 4,
                // and 4 % 5 = 4.
                menuSelected += menuCount; // make sure it cant wrap below 0

                if (questionMenuMode == 1) {
                    if ((keys & 8) != 0) {
                        questions.scrollOffset++;
                        // Scrolling stops when the last line reaches the bottom. With 20 lines and
                        // maxLines 8 the largest offset is 12.
                        if (questions.scrollOffset + super.maxLines > questions.lines.size()) {
                            questions.scrollOffset--;
                        }

                        repaintNeeded = 1; // need to refresh the selection
                        redrawList = 1;
                    }
                    if ((keys & 1) != 0) {
                        questions.scrollOffset--;
                        if (questions.scrollOffset < 0) {
                            questions.scrollOffset = 0;
                        }
                        repaintNeeded = 1; // need to refresh the selection
                        redrawList = 1;
                    }
                }
                if ((keys & 1) != 0) {
                    // The neighbour is looked up modulo menuCount. If it is locked, the do-while
                    // steps past every locked item in a row, so the cursor never stops on a header
                    // or a sprite item. The loop only ends if the menu has at least one unlocked
                    // item.
                    if (menuLocked[(menuSelected - 1 + menuCount) % menuCount] == 1) {
                        do {
                            menuSelected--;
                        } while (menuLocked[(menuSelected) % menuCount] == 1);
                    } else {
                        menuSelected--;
                    }
                }

                if ((keys & 8) != 0) {
                    // Same as moving up: runs of locked items are skipped. The modulo is taken on
                    // each lookup because menuSelected may have gone past menuCount.
                    if (menuLocked[(menuSelected + 1) % menuCount] == 1) {
                        do {
                            menuSelected++;
                        } while (menuLocked[(menuSelected) % menuCount] == 1);
                    } else {
                        menuSelected++;
                    }
                }

                menuSelected %= menuCount; // loop the menu
            }

            // Items with flags 2 or 4 also react to the keys 2 and 4
            if ((menuFlags[menuSelected] & 2) != 0 || (menuFlags[menuSelected] & 4) != 0) {
                if ((keys & 2) != 0) {
                    lastKeyAction = 2;
                    screenState = nextState; // restore to current and return
                    return menuReturnCodes[menuSelected];
                }
                if ((keys & 4) != 0) {
                    lastKeyAction = 4;
                    screenState = nextState; // restore to current and return
                    return menuReturnCodes[menuSelected];
                }
            }
            // select key
            if ((keys & 16) != 0) {
                menuSelectionReset = 0;
                screenState = nextState; // restore to current and return
                lastKeyAction = 16;
                return menuReturnCodes[menuSelected];
            }
        } while ((keys & 32) == 0); // back key
        lastKeyAction = 32;
        screenState = nextState; // restore to current and return
        return -1;
    }

    /**
     * Adds a menu item that shows only a sprite image.
     *
     * @param sprite sprite which to take the image from
     * @param index      which one of the sprite images
     */
    void addSpriteItem(Sprite sprite, int index) {
        menuSprite = sprite;
        menuSpriteIndex[menuCount] = index;
        menuSpriteOnly[menuCount] = 1;
        menuLocked[menuCount] = 1;
        // Marks the menu so runMenu uses the top-anchored layout.
        menuIsSprite = 1;

        addActionItem("", 56);
    }

    /**
     * Adds a menu item with a sprite icon that can't be selected.
     *
     * @param label       Label of the menu item
     * @param returnCode  return value from menu.
     * @param sprite      sprite which to take the icon from
     * @param index       which one of the sprite images
     */
    void addLockedSpriteItem(String label, int returnCode, Sprite sprite, int index) {
        menuSprite = sprite;
        menuSpriteIndex[menuCount] = index;
        menuSpriteOnly[menuCount] = 0;
        menuLocked[menuCount] = 1;
        System.out.println(
                "Locked my_iSpriteIndex:" + menuSpriteIndex[menuCount] + " menu_nr_of_labels:" + menuCount); // Debug output

        appendMenuItem(label, null, returnCode);
    }

    /**
     * Adds a selectable menu item with a sprite icon.
     *
     * @param label       Label of the menu item
     * @param returnCode  return value from menu.
     * @param sprite      sprite which to take the icon from
     * @param index       which one of the sprite images
     */
    void addSpriteLabel(String label, int returnCode, Sprite sprite, int index) {
        menuSprite = sprite;
        menuSpriteIndex[menuCount] = index;
        menuSpriteOnly[menuCount] = 0;
        menuLocked[menuCount] = 0;
        System.out.println(
                "Locked my_iSpriteIndex:" + menuSpriteIndex[menuCount] + " menu_nr_of_labels:" + menuCount); // Debug output

        appendMenuItem(label, null, returnCode);
    }

    /**
     * @param selectable flags of the keys the item reacts to
     */
    void addMenuItem(String label, int returnVal, int selectable) {
        menuFlags[menuCount] = selectable;
        appendMenuItem(label, null, returnVal);
    }

    /**
     * Adds a text line that can't be selected.
     *
     * @param label text of the line
     */
    void addHeaderItem(String label) {
        menuSprite = null;
        menuLocked[menuCount] = 1;
        appendMenuItem(label, null, 77);
    }

    /**
     * Adds a scrollable text block as the first menu item.
     *
     * @param questionText  text to show
     * @param flags font and text style flags
     */
    void setQuestionMenu(String questionText, int flags) {
        // The font is chosen from the flags before wrapping, because the line breaks depend on its
        // widths.
        super.font = selectFont(flags);
        questions.wrapText(questionText, super.font);
        questions.scrollOffset = 0;
        menuSprite = null;
        questionMenuMode = 1;
        // The text block is item 0. paintMenu draws it as scrolling text when questionMenuMode is
        // 1 and the index is 0.
        menuLocked[menuCount] = 1;
        menuTextFlags = flags;

        appendMenuItem(null, null, 77);
    }

    /**
     * Adds a selectable text menu item.
     *
     * @param label      Label of the menu item
     * @param returnCode  return value from menu.
     */
    void addActionItem(String label, int returnCode) {
        appendMenuItem(label, null, returnCode);
        menuLocked[menuCount] = 0;
        menuSpriteIndex[menuCount] = -1;
    }

    void appendMenuItem(String label, String subLabel, int returnCode) {
        menuLabels[menuCount] = label;
        menuSubLabels[menuCount] = subLabel;
        menuReturnCodes[menuCount] = returnCode;
        menuCount++;
    }

    void initMenu(String title) {
        // Menus hold at most 12 items. The arrays are allocated on first use and reused until
        // clearMenuData drops them.
        if (menuLabels == null) {
            menuLabels = new String[12];
            menuSubLabels = new String[12];
            menuReturnCodes = new int[12];
            menuLocked = new int[12];
            menuFlags = new int[12];
            menuImages = new Image[12];
            menuSpriteOnly = new int[12];
            menuSpriteIndex = new int[12];
        }

        for (int i = 0; i < 12; i++) {
            menuSpriteOnly[i] = 0;
            menuLocked[i] = 0;
            menuImages[i] = null;
            menuFlags[i] = 0;
            menuSpriteIndex[i] = -1;
        }

        menuTextFlags = 0;
        menuCount = 0;
        menuTitle = title;
        titleMode = 0;
        menuMode = 0;
        menuNoWrap = 0;
        menuScrollTop = 1;
        menuSelectionReset = 0;
        questionMenuMode = 0;
        menuIsSprite = 0;
    }

// --- State-Specific Drawing Methods ---

    /**
     * Renders the intro logo image and the text below it.
     * Applies a horizontal 'shake' effect based on splashStep.
     *
     * @param g Graphics context.
     */
    void paintIntro(Graphics g) {
        final int imgHeight = splashImage.getHeight();
        final int imgLeftX =
                (super.screenWidth - splashImage.getWidth()) / 2;    // X start of the logo image (centered)
        // Centres the image together with one text line below it.
        final int imgTopY =
                (super.screenHeight - (splashImage.getHeight() + super.font.getHeight())) / 2;
        if (splashPhase == 0) {
            // --- Phase 0: Logo image animation ---
            // Clear background to white
            g.setColor(0xFFFFFF);
            g.fillRect(0, 0, super.screenWidth, super.screenHeight);

            // Draw the logo line-by-line with a random horizontal shift based on splashStep
            for (int y = imgTopY; y < imgTopY + imgHeight; y++) {
                // Each line gets a random shift of (0..29 - 15) * splashStep / 2. At splashStep
                // 25 this ranges from -187 to 175 px, and at 0 there is none.
                int xi = imgLeftX
                        + (nextPositiveRandom() % 30 - 15) * splashStep / 2;
                // A one-pixel-high clip lets the whole image be drawn per line, while only that
                // line shows at its own shift.
                g.setClip(0, y, super.screenWidth, 1); // Clip to 1px high line
                g.drawImage(splashImage, xi, imgTopY, 0);
            }

            // Reset clip to full screen
            g.setClip(0, 0, super.screenWidth, super.screenHeight);
        } else {
            // --- Phase 1: Text animation ---
            // Render the first splashStep characters of the text
            int textX = (super.screenWidth - super.font.stringWidth(splashText)) / 2;

            g.drawSubstring(splashText, 0, splashStep, textX, imgTopY + imgHeight + 2, Graphics.LEFT | Graphics.TOP);
        }
    }

    /**
     * Plays the intro animation: the shaking logo settles, then the text appears character by
     * character.
     */
    void playIntro() {
        splashImage = GameScreen.loadImage("/synergenix.png");
        screenState = 3;

        splashPhase = 0;
        // 26 frames, from 25 down to 0, so the last frame is drawn without shake.
        splashStep = 25;
        while (splashStep >= 0) {
            refreshSize();
            splashStep--;
        }

        splashPhase = 1;
        // Shows 1 to 11 characters of the 11-character text, one more per frame.
        splashStep = 1;
        while (splashStep <= splashText.length()) {
            refreshSize();
            splashStep++;
        }

        splashImage = null;
        sleep(1000);
    }

    /**
     * Shows the splash screen for two seconds.
     */
    void showSplash() {
        System.out.println("WITH SPLASH");

        // Load the splash logo image from the resource file
        splashLogo = GameScreen.loadImage("/gwr_splash.png");

        // Center the image horizontally and vertically on screen
        splashX = (super.screenWidth - splashLogo.getWidth()) / 2;
        splashY = (super.screenHeight - splashLogo.getHeight()) / 2;

        // Set the screen state to 'splash' (6)
        screenState = 6;

        // Trigger screen redraw immediately
        refreshSize();

        // Release splash logo image for garbage collection
        splashLogo = null;

        sleep(2000);
    }

    /**
     * Renders the splash screen image and the text at the bottom.
     * @param graphics Graphics context.
     */
    void paintSplash(Graphics graphics) {
        // Clear the screen with white background
        graphics.setColor(-1);
        graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);

        // Draw the splash image at its precomputed coordinates
        graphics.drawImage(splashLogo, splashX, splashY, 0);

        System.out.println("screen_height:" + super.screenHeight + "font_height:" + super.lineHeight
                + "screen_height - font_height:" + (super.screenHeight - super.lineHeight));

        // Draw the text in bold at the bottom
        super.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, super.fontSize);
        graphics.setFont(super.font);
        drawAlignedText(graphics, 0,
                super.screenHeight - super.font.getHeight() - 3, GameText.splashFooterText,
                super.colorItem, 8 | super.textFlags, null, 0);
        super.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, super.fontSize);
        graphics.setFont(super.font);
    }

    /**
     * Renders the sound toggle graphic and interactive buttons.
     */
    void paintSoundToggle(Graphics graphics) {
        // Clear screen to white
        graphics.setColor(-1);
        graphics.fillRect(0, 0, super.screenWidth, super.screenHeight);

        // Draw background box image at the position for the current sound state
        if (gameRecord.soundOn == 1)
            graphics.drawImage(soundBoxImage, soundBoxX, soundBoxY, 0);
        else
            graphics.drawImage(soundBoxImage, soundBoxXAlt, soundBoxYAlt, 0);

        // Draw the "Sound On" button
        graphics.drawImage(soundOnImage, soundOnX, soundOnY, 0);

        // Draw the "Sound Off" button
        graphics.drawImage(soundOffImage, soundOffX, soundOffY, 0);
    }

    /**
     * Shows the sound on/off screen.
     *
     * This method:
     *  - Loads UI images for sound on/off and background box
     *  - Calculates positions and coordinates for drawing
     *  - Switches to screen state 7 for drawing
     *  - Toggles sound on direction keys until the select key is pressed
     */
    void showSoundToggleMenu() {
        System.out.println("DisplaySoundOnOff");

        // --- Load UI Images ---
        soundOnImage = GameScreen.loadImage("/sound_on.png");
        soundOffImage = GameScreen.loadImage("/sound_off.png");
        soundBoxImage = GameScreen.loadImage("/sound_box.png");

        // Calculate layout offset based on box image width
        final int offset = (soundBoxImage.getWidth() - soundOnImage.getHeight()) / 2;

        // --- Layout Coordinates ---
        // Box position when sound is on
        soundBoxX = (super.screenWidth - soundBoxImage.getWidth()) / 2;
        // The box sits above the centre when sound is on and below it when off, framing the
        // matching button.
        soundBoxY = super.screenHeight / 2 - soundBoxImage.getHeight();

        // Box position when sound is off
        soundBoxXAlt = (super.screenWidth - soundBoxImage.getWidth()) / 2;
        soundBoxYAlt = super.screenHeight / 2;

        // Sound On button position
        soundOnY = super.screenHeight / 2 - soundOnImage.getHeight() - offset;
        soundOnX = (super.screenWidth - soundBoxImage.getWidth()) / 2 + offset;

        // Sound Off button position
        soundOffY = super.screenHeight / 2 + offset;
        soundOffX = (super.screenWidth - soundBoxImage.getWidth()) / 2 + offset;

        // --- Input Handling Loop ---
        screenState = 7;        // Set the state to draw sound UI
        int keysState = 0;
        // Any direction key toggles the sound. Only select leaves the screen.
        while ((keysState & 16) == 0) // Wait for the select key
        {
            keysState = getNewKeys();

            // Toggle sound if a direction key is pressed
            if ((keysState & 8) != 0 ||
                    (keysState & 1) != 0 ||
                    (keysState & 2) != 0 ||
                    (keysState & 4) != 0) {
                System.out.println("KEY_DOWN / KEY_UP");

                // Toggle the sound setting: 0 => 1 or 1 => 0
                if (gameRecord.soundOn == 0)
                    gameRecord.soundOn = 1;
                else
                    gameRecord.soundOn = 0;
            }

            refreshSize(); // Force frame update
        }
        System.out.println("1 DisplaySoundOnOff");

        // --- Cleanup ---
        soundOnImage = null;
        soundOffImage = null;
        soundBoxImage = null;

        // Suggest garbage collection
        System.gc();
    }

    /**
     * Shows the text screen displayed before the game exits.
     */
    void showExitScreen() {
        while (true) {
            loadDataSet(2);
            initMenu(null);
            setQuestionMenu(GameText.exitScreenText, super.textFlags | 8);
            addActionItem("", -1);
            menuMode = 0;
            // Only -1 leaves. The single item also returns -1, so select leaves as well as back.
            switch (runMenu(0, 2)) {
                case -1:
                    return;
                default:
                    continue;
            }
        }
    }

    /**
     * Main game loop (Runnable implementation).
     * Initializes data structures, plays intro sequence, and handles the top-level menu navigation.
     */
    public void run() {
        texts = new GameText();
        gameRecord = new GameRecord();

        GameText.initStrings(0);
        questions = new QuestionPanel(super.screenWidth, super.maxLines, gameRecord, texts);
        initFont();

        gameRecord.initEntries();

        // -1 means no multiplayer mode. The question screen then shows bonus icons instead of
        // hearts.
        multiplayerMode = -1;

        // The sound choice comes before the intro and the music start.
        showSoundToggleMenu();

        playIntro();

        showSplash();

        showDebugInfo = 0; // Optional debug overlay

        loadDataSet(2);
        loadSoundManager();
        soundManager.playClip(0);

        initFont();

        int swaptest = 1; // Toggle between two text settings

        while (true) {
            // Show main menu
            int res = 0;

            loadDataSet(2);

            initMenu(GameText.mainMenuTitle);
            addActionItem(GameText.singlePlayerLabel, 0);
            addActionItem(GameText.multiplayerLabel, 1);
            addActionItem(GameText.settingsLabel, 5);
            addActionItem(GameText.recordsLabel, 3);
            addActionItem(GameText.helpLabel, 4);
            addActionItem(GameText.exitLabel, -1);

            menuMode = 0;

            System.out.println("Before menuShow");

            res = runMenu(res, 2);
            System.out.println("After menuShow");

            switch (res) {
                case -1: {
                    // Only Yes exits. No falls back to the main menu.
                    boolean exitYes = confirmExit() == 0;
                    if (exitYes) {
                        showExitScreen();
                        super.midlet.exitApp();
                        return;
                    }
                }
                break;
                case 0: // Single Player
                    System.out.println("Single player");
                    // Single player uses one player entry.
                    gameRecord.resetEntries(1);
                    singlePlayerMenu();
                    break;
                case 1: // Multiplayer
                {
                    System.out.println("Multi player");
                    multiplayerSetup();
                    // Back to -1 so single player shows bonus icons again.
                    multiplayerMode = -1;
                    break;
                }
                case 3: // Records
                    recordsMenu();
                    break;
                case 4: // Help
                    helpMenu();
                    break;
                case 5:
                    System.out.println("Settings");
                    settingsMenu();
                    break;
                case 999:
                    showQuestionReport();
                    break;
                case 66:
                    // Test mode: play a fixed list of questions
                    playFixedQuestions();
                    break;
                case 88:
                    // Test mode: play all image questions
                    playAllQuestions();
                    break;
                case 77:
                    showAward();
                    break;
                case 11:
                    // Switches between two text settings
                    if (swaptest == 1) {
                        super.questionTextFlags = 3;
                        super.answerTextFlags = 1;

                        swaptest = 0;
                    } else {
                        super.questionTextFlags = 130;
                        super.answerTextFlags = 128;

                        swaptest = 1;
                    }
                    break;
            }
        }
    }

// --- State Handlers ---

    /**
     * Initializes the sound system, plays the opening sound
     * and applies the sound setting from the record.
     */
    void loadSoundManager() {
        soundManager = SoundManager.create();
        soundManager.loadTrack(0); // Load the opening music (track 0)

        System.out.println("-------------------loadSoundset"); // Debug output
        if (gameRecord.soundOn == 1) {
            soundManager.setEnabled(true);  // Enable sound if set in record
        } else {
            soundManager.setEnabled(false); // Otherwise disable sound
        }
    }


    /**
     * Displays the settings screen where the player can toggle sound
     * or reset the records.
     * Returns to the previous menu when exited.
     */
    void settingsMenu() {
        String soundOnOffLabel = GameText.soundOnLabel;

        if (gameRecord.soundOn == 1) {
            soundOnOffLabel = GameText.soundOnLabel;
        } else {
            soundOnOffLabel = GameText.soundOffLabel;
        }
        while (true) {
            // Load settings menu data
            loadDataSet(2);

            // Display settings title
            initMenu(GameText.settingsMenuTitle);

            // Options: Sound toggle, Reset records, Back
            addMenuItem(soundOnOffLabel, 0, 6);
            addActionItem(GameText.resetRecordsLabel, 1);
            addActionItem(GameText.backLabel, -1);

            menuMode = 0;
            int res = 0;

            // Run settings menu
            res = runMenu(res, 2);
            switch (res) {
                case 0:

                    // Every key that can return this item toggles the sound.
                    switch (lastKeyAction) {
                        case 2:
                        case 4:
                        case 16:
                        case 32:
                            if (gameRecord.soundOn == 0) {
                                soundManager.loadTrack(0);
                                gameRecord.soundOn = 1;   // Enable sound
                                soundOnOffLabel = GameText.soundOnLabel; // Update label
                                soundManager.setEnabled(true);
                                // Music is queued again after the sound is switched on.
                                soundManager.playClip(0); // Restart music
                            } else {
                                gameRecord.soundOn = 0;   // Disable sound
                                soundOnOffLabel = GameText.soundOffLabel; // Update label
                                soundManager.stopPlayback();
                                soundManager.setEnabled(false);
                            }
                            break;

                    }
                    break;

                case 1:     // "Reset records" selected
                    resetRecordsMenu();
                    break;

                case -1: // Back to main menu
                    return;
            }
        }
    }

    /**
     * Asks for confirmation and resets the records.
     */
    void resetRecordsMenu() {
        while (true) {
            loadDataSet(2);

            initMenu(GameText.resetHighscoreLabel);

            addHeaderItem(GameText.confirmQuestion);
            addActionItem(GameText.yesLabel, 0);
            addActionItem(GameText.noLabel, 1);
            addActionItem(GameText.backLabel, -1);
            menuMode = 0;
            int res = 0;

            res = runMenu(res, 2);
            switch (res) {
                case -1:
                case 1: // no
                    break;
                case 0:
                    gameRecord.resetRecords();
                    break;
                // Any other code shows the question again. Yes resets and No or Back leave without
                // resetting.
                default:
                    continue;
            }
            return;
        }
    }

    /**
     * Displays a confirmation screen asking if the user wants to exit the game.
     *
     * @return the menu choice: 0 = Yes (exit), 1 = No (cancel)
     */
    int confirmExit() {
        int res = 0;

        while (true) {
            // Load generic menu data (data set 2 contains UI resources)
            loadDataSet(2);

            // Initialize menu with "Quit" title
            initMenu(GameText.quitLabel);

            // Add confirmation prompt and options
            addHeaderItem(GameText.confirmQuestion);

            addActionItem(GameText.yesLabel, 0); // Yes — return 0
            addActionItem(GameText.noLabel, 1);  // No — return 1

            menuMode = 0; // Use standard menu navigation

            // Run the menu and wait for user choice
            res = runMenu(res, 2);

            // Decide result based on menu selection
            switch (res) {
                case 0: // User selected Yes
                    return 0;

                case 1:  // User selected No
                // Back counts as No, so only Yes exits.
                case -1: // User pressed Back — treat as No
                    return 1;
            }
        }
    }

    /**
     * Shows the records text. Called when the player selects "Records" from the
     * main menu.
     */
    void recordsMenu() {
        while (true) {
            // Load generic menu data (contains UI resources for menus)
            loadDataSet(2);

            // Initialize a basic menu (no title, just content)
            initMenu(null);

            // Show the records as scrolling text
            setQuestionMenu(gameRecord.getStatusText(), super.textFlags | 8);

            // Only one option: BACK to main menu
            addActionItem(GameText.backLabel, -1);

            menuMode = 0;

            // Run the menu and capture user input
            int res = 0;
            res = runMenu(res, 2);

            // If the user pressed BACK (-1), exit this screen
            switch (res) {
                case -1:
                    return;
            }
        }
    }

    /**
     * Displays the help text. Called when the player selects "Help" from the main menu.
     */
    void helpMenu() {
        while (true) {
            // Load generic menu data set containing UI-related resources
            loadDataSet(2);

            // Initialize the menu without a title
            initMenu(null);

            // Show the help text as scrolling text
            setQuestionMenu(texts.helpText, super.textFlags | 8);

            // Only one option: BACK to previous screen
            addActionItem(GameText.backLabel, -1);

            menuMode = 0;

            // Display the menu and wait for user input (scrolls through the text)
            int res = 0;
            res = runMenu(res, 2);

            // If the user selects BACK (-1), exit the screen and return to the previous menu
            switch (res) {
                case -1:
                    return;
            }
        }
    }

    /**
     * Allows the user to set up multiplayer game options like mode, players and questions.
     */
    public void multiplayerSetup() {
        int players = 2;
        int rounds = 5; // Number of questions
        int modeCount = 2, selectedMode = 0;

        int res = 0;

        String label_playersText = GameText.playersPrefix;

        // Mode description texts
        String[] gameModeTexts = new String[2];
        for (int i = 0; i < gameModeTexts.length; i++) {
            gameModeTexts[i] = new String();
        }

        gameModeTexts[0] = "<" + GameText.lastManStandingLabel + ">";
        gameModeTexts[1] = "<" + GameText.timeAttackLabel + ">";

        while (true) {
            loadDataSet(2);

            initMenu(GameText.multiplayerLabel);
            // Flags 6 let the bits 2 and 4 return this item at once, so those keys change the
            // value without opening anything.
            addMenuItem(gameModeTexts[selectedMode], 0, 6);

            addMenuItem(label_playersText + "<" + players + ">", 1, 6);

            // Number of questions only for time attack
            if (selectedMode == 1) {
                addMenuItem(GameText.questionsLabel + ": <" + rounds + ">", 2, 6);
            } else {
                // A blank locked line keeps Play and Back on the same rows in both modes.
                addHeaderItem("");
            }
            addActionItem(GameText.playLabel, 3);

            addActionItem(GameText.backLabel, -1);
            menuMode = 0;

            res = runMenu(res, 2);
            System.out.println("res:" + res);

            switch (res) {
                case 0:
                    // Game mode
                    switch (lastKeyAction) {
                        case 2:
                            selectedMode--;
                            // Adding modeCount keeps the index non-negative before the modulo.
                            selectedMode = (selectedMode + modeCount) % modeCount;
                            break;

                        case 4:
                        case 16:
                        case 32:
                            selectedMode++;
                            selectedMode %= modeCount;
                            break;
                    }

                    break;

                case 1:
                    // Player select, 2 to 8 players
                    switch (lastKeyAction) {
                        case 2:
                            // Wraps 2 down to 8: 2 - 1 = 1, 1 % 9 = 1, which is below 2, so 8.
                            players--;
                            players %= 9;
                            if (players < 2)
                                players = 8;
                            break;

                        case 4:
                        case 16:
                        case 32:
                            // Wraps 8 up to 2: 8 + 1 = 9, 9 % 9 = 0, which is below 2, so 2.
                            players++;
                            players %= 9;
                            if (players < 2) {
                                players = 2;
                            }
                            break;
                    }
                    break;

                case 2:
                    // Number of questions, 5 to 80 in steps of 5
                    switch (lastKeyAction) {
                        case 2:
                            // Wraps 5 down to 80: 5 - 5 = 0, which is below 5, so 80.
                            rounds = rounds - 5;
                            rounds %= 81;
                            if (rounds < 5)
                                rounds = 80;
                            System.out.println("No q:" + rounds);
                            break;

                        case 4:
                        case 16:
                        case 32:
                            // Wraps 80 up to 5: 80 + 5 = 85, 85 % 81 = 4, which is below 5, so 5.
                            rounds = rounds + 5;
                            rounds %= 81;
                            if (rounds < 5) {
                                rounds = 5;
                            }
                            System.out.println("No q:" + rounds);
                            break;
                    }
                    break;

                case 3:
                    // Start
                    System.out.println(
                            "++++++++Entering multiplayermode iCurrentSelectedGameMode:" + selectedMode + "iTotalNumberOfQuestions:" + rounds); // Debug output

                    multiplayerMode = selectedMode;
                    // Last man standing has no question setting and runs for up to 80 questions.
                    if (selectedMode != 1)
                        rounds = 80;
                    gameRecord.resetEntries(players);
                    System.out.println("1 multiplayer");
                    startMultiPlayer(rounds);
                    break;

                case -1: // return to the mainloop
                    return;
            }
        }
    }

    /**
     * Displays information about the next player's turn in multiplayer.
     *
     * @param iQuestionNumber        The index of the current question (ongoing round).
     * @param iNumberOfQuestionsUsed Total number of questions for the game session.
     * @return int Result of user interaction (1 = continue, -1 = quit or back)
     */
    int displayMultiplayerInfo(int iQuestionNumber, int iNumberOfQuestionsUsed) {
        System.out.println("DisplayMultiPlayerInfo g_iMultiPlayerMode:" + multiplayerMode);
        int res = 0;

        // Load UI resources
        loadDataSet(2);

        switch (multiplayerMode) {
            case 0: { // MULTIPLAYER_LAST_MAN_STANDING
                initMenu(null);

                // Display player turn info
                addHeaderItem(
                        GameText.playerWord + " " + (gameRecord.playerIndex + 1) + " " + GameText.getReadyText);

                // Handle singular/plural
                if (gameRecord.entries[gameRecord.playerIndex].lives == 1) {
                    addHeaderItem(gameRecord.entries[gameRecord.playerIndex].lives + " " + GameText.lifeLeftWord);
                } else {
                    addHeaderItem(gameRecord.entries[gameRecord.playerIndex].lives + " " + GameText.livesLeftText);
                }

                // Show number of players remaining
                addHeaderItem(gameRecord.playersLeft + " " + GameText.playersLeftWord);
                break;
            }
            case 1: { // MULTIPLAYER_TIME_ATTACK
                System.out.println("MULTIPLAYER_TIME_ATTACK m_iPlayerIndex:" + gameRecord.playerIndex); // Debug output
                initMenu(null);
                addHeaderItem(
                        GameText.playerWord + " " + (gameRecord.playerIndex + 1) + " " + GameText.getReadyText);

                if (firstPlayerRound == false) {
                    String[] tmpstr = new String[4];
                    int[] playerIndexFinal = new int[gameRecord.playerCount];
                    int[] iPosition = new int[gameRecord.playerCount];

                    // Populate player score and rank list
                    gameRecord.rankEntries(gameRecord.playerCount, playerIndexFinal, iPosition);
                    int i = 0;
                    for (i = 0; i < gameRecord.playerCount; i++)
                        System.out.println(i + ":[" + playerIndexFinal[i] + "][" + iPosition[i] + "]"); // Debug output

                    // First 4 ranked players
                    for (i = 0; (i < gameRecord.playerCount) && (i < 4); i++) {
                        tmpstr[i] = (iPosition[i] + 1) + "." + GameText.playerWord + " " + (playerIndexFinal[i] + 1);
                    }

                    // Remaining ranks appended on the same lines
                    for (i = 0; (i + 4 < gameRecord.playerCount); i++) {
                        tmpstr[i] = tmpstr[i] + " " + (iPosition[i + 4] + 1) + "." + GameText.playerWord + " "
                                + (playerIndexFinal[i + 4] + 1);
                    }

                    // Add ranking lines to menu
                    for (i = 0; i < 4; i++) {
                        if (i < gameRecord.playerCount) {
                            System.out.println("i:" + i); // Debug output
                            System.out.println(tmpstr[i]);
                            addHeaderItem(tmpstr[i]);
                        }
                    }
                }
                break;
            }
        }

        addActionItem(GameText.pressFiveToStartText, 1);
        menuMode = 0;

        // Wait for user to continue or back out
        res = runMenu(res, 2);

        switch (res) {
            case -1: // User requested to quit to main menu
                return -1;
        }
        return 1;
    }

    /**
     * Evaluates whether the current multiplayer game has met the end condition,
     * based on the selected multiplayer mode and the number of players or questions.
     *
     * @param questionIndex   The current question index in the round.
     * @param totalQuestions  The total number of questions for the session.
     * @return int 1 continues the game, 2 ends it with a winner, 0 ends it without one.
     */
    int checkRoundEnd(int questionIndex, int totalQuestions) {
        switch (multiplayerMode) {

            case 0: { // MULTIPLAYER_LAST_MAN_STANDING (Elimination mode)

                // Continue if more than 1 player is alive and question count not exceeded
                if ((gameRecord.playersLeft > 1) && (questionIndex < totalQuestions)) {
                    return 1;
                } else {

                    // Check if at least one player still has lives left
                    System.out.println("g_TheRecord.m_iCurrentNumberOfPlayers:" + gameRecord.playersLeft); // Debug output
                    int i = 0;
                    for (i = 0; i < gameRecord.playerCount; i++) {
                        System.out
                                .println("g_TheRecord.m_PlayerResults[i].iLives" + gameRecord.entries[i].lives); // Debug output
                        if (gameRecord.entries[i].lives > 0) {
                            break;
                        }
                    }
                    if (i == gameRecord.playerCount) {
                        return 0;  // All players are out
                    } else {
                        return 2;  // Someone still has lives
                    }
                }
            }

            case 1: { // Time attack
                // Time attack ends only when we run out of questions
                if (questionIndex >= totalQuestions) {
                    return 2;
                } else {
                    // Continue to question
                    return 1;
                }
            }
        }

        return 1; // continue if in unknown mode (default behavior)
    }

    /**
     * Updates the lives or time of the current player based on the answer result.
     *
     * @param iGameStatus The answer state of the most recent question.
     */
    void updateMultiplayerScore(int iGameStatus) {

        switch (multiplayerMode) {

            //Last Man Standing Style
            case 0: {
                // Wrong answer or timeout: lose a life
                if ((iGameStatus == 2) || (iGameStatus == 4)) {
                    gameRecord.entries[gameRecord.playerIndex].lives--;

                    // If player is out of lives, remove from active count
                    if (gameRecord.entries[gameRecord.playerIndex].lives <= 0) {
                        gameRecord.entries[gameRecord.playerIndex].alive = false;
                        gameRecord.playersLeft--;
                    }
                }
            }
            break;

            // Time attack
            case 1: {
                // Penalize for wrong answer or timeout: add 15 seconds
                if ((iGameStatus == 2) || (iGameStatus == 4)) {
                    // 15000 ms is added to the player's time as the penalty.
                    gameRecord.entries[gameRecord.playerIndex].time += 15000;
                } else {
                    // Adds pauseStartTime minus the current time.
                    gameRecord.entries[gameRecord.playerIndex].time +=
                            pauseStartTime - System.currentTimeMillis();
                }

            }
            break;
        }
    }

    /**
     * Core loop to start and manage a multiplayer session.
     *
     * @param iNumberOfQuestions Number of total questions to ask (varies by mode).
     * @return int Indicates outcome: -1 = exited early, 8 = success, 6 = quit to main
     */
    int startMultiPlayer(int iNumberOfQuestions) {
        int i, iQuestionStatus, imageQuestionIncrement = 10;

        // Every tenth question is an image question
        int iNumberOfImageQuestions = iNumberOfQuestions / imageQuestionIncrement;
        if (iNumberOfImageQuestions > questions.numImageQuestions) {
            iNumberOfImageQuestions = questions.numImageQuestions - 1;
        }
        if (iNumberOfImageQuestions <= 0) {
            iNumberOfImageQuestions = 1;
        }

        System.out.println(
                "multiPlayerStart iNoOfImageQuestions:" + iNumberOfImageQuestions + " iNumberOfQuestions/iImageQuestionFreqvency:" + (iNumberOfQuestions / imageQuestionIncrement)); // Debug output

        // Reset states and initialize question/answer sequences
        resetQuestionState();

        questions.pickRandomIndices(iNumberOfQuestions, questions.numTextQuestions, questionIndices);
        questions.pickRandomIndices(4, 4, answerOrder);
        if (GameScreen.largeScreen == 1) {
            questions.pickRandomIndices(iNumberOfImageQuestions, questions.numImageQuestions,
                    imageQuestionIndices);
        }

        int iImageQuestionId = 0;
        firstPlayerRound = true;
        System.out.println("1 MultiPlayer");

        int gameStatus;
        i = 0;

        // === Main gameplay loop ===
        while ((gameStatus = checkRoundEnd(i, iNumberOfQuestions)) == 1) {
            if (i % imageQuestionIncrement == 0 && GameScreen.largeScreen == 1) {
                // The modulo reuses the picked image questions if there are more image rounds than
                // picked indices.
                questions.startQuestion(imageQuestionIndices[iImageQuestionId % iNumberOfImageQuestions], 1);
                iImageQuestionId++;

                // Show the image alone for 2 seconds
                feedbackUntil = System.currentTimeMillis() + 2000L;
            } else {
                questions.startQuestion(questionIndices[i], 0);
            }

            // Loop through each player for this question
            for (gameRecord.playerIndex = 0; gameRecord.playerIndex < gameRecord.playerCount; gameRecord.playerIndex++) {
                // Players with alive == false were eliminated in last man standing and are skipped.
                if (gameRecord.entries[gameRecord.playerIndex].alive) {
                    // Show players turn screen and wait for ENTER or QUIT
                    if (displayMultiplayerInfo(i, iNumberOfQuestions) == -1) {
                        return -1;
                    }

                    // Ask question and handle result
                    iQuestionStatus = askQuestion(0);
                    if (iQuestionStatus == 6) {
                        return 6;
                    }
                }
            }
            // From the second question on, displayMultiplayerInfo also shows the ranking in time
            // attack.
            firstPlayerRound = false;
            i++;
        }

        // Game ended — show results screen
        showMultiplayerResults(gameStatus, i, iNumberOfQuestions);

        System.out.println("Done multiPlayerStart");
        return 8;
    }

    /**
     * Searches for the player who has the highest score. In case of a tie in score,
     * the player with the higher time value wins.
     *
     * @return int Index of the player with the highest score.
     */
    int findLeaderIndex() {
        System.out.println("GetLeaderIndexCorrect");

        int winner_id = 0;  // Player ID with the highest score
        int score_record = 0; // Highest score found so far
        long time_record = 0L; // Time used to break ties

        for (int i = 0; i < gameRecord.playerCount; i++) {
            // If player has more correct answers, take them as the winner
            if (gameRecord.entries[i].score > score_record) {
                score_record = gameRecord.entries[i].score;
                time_record = gameRecord.entries[i].time;
                winner_id = i;
            }

            // Same score: the higher time wins
            if (gameRecord.entries[i].score == score_record && gameRecord.entries[i].time > time_record) {
                score_record = gameRecord.entries[i].score;
                time_record = gameRecord.entries[i].time;
                winner_id = i;
            }
        }

        return winner_id; // Return the winner's index
    }


    /**
     * Displays results after a multiplayer game has ended.
     *
     * @param iGameStatus            2 if the game ended with a winner.
     * @param iQuestionNumber        The question number where the game ended.
     * @param iNumberOfQuestionsUsed The total number of questions for this game.
     */
    void showMultiplayerResults(int iGameStatus, int iQuestionNumber, int iNumberOfQuestionsUsed) {
        System.out.println("DisplayMultiPlayerResults");

        int winner_id = findLeaderIndex();
        int res = 0;
        loadDataSet(2);

        // Only show results specific to the current multiplayer mode
        switch (multiplayerMode) {
            //Last Man Standing
            case 0: {
                initMenu(GameText.lastManStandingLabel);

                if (iGameStatus == 2) {
                    addHeaderItem(GameText.winnerText);
                    addHeaderItem(GameText.playerWord + " " + (winner_id + 1) + " "
                            + GameText.wonBeatingText + " ");

                    // Show number of players defeated
                    if ((gameRecord.playerCount - 1) == 1) {
                        addHeaderItem((gameRecord.playerCount - 1) + " " + GameText.playerWord);
                    } else {
                        addHeaderItem((gameRecord.playerCount - 1) + " " + GameText.playersLabel);
                    }

                    // If winner has a non-zero score, show score vs total questions
                    boolean isZeroScore = (gameRecord.entries[winner_id].score) == 0;
                    if (!isZeroScore) {
                        addHeaderItem(GameText.winnerResultText + " "
                                + gameRecord.entries[winner_id].score + "/" + iNumberOfQuestionsUsed);
                    }
                } else {
                    // No winner
                    addHeaderItem(GameText.noOneWinsText);
                    addHeaderItem(GameText.drawAfterText);
                    addHeaderItem(iQuestionNumber + " " + GameText.questionsLowerLabel);
                }
                break;
            }

            // Time attack
            case 1: {
                initMenu(GameText.timeAttackLabel);
                addHeaderItem(
                        GameText.playerWord + " " + (winner_id + 1) + " " + GameText.wonLabel);
                addHeaderItem(GameText.winnerResultText + " " + gameRecord.entries[winner_id].score + "/"
                        + iNumberOfQuestionsUsed);
                break;
            }
        }

        addActionItem(GameText.continueLabel, -1);
        menuMode = 0;

        res = runMenu(res, 2);

        switch (res) {
            case -1: // return to the mainloop
                return;
        }
    }

    /**
     * Displays the single-player menu where the player can choose a category to start playing.
     * Also displays the award reached in each category and the bonus category when it is unlocked.
     */
    public void singlePlayerMenu() {
        System.out.println("SinglePlayerMenu");
        inSinglePlayer = 1;

        int res = 0;

        loadDataSet(2);
        initFont();
        if (showStarsHint() == -1) {
            inSinglePlayer = 0;
            return;
        }

        while (true) {
            // Run category selection menu
            initMenu(GameText.singlePlayerMenuTitle);

            for (int i = 0; i < 4; i++) {
                // Award type 0 means not yet played, which shows the round locked. The award type
                // also picks the icon frame.
                if (gameRecord.records[i].awardType == 0) {
                    addLockedSpriteItem(GameText.roundLabel + " " + (i + 1), i, menuItemsSprite,
                            gameRecord.records[i].awardType);
                } else {
                    addSpriteLabel(GameText.roundLabel + " " + (i + 1), i, menuItemsSprite,
                            gameRecord.records[i].awardType);
                }
            }
            System.out.println("3 SinglePlayerMenu");

            // Show the bonus category only if player has unlocked it
            if (gameRecord.records[4].awardType >= 1)
                addSpriteLabel(GameText.bonusLabel, 4, menuItemsSprite, gameRecord.records[4].awardType);

            addActionItem(GameText.backLabel, -1);

            menuMode = 0;

            res = runMenu(0, 2);
            switch (res) {
                case -1: // return to the mainloop
                    inSinglePlayer = 0;
                    return;

                case 4:
                    // Bonus category
                    gameRecord.resetEntries(gameRecord.playersLeft);
                    currentCategory = res;

                    if (playBonusCategory() == 6) {
                        inSinglePlayer = 0;
                        return;
                    }
                    break;
                default:
                    gameRecord.resetEntries(gameRecord.playersLeft);
                    currentCategory = res;

                    if (playCategory(res) == 6) {
                        System.out.println("SinglePlayerMenu:QUIT_TO_MAIN");
                        inSinglePlayer = 0;
                        return;
                    }
                    break;
            }
        }
    }

    /**
     * Prepares the question display layout.
     * Called when the question data set has been loaded;
     * sets up layout metrics and lookup tables.
     */
    void initQuestionDisplay() {
        System.out.println("InitRenderQuestionDisplay");

        // Set bottom padding based on screen height
        if (super.screenHeight < 128)
            bottomPad = 3;
        else
            bottomPad = 4;

        // Reset question scroll
        questions.scrollOffset = 0;
        answerY = 0;

        // Height of an answer row and width of the answer box
        answerRowHeight = questionSprite.getFrameHeight(2);
        answerBoxWidth = questionSprite.getFrameWidth(3);

        // Calculate Y positions for answer area
        answerAreaY = super.screenHeight - (answerRowHeight * 4);

        footerHeight = questionSprite.getFrameHeight(13); // Timer row height

        // Set X offsets for bonus icons
        itemIconX = new int[3];
        questionTextY = questionSprite.getFrameHeight(7);
        itemIconX[0] = 0; // First icon is always at the far left

        itemIconX[1] = questionSprite.getFrameHeight(7);
        itemIconX[2] = questionSprite.getFrameHeight(9) + itemIconX[1];

        // Width of the life heart icon
        heartWidth = heartImage.getWidth();

        // Initialize screen regions (used for clipping and drawing sections)
        screenRegions = new Region[3];
        for (int i = 0; i < 3; i++)
            screenRegions[i] = new Region();

        // Calculate total height of the 4 answer rows
        answerRowTotal = 4 * answerRowHeight;

        // Set regions for lower, middle and upper parts of the question screen
        screenRegions[0].setBounds(0,
                super.screenHeight - answerRowTotal - bottomPad,
                super.screenWidth, answerRowTotal + bottomPad);

        screenRegions[1].setBounds(0,
                super.screenHeight - footerHeight - answerRowTotal - bottomPad,
                super.screenWidth, footerHeight);

        screenRegions[2].setBounds(0, 0,
                super.screenWidth, super.screenHeight - footerHeight - answerRowTotal - bottomPad);

        // Define sprite frame IDs for timer animation
        starFrames = new int[5];
        starFrames[0] = 13;
        starFrames[1] = 14;
        starFrames[2] = 15;
        starFrames[3] = 16;
        starFrames[4] = 17;

        itemIconX[1] = questionSprite.getFrameHeight(7);

        questionTop = questionSprite.getFrameWidth(1);
        markOffsetY = questionSprite.getFrameHeight(1); // Y offset for tick/cross
        answerMarkX = questionSprite.getFrameHeight(3);
        correctMarkWidth = correctSprite.getFrameWidth(4); // Width of correct answer mark
        wrongMarkWidth = wrongSprite.getFrameWidth(4);     // Width of wrong answer mark

        // Define frame indices for drawing answer boxes
        answerSpriteFrames = new int[4];
        answerSpriteFrames[0] = 6;
        answerSpriteFrames[1] = 5;
        answerSpriteFrames[2] = 4;
        answerSpriteFrames[3] = 3;

        System.out.println("Done InitRenderQuestionDisplay");
    }

    /**
     * Draws all parts of the question screen: top panel, timer row, and lower answer panel.
     *
     * @param g Graphics context to draw on
     */
    void paintQuestion(Graphics g) {
        // Draw the top question area (image or text)
        paintQuestionUpper(g);

        // Draw the timer row
        paintTimerRow(g);

        // Draw the answer boxes and text
        paintQuestionLower(g);
    }

    /**
     * Draws the upper part of the question screen.
     * This includes either the question image or the question text,
     * optional debug information, lives in last man standing mode,
     * and the bonus item icons otherwise.
     *
     * @param g Graphics object used for rendering
     */
    void paintQuestionUpper(Graphics g) {
        // Only redraw if needed
        if (needRedrawUpper == 1) {
            System.out.println("g_iRepaintQuestionUpper"); // Debug output
            needRedrawUpper = 0;

            // Clear background area of the top UI section
            screenRegions[2].paint(g);

            System.out.println("0 g_iRepaintQuestionUpper"); // Debug output
            questionSprite.drawFrame(g, 0, 0, 0, false, true, Graphics.TOP | Graphics.LEFT);

            System.out.println("1 g_iRepaintQuestionUpper"); // Debug output
            // Draw image if question type is image-based and no answer has been given yet
            if ((questions.question.type == 1) && answerState == 0) {
                if (questionImage == null) {
                    questionImage = GameScreen.loadImage("/" + questions.question.imageName);
                }

                // Center the image in the top panel
                g.drawImage(questionImage,
                        screenRegions[2].width / 2 - questionImage.getWidth() / 2,
                        screenRegions[2].height / 2 - questionImage.getHeight() / 2,
                        0);
            }

            System.out.println("2 g_iRepaintQuestionUpper"); // Debug output

            // Debug info: Show question ID
            if (debugMode == 1) {
                // Debug mode gives the category all three bonus items, 1 | 2 | 4.
                gameRecord.records[currentCategory].items = 7;
                String tmpStr = "Id: " + questions.currentQuestionId;
                System.out.println(
                        "tmpStr:" + tmpStr + " g_QuestionHandler.g_CurrentQuestionId:" + questions.currentQuestionId
                                + " g_iCurrentCategory:" + currentCategory); // Debug output

                int textWidth = super.font.substringWidth(tmpStr, 0, tmpStr.length());
                drawAlignedText(g, super.screenWidth - textWidth - 10, 0, tmpStr,
                        -1, super.textFlags, null, 0);
            }

            // Debug info: Show screen resolution
            if (showDebugInfo == 1) {
                String tmpStr = super.screenHeight + "x" + super.screenWidth;
                int textWidth = super.font.substringWidth(tmpStr, 0, tmpStr.length());
                drawAlignedText(g, super.screenWidth - textWidth, 0, tmpStr,
                        -1, super.textFlags, null, 0);
            }

            // Draw remaining lives in Multiplayer Last Man Standing mode
            if (multiplayerMode == 0) {
                for (int i = 0; i < gameRecord.entries[gameRecord.playerIndex].lives; i++) {
                    // Hearts are placed their width plus 2 px apart.
                    g.drawImage(heartImage, heartWidth * i + (i * 2), 0, Graphics.TOP | Graphics.LEFT);
                }

                // Bonus items, not shown in time attack
            } else if (multiplayerMode != 1) {
                // Bits 1, 2 and 4 are the skip, time and 50% items, with their normal and selected
                // frames.
                int itemBits[] = {1, 2, 4};
                int itemFrames[] = {8, 10, 12};
                int itemFramesSelected[] = {7, 9, 11};

                // Render available bonus icons
                for (int i = 0; i < 3; i++) {
                    if ((gameRecord.records[currentCategory].items & itemBits[i]) == itemBits[i]) {
                        // If the bonus is selected, use selected frame
                        if (selectedAnswer >= questions.visibleChoices) {
                            if (i == (selectedAnswer - questions.visibleChoices)) {
                                questionSprite.drawFrame(g, itemIconX[i], 0, itemFramesSelected[i], false, false,
                                        Graphics.TOP | Graphics.LEFT);
                            } else {
                                questionSprite.drawFrame(g, itemIconX[i], 0, itemFrames[i], false, false, Graphics.TOP | Graphics.LEFT);
                            }
                        } else {
                            questionSprite.drawFrame(g, itemIconX[i], 0, itemFrames[i], false, false, Graphics.TOP | Graphics.LEFT);
                        }
                    }
                }
            }
            // Image question shown alone for a while: don't draw text yet
            if ((questions.question.type == 1) &&
                    (answerState == 0) &&
                    System.currentTimeMillis() < feedbackUntil) {
                return;
            }

            if (questions.lines.size() == 0) {
                System.out.println("Problems, vectorQuestionText is empty");
                drawAlignedText(g, 0, 0, "Problems, vectorQuestionText is empty",
                        super.colorQuestionText,
                        8 | super.textFlags, null, 0);
            } else {
                int boldOffsetY = 0;
                // Draw the question text line-by-line in the top area; after an answer the first line is bold
                for (int i = 0; i < super.maxLines && i < questions.lines.size(); i++) {
                    if (answerState != 0 && i == 0) {
                        super.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, super.fontSize);
                        g.setFont(super.font);
                        // Following lines move down by the extra height of the bold line. With
                        // bold 18 and normal 16 they move down 2 px.
                        boldOffsetY = super.boldLineHeight - super.lineHeight;

                        drawAlignedText(g, 2,
                                super.boldLineHeight * i + questionTextY - 2,
                                (String) questions.lines.elementAt(questions.scrollOffset + i),
                                super.colorQuestionText, 8 | super.questionTextFlags,
                                null, 0);
                        // The regular font is only restored when bit 0x80 of textFlags is clear.
                        if (((super.textFlags & 0x80) == 0)) {
                            super.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, super.fontSize);
                            g.setFont(super.font);
                        }
                    } else {
                        drawAlignedText(g, 2,
                                super.lineHeight * i + boldOffsetY + questionTextY - 2,
                                (String) questions.lines.elementAt(questions.scrollOffset + i),
                                super.colorQuestionText, 8 | super.questionTextFlags,
                                null, 0);
                    }
                }
            }

            System.out.println("Done g_iRepaintQuestionUpper!"); // Debug output
            // All done
            needRedrawUpper = 0;
        }
    }

    /**
     * Draws the timer row: one star per remaining step and the animated last star.
     *
     * @param g Graphics object used for rendering
     */
    void paintTimerRow(Graphics g) {
        // Only redraw if needed
        if (needRedrawTimer == 1) {
            // Clear the timer region
            screenRegions[1].paint(g);

            questionSprite.drawFrame(g, 0, 0, 0, false, true, Graphics.TOP | Graphics.LEFT);

            // Width of one icon frame
            int frameWidth = questionSprite.getFrameWidth(13);
            int xTmp = 0;

            // Draw the remaining stars except the last one
            for (int i = 0; i < starsLeft - 1; i++) {
                questionSprite.drawFrame(g,
                        xTmp,
                        answerAreaY - footerHeight - bottomPad,
                        13,
                        false, false, Graphics.TOP | Graphics.LEFT);
                xTmp += frameWidth;
            }

            // Draw the current animated frame of the last star
            if (animStep < 5 && starsLeft > 0) {
                questionSprite.drawFrame(g,
                        xTmp,
                        answerAreaY - footerHeight - bottomPad,
                        starFrames[animStep],
                        false, false, Graphics.TOP | Graphics.LEFT);
            }

            // Drawing done
            needRedrawTimer = 0;
        }
    }

    /**
     * Draws the lower area of the question screen: answer slots and result marks.
     * Slides the answers into view.
     *
     * @param g Graphics object for rendering
     */
    void paintQuestionLower(Graphics g) {
        int STEP = 20;
        // Animation for sliding answers in
        if (slideOffsetX > 0) {
            slideOffsetX -= STEP;
            if (slideOffsetX < 0)
                slideOffsetX = 0;
            needRedrawLower = 1;
        }

        // The answer text and highlight slide from the screen edge to answerBoxWidth with the same
        // step. The text x follows slideX.
        if (slideX > answerBoxWidth) {
            slideX -= STEP;
            if (slideX < answerBoxWidth)
                slideX = answerBoxWidth;
            needRedrawLower = 1;
        }

        // Draw lower panel if needed
        if (needRedrawLower == 1) {
            // The row offset starts at -bottomPad and grows by one per drawn row. With bottomPad 4
            // the top row is raised 4 px and the bottom row 1 px.
            int iQuestionCounter = -bottomPad;

            // Clear lower background area
            screenRegions[0].paint(g);

            System.out.println("g_iRepaintQuestionLower"); // Debug output

            questionSprite.drawFrame(g, 0, 0, 0, false, true, Graphics.TOP | Graphics.LEFT);

            System.out.println("iQuestionInputState:" + answerState); // Debug output

            int iAnswerCounter = 0;

            // Loop from bottom to top, drawing each answer row
            for (int i = (questions.visibleChoices - 1); i >= 0; i--) {
                // Answers cleared by the 50% item are skipped, but only iAnswerCounter advances.
                // iQuestionCounter stays, so the next drawn row keeps the offset the skipped row
                // would have had.
                if (questions.question.answerFlags[iAnswerCounter] == 0) {
                    iAnswerCounter++;
                    continue;
                }

                // Animate answer box positions
                int tmpX = slideOffsetX - (i * answerBoxWidth);
                int tmpY = slideX - (i * answerBoxWidth);

                if (tmpX < STEP) {
                    STEP = 0;
                    tmpX = 0;
                }
                if (tmpY < answerBoxWidth - STEP) {
                    STEP = 0;
                    tmpY = answerBoxWidth;
                }

                // Compute vertical position of each row
                answerY = super.screenHeight - (answerRowHeight * (i + 1));
                answerY = answerY + iQuestionCounter;
                iQuestionCounter++;
                int imagePosY = ((answerRowHeight / 2) - (super.lineHeight / 2));

                // Draw answer background
                questionSprite.drawFrame(g, tmpX, answerY, answerSpriteFrames[i], false, false,
                        Graphics.TOP | Graphics.LEFT);

                int selectedRowTextColour;

                // Highlight selected answer row
                if (selectedAnswer == iAnswerCounter) {
                    selectedRowTextColour = super.colorSelectedAnswer;
                    questionSprite.drawFrame(g, tmpY, answerY, 1, false, false, Graphics.TOP | Graphics.LEFT);
                } else {
                    selectedRowTextColour = super.colorAnswer;
                    questionSprite.drawFrame(g, tmpY, answerY, 2, false, false, Graphics.TOP | Graphics.LEFT);
                }

                // Draw answer text (shuffled or default)
                if (questionMode == 0) {
                    // Shuffled answers
                    drawAlignedText(g, slideX + textIndent,
                            answerY + imagePosY + super.answerTextOffsetY,
                            questions.question.answers[answerOrder[iAnswerCounter]],
                            selectedRowTextColour,
                            super.answerTextFlags, null, 0);
                } else {
                    // Display answer in default order
                    drawAlignedText(g, slideX + textIndent,
                            answerY + imagePosY + super.answerTextOffsetY,
                            questions.question.answers[iAnswerCounter],
                            selectedRowTextColour,
                            super.answerTextFlags, null, 0);
                }

                // Render correct/wrong marks after answer is graded
                if (selectedAnswer == iAnswerCounter) {
                    if (answerState == 1) {
                        correctSprite.drawFrame(g, 0,
                                answerY - correctSprite.getFrameHeight(4) + markOffsetY,
                                correctWrongAnimState, false, false, Graphics.TOP | Graphics.LEFT);
                    } else if (answerState == 2) {
                        wrongSprite.drawFrame(g, 0,
                                answerY - wrongSprite.getFrameHeight(4) + markOffsetY,
                                correctWrongAnimState, false, false, Graphics.TOP | Graphics.LEFT);
                    }
                }

                iAnswerCounter++;
            }

            // Drawing done
            needRedrawLower = 0;
            System.out.println("Done! g_iRepaintQuestionLower"); // Debug output
        }
    }

    // Test mode: shows all image questions once
    public void playAllQuestions() {
        debugMode = 1;
        soundManager.loadTrack(1);

        resetQuestionState();

        // Unshuffled order; test mode 2 also draws answers in stored order.
        questions.fillIdentity(4, 4, answerOrder);

        System.out.println("*****g_QuestionHandler.NumberOfQuestions:" + questions.numImageQuestions); // Debug output
        for (int i = 0; i < questions.numImageQuestions; i++) {
            questions.startQuestion(i, 1);
            if (askQuestion(2) == 6) {
                debugMode = 0;
                return;
            }
        }

        debugMode = 0;
    }


    // Test mode: shows a fixed list of text questions
    public void playFixedQuestions() {
        debugMode = 1;
        soundManager.loadTrack(1);

        resetQuestionState();

        questions.fillIdentity(4, 4, answerOrder);

        System.out.println("*****g_QuestionHandler.NumberOfQuestions:" + questions.numTextQuestions); // Debug output
        int[] tmparray = {83, 84, 151, 152, 153, 154};


        for (int i = 0; i < tmparray.length; i++) {
            questions.startQuestion(tmparray[i], 0);
            if (askQuestion(2) == 6) {
                debugMode = 0;
                return;
            }
        }

        debugMode = 0;
    }

    /**
     * Test mode: checks all text questions and lists those whose text needs too many lines
     * or whose answers are too wide for the screen.
     */
    public void showQuestionReport() {
        debugMode = 1;
        soundManager.loadTrack(1);
        int heightError = 0;
        int widthError = 0;

        int questionError = 5;

        resetQuestionState();

        questions.fillIdentity(4, 4, answerOrder);

        System.out.println("*****g_QuestionHandler.NumberOfQuestions:" + questions.numTextQuestions); // Debug output

        super.font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, super.fontSize);

        String outcome = "";


        for (int i = 0; i < questions.numTextQuestions; i++) {
            boolean error = false;
            System.out.println("------------------------------"); // Debug output
            System.out.println("q:" + i); // Debug output
            System.out.println("------------------------------"); // Debug output

            questions.startQuestion(i, 0);

            questions.prepareQuestion(2, super.font);

            // More than questionError + 1 lines don't fit
            if (questions.lines.size() - 1 > questionError) {
                heightError++;
                outcome = outcome + " ," + i + "Q";
                error = true;

                System.out.print("i:" + i + "g_QuestionHandler.vectorQuestionText.size():" + questions.lines.size());
            }

            for (int a = 0; a < 4; a++) {
                int answerWidth = super.font.stringWidth(questions.question.answers[a]);

                // An answer is too wide when the box, indent and text pass screenWidth - 2. With a
                // 40 px box, indent 3 and 140 px text on a 176 px screen, 183 > 174.
                if ((answerBoxWidth + textIndent + answerWidth) >
                        super.screenWidth - 2) { // 2 pixels for the scroll bar

                    if (error == true) {
                        outcome = outcome + ":";
                        outcome = outcome + a;
                    } else {
                        widthError++;
                        outcome = outcome + " ," + i + ":";
                        outcome = outcome + a;
                        error = true;
                    }
                }
            }
        }

        // Result like "[1,1]: ,12Q:3 ,40:0": question 12 is too tall and its answer 3 too wide,
        // and question 40 has answer 0 too wide.
        outcome = "[" + heightError + "," + widthError + "]" + ":" + outcome;

        System.out.println("---------------------------------------------------------------------"); // Debug output
        System.out.println(outcome);
        System.out.println("---------------------------------------------------------------------"); // Debug output

        debugMode = 0;

        loadDataSet(2);
        initMenu(null);

        setQuestionMenu(outcome, super.textFlags | 8);
        addActionItem(GameText.backLabel, 66);

        menuMode = 0;

        runMenu(0, 2);
    }

    /**
     * Main execution loop for a question category.
     *
     * @return int Status code: 6 = quit to main menu, 8 = category complete.
     */
    public int playCategory(int iCategoryNo) {
        currentCategory = iCategoryNo;
        System.gc();
        System.out.println("0 .PlayCategory:" + Runtime.getRuntime().freeMemory()); // Debug output
        int iImageQuestionIncrement = 10;
        int iNumberOfImageQuestions = 20 / iImageQuestionIncrement;

        questionCount = 20;

        resetQuestionState();

        // Each category uses its own quarter of the questions
        int categorySize = (questions.numTextQuestions) / 4;
        int imageCategorySize = (questions.numImageQuestions) / 4;

        // 21 indices are picked. The one at index 20 is used for the true/false question after the
        // 20 normal ones.
        questions.pickRandomIndices(questionCount + 1, categorySize, questionIndices);

        if (GameScreen.largeScreen == 1) {
            questions.pickRandomIndices(iNumberOfImageQuestions, imageCategorySize, imageQuestionIndices);
        }
        questions.pickRandomIndices(4, 4, answerOrder);

        int iImageQuestionId = 0;

        for (int i = 0; i < questionCount; i++) {
            questionNumber = i;
            // On large screens questions 0 and 10 are image questions, 20 / 10 = 2 of them.
            if (i % iImageQuestionIncrement == 0 && GameScreen.largeScreen == 1) {
                feedbackUntil = System.currentTimeMillis() + 2000L;
                questions.startQuestion(
                        imageQuestionIndices[iImageQuestionId % iNumberOfImageQuestions] + (imageCategorySize *
                                iCategoryNo),
                        1);
                iImageQuestionId++;
            } else {
                questions.startQuestion(questionIndices[i] + (categorySize * iCategoryNo), 0);
            }
            int iQuestionStatus = askQuestion(0);
            if (iQuestionStatus == 6) {
                System.out.println("PlayCategory:QUIT_TO_MAIN");
                return 6;
            }
        }

        // Final true/false bonus question
        showBonusQuestionIntro();
        // The true/false question shows its answers unshuffled.
        questions.fillIdentity(4, 4, answerOrder);
        questions.startQuestion(questionIndices[20] + (categorySize * iCategoryNo), 0);

        int iQuestionStatus =
                askQuestion(1);

        if (iQuestionStatus == 6) {
            return 6;
        }

        System.out.println("4 .DisplayTrueFalse");

        showResults(questionCount);

        return 8;
    }

    /**
     * Plays the bonus category with 80 questions from all categories.
     *
     * @return int Status code: 6 = quit to main menu, 8 = category complete.
     */
    public int playBonusCategory() {
        System.out.println("--------------------------------------------------PlayBonusCategory");
        soundManager.loadTrack(1);

        currentCategory = 4;

        resetQuestionState();

        questionCount = 80;

        int iImageQuestionIncrement = 10;
        // 80 / 10 = 8 image questions, asked at questions 0, 10 and so on up to 70.
        int number_of_imagequestion_rounds = questionCount / iImageQuestionIncrement;
        questions.pickRandomIndices(questionCount, questions.numTextQuestions, questionIndices);
        questions.pickRandomIndices(4, 4, answerOrder);

        if (GameScreen.largeScreen == 1) {
            questions.pickRandomIndices(number_of_imagequestion_rounds, questions.numImageQuestions, imageQuestionIndices);
        }

        int iImageQuestionId = 0;

        for (int i = 0; i < questionCount; i++) {
            questionNumber = i;
            if (i % iImageQuestionIncrement == 0 && GameScreen.largeScreen == 1) {
                questions.startQuestion(imageQuestionIndices[iImageQuestionId % number_of_imagequestion_rounds], 1);
                iImageQuestionId++;
                // Show the image alone for 2 seconds
                feedbackUntil = System.currentTimeMillis() + 2000L;
            } else {
                questions.startQuestion(questionIndices[i], 0);
            }
            System.out.println("*****:'" + questions.question +
                    "' g_QuestionHandler.g_CurrentQuestionId:" + questions.currentQuestionId);

            int iQuestionStatus = askQuestion(0);
            if (iQuestionStatus == 6) {
                return 6;
            }
        }

        // Show the result of the round
        showResults(questionCount);

        System.out.println("Done PlayBonusCategory()");

        return 8;
    }

    /**
     * Shows the explanation text before single player starts.
     *
     * @return -1 if the player backed out, otherwise 8
     */
    public int showStarsHint() {
        loadDataSet(2);
        initMenu(null);
        setQuestionMenu(texts.collectStarsHint, super.textFlags | 8);
        addActionItem(GameText.continueGameLabel, 66);

        menuMode = 0;
        int res = 0;
        res = runMenu(res, 2);
        if (res == -1) {
            return -1;
        }
        return 8;
    }

    /**
     * Displays the introduction screen for the bonus question at the end of a category.
     */
    public void showBonusQuestionIntro() {
        loadDataSet(2);
        initMenu(null);
        setQuestionMenu(texts.bonusQuestionText, super.textFlags | 8);
        addActionItem(GameText.continueGameLabel, -1);

        menuMode = 0;
        int res = 0;
        res = runMenu(res, 2);
    }

    /**
     * Displays the medal the player received in the category.
     */
    public void showAward() {
        initMenu(null);

        System.out.println("strCurrentRecord:" + gameRecord.records[currentCategory].awardType);
        switch (gameRecord.records[currentCategory].awardType)
        {
            case 2: //MEDAL_BRONZE:
                addHeaderItem(GameText.bronzeMedalLabel);
                break;
            case 3: //MEDAL_SILVER:
                addHeaderItem(GameText.silverMedalLabel);
                break;
            case 4: //MEDAL_GOLD:
                addHeaderItem(GameText.goldMedalLabel);
                break;
        }
        // Trophy frame is the award type - 2: bronze 0, silver 1, gold 2.
        addSpriteItem(trophySprite, gameRecord.records[currentCategory].awardType - 2);
        addActionItem(GameText.continueGameLabel, -1);

        menuMode = 0;
        int res = 0;
        res = runMenu(res, 2);
    }

    /**
     * Displays the result of the round after the player answered all questions in
     * the category.
     *
     * @param total_number_of_questions number of questions in the round
     */
    void showResults(int total_number_of_questions) {
        int iNumberOfCorrectAnswers = gameRecord.entries[gameRecord.playerIndex].score;
        String str = "";

        loadDataSet(2);
        initFont();

        soundManager.loadTrack(0);
        soundManager.playClip(0);

        System.out.println(
                "--------------(" + iNumberOfCorrectAnswers + "/" + total_number_of_questions +
                        ")" +
                        GameText.correctAnswersLabel +
                        "g_TheRecord.m_PlayerResults[g_TheRecord.m_iPlayerIndex].iCurrentNumberOfStars:" +
                        gameRecord.entries[gameRecord.playerIndex].stars); // Debug output

        // Average stars per question, by integer division: 150 stars in 20 questions gives 7.
        gameRecord.entries[gameRecord.playerIndex].averageStars = gameRecord.entries[gameRecord.playerIndex].stars /
                total_number_of_questions;

        System.out.println(
                "iAvgTime:" + gameRecord.entries[gameRecord.playerIndex].averageStars); // Debug output

        int iNewRecord = updateRecord(total_number_of_questions);

        System.out.println("iNewRecord:" + iNewRecord); // Debug output

        // The medal screen comes before the results text whenever a new record was set.
        if (iNewRecord == 1) {
            showAward();
        }

        while (true) {
            initMenu(GameText.resultsTitle);

            if (iNewRecord == 0) {
                str += GameText.noRecordText + "|";
            } else {
                // The category was just unlocked
                if (gameRecord.records[currentCategory].awardType == 1) {
                    str += GameText.roundLabel + " " + GameText.awardNames[gameRecord.records[currentCategory].awardType] + "|";
                } else {
                    str += GameText.oldRecordBeatenText + "|";
                }
            }
            str += GameText.recordLabel +
                    gameRecord.records[currentCategory].score +
                    "|";

            str += gameRecord.entries[gameRecord.playerIndex].score +
                    "/" +
                    total_number_of_questions +
                    " " + GameText.questionsLowerLabel + "|";
            str += GameText.collectedStarsLabel +
                    gameRecord.entries[gameRecord.playerIndex].stars +
                    "|";

            // Stars needed for the next medal
            switch (gameRecord.records[currentCategory].awardType) {
                case 1:
                    str += GameText.bronzeMedalLabel + ":" + 50 + "|";
                    break;

                case 2:
                    str += GameText.silverMedalLabel + ":" + 120 + "|";
                    break;

                case 3:
                    str += GameText.goldMedalLabel + ":" + 150 + "|";
                    break;

                default: {
                    System.out.println("Default, iCurrentRecord:" + gameRecord.records[currentCategory].awardType); // Debug output
                }
                break;

            }
            System.out.println("g_iBonusTokenEarned:" + bonusKind); // Debug output

            // bonusKind is reset by every askQuestion, so it holds the item won in the last
            // question, 0 if none. It indexes GameText.itemNames.
            str += GameText.itemNames[bonusKind];

            setQuestionMenu(str, super.textFlags | 8);

            addActionItem(GameText.continueLabel, -1);

            menuMode = 0;
            int res = 0;
            res = runMenu(res, 2);

            switch (res) {
                case -1: // return to the mainloop
                    return;
            }
        }
    }

    /**
     * Stores the star record of the played category and awards a medal
     * (bronze, silver, or gold) when a new record reaches the limit.
     *
     * @param iNumberOfQuestions number of questions in the round
     * @return 1 if a new record was set, otherwise 0
     */
    public int updateRecord(int iNumberOfQuestions) {
        System.out.println("GetSetRecordLevel"); // Debug output
        int iNumberOfStars = gameRecord.entries[gameRecord.playerIndex].stars;
        int iAwardType = gameRecord.records[currentCategory].awardType;
        int iStarRecord = gameRecord.records[currentCategory].score;

        // The bonus category needs four times as many stars
        int iStarFactor = 1;
        if (currentCategory == 4) {
            iStarFactor = 4;
        }

        int iNewRecord = 0;

        System.out.println(
                "*****************iNumberOfStars:" + iNumberOfStars + "iAwardType:" + iAwardType + "iStarRecord:" +
                        iStarRecord); // Debug output
        // A new record needs more stars than the stored record and at least the bronze limit. The
        // stored record is updated even below the limit.
        if (iStarRecord < iNumberOfStars) {
            gameRecord.records[currentCategory].score = iNumberOfStars;
            if (iNumberOfStars >= 50 * iStarFactor) {
                System.out.println("********New record");
                iNewRecord = 1;
            }
        }

        // Medals are only awarded together with a new record. In the bonus category 500 stars
        // gives silver, since it is at least 480 and below 600.
        if (iNumberOfStars >= 150 * iStarFactor) {
            System.out.println("********GOLD_LIMIT");
            if (iNewRecord == 1) {
                gameRecord.updateAwards(currentCategory, 4); //MEDAL_GOLD
            }
        } else if (iNumberOfStars >= 120 * iStarFactor) {
            System.out.println("********SILVER_LIMIT");
            if (iNewRecord == 1) {
                gameRecord.updateAwards(currentCategory, 3); //MEDAL_SILVER
            }
        } else if (iNumberOfStars >= 50) {
            System.out.println("********BRONSE_LIMIT");
            if (iNewRecord == 1) {
                gameRecord.updateAwards(currentCategory, 2); //MEDAL_BRONZE
            }
        } else if (gameRecord.records[currentCategory].awardType < 1) {
            System.out.println("********UNLOCKED_RECORD");
            gameRecord.records[currentCategory].awardType = 1;
        }
        System.out.println("Done GetSetRecordLevel"); // Debug output
        return iNewRecord;
    }

    /**
     * Renders and processes the gameplay loop for a single question.
     * Draws the question, answers, timer, etc., and handles input.
     * This method blocks until the question is answered or quits.
     *
     * @param iIsTrueFalseQuestion 0 = normal question, 1 = true/false bonus question, 2 = test run
     * @return int Status code: 6 = quit to menu, 8 = normal completion.
     */
    public int askQuestion(int iIsTrueFalseQuestion) {
        loadDataSet(3);
        System.out.println("display q");
        soundManager.playClip(4);

        inputPhase = 0;
        questionMode = iIsTrueFalseQuestion;
        // Reset rendering and state flags
        needRedrawUpper = 1;
        needRedrawTimer = 1;
        needRedrawLower = 1;
        questionImage = null;
        selectedAnswer = 0;
        pendingFlag = 0;
        starsLeft = 10;
        questionDeadline = 0;
        answerState = 0;
        correctWrongAnimState = 0;
        questions.scrollOffset = 0;

        // Give player a moment to prepare (1500ms delay before timer starts)
        questionDeadline = System.currentTimeMillis() + (1500);
        // Time attack counts the answer time from here
        pauseStartTime = System.currentTimeMillis();

        System.out.println("1 .DisplayQuestion");
        super.font = selectFont(super.questionTextFlags);
        questions.prepareQuestion(iIsTrueFalseQuestion, super.font);

        System.out.println("2 .DisplayQuestion");

        bonusKind = 0;
        // Start positions of the slide-in animation
        slideX = super.screenWidth;
        slideOffsetX = super.screenWidth - answerBoxWidth;
        timedOut = 0;

        if (iIsTrueFalseQuestion == 1) {
            lastGuess = 0;
        }

        // === Main question loop ===
        while (answerState != 6) {
            sleep(1);

            // === Handle pause if requested ===
            if (pausedFlag == 0) {
                // Automatically pause if the canvas is hidden
                if (!isShown()) {
                    pausedFlag = 1;
                    pauseHandled = 1;
                    if (pauseMenu() == 6) {
                        System.out.println("DisplayQuestion,PauseGameAndDisplayResumeMenu:QUIT_TO_MAIN");
                        return 6;
                    }
                    // The pause menu drew over the question, so all three panels are redrawn.
                    needRedrawUpper = 1;
                    needRedrawTimer = 1;
                    needRedrawLower = 1;
                }
            } else if (pauseHandled == 1) {
                pauseHandled = 0;
                pausedFlag = 0;
            }

            updateTimer();

            // === Handle user input if no answer has been selected ===
            if (answerState == 0) {
                int iMainQuestionHandlerResult =
                        handleKeyInput();

                if (iMainQuestionHandlerResult == 6) {
                    // User requested to quit to main menu
                    System.out.println("DisplayQuestion,QUIT_TO_MAIN");
                    return 6;
                }
                screenState = 4;
                refreshSize();
            }

            // === Allow user to press FIRE to continue after feedback ===
            if ((answerState != 1) &&
                    (answerState != 2) &&
                    (answerState != 4)) {
                continue;
            }
            int iMainQuestionHandlerResult = pollFireKey();

            // 16 is the fire result of pollFireKey. State 6 ends the loop and returns 8.
            if (iMainQuestionHandlerResult == 16) {
                answerState = 6;
                continue;
            }
            if (iMainQuestionHandlerResult == 6) {
                return 6;
            }

            screenState = 4;
            refreshSize();
        }

        System.out.println("Question Done");
        return 8;
    }

    /**
     * Adds the next missing bonus item (extra time, 50%, skip) to the category.
     */
    public void addBonusItem() {
        int bonusState = gameRecord.records[currentCategory].items;

        // Items are granted in a fixed order: time (bit 2), then 50% (bit 4), then skip (bit 1).
        // bonusKind becomes 2, 3 or 1, and 4 when all three are held.
        if ((bonusState & 2) == 2 /*BONUS_ITEM_TIME*/) {
            if ((bonusState & 4/*BONUS_ITEM_50_PROCENT*/) == 4) {
                if ((bonusState & 1/*BONUS_ITEM_SKIP*/) != 1) {
                    // Award "BONUS_ITEM_SKIP"
                    bonusKind = 1;
                    gameRecord.records[currentCategory].items |= 1;
                    System.out
                            .println("Added BONUS_ITEM_SKIP bonus:" + gameRecord.records[currentCategory].items); // Debug output
                    needRedrawUpper = 1;
                } else {
                    // All bonus items are already held
                    bonusKind = 4;
                    System.out.println("Token list full:");
                }
            } else {
                // Award "50%" bonus
                bonusKind = 3;
                gameRecord.records[currentCategory].items |= 4;
                System.out.println(
                        "Added BONUS_ITEM_50_PROCENT bonus:" + gameRecord.records[currentCategory].items); // Debug output
                needRedrawUpper = 1;
            }
        } else {
            // Award "Extra Time" bonus
            bonusKind = 2;
            gameRecord.records[currentCategory].items |= 2;
            System.out.println("Added BONUS_ITEM_50_PROCENT bonus:" + gameRecord.records[currentCategory].items); // Debug output
            needRedrawUpper = 1;
        }

    }

    /**
     * Starts the question music, loads the question graphics
     * and clears the collected stars of all players.
     */
    public void resetQuestionState() {
        soundManager.loadTrack(1);

        // Load question graphics
        loadDataSet(3);

        // Clear collected stars
        for (int i = 0; i < gameRecord.playerCount; i++) {
            gameRecord.entries[i].stars = 0;
        }

        // Reset animation and rendering flags
        animStep = 0;
        needRedrawTimer = 1;
        needRedrawLower = 1;
        needRedrawUpper = 1;
    }

    /**
     * Advances the question timer and the correct/wrong animation.
     * When the timer runs out the question is marked as timed out.
     */
    public void updateTimer() {

        // For an image question the upper panel keeps being redrawn once the 2 second image-only
        // time is over, so the question text appears.
        if (questions.question.type == 1)
            if (System.currentTimeMillis() > this.feedbackUntil)
                needRedrawUpper = 1;

        // Skip if the question is finished and the feedback animation is done
        if ((answerState == 4 ||
                pausedFlag == 1 ||
                timedOut == 1) &&
                correctWrongAnimState >= 4) {
            return;
        }

        long currentTime = System.currentTimeMillis();

        if ((answerState == 1) || (answerState == 2)) {
            // After an answer the check/cross mark steps through frames 1 to 4. The star bar is
            // emptied because the stars were already credited in checkAnswer.
            if (currentTime > lastAnswerTime + 1 && correctWrongAnimState < 4) {
                animDeadline = currentTime + 1;
                correctWrongAnimState++;
                correctWrongAnimState %= 5;
                System.out.println("------------------g_iCorrectWrongAnimState:" + correctWrongAnimState); // Debug output

                needRedrawLower = 1;
                starsLeft = 0;
                return;
            }
            // Fast animation for feedback timer
            timerInterval = 500;

            needRedrawLower = 1;
        } else {
            // Normal timer
            timerInterval = 15000;
        }


        // Check if question time has expired
        if (currentTime > questionDeadline) {
            if ((answerState == 1) ||
                    (answerState == 2)) {
                // Refreshes the feedback text while stars remain. This does not happen for the
                // true/false question, whose text shows the bonus message.
                if (starsLeft > 0 && questionMode != 1) {
                    showFeedback(answerState);
                    needRedrawUpper = 1;
                }
            }

            // Animate countdown visual (the timer icon)
            if (currentTime > animDeadline + 10)
            {
                animStep++;
                animStep %= 5; // Total of 5 animation frames (0 - 4)
                animDeadline = currentTime + 10;
                needRedrawTimer = 1;
            }
            // When animation loop completes and there's still time remaining
            if ((animStep == 4) && starsLeft > 0) {
                needRedrawTimer = 1;
                questionDeadline =
                        currentTime + timerInterval / 10;
                animStep = 0;
                starsLeft--;

                needRedrawTimer = 1;

                // If no stars left, time is up
            } else if (starsLeft <= 0) {
                timedOut = 1;

                if ((answerState != 1) &&
                        (answerState != 2) &&
                        (answerState != 4)) {
                    animStep = 5;
                    answerState = 4;
                    inputPhase = 0;

                    needRedrawUpper = 1;
                    System.out.println("Timeout:");

                    // Penalize multiplayer scores
                    updateMultiplayerScore(4);

                    showFeedback(answerState);

                    // Play timeout sound
                    soundManager.playClip(1);
                }
            }
        }
    }

    /**
     * Handles key presses while waiting for player to confirm feedback after answering.
     *
     * @return 16 to go to the next question, 6 to quit to the main menu, otherwise 8
     */
    final int pollFireKey() {
        int keysState = getNewRawKeys();

        if (keysState != 0) {
            // Bit 0x4000 also moves on to the next question, besides the select key.
            if ((keysState & 0x10) != 0 ||
                    (keysState & 0x4000) != 0) {
                System.out.println("KEY_FIRE, Next question");
                return 16;
            } else if ((keysState & 0x20) != 0) {
                // Show pause menu
                int result = pauseMenu();
                if (result == 6) {
                    System.out.println("CheckFireButton,PauseGameAndDisplayResumeMenu:QUIT_TO_MAIN");
                    return 6;
                }
            }
        }
        return 8;
    }

    /**
     * Core input handler during active question gameplay.
     * Handles selection, answers and bonus item usage.
     *
     * @return 6 to quit to the main menu, otherwise 7
     */
    public int handleKeyInput() {
        int keysState = getNewRawKeys();

        if (keysState != 0) {
            // Down is ignored when bit 0x8000 is set as well, so that press reaches the time bonus
            // branch instead. Up likewise ignores 0x100 so that press reaches direct answer 1
            // below. The order of these branches decides which action a combined key triggers.
            if ((keysState & 8) != 0 && (keysState & 0x8000) == 0) {
                moveSelection(1);
            } else if ((keysState & 1) != 0 && (keysState & 0x100) == 0) {
                moveSelection(-1);
            } else if ((keysState & 0x10) != 0) {
                selectAnswer(selectedAnswer);
            } else if ((keysState & 0x4000) != 0) {
                needRedrawUpper = 1;
                applyBonus(7);
            } else if ((keysState & 0x8000) != 0) {
                needRedrawUpper = 1;
                applyBonus(8);
            } else if ((keysState & 0x10000) != 0) {
                needRedrawUpper = 1;
                applyBonus(9);
            } else if ((keysState & 0x80) != 0) {
                // Direct answer keys
                checkAnswer(0);
                needRedrawLower = 1;
            } else if ((keysState & 0x100) != 0 && (keysState & 1) != 0) {
                checkAnswer(1);
                needRedrawLower = 1;
            } else if ((keysState & 0x400) != 0) {
                checkAnswer(2);
                needRedrawLower = 1;
            } else if ((keysState & 0x800) != 0 && (keysState & 2) != 0) {
                checkAnswer(3);
                needRedrawLower = 1;
            } else if ((keysState & 0x20) != 0) {
                // Show pause menu
                int result = pauseMenu();
                if (result == 6) {
                    System.out.println("HandleQuestionKeyInput,PauseGameAndDisplayResumeMenu:QUIT_TO_MAIN");
                    return 6;
                }
            }
        }
        return 7;
    }

    /**
     * Moves the selection over the answers and the available bonus items.
     */
    private void moveSelection(int direction) {
        int trueFlagCount = 3; // Number of bonus item slots
        needRedrawUpper = 1;
        needRedrawLower = 1;
        // No bonus items for the true/false question
        if (questionMode == 1) {
            trueFlagCount = 0;
        }

        // Slots 0 to visibleChoices - 1 are answers, and the next three are the skip, time and 50%
        // items. With 4 choices there are 7 slots, 0 to 6. Java's % keeps the sign, so -1 is
        // wrapped to the last slot by hand. The loop only stops on an active answer or on a bonus
        // item the player holds.
        do {
            selectedAnswer += direction;
            selectedAnswer %= (questions.visibleChoices + trueFlagCount);
            if (selectedAnswer < 0)
                selectedAnswer = (questions.visibleChoices - 1 + trueFlagCount);
        } while (isBonusAvailable(selectedAnswer) == 0 && getAnswerFlag(selectedAnswer) == 0);
    }

    /**
     * Returns active state of current answer index.
     */
    private int getAnswerFlag(int answerIndex) {
        if (answerIndex > questions.visibleChoices - 1)
            return 0;
        return questions.question.answerFlags[answerIndex];
    }

    /**
     * Returns 1 if the index points to a bonus item the player holds.
     */
    private int isBonusAvailable(int answerIndex) {
        int[] itemBits = new int[]{1, 2, 4};

        if (answerIndex < questions.visibleChoices)
            return 0;

        answerIndex = answerIndex - questions.visibleChoices;
        if ((gameRecord.records[currentCategory].items & itemBits[answerIndex]) == itemBits[answerIndex])
            return 1;
        else
            return 0;
    }

    /**
     * Utility helper to pause question timer.
     */
    void pauseQuestionTimer() {
        saveTimeLeft();
    }

    /**
     * Utility helper to resume question timer after pause.
     */
    void resumeQuestionTimer() {
        restoreTimeLeft();
    }


    /**
     * Shows the pause/resume menu screen.
     *
     * @return 7 to resume, 6 to quit to the main menu
     */
    int pauseMenu() {
        int res = 0;
        System.out.println("PauseGameAndDisplayResumeMenu");

        // Pause the timer
        saveTimeLeft();

        // Switching to the menu data set releases the question sprites. That is why they are
        // reloaded before resuming.
        loadDataSet(2);

        initFont();

        initMenu(null);

        addActionItem(GameText.resumeGameLabel, 7);
        addActionItem(GameText.quitToMainLabel, 6);

        needRedrawUpper = 1;
        needRedrawTimer = 1;
        needRedrawLower = 1;

        menuMode = 0;

        res = runMenu(res, 2);

        restoreTimeLeft();

        needRedrawUpper = 1;
        needRedrawTimer = 1;
        needRedrawLower = 1;

        if (res == 7) {
            // Reload the question graphics released by the menu
            loadDataSet(3);
            System.out.println("PauseGameAndDisplayResumeMenu:RESUME_GAME");
            return 7;
        }
        System.out.println("PauseGameAndDisplayResumeMenu:QUIT_TO_MAIN");
        return 6;
    }

    /**
     * Pause the current question timer by saving the time difference.
     */
    void saveTimeLeft() {
        // savedTimeLeft = questionDeadline - (now - pauseStartTime). With a deadline of 10000,
        // pauseStartTime 0 and now 4000 it is 6000.
        savedTimeLeft = questionDeadline - (System.currentTimeMillis() - pauseStartTime);

        System.out.println(
                "-----g_lTimeDiffQuestionTimer:" + savedTimeLeft); // Debug output
    }

    /**
     * Restore the previous timer state after resuming.
     */
    void restoreTimeLeft() {
        // Uses the value saved by saveTimeLeft. Resuming at 9000 with 6000 saved sets
        // pauseStartTime to 3000.
        pauseStartTime = (System.currentTimeMillis() - savedTimeLeft);
    }

    /**
     * Finds the display index of the correct answer.
     */
    int findSelectedAnswerIndex() {
        for (int i = 0; i < 4; i++) {
            // correctIndex is 1-based, and answerOrder maps a display row to an answer index. With
            // answerOrder {2, 0, 3, 1} and correctIndex 4, answer 3 is shown in row 2, so 2 is
            // returned.
            if (answerOrder[i] == questions.question.correctIndex - 1) {
                return i;
            }
        }
        System.out.println("////////////////////////////////////");
        System.out.println("Shouldent be here!!!");
        System.out.println("////////////////////////////////////");
        return 0;
    }

    /**
     * Applies selected bonus item effect to gameplay.
     *
     * @param bonus 7 = skip, 8 = extra time, 9 = 50%
     */
    public void applyBonus(int bonus) {
        // No bonus items in the true/false question. moveSelection also offers no bonus slots in
        // that mode.
        if (questionMode == 1)
            return;

        switch (bonus) {
            case 7: //BONUS_ITEM_SKIP
            {
                if ((gameRecord.records[currentCategory].items & 1) == 1) {
                    // Remove skip bonus once used
                    gameRecord.records[currentCategory].items = gameRecord.records[currentCategory].items ^
                            1;
                    // Just select the right answer
                    needRedrawLower = 1;
                    // Skip answers with the correct row, so it counts as a correct answer. It adds
                    // the remaining stars, the score and the multiplayer result like a normal
                    // right answer.
                    checkAnswer(findSelectedAnswerIndex());

                    System.out.println("Bonus BONUS_ITEM_SKIP");
                }
            }
            break;

            case 8: //BONUS_ITEM_TIME
            {
                if ((gameRecord.records[currentCategory].items & 2) == 2) {
                    // Remove time bonus once used and set timer back to max
                    gameRecord.records[currentCategory].items = gameRecord.records[currentCategory].items ^
                            2;
                    starsLeft = 10;
                    System.out.println("Bonus BONUS_ITEM_TIME");
                }
            }
            break;

            case 9: //BONUS_ITEM_50_PROCENT
            {
                if ((gameRecord.records[currentCategory].items & 4) == 4) {
                    // Remove 50% bonus once used
                    gameRecord.records[currentCategory].items = gameRecord.records[currentCategory].items ^
                            4;
                    int iErased_answers = 0;

                    findSelectedAnswerIndex();

                    //erase two wrong answers
                    for (int i = 0; i < 4; i++) {
                        if ((findSelectedAnswerIndex() != i) &&
                                (iErased_answers < 2)) {
                            questions.question.answerFlags[i] = 0;
                            iErased_answers++;
                        } else {
                            questions.question.answerFlags[i] = 1;
                            selectedAnswer = i;
                        }
                    }
                    needRedrawLower = 1;
                    System.out.println("Bonus BONUS_ITEM_50_PROCENT");
                }
            }
            break;
        }
    }

    /**
     * Player pressed select: answers the question or uses the selected bonus item.
     */
    public void selectAnswer(int iAnswerId) {
        if (selectedAnswer < questions.visibleChoices) {
            checkAnswer(selectedAnswer);
            needRedrawUpper = 1;
            needRedrawLower = 1;
        } else {
            needRedrawUpper = 1;
            needRedrawLower = 1;
            int answerBonus[] = {7, 8, 9};
            applyBonus(answerBonus[selectedAnswer - questions.visibleChoices]);
        }
    }

    /**
     * Checks if player's answer is correct.
     */
    public void checkAnswer(int iAnswerId) {
        int lastAnswer = iAnswerId;

        // In normal mode the row is mapped through the shuffled answerOrder. In the true/false and
        // test modes answers are shown in default order, so the row is the answer itself.
        if (questionMode == 0)
            lastAnswer = answerOrder[iAnswerId];

        System.out.println("Correct:" + questions.question.correctIndex + "Guess:" + iAnswerId);

        // Is the chosen answer correct?
        if (questions.question.correctIndex == lastAnswer + 1) {
            soundManager.playClip(0);

            answerState = 1;
            lastGuess = iAnswerId;
            selectedAnswer = iAnswerId;

            // The true/false question grants a bonus item instead of stars or score. Its text is
            // replaced by the bonus message.
            if (questionMode == 1) {
                // Grant a bonus item for the true/false question
                addBonusItem();

                soundManager.playClip(3);

                // Show the bonus text
                super.font = selectFont(super.questionTextFlags);
                questions.prepareBonus(bonusKind, super.font);
            } else {
                // Add the remaining stars
                gameRecord.entries[gameRecord.playerIndex].stars = gameRecord.entries[gameRecord.playerIndex].stars +
                        starsLeft;
                showFeedback(answerState);  // Show success feedback
            }

            // Redraw top part with updated feedback
            needRedrawUpper = 1;

            if (questionMode == 0) {
                gameRecord.entries[gameRecord.playerIndex].score++;
            }
            updateMultiplayerScore(1);

        } else {
            // Wrong answer selected
            soundManager.playClip(1);

            answerState = 2;
            starsLeft = 0;
            needRedrawUpper = 1;

            gameRecord.entries[gameRecord.playerIndex].wrongAnswers++;

            lastGuess = iAnswerId;
            selectedAnswer = iAnswerId;
            System.out.println("Wrong");

            updateMultiplayerScore(2);

            if (questionMode == 1) {
                // Wrong in true/false: show the text without a bonus
                super.font = selectFont(super.questionTextFlags);
                questions.prepareBonus(0, super.font);
            } else {
                // Normal flow: show wrong answer feedback
                showFeedback(answerState);
            }
        }

        // Starting point for the check/cross animation in updateTimer.
        lastAnswerTime = System.currentTimeMillis();

        System.out.println("NumerofStars:" + starsLeft);
    }

    /**
     * Shows feedback message after answer is graded.
     */
    public void showFeedback(int iFeedbackId) {
        String str = "";
        // The bonus category needs four times as many stars
        int iStarFactor = 1;
        if (currentCategory == 4) {
            iStarFactor = 4;
        }

        switch (iFeedbackId) {
            case 1: // correct answer
                str += GameText.correctText + "|";
                break;
            case 2: // wrong answer
                str += GameText.wrongText + "|";
                break;
            case 4: // time is up
                str += GameText.timeOutText + "|";
                break;
        }

        if ((inSinglePlayer != 0) && (questionMode != 1)) {
            System.out.println("****************************************g_iNumberOfStars:" + starsLeft); // Debug output

            int iCurrentNumberOfStars = gameRecord.entries[gameRecord.playerIndex].stars;

            System.out.println(
                    "****************************************g_iNumberOfStars:" + starsLeft + " iCurrentNumberOfStars:" +
                            iCurrentNumberOfStars); // Debug output

            int iStarRecord = gameRecord.records[currentCategory].score;

            // Singular word only for exactly one star.
            if (iCurrentNumberOfStars == 1) {
                str += "(" +
                        (questionNumber + 1) +
                        "/" +
                        questionCount +
                        ") " +
                        iCurrentNumberOfStars +
                        " " + GameText.starWord + "|";
            } else {
                str += "(" +
                        (questionNumber + 1) +
                        "/" +
                        questionCount +
                        ") " +
                        iCurrentNumberOfStars +
                        " " + GameText.starsWord + "|";
            }

            System.out.println("iStarRecord:" + iStarRecord); // Debug output
            System.out.println("iTotalTime:" + iCurrentNumberOfStars); // Debug output

            // Stars needed for the next medal or the record
            if (iCurrentNumberOfStars < (50 * iStarFactor)) {
                str += ((50 * iStarFactor) - iCurrentNumberOfStars) +
                        " " + GameText.starsToText + " " + GameText.awardNames[2];
            } else if (iCurrentNumberOfStars < (120 * iStarFactor)) {
                str += ((120 * iStarFactor) - iCurrentNumberOfStars) +
                        " " + GameText.starsToText + " " + GameText.awardNames[3];
            } else if (iCurrentNumberOfStars < (150 * iStarFactor)) {
                str += ((150 * iStarFactor) - iCurrentNumberOfStars) +
                        " " + GameText.starsToText + " " + GameText.awardNames[4];
            } else {
                System.out.println("iCurrentTimeRecord:" + iStarRecord + " iTotalTime:" + iCurrentNumberOfStars);
                // Past gold, the text shows the distance to the stored record, or that it is
                // beaten.
                if (iStarRecord >= iCurrentNumberOfStars) {
                    str += (iStarRecord - iCurrentNumberOfStars) +
                            " " + GameText.starsToRecordText;
                } else if (iStarRecord < iCurrentNumberOfStars) {
                    str += GameText.recordLabel + " " + GameText.beatenText;
                }
            }
            str += "|" + GameText.pressFiveText;
            questions.wrapText(str, super.font);
            return;
        }

        // In last man standing an eliminated player gets a game over line with their number.
        if (inSinglePlayer == 0) {
            if (multiplayerMode == 0) {
                if (gameRecord.entries[gameRecord.playerIndex].alive == false) {
                    str += GameText.gameOverText
                            + " " + GameText.playerWord + " " + (gameRecord.playerIndex + 1) + "|";
                }
            }
        }

        str += GameText.pressFiveText;
        questions.wrapText(str, super.font);
    }
}
