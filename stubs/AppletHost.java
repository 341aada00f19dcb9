// AppletHost.java : ブラウザの Java プラグインの代わりになるスタンドイン（本体のビルドには含めない）
// ページのパラメータはコマンドラインの name=value で渡し、コードベースは作業ディレクトリ。
// new DHondt() に AppletStub を与えて init()、start() を呼び、ページ相当の大きさの JFrame に表示する。
// 起動（プロジェクトのルートで）： java -cp target/classes stubs/AppletHost.java param0=1

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JFrame;

@SuppressWarnings("removal")
public class AppletHost implements AppletStub {
  Map<String, String> params = new HashMap<String, String>();
  URL base;
  boolean active;

  public static void main(String[] args) throws Exception {
    AppletHost host = new AppletHost();
    for (String a : args) {
      int eq = a.indexOf("=");
      host.params.put(a.substring(0, eq), a.substring(eq + 1));
    }
    host.base = new File("").getAbsoluteFile().toURI().toURL();
    DHondt applet = new DHondt();
    applet.setStub(host);
    applet.init();
    host.active = true;
    applet.start();
    JFrame frame = new JFrame("AppletHost : DHondt");
    frame.getContentPane().add(applet);
    frame.setSize(1000, 750);
    frame.setVisible(true);
    frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
  }

  public boolean isActive() {
    return active;
  }

  public URL getDocumentBase() {
    return base;
  }

  public URL getCodeBase() {
    return base;
  }

  public String getParameter(String name) {
    return params.get(name);
  }

  /**
   * Gives no AppletContext, unlike a browser plug-in, which supplies one; applet code calling
   * getAppletContext() gets null here.
   */
  public AppletContext getAppletContext() {
    return null;
  }

  public void appletResize(int width, int height) {
  }
}
