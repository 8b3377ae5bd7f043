/*
 * Fetches bitmaps from the server over HTTP on a background worker thread and caches them in
 * devwin's shared arrays (pageTitles, pageKeys, images), indexed by the counter devwin.pageIndex.
 * requestBitmap runs on the caller's thread. It answers from the cache when it can, or else queues
 * an Item. The worker in run takes Items from the head of requests and passes each to
 * processRequest. processRequest checks the cache again, builds a LOADGIF URL and blocks in
 * loadImage until the image arrives. It then appends the image to the cache and stores its index
 * in the widget that the request type names. detachOwner lets a closing window cancel its queued
 * Items.
 */
import java.awt.Component;
import java.awt.Image;
import java.awt.MediaTracker;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Random;
import java.util.Vector;

import javax.swing.JComponent;

/**
 * Starts itself from the constructor, so the window and random fields are set before the worker
 * runs.
 */
class BmpServer extends Thread {
    public devwin window;
    // an added request wakes the worker under the lock of its empty-queue check
    public Vector requests = new Vector(10, 2) {
	// Always returns true. The Vector's own monitor guards this add, the same lock that run waits
	// on.
	public synchronized boolean add(Object item) {
	    super.add(item);
	    notify();
	    return true;
	}
    };
    public Random random;
    /**
     * Holds the URL only while it is being loaded, and is reset to null on every exit from the
     * load step.
     */
    public URL pendingUrl = null;

    boolean running = false;

    public BmpServer(devwin window) {
	this.window = window;
	this.random = new Random();
	System.out.println("BMP Server is up!");
	start();
    }

    /**
     * The head Item is removed only after it has been processed, so Items added meanwhile queue
     * behind it. Items whose parent was cleared by detachOwner are dropped without a fetch. The
     * size is checked again under the lock, so an add that lands between the outer check and wait
     * is not missed.
     */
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

    /**
     * Finds or creates the ImageMenu slot for control idn, then gives it a cached bitmap or queues
     * a fetch. Returns early with only a log line when the control is missing or not yet built. It
     * also returns early when the dialog already has 300 slots.
     */
    public void requestBitmap(String file, int idn, CommandWindow parent, 
	    		      int itemCount, String data, 
			      String key, int option) 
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

	    slot = new ImageMenu(idn, parent, (JComponent) component, itemCount, data);
	    // An option above 1 becomes state 1 with buttonState 0. For example, option 3 gives state
	    // 1 and buttonState 0, while option 1 keeps buttonState 1.
	    if(option > 1) {
	    	slot.state = 1;
	    	option = 0;
	    }
	    slot.buttonState = option;
	    
	    parent.slots[parent.slotCount] = slot;
	    parent.slotCount++;

	    // Only ActionButton and InteractiveLabel can host the slot; other controls log an error
	    // and stop here.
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
	    // An existing slot reloads its items when a count is given. It only repaints if its
	    // current bitmap has the same file name; this test compares the file name and not the key.
	    if (itemCount != 0)
		slot.loadItems(data, itemCount);

	    index = slot.bitmapIndex;
	    if (index != -1) {
		if (file.equals(devwin.pageTitles[index])) {
		    slot.repaintRegion(null);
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
	    slot.repaintRegion(null);
	    return;
	}

	// A closed window gets nothing queued; the cache hit above is still served.
	if (parent.closed) {
	    return;
	}

	requests.add(new Item(file, idn, parent,
				    slot, null, 0, 1, key, null, null, 
				    null, null));
    }

    /**
     * Linear scan of the filled part of the cache, 0 to pageIndex-1. An entry matches only when
     * both the file name and the key are equal, so one file under two keys is cached twice.
     */
    public int findSlot(String file, String key) {
	for (int i = 0; i < devwin.pageIndex; i++)
	    if (file.equals(devwin.pageTitles[i]) &&
		key.equals(devwin.pageKeys[i]))
		return i;
	return -1;
    }

    /**
     * Returns true when the request was served or its window is gone. Returns false when the URL,
     * the load or the image fails. run ignores the result. The type value picks the target: 1 slot
     * bitmap, 2 entry image, 3 entry column image, 4 group handle, 5 draw cell, 6 window icon, 7
     * tree node, 8 tab icon, 9 layout cell or canvas. Anything else goes to an XyPlotter logo.
     */
    public boolean processRequest(Item req) {
	String url = null;
	Image image = null;
	int index = -1;

	ImageMenu slot = req.menu;
	String file = req.name;
	String key = req.key;
	int id = req.id;
	CommandWindow parent = req.parent;
	MenuEntry entry = req.entry;
	int type = req.type;
	int column = req.column;
	DrawItem cell = req.cell;
	TreeNodeItem node = req.node;
	LayoutCell layoutCell = req.layoutCell;
	ScrollCanvas canvas = req.canvas;

	if (req.parent == null || req.parent.closed) {
	    return true;
	}

	// Checked again because an earlier queued request may have loaded the same file and key.
	index = findSlot(file, key);
	if (index != -1) {
	    // bitmap is already cached
	    if (req.parent != null) {
		if (type == 1) {
		    slot.bitmapIndex = index;
		    // put image to app panel
		    slot.repaintRegion(null);
		} else if (type == 2) {
		    entry.imageIndex = index;
		    slot.repaintRegion(null);
		} else if (type == 3) {
		    entry.imageIds[column] = index;
		    slot.repaintRegion(null);
		} else if (type == 4 &&
			   parent.groupManager != null) {
		    parent.groupManager.groupHandles[id] = index;
		    parent.groupManager.updateIcon(column, id);
		} else if (type == 5) {
		    cell.imageIndex = index;
		    cell.context.owner.repaintRegion(null);
		} else if (type == 7) {
		    node.imageIndex = index;
		    node.repaintNode();
		} else if (type == 8) {
		    parent.scrollIconPane.setTabIcon(column, index);
		} else if (type == 9) {
		    if (layoutCell != null) {
			layoutCell.imageIndex = index;
			layoutCell.owner.repaintArea(null);
		    } else if (canvas != null) {
			canvas.imageIndex = index;
			canvas.repaintArea(null);
		    }
		} else if (type == 6) {
		    if (parent.sheet == null)
			parent.setIconImage(devwin.images[index]);
		    else
			parent.sheet.setIconImage(devwin.images[index]);
		} else if (req.plotter instanceof XyPlotter) {
		    ((XyPlotter) req.plotter).logoIndex = index;
		} else
		    System.out.println("ERROR: wrong BMPRequest.type=" + type);
	    }
	    return true;
	}

	int idn = id;
	// Group icons send IDN=-1 in the URL instead of the control id.
	if (type == 4)
	    idn = -1;

	int svr_rec_session = parent.connection.sessionId;
	int my_rec_session = devwin.window.connection.sessionId;

	// The same random cookie is put both in the path and after the '#' marker.
	int cookie = this.random.nextInt();

	// support for IPv6 literal addresses	
	String urlBase = parent.applet.protocol + "://" + parent.host;
	if (parent.host.indexOf(':') != -1) {
	    urlBase = parent.applet.protocol + "://[" + parent.host + "]";
	}
	url = urlBase + ":" + parent.applet.webPort +
	    "/" + cookie + "LOADGIF" +
	    ":" + "BMP=" + file +
	    ":" + "PRT=" + svr_rec_session +
	    ":" + "MPR=" + my_rec_session +
	    ":" + "IDN=" + idn +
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
			" for id=" + id);
	    return false;
	}

	int width = -9;
	// getWidth returns a negative value while the width is still unknown. Such an image is treated
	// as failed and is not cached. The window may also have closed during the blocking load.
	if (req.parent == null || req.parent.closed
	    || (width = image.getWidth(window)) < 1) {
	    System.out.println("ignoring stopped request for " + file + ",width=" + width);
	    return false;
	}

	// add new item to our cache
	devwin.pageTitles[devwin.pageIndex] = file;
	devwin.pageKeys[devwin.pageIndex] = key;
	devwin.images[devwin.pageIndex] = image;

	if (type == 6) {
	    if (parent.sheet == null)
		parent.setIconImage(image);
	    else
		parent.sheet.setIconImage(image);
	} else if (type == 1) {
	    slot.bitmapIndex = devwin.pageIndex;
	    // put image to app panel
	    slot.repaintRegion(null);
	} else if (type == 2) {
	    entry.imageIndex = devwin.pageIndex;
	    // A dirty entry takes its missing cell size from the image. For example, cellW 0 with a
	    // 16-pixel-wide image gives cellW 16.
	    if (entry.dirty) {
		if (entry.cellW <= 0)
		    entry.cellW = devwin.images[entry.imageIndex].getWidth(slot.component);
		if (entry.cellH <= 0)
		    entry.cellH = devwin.images[entry.imageIndex].getHeight(slot.component);
	    }
	    slot.repaintRegion(null);
	} else if (type == 3) {
	    entry.imageIds[column] = devwin.pageIndex;
	    slot.repaintRegion(null);
	} else if (type == 4 &&
		   parent.groupManager != null) {
	    parent.groupManager.groupHandles[id] = devwin.pageIndex;
	    parent.groupManager.updateIcon(column, id);
	} else if (type == 5) {
	    cell.imageIndex = devwin.pageIndex;
	    cell.context.owner.repaintRegion(null);
	} else if (type == 7) {
	    node.imageIndex = devwin.pageIndex;
	    node.repaintNode();
	} else if (type == 8) {
	    parent.scrollIconPane.setTabIcon(column, devwin.pageIndex);
	} else if (type == 9) {
	    if (layoutCell != null) {
		layoutCell.imageIndex = devwin.pageIndex;
		layoutCell.owner.repaintArea(null);
	    } else if (canvas != null) {
		canvas.imageIndex = devwin.pageIndex;
		canvas.repaintArea(null);
	    }
	} else if (req.plotter instanceof XyPlotter) {
	    ((XyPlotter) req.plotter).logoIndex = devwin.pageIndex;
	} else
	    System.out.println("ERROR: wrong BMPRequest.type=" + type);

	devwin.pageIndex++;
	return true;
    }

    /**
     * Blocks until MediaTracker reports ID 0 finished or the wait is interrupted. The image is
     * returned even when loading did not complete; the width check in processRequest then rejects
     * it.
     */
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

    /**
     * Clears the parent of each queued Item owned by this window, so run drops those Items without
     * fetching. It locks requests so the scan does not interleave with add.
     */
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
