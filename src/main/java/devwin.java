/*
 * Runs either as a Swing applet or, through main, as a standalone client that acts as its own
 * applet stub. main takes the code base from AppletHelper or from a login dialog, builds the
 * instance and calls init. init resolves the server host and port, detects the OS and Java
 * version, builds the shared static fonts, and creates the BmpServer thread and the main
 * CommandWindow. The page table, fonts, OS flags, thread and window are static, so other classes
 * read them without a reference to the instance. Helpers open browsers or help pages, run local
 * commands, paint gradients and bevels, and split delimited strings.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Event;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.io.IOException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.URL;
import java.util.Locale;
import java.util.Random;
import java.util.Vector;

import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;

public class devwin extends JApplet  implements AppletStub{

	//mprport, server platform and language are supplied via applet params
	public String host="";
	/**
	 * Names of the applet parameters that init reads; getParameterInfo lists the same names.
	 */
	String someParam="some";
	String mprPortParam="mprnumb";
	String serverPlatformParam="serverplat";
	String languageParam="language";
	public String serverPlatform="windows";
	public String language = "EN";
	public int retryLimit=6;
	/**
	 * Stays 0 until init fills it from the code base URL; with no port in the URL it becomes 443
	 * for https and 80 otherwise.
	 */
	public int webPort=0;
	/**
	 * Taken from the parameter named by mprPortParam, and only on the applet path; stays 0 when
	 * that parameter is absent.
	 */
	public int mprPort=0;
    public String protocol="some";

	static javax.swing.JFrame aboutFrame = null; 
	
	/**
	 * The constructor allocates these three tables with 500 slots each.
	 */
	public static Image[] images;
	public static String pageTitles[];
	public static String pageKeys[];
	public static int pageIndex=0;
	public static BmpServer thread = null;
	public static CommandWindow window = null;
	/**
	 * Number of live pages; the live entries are always the leading pageCount slots of pages,
	 * because removePage shifts later entries left.
	 */
	public static int pageCount=0;                   
	/**
	 * Allocated with 20 slots by the constructor.
	 */
	public static GroupManager[] pages;
	public String label, title,helpPath;
	public static Color background =  new Color(232,232,232); 
	public Font baseFont=null;
	public boolean ready = true;
	public InetAddress address = null;

	int posX = 0;
	int posY = 0;
	/**
	 * Created with capacity 10, growing by 12 each time it fills.
	 */
	Vector pendingItems = null;
	
    /**
     * Set by the constructor, so it always refers to the most recently built instance.
     */
    static devwin instance;
    /**
     * True on the applet path; main clears it before init so that init skips applet parameters and
     * getCodeBase and uses the static codeBase instead.
     */
    static boolean firstInit=true;
     
  static java.net.URL codeBase = null;
  /**
   * Set when AppletHelper.readCodeBase succeeds; a failed login in that case closes the client
   * rather than asking again.
   */
  static boolean alreadyUsed=false;
  /**
   * Filled from the login dialog; stays empty when the code base came from AppletHelper.
   */
  static String userName="";
  static String password="";

  String emptyToken = "EmPt";
  static boolean gotUser=false;
  public int runMode = 0;                 // 1: the server is told SJV=2; 0: the main window's boxes answer by themselves
  static boolean legacyLook = false;      // old look: read-only fields keep their font, image buttons repaint on click
  static boolean tooltipsOff = false;     // the tooltip dismiss delay has been set to 0
  static DrawItem pressedCell = null;        // the table button cell being pressed

  /**
   * Multiplies every font size in initFonts; each product is truncated by an int cast, so 11 * 1.5
   * gives 16.
   */
  public static double scale = 1.0;
  public static int baseFontSize;
  public static Font italicFont = null;
  public static Font boldItalicFont = null;
  public static Font boldFont = null;
  public static Font headerFont = null;
  public static Font menuFont = null;
  public static Font smallFont = null;
  public static Font plainFont = null;
  public static Font listFont = null;
  public static Font tinyFont = null;
  public static Font monoFont = null;
  public static Font largeFont = null;
  public static boolean isMac = false;
  public static boolean notWindows = false;
  public static boolean isWindows = true;
  public static boolean isLinux = false;
  public static boolean isSolaris = false;
  public static String statusText = null;
  /**
   * Built from java.version by init; "1.4.2" gives 1040 and "11.0.2" gives 1100.
   */
  public static int javaVersion = 0;
  public static int savedVersion = 0;
  public static String fontFamily = null;
  static Cursor defaultCursor = new Cursor(Cursor.DEFAULT_CURSOR);

    
    /**
     * Each pass of the outer loop is one login attempt. It returns only after a client id is
     * obtained, and it exits when the user cancels or when a code base from AppletHelper fails.
     */
    public static void main(String[] arguments)
   {
      //keeps asking for login data until the client logs in or the user cancels
      while (true)
      {
       try{
          // Any exception here, including one showing there is no stored code base, falls through
          // to the login dialog.
          codeBase = AppletHelper.readCodeBase();
          alreadyUsed=true;
       } catch (Exception e)  {
            boolean again=true;
	          
	          // Repeats until the URL field parses; a bad URL shows an error and reopens an empty
	          // dialog.
	          while (again)
	          {
	            JLabel text = new JLabel("Enter User Name:");
	            JTextComponent nameField = new JTextField(20);
	            JPasswordField passwordField = new JPasswordField(20); 
	            JLabel passtext = new JLabel("Enter Password :");
	            JLabel urltext = new JLabel("Enter Server URL:");
	            JTextComponent urlField = new JTextField("http://192.168.1.7:80",20);
	            JPanel panel = new JPanel(new GridLayout(6,1));
	            panel.add(text);
	            panel.add(nameField);panel.add(passtext);panel.add(passwordField);panel.add(urltext);panel.add(urlField);
	            // With null options the dialog shows OK and Cancel. Only Cancel exits; closing the
	            // dialog returns CLOSED_OPTION, so the entered values are used as if OK were
	            // pressed.
	            int result = JOptionPane.showOptionDialog(null, panel, "Login",JOptionPane.OK_CANCEL_OPTION,JOptionPane.QUESTION_MESSAGE, null,null, null);
	            if (result==JOptionPane.CANCEL_OPTION)
	            {
	              System.out.println("Cancel pressed, closing client");
	              System.exit(0);
	            }
   	            
                userName=nameField.getText();
	            password=passwordField.getText();
	            try{
	            codeBase = new java.net.URL(urlField.getText());
	            again=false;
	            }catch(Exception ie){
	            	 again=true;
	            	JOptionPane.showMessageDialog(null,
		                    	"Bad URL String",
	                            "Error",
	                             JOptionPane.ERROR_MESSAGE);
	             }
	          }//while (again)
          }//catch

          // The stub must be set before init, because getParameter, getCodeBase and
          // getAppletContext go through it.
          instance = new devwin();
          instance.setStub(new AppletHelper());
          firstInit=false;
          instance.init();
          // A nonzero client id on the main window's connection counts as a successful login, and
          // main returns while the client's other threads keep running.
          if (window.connection.clientId!=0)
            return;
          
          // A code base from AppletHelper gets no second attempt: the main window is told to close
          // and the process exits.
          if (alreadyUsed)
          {
        	  System.out.println("Second time?, exiting");
        	  String command = "CLOSEMAINWINDOW";
        	  window.eventCount++;
            window.sendCommand(command, 0,false);
            JOptionPane.showMessageDialog(null,
  	                	"This Web Browser Session window has already been used.\n" + 
  	                	"Please open another Web Browser window to start client.\n" + 
  	                	"Alternatively, you can select 'Refresh'/'Reload' in the\n" + 
  	                	"current Web Browser window menu and login again.",
                            "Error",
                             JOptionPane.ERROR_MESSAGE);
            System.exit(0);
          }
          
          //Continue with main thread
          thread.running = false;
          thread.interrupt();
          // Events counted on the main window mean the server was reached and the connection then
          // failed; none means the credentials were refused.
          if (window.eventCount > 0)
            JOptionPane.showMessageDialog(null,
                    	"Cannot connect", 
                            "Error",
                             JOptionPane.ERROR_MESSAGE);
          else
            JOptionPane.showMessageDialog(null,
            		"Bad user name/password",
                            "Error",
                             JOptionPane.ERROR_MESSAGE);
     }
    }
      
      
  /**
   * Required by AppletStub; resizing is ignored.
   */
  public void appletResize(int width, int height) {
   }

  // without a browser there is no applet context: images come from the toolkit
  public Image getImage(URL url) {
    if (getAppletContext() == null)
      return java.awt.Toolkit.getDefaultToolkit().getImage(url);
    return super.getImage(url);
  }


  /**
   * Linear search over the live slots, comparing each page's host with equals; returns the first
   * match or null when none matches.
   */
  public static  GroupManager findPage(CommandWindow target)
  {
	  GroupManager page = null;
	  int i;
	  for ( i=0;i<pageCount;i++)
	    if (pages[i]!=null && pages[i].host.equals(target))
	    {
	    	 page=pages[i];
	    	 break;
	    }
	  return page;
  }

  /**
   * Appends at pageCount; with all 20 slots in use the write throws
   * ArrayIndexOutOfBoundsException.
   */
  public void addPage(GroupManager page)
  {
	 pages[pageCount]=page;
	 pageCount++;
  }

  /**
   * Clears the first page whose host equals target and shifts every later entry left by one. With
   * pageCount 3 and a match at slot 1, slot 2 moves to slot 1 and pageCount drops to 2. Nothing
   * changes when there is no match.
   */
  void removePage(CommandWindow target)
  {
	 int j; 
	 boolean removed=false;
	 for ( j=0;j<pageCount;j++)
	 {
	    if (removed==false)
	    {
	      if (pages[j]!=null && pages[j].host.equals(target))
	      {
		     pages[j]=null;
		     removed=true;
	      }
	    }
	    else
	       pages[j-1]=pages[j]; 
	  }
	  if (removed) pageCount--; 
  }
    /**
     * Replaces the static tables, so building a new instance drops every page and title held for
     * an earlier one.
     */
    public devwin() {
    	pageIndex = 0;
    	images = new Image[500];
    	pageTitles = new String[500];
        pageKeys = new String[500];
    	pages = new GroupManager[20];
    	pendingItems = new Vector(10, 12);
    	instance = this;
    	}

    public String getAppletInfo() {
        return "Name: devwin\r\n" +
               "Author: jsmith\r\n" +
               "Created with Microsoft Visual J++ Version 1.1";
    }

    public String[][] getParameterInfo() {
        String[][] info = {
            {someParam, "String", "someparam"},
            {languageParam, "String", "language"},
            {serverPlatformParam, "String", "serverplat"},
            {mprPortParam, "String", "mprt port"},
           };
        return info;
        }
  
    /**
     * Most of the steps below set static state, so a later init overwrites the values set by an
     * earlier one.
     */
    public void init() {
    	
        System.out.println("Applit init called");
    	String param;
        if (firstInit)
        {
         param = getParameter(mprPortParam);
         if (param != null) 
	    mprPort =  Integer.parseInt(param);
         param = getParameter(serverPlatformParam);
         if (param != null)
	      serverPlatform  = param;
         param = getParameter(languageParam);
         if (param != null)
             language  = param;
        }

        if (firstInit)
        {
         codeBase = getCodeBase();
        }

        host = codeBase.getHost();
        // Removes the brackets of an IPv6 literal, turning "[::1]" into "::1" before the lookup.
        // An empty host makes charAt throw.
        if (host.charAt(0) == '[')
            host = host.substring(1, (host.length() - 1));
        // A failed lookup is only logged, and address stays null.
        try {
            address = InetAddress.getByName(host);
       }  catch (IOException e)  {
            System.out.println("cannot resolve " + host + ":" + e);
        }
        webPort = codeBase.getPort();
        protocol = codeBase.getProtocol();
        // URL.getPort returns -1 when the URL names no port, which selects the protocol default
        // here.
        if (webPort <= 0)
        	if (protocol.equals("https"))
        		webPort = 443;
           else webPort = 80;
    
	  baseFont = new Font("Dialog",Font.PLAIN,9);
       String javaVer;
       String OSName;
       
       OSName=System.getProperty("os.name");
       // Any OS name without "Windows" counts as non-Windows. Mac, Linux and SunOS are then told
       // apart by substring, and when none matches all three flags keep their earlier values.
       if (OSName.indexOf("Windows")==-1)
       {
    	   notWindows=true;
    	   isWindows=false;
    	   if (OSName.indexOf("Mac")!=-1)
    		      isMac = true;
    	   if (OSName.indexOf("Linux")!=-1)
    	   {
    		      isLinux = true;
    		      isSolaris = false;
    	   }
    	   if (OSName.indexOf("SunOS")!=-1)
    	   {
    		      isSolaris = true;   
    		      isLinux = false;
    	   }

        }
       else 
       {
    	 notWindows=false;
    	 isWindows=true;
    	 isSolaris=false;
    	 isLinux=false;
       }

       AppletHelper.setLookAndFeel();
          
       // Appending ".0.0" ensures at least four characters. The first four then have their dots
       // replaced by zeros, so "1.8.0_202" becomes "1.8." and then 1080.
       javaVer = (System.getProperty("java.version") + ".0.0").substring(0,4).replace('.','0');
       javaVersion = Integer.parseInt(javaVer);
               
       System.out.println("Start 2.45" + " JavaVer=" + javaVer + 
                "; OS=" + OSName +
                ",nver=" + javaVersion +
                " BaseIP=" + host + 
                " webprt=" + webPort + 
                " prot=" + protocol + 
              "mport=" + mprPort +
              " Lang=" + language ); 
       String defloc = Locale.getDefault().toString();
       String s=defloc;
       if (firstInit)
    	   s = getLocale().toString(); 
        System.out.println("DefLocale=" + defloc + " App Locale=" + s);
       
        // Must follow the OS and version detection above, because initFonts branches on
        // javaVersion, isLinux and isWindows.
        initFonts();
		
        savedVersion=javaVersion;
        // These UIManager defaults are set before the main window is built, so its tabbed panes
        // use them.
        javax.swing.UIManager.put("TabbedPane.selected",background);
        javax.swing.UIManager.put("TabbedPane.contentAreaColor",background);
        javax.swing.UIManager.put("TabbedPane.borderColor",background);
        javax.swing.UIManager.put("TabbedPane.focus",Color.white);

   // Tooltips appear at once and disappear after 3000 ms.
   javax.swing.ToolTipManager.sharedInstance().setInitialDelay(0);
   javax.swing.ToolTipManager.sharedInstance().setDismissDelay(3000);
   
   // The thread is built before the window; both receive this instance.
   thread=new BmpServer(this);
   window = new CommandWindow(host,"MainWind",null,null,this);
   // Different widths for the two strings mean a proportional font, and monoFont is then replaced
   // by Courier.
   if (ListPane.stringWidth("AAAA")!=ListPane.stringWidth("iiii"))
         monoFont = new Font("Courier",Font.PLAIN,(int)(11*scale));
  }  //init()

  
  /**
   * Two sets of sizes: 1040 and above, which is Java 1.4 or newer in the javaVersion encoding,
   * uses SansSerif at mostly 10 to 11 points with smaller bold faces on Linux. Older runtimes use
   * Dialog at 9 points. Every size is scaled by scale and truncated.
   */
  static void initFonts()
  {
     largeFont = new Font("Dialog",Font.PLAIN,(int)(40*scale));
     if (javaVersion >= 1040)
     {
      fontFamily = "SansSerif";
      if (isLinux==false)
    	  boldFont = new Font("SansSerif",Font.BOLD,(int)(11*scale));
      else   boldFont = new Font("SansSerif",Font.BOLD,(int)(10*scale));
      italicFont = new Font("SansSerif",Font.ITALIC,(int)(10*scale));
      if (isLinux==false)
    	 boldItalicFont = new Font("SansSerif",Font.BOLD+Font.ITALIC,(int)(11*scale));
      else boldItalicFont = new Font("SansSerif",Font.BOLD+Font.ITALIC,(int)(10*scale));
      if (isLinux==false)
      {
    	if (isWindows) menuFont = new Font("Dialog",Font.PLAIN,(int)(11*scale));
    	else  menuFont = new Font("Dialog",Font.PLAIN,(int)(10*scale));
        plainFont = new Font("Dialog",Font.PLAIN,(int)(11*scale));
        smallFont = new Font("SansSerif",Font.BOLD,(int)(10*scale));
      }
	  else
      {
      menuFont = new Font("Dialog",Font.PLAIN,(int)(10*scale));
      plainFont = new Font("Dialog",Font.PLAIN,(int)(11*scale));
      smallFont = new Font("SansSerif",Font.PLAIN,(int)(10*scale));
            
      }
      listFont = new Font("Lucida Sans",Font.PLAIN,(int)(10*scale));
      tinyFont = new Font("Lucida Sans",Font.PLAIN,(int)(8*scale));
      if (!notWindows)
      {   
    	  monoFont = new Font("Monospaced",Font.PLAIN,(int)(10*scale));
          headerFont = new Font("SansSerif",Font.BOLD,(int)(11*scale));
      }
      else 
      {
    	  monoFont = new Font("Monospaced",Font.PLAIN,(int)(10*scale));
          headerFont = new Font("SansSerif",Font.BOLD,(int)(10*scale));
      }
      baseFontSize=(int)(10*scale);
     }   
     else 
     {
    	fontFamily = "Dialog";
        italicFont = new Font("Dialog",Font.ITALIC,(int)(9*scale));
        boldFont = new Font("Dialog",Font.BOLD,(int)(9*scale));
        boldItalicFont = new Font("Dialog",Font.BOLD+Font.ITALIC,(int)(9*scale));
        headerFont = new Font("Dialog",Font.BOLD,(int)(9*scale));
        menuFont = new Font("Dialog",Font.PLAIN,(int)(9*scale));
        smallFont = new Font("Dialog",Font.PLAIN,(int)(9*scale));
        // In this branch plainFont is the same Font object as menuFont.
        plainFont = menuFont;
        listFont = new Font("Dialog",Font.PLAIN,(int)(9*scale));
        tinyFont = new Font("Dialog",Font.PLAIN,(int)(7*scale));
	 
        if (!notWindows)
        {
           monoFont = new Font("Courier",Font.PLAIN,(int)(11*scale));
        }
        else 
        {
           monoFont = new Font("Courier",Font.PLAIN,(int)(11*scale));
        }
        baseFontSize=(int)(9*scale);
     }
  }

  public void destroy() {
    	showStatus("Applet destroy method called");
        }

  public void paint(Graphics g) {

        }


  public void start() {
    }

  public void stop() {
    	showStatus("Applet Stop method called");
    }



  /**
   * In the AWT 1.0 event model, returning true marks the event as handled, so these handlers stop
   * mouse events from being passed on to the container.
   */
  public boolean mouseDown(Event e, int x, int y) {
        return true;
    }

  public boolean mouseUp(Event e, int x, int y) {
        return true;
    }

  public boolean mouseDrag(Event e, int x, int y) {
        return true;
    }

  public boolean mouseMove(Event e, int x, int y) {
        return true;
    }

  public boolean mouseEnter(Event e, int x, int y) {
        return true;
    }

  public boolean mouseExit(Event e, int x, int y) {
        return true;
    }
  
  /**
   * With no applet context, as when started through main, the page string is run as a command,
   * then as an argument to explorer, and failing both a message is shown on the main window. With
   * a context, the page goes to showDocument in a window named "Help", and any exception there
   * falls back to the same command chain.
   */
  public void openBrowser(String s) {
    
    String page=s.trim();

    AppletContext ap = getAppletContext();
    if (ap==null)
    {
      System.out.println("1 exec:" + page);
                      try {
                         // A null environment makes the child process inherit this process's
                         // environment.
                         Runtime.getRuntime().exec(page,null);
                }  catch (Exception excp)  {
                System.out.println("2 exec: explorer " + page);
                   try{ 
                   Runtime.getRuntime().exec("explorer " + page,null);
                   } catch (Exception excp1)  {
                   new MessageThread("Cannot run WEB Browser!",
		                   "Help Error!",  window, true);
                   }
            }
    }    
    else
    {
      System.out.println("showDocument: " + page);
        try {
           ap.showDocument(new URL(page), "Help");
         } catch (Exception e)  {
            System.out.println("3 exec:" + page);
            try{ 
            Runtime.getRuntime().exec(page,null);
            } catch (Exception excp)  {
                     System.out.println("4 exec: explorer " + page);
                     try{ 
                       Runtime.getRuntime().exec("explorer " + page,null);
                     } catch (Exception excp1)  {
                        new MessageThread("Cannot run WEB Browser!",
		                   "Help Error!",  window, true);
                     }
            }
        }
    }
}
  /**
   * Opens the page in a HelpWindow. A malformed URL, or any exception while building the window,
   * falls back to running the page as a command, then through explorer, then to an error message.
   */
  public void openHelpWindow(String s) {
	    
	    String page=s.trim();
	    URL url=null;
	        try {
	        	url = new URL(page);
	        	new HelpWindow("Help",url);

	         } catch (Exception e)  {
	            System.out.println("3 exec:" + page);
	            try{ 
	            Runtime.getRuntime().exec(page,null);
	            } catch (Exception excp)  {
	                     System.out.println("4 exec: explorer " + page);
	                     try{ 
	                       Runtime.getRuntime().exec("explorer " + page,null);
	                     } catch (Exception excp1)  {
	                        new MessageThread("Cannot run WEB Browser!",
			                   "Help Error!",  window, true);
	                     }
	            }
	        }
	}

  /**
   * Turns a command string into a browser page, a telnet page or a local process. On non-Windows
   * systems the first ".exe" or ".EXE" is cut out, so "tool.exe -v" runs as "tool -v".
   */
  public void runCommand(String s) {
     int k,i;
	 String command=s.trim();
     if (notWindows)
     {   
   	  i=command.indexOf(".exe");
   	  if (i==-1) i=command.indexOf(".EXE");
   	  if (i!=-1)
   	     command=command.substring(0,i) + command.substring(i+4);
     }
     //only the first browser name found is checked
     k = command.indexOf("netscape");
     if (k==-1) k = command.indexOf("explorer");
     if (k==-1) k = command.indexOf("iexplore");

      // A browser name with no space after it falls through to the telnet check and then to a
      // plain exec.
      if (k!=-1)
      {
         int j = command.indexOf(' ',k);
         if (j!=-1)
         {
            //the text after the browser name is the page to show
            command=command.substring(j+1);
            openBrowser((command.startsWith("http")) ? command : protocol + "://" + command);
            return;
         }
      }  
     int i1 = command.indexOf("telnet");
     if (i1!=-1)
     {
        i1 = command.indexOf(' ',i1);
        if (i1!=-1)
    	{
           command="telnet://" + command.substring(i1+1);
           openHelpWindow(command);
           return;
         }
      }
      try {
             System.out.println("exec: " + command);
             // Runtime.exec(String) splits the command on whitespace, so an argument containing
             // spaces is split as well.
             Runtime.getRuntime().exec(command);
      }  catch (Exception e)  {
	    new MessageThread("Cannot run " + command,
                                  "Error!",  window, true);
      }
   }
  
   /**
    * usingP true runs from the brighter colour at (x, y) to c at the far corner; false reverses
    * this. The gradient is cyclic, and the caller's Paint is restored afterwards.
    */
   static void fillGradient(Graphics2D g, Color c, int x, int y, int w, int h, boolean usingP) 
   {
        Color c1, c2;
        if (usingP == true) {
            c1 = c.brighter();
            c2 = c;
        } else {
            c1 = c;
            c2 = c.brighter();
        }
        GradientPaint gradient = new GradientPaint(x, y, c1, x + w, y + h, c2, true);
        Paint storedPaint = g.getPaint();
        g.setPaint(gradient);
        g.fillRect(x, y, w, h);
        g.setPaint(storedPaint);
  }
        
    /**
     * Draws a two-pixel edge that covers width + 1 by height + 1 pixels. The top and left lines
     * get one colour and the bottom and right the other: raised gives gray then white, and not
     * raised gives white then gray.
     */
    public void drawBevel(Graphics g, Rectangle b, boolean raised) {

        // Draw the main border
        if (!raised) {
             g.setColor(Color.white);
        }
        else {
             g.setColor(Color.gray);
        }

        // draw the top border of this component
            g.drawLine(b.x, b.y, b.x+b.width, b.y);
        // draw the top bevel line
            g.drawLine(b.x, b.y+1, b.x+b.width-1, b.y+1);
        // draw left bevel
            g.drawLine(b.x, b.y, b.x, b.y+b.height);
        // draw left border
            g.drawLine(b.x+1, b.y, b.x+1, b.y+b.height-1);

        if (!raised) {
             g.setColor(Color.gray);
        }
        else {
             g.setColor(Color.white);
        }

        // draw the right side
            g.drawLine(b.x+b.width, b.y, b.x+b.width, b.y+b.height);
        // draw right bevel
            g.drawLine(b.x+b.width-1, b.y+1, b.x+b.width-1, b.y+b.height);
        // draw the bottom
            g.drawLine(b.x, b.y+b.height, b.x+b.width, b.y+b.height);
        // draw bottom bevel
            g.drawLine(b.x+1, b.y+b.height-1, b.x+b.width, b.y+b.height-1);
    }
    /**
     * Splits variableString on ch into at most n fields, skipping empty fields and keeping quoted
     * sections whole, quotes included. With ',' and n 5, a,"b,c",,d gives three fields: a, "b,c"
     * and d. Past n fields the rest is dropped and the full n-element array is returned; otherwise
     * the array is trimmed to the fields found. When ch is a quote, quotes act only as separators.
     */
    public static String[] splitQuoted(char ch, String variableString,int n) 
    {
        int i,j,m;
        
        String[] returnString = new String[n];
        boolean within = false;
        int startIndex=-1,endIndex=-1,retIndex=0;
        for (j=0,i=0,within=false,startIndex=-1,endIndex=-1,retIndex=0;i < variableString.length();i++) 
        {
            if ((variableString.charAt(i) == '\"') && (ch != '\"'))         
             { 
            	within = true;
            	// j flips on each quote, and characters are skipped while it is 1, so delimiters
            	// inside quotes do not split.
            	j= (j==0) ? 1: 0;
             }
            else if (j!=0)
              continue; 
            else
            if (variableString.charAt(i) == ch) 
            {
                 m = startIndex;
                 // m keeps the previous delimiter position, starting at -1, so the field runs from
                 // just after it up to this delimiter.
                 endIndex = startIndex = i;
                 if (within) 
                 {
                     if (retIndex>=n) break;
                     returnString[retIndex] = variableString.substring(m+1,endIndex);
                     retIndex++;
                     within = false;
                 }
                 
            }
            else
                  within=true;
        }
        // Text after the last delimiter becomes the final field if there is still room.
        if (within)  
         {
        	if (retIndex<n)
               returnString[retIndex++] =variableString.substring(startIndex + 1);
         }
       if (retIndex>=n) return returnString;
         else
         {
        	 String[] result = new String[retIndex];
        	 for (i=0;i<retIndex;i++)
        		 result[i] = returnString[i];
           return result;	 
         }  
    }

    /**
     * For a CommandWindow with a sheet, the sheet gets the setting instead. The call is made by
     * reflection, so any failure, including a window class without setAlwaysOnTop, is silently
     * ignored.
     */
    static void setAlwaysOnTop(Object window, boolean state)
    {
        // Make the window always in the foreground
        if (window instanceof CommandWindow)
          if (((CommandWindow)window).sheet!=null)
        	window=((CommandWindow)(window)).sheet;
        try {
            Class[] params = new Class[] {boolean.class};
            Object[] arg = new Object[] {(state ? Boolean.TRUE : Boolean.FALSE)};
            Method method =
                    window.getClass().getMethod("setAlwaysOnTop", params);
            method.invoke(window, arg);
        }
        catch (Exception e) {}
    } 
    
    /**
     * Returns a uniform value from 0 to the magnitude of length inclusive, so -5 gives 0 to 5.
     * Integer.MAX_VALUE or Integer.MIN_VALUE overflow to a negative bound, and nextInt then throws
     * IllegalArgumentException.
     */
    static long randomValue(int length)
    {
    	Random rn = new Random();
      int max=length;
      if (max<1) length=-length;
	  return rn.nextInt(length+1);
	 }  


}
