import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Rectangle;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

import javax.swing.JComponent;

class BmpServer extends Thread {
    public devwin window;
    // an added request wakes the worker under the lock of its empty-queue check
    public Vector requests = new Vector(10, 2) {
	public synchronized boolean add(Object item) {
	    super.add(item);
	    notify();
	    return true;
	}
    };
    public Random random;
    public URL pendingUrl = null;

    boolean running = false;

    public BmpServer(devwin window) {
	this.window = window;
	this.random = new Random();
	System.out.println("BMP Server is up!");
	start();
    }

    public void run() {
	running = true;
	while (running) {
	    if (requests.size() > 0) {
		Item req = (Item) requests.elementAt(0);
		if (req.parent != null)
		    processRequest(req);
		requests.removeElementAt(0);
	    } else
		synchronized (requests) {
		    try {
			if (requests.size() == 0)
			    requests.wait();
		    } catch (InterruptedException e) {
		    }
		}
	}
	System.out.println("Bmp server ended");
    }

    public void requestBitmap(String file, int idn, CommandWindow parent, 
	    		      int cellIndex, String server, 
			      String key, int offset) 
    {
	int index = -1;
	ImageMenu slot = null;

	FormCell c = parent.findSlotById(idn);
	if (c == null || c.component == null) {
	    System.out.println("no control " + idn + " for slot");
	    return;
	}

	Component component = c.component;
	slot = parent.findBitmap(idn);
	if (slot == null) {
	    if (parent.slotCount >= 300) {
		System.out.println("Error: Too many slots for one dilalog" + parent.slotCount);
		return;
	    }

	    slot = new ImageMenu(idn, parent, (JComponent) component, cellIndex, server);
	    if(offset > 1) {
	    	slot.state = 1;
	    	offset = 0;
	    }
	    slot.focusIndex = offset;
	    
	    parent.slots[parent.slotCount] = slot;
	    parent.slotCount++;

	    if (component instanceof ActionButton)
		((ActionButton) component).overlay = slot;
	    else if (component instanceof InteractiveLabel) {
		((InteractiveLabel) component).shapePainter = slot;
	    } else {
		System.out.println("Error: Cannot put bitmap " + file +
				   "on unsupported control id" + idn);
		return;
	    }
	} else {
	    if (cellIndex != 0)
		slot.loadItems(server, cellIndex);

	    index = slot.bitmapIndex;
	    if (index != -1) {
		if (file.equals(devwin.pageTitles[index])) {
		    slot.repaintRegion((Rectangle) null);
		    // existing bitmap  
		    return;
		}
	    }
	}

	// look the bitmap up in the cache
	index = findSlot(file, key);
	if (index != -1) {
	    // bitmap is already cached
	    slot.bitmapIndex = index;
	    slot.repaintRegion((Rectangle) null);
	    return;
	}

	if (parent.closed) {
	    return;
	}

	requests.add(new Item(file, idn, parent,
				    slot, null, 0, 1, key, null, null, 
				    null, null));
    }

    public int findSlot(String file, String key) {
	for (int i = 0; i < devwin.pageIndex; i++)
	    if (file.equals(devwin.pageTitles[i]) &&
		key.equals(devwin.pageKeys[i]))
		return i;
	return -1;
    }

    public boolean processRequest(Item req) {
	String url = null;
	Image image = null;
	int idn = -1;
	int index = -1;

	ImageMenu slot = req.style;
	String file = req.name;
	String key = req.label;
	int type = req.kind;
	CommandWindow parent = req.parent;
	MenuEntry grid = req.sprite;
	int type2 = req.row;
	int column = req.column;
	DrawItem tile = req.spec;
	TreeNodeItem node = req.range;
	LayoutCell item = req.handler;
	ScrollCanvas sc = req.link;

	if (req.parent == null || req.parent.closed) {
	    return true;
	}

	index = findSlot(file, key);
	if (index != -1) {
	    // bitmap is already cached
	    if (req.parent != null) {
		if (type2 == 1) {
		    slot.bitmapIndex = index;
		    // put image to app panel
		    slot.repaintRegion((Rectangle) null);
		} else if (type2 == 2) {
		    grid.lineIndex = index;
		    slot.repaintRegion((Rectangle) null);
		} else if (type2 == 3) {
		    grid.imageIds[column] = index;
		    slot.repaintRegion((Rectangle) null);
		} else if (type2 == 4 &&
			   parent.recordSession != null) {
		    parent.recordSession.groupHandles[type] = index;
		    parent.recordSession.updateIcon(column, type);
		} else if (type2 == 5) {
		    tile.imageIndex = index;
		    tile.context.owner.repaintRegion((Rectangle) null);
		} else if (type2 == 7) {
		    node.row = index;
		    node.repaintNode();
		} else if (type2 == 8) {
		    parent.scrollIconPane.setTabIcon(column, index);
		} else if (type2 == 9) {
		    if (item != null) {
			item.index = index;
			item.owner.repaintArea((Rectangle) null);
		    } else if (sc != null) {
			sc.imageIndex = index;
			sc.repaintArea((Rectangle) null);
		    }
		} else if (type2 == 6) {
		    if (parent.sheet == null)
			parent.setIconImage(devwin.images[index]);
		    else
			parent.sheet.setIconImage(devwin.images[index]);
		} else if (req.value instanceof XyPlotter) {
		    ((XyPlotter) req.value).logoIndex = index;
		} else
		    System.out.println("ERROR: wrong BMPRequest.type=" + type2);
	    }
	    return true;
	}

	int realType = type;
	if (type2 == 4)
	    realType = -1;

	int svr_rec_session = parent.connection.sessionId;
	int my_rec_session = devwin.window.connection.sessionId;

	int cookie = this.random.nextInt();

	// support for IPv6 literal addresses	
	String urlBase = parent.devwin2.protocol + "://" + parent.host;
	if (parent.host.indexOf(':') != -1) {
	    urlBase = parent.devwin2.protocol + "://[" + parent.host + "]";
	}
	url = urlBase + ":" + parent.devwin2.webPort +
	    "/" + cookie + "LOADGIF" +
	    ":" + "BMP=" + file +
	    ":" + "PRT=" + svr_rec_session +
	    ":" + "MPR=" + my_rec_session +
	    ":" + "IDN=" + realType +
	    ":" + "#" + cookie + ":";

	this.pendingUrl = null;
	try {
	    this.pendingUrl = new URL(url);
	    if (this.pendingUrl == null) {
		System.out.println("Something wrong with URL");
		this.pendingUrl = null;
		return false;
	    }

	    image = loadImage(this.pendingUrl);
	} catch (MalformedURLException badURL) {
	    System.out.println("Improper URL: " + url);
	    this.pendingUrl = null;
	    return false;
	} catch (NullPointerException nullerr) {
	    System.out.println("URL Null Pointer exception?...");
	    this.pendingUrl = null;
	    return true;
	} catch (IOException IO_exception) {
	    this.pendingUrl = null;
	    System.out.println("IO exception getting Image");
	    return false;
	}

	this.pendingUrl = null;
	if (image == null) {
	    System.out.println("Error: Image " + file + 
			" for id=" + type);
	    return false;
	}

	int width = -9;
	if (req.parent == null || req.parent.closed
	    || (width = image.getWidth(window)) < 1) {
	    System.out.println("ignoring stopped request for " + file + ",width=" + width);
	    return false;
	}

	// add new item to our cache
	devwin.pageTitles[devwin.pageIndex] = file;
	devwin.pageKeys[devwin.pageIndex] = key;
	devwin.images[devwin.pageIndex] = image;

	if (type2 == 6) {
	    if (parent.sheet == null)
		parent.setIconImage(image);
	    else
		parent.sheet.setIconImage(image);
	} else if (type2 == 1) {
	    slot.bitmapIndex = devwin.pageIndex;
	    // put image to app panel
	    slot.repaintRegion((Rectangle) null);
	} else if (type2 == 2) {
	    grid.lineIndex = devwin.pageIndex;
	    if (grid.dirty) {
		if (grid.cellW <= 0)
		    grid.cellW = devwin.images[grid.lineIndex].getWidth(slot.component);
		if (grid.cellH <= 0)
		    grid.cellH = devwin.images[grid.lineIndex].getHeight(slot.component);
	    }
	    slot.repaintRegion((Rectangle) null);
	} else if (type2 == 3) {
	    grid.imageIds[column] = devwin.pageIndex;
	    slot.repaintRegion((Rectangle) null);
	} else if (type2 == 4 &&
		   parent.recordSession != null) {
	    parent.recordSession.groupHandles[type] = devwin.pageIndex;
	    parent.recordSession.updateIcon(column, type);
	} else if (type2 == 5) {
	    tile.imageIndex = devwin.pageIndex;
	    tile.context.owner.repaintRegion((Rectangle) null);
	} else if (type2 == 7) {
	    node.row = devwin.pageIndex;
	    node.repaintNode();
	} else if (type2 == 8) {
	    parent.scrollIconPane.setTabIcon(column, devwin.pageIndex);
	} else if (type2 == 9) {
	    if (item != null) {
		item.index = devwin.pageIndex;
		item.owner.repaintArea((Rectangle) null);
	    } else if (sc != null) {
		sc.imageIndex = devwin.pageIndex;
		sc.repaintArea((Rectangle) null);
	    }
	} else if (req.value instanceof XyPlotter) {
	    ((XyPlotter) req.value).logoIndex = devwin.pageIndex;
	} else
	    System.out.println("ERROR: wrong BMPRequest.type=" + type2);

	devwin.pageIndex++;
	return true;
    }

    public Image loadImage(URL url) {
	Image retVal = window.getImage(url);
	MediaTracker tracker = new MediaTracker(window);
	tracker.addImage(retVal, 0);
	boolean interrupted = false;
	try {
	    tracker.waitForID(0);
	} catch (InterruptedException e) {
	    interrupted = true;
	}
	int status = tracker.statusID(0, false);
	if (status != MediaTracker.COMPLETE) {
	    System.out.println("Failed to load " + url.getPath() +
			       ", interrupted:" + interrupted +
			       ", status:" + status);
	}
	return retVal;
    }

    public void detachOwner(CommandWindow owner) {
	synchronized (requests) {
	    for (int i = 0; i < requests.size(); i++) {
		Item item = (Item) requests.elementAt(i);
		if (owner == item.parent)
		    item.parent = null;
	    }
	}
    }
}
