/*
 * Runs RsquareApp inside a headless MicroEmulator and plays it through its menus, canvas keys and
 * the "db_1" record store, checking what each action saves. All tests share one running MIDlet and
 * its static cvMain, and each test but the last leaves the main menu showing for the next one. To
 * set up a board, play writes a Rec over a real save and calls loadData. back then saves through
 * the soft key, and Rec.read decodes the result. Waits poll through waitFor, but key sleeps for a
 * fixed time because a key takes effect only on the game's tick.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Plays RsquareApp as MicroEmulator runs it. The start test must come first and the exit test
 * last, so the methods run in name order.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class RsquareTest {
	/** 3x3 board with no line; pushing column 1 down with colour 0 completes row 1. */
	static final int[] BOARD = {1, 0, 0, 2, 1, 2, 0, 2, 1};
	/** 2x2 board: the same push clears row 1, and then the row left, which is one colour. */
	static final int[] LAST_LINES = {1, 0, 0, 1};

	/** The fields of the "db_1" record, in the order saveData writes them. */
	static class Rec {
		boolean sound;
		int high, score, stage, time, w, h, x, y, color, level;
		int[] cells;

		/**
		 * sound starts true, and high, score and level stay 0 until a test sets them.
		 */
		Rec(int stage, int time, int w, int h, int x, int y, int color, int[] cells) {
			this.sound = true;
			this.stage = stage;
			this.time = time;
			this.w = w;
			this.h = h;
			this.x = x;
			this.y = y;
			this.color = color;
			this.cells = cells;
		}

		static Rec read() throws Exception {
			// Passing false means the store is not created, so a save must already exist or this
			// throws; record 1 holds the game.
			RecordStore rs = RecordStore.openRecordStore("db_1", false);
			DataInputStream in = new DataInputStream(new ByteArrayInputStream(rs.getRecord(1)));
			rs.closeRecordStore();
			Rec r = new Rec(0, 0, 0, 0, 0, 0, 0, null);
			r.sound = in.readBoolean();
			r.high = in.readInt();
			r.score = in.readInt();
			r.stage = in.readInt();
			r.time = in.readInt();
			r.w = in.readInt();
			r.h = in.readInt();
			r.x = in.readInt();
			r.y = in.readInt();
			r.color = in.readInt();
			// The cell count comes from w and h, so wrong dimensions shift where level is read
			// from.
			r.cells = new int[r.w * r.h];
			// Cells are single signed bytes.
			for(int i = 0; i < r.cells.length; i++) r.cells[i] = in.readByte();
			r.level = in.readInt();
			return r;
		}

		void write() throws Exception {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(b);
			out.writeBoolean(sound);
			// The order must match read, since the record has no field tags.
			for(int v : new int[] {high, score, stage, time, w, h, x, y, color}) out.writeInt(v);
			for(int i = 0; i < w * h; i++) out.writeByte(cells[i]);
			out.writeInt(level);
			RecordStore rs = RecordStore.openRecordStore("db_1", false);
			// The whole record 1 is overwritten, so any field left unset in this Rec saves as 0.
			rs.setRecord(1, b.toByteArray(), 0, b.size());
			rs.closeRecordStore();
		}
	}

	/** Starts RsquareApp as the emulator does; it shows its canvas with the splash. */
	@BeforeClass
	public static void launch() throws Exception {
		// Keeping the old canvas lets a relaunch wait for a new one rather than accept the
		// previous run's canvas.
		RsquareCanvas before = RsquareApp.cvMain;
		// The system class loader is asked for so that the MIDlet's classes are, presumably, the
		// same RsquareApp whose statics these tests read.
		Headless.main(new String[] {"--appclassloader", "system", "RsquareApp"});
		waitFor(() -> RsquareApp.cvMain != before && current() == RsquareApp.cvMain);
	}

	static void waitFor(Callable<Boolean> condition) throws Exception {
		// Polls every 20 ms for up to 5 s, then fails with "timed out"; exceptions from the
		// condition propagate.
		long end = System.currentTimeMillis() + 5000;
		while(!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	static Displayable current() {
		return RsquareApp.display.getCurrent();
	}

	static void shows(Displayable d) throws Exception {
		waitFor(() -> current() == d);
	}

	/** A key press, then time for the game's 50 ms tick to take it. */
	static void key(int keyCode) throws Exception {
		// Calls the canvas directly rather than going through emulator key events.
		RsquareApp.cvMain.keyPressed(keyCode);
		Thread.sleep(250);
	}

	static void move(int gameAction) throws Exception {
		// Maps a game action to the key code this canvas reports for it.
		key(RsquareApp.cvMain.getKeyCode(gameAction));
	}

	static void choose(List list, int index) throws Exception {
		shows(list);
		list.setSelectedIndex(index, true);
		// Menus are driven by calling the canvas's commandAction with the list's select command.
		RsquareApp.cvMain.commandAction(List.SELECT_COMMAND, list);
	}

	/** Starts a game at the given level; it takes its time from the level chosen. */
	static void newGame(int level) throws Exception {
		// Main menu index 1 opens the level menu.
		choose(RsquareApp.cvMain.mainMenu, 1);
		choose(RsquareApp.cvMain.levelMenu, level);
		shows(RsquareApp.cvMain);
	}

	/** Saves the game with the left soft key, which shows the main menu, and reads the record. */
	static Rec back() throws Exception {
		key(-6);
		shows(RsquareApp.cvMain.mainMenu);
		return Rec.read();
	}

	/** Starts a game, puts the record with the level in its place and continues it. */
	static void play(int level, Rec r) throws Exception {
		// Starting and saving a real game first makes sure record 1 exists and holds a game before
		// it is overwritten.
		newGame(0);
		back();
		r.level = level;
		r.write();
		// Without this reload the continue option would resume the game in memory, not the written
		// board.
		RsquareApp.cvMain.loadData();
		// Index 0 continues the saved game.
		choose(RsquareApp.cvMain.mainMenu, 0);
		shows(RsquareApp.cvMain);
	}

	/** Plays the 2x2 board at the level and stage; one push clears both its lines. */
	static Rec clearLastLines(int level, int stage, int time) throws Exception {
		play(level, new Rec(stage, time, 2, 2, 1, 0, 0, LAST_LINES));
		move(Canvas.DOWN);
		// Gives the clear and the stage change time to finish before saving.
		Thread.sleep(2500);
		return back();
	}

	/** A key that each end screen takes, and that a running game ignores, until the menu shows. */
	static void keyUntilMenu() throws Exception {
		waitFor(() -> {
			// Pressed again on each poll, so each end screen is passed as soon as it appears.
			key('0');
			return current() == RsquareApp.cvMain.mainMenu;
		});
	}

	static int pixel() {
		int[] rgb = new int[1];
		RsquareApp.cvMain.imMem.getRGB(rgb, 0, 1, 0, 0, 1, 1);
		// Drops the alpha byte so the value compares with plain RGB constants.
		return rgb[0] & 0xffffff;
	}

	@Test
	public void aStartShowsTheSplashThenAKeyTheMainMenu() throws Exception {
		waitFor(() -> RsquareApp.cvMain.strSplash == null);
		key('1');
		shows(RsquareApp.cvMain.mainMenu);
		assertEquals("Fruit-Match", RsquareApp.cvMain.mainMenu.getTitle());
	}

	@Test
	public void backSavesAndContinueGoesOnWithTheBoard() throws Exception {
		newGame(0);
		Rec saved = back();
		choose(RsquareApp.cvMain.mainMenu, 0);
		shows(RsquareApp.cvMain);
		Rec again = back();
		assertArrayEquals(saved.cells, again.cells);
		// Play went on, so the timer kept running.
		assertTrue(again.time < saved.time);

		play(0, new Rec(0, 20000, 3, 3, 0, 0, 0, BOARD));
		assertArrayEquals(BOARD, back().cells);

		// The level is saved with the game, so a hard game goes on scoring as hard.
		play(2, new Rec(0, 20000, 3, 3, 1, 0, 0, BOARD));
		move(Canvas.DOWN);
		// The same push scores 18 at level 0, as in the other tests, so at level 2 it scores three
		// times that.
		assertEquals(54, back().score);
	}

	@Test(timeout = 20000)
	public void clearingTheLastLineStartsTheNextStage() throws Exception {
		Rec r = clearLastLines(0, 0, 20000);
		assertEquals(1, r.stage);
		assertEquals(4, r.w);
		assertEquals(4, r.h);
		int[] count = new int[4];
		for(int c : r.cells) count[c]++;
		// Stage 1 is 4x4 with four colours, four cells each.
		assertArrayEquals(new int[] {4, 4, 4, 4}, count);

		// The menu key during the last line's clear saves the next stage, and play stays stopped.
		play(0, new Rec(0, 20000, 2, 2, 1, 0, 0, LAST_LINES));
		move(Canvas.DOWN);
		// 550 ms lands during the clear animation.
		Thread.sleep(550);
		r = back();
		assertEquals(1, r.stage);
		// If the timer were running, the time saved 500 ms later would be lower.
		Thread.sleep(500);
		RsquareApp.cvMain.saveData(false);
		assertEquals(r.time, Rec.read().time);
	}

	@Test
	public void clearTimeIsCappedAtTheFullBar() throws Exception {
		// 35000 plus the clear bonus is more than the full bar of 35999.
		play(0, new Rec(0, 35000, 3, 3, 1, 0, 0, BOARD));
		move(Canvas.DOWN);
		Rec r = back();
		assertEquals(18, r.score);
		assertTrue(r.time <= 35999);
		// Ticks after the cap take time away in steps of 80, so the gap from 35999 is a multiple
		// of 80.
		assertEquals(0, (35999 - r.time) % 80);
	}

	@Test
	public void edgePushesDoNotMove() throws Exception {
		// At (0,0), pushes up and left leave the cursor where it is.
		play(0, new Rec(0, 20000, 3, 3, 0, 0, 0, BOARD));
		move(Canvas.UP);
		move(Canvas.LEFT);
		Rec r = back();
		assertEquals(0, r.x);
		assertEquals(0, r.y);

		// From (4,4), pushes down and right leave both the cursor and the cells unchanged.
		play(0, new Rec(0, 20000, 3, 3, 4, 4, 0, BOARD));
		move(Canvas.DOWN);
		move(Canvas.RIGHT);
		r = back();
		assertEquals(4, r.x);
		assertEquals(4, r.y);
		assertArrayEquals(BOARD, r.cells);
	}

	@Test
	public void helpPagesThenTheGame() throws Exception {
		newGame(0);
		// The right soft key opens help, whose page shows grey 0x5a5a5a at the corner.
		key(-7);
		assertEquals(0x5a5a5a, pixel());
		// None of these digits turns the page.
		for(char digit : "7039955".toCharArray()) key(digit);
		assertEquals(0x5a5a5a, pixel());
		// '9' moves to a page whose corner is black.
		key('9');
		assertEquals(0, pixel());
		int time = Rec.read().time;
		key('1');
		assertEquals(0x787878, pixel());
		// The second '1' leaves help; the lower saved time shows the game has gone on running.
		key('1');
		Thread.sleep(300);
		assertSame(RsquareApp.cvMain, current());
		assertTrue(back().time < time);
	}

	@Test
	public void highScoreShowsTheSavedHighScore() throws Exception {
		Rec r = new Rec(0, 20000, 3, 3, 0, 0, 0, BOARD);
		r.high = 123;
		// The high score is written straight into the record and reloaded, with no game played.
		r.write();
		RsquareApp.cvMain.loadData();
		choose(RsquareApp.cvMain.mainMenu, 3);
		shows(RsquareApp.cvMain.highScoreAlert);
		assertEquals("the high score:123", RsquareApp.cvMain.highScoreAlert.getString());
		// The alert is closed by setting the menu directly.
		RsquareApp.display.setCurrent(RsquareApp.cvMain.mainMenu);
		shows(RsquareApp.cvMain.mainMenu);
	}

	@Test
	public void levelRisesAfterStageFiveExceptOnHard() throws Exception {
		Rec r = clearLastLines(0, 5, 20000);
		// At level 0, stage 5 goes back to stage 0 on a 3x3 board, with time near 23999, the level
		// 1 start.
		assertEquals(0, r.stage);
		assertEquals(3, r.w);
		assertTrue(r.time <= 23999 + 80 && r.time > 20000);

		r = clearLastLines(2, 5, 10000);
		// Level 2 stays at stage 5, and its next board is 8 wide.
		assertEquals(5, r.stage);
		assertEquals(8, r.w);
		assertTrue(r.time <= 11999 + 30 && r.time > 10000);
	}

	@Test
	public void newGameStartsAThreeByThreeBoardWithTheLevelsTime() throws Exception {
		// Start times for levels 0 to 2; the bounds allow up to 5 s of play before the save.
		int[] start = {35999, 23999, 11999};
		for(int level = 0; level < 3; level++) {
			newGame(level);
			Rec r = back();
			assertEquals(0, r.stage);
			assertEquals(3, r.w);
			assertEquals(3, r.h);
			int[] count = new int[3];
			for(int c : r.cells) count[c]++;
			assertArrayEquals(new int[] {3, 3, 3}, count);
			assertTrue(r.time <= start[level] + 80 && r.time > start[level] - 5000);
		}
	}

	@Test
	public void pushCompletingALineClearsScoresAndAddsTime() throws Exception {
		play(0, new Rec(0, 20000, 3, 3, 0, 0, 0, BOARD));
		// Moves to column 1, then pushes it down with colour 0, which completes row 1, as BOARD's
		// comment says.
		move(Canvas.RIGHT);
		move(Canvas.DOWN);
		Rec r = back();
		assertEquals(1, r.x);
		assertEquals(3, r.y);
		assertEquals(2, r.h);
		assertEquals(18, r.score);
		assertTrue(r.time > 20000);
		// The clear adds 7199, and each later tick takes 80.
		assertEquals(0, (20000 + 7199 - r.time) % 80);
	}

	@Test
	public void soundListSetsSoundAndTheSettingIsSaved() throws Exception {
		// Choice 1 saves sound off, then choice 0 saves it on again.
		for(int choice = 1; choice >= 0; choice--) {
			choose(RsquareApp.cvMain.mainMenu, 2);
			choose(RsquareApp.cvMain.soundMenu, choice);
			choose(RsquareApp.cvMain.mainMenu, 0);
			shows(RsquareApp.cvMain);
			assertEquals(choice == 0, back().sound);
		}
	}

	@Test
	public void timeOutGrowsTheBoardAndAFullBoardEndsTheGame() throws Exception {
		int[] cells = new int[64];
		// Colour (row + column) mod 8, so no row or column repeats a colour; for example index 9
		// gets 2. Only the first 56 cells fill the 8x7 board.
		for(int i = 0; i < 64; i++) cells[i] = (i / 8 + i % 8) % 8;
		// Time 100 runs out during the sleep, which adds a row (7 to 8) and refills the bar to
		// about 35999.
		play(0, new Rec(5, 100, 8, 7, 0, 0, 0, cells));
		Thread.sleep(1000);
		Rec r = back();
		assertEquals(8, r.h);
		assertTrue(r.time <= 35999 + 30 && r.time > 30000);

		for(int score = 50; score >= 40; score -= 10) {
			Rec full = new Rec(5, 20000, 8, 8, 0, 0, 0, cells);
			full.high = 45;
			full.score = score;
			play(0, full);
			// The full 8x8 board ends the game after a push.
			key('5');
			keyUntilMenu();
			r = Rec.read();
			// A score of 50 beats the high score of 45; 40 leaves it at 45.
			assertEquals(score > 45 ? score : 45, r.high);
			assertEquals(0, r.score);
			assertEquals(3, r.w);
		}
	}

	@Test
	public void zExitSavesAndEndsTheMidlet() throws Exception {
		choose(RsquareApp.cvMain.mainMenu, 1);
		shows(RsquareApp.cvMain.levelMenu);
		// backCmd leaves the level menu for the main menu.
		RsquareApp.cvMain.commandAction(RsquareApp.cvMain.backCmd, RsquareApp.cvMain.levelMenu);
		choose(RsquareApp.cvMain.mainMenu, 2);
		choose(RsquareApp.cvMain.soundMenu, 1);
		// Choosing 1 turns sound off, but the saved record still says on.
		assertTrue(Rec.read().sound);
		MIDlet app = MIDletBridge.getCurrentMIDlet();
		// Index 4 exits, and the exit saves sound off.
		choose(RsquareApp.cvMain.mainMenu, 4);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != app);
		assertEquals(false, Rec.read().sound);

		launch();
		// The menu is set directly so the test does not have to wait out the splash.
		RsquareApp.display.setCurrent(RsquareApp.cvMain.mainMenu);
		choose(RsquareApp.cvMain.mainMenu, 2);
		choose(RsquareApp.cvMain.soundMenu, 0);
		shows(RsquareApp.cvMain.mainMenu);
		MIDlet again = MIDletBridge.getCurrentMIDlet();
		// exitCmd saves too, which stores sound on again.
		RsquareApp.cvMain.commandAction(RsquareApp.cvMain.exitCmd, RsquareApp.cvMain.mainMenu);
		waitFor(() -> MIDletBridge.getCurrentMIDlet() != again);
		assertEquals(true, Rec.read().sound);
	}
}
