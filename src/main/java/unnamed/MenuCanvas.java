/*
 * Shows a full-screen, scrollable menu whose items depend on a type byte. Type 0 and type 2 are
 * start menus. Type 1 is a hub that opens types 2 to 5, type 3 is an edit menu built from Palette
 * state, type 4 holds settings, and type 5 holds image tools. The constructor fills menuItems and
 * can paint a random doodle background. paint draws the bars, a highlight band at scrollY and the
 * rows from topIndex down. keyPressed and pointerPressed change selectedIndex, topIndex and
 * scrollY together so that scrollY stays (selectedIndex - topIndex) * rowHeight, then call
 * activateItem or goBack, which pick the action by comparing the item's text.
 */
package unnamed;

import Main.PPM;
import Main.Config;
import Main.KeyCodes;
import Main.Strings;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class MenuCanvas extends BaseCanvas {
    private int screenWidth, screenHeight;
    private Displayable returnScreen;
    private String[] menuItems;
    private int selectedIndex = 0;
    private Image backgroundImage;
    private Graphics backgroundGraphics;
    /**
     * The gradient colours are chosen once per instance. scrollY is the highlight band's pixel
     * offset inside the list area. drawY is left by paint at the end of the last drawn row, and
     * the next paint reuses it as the gradient height.
     */
    private int gradientColorOne, gradientColorTwo, scrollY, drawY;
	/**
	 * This image is passed on to the export, view, effect and resize screens and to every hub or
	 * submenu this menu creates.
	 */
	Image savedImage;
    private Image iconSheet;
    /**
     * The menu type decides the items, the title, the right soft-key label and what activateItem
     * and goBack do.
     */
    private byte menuType;
    private int rowHeight;
	/**
	 * Index of the first menu item drawn at the top of the list area.
	 */
	private int topIndex;
	/**
	 * Twice the small font height. It is the y offset of the list below the title bar and the
	 * height cut from the background image.
	 */
	private int footerHeight;
	/**
	 * Time of the last tap in the list area, compared against the next tap to detect a double tap.
	 */
	private long lastPressTime;
    
    public MenuCanvas(byte type) {
        setFullScreenMode(true);
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        this.menuType = type;
        this.backgroundImage = null;
        // The sheet holds 16x16 icons side by side, and paint cuts them out with drawRegion.
        iconSheet = new ImageIo().loadImage(4);
        switch(type) {
            case 0:
                this.menuItems = new String[]{Strings.values[0], Strings.values[1], Strings.values[129], Strings.values[2], Strings.values[3], };
                break;
            case 1:
                this.menuItems = new String[]{Strings.values[80], Strings.values[81], Strings.values[65], Strings.values[28] };
                break;
            case 2:
            	// Type 2 is the type 0 list with item 56 added, which opens the export screen
            	// using savedImage.
            	this.menuItems = new String[]{Strings.values[0], Strings.values[1], Strings.values[56], Strings.values[129], Strings.values[2], Strings.values[3], };
                break;
            case 3:
                // Items 86 and 142 are always present. The undo item appears only when there is
                // something to undo and undo is enabled. Four selection items and five clipboard
                // items are added as whole groups.
                Vector items;
                (items = new Vector()).addElement(Strings.values[86]);
                items.addElement(Strings.values[142]);
                if (Palette.undoCount != 0 && Config.undoEnabled) { items.addElement(Strings.values[47]); }
                if (Palette.hasSelection) {
                    items.addElement(Strings.values[82]);
                    items.addElement(Strings.values[88]); items.addElement(Strings.values[89]);
                    items.addElement(Strings.values[87]);
                }

                if (Palette.hasClipboard) {
                    items.addElement(Strings.values[96]); items.addElement(Strings.values[83]); items.addElement(Strings.values[84]); items.addElement(Strings.values[85]); items.addElement(Strings.values[90]);
                }

                this.menuItems = new String[items.size()];
                // copyInto needs the array sized to the vector first, which the line above does.
                items.copyInto(this.menuItems);
                break;
            case 4:
                this.menuItems = new String[]{Strings.values[65], Strings.values[110], Strings.values[152], Strings.values[92], Strings.values[91]};
                break;
            case 5:
                this.menuItems = new String[]{Strings.values[117], Strings.values[9], Strings.values[45], Strings.values[93], Strings.values[6], Strings.values[94]};
        }
        
        // Rows are two pixels taller than the small font, so a 14 px font gives 16 px rows.
        rowHeight = Config.smallFont.getHeight()+2;
        footerHeight = Config.smallFont.getHeight()*2;
        topIndex = 0;
        drawY = 0;
        scrollY = 0;
        if (!Config.noBackground) {
            // nextInt(90) returns 0 to 89, so each channel lands between 166 and 255 and both
            // gradient colours stay light.
            this.gradientColorOne = ColorUtil.argb(255, 255 - Config.random.nextInt(90), 255 - Config.random.nextInt(90), 255 - Config.random.nextInt(90));
            this.gradientColorTwo = ColorUtil.argb(255, 255 - Config.random.nextInt(90), 255 - Config.random.nextInt(90), 255 - Config.random.nextInt(90));
            // The background is footerHeight shorter than the screen, and paint centres it on the
            // screen.
            this.backgroundImage = Image.createImage(this.screenWidth, this.screenHeight - footerHeight);
            this.backgroundGraphics = this.backgroundImage.getGraphics();
            this.backgroundGraphics.setColor(Config.backgroundColor);
            this.backgroundGraphics.fillRect(0, 0, this.screenWidth, this.backgroundImage.getHeight());
            // Zero to four random doodles are drawn now; keyPressed adds one more on each key
            // press.
            int doodleCount = Config.random.nextInt(5);

            for(int i = 0; i < doodleCount; ++i) {
                this.drawDoodle();
            }
        }

    }

    /**
     * Sets the screen that export and resize return to, and the image the submenus work on.
     */
    public MenuCanvas(byte type, Displayable returnScreen, Image savedImage) {
    	this(type);
        this.returnScreen = returnScreen;
        this.savedImage = savedImage;
    }

    /**
     * Rebuilds the background at the new size with fresh doodles. screenWidth and screenHeight are
     * updated first because drawDoodle picks coordinates from them. footerHeight and the scroll
     * state are kept.
     */
    protected final void sizeChanged(int width, int height) {
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        if (!Config.noBackground) {
            this.backgroundImage = Image.createImage(width, height - footerHeight);
            this.backgroundGraphics = this.backgroundImage.getGraphics();
            this.backgroundGraphics.setColor(Config.backgroundColor);
            this.backgroundGraphics.fillRect(0, 0, width, this.backgroundImage.getHeight());
            int doodleCount = Config.random.nextInt(5);

            for(int i = 0; i < doodleCount; ++i) {
                this.drawDoodle();
            }
        }

        super.sizeChanged(width, height);
    }

    protected final void paint(Graphics g) {
    	// This string is the title only for type 1; types 0, 2, 3, 4 and 5 replace it below.
    	String title = Strings.values[29];
        g.setColor(Config.backgroundColor);
        g.fillRect(0, 0, screenWidth, screenHeight);
        
        if (!Config.noBackground) {
            if (this.backgroundImage != null) {
                // Anchor 3 is HCENTER | VCENTER, so the image is centred on the screen.
                g.drawImage(this.backgroundImage, screenWidth / 2, screenHeight / 2, 3);
            }
            // The gradient starts under the title bar. Its height comes from drawY of the previous
            // paint, so it covers the rows drawn last time and is zero on the first paint.
            Painter.fillGradient(g, this.gradientColorTwo, this.gradientColorOne, 0, this.footerHeight, this.screenWidth, this.drawY);
        }
        
        if (this.menuType == 0) {
            title = "ProPaintMobile. " + KeyCodes.version;
        } else {
            if (this.menuType == 2) {
                title = Strings.values[80];
            } else if (this.menuType == 3) {
                title = Strings.values[81];
            } else if (this.menuType == 4) {
                title = Strings.values[65];
            } else if (this.menuType == 5) {
                title = Strings.values[28];
            }
        }
        
        Painter.drawTopBar(g, title);
        // Type 0 shows label 3 on the right soft key because goBack exits the application for that
        // type.
        Painter.drawBottomBar(g, Strings.values[5], Strings.values[this.menuType == 0 ? 3 : 4]);
        g.setFont(Config.font);
        g.setColor(Config.labelColor);
        String itemName;
        int iconIndex;
        
        
        // From here on, y = 0 is the top of the list area; the translate at the end of paint
        // undoes this.
        g.translate(0, this.footerHeight);
        g.setColor(Config.selectionColor);
        g.fillRect(-1, this.scrollY, this.screenWidth, this.rowHeight-1);
        g.setColor(Config.borderColor);
        g.drawRect(-1, this.scrollY-1, this.screenWidth, this.rowHeight);
        this.drawY = 0;
        for (int index = this.topIndex; index < this.menuItems.length; ++index) {
            g.setColor(Config.itemColor);
            itemName = this.menuItems[index];
            // A row counts as selected when its y equals scrollY. Its text is drawn one pixel
            // right and down in the selected colour, then again at the normal spot below, which
            // gives a shadow.
            if (this.drawY == this.scrollY) {
                g.setColor(Config.selectedColor);
                g.drawString(itemName, 19, this.drawY+1, 0);
                g.setColor(Config.textColor);
            }
            
            if (itemName.equals(Strings.values[9]) || itemName.equals(Strings.values[45])) {
                // Anchor 24 is TOP | RIGHT, so these tool icons end at x = 18, just left of the
                // text.
                g.drawImage(PPM.host.toolIcons[3], 18, drawY+1, 24);
            } else if (itemName.equals(Strings.values[94])) {
            	g.drawImage(PPM.host.toolIcons[17], 18, this.drawY+1, Graphics.TOP|Graphics.RIGHT);
            } else if (itemName.equals(Strings.values[91])) {
                g.drawImage(PPM.host.toolIcons[1], 18, this.drawY+1, Graphics.TOP|Graphics.RIGHT);
            } else if (itemName.equals(Strings.values[92])) {
            	g.drawImage(PPM.host.shapeIcons[0], 18, this.drawY+1, Graphics.TOP|Graphics.RIGHT);
            } else {
                // horizontal offset of the 16x16 icon in the icon sheet
                iconIndex = 0;
                if (itemName.equals(Strings.values[1])) { 
                    iconIndex = 16;
                } else if (itemName.equals(Strings.values[56])) {
                    iconIndex = 32;
                } else if (itemName.equals(Strings.values[2]) || itemName.equals(Strings.values[129])) {
                    iconIndex = 48;
                } else if (itemName.equals(Strings.values[3])) {
                    iconIndex = 64;
                } else if (itemName.equals(Strings.values[28])) {
                    iconIndex = 80;
                } else if (itemName.equals(Strings.values[81])) {
                    iconIndex = 96;
                } else if (itemName.equals(Strings.values[65]) || itemName.equals(Strings.values[110])) {
                    iconIndex = 112;
                } else if (itemName.equals(Strings.values[6])) {
                    iconIndex = 128;
                }
                // iconIndex picks the cell in the sheet; for example, item 3 uses x 64, the fifth
                // 16x16 icon.
                g.drawRegion(this.iconSheet, iconIndex, 0, 16, 16, 0, 1, this.drawY+1, 0);
            }
            g.drawString(itemName, 18, this.drawY, 0);
            this.drawY += this.rowHeight;
            // Stops once the next row would pass the list bottom. With screenHeight 320,
            // footerHeight 28 and rowHeight 16, the limit is 248, so drawing stops after 16 rows,
            // when drawY reaches 256.
            if (this.drawY > this.screenHeight - (footerHeight<<1) - this.rowHeight) {
                break;
            }
        }
        // Two black 2 px lines frame the list, one under the last drawn row and one above the
        // first.
        g.setColor(0);
        g.fillRect(-1, drawY + 1, this.screenWidth+1, 2);
        g.fillRect(-1, -2, this.screenWidth+1, 2);
        g.translate(0, -this.footerHeight);
    }

    /**
     * Picks the action by comparing the item text with entries of Strings.values, so the same text
     * leads to the same action in whichever menu type it appears.
     */
    private void activateItem(int itemIndex) {
        String itemName = this.menuItems[itemIndex];
        switch(this.menuType) {
            case 0:
            case 2:
                if (itemName.equals(Strings.values[0])) {
                    PPM.display.setCurrent(new SizeInputCanvas(this));
                } else if (itemName.equals(Strings.values[1])) {
                    PPM.display.setCurrent(new FileBrowser(Config.lastDirectory));
                } else if (itemName.equals(Strings.values[56])) {
                    // The shared image is also stored in Config before the export screen opens.
                    Config.savedImage = this.savedImage;
                    PPM.display.setCurrent(new ImageExportCanvas(this.returnScreen, this.savedImage));
                } else if (itemName.equals(Strings.values[129])) {
                    TextViewer textViewer;
                    (textViewer = new TextViewer()).open("/lang/help", this, Strings.values[129]);
                    PPM.display.setCurrent(textViewer);
                } else if (itemName.equals(Strings.values[2])) {
                	PPM.display.setCurrent(new AboutCanvas(this));
                } else if (itemName.equals(Strings.values[3])) {
                    PPM.host.destroyApp(true);
                }
                return;
            case 1:
                // Type 2 is the fallback, used when no known item matches.
                byte type = 2;
                if (itemName.equals(Strings.values[80])) { type = 2;
                } else if (itemName.equals(Strings.values[81])) { type = 3;
                } else if (itemName.equals(Strings.values[65])) { type = 4;
                } else if (itemName.equals(Strings.values[28])) { type = 5;
                }
                // The new submenu gets this hub as the screen to return to and the same saved
                // image.
                PPM.display.setCurrent(new MenuCanvas(type, this, savedImage));
                return;
            case 3:
                if (itemName.equals(Strings.values[47])) {
                    // Checks again whether undo is possible, since the state may have changed
                    // after the menu was built; if not, it just returns to the main screen.
                    if (Palette.undoCount == 0 || !Config.undoEnabled) {
                        PPM.display.setCurrent(PPM.host.mainScreen);
                        return;
                    }

                    PreviewScreen brushPicker = new PreviewScreen();
                    PPM.display.setCurrent(brushPicker);
                } else {
                	// This item opens its own editor and returns right away, without going back to
                	// the main screen.
                	if (itemName.equals(Strings.values[85])) { PPM.display.setCurrent(new ImageEditorCanvas(this)); return;
                    } else if (itemName.equals(Strings.values[142])) { Palette.copySelection();
                    } else if (itemName.equals(Strings.values[82])) { Palette.pushSnapshot();
                    } else if (itemName.equals(Strings.values[96])) { Palette.tileSnapshot();
                    } else if (itemName.equals(Strings.values[83])) { Palette.viewMode = 1; Palette.floating = true;
                    } else if (itemName.equals(Strings.values[84])) { Palette.viewMode = 2; Palette.floating = true;
                    } else if (itemName.equals(Strings.values[88])) { Palette.pushSnapshot(); PPM.host.mainScreen.eraseSelection();
                    } else if (itemName.equals(Strings.values[86])) { PPM.host.mainScreen.eraseSelection();
                    } else if (itemName.equals(Strings.values[87])) { Palette.clearSelection();
                    } else if (itemName.equals(Strings.values[89])) { PPM.host.mainScreen.cropToSelection();
                    } else if (itemName.equals(Strings.values[90])) { Palette.clearSnapshots();
                    }
                    // After each other edit action, including an unmatched item, the main screen
                    // is shown again.
                    PPM.display.setCurrent(PPM.host.mainScreen);
                }
                return;
            case 4:
                if (itemName.equals(Strings.values[65])) {
                	new SettingsForm(this);
                } else if (itemName.equals(Strings.values[91])) {
                	PPM.display.setCurrent(new ValuePickerScreen());
                } else if (itemName.equals(Strings.values[92])) {
                    String[] choices = new String[]{Strings.values[66], Strings.values[10], Strings.values[67], Strings.values[14]};
                    // The tile picker gets the shape icons, four option labels and the value 2.
                    TilePickerCanvas choiceCanvas = new TilePickerCanvas(PPM.host.shapeIcons, choices, 2);
                    PPM.display.setCurrent(choiceCanvas);
                } else if (itemName.equals(Strings.values[110])) { PPM.display.setCurrent(new LanguageCanvas(this));
                } else if (itemName.equals(Strings.values[152])) {
                    PPM.display.setCurrent(new ThemeCanvas(this));
            	}
                return;
            case 5:
                 if (itemName.equals(Strings.values[117])) { PPM.display.setCurrent(new ImageViewCanvas(savedImage));
                } else if (itemName.equals(Strings.values[9])) { PPM.display.setCurrent(new ColorPickerCanvas());
                } else if (itemName.equals(Strings.values[45])) { PPM.display.setCurrent(new ColorPickerScreen());
                } else if (itemName.equals(Strings.values[93])) { EffectPreviewCanvas effectPreview = new EffectPreviewCanvas(this.savedImage); PPM.display.setCurrent(effectPreview);
                } else if (itemName.equals(Strings.values[6])) {
                	new SnapshotScreen();
                } else if (itemName.equals(Strings.values[94])) {
                	int mode = 0;
                	// Resizing runs in mode 1 while content is floating and in mode 0 otherwise.
                	if (Palette.floating) {mode = 1;}
                    PPM.display.setCurrent(new ResizeCanvas(this.returnScreen, Strings.values[94], mode));
                }
                return;
            default:
                return;
        }
    }

    protected final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);

        // MIDP game actions are 1 UP, 2 LEFT, 5 RIGHT, 6 DOWN and 8 FIRE, so left acts like up and
        // right acts like down.
        int gameAction = getGameAction(keyCode);
        if (!Config.noBackground) {
            this.drawDoodle();
        }
        if (gameAction == 1 || gameAction == 2) {
        	MenuCanvas menuCanvas = this;
            if (menuCanvas.menuItems.length > 0) {
                if (menuCanvas.selectedIndex == 0) {
                	// wrap around to the last item
                	menuCanvas.selectedIndex = menuCanvas.menuItems.length - 1;
                    // Example: screenHeight 320, footerHeight 28 and rowHeight 16 give listHeight
                    // 264. If 20 items exceed the threshold of 15, topIndex becomes 20 - 16 = 4
                    // and scrollY becomes (19 - 4) * 16 = 240, the last visible row.
                    int listHeight = (menuCanvas.screenHeight - 2*menuCanvas.footerHeight);
                    if (menuCanvas.menuItems.length > (listHeight - menuCanvas.rowHeight) / menuCanvas.rowHeight) {
                        menuCanvas.topIndex = menuCanvas.menuItems.length - (listHeight / menuCanvas.rowHeight);
                        menuCanvas.scrollY = (menuCanvas.selectedIndex - menuCanvas.topIndex)*menuCanvas.rowHeight;
                    } else {
                    	menuCanvas.scrollY = menuCanvas.selectedIndex * menuCanvas.rowHeight;
                    }
                } else if (menuCanvas.scrollY == 0 && menuCanvas.selectedIndex > 0) {
                    --menuCanvas.topIndex;
                    --menuCanvas.selectedIndex;
                } else if (menuCanvas.scrollY > 0) {
                	menuCanvas.scrollY -= menuCanvas.rowHeight;
                    --menuCanvas.selectedIndex;
                }
            }
        } else if (gameAction != 6 && gameAction != 5) {
            if (gameAction == 8 || keyCode == KeyCodes.SOFT_LEFT) {
                this.activateItem(this.selectedIndex);
            } else if (keyCode == KeyCodes.SOFT_RIGHT) {
                this.goBack();
            }
        } else {
            MenuCanvas menuCanvas = this;
            if (menuCanvas.menuItems.length > 0) {
                int listHeight = menuCanvas.screenHeight - 2*menuCanvas.footerHeight;
                if (menuCanvas.selectedIndex == menuCanvas.menuItems.length - 1) {
                    // wrap around to the first item
                    menuCanvas.scrollY = 0;
                    menuCanvas.selectedIndex = 0;
                    menuCanvas.topIndex      = 0;
                } else {
                	// With listHeight 264 and rowHeight 16, the band moves freely until
                	// selectedIndex passes 13. After that it moves down only until scrollY reaches
                	// 232, and further presses scroll the list by raising topIndex.
                	if (menuCanvas.selectedIndex > (listHeight / menuCanvas.rowHeight - 3)) {
                        if (menuCanvas.scrollY >= listHeight - 2*menuCanvas.rowHeight){ 
                        	++menuCanvas.topIndex;
                        	++menuCanvas.selectedIndex;
                        } else {
                        	++menuCanvas.selectedIndex;
                            menuCanvas.scrollY += menuCanvas.rowHeight;
                        }
	                       
	                 } else {	                          
	                    menuCanvas.scrollY += menuCanvas.rowHeight;
	                    ++menuCanvas.selectedIndex;
	                 }
                }
            }
        }

        // Repaints after every key, including ones that change nothing, so a newly added doodle
        // shows at once.
        this.repaint();
    }

    /**
     * A held key repeats the step, so the list keeps scrolling while the key is held down.
     */
    protected final void keyRepeated(int i) {
    	keyPressed(i);
    }

    /**
     * Type 0 exits the application, the hub returns to the main screen, and each submenu opens a
     * fresh hub that keeps savedImage.
     */
    private void goBack() {
        switch(this.menuType) {
            case 0:
                PPM.host.destroyApp(true);
                return;
            case 1:
            	PPM.display.setCurrent(PPM.host.mainScreen);
                return;
            case 2:
            case 3:
            case 4:
            case 5:
                PPM.display.setCurrent(new MenuCanvas((byte)1, this, savedImage));
            default:
        }
    }

    protected final void pointerPressed(int x, int y) {
        // Taps inside the bottom bar height are checked against the soft-key areas first.
        int barHeight = Painter.getRowHeight();

        // The left quarter of the bottom bar, two bar heights wide, acts like the left soft key
        // and activates the current item.
        if (x < barHeight<<1 && y > this.screenHeight-barHeight) {
            this.activateItem(this.selectedIndex);
        } else if (x > this.screenWidth-2*barHeight && y > this.screenHeight-barHeight) {
            this.goBack();
        } else {
        	// The selection before this tap is kept so a second tap on the same row can be
        	// detected.
        	int previousIndex = selectedIndex;
        	int relY;
        	if (( relY = (y - 2*Config.smallFont.getHeight())) > 0
        		&& relY < ((menuItems.length - topIndex)*rowHeight) ) {
	        	// relY is measured from the top of the list, because footerHeight is also twice
	        	// the small font height. With rowHeight 16, a tap 40 px below the list top selects
	        	// the row topIndex + 2 with scrollY 32. Taps outside the item rows leave the selection
	        	// unchanged.
	        	this.selectedIndex = topIndex + relY/rowHeight;
	        	scrollY = (selectedIndex - topIndex)*rowHeight;
        	}

            // a second tap on the same item within 700 ms activates it
            if (((System.currentTimeMillis() - lastPressTime) < 700) && (previousIndex == this.selectedIndex) ) {
            	this.activateItem(this.selectedIndex);
            }
            // The timestamp is updated on every tap in the list area, even one outside the rows.
            // Any two such taps within 700 ms that leave the selection unchanged activate the
            // item. The first tap after the menu opens never does, because lastPressTime starts at
            // 0.
            lastPressTime = System.currentTimeMillis();
        	
        }

        repaint();
    }
    
    private void drawDoodle() {
        // Nothing is drawn when the background is disabled, because no image was ever created.
        if (this.backgroundImage == null) {
            return;
        }
        // Each channel is a random value from 0 to 254.
        backgroundGraphics.setColor(Config.random.nextInt(255), Config.random.nextInt(255),
										Config.random.nextInt(255));
        if (Config.drawMode == 7) {
        	// Draws one of twelve brushes with a cell size from 0 to 2, placed at least 20 px
        	// inside the right and bottom edges.
        	drawBrushStamp(backgroundGraphics, Config.random.nextInt(12), 
        								 Config.random.nextInt(3), 
        								 Config.random.nextInt(this.screenWidth - 20), 
        								    	  Config.random.nextInt(this.screenHeight - 20));
        } else {
        	// Values 1 and 2 draw a rectangle and 3 draws an arc, while 0 and 4 fall to a line.
        	// The result is two in five rectangles, one in five arcs and two in five lines.
        	switch(Config.random.nextInt(5)) {
            case 1:
            case 2:
                this.backgroundGraphics.drawRect(Config.random.nextInt(this.screenWidth), Config.random.nextInt(this.screenHeight), Config.random.nextInt(this.screenWidth), Config.random.nextInt(this.screenHeight));
                return;
            case 3:
                this.backgroundGraphics.drawArc(Config.random.nextInt(this.screenWidth), Config.random.nextInt(this.screenHeight), Config.random.nextInt(this.screenWidth), Config.random.nextInt(this.screenHeight), Config.random.nextInt(360), Config.random.nextInt(360));
                return;
            default:
            	this.backgroundGraphics.drawLine(Config.random.nextInt(this.screenWidth), Config.random.nextInt(this.screenHeight), Config.random.nextInt(this.screenWidth), Config.random.nextInt(this.screenHeight));
            }
        }       
    }

    // Stamps a brush mask read from a .ppb resource, each set cell drawn as a cellSize square.
    private void drawBrushStamp(Graphics g, int brushIndex, int cellSize, int x, int y) {
    	  try {
              // Brush indexes 0 to 11 map to resource names 37 to 48.
              String brushName = String.valueOf(brushIndex + 37);
              InputStream resourceStream =
                  this.getClass().getResourceAsStream(new StringBuffer().append("/brushes/").append(brushName).append(".ppb").toString());
              DataInputStream stream = new DataInputStream(resourceStream);
              // The leading UTF string is read only to move past it to the dimensions.
              stream.readUTF();
              short columns = stream.readShort();
              short rows = stream.readShort();

              // Cells are stored column by column, so all rows of one column come before the next
              // column.
              for (int column = 0; column < columns; ++column) {
                  for (int row = 0; row < rows; ++row) {
                      // Only a byte equal to 1 fills a cell; any other value leaves it empty.
                      if (stream.readByte() == 1) {
                          g.fillRect(x + column * cellSize, y + row * cellSize, cellSize, cellSize);
                      }
                  }
              }

              stream.close();
          } catch (Exception e) {
              ;
          }
    }
}
