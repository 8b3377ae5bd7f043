import java.awt.Component;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.swing.JComponent;

/**
 * The command channel of one window. The main window logs in first. Every window then keeps a
 * socket to the server's web port open, on which the server pushes tab-terminated command lines;
 * each line is run by a CommandThread, which writes the answer back on the same socket.
 */
class ServerConnection extends Thread
{
    // set up once, when the code base is https; also used by CommandWindow.sendCommand
    static SSLSocketFactory sslFactory = null;
    /**
     * Set only once setupSsl has finished.
     */
    static boolean useHttps = false;

    CommandWindow owner;
    int clientId = 0;       // login result: 0 = refused or not connected
    int sessionId = 0;      // the window port, sent as PRT= (and MPR= for the main window)
    Socket socket = null;
    BufferedReader in = null;
    PrintStream out = null;

    public ServerConnection(int port, CommandWindow window)
    {
        owner = window;
        devwin app = owner.applet;
        try {
            // The factory is shared by all windows, and the first https window builds it. If
            // setupSsl throws, sslFactory stays null, this connection fails, and the next window
            // tries again.
            if (sslFactory == null && app.protocol.equals("https"))
                setupSsl();
            if (owner.windowName.equals("MainWind"))
            {
                // In this case the page's port doubles as the client id, and nothing is sent to
                // log in.
                if (devwin.firstInit)
                {
                    // started by the page: the main port is the page's mprnumb, no login
                    port = app.mprPort;
                    clientId = port;
                }
                else
                {
                    // The login uses its own short socket, which is closed after one reply line.
                    Socket s = openSocket();
                    PrintStream o = writer(s);
                    BufferedReader i = reader(s);
                    // Every request line is the URL base, then the command, ended by CRLF.
                    o.print(urlBase() + "LOGIN:USR=" + devwin.userName + ":PWD=" + devwin.password + ":" + "\r\n");
                    o.flush();
                    String reply = i.readLine();
                    s.close();
                    System.out.println("login reply=" + reply);
                    // A refusal or a closed socket returns here: clientId stays 0 and no reader
                    // starts, but eventCount is not raised, unlike an exception.
                    if (reply == null || !reply.startsWith("OK"))
                        return;
                    // The server's reply replaces the port passed in.
                    port = Integer.parseInt(field(reply, "PRT="));
                    clientId = Integer.parseInt(field(reply, "CID="));
                    // gotUser is set only after a successful login.
                    devwin.gotUser = true;
                }
            }
            // For every other window, the port passed in is used as is.
            sessionId = port;
            socket = openSocket();
            new SocketTuner(socket);
            out = writer(socket);
            in = reader(socket);
            // The window port is announced as the first line on the channel, before any command is
            // read.
            out.print(urlBase() + "CHANNEL:PRT=" + sessionId + ":" + "\r\n");
            out.flush();
            // A daemon thread, so open channels do not keep the JVM running.
            setDaemon(true);
            start();
        } catch (Exception e) {
            System.out.println("Cannot connect to " + owner.host + ":" + app.webPort + " " + e);
            // A failed connect starts no reader. The raised count later stops the lost-connection
            // message for this window.
            owner.eventCount += 1;
        }
    }

    // reads the pushed commands until the server closes the channel
    public void run()
    {
        String line;
        // the window stores this connection only when the constructor has returned
        while (owner.connection == null)
        {
            try {
                // Polls every 10 ms. No command is read until owner.connection is set.
                sleep(10);
            } catch (InterruptedException e) {
            }
        }
        try {
            while ((line = in.readLine()) != null)
            {
                try {
                    // Every line gets a thread of its own, so commands may run at the same time.
                    // All of them write their answers to the one out stream.
                    new CommandThread(owner, line, out);
                } catch (Exception e) {
                    // A command that fails to start is logged, and the next line is read.
                    System.out.println("Command failed: " + line);
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            // A read error ends the loop just as the end of the stream does.
            System.out.println("Channel read error, window port=" + sessionId);
        }
        try {
            socket.close();
        } catch (IOException e) {
        }
        // a lost channel closes the window as a lost server does in CommandWindow.sendCommand;
        // one reader at a time, since a window's destroy() closes its child windows too
        synchronized (ServerConnection.class)
        {
            // A window that is already closed is left alone.
            if (!owner.closed)
            {
                // The message shows only when the window had no failed connect, has panelId 0 and
                // has no sheet; other windows close without it.
                if ((owner.eventCount == 0) && (owner.panelId == 0) && (owner.sheet == null))
                    new MessageThread("Lost connection with the server.\nClosing window.", "Error!", devwin.window, true);
                owner.destroy();
            }
        }
    }

    /**
     * Routes one server command by its first field and returns the answer to write back, "No"
     * for none.
     */
    public String sendCommand(String command)
    {
        String result = "No";
        int tab = command.indexOf('\t');
        // The name is the text before the first tab, or the whole command when there is no tab.
        // Names match exactly and are case-sensitive.
        String name = (tab == -1) ? command : command.substring(0, tab);

        // while busy, changes made by the command are not sent back to the server as clicks
        owner.busy = true;
        // The finally block clears busy even when a handler throws; the exception still reaches
        // the caller.
        try {
            if (name.equals("handleSetWindowCommand"))
                owner.handleSetWindowCommand(command);
            else if (name.equals("setBitmapText"))
                owner.setBitmapText(command);
            else if (name.equals("setBitmapLines"))
                owner.setBitmapLines(command);
            else if (name.equals("setBitmapEntry"))
                owner.setBitmapEntry(command);
            else if (name.equals("setTableCell"))
                owner.setTableCell(command);
            else if (name.equals("setTableOptions"))
                owner.setTableOptions(command);
            else if (name.equals("addTableCell"))
                owner.addTableCell(command);
            else if (name.equals("getSlotPos"))
                result = owner.getSlotPosition(command);
            else if (name.equals("setVisibility"))
                owner.setVisibility(command);
            else if (name.equals("setTextStyle"))
                owner.setTextStyle(command);
            else if (name.equals("selectRowCommand"))
                owner.selectRowCommand(command);
            else if (name.equals("openScriptWindow"))
                owner.openScriptWindow(command);
            else if (name.equals("callFunction"))
                owner.handleGroupCommand(command);
            else if (name.equals("openPage"))
                owner.openPage(command);
            else if (name.equals("treeCreate") || name.equals("treeSetNode") || name.equals("treeDelNode")
                    || name.equals("treeSelectNode") || name.equals("treeReplaceNode"))
                result = treeCommand(command);
            else if (name.equals("graphOperation"))
                result = graphCommand(command);
            else if (name.equals("load"))
                webPaneCommand(command);
            else if (name.equals("setItemCaption") || name.equals("addCanvasCell"))
                canvasCommand(command);
            else
                result = owner.handleCommand(command);
        } finally {
            owner.busy = false;
        }

        // A handler that returns null is answered as "No".
        if (result == null)
            result = "No";
        return result;
    }

    // tree<Op>\t<treeId>\t...: the tree is made on its first command
    String treeCommand(String command)
    {
        String[] args = owner.splitFields(command, 7);
        // An id that is not a number throws NumberFormatException to the caller.
        int id = Integer.parseInt(args[1]);
        ItemTree tree = owner.findTree(id);
        if (tree == null)
        {
            // White unless treeCreate gives a colour. A tree that is first made by any other
            // operation is white.
            int background = 0xffffff;
            if (args[0].equals("treeCreate") && args[2] != null)
                background = Integer.parseInt(args[2]);
            // An id with no slot in the form is answered "No", and no tree is made.
            if (owner.indexOfSlot(id) == -1)
                return "No";
            tree = new ItemTree(id, owner, background);
            // trees must have room for one more entry.
            owner.trees[owner.treeCount] = tree;
            owner.treeCount += 1;
            attach(id, tree.scrollPane, tree);
        }
        return tree.handleCommand(args);
    }

    // graphOperation\t<plotterId>\t<op>\t<p3>\t...: the plotter is made on its first command
    String graphCommand(String command)
    {
        String[] args = owner.splitFields(command, 200);
        int id = Integer.parseInt(args[1]);
        XyPlotter plotter;
        // The lock on this connection makes two first commands for the same id create only one
        // plotter.
        synchronized (this) // each graphOperation runs on a thread of its own (CommandThread)
        {
            plotter = owner.findPlotter(id);
            if (plotter == null)
            {
                int index = owner.indexOfSlot(id);
                if (index == -1)
                    return "No";
                plotter = new XyPlotter(id, owner, (JComponent)owner.getContentComponent(index), index);
                owner.plotters[owner.plotterCount] = plotter;
                owner.plotterCount += 1;
            }
        }
        // args[2] is the operation number and must be numeric.
        return plotter.handleCommand(Integer.parseInt(args[2]), args);
    }

    // load\t<paneId>\t<url or @path>\t: the web pane is made on its first command
    void webPaneCommand(String command)
    {
        String[] args = owner.splitFields(command, 3);
        int id = Integer.parseInt(args[1]);
        WebPane pane = owner.findWebPane(id);
        if (pane == null)
        {
            if (owner.indexOfSlot(id) == -1)
                return;
            pane = new WebPane(owner, id, false);
            owner.webPanes[owner.webPaneCount] = pane;
            owner.webPaneCount += 1;
            attach(id, pane.scrollPane, pane);
        }
        pane.load(args[2]);
    }

    // setItemCaption\t<canvasId>\t<background image or "">\t[<1 = scroll bars>\t<background rgb>\t
    // <border rgb, 1 = none>\t]: the canvas is made on its first command; addCanvasCell adds a cell
    void canvasCommand(String command)
    {
        String[] args = owner.splitFields(command, 12);
        int id = Integer.parseInt(args[1]);
        ScrollCanvas canvas = owner.findScrollCanvas(id);
        if (canvas == null)
        {
            int index = owner.indexOfSlot(id);
            if (index == -1)
                return;
            canvas = new ScrollCanvas(id, owner, (JComponent)owner.getContentComponent(index));
            owner.canvases[owner.canvasCount] = canvas;
            owner.canvasCount += 1;
        }
        // A canvas made by addCanvasCell gets the cell, but no caption or repaint here.
        if (args[0].equals("addCanvasCell"))
        {
            canvas.addCell(args);
            return;
        }
        // Fields 3 to 5 come together: if args[3] is present, args[4] and args[5] must be numbers
        // too.
        if (args[3] != null)
        {
            canvas.scrollable = Integer.parseInt(args[3]);
            canvas.backgroundRgb = Integer.parseInt(args[4]);
            canvas.borderRgb = Integer.parseInt(args[5]);
        }
        // An empty image name leaves the background image unchanged.
        if (!args[2].equals(""))
            canvas.setItemCaption(null, args[2]);
        canvas.repaintArea(null);
    }

    // puts a view where the control with the same id is, and lets it follow that control's size
    void attach(int id, JComponent view, java.awt.event.ComponentListener listener)
    {
        // id must have a slot; every caller checks this before calling attach.
        Component control = owner.getContentComponent(owner.indexOfSlot(id));
        view.setBounds(control.getBounds());
        control.setVisible(false);
        // The control stays in the panel, hidden, and its size changes are passed to the view.
        control.addComponentListener(listener);
        // appended after the form's controls, so their indexes stay as they are
        owner.addComponent(view);
        view.setVisible(true);
        owner.contentPanel.repaint();
    }

    String urlBase()
    {
        String host = owner.host;
        // An IPv6 literal gets brackets: "::1" becomes "[::1]".
        if (host.indexOf(':') != -1)
            host = "[" + host + "]";
        return owner.applet.protocol + "://" + host + ":" + owner.applet.webPort + "/";
    }

    Socket openSocket() throws IOException
    {
        if (sslFactory != null)
        {
            SSLSocket sslSocket = (SSLSocket)sslFactory.createSocket(owner.host, owner.applet.webPort);
            // The handshake is done here, so a rejected certificate shows up when the socket is
            // opened rather than at the first write.
            sslSocket.startHandshake();
            return sslSocket;
        }
        return new Socket(owner.host, owner.applet.webPort);
    }

    // the same charsets as CommandWindow.sendCommand
    String charset()
    {
        String language = owner.applet.language;
        // EN uses the platform default charset. CN uses MS936, and every other language uses
        // MS932.
        if (language.equals("EN"))
            return null;
        if (language.equals("CN"))
            return "MS936";
        return "MS932";
    }

    PrintStream writer(Socket s) throws IOException
    {
        if (charset() == null)
            return new PrintStream(s.getOutputStream(), true);
        return new PrintStream(s.getOutputStream(), true, charset());
    }

    BufferedReader reader(Socket s) throws IOException
    {
        if (charset() == null)
            return new BufferedReader(new InputStreamReader(s.getInputStream()));
        return new BufferedReader(new InputStreamReader(s.getInputStream(), charset()));
    }

    // value of KEY= in a reply such as OK:CID=5:PRT=7001:
    static String field(String reply, String key)
    {
        // The value runs up to the next ':' after the key. If there is no ':' after it, substring
        // throws.
        int start = reply.indexOf(key) + key.length();
        return reply.substring(start, reply.indexOf(':', start));
    }

    /**
     * Trusts what the JDK trusts; an unknown server certificate is saved in a key store in the
     * user's home directory, and rejected.
     */
    static void setupSsl() throws Exception
    {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory use the JDK's default trust anchors.
        factory.init((KeyStore)null);
        // The first trust manager is taken as the X.509 one.
        X509TrustManager defaultManager = (X509TrustManager)factory.getTrustManagers()[0];
        SavingTrustManager manager = new SavingTrustManager(defaultManager);

        File file = new File(System.getProperty("user.home"), ".devwin.certs");
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // On the first run there is no file, so the store starts empty.
        if (file.exists())
        {
            FileInputStream stream = new FileInputStream(file);
            keyStore.load(stream, password);
            stream.close();
        }
        else
            keyStore.load(null, password);
        manager.configure(keyStore, file.getPath(), password);

        SSLContext context = SSLContext.getInstance("TLS");
        // Only the trust managers are replaced; the key managers and random source stay the
        // defaults.
        context.init(null, new TrustManager[] { manager }, null);
        sslFactory = context.getSocketFactory();
        useHttps = true;
        // images and pages are fetched by URL from the same server
        HttpsURLConnection.setDefaultSSLSocketFactory(sslFactory);
    }
}
