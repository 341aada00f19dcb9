/*
 * Runs DHondt as main() does and checks the labels its paint() filled in: start() sets the static
 * appletMode and param0, builds the component and hands it to show(), which puts it in a JFrame
 * and waits for one paint through edt(). The frame field carries that window to close(), which
 * disposes it after every test. Dialog tests first start answer(), a thread that presses OK on
 * each JOptionPane in turn, because start() blocks until those dialogs are answered. Other tests
 * change the combo, sliders or reset button inside edt() and read the recomputed rows.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URL;
import java.security.Permission;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import org.junit.After;
import org.junit.Test;

// DHondtTest.java : 各ジョブを main() と同じ組み立て（JFrame に載せて表示）で動かし、paint() が書いた結果を読む
public class DHondtTest {
  /**
   * Holds the window of the current test so close() can dispose it; stays null in tests that never
   * call show().
   */
  JFrame frame;

  @After
  public void close() throws Exception {
    if (frame != null)
      SwingUtilities.invokeAndWait(frame::dispose);
  }

  /** Starts as main() does: appletMode 0, param0, then new DHondt("Win") shown in a frame. */
  DHondt start(int p) throws Exception {
    DHondt.appletMode = 0;
    DHondt.param0 = p;
    return show(new DHondt("Win"));
  }

  DHondt show(DHondt d) throws Exception {
    frame = new JFrame();
    frame.getContentPane().add(d);
    frame.setSize(1000, 750);
    frame.setVisible(true);
    edt(d::repaint);
    return d;
  }

  /** Runs r on the event thread, then waits for the paint that its repaint() queued. */
  static void edt(Runnable r) throws Exception {
    SwingUtilities.invokeAndWait(r);
    // The event thread runs its queue in order, so this empty task only finishes after the paint
    // request that r's repaint() queued earlier.
    SwingUtilities.invokeAndWait(() -> {
    });
  }

  /** The seats as paint() shows them in the 議席数 row. */
  static int[] seats(DHondt d) {
    int[] s = new int[d.n];
    for (int i = 0; i < d.n; i++)
      s[i] = Integer.parseInt(d.lab2[3][i].getText());
    // Checks that the label text matches the first n entries of giseki, so a stale label is
    // caught.
    assertArrayEquals(Arrays.copyOf(d.giseki, d.n), s);
    return s;
  }

  static String[] names(DHondt d) {
    String[] s = new String[d.n];
    for (int i = 0; i < d.n; i++)
      s[i] = d.labR[i + 1].getText();
    return s;
  }

  @Test
  public void fivePartyExample() throws Exception {
    DHondt d = start(0);
    assertEquals("11", d.cb1.getSelectedItem());
    assertArrayEquals(new int[] { 6, 4, 1, 0, 0 }, seats(d));
    // Row 4 holds the divide-by-1 quotient as "( rank ) value": the first party's 17042 votes come
    // first in the ranking.
    assertEquals("( 1 ) 17042", d.lab2[4][0].getText());
    assertEquals("41.556  %", d.lab2[1][0].getText());
  }

  @Test
  public void teiinComboRecomputesSeats() throws Exception {
    DHondt d = start(0);
    edt(() -> d.cb1.setSelectedItem("5"));
    assertEquals(5, d.teiin);
    assertArrayEquals(new int[] { 3, 2, 0, 0, 0 }, seats(d));
  }

  @Test
  public void sliderChangesVotesAndSeats() throws Exception {
    DHondt d = start(0);
    // 20000 is the top of the slider range (see the clamp test); this fifth party then takes 4 of
    // the 11 seats.
    edt(() -> d.sl1[4].setValue(20000));
    assertEquals("20000", d.lab2[0][4].getText());
    assertArrayEquals(new int[] { 3, 3, 1, 0, 4 }, seats(d));
  }

  @Test
  public void resetButtonRestoresStart() throws Exception {
    DHondt d = start(0);
    // Both changes in one task: with 3 seats and the first party at 0 votes, the seats go to the
    // second and third parties.
    edt(() -> {
      d.cb1.setSelectedItem("3");
      d.sl1[0].setValue(0);
    });
    assertArrayEquals(new int[] { 0, 2, 1, 0, 0 }, seats(d));
    edt(d.btn1::doClick);
    assertEquals(11, d.teiin);
    assertEquals("11", d.cb1.getSelectedItem());
    assertEquals(17042, d.sl1[0].getValue());
    assertEquals("17042", d.lab2[0][0].getText());
    assertArrayEquals(new int[] { 6, 4, 1, 0, 0 }, seats(d));
  }

  @Test
  public void sangiinHireiku() throws Exception {
    DHondt d = start(1);
    assertEquals("民主党　", d.labR[1].getText());
    assertEquals("48", d.cb1.getSelectedItem());
    assertArrayEquals(new int[] { 16, 12, 7, 6, 3, 2, 1, 1, 0, 0, 0, 0 }, seats(d));
  }

  /** Answers the dialogs in turn, as a user would: fills the input field, if any, and presses OK. */
  static Thread answer(String... inputs) {
    // Each input serves one dialog, in order; the thread polls every 20 ms until a dialog is
    // showing, then fills and confirms it on the event thread.
    Thread t = new Thread(() -> {
      try {
        for (String s : inputs) {
          JOptionPane pane;
          while ((pane = showingPane()) == null)
            Thread.sleep(20);
          JOptionPane p = pane;
          SwingUtilities.invokeAndWait(() -> {
            // A message dialog has no text field, so f is null and the input string is ignored.
            JTextField f = (JTextField) find(p, JTextField.class, null);
            if (f != null)
              f.setText(s);
            ((JButton) find(p, JButton.class, UIManager.getString("OptionPane.okButtonText"))).doClick();
          });
        }
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    });
    t.start();
    return t;
  }

  /**
   * Returns null also when a showing dialog holds no JOptionPane, and answer() then keeps polling.
   */
  static JOptionPane showingPane() {
    for (Window w : Window.getWindows())
      if (w instanceof JDialog && w.isShowing())
        return (JOptionPane) find(w, JOptionPane.class, null);
    return null;
  }

  static Component find(Container c, Class<?> type, String text) {
    for (Component x : c.getComponents()) {
      // The cast to JButton only runs when text is given, and callers pass text only with
      // JButton.class; the search is depth-first.
      if (type.isInstance(x) && (text == null || text.equals(((JButton) x).getText())))
        return x;
      if (x instanceof Container) {
        Component y = find((Container) x, type, text);
        if (y != null)
          return y;
      }
    }
    return null;
  }

  /** Dialog input, and the tie rule: Y÷2 and X÷3 are both 3000, the smaller divisor wins first. */
  @Test(timeout = 30000)
  public void dialogInputAndTieToSmallerDivisor() throws Exception {
    // Answers, in order: seat count, party count, then one "name,votes" line per party.
    Thread user = answer("5", "3", "X党,9000", "Y党,6000", "Z党,2000");
    DHondt d = start(2);
    user.join();
    assertEquals(3, d.n);
    assertEquals("5", d.cb1.getSelectedItem());
    assertArrayEquals(new String[] { "X党", "Y党", "Z党" }, names(d));
    assertEquals("6000", d.lab2[0][1].getText());
    assertArrayEquals(new int[] { 3, 2, 0 }, seats(d));
    // Ranking: X 9000÷1 (1), Y 6000÷1 (2), X 9000÷2 = 4500 (3), then the tie at 3000, where Y÷2
    // ranks 4 before X÷3 ranks 5, so the 5 seats go 3 to X and 2 to Y.
    assertEquals("( 4 ) 3000", d.lab2[5][1].getText());
    assertEquals("( 5 ) 3000", d.lab2[6][0].getText());
  }

  @Test(timeout = 30000)
  public void dialogVotesClampedToSliderRange() throws Exception {
    // 25000 is clamped to 20000 and -5 to 0, so X gets both seats.
    Thread user = answer("2", "2", "X党,25000", "Y党,-5");
    DHondt d = start(2);
    user.join();
    assertEquals("20000", d.lab2[0][0].getText());
    assertEquals("0", d.lab2[0][1].getText());
    assertArrayEquals(new int[] { 2, 0 }, seats(d));
  }

  @Test
  public void noVotesGivesNoSeat() throws Exception {
    DHondt d = start(0);
    edt(() -> {
      for (int i = 0; i < d.n; i++)
        d.sl1[i].setValue(0);
    });
    assertArrayEquals(new int[] { 0, 0, 0, 0, 0 }, seats(d));
    // With no votes, the quotient row shows a bare "0" with no rank.
    assertEquals("0", d.lab2[4][0].getText());
  }

  /** The parties and seats of data/3.dat. */
  static void assertFile3(DHondt d) {
    assertEquals(8, d.teiin);
    assertEquals("8", d.cb1.getSelectedItem());
    assertArrayEquals(new String[] { "みどり党", "あおば党", "ひかり党", "やまと党", "みらい党" }, names(d));
    assertEquals("38412", d.lab2[0][0].getText());
    assertArrayEquals(new int[] { 3, 3, 1, 1, 0 }, seats(d));
  }

  @Test
  public void fileInput() throws Exception {
    assertFile3(start(3));
  }

  /** A data file that can't be read is an input error: message, then exit(1), as in the dialog input. */
  @SuppressWarnings("removal")
  @Test(timeout = 30000)
  public void missingFileIsInputError() throws Exception {
    DHondt d = new DHondt();
    DHondt.appletMode = 0;
    DHondt.param0 = 99;
    PrintStream err = System.err;
    ByteArrayOutputStream buf = new ByteArrayOutputStream();
    System.setErr(new PrintStream(buf, true));
    // Allows every permission, so setSecurityManager(null) below still works, but turns
    // System.exit into an exception that carries the status.
    System.setSecurityManager(new SecurityManager() {
      public void checkPermission(Permission p) {
      }

      public void checkExit(int status) {
        throw new SecurityException("exit " + status);
      }
    });
    // Presses OK on the error message that fileIn() shows before it exits.
    Thread user = answer("");
    try {
      d.fileIn();
      fail();
    } catch (SecurityException e) {
      assertEquals("exit 1", e.getMessage());
    } finally {
      // Restored in finally so later tests get the real exit and stderr back.
      System.setSecurityManager(null);
      System.setErr(err);
    }
    user.join();
    // The path data/99.dat is built from param0 = 99.
    assertTrue(buf.toString().contains("java.io.FileNotFoundException: data/99.dat"));
  }

  /** The browser plug-in's part: no-argument constructor, a stub with the page's param0, init(). */
  @Test
  public void appletReadsParamAndDataThroughCodeBase() throws Exception {
    DHondt.appletMode = 1;
    DHondt.param0 = 0;
    // The code base is the working directory, so data/3.dat resolves from the project root.
    URL base = new File("").getAbsoluteFile().toURI().toURL();
    DHondt d = new DHondt();
    d.setStub(new AppletStub() {
      public boolean isActive() {
        return true;
      }

      public URL getDocumentBase() {
        return base;
      }

      public URL getCodeBase() {
        return base;
      }

      public String getParameter(String name) {
        return name.equals("param0") ? "3" : null;
      }

      public AppletContext getAppletContext() {
        return null;
      }

      public void appletResize(int width, int height) {
      }
    });
    d.init();
    // init() has read the stub's "3" into the static param0, replacing the 0 set above.
    assertEquals(3, DHondt.param0);
    assertFile3(show(d));
  }
}
