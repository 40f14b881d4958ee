/*
 * Runs a JavaFX drawing-and-guessing game in which one player draws an assigned subject on a
 * canvas and another types a guess into a text field. `start` builds the window and attaches four
 * handler classes. All of them share the outer fields, chiefly the selected difficulty id and the
 * integer game state. The Next button's handler moves that state through the fixed sequence 0 to 4
 * and back to 0. The canvas, Clear button and difficulty menu check that state to decide whether
 * to act.
 */
import javafx.application.Application;
import javafx.collections.ObservableList;
import javafx.event.ActionEvent;
import javafx.event.EventHandler;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.Scene;
import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;
import javafx.scene.control.Button;
import javafx.scene.control.Label;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.RadioButton;
import javafx.scene.control.TextField;
import javafx.scene.control.ToggleGroup;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Background;
import javafx.scene.layout.BackgroundFill;
import javafx.scene.layout.BorderPane;
import javafx.scene.layout.GridPane;
import javafx.scene.layout.HBox;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Color;
import javafx.scene.text.Font;
import javafx.stage.Stage;

public class kadai extends Application {
  private Label lb;	//メッセージ出力用ラベル
  private Label dl1,dl2;
  private Label tl1,tl2;
  private Canvas cv;	//お絵描き用キャンバス
  private TextField tf;
  private double mx,my;	//マウス座標
  private Color clr=Color.BLACK;	//線の色
  /**
   * `mid` holds the id of the chosen difficulty menu item, and stays null until one is picked.
   * `tid` holds the guess read from the text field when an answer is submitted.
   */
  private String mid,tid;
  /**
   * Set to true when a round leaves state 0 and to false when it returns there. While it is true,
   * difficulty menu selections are ignored.
   */
  private boolean Game_playnow=false;	//ゲーム途中か
  /**
   * Becomes true once any submitted guess matches. It is only reset on the 4-to-0 transition, so
   * it holds its value until the round ends.
   */
  private boolean Judge=false;
  /**
   * State 0 is choosing the difficulty, 1 is waiting for the guesser to look away, 2 is drawing, 3
   * is answering, and 4 is showing the result. Drawing and clearing are allowed only while the
   * state is 2 or lower.
   */
  private int Current_state=0;	//ゲームの現在の状態
  /**
   * Counts down on wrong guesses. Starting from 3, the third wrong guess ends the round.
   */
  private int Chance=3;	//チャンス
  
  public void start(Stage stage) throws Exception {
    //トップレベルコンテナ生成・設定
    MenuBar mb = new MenuBar();
    mb.setBackground(new Background(new BackgroundFill(Color.LIGHTGRAY,null,null)));
    Menu md =new Menu("難易度");
    MenuItem mi1 =new MenuItem("Easy");
    MenuItem mi2 =new MenuItem("Normal");
    MenuItem mi3 =new MenuItem("Hard");
    mi1.setId("easy");
    mi2.setId("normal");
    mi3.setId("hard");
    mb.getMenus().add(md);
    ObservableList<MenuItem> ml =md.getItems();
    ml.add(mi1);
    ml.add(mi2);
    ml.add(mi3);
    
    Font fn=new Font(18);
    
    //各種コンポーネント生成・設定
    lb=new Label("お絵描きゲームへようこそ！！\nメニューの所から難易度を選んで「次へ」ボタンを押してゲームスタート！！");
    dl1=new Label(" 難易度：");
    dl2=new Label("");
    tl1=new Label("お題：");
    tl2=new Label("");
    lb.setTextFill(Color.BLUE);
    dl1.setTextFill(Color.BLUE);
    tl1.setTextFill(Color.BLUE);
    dl2.setTextFill(Color.BLUE);
    tl2.setTextFill(Color.BLUE);
    lb.setFont(fn);
    dl1.setFont(fn);
    tl1.setFont(fn);
    dl2.setFont(fn);
    tl2.setFont(fn);
    lb.setPrefSize(750, 60);
    dl1.setPrefSize(80, 60);
    tl1.setPrefSize(60, 60);
    dl2.setPrefSize(100, 60);
    tl2.setPrefSize(170, 60);
    
    dl1.setBackground(new Background(new BackgroundFill(Color.YELLOW,null,null)));
    tl1.setBackground(new Background(new BackgroundFill(Color.YELLOW,null,null)));
    dl2.setBackground(new Background(new BackgroundFill(Color.YELLOW,null,null)));
    tl2.setBackground(new Background(new BackgroundFill(Color.YELLOW,null,null)));
    
    // The canvas is painted white up front, so white-coloured strokes blend into the background.
    // `clearCanvas` restores the same white.
    cv = new Canvas(900, 620);
    GraphicsContext gc =cv.getGraphicsContext2D();
    gc.setFill(Color.WHITE);
    gc.fillRect(0, 0, cv.getWidth(), cv.getHeight());    
    
    // The ten colour buttons show only an image; each one's id is what the radio handler maps to a
    // drawing colour.
    RadioButton[] colorbt =new RadioButton[10];
    for(int i=0;i<=9;i++){
      colorbt[i] = new RadioButton("");
    }
    colorbt[0].setGraphic(new ImageView("RED.jpg"));
    colorbt[1].setGraphic(new ImageView("ORANGE.jpg"));
    colorbt[2].setGraphic(new ImageView("YELLOW.jpg"));
    colorbt[3].setGraphic(new ImageView("YELLOWGREEN.jpg"));
    colorbt[4].setGraphic(new ImageView("GREEN.jpg"));
    colorbt[5].setGraphic(new ImageView("AQUA.jpg"));
    colorbt[6].setGraphic(new ImageView("BLUE.jpg"));
    colorbt[7].setGraphic(new ImageView("PURPLE.jpg"));
    colorbt[8].setGraphic(new ImageView("WHITE.jpg"));
    colorbt[9].setGraphic(new ImageView("BLACK.jpg"));

    colorbt[0].setId("red");
    colorbt[1].setId("orange");
    colorbt[2].setId("yellow");
    colorbt[3].setId("yellowgreen");
    colorbt[4].setId("green");
    colorbt[5].setId("aqua");
    colorbt[6].setId("blue");
    colorbt[7].setId("purple");
    colorbt[8].setId("white");
    colorbt[9].setId("black");
    
    // Putting every colour button in one toggle group keeps exactly one of them selected after a
    // click. The first click is needed before the colour differs from the default black.
    ToggleGroup tggrp = new ToggleGroup();
    for(int i=0;i<=9;i++){
     colorbt[i].setToggleGroup(tggrp);
    }
    
    tf=new TextField();
    tf.setPromptText("答えはここに入力してね！");
    
    Button clearbt = new Button("クリア");
    Button nextbt = new Button("次へ");
    nextbt.setGraphic(new ImageView("click.png"));
    clearbt.setId("clear");
    nextbt.setId("next");
    
    clearbt.setTextFill(Color.BLUE);
    nextbt.setTextFill(Color.BLUE);
    clearbt.setFont(fn);
    nextbt.setFont(fn);
    
    //イベントハンドラ生成
    MenuEventHandler meh = new MenuEventHandler();
    // The handler is registered on the menu, not on each item. The event target is cast to
    // `MenuItem` to read which item was chosen.
    md.addEventHandler(ActionEvent.ANY,meh);
    CanvasEventHandler ceh = new CanvasEventHandler();
    cv.addEventHandler(MouseEvent.ANY,ceh);
    R_ButtonEventHandler rbeh = new R_ButtonEventHandler();
    for(int i=0;i<10;i++){
      colorbt[i].addEventHandler(ActionEvent.ANY,rbeh);
    }
    ButtonEventHandler beh = new ButtonEventHandler();
    clearbt.addEventHandler(ActionEvent.ANY,beh);
    nextbt.addEventHandler(ActionEvent.ANY,beh);
    
    //間接コンテナ生成・設定・関連づけ    
    HBox hb1 = new HBox();
    ObservableList<Node> on = hb1.getChildren();
    on.add(lb);
    on.add(dl1);
    on.add(dl2);
    on.add(tl1);
    on.add(tl2);

    
    // The grid lays the colour buttons out in two columns of five: indices 0–4 in column 0 and 5–9
    // in column 1, each running top to bottom.
    GridPane gp =new GridPane();
    gp.add(colorbt[0],0,0);
    gp.add(colorbt[1],0,1);
    gp.add(colorbt[2],0,2);
    gp.add(colorbt[3],0,3);
    gp.add(colorbt[4],0,4);
    gp.add(colorbt[5],1,0);
    gp.add(colorbt[6],1,1);
    gp.add(colorbt[7],1,2);
    gp.add(colorbt[8],1,3);
    gp.add(colorbt[9],1,4);
    gp.setHgap(40);
    gp.setVgap(40);
    
    HBox hb2 = new HBox();
    ObservableList<Node> on0 = hb2.getChildren();
    on0.add(clearbt);
    on0.add(nextbt);
    hb2.setSpacing(10);
    
    VBox vb2=new VBox();
    ObservableList<Node> on1=vb2.getChildren();
    on1.add(gp);
    on1.add(tf);
    on1.add(hb2);
    vb2.setSpacing(30);
    
    HBox hb3 = new HBox();
    ObservableList<Node> on2 = hb3.getChildren();
    on2.add(cv);
    on2.add(vb2);
    hb3.setSpacing(25);
    
    //トップレベルコンテナに全コンポーネントを関連づけ
    VBox vb = new VBox();
    ObservableList<Node> on3=vb.getChildren();
    on3.add(hb1);
    on3.add(hb3);
    vb.setPadding(new Insets(10));
    vb.setSpacing(10);
    
    BorderPane bp = new BorderPane();
    bp.setTop(mb);
    bp.setCenter(vb);
    bp.setBackground(null);
    
    //シーンにコンテナを関連づけ
    Scene scene = new Scene(bp);
    scene.setFill(Color.PALEGREEN);
    
    //ステージにシーンを関連づけ
    stage.setScene(scene);
    stage.setTitle("お絵描きゲーム");
    stage.setX(100);
    stage.setY(100);
    stage.setWidth(1200);
    stage.setHeight(800);
    stage.show();
  }
  
  /**
   * Stamps a filled 10-pixel circle centred on the last mouse position stored in `mx`/`my`, using
   * the current colour `clr`. A drag stroke is built from one circle per drag event.
   */
  private void drawCanvas(){
    GraphicsContext gc = cv.getGraphicsContext2D();
    gc.setFill(clr);
    gc.fillOval(mx-5, my-5, 10, 10);
  }
  
  /**
   * Covers the whole canvas with white, which wipes every stroke. It is used by the Clear button,
   * when drawing starts, and on the reset to state 0.
   */
  private void clearCanvas(){
      GraphicsContext gc = cv.getGraphicsContext2D();
      gc.setFill(Color.WHITE);
      gc.fillRect(0, 0, cv.getWidth(), cv.getHeight());
  }
  
  /**
   * Updates the difficulty label from the chosen item's id. The same id is kept in `mid` for the
   * Next handler, which later uses it to pick the subject and check the answer.
   */
  private class MenuEventHandler implements EventHandler<ActionEvent>{
    public void handle(ActionEvent ev){
      if(!Game_playnow){
        MenuItem mi=(MenuItem)ev.getTarget();
        mid=mi.getId();
        if(mid.equals("easy")) dl2.setText("Easy");
        if(mid.equals("normal")) dl2.setText("Normal");
        if(mid.equals("hard")) dl2.setText("Hard");
      }
    }
  }
  
  private class CanvasEventHandler implements EventHandler<MouseEvent>{
    public void handle(MouseEvent me){
      // Only drag events draw; presses, releases and moves are ignored. A single click therefore
      // leaves no mark.
      if(me.getEventType() == MouseEvent.MOUSE_DRAGGED){
        if(Current_state<=2){
          mx=me.getX();
          my=me.getY();
          drawCanvas();
        }
      }
    }
  }
  
  /**
   * Maps the clicked button's id to the stroke colour. Because white matches the background, it
   * effectively works as an eraser.
   */
  private class R_ButtonEventHandler implements EventHandler<ActionEvent>{
    public void handle(ActionEvent ev){
      RadioButton rb = (RadioButton)ev.getTarget();
      String id = rb.getId();
      if(id.equals("red")) clr=Color.RED;
      if(id.equals("orange")) clr=Color.ORANGE;
      if(id.equals("yellow")) clr=Color.YELLOW;
      if(id.equals("yellowgreen")) clr=Color.LIME;
      if(id.equals("green")) clr=Color.GREEN;
      if(id.equals("aqua")) clr=Color.AQUA;
      if(id.equals("blue")) clr=Color.BLUE;
      if(id.equals("purple")) clr=Color.PURPLE;
      if(id.equals("white")) clr=Color.WHITE;
      if(id.equals("black")) clr=Color.BLACK;
    }
  }
  
  private class ButtonEventHandler implements EventHandler<ActionEvent>{
    public void handle(ActionEvent ev){
      Button bt = (Button)ev.getTarget();
      String id = bt.getId();
      // Clearing is blocked in states 3 and 4, so the finished drawing stays visible while the
      // guesser answers and during the result.
      if(id.equals("clear")){
        if(Current_state<=2){
          clearCanvas();
        }
      }
          
      if(id.equals("next")){
        // Each Next click advances exactly one step according to the current state. State 3 is the
        // exception: it stays put on an empty answer or a wrong guess that still has chances left.
        switch(Current_state){
          case 0:
            // A round can only start after a difficulty has been picked. Otherwise the state stays
            // at 0 and a red warning is shown.
            if(mid!=null){
              Game_playnow=true;
              Current_state=1;
              lb.setText("それではゲームスタートだよ！解答者は画面が見えないようにしてね！\n準備ができたら次へボタンを押してね！");
              lb.setTextFill(Color.BLUE);
            }
            else{
              lb.setText("難易度が設定されてないよ！チェックしてみて！");
              lb.setTextFill(Color.RED);
            }
            break;
          // Moving into drawing clears anything sketched during states 0 and 1. The subject for
          // the chosen difficulty is then revealed to the drawer.
          case 1:
            Current_state=2;
            clearCanvas();
            lb.setText("お題の絵を描いてね！出来上がったら次へボタンを押してね！");
            if(mid.equals("easy")) tl2.setText("みかん");
            if(mid.equals("normal")) tl2.setText("イルカ");
            if(mid.equals("hard")) tl2.setText("空港");
            break;
          // Hides the subject behind question marks and empties the text field before handing over
          // to the guesser. Drawing is now disabled.
          case 2:
            Current_state=3;
            lb.setText("それでは解答者は、絵を見てお題が何か考えて、\n"
                    +"右下のテキストフィールドに記入して次へボタンを押してね！(空白を入力しないように気を付けてね！)");
            tl2.setText("？？？");
            tf.setText("");
            break;
          case 3:
            // An empty string is rejected without using up a chance. A string made only of spaces
            // is not empty and counts as a guess.
            tid=tf.getText();
            if(tid.equals("")){
              lb.setText("答えが入力されてないみたいだよ！答えを入力して次へボタンを押してね！！");
              lb.setTextFill(Color.RED);
            }
            else{
              // Only the three spellings listed for the current difficulty are accepted. For Easy
              // these are hiragana, katakana and kanji forms of the subject, and they must match
              // exactly.
              if(mid.equals("easy")&&(tid.equals("みかん")||tid.equals("ミカン")||tid.equals("蜜柑"))) Judge=true;
              if(mid.equals("normal")&&(tid.equals("いるか")||tid.equals("イルカ")||tid.equals("海豚"))) Judge=true;
              if(mid.equals("hard")&&(tid.equals("くうこう")||tid.equals("クウコウ")||tid.equals("空港"))) Judge=true;
              // A correct guess moves straight to the result state and reveals the subject,
              // however many chances remain.
              if(Judge==true){
                Current_state=4;
                lb.setText("正解だよ！！やったね！！次へボタンを押すとゲームを終了するよ！");
                lb.setTextFill(Color.RED);
                if(mid.equals("easy")) tl2.setText("みかん");
                if(mid.equals("normal")) tl2.setText("イルカ");
                if(mid.equals("hard")) tl2.setText("空港");
              }
              else{
                // Example: three wrong guesses in a row take `Chance` from 3 to 2, then from 2 to
                // 1, and the third wrong guess hits case 1. Case 1 does not decrement; it ends the
                // round and reveals the subject.
                switch(Chance){
                  case 3:
                    lb.setText("どうやら違うみたいだよ！あと２回答えられるよ！頑張ってお題を見抜いて！");
                    lb.setTextFill(Color.BLUE);
                    Chance--;
                    break;
                  case 2:
                    lb.setText("どうやら違うみたいだよ！あと１回答えられるよ！頑張ってお題を見抜いて！");
                    lb.setTextFill(Color.BLUE);
                    Chance--;
                    break;
                  case 1:
                    Current_state=4;
                    lb.setText("残念…　正解は右に出ているお題だったよ！次へボタンを押すとゲームを終了するよ！");
                    lb.setTextFill(Color.BLUE);
                    if(mid.equals("easy")) tl2.setText("みかん");
                    if(mid.equals("normal")) tl2.setText("イルカ");
                    if(mid.equals("hard")) tl2.setText("空港");
                    break;
                }
              }
            }
                    
            break;
          // Resets every per-round field back to its start value but keeps `mid`. The next round
          // therefore reuses the same difficulty, and the label is rewritten from it, unless the
          // menu is used again while back in state 0.
          case 4:
            Current_state=0;
            Game_playnow=false;
            Judge=false;
            Chance=3;
            clearCanvas();
            lb.setText("お絵描きゲームへようこそ！！\nメニューの所から難易度を選んで「次へ」ボタンを押してゲームスタート！！");
            lb.setTextFill(Color.BLUE);
            if(mid.equals("easy")) dl2.setText("Easy");
	    if(mid.equals("normal")) dl2.setText("Normal");
  	    if(mid.equals("hard")) dl2.setText("Hard");
            tl2.setText("");
            tf.setText("");
            break;
        }
      }
    }
  }
  
  public static void main(String[] args) {
    launch(args);
  }
}
