/*
 * Computes seat allocation by the d'Hondt method and shows it in a Swing applet or frame. init
 * picks the vote data from param0 (0 and 1 built-in, 2 from dialogs, anything else from a data
 * file) and builds a slider row plus a label grid. The combo box, the sliders and the reset button
 * only change teiin or tokuhyou and call repaint. paint then runs decideGiseki, which fills the
 * shared shou, flag and giseki arrays, and writes them into the grid. init must therefore finish
 * before the first paint.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.DecimalFormat;

import javax.swing.BorderFactory;
import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

// DHondt.java : ドント(d'Hondt)方式による当選者決定（各種選挙）

public class DHondt extends JApplet {
  /**
   * appletMode stays 1 unless main sets it to 0 before constructing, so only a browser start reads
   * param0 from getParameter.
   */
  static String version = "[Ver 1.3]";
  static int appletMode = 1, param0 = 0;
  Container cont;

  /**
   * NMAX bounds the party columns and SMAX the divisor rows; every per-party and per-row array
   * below is sized from them.
   */
  int NMAX = 12, SMAX = 56;

  JPanel panel = new JPanel(), panel1 = new JPanel(), panel1a = new JPanel(), panel1b = new JPanel();
  JLabel lab1 = new JLabel("定　員　", SwingConstants.RIGHT);
  Object[] item1;
  JComboBox cb1;
  JButton btn1 = new JButton("初期状態に戻す");

  JLabel[] labR;
  JSlider[] sl1 = new JSlider[NMAX];

  JPanel panel2 = new JPanel();
  JLabel[] labC = new JLabel[SMAX + 5];
  JLabel[][] lab2 = new JLabel[SMAX + 5][NMAX + 1];

  /**
   * n is the number of parties with data and sliders, while n1 is the number of grid columns,
   * which can exceed n. nshou is the count of divisor rows, total the vote sum, and maxS both the
   * slider maximum and the vote cap.
   */
  int n = 5, n1 = n, teiin = 11, nshou = 16, total, maxS = 20000;
  int[] tokuhyou = { 17042, 13884, 5555, 2447, 2082, 0, 0, 0, 0, 0, 0, 0 };
  int[] tokuhyou1 = { 18450, 14071, 7943, 7639, 3563, 2242, 1232, 1172, 1000, 493, 414, 229 };
  double[] tokuritu = new double[NMAX];
  int[] giseki = new int[NMAX];
  /**
   * shou[i][j] is party j's votes divided by i+1 in integer arithmetic. flag[i][j] is the order
   * (1..teiin) in which that quotient won a seat, or 0.
   */
  int[][] shou = new int[SMAX][NMAX], flag = new int[SMAX][NMAX];
  /**
   * Snapshot of the start-up state that the reset button restores.
   */
  int n0, n10, teiin0, toku0[] = new int[NMAX];

  Color col1 = new Color(0xFFCCCC), col2 = new Color(0x00FF00), col3 = new Color(0xEEEEEE);

  DecimalFormat df3 = new DecimalFormat("0.000 ");

  Border border2 = BorderFactory.createLineBorder(Color.ORANGE, 2);

  public static void main(String[] args) { // main()からの起動
    appletMode = 0;
    // A non-numeric first argument makes parseInt throw before any window appears.
    if (args.length > 0)
      param0 = Integer.parseInt(args[0]);
    JFrame frame = new JFrame("DHondt  : ドント（d'Hondt）方式による当選者決定　" + version);
    frame.getContentPane().add(new DHondt("Win"));
    if (param0 == 0)
      frame.setSize(750, 500);
    else
      frame.setSize(1000, 750);
    frame.setVisible(true);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  public DHondt() { // HTMLからの起動
  }

  public DHondt(String msg) { // main()からの起動
    // No browser calls init on this path, so the constructor does.
    init();
  }

  public void init() {
    if (appletMode == 1) { // applet の場合
      // A missing param0 parameter makes parseInt throw a NumberFormatException.
      param0 = Integer.parseInt(getParameter("param0")); // 選挙の種別
      System.out.println("param0=" + param0);
    }
    if (param0 == 0) {
      labR = new JLabel[] { new JLabel("政党　", SwingConstants.RIGHT), new JLabel("A党　", SwingConstants.CENTER),
          new JLabel("B党　", SwingConstants.CENTER),
          new JLabel("C党　", SwingConstants.CENTER), new JLabel("D党　", SwingConstants.CENTER), new JLabel("E党　",
          SwingConstants.CENTER) };
      item1 = new Object[] { "1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12", "13", "14", "15" };
      cb1 = new JComboBox<Object>(item1);
      cb1.setSelectedItem("11");
    } else if (param0 == 1) { // 参議院比例区
      labR = new JLabel[] { new JLabel("政党　", SwingConstants.RIGHT), new JLabel("民主党　", SwingConstants.CENTER),
          new JLabel("自民党　", SwingConstants.CENTER), new JLabel("みんなの党　", SwingConstants.CENTER), new JLabel("公明党　",
          SwingConstants.CENTER),
          new JLabel("共産党　", SwingConstants.CENTER), new JLabel("社民党　", SwingConstants.CENTER), new JLabel("たちあがれ日本　",
          SwingConstants.CENTER), new JLabel("新党改革　", SwingConstants.CENTER),
          new JLabel("国民新党　", SwingConstants.CENTER), new JLabel("日本創新党　", SwingConstants.CENTER), new JLabel("女性党　",
          SwingConstants.CENTER), new JLabel("幸福実現党　", SwingConstants.CENTER) };
      item1 = new Object[] { "41", "42", "43", "44", "45", "46", "47", "48", "49", "50", "51", "52", "53", "54", "55" };
      cb1 = new JComboBox<Object>(item1);
      cb1.setSelectedItem("48");
      // Twelve parties fill every NMAX column, and 56 rows use all SMAX rows.
      n1 = n = 12;
      teiin = 48;
      nshou = 56;
      maxS = 30000;
      for (int i = 0; i < NMAX; i++)
        tokuhyou[i] = tokuhyou1[i];
    } else if (param0 == 2) { // ダイアログから入力
      try {
        // Cancelling a dialog returns null, so parseInt throws and the catch ends the program; an
        // out-of-range number falls back to 2 instead.
        String msg = JOptionPane.showInputDialog(this, "定員？（1 ～ 48）");
        teiin = Integer.parseInt(msg);
        if (teiin < 1 || teiin > 48)
          teiin = 2;
        msg = JOptionPane.showInputDialog(this, "政党数？（2 ～ 12）");
        n = Integer.parseInt(msg);
        if (n < 2 || n > NMAX)
          n = 2;
        // The grid keeps all NMAX party columns; columns past n get blank labels.
        n1 = NMAX;
        labR = new JLabel[n1 + 1];
        labR[0] = new JLabel("政党　", SwingConstants.RIGHT);
        for (int i = 0; i < n; i++) {
          msg = JOptionPane.showInputDialog(this, (i + 1) + " / " + n + "　：　政党名, 得票数？（得票数は0 ～ 20000）");
          // Without a comma indexOf gives -1 and substring throws, which also lands in the catch.
          // The votes are then clamped to 0..maxS.
          int kan = msg.indexOf(",");
          labR[i + 1] = new JLabel(msg.substring(0, kan), SwingConstants.CENTER);
          tokuhyou[i] = Integer.parseInt(msg.substring(kan + 1).trim());
          if (tokuhyou[i] < 0)
            tokuhyou[i] = 0;
          if (tokuhyou[i] > maxS)
            tokuhyou[i] = maxS;
        }
        for (int i = n; i < n1; i++)
          labR[i + 1] = new JLabel("");
        // The combo box offers 1 through teiin+6, so teiin 10 gives choices 1 to 16.
        item1 = new Object[teiin + 6];
        for (int i = 0; i < teiin + 6; i++)
          item1[i] = "" + (i + 1);
        cb1 = new JComboBox<Object>(item1);
        cb1.setSelectedItem("" + teiin);
        // Rows of divisors must exceed the largest 定員 in the combo box (teiin+6) so that a party
        // winning every seat still has a row. They are capped at SMAX, the rows that shou and flag
        // have.
        nshou = Math.min(teiin + 8, SMAX);
      } catch (Exception e) {
        Toolkit.getDefaultToolkit().beep();
        JOptionPane.showMessageDialog(this, "input error", "message", JOptionPane.PLAIN_MESSAGE);
        System.exit(1);
      }
    } else {
      fileIn();
    }
    n0 = n;
    n10 = n1;
    teiin0 = teiin;
    for (int i = 0; i < n; i++)
      toku0[i] = tokuhyou[i];

    for (int i = 0; i < labR.length; i++) {
      labR[i].setOpaque(true);
      labR[i].setBackground(col1);
    }
    labC[0] = new JLabel("得票　", SwingConstants.RIGHT);
    labC[1] = new JLabel("得票数　", SwingConstants.RIGHT);
    labC[2] = new JLabel("得票率(%)　", SwingConstants.RIGHT);
    labC[3] = new JLabel("定員x得票率　", SwingConstants.RIGHT);
    labC[4] = new JLabel("議席数　", SwingConstants.RIGHT);
    // labC[5..nshou+4] label the divisors 1..nshou; labC has SMAX+5 entries, so nshou up to SMAX
    // fits.
    for (int i = 1; i <= nshou; i++)
      labC[4 + i] = new JLabel("÷　 " + i + "　", SwingConstants.RIGHT);
    for (int i = 0; i < nshou + 5; i++) {
      labC[i].setOpaque(true);
      labC[i].setBackground(col1);
    }

    ActionListener listener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Calling setValue on a slider also fires listener1, which stores the value and repaints a
        // second time.
        n = n0;
        n1 = n10;
        teiin = teiin0;
        cb1.setSelectedItem("" + teiin);
        for (int i = 0; i < n; i++) {
          tokuhyou[i] = toku0[i];
          sl1[i].setValue(toku0[i]);
        }
        repaint();
      }
    };
    ItemListener listener2 = new ItemListener() {
      public void itemStateChanged(ItemEvent e) {
        // A combo-box change fires a DESELECTED event for the old item as well; ignoring it leaves
        // one parse per change.
        if (e.getStateChange() == ItemEvent.DESELECTED)
          return;
        if (e.getSource() == cb1) {
          // Every item is a decimal string, so the cast and parse always succeed.
          teiin = Integer.parseInt((String) cb1.getSelectedItem());
          repaint(); // 再描画
        }
      }
    };
    ChangeListener listener1 = new ChangeListener() {
      public void stateChanged(ChangeEvent e) {
        Object src = e.getSource();
        // Only the first n sliders exist, so the loop stops at n.
        for (int i = 0; i < n; i++)
          if (src == sl1[i]) {
            tokuhyou[i] = sl1[i].getValue(); // スライド値取得
            repaint(); // 再描画
          }
      }
    };

    cont = getContentPane();
    cont.setLayout(new BorderLayout());
    panel1.setLayout(new BorderLayout());
    panel1a.setLayout(new GridLayout(1, 3));

    panel1a.add(lab1);
    lab1.setOpaque(true);
    lab1.setBackground(col1);

    panel1a.add(cb1);
    panel1a.add(btn1);
    cb1.addItemListener(listener2);
    btn1.addActionListener(listener);
    panel1a.setBorder(border2);
    panel1.add(panel1a, BorderLayout.NORTH);

    // The top grid has two rows: the names, then a "得票" label and the sliders, with blank labels
    // filling columns n..n1-1.
    panel1b.setLayout(new GridLayout(2, n1 + 1));
    for (int i = 0; i < n; i++) {
      if (param0 == 0) {
        sl1[i] = new JSlider(SwingConstants.HORIZONTAL, 0, 20000, tokuhyou[i]);
        sl1[i].setMajorTickSpacing(10000);
        sl1[i].setMinorTickSpacing(2000);
      } else {
        sl1[i] = new JSlider(SwingConstants.HORIZONTAL, 0, maxS, tokuhyou[i]);
        sl1[i].setMinorTickSpacing(2000);
      }
      sl1[i].setPaintLabels(true);
      sl1[i].setPaintTicks(true);
      sl1[i].setBackground(Color.WHITE);
      sl1[i].addChangeListener(listener1);
    }
    for (int i = 0; i < n1 + 1; i++) {
      panel1b.add(labR[i]);
      setBF2(labR[i]);
    }
    panel1b.add(labC[0]);
    setBF2(labC[0]);
    for (int i = 0; i < n1; i++) {
      if (i < n) {
        panel1b.add(sl1[i]);
      } else {
        panel1b.add(new JLabel());
      }
    }
    panel1b.setBorder(border2);
    panel1.add(panel1b, BorderLayout.CENTER);
    cont.add(panel1, BorderLayout.NORTH);

    // With a fixed row count GridLayout derives the column count from the cells added, n1+1 per
    // row, so n+1 here does not limit it.
    panel2.setLayout(new GridLayout(nshou + 4, n + 1));
    for (int i = 1; i < nshou + 5; i++) {
      panel2.add(labC[i]);
      setBF2(labC[i]);
      for (int j = 0; j < n1; j++) {
        // lab2 row 0 holds votes, row 1 share, row 2 teiin times share, row 3 seats, and row 3+i
        // the quotients for divisor i; the first four rows get the header color.
        lab2[i - 1][j] = new JLabel("", SwingConstants.RIGHT);
        lab2[i - 1][j].setOpaque(true);
        if (i < 5)
          lab2[i - 1][j].setBackground(col1);
        panel2.add(lab2[i - 1][j]);
        setBF1(lab2[i - 1][j]);
      }
    }
    cont.add(panel2, BorderLayout.CENTER);

    setToolTipText();
    repaint();
  }

  /**
   * Each seat goes to the largest unused quotient. The strict ">" keeps the first one found, so
   * ties go to the smaller divisor, then the lower party index. A party's quotients never rise
   * with the divisor, so it wins its rows in order and ix+1 is its seat count.
   */
  public void decideGiseki() {
    for (int i = 0; i < n; i++)
      giseki[i] = 0;
    for (int i = 0; i < nshou; i++)
      for (int j = 0; j < n; j++) {
        shou[i][j] = tokuhyou[j] / (i + 1);
        flag[i][j] = 0;
      }
    // With zero total votes the method returns with all seats and flags at 0.
    total = 0;
    for (int i = 0; i < n; i++)
      total += tokuhyou[i];
    if (total == 0)
      return;

    // Defaults 17042/13884/5555/2447/2082 and 11 seats give A 17042, B 13884, A 8521, B 6942, A
    // 5680, C 5555, B 4628, A 4260, B 3471, A 3408, then A 2840, which beats C 2777. That is A 6,
    // B 4, C 1.
    for (int x = 0; x < teiin; x++) {
      int ma = 0, ix = 0, iy = 0;
      for (int i = 0; i < nshou; i++)
        for (int j = 0; j < n; j++) {
          if (flag[i][j] == 0 && shou[i][j] > ma) {
            ma = shou[i][j];
            ix = i;
            iy = j;
          }
        }
      // Once no positive quotient is left (too few votes), the remaining seats stay unfilled.
      if (ma == 0)
        break;
      flag[ix][iy] = x + 1;
      giseki[iy] = ix + 1;
    }
  }

  /**
   * The file holds one ignored first line, then 定員, the party count and the maximum vote, then one
   * "name,votes" line per party. On any error the stack trace is printed and, as with the dialog
   * input, "input error" is shown and the program ends.
   */
  public void fileIn() { // from file
    try {
      // param0 3, for example, reads "data/3.dat", from the working directory as an application
      // and from the code base as an applet.
      String fn = "data/" + param0 + ".dat";
      BufferedReader r;
      if (appletMode == 0) { // application
        System.out.println("fn : " + fn);
        r = new BufferedReader(new FileReader(fn));
      } else { // applet
        URL url = new URL(getCodeBase(), fn);
        r = new BufferedReader(new InputStreamReader(url.openStream()));
      }
      String msg = r.readLine();
      teiin = Integer.parseInt(r.readLine());
      // n and n1 are equal here, so the blank-column loop below does nothing; a party count over
      // NMAX overruns tokuhyou and ends in the catch.
      n = n1 = Integer.parseInt(r.readLine());
      maxS = Integer.parseInt(r.readLine());
      labR = new JLabel[n1 + 1];
      labR[0] = new JLabel("政党　", SwingConstants.RIGHT);
      for (int i = 0; i < n; i++) {
        msg = r.readLine();
        int kan = msg.indexOf(",");
        labR[i + 1] = new JLabel(msg.substring(0, kan), SwingConstants.CENTER);
        tokuhyou[i] = Integer.parseInt(msg.substring(kan + 1).trim());
        if (tokuhyou[i] < 0)
          tokuhyou[i] = 0;
        if (tokuhyou[i] > maxS)
          tokuhyou[i] = maxS;
      }
      for (int i = n; i < n1; i++)
        labR[i + 1] = new JLabel("");
      item1 = new Object[teiin + 6];
      for (int i = 0; i < teiin + 6; i++)
        item1[i] = "" + (i + 1);
      cb1 = new JComboBox<Object>(item1);
      cb1.setSelectedItem("" + teiin);
      nshou = Math.min(teiin + 8, SMAX);
      r.close();
    } catch (Exception e) {
      e.printStackTrace();
      Toolkit.getDefaultToolkit().beep();
      JOptionPane.showMessageDialog(this, "input error", "message", JOptionPane.PLAIN_MESSAGE);
      System.exit(1);
    }
  }

  public void paint(Graphics g) {
    super.paint(g);
    // The seats are recomputed on every repaint, so the table always matches the current sliders
    // and combo box.
    decideGiseki();
    for (int i = 0; i < n; i++)
      lab2[0][i].setText("" + tokuhyou[i]);
    for (int i = 0; i < n; i++) {
      // With the defaults the total is 41010, so A's share is 41.556 % and row 2 shows 11 ×
      // 0.41556 = 4.571 against its 6 won seats.
      if (total > 0)
        tokuritu[i] = tokuhyou[i] * 100.0 / total;
      else
        tokuritu[i] = 0.0;
      lab2[1][i].setText("" + df3.format(tokuritu[i]) + " %");
    }
    for (int i = 0; i < n; i++)
      lab2[2][i].setText("" + df3.format(teiin * tokuritu[i] / 100.0));
    for (int i = 0; i < n; i++)
      lab2[3][i].setText("" + giseki[i]);
    for (int i = 1; i <= nshou; i++)
      for (int j = 0; j < n; j++) {
        // Winning quotients turn green and are prefixed with their seat order; with the defaults
        // A's ÷3 cell reads "( 5 ) 5680".
        if (flag[i - 1][j] == 0) {
          lab2[3 + i][j].setText("" + shou[i - 1][j]);
          lab2[3 + i][j].setBackground(col3);
        } else {
          lab2[3 + i][j].setText("( " + flag[i - 1][j] + " ) " + shou[i - 1][j]);
          lab2[3 + i][j].setBackground(col2);
        }
      }
  }

  /**
   * Styles the grid cells: a thin gray border and blue text.
   */
  public void setBF1(JLabel lab) { // in main-panel
    lab.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
    lab.setForeground(Color.BLUE);
  }

  /**
   * Gives header labels the same border but keeps their default text color.
   */
  public void setBF2(JLabel lab) { // for header labels
    lab.setBorder(BorderFactory.createLineBorder(Color.GRAY, 1));
  }

  public void setToolTipText() {
    cb1.setToolTipText("定員を選択");
  }
}
