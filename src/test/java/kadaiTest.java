/*
 * Plays the kadai drawing game end to end with JUnit 5 by starting the JavaFX toolkit once and
 * then, for each test, building a fresh Stage and running the test body on the FX application
 * thread. Helpers find controls by walking the scene graph or by CSS lookup, then fire buttons and
 * menu items or dispatch synthetic mouse events at the canvas. Assertions read label text and
 * fill, the answer field, and canvas pixels from a snapshot. The shared stage field is assigned
 * inside play, so the helpers work only within a body.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static javafx.scene.input.MouseEvent.MOUSE_DRAGGED;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.ButtonBase;
import javafx.scene.control.Label;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Drives the real game window as a player would, on the JavaFX thread. */
class kadaiTest {
  /**
   * Assigned on the FX thread by play and read by every helper during the body.
   */
  private Stage stage;

  /**
   * Like Runnable, but a body may throw checked exceptions, which the FutureTask captures.
   */
  interface Body { void run() throws Exception; }

  @BeforeAll
  static void startFx() throws Exception {
    // Platform.startup may run only once per JVM, hence the static @BeforeAll; the latch waits up
    // to 10 seconds for the toolkit to come up.
    CountDownLatch up = new CountDownLatch(1);
    Platform.startup(up::countDown);
    // Without this, closing the first test's stage could end the FX runtime for the later tests.
    Platform.setImplicitExit(false);
    assertTrue(up.await(10, TimeUnit.SECONDS));
  }

  /** Opens a new game window, runs the body in it on the FX thread, then closes it. */
  private void play(Body body) throws Throwable {
    // The whole body runs inside one FX task, so all controls are touched on the FX thread, and
    // the finally block closes the window even when an assertion fails.
    FutureTask<Void> task = new FutureTask<>(() -> {
      stage = new Stage();
      try {
        new kadai().start(stage);
        body.run();
      } finally {
        stage.close();
      }
      return null;
    });
    Platform.runLater(task);
    try {
      task.get(30, TimeUnit.SECONDS);
    } catch (ExecutionException e) {
      // Unwrapping the cause rethrows the original AssertionError, so JUnit reports the real
      // failure rather than an ExecutionException.
      throw e.getCause();
    }
  }

  /** 0 = message, 2 = difficulty, 4 = topic, in the top row of the window. */
  private Label label(int i) {
    // Relies on the layout: the centre is a VBox whose first child is an HBox of labels.
    VBox vb = (VBox) ((BorderPane) stage.getScene().getRoot()).getCenter();
    return (Label) ((HBox) vb.getChildren().get(0)).getChildren().get(i);
  }

  private String message() { return label(0).getText(); }

  private void choose(String id) {
    MenuBar mb = (MenuBar) ((BorderPane) stage.getScene().getRoot()).getTop();
    // Only the first menu is searched; an id with no matching item does nothing.
    for (MenuItem mi : mb.getMenus().get(0).getItems()) {
      if (id.equals(mi.getId())) mi.fire();
    }
  }

  private void press(String id) { ((ButtonBase) stage.getScene().lookup("#" + id)).fire(); }

  /**
   * Assumes one TextField in the scene; a style-class lookup returns the first match.
   */
  private TextField answer() { return (TextField) stage.getScene().lookup(".text-field"); }

  private void guess(String text) {
    answer().setText(text);
    press("next");
  }

  private Canvas canvas() { return (Canvas) stage.getScene().lookup("Canvas"); }

  private void mouse(EventType<MouseEvent> type, double x, double y) {
    // MouseEvent takes scene coordinates, so canvas-local points are converted first.
    Point2D p = canvas().localToScene(x, y);
    // Screen coordinates are 0, the click count is 1 and primaryButtonDown is true, which is
    // enough for the canvas handlers under test.
    Event.fireEvent(canvas(), new MouseEvent(type, p.getX(), p.getY(), 0, 0, MouseButton.PRIMARY, 1,
        false, false, false, false, true, false, false, false, false, false, null));
  }

  private Color pixel(int x, int y) {
    // A new snapshot on each call shows the current drawing; x and y are canvas pixels, matching
    // the local points given to mouse.
    return canvas().snapshot(null, null).getPixelReader().getColor(x, y);
  }

  @Test
  void startOpensTheWelcomeWindow() throws Throwable {
    play(() -> {
      assertTrue(stage.isShowing());
      assertEquals("お絵描きゲーム", stage.getTitle());
      assertTrue(message().startsWith("お絵描きゲームへようこそ！！"));
      assertEquals(Color.WHITE, pixel(450, 310));
    });
  }

  @Test
  void menuSetsDifficultyOnlyBetweenRounds() throws Throwable {
    play(() -> {
      choose("easy");
      assertEquals("Easy", label(2).getText());
      choose("normal");
      assertEquals("Normal", label(2).getText());
      choose("hard");
      assertEquals("Hard", label(2).getText());
      // Once next has started a round, the menu no longer changes the difficulty.
      press("next");
      choose("easy");
      assertEquals("Hard", label(2).getText());
    });
  }

  @Test
  void dragPaintsTheChosenColourUntilAnswering() throws Throwable {
    play(() -> {
      choose("easy");
      press("next");
      // After the second press a drag paints; in the other test, a drag made before that press
      // leaves the canvas white.
      press("next");
      press("red");
      mouse(MOUSE_DRAGGED, 100, 100);
      assertEquals(Color.RED, pixel(100, 100));
      // A press, release and click with no drag leave the pixel white, so only drags paint.
      mouse(MouseEvent.MOUSE_PRESSED, 200, 200);
      mouse(MouseEvent.MOUSE_RELEASED, 200, 200);
      mouse(MouseEvent.MOUSE_CLICKED, 200, 200);
      assertEquals(Color.WHITE, pixel(200, 200));
      // The third press moves to answering, after which drags no longer paint.
      press("next");
      mouse(MOUSE_DRAGGED, 300, 300);
      assertEquals(Color.WHITE, pixel(300, 300));
    });
  }

  @Test
  void clearWipesTheCanvasOnlyBeforeAnswering() throws Throwable {
    play(() -> {
      choose("easy");
      press("next");
      press("next");
      mouse(MOUSE_DRAGGED, 100, 100);
      press("clear");
      assertEquals(Color.WHITE, pixel(100, 100));
      mouse(MOUSE_DRAGGED, 100, 100);
      press("next");
      // While answering, clear is ignored and the stroke stays black, the colour used when none
      // was chosen.
      press("clear");
      assertEquals(Color.BLACK, pixel(100, 100));
    });
  }

  @Test
  void rightAnswerEndsARoundAtEachDifficulty() throws Throwable {
    play(() -> {
      press("next");
      // With no difficulty set, next shows a red warning instead of starting a round.
      assertEquals("難易度が設定されてないよ！チェックしてみて！", message());
      assertEquals(Color.RED, label(0).getTextFill());
      // Each row holds the menu id, the expected label, the topic, and an accepted answer whose
      // text differs from the topic.
      String[][] rounds = {{"easy", "Easy", "みかん", "ミカン"}, {"normal", "Normal", "イルカ", "海豚"},
          {"hard", "Hard", "空港", "くうこう"}};
      for (String[] r : rounds) {
        choose(r[0]);
        press("next");
        assertTrue(message().startsWith("それではゲームスタートだよ！"));
        mouse(MOUSE_DRAGGED, 100, 100);
        press("next");
        assertEquals(r[2], label(4).getText());
        assertEquals(Color.WHITE, pixel(100, 100));
        // Text typed while drawing is discarded by the next press.
        answer().setText("下書き");
        press("next");
        assertEquals("？？？", label(4).getText());
        assertEquals("", answer().getText());
        guess("りんご");
        assertTrue(message().contains("あと２回"));
        guess(r[3]);
        assertTrue(message().startsWith("正解だよ！！"));
        assertEquals(r[2], label(4).getText());
        press("next");
        assertEquals(r[1], label(2).getText());
      }
    });
  }

  @Test
  void wrongAnswersUseUpThreeChancesThenTheNextRoundKeepsTheDifficulty() throws Throwable {
    play(() -> {
      choose("easy");
      press("next");
      press("next");
      mouse(MOUSE_DRAGGED, 100, 100);
      press("next");
      // An empty answer gets a prompt but uses no chance: the first wrong guess still leaves two.
      guess("");
      assertTrue(message().startsWith("答えが入力されてないみたいだよ！"));
      guess("りんご");
      assertTrue(message().contains("あと２回"));
      guess("りんご");
      assertTrue(message().contains("あと１回"));
      guess("りんご");
      assertTrue(message().startsWith("残念…"));
      assertEquals("みかん", label(4).getText());
      press("next");
      assertTrue(message().startsWith("お絵描きゲームへようこそ！！"));
      assertEquals("", label(4).getText());
      assertEquals("", answer().getText());
      assertEquals("Easy", label(2).getText());
      assertEquals(Color.WHITE, pixel(100, 100));
      // Without choosing again, two presses start an Easy round that shows the same topic as
      // before.
      press("next");
      press("next");
      assertEquals("みかん", label(4).getText());
    });
  }
}
