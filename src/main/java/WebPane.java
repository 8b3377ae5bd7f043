/*
 * Shows web content read-only inside its own scroll pane, as HTML unless plain mode is requested.
 * An activated link containing '@' is loaded in place and reported to the owning window as a
 * DCLICK command carrying this pane's id. Any other link opens in the owner's help window. load
 * resolves '@'-prefixed paths against the owner's host and web port, and a component resize copies
 * that component's bounds onto the scroll pane.
 */
import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

class WebPane extends JEditorPane implements ComponentListener {

	int idNumber;
	CommandWindow owner;
	String lastUrl;
	boolean plain;
	JScrollPane scrollPane;
	URL currentUrl = null;

	WebPane(CommandWindow host, int idNum, boolean usePlain) {
		lastUrl = null;
		owner = host;
		idNumber = idNum;
		currentUrl = null;
		plain = usePlain;
		scrollPane = new JScrollPane(this);

		setEditable(false);
		if (!plain) {
			setEditorKit(JEditorPane
							.createEditorKitForContentType("text/html"));
			setBorder(null);
			scrollPane.setBorder(null);
		}
		addHyperlinkListener(new HyperlinkListener() {
					public void hyperlinkUpdate(HyperlinkEvent e) {
						// Any failure while handling a link, such as an event with no URL, is
						// printed and not passed on.
						try {
							if (e.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
								URL urlObj = e.getURL();
								String target = urlObj.toExternalForm();

								// links containing '@' are reported back to the host
								if (target.indexOf('@') != -1) {
									setPage(urlObj);
									System.out.println("***web="
											.concat(String.valueOf(target)));
									// Colons are replaced because the command itself is
									// colon-delimited; the result is then capped at 512
									// characters.
									String escaped = target.replaceAll(":","@semicolon@");
									if(escaped.length() > 512)
											escaped = escaped.substring(0,512);

									if (!escaped.equals("")) {
										String dclickMsg = "DCLICK:IDN="
													.concat(String.valueOf(idNumber))
													.concat(":DSC=").concat(String.valueOf(escaped));
										owner.sendCommand(dclickMsg, 0, false);
									}
								} else {
									owner.applet.openHelpWindow(target);
								}
							}
						} catch (Exception exc) {
							exc.printStackTrace();
						}
					}
				});
		scrollPane.setVisible(true);
	}

	public void load(String url) {
		try {
			// a leading '@' marks a path on the connected server
			if (url.charAt(0) == '@') {
				String sSuffix = "";
				// https is used if either the connection flag or the applet's protocol asks for
				// it.
				if (ServerConnection.useHttps
						|| owner.applet.protocol.equals("https")) {
					sSuffix = "s";
				}
				String hostPart = "http".concat(
						String.valueOf(sSuffix)).concat(
						"://");
				hostPart = hostPart
						.concat(String.valueOf(owner.host));
				if (owner.host.indexOf(':') != -1) {
					hostPart = "http".concat(
							String.valueOf(sSuffix)).concat("://[").concat(
							String.valueOf(owner.host))
							.concat("]");
				}
				String fullURL = (hostPart
						.concat(
								String.valueOf(":"))
						.concat(String.valueOf(owner.applet.webPort)))
						.concat("/").concat(
								String.valueOf(url));
				currentUrl = new URL(fullURL);
			} else {
				currentUrl = new URL(url);
			}
			System.out.println("trying to get web:".concat(String.valueOf(url)));
			setPage(currentUrl);
		} catch (Exception e) {
			System.out.println("Cannot get web page:".concat(String.valueOf(url)));
		}
	}

	public void componentHidden(ComponentEvent e) {

	}

	public void componentMoved(ComponentEvent e) {

	}

	/**
	 * Copies the resized component's bounds onto this pane's scroll pane, so it must be registered only on the
	 * component it should track.
	 */
	public void componentResized(ComponentEvent e) {
		Component c = e.getComponent();

		int x = c.getX();
		int y = c.getY();
		int w = c.getWidth();
		int h = c.getHeight();

		scrollPane.reshape(x, y, w, h);
		scrollPane.validate();
	}

	public void componentShown(ComponentEvent e) {

	}

}
