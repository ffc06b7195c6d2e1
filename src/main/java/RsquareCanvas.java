/*
 * Runs a small sliding-block puzzle on a fixed 128×128 play area, from menus and help pages
 * through play and saving to the record store. A square board of coloured cells sits inside a
 * one-cell rim, and the player moves an active block along that rim. Each push slides a whole row
 * or column in from the rim, and the cell pushed out becomes the new active block. A run of a
 * single colour across a row or column is cleared for points and time. Key and command handlers on
 * the UI thread change nScreen and set nKey. The loop in run() reads both, steps the board through
 * the nPaintStage values, and redraws. Both threads share the static fields; objRunLock lets
 * stopThread wait for the loop to finish before saving.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;
import javax.microedition.rms.RecordStore;

/**
 * The UI thread calls the key and command handlers, and a separate thread started by startThread
 * runs run(). Both read and write the same static fields without other locking.
 */
public class RsquareCanvas
    extends KKCanvas
    implements Runnable,javax.microedition.lcdui.CommandListener
{
	/**
	 * Held by run() for its whole loop, so stopThread and any newly started loop thread wait here
	 * until the running loop returns.
	 */
	private static Object objRunLock="1";
    private RsquareApp app;
    private Display disp;
    //菜单list
	public List mainMenu=null;//(一级目录，选择关 退出)
	public List soundMenu=null;//（二级目录，声音开关）
	public List levelMenu=null;//（二级目录,选择关）
	//退出命令
	Command exitCmd;
	Command backCmd;
	//高分显示
	public Alert highScoreAlert;

    private static RecordStore rs = null;
    private static final String REC_STORE = "db_1";

    private static RsquareEffect effect;        // 音效对象引用
    private static boolean      bActive;      // 当前运行状态
    private static Random       rnd;

    private static final int[]  nBGSize = {128, 128};       // 游戏背景图尺寸
    private static Image        imBG;                 // 游戏背景图静图
    private static Image        imCombined;                 // 数字、箭头与方块组合图
    private static Image        imTBar;

    private static final int    nBlockOffsetX = 0;
    private static final int    nBlockOffsetY = 18;
    private static final int    nBlockSize = 11;

    /**
     * Largest board side. A board reaching nMaxBlock in both directions ends the game when time
     * runs out, and the size also centres smaller boards.
     */
    private static final int    nMaxBlock = 8;  // 最大显示方块数
    private static int          nOffsetX;       // X坐标偏差
	private static int          nOffsetY;       // Y坐标偏差
	/**
	 * The active block stays on the rim: column 0 or nBoundaryW+1, or row 0 or nBoundaryH+1. Cells
	 * 1..nBoundaryW by 1..nBoundaryH are board cells.
	 */
	private static int          nCurrentX;      // 活动方块当前位置
	private static int          nCurrentY;
	private static int          nOldX;          // 活动方块历史位置
	private static int          nOldY;
    private static int          nActiveColor;   // 活动方块的颜色

	private static int          nBoundaryW;     // 盘面边界
	private static int          nBoundaryH;
	private static int          nNumOfColor;    // 活动方块的颜色数
	/**
	 * Indexed [row][column]. Row and column 0 and the index one past each boundary are rim cells
	 * used during pushes, so a 10×10 array fits an 8×8 board with its rim.
	 */
	private static int[][]		anBlocks;       // 10x10的二维数组存放方块信息

	/**
	 * Counts down by anPerReduceTime[nGameStage] each loop tick and is compared with
	 * anStartTime[0] as the full-bar value.
	 */
	private static int          nLeftTime;      // 剩余时间
	/**
	 * Indexed by nGameLevel. A harder level starts with less time, and cleanALine refills only a
	 * fifth of the level's start value.
	 */
	private static final int[]  anStartTime = {
	    35999, 23999, 11999};         // 初始时间

	/**
	 * Indexed by nGameStage. For example, level 0 at stage 0 starts at 35999 + 80 = 36079 and
	 * loses 80 per tick, so it lasts 451 ticks of about 50 ms.
	 */
	private static final int[]  anPerReduceTime = {
	    80, 70, 60, 50, 40, 30, 20};  // 时间递减率

	private static int          nGameStage = 0; // 游戏关数
	private static int          nGameLevel = 0; // 游戏难度
	private static int          nScore = 0;     // 当前游戏得分
    private static int          nHighScore = 0; // 游戏最高得分

    private static int          nSuccess;       // 连续成功消除的次数
    private static int          nRemove;        // 每关的消除次数
    private static int          nRemoveNum;     // 每次消除的方块数

    /**
     * Holds 0 to 3 for up, down, left and right, or -1 for none. run() reads it once per tick and
     * then clears it, so a later key in the same tick replaces an earlier one.
     */
    private static int          nKey;           // 游戏用方向键

    private static boolean      m_bSound = true;    // 开关音效
    private static boolean      m_bBlink = false;   // 是否闪烁
    /**
     * The values used are 0 for the splash, 1 for the drawn menu, 2 for play, 4 for a new high
     * score, 5 for game over, and 6 and 7 for the two help pages.
     */
    private static byte         nScreen=0;          // 当前场面号
    /**
     * The values used are 3 for the clearing animation, 4 to redraw and look for another line, 5
     * for time running out, and 10 for normal play driven by nKey.
     */
    private static byte         nPaintStage = 0;    // 当前动画阶段

	/**
	 * The bar's top-left corner is (117, 10). anTBarSize holds its width of 6 and full height of
	 * 96.
	 */
	private static final int[]  anTBarPos = {117, 10};
	private static final int[]  anTBarSize = {6, 96};
	private static final int[]  anTBarOffset = {0, 0};

	private static final int[]  anLvPos = {18, 4};
	private static final int[]  anLvSize = {7, 9};
	private static final int[][]anLvOffset = {
	    {52, 39}, {59, 39}, {66, 39}, {73, 39}, {80, 39}, {80, 30}};

	private static final int    nBlockOfX = 0;
	private static final int    nBlockOfY = 0;

	private static final int[]  anScorePos = {58, 4};
	private static final int[]  anScoreSize = {8, 9};
	private static final int[][]anScoreOffset = {
	    {15, 11}, {23, 11}, {31, 11}, {39, 11}, {47, 11},
	    {55, 11}, {63, 11}, {71, 11}, {79, 11}, {79, 20}};

    private static final int[]  anScore2Pos = {46, 8};
    private static final int[]  anScore2Size = {13, 14};
    private static final int[][]anScore2Offset = {
        {0,20}, {13,20}, {26,20}, {39,20}, {52,20},
        {65,20}, {0,34}, {13,34}, {26,34}, {39,34}};

	private static int          nEraseX;
	private static int          nEraseW;
	private static int          nEraseY;
	private static int          nEraseH;
	private static int          nOldSecond;

	//主菜单
	private static int          nMainMenuPos;
	private static Image        imMainMenuBG;
	private static Image        imMainMenuBar;
	private static Image        imMainMenuWord;
	private static final int[][]anMainMenuBarOffset = { // 对应按键栏类型的偏移量
	    {0,0}, {0,15}, {0,41}, {0,56}};
	private static final int[][]anMainMenuBarSize = { // 对应不同按键栏类型的大小
	    {111,15}, {111,26}, {111,15}, {111,15}};
	private static final int[][]anMainMenuBarPos = { // 对应4个按键栏位置信息
	    {9,45}, {9,62}, {9,90}, {9,107}};
	private static final int[][]anMainMenuWordOffset = { // 不同字符串的偏移量
	    {0,0}, {62,0}, {124,0}, {186,0}, {214,0}, // 高亮
	    {0,9}, {62,9}, {124,9}, {186,9}, {214,9}}; // 普通
	private static final int[][]anMainMenuWordSize = { // 不同字符串的长宽
	    {62,9}, {62,9}, {62,9}, {28,9}, {28,9}, // 高亮
	    {62,9}, {62,9}, {62,9}, {28,9}, {28,9}}; // 普通
	private static final int[][]anMainMenuWordPos = { // 不同字符串位置信息
	    {46,76}, {46,76}, {46,76}, {80,93}, {80,93}, // 高亮
	    {46,76}, {46,76}, {46,76}, {80,93}, {80,93}}; // 普通

	//选关菜单
	private static final int[][]anArrowOffset = { // 表示2种箭头在正常图中的偏移量
	    {0,11}, {8,11}}; // 左右
	private static final int[]	anArrowSize = {8,8}; // 箭头的尺寸
	/**
	 * Indexed by direction plus 2 when pressed. A pressed left arrow shifts 2 px left and 1 px
	 * down, and a pressed right arrow shifts 2 px right and 1 px down.
	 */
	private static final int[][]anArrowClickOffset = { // 按下箭头后图形偏移量
	    {0,0}, {0,0}, {-2,1}, {2,1}}; // 未按下，右，左，按下
	private static final int[][]anArrowPos = { // 4种箭头正常图形的位置
	    {35,76}, {108,76}, {71,93}, {110,93}}; // 右左开关右开关左

    /**
     * 构造方法
     * @param app RsquareApp 游戏主应用对象
     */
    public RsquareCanvas(RsquareApp app)
    {
        super("/splash.png");

        effect = new RsquareEffect();
        this.app = app;
        disp = Display.getDisplay(app);
    	anBlocks = new int[10][10];
    	rnd = new Random();

    	// Centres the 128×128 play area on the real screen. For example, a 176-wide screen gives
    	// an x offset of (176-128)/2 = 24.
    	setCanvasOffset((getWidth() - nBGSize[0]) / 2,
    	                (getHeight() - nBGSize[1]) / 2);
    	setCanvasSize(nBGSize[0], nBGSize[1]);

    	// 初始化图片
		try {
    	    imTBar = Image.createImage("/tbar.png");
    	    imCombined = Image.createImage("/num_score_arrow_block.png");
    	} catch (java.io.IOException ex) {
    	// If either image fails to load, the constructor stops here, so the alert, commands, lists
    	// and saved state are not set up.
    	return;
    	}
    	//新建高分显示
		highScoreAlert=new Alert("High Score","put the score here",null,null);
		//新建退出命令
		exitCmd=new Command("Exit",Command.EXIT,1);
		backCmd=new Command("Back",Command.BACK,1);
		//新建一级菜单list
		mainMenu=new List("Fruit-Match",List.IMPLICIT);
		mainMenu.append("continue",null);	
		mainMenu.append("new game",null);
		mainMenu.append("sound",null);
		mainMenu.append("high score",null);
		mainMenu.append("exit",null);
		mainMenu.setCommandListener(this);
		mainMenu.addCommand(exitCmd);
		//声音开关二级菜单list
		soundMenu=new List("Sound",javax.microedition.lcdui.List.IMPLICIT);
		soundMenu.append("On",null);
		soundMenu.append("Off",null);
		soundMenu.setCommandListener(this);
		soundMenu.addCommand(backCmd);
		//选关的二级list
		levelMenu=new List("Level",javax.microedition.lcdui.List.IMPLICIT);
		levelMenu.append("Easy",null);
		levelMenu.append("Normal",null);
		levelMenu.append("Hard",null);
		levelMenu.setCommandListener(this);
		levelMenu.addCommand(backCmd);
		// Runs after the lists exist, so the saved sound, score and board are in place before any
		// menu choice uses them.
		loadData();
    }

    /**
     * 读取游戏记录
     */
    public void loadData()
    {
    	RecordStore rs = null;
    	try {
    		// Passing true creates the store on first run, and the empty-store branch then writes
    		// the first record.
    		rs = RecordStore.openRecordStore(REC_STORE, true);
    		if(rs.getNumRecords() == 0) {
    		    resetGame(true);
    		    saveData(true);
    		}
    		else {
    			// Only record 1 is used. Its fields are read in the exact order saveData writes
    			// them, and any change to one side must be made to the other.
    			byte data[] = rs.getRecord(1);
    			ByteArrayInputStream bais = new ByteArrayInputStream(data);
    			DataInputStream dis = new DataInputStream(bais);

    			m_bSound = dis.readBoolean();
    			nHighScore = dis.readInt();
    			nScore = dis.readInt();
    			nGameStage = dis.readInt();
    			// The colour count is not stored, because it always equals the stage plus 3, the
    			// same rule resetGame uses.
    			nNumOfColor = nGameStage + 3;

    			nLeftTime = dis.readInt();
    			nBoundaryW = dis.readInt();
    			nBoundaryH = dis.readInt();
    			nOldX = nCurrentX = dis.readInt();
    			nOldY = nCurrentY = dis.readInt();
    			nActiveColor = dis.readInt();

    			// Only the board cells are saved, row by row, as H×W bytes; the rim cells are not
    			// stored.
    			for(int i = 0; i < nBoundaryH; i++) {
    				for(int j = 0; j < nBoundaryW; j++) {
    					anBlocks[i + 1][j + 1] = dis.readByte();
    				}
    			}
    			// The difficulty comes last, after the board.
    			nGameLevel = dis.readInt();

    			dis.close();
    			bais.close();
    		}
    	} catch(Exception e) {
    		// A missing, short or unreadable record starts a new game rather than a half-loaded one.
    		resetGame(true);
    	} finally {
    		try {
    			if(rs != null) rs.closeRecordStore();
    		} catch(Exception e) {
    		}
    	}
    }// - LoadData() -
    /**
     * 存储记录
     */
    public void saveData(boolean bInit)
    {
    	RecordStore rs = null;
    	try {
    		rs = RecordStore.openRecordStore(REC_STORE, true);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(baos);

            dos.writeBoolean(m_bSound);
            dos.writeInt(nHighScore);
            dos.writeInt(nScore);
            dos.writeInt(nGameStage);

            dos.writeInt(nLeftTime);
            dos.writeInt(nBoundaryW);
            dos.writeInt(nBoundaryH);
            dos.writeInt(nCurrentX);
            dos.writeInt(nCurrentY);
            dos.writeInt(nActiveColor);

    		for(int i = 0; i < nBoundaryH; i++) {
    			for(int j = 0; j < nBoundaryW; j++) {
    				dos.writeByte(anBlocks[i + 1][j + 1]);
    			}
    		}
    		dos.writeInt(nGameLevel);

            byte b[] = baos.toByteArray();

            // Passing true adds the record, which becomes record 1 in an empty store. Later saves
            // overwrite record 1. Any failure is ignored, and the store is still closed.
            if(bInit) rs.addRecord(b, 0, b.length);
            else rs.setRecord(1, b, 0, b.length);

    	} catch(Exception e) {
    	} finally {
    		try {
    			if(rs != null) rs.closeRecordStore();
    		} catch(Exception e) {
    		}
    	}
    }// - SaveData() -
    /**
     * 继续游戏
     */
    private void continueGame(boolean bNextStage)
    {
    	//释放主菜单图片
    	imMainMenuWord=null;
    	imMainMenuBar=null;
    	imMainMenuBG=null;
        // A stage change inside run() passes true and keeps the background already loaded. Other
        // callers load it again because the menu and help paths drop imBG.
        if(!bNextStage)
            try {
            	//背景图片
                imBG = Image.createImage("/bg.png");
            } catch(java.io.IOException ex) {
            	return;
            }

    	if(m_bSound) effect.resume();
    	else effect.pause();

        repaintScreen();

        repaint2();

        // Drops any direction pressed while menus were showing, so the first tick does not move
        // the block.
        nKey = -1;

        // A board reloaded from the store may still hold a full line. It is cleared first through
        // stage 3; otherwise play starts at stage 10.
        if(removeBlocks()) cleanALine();
        else nPaintStage = 10;

        startThread();
	}// - ContinueGame() -
	/**
	 * 处理按键重复
	 */
    protected void keyRepeated(int keyCode)
    {
    	// Held keys repeat only movement. Screen changes and menu actions respond to keyPressed
    	// alone.
    	processKey(keyCode);
    }// - KeyRepeated() -
    /**
     * 处理按键
     * @param keyCode int 按键代码
     */
    private void processKey(int keyCode)
    {
        // Maps the key to one of four directions for the game loop. Any other key leaves nKey
        // unchanged.
        switch(getGameAction(keyCode)) {
        case UP:
            nKey = 0;
            break;

        case DOWN:
            nKey = 1;
            break;

        case LEFT:
            nKey = 2;
            break;

        case RIGHT:
            nKey = 3;
            break;
        }
    }// - ProcessKey() -
    protected void keyPressed(int keyCode)
    {
        processKey(keyCode);
    	switch(nScreen) {
        // From the splash, any key shows the list-based main menu instead of the drawn one.
        case 0:
            RsquareApp.display.setCurrent(mainMenu);
        	break;

        case 1: // 当前为菜单场面
            switch(getGameAction(keyCode)) {
            case UP: // 上（选择菜单栏）
                drawMainBar(nMainMenuPos, false, -1);
                if(nMainMenuPos > 0) nMainMenuPos--; // 修正位置表示值
                drawMainBar(nMainMenuPos, true, -1);
                break;

            case DOWN: // 下（选择菜单栏）
                drawMainBar(nMainMenuPos, false, -1);
                if(nMainMenuPos < 3) nMainMenuPos++; // 修正位置表示值
                drawMainBar(nMainMenuPos, true, -1);
                break;

            case LEFT:
                if(keyCode == -6) break; // 右功能键同时被按，不另处理
                if(nMainMenuPos == 1) // 难度选择器
                    nGameLevel = (nGameLevel == 0 ? 2 : nGameLevel - 1);
                else if(nMainMenuPos == 2) // 声音开关
                    m_bSound = !m_bSound;

                if(!m_bBlink) m_bBlink = true; // 按键闪烁
                drawMainBar(nMainMenuPos, true, 0); // 画开关按键
                break;

            case RIGHT:
                if(keyCode == -7) break; // 左功能键同时被按，不另处理
                if(nMainMenuPos == 1) // 难度选择器
                    nGameLevel = (nGameLevel == 2 ? 0 : nGameLevel + 1);
                else if(nMainMenuPos == 2) // 声音开关
                    m_bSound = !m_bSound;

                if(!m_bBlink) m_bBlink = true; // 按键闪烁
                drawMainBar(nMainMenuPos, true, 1); // 画开关按键
                break;

            // FIRE becomes -10 and falls through, so the switch below treats it like the confirm
            // keys.
            case FIRE: // 模拟左右功能键同时被按下
                keyCode = -10;

            default:
                break;
            }

            // Acts on the selected menu item only for confirm keys. For any other key it shows the
            // redrawn bar, and if an arrow was pressed it holds that image for 100 ms before
            // drawing the bar unpressed.
            switch(keyCode) {
            case -10: // 回车
            case -6: // 右功能键（仅限控制难度按钮时有效）
                switch(nMainMenuPos) {
                case 0: // 继续游戏
                	nScreen=2;
                    continueGame(false);
                    break;

                case 1: // 新游戏
                	nScreen=2;
                    resetGame(true);
                    continueGame(false);
                    break;

                case 2: // 声音（仅限控制难度按钮时有效）
                	break;

                case 3: // 退出
                    app.exitMIDlet();
                    break;
                }
                break;

            default: // 同时闪烁
                repaint2();
            	if(m_bBlink) {
                    try {
                        Thread.sleep(100);
                    } catch(InterruptedException ex1) {
                    }
                    drawMainBar(nMainMenuPos, true, -1);
                	m_bBlink = false;
                    repaint2();
                }
                break;
            }
            break;

        case 2: // 当前为正式游戏场面
            switch(keyCode) {
            // Stops the loop and saves before leaving, so the next continue reloads exactly this
            // board.
            case -6: // 右功能编键（回主菜单）
            	stopThread();
            	saveData(false);
            	RsquareApp.display.setCurrent(mainMenu);
            	break;
            // The help image replaces the play area, and imBG is released. Page 2 and its key
            // handling then reload the background and redraw the game.
            case -7: // 左功能键（高亮显示说明）
                try {
                	stopThread();
                	//说明页面
                    imBG= null;
                    Image im = Image.createImage("/help1.png");

                	saveData(false);
                	
                    resetClip();
                    drawImage2(im,0,0);
                    repaint2();
                    nScreen = 6;
                } catch(java.io.IOException ex2) {
                }
                break;

            // Setting stage 5 ends the current time at once. run() then adds a row or column, or
            // ends the game if the board is already full size.
            case -10: // 回车键
            case KEY_STAR: // *键
            case KEY_POUND: // #键
            case KEY_NUM5: // 5键（可跳过Game over 消灭满屏时的画面）
                if(nPaintStage == 10) nPaintStage = 5;
                break;
            }
            break;

        // Any key on the high-score or game-over picture starts a new board and saves it, so a
        // later continue does not reload the finished game.
        case 4: // 得最高分的画面
        	resetGame(true);
        	saveData(false);
        	RsquareApp.display.setCurrent(mainMenu);
        	break;

        case 5: //game over 画面
        	resetGame(true);
        	saveData(false);
        	RsquareApp.display.setCurrent(mainMenu);
        	break;

        case 6: // 说明第一页
        	// A digit that fits the next step of the fixed sequence keeps page 1 showing. Any
        	// other key moves on to page 2.
        	if(checkLicense(keyCode)) break;
        	//说明页面
            try {
                Image im = Image.createImage("/help2.png");
                resetClip();
                drawImage2(im,0,0);
                repaint2();
                
                im=null;
                // The background is reloaded here because imBG was dropped when help page 1
                // opened. Page 2 stays in the buffer until the next key's repaintScreen draws it.
                imBG= Image.createImage("/bg.png");
            } catch(java.io.IOException ex3) {
            }
            nScreen = 7;
            break;

        case 7: // 说明第二页
        	// Redraws the whole game from the saved state before restarting the loop, because the
        	// help pages covered the play area.
        	repaintScreen();
        	repaint2();
            nScreen = 2;
        	startThread();
        	break;

        default:
            break;
        }
    }// - KeyPressed() -
    /**
     * 启动线程
     */
    private void startThread()
    {
    	// Callers must not start a second thread while one is running, because both would drive
    	// the same fields. A new thread instead waits on objRunLock until the old loop returns.
    	bActive = true;
    	(new Thread(this)).start();
    }// - StartThread() -
    /**
     * 停止线程
     */
    public void stopThread()
    {
    	// Once cleared, run() leaves its loop after the current tick and releases objRunLock.
    	bActive = false;
    	// Blocks until run() leaves its loop and releases the lock. The wait can last up to one
    	// tick plus any clearing animation, about 400 ms.
    	synchronized(objRunLock) // 等待run()退出后再保存
    	{
    		saveData(false);
    	}
    }// - StopThread() -
    /**
     * 设置背景图片,名字相片,难度选项
     */
    private void drawMainMenuBG()
    {
    	//设置背景图片
        resetClip();
        drawImage2(imMainMenuBG, 0, 0);
        drawNumber(nHighScore, 6, anScore2Pos, anScore2Size, anScore2Offset);

        for(int i = 0; i < 4; i++)
            drawMainBar(i, nMainMenuPos == i, -1);
    }// - DrawMainMenuBG() -
    /**
     * 设置名字图片，难度选项
     * @param nNum int 类型选项
     * @param bSel boolean 是否高亮
     * @param nClick int
     */
    private void drawMainBar(int nNum, boolean bSel, int nClick)
    {
        // Clips to this bar's rectangle so the highlight image or the background redraw touches
        // only the one bar.
        setClip2(anMainMenuBarPos[nNum][0], anMainMenuBarPos[nNum][1],
            anMainMenuBarSize[nNum][0], anMainMenuBarSize[nNum][1]);
        if(bSel) {
            drawImage2(imMainMenuBar,
                       anMainMenuBarPos[nNum][0] - anMainMenuBarOffset[nNum][0],
                       anMainMenuBarPos[nNum][1] - anMainMenuBarOffset[nNum][1]);
            if(nNum == 1) { // 难度
                drawArrow(0, false, nClick == 0);
                drawArrow(1, false, nClick == 1);
            }
            else if(nNum == 2) { //音效 改设置箭头位置
                drawArrow(0, true, nClick == 0);
                drawArrow(1, true, nClick == 1);
            }
        }
        else
            drawImage2(imMainMenuBG, 0, 0);

        // 取得正确的显示数据
        int i = (bSel ? 5 : 0);

        // The image index adds 5 when the bar is selected, then the level (0 to 2) for bar 1, or 3
        // for sound on and 4 for sound off for bar 2. For example, a selected bar 1 at level 2
        // gives 7.
        if(nNum == 1 || nNum == 2) {
            // 难度与声音设置
            i += (nNum == 1 ? nGameLevel : 3 + (m_bSound ? 0 : 1));
            // 根据状态将该项按键打印为正常或高亮
            setClip2(anMainMenuWordPos[i][0], anMainMenuWordPos[i][1],
                     anMainMenuWordSize[i][0], anMainMenuWordSize[i][1]);
            drawImage2(imMainMenuWord,
                       anMainMenuWordPos[i][0] - anMainMenuWordOffset[i][0],
                       anMainMenuWordPos[i][1] - anMainMenuWordOffset[i][1]);
        }
    }// - DrawMainBar() -
    /**
     * 设置箭头位置及是否点击
     */
    private void drawArrow(int nDir, boolean bSound, boolean bClick)
    {
        // i picks the screen position (0 and 1 for difficulty, 2 and 3 for sound), and j picks the
        // press shift. For example, a pressed left difficulty arrow gives i=0, j=2, and a clip at
        // (33, 77).
        int i = nDir + (bSound ? 2 : 0); // 区分难度与音效
        int j = nDir + (bClick ? 2 : 0); // 区分是否被按下

        // 根据偏移量调整设置位置，画出对应箭头的图形
        setClip2(
            anArrowPos[i][0] + anArrowClickOffset[j][0],
            anArrowPos[i][1] + anArrowClickOffset[j][1],
            anArrowSize[0], anArrowSize[1]);
        drawImage2(imCombined,
            anArrowPos[i][0] + anArrowClickOffset[j][0] - anArrowOffset[nDir][0],
            anArrowPos[i][1] + anArrowClickOffset[j][1] - anArrowOffset[nDir][1]);
    }// - DrawArrow() -
    /**
     * 进入主菜单场面
     */
    private void enterMainMenu(int nSel)
    {
        // Swaps the game background for the three menu images and draws the menu with bar nSel
        // highlighted.
        effect.pause();
        imBG=null;
    	//背景图片
        try {
            imMainMenuBG = Image.createImage("/menu_bg.png");
            imMainMenuBar = Image.createImage("/menu_bar.png");
            imMainMenuWord = Image.createImage("/menu_word.png");
        } catch(java.io.IOException ex) {
        return;
        }

		nMainMenuPos = nSel;
        drawMainMenuBG();

        nScreen = 1;
        repaint2();
    }// - EnterMainMenu() -
    /**
     * 重设游戏
     */
	private void resetGame(boolean bAll)
	{
	    if(bAll) {
	        nGameStage = 0;
	    	nScore = 0;
	    }

    	// Uses nGameLevel and nGameStage as they are now, so callers must set the level before
    	// calling.
    	nLeftTime = anStartTime[nGameLevel] + anPerReduceTime[nGameStage];

    	nOldY = 0;
    	nOldX = 0;
    	nCurrentY = 0;
    	nCurrentX = 0;
    	nSuccess = 0;
    	nRemove = 0;

    	//得到游戏边界
    	int i = nGameStage + 3;
    	nBoundaryH = i;
    	nBoundaryW = i;
    	//得到当前方块颜色数
    	nNumOfColor = i;
    	//随机生成正在走的方块
    	int anColorCount[];
    	// The unsigned shift makes the value non-negative before %, so colours range from 0 to
    	// nNumOfColor-1.
    	nActiveColor = (rnd.nextInt() >>> 1) % nNumOfColor;
        anColorCount = new int[nNumOfColor];
    	// Deals again until no row or column is already a single colour, so a new board never
    	// starts with a free clear.
    	do {
    		for(i = 0; i < nNumOfColor; i++) anColorCount[i] = 0;

    		// 随机生成盘面方块
            for(i = 1; i <= nBoundaryH; i++)
    			for(int j = 1; j <= nBoundaryW; j++) {
        			// No colour may appear more than nBoundaryW times. With n colours and n×n
        			// cells, each colour ends up exactly n times; for a 3×3 board, that is three
        			// of each of the three colours.
        			do {
    					anBlocks[i][j] = (rnd.nextInt() >>> 1) % nNumOfColor;
    				} while(anColorCount[anBlocks[i][j]] == nBoundaryW);
    				anColorCount[anBlocks[i][j]]++;
    			}

            // 去除已经成列或成行的方块组合
		} while(findRow() != 0 || findCol() != 0);
	}// - ResetGame() -
	/**
	 * 查找行
	 * @return int
	 */
	private int findRow()
	{
		// Returns the 1-based index of the first row whose cells all match, or 0. A board one
		// column wide counts as a match at once, so thin leftovers are cleared line by line.
		if(nBoundaryW == 1) return 1;

		for(int i = 1; i <= nBoundaryH; i++) { // 行
			int j;
			for(j = 2; j <= nBoundaryW; j++) { // 列
        		if(anBlocks[i][j] != anBlocks[i][j - 1]) break;
        	}
            if(j == nBoundaryW + 1) return i;
        }
		return 0;
	}// - FindRow() -
	/**
	 * 查找列
	 * @return int
	 */
	private int findCol()
	{
		// Works the same way over columns. A single row reports column 1, so a 1×W board loses one
		// column each time until W is 1 and findRow takes the last cell.
		if(nBoundaryH == 1) return 1;

		for(int j = 1; j <= nBoundaryW; j++) {
			int i;
			for(i = 2; i <= nBoundaryH; i++) { // 行
				if(anBlocks[i][j] != anBlocks[i - 1][j]) break;
			}
			if(i == nBoundaryH + 1) return j;
        }
		return 0;
	}// - FindCol() -
	/**
	 * 判断是否可消除
	 * @return boolean
	 */
	private boolean removeBlocks()
	{
    	// Removes at most one line per call, checking rows before columns. It sets nEraseX, nEraseY,
    	// nEraseW and nEraseH to the screen rectangle to erase and nRemoveNum to the number of cells
    	// removed.
    	int i = 0;
    	int j = 0;

        nRemoveNum = 0;

    	// 查找所有横向符合消除条件的方块组合
        if((i = findRow()) != 0) {
            // The erase rectangle uses the offsets from the last repaintScreen, which match the
            // board size before this removal.
            nEraseX = nOffsetX + nBlockSize;
        	nEraseY = nOffsetY + i * nBlockSize;
        	nEraseW = nBoundaryW * nBlockSize;
        	nEraseH = nBlockSize;

        	nOldY = nCurrentY;
        	// If the cursor sat on the bottom rim, it moves up one row so that it stays on the rim
        	// of the shorter board.
        	nCurrentY = (nCurrentY == nBoundaryH + 1 ? nCurrentY - 1 : nCurrentY);

        	nRemoveNum = nBoundaryW;
        	nBoundaryH--;

            // Shifts each row above the cleared one down by one within columns 1..nBoundaryW,
            // leaving the rim columns unchanged.
            for(; i <= nBoundaryH; i++)
    			for(j = 1; j <= nBoundaryW; j++)
    			    anBlocks[i][j] = anBlocks[i + 1][j];
        }
        // 查找所有纵向符合消除条件的方块组合
        else if((j = findCol()) != 0) {
            // Same as the row case but for a column, with the cursor pulled in from the right rim
            // if it was there.
            nEraseX = nOffsetX + j * nBlockSize;
        	nEraseY = nOffsetY + nBlockSize;
        	nEraseW = nBlockSize;
        	nEraseH = nBoundaryH * nBlockSize;

        	nOldX = nCurrentX;
        	nCurrentX = (nCurrentX == nBoundaryW + 1 ? nCurrentX - 1 : nCurrentX);

            nRemoveNum = nBoundaryH;
        	nBoundaryW--;

            // Shifts each column right of the cleared one left by one within rows 1..nBoundaryH.
            for(; j <= nBoundaryW; j++)
    			for(i = 1; i <= nBoundaryH; i++)
    			    anBlocks[i][j] = anBlocks[i][j + 1];
        }
        else return false;

        return true;
	}// - RemoveBlocks() -
	/**
	 * 打印场面
	 */
	private void repaintScreen()
	{
		resetClip();
	    //设置背景图片
        drawImage2(imBG, 0, 0);
        //画时间条
        drawTBar();
        //画分数
        drawNumber(nScore, 6, anScorePos, anScoreSize, anScoreOffset);
        //级别
        drawNumber(nGameStage, 1, anLvPos, anLvSize, anLvOffset);

        // Centres the board and its rim in the 8-cell area. For a 3×3 board, nOffsetX = 11×5/2 =
        // 27 and nOffsetY = 18 + 27 = 45. Cell (x, y) then starts at nOffset + index×11.
        nOffsetX = nBlockOffsetX + nBlockSize * (nMaxBlock - nBoundaryW) / 2;
    	nOffsetY = nBlockOffsetY + nBlockSize * (nMaxBlock - nBoundaryH) / 2;
		//生成水果
        drawActiveBlock();
	    drawAllBlocks();
	}// - RepaintScreen() -
	/**
	 * 绘制数字
	 * @param nNum int
	 * @param nDigits int
	 */
	private void drawNumber(int nNum, int nDigits, int[] anPos, int[] anSize,
	    int[][] anOffset)
	{
	    // Draws nNum as exactly nDigits digits, keeping the low-order ones. For example, 1234567
	    // with 6 digits shows 234567 and 42 shows 000042. Negative values show as zeros.
	    if(nNum < 0) nNum = 0;

	    int j = nDigits;
        int i = 1;

        // Builds 10 to the power nDigits (1000000 for 6) as the modulus that keeps the low digits.
        for(; j > 0; j--) i *= 10;

        i = nNum % i;

        // Works from the rightmost position leftward, taking one decimal digit each pass and
        // shifting the digit's tile in imCombined into the clip.
        while(--nDigits >= 0) {
            j = i % 10;
        	// 计算裁剪区域并打印指定的数字
            setClip2(anPos[0] + nDigits * anSize[0], anPos[1],
                     anSize[0], anSize[1]);
            drawImage2(imCombined,
                anPos[0] + nDigits * anSize[0] - anOffset[j][0],
                anPos[1] - anOffset[j][1]);

            i /= 10;
        }
	}// - DrawNumber() -
	/**
	 * 时间条
	 */
    private void drawTBar()
    {
        // Bar height in pixels scales the remaining time against the easy start time. For example,
        // 18000 gives 96×18000/35999 = 48 px filled from the bottom.
        int i = anTBarSize[1] * nLeftTime / anStartTime[0];

        setClip2(anTBarPos[0], anTBarPos[1] - i + anTBarSize[1],
                 anTBarSize[0], i);
        drawImage2(imTBar, anTBarPos[0], anTBarPos[1]);
        // Repaints the empty top part from the background, so a shrinking bar leaves no old pixels
        // behind.
        setClip2(anTBarPos[0], anTBarPos[1] - anTBarOffset[1],
                 anTBarSize[0], anTBarSize[1] - i);
        drawImage2(imBG, 0, 0);
    }// - DrawTBar() -
    /**
     * 指定位置显示显示当前活动方块
     */
    private void drawActiveBlock()
    {
    	setClip2(nOffsetX + nCurrentX * nBlockSize,
    	         nOffsetY + nCurrentY * nBlockSize,
    	         nBlockSize, nBlockSize);
    	// Colour c's tile sits c×11 px into imCombined, so shifting the image left by the colour
    	// index puts that tile under the clip.
    	drawImage2(imCombined,
    	           nOffsetX + (nCurrentX - nActiveColor) * nBlockSize - nBlockOfX,
    	           nOffsetY + nCurrentY * nBlockSize - nBlockOfY);
    }// - DrawActiveBlock() -
    /**
     * 指定位置显示擦除当前活动方块
     */
    private void eraseOldActiveBlock()
    {
    	setClip2(nOffsetX + nOldX * nBlockSize,
    	         nOffsetY + nOldY * nBlockSize,
    	         nBlockSize, nBlockSize);
    	// Covers only the cell where the block was before this tick's move.
    	drawImage2(imBG, 0, 0);
    }// - EraseOldActiveBlock() -
    /**
     * 指定位置显示方块
     */
    private void drawBlock(int x, int y, boolean bEraseBG)
    {
    	setClip2(nOffsetX + x * nBlockSize,
    	         nOffsetY + y * nBlockSize,
    	         nBlockSize, nBlockSize);
		// Passing true wipes the cell first, because tile images may not cover every pixel of a
		// cell that previously held another colour.
		if(bEraseBG) drawImage2(imBG, 0, 0);
		drawImage2(imCombined,
		           nOffsetX + (x - anBlocks[y][x]) * nBlockSize - nBlockOfX,
		           nOffsetY + y * nBlockSize - nBlockOfY);
    }// - DrawBlock() -
    /**
     * 显示所有方块
     */
    private void drawAllBlocks()
    {
        for(int i = 1; i <= nBoundaryH; i++)
    		for(int j = 1; j <= nBoundaryW; j++)
    			drawBlock(j, i, false);
    }// - DrawAllBlock() -
    /**
     * 方块消除动画
     * @param x int 左上角x
     * @param y int 左上角y
     * @param w int 宽度
     * @param h int 高
     * @param f1 int 行间隔
     * @param f2 int 列间隔
     */
    public void drawMask(int x, int y, int w, int h, int f1, int f2)
    {
    	// Wipes one pixel every f2 columns on every f1-th row, starting each row at x + j%f2,
    	// which staggers the dots. run() calls it with (2,3) and then (1,2) to thin the cleared
    	// line in two steps.
    	for( int j = y; j < y+h; j += f1 ) {
    		// 每隔f1行、f2列用背景擦除一个像素
    		for( int i = x+j%f2; i < x+w; i += f2 ) {
    			setClip2(i, j, 1, 1);
    			drawImage2(imBG, 0, 0);
    		}
    	}
        repaint2();
    }
    /**
     * 消除一行或一列操作
     */
    private void cleanALine()
    {
        // Each clear refills a fifth of the level's start time. For level 0 that is 7199, with the
        // total capped at a full bar of 35999.
        nLeftTime += anStartTime[nGameLevel] / 5;

        if(nLeftTime > anStartTime[0]) nLeftTime = anStartTime[0];

        //消除计数
        nSuccess++;
        nRemove++;
        //得分计算
        int i = nGameStage + 3;
        // With i = stage+3, the middle factor is (3i - nRemove)/i, which falls as more clears are
        // made in a stage. At stage 0 it is 2 for clears 1–3, 1 for clears 4–6 and 0 from clear 7.
        // For example, the first clear of a 3-wide row at level 0 scores 3×3×2×1×1 = 18.
        nScore += i * nRemoveNum *
                  Math.max((i + i + i - nRemove) / i, 0) *
                  nSuccess * (nGameLevel + 1);

        // Hands the clear to run(), which animates it and then checks for another line through
        // stage 4.
        nPaintStage = 3;
    }// - CleanALine() -

    /**
	 * 游戏主线程
	 */
	public void run()
	{
		// The whole loop runs under the lock, which is what stopThread and a newly started thread
		// wait on.
		synchronized(objRunLock){
        while(bActive) {
            long t1 = System.currentTimeMillis();
            // Plays the sound, runs the two mask passes with 100 ms and 150 ms pauses, then wipes
            // the cleared rectangle completely. The tick start is taken again afterwards so the
            // pauses do not count against the frame timing.
            if(nPaintStage == 3) {
                if(m_bSound) {
                    effect.pause();
                    effect.resume();
                    effect.playBlockClean();
                }

                try {
                    Thread.sleep(100);
                    drawMask(nEraseX, nEraseY, nEraseW, nEraseH, 2, 3);
                    Thread.sleep(150);
                    drawMask(nEraseX, nEraseY, nEraseW, nEraseH, 1, 2);
                    Thread.sleep(150);
                } catch(java.lang.InterruptedException ex) {
                }
                t1 = System.currentTimeMillis();
                //擦除被消除的区域
                setClip2(nEraseX, nEraseY, nEraseW, nEraseH);
                drawImage2(imBG, 0, 0);

                //如果没有方块则下一关
				if(nBoundaryH == 0) {
	      			// The stage rises to 5 and then wraps to 0 with a harder level. At stage 5 on
	      			// level 2 neither changes, so the same stage is dealt again.
	      			if(nGameStage < 5) nGameStage++;
	      			else if(nGameLevel < 2) {
	      				nGameStage = 0;
	      				nGameLevel++;
	      			}
		        	//游戏正在运行
                    if(bActive) {
                        repaint2();
                	}

                	// The thread started by continueGame blocks on objRunLock until this one returns
                	// just below. After a stop the next stage waits, like any stopped game, for
                	// continue or the end of help.
                	resetGame(false);
    				// Score is kept and only the board and time are reset. The new thread cannot
    				// enter the loop until this return releases objRunLock.
    				if(bActive) continueGame(true);
    				else nPaintStage = 4;
    				return;
	      		}

	      		// The board is not empty, so stage 4 redraws it at its new, smaller size.
	      		nPaintStage = 4;
            }
            else if(nPaintStage == 4) {
                // Pauses, redraws everything with the recentred offsets, then either chains
                // another clear or returns to normal play.
                try {
                    Thread.sleep(100);
                } catch(java.lang.InterruptedException ex1) {
                }

                t1 = System.currentTimeMillis();
                repaintScreen();

                if(removeBlocks()) cleanALine();
	            else nPaintStage = 10;
            }
            else if(nPaintStage == 5) {
                // Time has run out. A board already 8×8 ends the game, and the score is compared
                // with the high score to choose which picture and screen to show.
                if(nBoundaryH == nMaxBlock && nBoundaryW == nMaxBlock) {
                    effect.vibrate();
    	        	drawMask2(0, 0, nBGSize[0], nBGSize[1]);

                	Image im;
                	try {
                	    if(nScore > nHighScore) {
                	    	nHighScore = nScore;
                	    	im = Image.createImage("/highscore.png");
                	    	setClip2(8, 32, 105, 43);
                	    	drawImage2(im, 8, 32);
                	    	nScreen = 4;
                        }
                        else {
                            im = Image.createImage("/gameover.png");
                            setClip2(8, 32, 92, 40);
                            drawImage2(im, 8, 32);
                        	nScreen = 5;
                        }
                    } catch(java.io.IOException ex2) {
                        return;
        			}
					if(bActive) {
                        repaint2();
                    }
                    return;
                }
                // Otherwise the timer restarts for this stage, and the board grows by one random
                // line.
                nLeftTime = anStartTime[nGameLevel] + anPerReduceTime[nGameStage];
                drawTBar();

                int i, j;
                // Grows the shorter side, adding rows first when the sides are equal. For example,
                // 3×3 becomes 4 rows × 3, then 4×4.
                if(nBoundaryH < nBoundaryW) {
                    i = ++nBoundaryH;
                    // The new row takes the old bottom rim's index, so a cursor there is moved
                    // down one to stay on the rim.
                    nCurrentY = (nCurrentY == i ? nCurrentY + 1 : nCurrentY);
                    for(j = 1; j <= nBoundaryW; j++) {
                        anBlocks[i][j] = (rnd.nextInt() >>> 1) % nNumOfColor;
        				drawBlock(j, i, true);
        			}
        		}
                else {
                    i = ++nBoundaryW;
                    nCurrentX = (nCurrentX == i ? nCurrentX + 1 : nCurrentX);
                    for(j = 1; j <= nBoundaryH; j++) {
                        anBlocks[j][i] = (rnd.nextInt() >>> 1) % nNumOfColor;
                        drawBlock(i, j, true);
                    }
				}
                drawActiveBlock();
	      		nPaintStage = 4;
            }
            else {
                // 方向键动作
                nOldX = nCurrentX;
        		// Saves the position so the moves below can erase the block where it was drawn.
        		nOldY = nCurrentY;

                // A push happens only when the cursor faces a board line from the opposite rim. At
                // a corner or on a side edge, the same key just moves the block one cell along the
                // rim.
                switch(nKey) {
                case 0: // up
                    // 出界返回
                    if(nCurrentY == 0) break;
                    // 如果是在角落或沿边缘，只起过渡作用
    				eraseOldActiveBlock();
                    if(nCurrentX == nBoundaryW + 1 || nCurrentX == 0) {
                        nCurrentY--;
                        drawActiveBlock();
                        break;
                    }
                    // 将该竖列的所有方块向上移动一格
                    anBlocks[nBoundaryH + 1][nCurrentX] = nActiveColor;
                    nActiveColor = anBlocks[1][nCurrentX];

        			// Row 0 is included so the popped cell is drawn on the top rim, where the
        			// cursor then sits.
        			for(int i = 0; i <= nBoundaryH; i++) {
                        anBlocks[i][nCurrentX] = anBlocks[i + 1][nCurrentX];
        				drawBlock(nCurrentX, i, true);
					}

                    nCurrentY = 0;

                    if(removeBlocks()) cleanALine();
                    break;

                case 1: // down
                    if(nCurrentY == nBoundaryH + 1) break;

    				eraseOldActiveBlock();
                    if(nCurrentX == nBoundaryW + 1 || nCurrentX == 0) {
                        nCurrentY++;
                        drawActiveBlock();
                        break;
                    }

                    // Mirrors the up push: entering at the top, the bottom cell becomes active,
                    // and the cursor ends on the bottom rim.
                    anBlocks[0][nCurrentX] = nActiveColor;
                    nActiveColor = anBlocks[nBoundaryH][nCurrentX];

					for(int i = nBoundaryH + 1; i > 0; i--) {
                        anBlocks[i][nCurrentX] = anBlocks[i - 1][nCurrentX];
						drawBlock(nCurrentX, i, true);
                    }

        			nCurrentY = nBoundaryH + 1;

                    if(removeBlocks()) cleanALine();
                    break;

                case 2: // left
                    if(nCurrentX == 0) break;

    				eraseOldActiveBlock();
                    if(nCurrentY == nBoundaryH + 1 || nCurrentY == 0) {
                        nCurrentX--;
                        drawActiveBlock();
                        break;
					}

                    // Pushes from the right into row nCurrentY, and the leftmost cell comes out
                    // onto the left rim.
                    anBlocks[nCurrentY][nBoundaryW + 1] = nActiveColor;
                    nActiveColor = anBlocks[nCurrentY][1];

        			for(int i = 0; i <= nBoundaryW; i++) {
                        anBlocks[nCurrentY][i] = anBlocks[nCurrentY][i + 1];
        				drawBlock(i, nCurrentY, true);
                    }

                    nCurrentX = 0;

                    if(removeBlocks()) cleanALine();
                    break;

                case 3: // right
                    if(nCurrentX == nBoundaryW + 1) break;

    				eraseOldActiveBlock();
                    if(nCurrentY == nBoundaryH + 1 || nCurrentY == 0) {
                        nCurrentX++;
                        drawActiveBlock();
                        break;
                    }

                    // Pushes from the left, and the rightmost cell comes out onto the right rim.
                    anBlocks[nCurrentY][0] = nActiveColor;
                    nActiveColor = anBlocks[nCurrentY][nBoundaryW];

        			for(int i = nBoundaryW + 1; i > 0; i--) {
                        anBlocks[nCurrentY][i] = anBlocks[nCurrentY][i - 1];
                        drawBlock(i, nCurrentY, true);
        			}

        			nCurrentX = nBoundaryW + 1;

                    if(removeBlocks()) cleanALine();
                    break;
        		}

    			// 剩余时间递减，整秒变化时刷新时间条
        		nOldSecond = nLeftTime / 1000;
    			// Counts down even on ticks without a key. The bar is redrawn only when the value
    			// crosses a 1000 boundary, and below zero the next tick goes to stage 5.
    			nLeftTime -= anPerReduceTime[nGameStage];

    			if(nLeftTime < 0) nPaintStage = 5;
    			else if(nOldSecond > nLeftTime / 1000) drawTBar();
            }

            nKey = -1;

            // 显示当前状态到显示缓冲区
            if(bActive) {
    	        repaint2();
            }
            // Sleeps for what remains of a 50 ms tick, and skips the sleep when the work already
            // took longer.
            t1 = 50 - System.currentTimeMillis() + t1;
            if(t1 > 0)
                try {
                    //时间修正
                	Thread.sleep(t1);
            	} catch(java.lang.InterruptedException ex3) {
            	}
        }
		}

	}// - Run() -
    ////////////////////////////////////////////////////////////////////////////
    private static int nLicensePos = 0;
    /**
     * Pairs of consecutive entries are the start and end points of line segments, relative to the
     * point given to drawLicense.
     */
    int [][] anLine ={{2,0},{2,0},{1,1},{1,3},{2,4},{2,4},
    	{6,1},{6,1},
    	{4,0},{6,0},{4,0},{4,4},{4,4},{6,4},{6,3},{6,3},
    	{8,0},{8,0},{9,1},{9,3},{8,4},{8,4},
    	{11,0},{13,0},{11,0},{11,2},{11,2},{13,2},{13,2},{13,4},{11,4},{13,4},
    	{15,0},{15,4},
    	{17,0},{17,1},{16,2},{16,2},{17,3},{17,4},
    	{19,0},{19,2},{21,0},{21,2},{20,2},{20,4},
    	{23,0},{25,0},{23,0},{23,2},{23,2},{25,2},{25,2},{25,4},{23,4},{25,4},
    	{27,0},{29,0},{27,0},{27,4},{29,0},{29,4},{27,4},{29,4},
    	{31,0},{33,0},{31,0},{31,4},{31,2},{33,2},
    	{35,0},{37,0},
    	{36,0},{36,4},
    	{41,0},{43,0},{43,1},{43,1},{41,2},{43,2},{41,3},{41,3},{41,4},{43,4},
    	{46,0},{46,0},{46,4},{46,4},
    	{45,0},{45,4},
    	{47,0},{47,4},
    	{49,0},{49,4},
    	{50,0},{50,0},{50,4},{50,4},
    	{51,0},{51,4},
    	{53,0},{55,0},{53,2},{55,2},{53,4},{55,4},{55,1},{55,1},{55,3},{55,3}};

    /**
     * Matches numeric keys against a fixed digit sequence, one step per press. keyCode - '0' turns
     * the MIDP number-key codes into digits 0 to 9.
     */
    protected boolean checkLicense(int keyCode)
    {
        int [] anLicense = {7, 0, 3, 9, 9, 5, 5, 9};
        // A match advances the position, and the last match draws the figure and starts the
        // sequence over.
        if((keyCode-'0') == anLicense[nLicensePos]){
            nLicensePos++;
            if(nLicensePos == anLicense.length){
                drawLicense(37, 100);
                nLicensePos = 0;
            }
            return true;
        }
        // A wrong key resets progress and returns false, so that key goes on to help page 2.
        nLicensePos = 0;
        return false;
    }
    private void drawLicense(int x, int y)
    {
    	// Clears the whole 128×128 area to black and then draws white line segments.
    	resetClip();
        super.gMem.setColor(0,0,0);
        super.gMem.fillRect(0,0,128,128);
        super.gMem.setColor(255,255,255);
    	int i = 0;
    	// Steps through the table two entries at a time, stopping after the segment that starts at
    	// entry 108.
    	while(true){
    	   super.gMem.drawLine(x+anLine[i][0], y+anLine[i][1], x+anLine[i+1][0], y+anLine[i+1][1]);
    	   if(i >= 108) break;
    	   i=i+2;    	    	  
    	}
        repaint2();
    }
    ////////////////////////////////////////////////////////////////////////////
	/* (non-Javadoc)
	 * @see javax.microedition.lcdui.CommandListener#commandAction(javax.microedition.lcdui.Command, javax.microedition.lcdui.Displayable)
	 */
	public void commandAction(Command c, Displayable d) {
		// The lists are IMPLICIT, so choosing an item arrives as SELECT_COMMAND, and the showing
		// list decides which branch runs.
		if(c==List.SELECT_COMMAND){
			if(RsquareApp.display.getCurrent()==mainMenu){	
				// Continue resumes the loaded or saved game, New Game first asks for a level, and
				// High Score shows the stored best in the alert.
				switch(mainMenu.getSelectedIndex()){
					case 0:
						nScreen=2;
		                continueGame(false);
						RsquareApp.display.setCurrent(RsquareApp.cvMain);
						return;
					case 1:
						RsquareApp.display.setCurrent(levelMenu);
						return;
					case 2:
						RsquareApp.display.setCurrent(soundMenu);
						return;
					case 3:
					    String s="the high score:"+String.valueOf(nHighScore);
						highScoreAlert.setString(s);
						RsquareApp.display.setCurrent(highScoreAlert);
						return;
					// Exit has no return and falls through to the checks below, which do not match
					// the main menu.
					case 4:
						app.exitMIDlet();
					default :	
				}					
			}
			if(RsquareApp.display.getCurrent()==soundMenu){
				switch(soundMenu.getSelectedIndex()){
					case 0:
						m_bSound=true;
						System.out.println("sound on");
						RsquareApp.display.setCurrent(mainMenu);
						return;
					case 1:
						m_bSound=false;
						System.out.println("sound off");
						RsquareApp.display.setCurrent(mainMenu);
						return;
					default :
				}
			}
			if(RsquareApp.display.getCurrent()==levelMenu){
				switch(levelMenu.getSelectedIndex()){
					case 0:
						System.out.println("easy");
						// The level is set before resetGame(true), because the start time it
						// computes depends on nGameLevel.
						nGameLevel=0;
						nScreen=2;
						resetGame(true);
		                continueGame(false);
						RsquareApp.display.setCurrent(RsquareApp.cvMain);
						return;
					case 1:
						System.out.println("normal");
						nGameLevel=1;
						nScreen=2;
						resetGame(true);
		                continueGame(false);
						RsquareApp.display.setCurrent(RsquareApp.cvMain);
						return;
					case 2:
						System.out.println("hard");
						nGameLevel=2;						
						nScreen=2;
						resetGame(true);
		                continueGame(false);
						RsquareApp.display.setCurrent(RsquareApp.cvMain);
						return;
					default :
				}
			}
				
		}
		else if(c==exitCmd)
		app.exitMIDlet();
		else if(c==backCmd)
		RsquareApp.display.setCurrent(mainMenu);
	}
}// - RsquareCanvas -
