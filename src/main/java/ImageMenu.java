import javax.swing.JComponent;

class ImageMenu {
	public int controlId;
	public CommandWindow host;
	public int bitmapIndex;
	public JComponent component;
	public int itemCount = 0;
	public int displayMode;
	int pendingId;
	int marginY;
	public MenuEntry items[] = null;
	public int tabIndex = 0;
	public int readOffset = 0;
	public int selectedIndex = -1;
	public int buttonState = -1;
	public int state = 0;
	boolean highlighted = false;
	public boolean hasTooltips = false;
	public boolean enabled = false;

	public ImageMenu(int id, CommandWindow owner, JComponent comp, int count, String s) {
		host = owner;
		controlId = id;
		component = comp;
		bitmapIndex = -1;

		// shrink the control around its centre when the display is scaled up
		if(devwin.scale > 1.0)
		{
			FormCell ctrlInfo = host.findSlotById(controlId);
			int w = ctrlInfo.baseWidth;
			int h = ctrlInfo.baseHeight;

			int newW = (int)(w / devwin.scale);
			int newH = (int)(h / devwin.scale);

			int adjX = (w - newW) / 2;
			int adjY = (h - newH) / 2;
			ctrlInfo.x += adjX;
			ctrlInfo.y += adjY;
			ctrlInfo.baseWidth = newW;
			ctrlInfo.baseHeight = newH;
			component.doLayout();
		}
		if (count != 0) {
			loadItems(s, count);
		}
	}

	public void repaint() {
		repaintRegion(null);
	}

	public void repaintRegion(java.awt.Rectangle rect) {
		if (rect == null) {
			component.repaint();
		} else {
			component.repaint(rect.x, rect.y, rect.width, rect.height);
		}
	}

	public void select(int i) {
		selectedIndex = i;
		MenuEntry item = items[i];
		java.awt.Rectangle rect = new java.awt.Rectangle(item.offsetX,
				item.offsetY, item.cellW, item.cellH);
		repaintRegion(rect);
	}

	public void paint(java.awt.Graphics g) {
		if (g == null || component == null) {
			return;
		}
		int baseX = 0;
		int baseY = 0;
		java.awt.Dimension compSize = component.size();
		int compH = compSize.height;
		int compW = compSize.width;

		if (selectedIndex == -1) {
			g.setColor(component.getBackground());
			g.fillRect(0, 0, compW, compH);
		}
		if (bitmapIndex != -1) {
			ActionButton actionButton = null;
			InteractiveLabel label = null;
			if (component instanceof ActionButton) {
				actionButton = (ActionButton) component;
			} else if (component instanceof InteractiveLabel) {
				label = (InteractiveLabel) component;
			} else {
				System.out.println("Error! Cannot put bitmap on wrong control id="
						.concat(String.valueOf(controlId)));
				return;
			}
			int imgX = 0;
			int imgY = 0;
			boolean pressed = false;
			java.awt.Rectangle rect = null;
			if (selectedIndex == -1) {
				int imgW = devwin.images[bitmapIndex].getWidth(component);
				int imgH = devwin.images[bitmapIndex].getHeight(component);
				if (compW < imgW) {
					imgW = compW;
				}
				if (compH < imgH) {
					imgH = compH;
				}
				if (buttonState >= 0) {
					rect = new java.awt.Rectangle((compW - imgW - 2) / 2 + 1,
							2, imgW + 2, imgH + 2);
					imgX = rect.x + 1;
					imgY = 2;
					if (buttonState == 1) {
						imgX++;
						imgY++;
						pressed = true;
					}
				}
				if (label != null && label.armed && label.dragging
						|| actionButton != null && actionButton.blank && highlighted) {
					if (buttonState == -1) {
						g.drawImage(devwin.images[bitmapIndex], baseX, baseY,
								component);
					} else {
						g.drawImage(devwin.images[bitmapIndex], imgX, imgY,
								imgW, imgH, component);
					}
					g.setColor(java.awt.Color.white);
					g.fillRect(imgX, imgY, imgW, 1);
					g.fillRect(imgX, imgY, 1, imgH);
					g.setColor(java.awt.Color.black);
					g.drawLine(imgX + 1, imgY + imgH - 1, imgX + imgW - 1, imgY + imgH - 1);
					g.drawLine(imgX + imgW - 1, imgY + 1, imgX + imgW - 1, imgY + imgH - 1);
				} else if (buttonState == -1) {
					g.drawImage(devwin.images[bitmapIndex], baseX, baseY,
							component);
				} else {
					g.drawImage(devwin.images[bitmapIndex], imgX, imgY, imgW,
							imgH, component);
				}
			}
			if (itemCount != 0 && items != null) {
				// a pending selection repaints only that one item
				int start = 0;
				int end = itemCount;
				if (selectedIndex != -1) {
					start = selectedIndex;
					end = selectedIndex + 1;
					selectedIndex = -1;
				}
				for (int i = start; i < end; i++) {
					MenuEntry itemData = items[i];
					if (itemData != null) {
						if (displayMode == 0) {
							if (itemData.type >= 100) {
								g.setFont(new java.awt.Font("TimesRoman",java.awt.Font.PLAIN,itemData.gridSize[0]));
								if (itemData.type == 100) {
									if (itemData.label != null) {
										g.setColor(java.awt.Color.black);
										g.drawString(itemData.label, imgX + baseX + itemData.offsetX, imgY + baseY + itemData.offsetY
														);
									}
								}
							} else if (itemData.typeIndex != -1) {
								g.setColor(new java.awt.Color(itemData.red, itemData.green,itemData.blue));
								g.fillRect(imgX + baseX + itemData.offsetX,
										imgY + baseY + itemData.offsetY,
										4, 4);
							}
						} else {
							if (itemData.caption != null) {
								g.setFont(host.applet.baseFont);
								g.setColor(java.awt.Color.white);
								g.drawString(itemData.caption,imgX + baseX + itemData.offsetX,imgY + baseY + itemData.offsetY + 9);
							} else if (itemData.dirty && itemData.imageIndex != -1) {
								g.drawImage(devwin.images[itemData.imageIndex],
										imgX + baseX + itemData.offsetX,
										imgY + baseY + itemData.offsetY,
										component);
							} else {
								if (itemData.type == 5) {
									if (itemData.label != null) {
										g.setFont(new java.awt.Font(itemData.label,java.awt.Font.PLAIN,itemData.gridSize[0]));
									}
								} else if (itemData.type != 6
										&& itemData.type != 7
										&& itemData.type != 3) {
									if (itemData.type == 10) {
										itemData.drawTiles(i, g, imgX + baseX, imgY + baseY);
										break;
									}
									if (itemData.type == 1 && itemData.typeIndex != -1) {
										g.setColor(new java.awt.Color(itemData.red, itemData.green,itemData.blue));
										g.fillRect(imgX + baseX + itemData.offsetX - 3,imgY + baseY + itemData.offsetY - 3, 4,4);
									} else if (itemData.type == 4 && itemData.imageIndex != -1) {
										java.awt.Image image = devwin.images[itemData.imageIndex];
										try {
											g.drawImage(image, imgX + baseX + itemData.offsetX,imgY + baseY + itemData.offsetY, component);
										} catch (Exception ex) {
										}
									} else if (itemData.type == 2) {
										if (itemData.label != null) {
											g.setColor(java.awt.Color.black);
											g.drawString(itemData.label,imgX + baseX + itemData.offsetX,imgY + baseY + itemData.offsetY);
										}
									} else if (itemData.type == 11) {
										if (itemData.label != null) {
											g
													.setFont(host.applet.baseFont);
											g.setColor(java.awt.Color.black);
											g.drawString(itemData.label,imgX + baseX + itemData.offsetX,imgY + baseY + itemData.offsetY + 9);
										}
									}
								}
							}
						}
					}
				}
			}
			if (buttonState >= 0 && rect != null) {
				host.applet.drawBevel(g, rect, pressed);
				if (host.pageName.equals("") || host.pageName.charAt(0) != 'b') {
					g.setColor(java.awt.Color.black);
				} else {
					g.setColor(java.awt.Color.white);
				}
				g.drawRect(rect.x - 1, rect.y - 1, rect.width + 1, rect.height + 1);
				if (component.isFocusOwner()) {
					g.drawRect(rect.x - 2, rect.y - 2, rect.width + 2, rect.height + 2);
				}
				String text = "";
				if (component instanceof ActionButton) {
					text = ((ActionButton) component).getText();
				} else if (component instanceof InteractiveLabel) {
					text = ((InteractiveLabel) component).getText();
				}
				if (!text.equals("")) {
					g.setFont(devwin.menuFont);
					java.awt.FontMetrics fm = g.getFontMetrics();
					g.drawString(text, rect.x + (rect.width - fm.stringWidth(text)) / 2,rect.y + rect.height + fm.getAscent());
				}
			}
		}
	}

	// reads the next tab-terminated field as an integer
	public int readInt(String data) {
		tabIndex = data.indexOf('\u0009', readOffset);
		String token = data.substring(readOffset, tabIndex);
		readOffset = tabIndex + 1;
		return Integer.parseInt(token);
	}

	// reads the next tab-terminated field as text
	public String readString(String data) {
		tabIndex = data.indexOf('\u0009', readOffset);
		String token = data.substring(readOffset, tabIndex);
		readOffset = tabIndex + 1;
		return token;
	}

	// splits a comma-separated list into at most expectedCount entries
	public String[] parseLabels(String data, int expectedCount, MenuEntry itemData) {
		int i = 0;
		int begin = 0;
		String[] labels = new String[expectedCount];
		int index;
		for (index = 0; index < expectedCount; index++) {
			i = data.indexOf(',', begin);
			if (i == -1) {
				i = data.length();
			}
			labels[index] = data.substring(begin, i);
			begin = i + 1;
			if (begin > data.length()) {
				break;
			}
		}
		itemData.maxType = index + 1;
		return labels;
	}

	public void parseItem(String itemString, int i) {
		if (i < 0 || i >= itemCount || items[i] == null) {
			return;
		}
		MenuEntry itemData = items[i];
		readOffset = 0;
		tabIndex = 0;
		readInt(itemString);
		readInt(itemString);
		readInt(itemString);
		readInt(itemString);
		int frameCount = readInt(itemString);
		int itemType = readInt(itemString);
		int padCount = readInt(itemString);
		readInt(itemString);
		readInt(itemString);
		for (int j = 0; j < 3; j++) {
			itemData.gridSize[j] = readInt(itemString);
		}
		itemData.typeIndex = readInt(itemString);
		itemData.red = readInt(itemString);
		itemData.green = readInt(itemString);
		itemData.blue = readInt(itemString);
		for (int j = 0; j < frameCount; j++) {
			int value = readInt(itemString);
			if (j < itemData.frameOffsets.length) {
				itemData.frameOffsets[j] = value;
			}
		}
		for (int j = 0; j < padCount; j++) {
			int value = readInt(itemString);
			if (j < itemData.padOffsets.length) {
				itemData.padOffsets[j] = value;
			}
		}
		if (itemData.labels != null && itemData.typeIndex >= 0
				&& itemData.typeIndex < itemData.labels.length) {
			itemData.label = itemData.labels[itemData.typeIndex];
		}
		if (itemType == 4 && itemData.label != null) {
			int imageId = devwin.thread.findSlot(itemData.label,host.dialogName);
			if (imageId != -1) {
				itemData.imageIndex = imageId;
			} else {
				devwin.thread.requests.add(new Item(itemData.label, controlId,host, this, itemData, 0, 2,host.dialogName,null, null, null, null));
				devwin.thread.resume();
			}
		}
	}

	public void loadItems(String data, int itemCount) {
		MenuEntry[] tempItems = new MenuEntry[itemCount];

		for (int i = 0; i < itemCount; i++) {
			if (i < this.itemCount) {
				tempItems[i] = items[i];
			} else {
				tempItems[i] = null;
			}
		}
		this.itemCount = itemCount;
		items = tempItems;
		readOffset = 0;
		tabIndex = 0;
		displayMode = readInt(data);
		boolean flag = false;
		int index = 0;
		while (index < this.itemCount) {
			int thisIndex = readInt(data);
			if (thisIndex > index) {
				for (int j = index; j < thisIndex && j < this.itemCount; j++) {
					items[j] = null;
				}
				index = thisIndex;
			}
			if (index >= this.itemCount) {
				break;
			}
			int itemId = readInt(data);
			int xOffset = readInt(data);
			int yOffset = readInt(data);
			int frameCount = readInt(data);
			int itemType = readInt(data);
			int padCount = readInt(data);
			int cellW = readInt(data);
			int cellH = readInt(data);
			MenuEntry item = new MenuEntry(this, itemId, xOffset, yOffset,frameCount, itemType, padCount, cellW, cellH);
			if (items[index] != null) {
				item.caption = items[index].caption;
				if (items[index].dirty) {
					item.imageIndex = items[index].imageIndex;
					item.dirty = true;
				}
			}
			items[index] = item;
			for (int j = 0; j < 3; j++) {
				item.gridSize[j] = readInt(data);
			}
			item.typeIndex = readInt(data);
			item.red = readInt(data);
			item.green = readInt(data);
			item.blue = readInt(data);
			for (int j = 0; j < frameCount; j++) {
				int value = readInt(data);
				if (j < item.frameOffsets.length) {
					item.frameOffsets[j] = value;
				}
			}
			for (int j = 0; j < padCount; j++) {
				int value = readInt(data);
				if (j < item.padOffsets.length) {
					item.padOffsets[j] = value;
				}
			}
			item.label = null;
			item.labels = null;
			item.maxType = 0;
			String helpData = readString(data);
			if (!helpData.equals("nohelp")) {
				item.labels = parseLabels(helpData, 255, item);
				if (item.typeIndex >= 0 && item.typeIndex < item.labels.length) {
					item.label = item.labels[item.typeIndex];
				}
				if (itemType == 4 && item.label != null) {
					int imageId = (devwin.thread.findSlot(item.label,host.dialogName));
					if (imageId != -1) {
						item.imageIndex = imageId;
					} else {
						devwin.thread.requests.add(new Item(item.label, controlId,host, this, item, 0, 2,host.dialogName, null, null, null,null));
						devwin.thread.resume();
					}
				} else if (itemType == 10 && !flag) {
					// only the first tile item loads its images
					flag = true;
					for (int j = 0; j < 3; j++) {
						if (item.labels[j] == null) {
							break;
						}
						item.imageIds[j] = -1;
						int imageId = devwin.thread.findSlot(item.labels[j],host.dialogName);
						if (imageId != -1) {
							item.imageIds[j] = imageId;
						} else {
							devwin.thread.requests.add(new Item(item.labels[j],controlId, host, this, item,j, 3, host.dialogName,null, null, null, null));
							devwin.thread.resume();
						}
					}
				}
			}
			index++;
		}
	}
	public int hitTest(int x, int y) {
		for (int index = 0; index < itemCount; index++) {
			MenuEntry item = items[index];
			if (item != null) {
				if (item.cellW == -1 && item.imageIndex != -1) {
					item.cellW = devwin.images[item.imageIndex].getWidth(component);
				}
				if (item.cellH == -1 && item.imageIndex != -1) {
					item.cellH = devwin.images[item.imageIndex].getHeight(component);
				}
				if (item.padValueCount >= 2 && item.type == 9 && item.cellW == -1) {
					item.cellW = item.padOffsets[0];
					item.cellH = item.padOffsets[1];
				}
				java.awt.Rectangle boundingRect = new java.awt.Rectangle(item.offsetX, item.offsetY, item.cellW,item.cellH);
				if (boundingRect.inside(x, y)) {
					return index;
				}
			}
		}
		return -1;
	}
}
