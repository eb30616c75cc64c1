/*
 * Shows a scrollable directory listing on a full-screen canvas, with a pop-up action menu for the
 * highlighted entry. ImageTools.listFiles fills entries; an entry containing "/" is treated as a
 * folder, and any other entry is sorted by extension through hasExtension, which picks both its
 * icon and what opening it does. The highlight is kept as three fields in step, cursorY, topIndex
 * and selectedIndex: scrollUp and scrollDown move them, and paint reads them. When menuVisible is
 * set, key presses go to the menu that openMenu and layoutMenu build; otherwise they move the
 * highlight or call open and goUp. A menu whose first item equals Strings.values[48] marks the
 * parent-screen mode, which blocks most file opening and changes where the exit item leads.
 */
package unnamed;

import Main.Config;
import Main.KeyCodes;
import Main.PPM;
import Main.Strings;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FileBrowser extends BaseCanvas {

    /**
     * Directory being listed; open appends entry names to it directly and goUp searches past its
     * last character, so it is expected to end with '/'.
     */
    public String currentPath;
    private int screenWidth;
    private int screenHeight;

    /**
     * Set only by the two-argument constructor; the values[47] menu item returns here in
     * parent-screen mode.
     */
    private Displayable parentScreen;

    private CharWidthCache textMeasurer;

    private Image folderIcon;
    private Image imageIcon;
    private Image fileIcon;
    private Image fontIcon;
    private Image videoIcon;

    /**
     * Names from the last reloadEntries; folder names carry a "/" and file names are shown as
     * returned.
     */
    private String[] entries;
    private String[] menuItems;

    /**
     * Pixel offset of the highlighted row below the first drawn row, always a multiple of
     * ROW_HEIGHT; paint highlights the row whose y equals it.
     */
    private int cursorY;
    /**
     * Index of the first entry drawn, so the highlighted entry is topIndex + cursorY / ROW_HEIGHT.
     */
    private int topIndex;
    private int entryCount;
    private int menuY;
    private int menuWidth;
    private int menuHeight;
    private int selectedIndex;
    /**
     * Highlighted menu row; it resets to 0 each time the menu opens or an item fires.
     */
    private int menuSelectedIndex;
    private boolean menuVisible;

    /**
     * Lists hold lowercase extensions without the dot; hasExtension adds the dot and lowercases
     * the file name.
     */
    private static final String[] IMAGE_EXTENSIONS = {
            "gif", "jpeg", "jpg", "bmp", "png", "ico", "wbmp", "tga", "psd", "ppm", "pbm", "pgm", "swf"
    };
    private static final String[] VIDEO_EXTENSIONS = {
            "3gp", "mp4", "mpeg", "wmv"
    };
    private static final String[] FONT_EXTENSIONS = {
            "ppf"
    };
    private static final String[] BRUSH_EXTENSIONS = {
            "ppb"
    };
    private static final String[] SCRIPT_EXTENSIONS = {
            "aps"
    };

    /**
     * One list or menu row: font height plus 2, e.g. 16 for a 14-pixel font.
     */
    private static final int ROW_HEIGHT;
    /**
     * One pixel taller than a row (17 in that example); used as the list's top margin and,
     * doubled, as the space kept for the bars.
     */
    private static final int ROW_TOP_OFFSET;

    static {
        // Runs once per class load, so the row sizes follow Config.font as it is at that moment.
        int h = Config.font.getHeight();
        h += 2;
        ROW_HEIGHT = h;
        ROW_TOP_OFFSET = h + 1;
    }

    public FileBrowser(String path) {
        this.setFullScreenMode(true);
        this.screenWidth = this.getWidth();
        this.screenHeight = this.getHeight();
        this.currentPath = path;
        this.textMeasurer = CharWidthCache.getInstance(Config.font);
        this.entryCount = 0;
        this.selectedIndex = 0;
        this.topIndex = 0;
        this.cursorY = 0;
        this.menuVisible = false;
        FileBrowser browser = this;
        ImageIo loader = new ImageIo();
        // Icons are cut from this sheet side by side at x 0, 16, 30, 43 and 57; if a cut throws,
        // that icon and the ones after it stay null.
        Image sheet = loader.loadImage(0);
        try {
            FileBrowser fb = browser;
            fb.imageIcon = Image.createImage(sheet, 0, 0, 16, 15, 0);
            fb.folderIcon = Image.createImage(sheet, 16, 0, 14, 15, 0);
            fb.fileIcon = Image.createImage(sheet, 30, 0, 13, 15, 0);
            fb.videoIcon = Image.createImage(sheet, 43, 0, 13, 15, 0);
            fb.fontIcon = Image.createImage(sheet, 57, 0, 13, 15, 0);
        } catch (Exception ex) {
        }
        // This initial list is only a default, since openMenu rebuilds menuItems each time the
        // menu opens; its first item not being values[48] marks the normal mode.
        browser.menuItems = new String[] {
                Strings.values[1], Strings.values[117], "AniGif->Png",
                Strings.values[130], Strings.values[46],
                Strings.values[2], Strings.values[47]
        };
        browser.reloadEntries();
    }

    /**
     * Parent-screen mode: the fixed menu starting with values[48] makes open ignore images, fonts,
     * brushes, scripts and videos, and sends the exit item back to displayable.
     */
    public FileBrowser(String path, Displayable displayable) {
        this(path);
        this.parentScreen = displayable;
        this.menuItems = new String[] {
                Strings.values[48], Strings.values[153],
                Strings.values[126], Strings.values[47]
        };
    }

    /**
     * Pass true to re-read the directory first; the selection fields are left as they are.
     */
    public final void show(boolean reload) {
        if (reload) {
            this.reloadEntries();
        }
        PPM.display.setCurrent(this);
    }

    /**
     * Rebuilds menuItems for the selected entry. Parent-screen mode keeps its fixed items. Images
     * get view, overlay and format-specific items, fonts get view, plain files get values[2], and
     * the last item is always values[47].
     */
    private void openMenu() {
        Vector itemList = new Vector();

        // a browser created with a parent screen keeps its fixed menu
        if (menuItems[0].equals(Strings.values[48])) {
            itemList.addElement(Strings.values[48]);
            itemList.addElement(Strings.values[153]);
            itemList.addElement(Strings.values[126]);
        } else if (entryCount > 0) {
            itemList.addElement(Strings.values[1]);

            if (hasExtension(IMAGE_EXTENSIONS, entries[selectedIndex])) {
                itemList.addElement(Strings.values[117]);

                if (entries[selectedIndex].startsWith("1.")) {
                    itemList.addElement(Strings.values[124]);
                }

                if (entries[selectedIndex].toLowerCase().endsWith(".gif")) {
                    itemList.addElement("AniGif->Png");
                    itemList.addElement(Strings.values[130]);
                } else if (entries[selectedIndex].toLowerCase().endsWith(".jpg") ||
                        entries[selectedIndex].toLowerCase().endsWith(".jpeg")) {
                    itemList.addElement(Strings.values[146]);
                } else if (entries[selectedIndex].toLowerCase().endsWith(".psd")) {
                    itemList.addElement(Strings.values[130]);
                }

                itemList.addElement(Strings.values[46]);
                itemList.addElement(Strings.values[2]);
            } else if (hasExtension(FONT_EXTENSIONS, entries[selectedIndex])) {
                itemList.addElement(Strings.values[117]);
            } else if (entries[selectedIndex].indexOf("/") == -1) {
                itemList.addElement(Strings.values[2]);
            }
        }

        itemList.addElement(Strings.values[47]);

        menuItems = new String[itemList.size()];
        itemList.copyInto(menuItems);
        this.layoutMenu();
    }

    /**
     * The menu height is ROW_HEIGHT per item, and its width is the widest item plus 3 pixels.
     * menuY puts the menu just above the bottom bar: 4 items of 16 pixels on a 320-pixel screen
     * with a 20-pixel bar give menuHeight 64 and menuY 236.
     */
    private void layoutMenu() {
        int itemCount = menuItems.length;
        menuHeight = ROW_HEIGHT * itemCount;
        menuWidth = 0;

        for (int i = 0; i < itemCount; i++) {
            int w = textMeasurer.stringWidth(menuItems[i]);
            if (w > menuWidth) {
                menuWidth = w;
            }
        }

        menuWidth += 3;
        menuY = screenHeight - menuHeight - Painter.getRowHeight();
    }

    /**
     * Only the cached screen size is refreshed here; menuY keeps its old value until the next
     * openMenu.
     */
    protected final void sizeChanged(int w, int h) {
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        super.sizeChanged(w, h);
    }

    /**
     * Paints back to front: background, highlight bar, entry rows, the menu when it is open, and
     * finally the top and bottom bars over everything.
     */
    protected final void paint(Graphics gfx) {
        gfx.setColor(Config.backgroundColor);
        gfx.fillRect(0, 0, screenWidth, screenHeight);
        Graphics g = gfx;
        FileBrowser self = this;

        if (self.entryCount > 0) {
            Graphics g2 = g;
            FileBrowser self2 = self;
            g2.setColor(Config.panelColor);
            g2.fillRect(0, self2.cursorY + ROW_TOP_OFFSET,
                    self2.screenWidth, ROW_HEIGHT);
            g2.setColor(Config.highlightColor);
            g2.drawRect(0, self2.cursorY + ROW_HEIGHT,
                    self2.screenWidth, ROW_HEIGHT);
        }

        int y = 0;
        g.setFont(Config.font);

        // Rows are drawn from topIndex until y passes screenHeight - 2*ROW_TOP_OFFSET - 3. With a
        // 320-pixel screen, 17 and 16 this limit is 283, so rows go at y 0 to 272, 18 in all.
        for (int idx = self.topIndex; idx < self.entryCount; idx++) {
            Image icon = self.fileIcon;

            // The folder test comes first, so a folder name that ends like an image still gets the
            // folder icon; brush, script and unlisted files get fileIcon.
            if (self.entries[idx].indexOf("/") != -1) {
                icon = self.folderIcon;
            } else if (hasExtension(IMAGE_EXTENSIONS, self.entries[idx])) {
                icon = self.imageIcon;
            } else if (hasExtension(FONT_EXTENSIONS, self.entries[idx])) {
                icon = self.fontIcon;
            } else if (hasExtension(VIDEO_EXTENSIONS, self.entries[idx])) {
                icon = self.videoIcon;
            }

            g.drawImage(icon, 1, y + ROW_TOP_OFFSET + 1, 0);

            int textColor = Config.textColor;
            if (y == self.cursorY) {
                textColor = Config.selectedEntryColor;
            }

            g.setColor(textColor);
            g.drawString(self.entries[idx], 18, y + ROW_TOP_OFFSET,
                    Graphics.TOP | Graphics.LEFT);

            y += ROW_HEIGHT;

            if (y > self.screenHeight - (ROW_TOP_OFFSET << 1) - 3) {
                break;
            }
        }

        if (menuVisible) {
            Graphics g2 = gfx;
            FileBrowser self2 = this;
            g2.setFont(Config.smallFont);

            for (int i = 0; i < self2.menuItems.length; i++) {
                int bgColor;
                int borderColor;
                int textColor;

                if (i == self2.menuSelectedIndex) {
                    bgColor = Config.highlightColor;
                    borderColor = Config.selectedBorderColor;
                    textColor = Config.selectedTextColor;
                } else {
                    bgColor = Config.itemColor;
                    borderColor = Config.panelColor;
                    textColor = Config.selectedBorderColor;
                }

                // Menu rows are stacked ROW_HEIGHT - 1 apart so neighbouring borders overlap,
                // which makes the drawn stack slightly shorter than menuHeight.
                int rowY = self2.menuY + i * (ROW_HEIGHT - 1);
                g2.setColor(bgColor);
                g2.fillRect(3, rowY, self2.menuWidth, ROW_HEIGHT - 1);
                g2.setColor(borderColor);
                g2.drawRect(3, rowY, self2.menuWidth, ROW_HEIGHT - 1);
                g2.setColor(textColor);
                g2.drawString(self2.menuItems[i], 6, rowY + 1, Graphics.TOP | Graphics.LEFT);
            }
        }

        Painter.drawTopBar(gfx, currentPath);
        Painter.drawBottomBar(gfx, Strings.values[29], Strings.values[4]);
    }

    /**
     * The selection resets before the path changes. The search starts at length-2 to skip the
     * trailing slash: "/e:/pics/" becomes "/e:/", "/e:/" becomes "/", and "/" stays "/". Only the
     * first case updates Config.lastDirectory.
     */
    private void goUp() {
        this.cursorY = 0;
        this.selectedIndex = 0;
        this.topIndex = 0;

        int slashIdx = this.currentPath.lastIndexOf('/', this.currentPath.length() - 2);

        if (slashIdx != -1) {
            this.currentPath = this.currentPath.substring(0, slashIdx + 1);
            Config.lastDirectory = this.currentPath;
            this.reloadEntries();
        } else {
            this.currentPath = "/";
            this.reloadEntries();
        }
    }

    private void open(String entryName) {
        // Entering a folder reloads first and then resets the selection, so the new list always
        // starts at its first entry.
        if (entryName.indexOf("/") != -1) {
            this.currentPath = new StringBuffer().append(this.currentPath)
                    .append(entryName).toString();
            Config.lastDirectory = this.currentPath;
            this.reloadEntries();
            this.selectedIndex = 0;
            this.topIndex = 0;
            this.cursorY = 0;
        } else if (hasExtension(IMAGE_EXTENSIONS, entryName)) {
            if (this.menuItems[0].equals(Strings.values[48])) {
            } else {
                // For a .swf file, a failure to open the viewer is ignored and nothing else
                // happens; a .gif that fails falls back to the static load below.
                boolean tryStatic = true;

                if (entryName.toLowerCase().endsWith(".swf")) {
                    tryStatic = false;
                    try {
                        FileViewScreen v = new FileViewScreen(this,
                                new StringBuffer().append(this.currentPath).append(entryName).toString(), true);
                        PPM.display.setCurrent(v);
                    } catch (Exception ex) {
                    }
                } else if (entryName.toLowerCase().endsWith(".gif")) {
                    tryStatic = false;
                    try {
                        FileViewScreen v = new FileViewScreen(this,
                                new StringBuffer().append(this.currentPath).append(entryName).toString(), false);
                        PPM.display.setCurrent(v);
                    } catch (Exception ex) {
                        tryStatic = true;
                    }
                }

                if (tryStatic) {
                    Image img = ImageTools.loadImage(this.currentPath, entryName);
                    // hasExtension has already guaranteed a '.', so lastIndexOf never returns -1
                    // here; "cat.png" gives the base name "cat".
                    PPM.host.baseName = entryName.substring(0, entryName.lastIndexOf('.'));
                    Palette.setImage(img);
                    PPM.display.setCurrent(PPM.host.mainScreen);
                }
            }
        } else if (hasExtension(FONT_EXTENSIONS, entryName) &&
                Palette.currentLayer != null) {
            if (this.menuItems[0].equals(Strings.values[48])) {
            } else {
                if (Config.ppfFont != null) {
                    // The font slot depends on which of ppfFont, ttfFont and bitmapFont are set:
                    // only ppfFont gives 2, ppfFont and ttfFont give 3, anything else gives 1.
                    if (Config.ttfFont == null) {
                        ImageTools.loadFont(this.currentPath, entryName, 2);
                    } else if (Config.bitmapFont == null) {
                        ImageTools.loadFont(this.currentPath, entryName, 3);
                    } else {
                        ImageTools.loadFont(this.currentPath, entryName, 1);
                    }
                } else {
                    ImageTools.loadFont(this.currentPath, entryName, 1);
                }
                PPM.display.setCurrent(PPM.host.mainScreen);
            }
        } else if (hasExtension(BRUSH_EXTENSIONS, entryName) &&
                Palette.currentLayer != null) {
            if (this.menuItems[0].equals(Strings.values[48])) {
            } else {
                ImageTools.loadBrush(this.currentPath, entryName);
                PPM.display.setCurrent(PPM.host.mainScreen);
            }
        } else if (hasExtension(SCRIPT_EXTENSIONS, entryName) &&
                Palette.currentLayer != null) {
            if (this.menuItems[0].equals(Strings.values[48])) {
            } else {
                String fullPath = new StringBuffer().append(this.currentPath)
                        .append(entryName).toString();
                java.io.InputStream data = ImageTools.openStream(fullPath);
                ImageScript decoder = new ImageScript(data);
                Image img = decoder.render();
                Palette.setImage(img);
                PPM.display.setCurrent(PPM.host.mainScreen);
            }
        } else if (hasExtension(VIDEO_EXTENSIONS, entryName)) {
            if (this.menuItems[0].equals(Strings.values[48])) {
            } else {
                VideoPlayerScreen player = new VideoPlayerScreen(this,
                        new StringBuffer().append(this.currentPath).append(entryName).toString());
                PPM.display.setCurrent(player);
            }
        } else {
            TextViewer viewer = new TextViewer();
            viewer.open(new StringBuffer().append("file://").append(this.currentPath)
                    .append(entryName).toString(), this, "null");
            PPM.display.setCurrent(viewer);
        }
    }

    /**
     * super.keyPressed runs first, and repaint runs last for every key, whatever branch was taken.
     */
    public final void keyPressed(int keyCode) {
        super.keyPressed(keyCode);
        int action = this.getGameAction(keyCode);

        if (menuVisible) {
            // Menu navigation wraps: with 4 items, UP from 0 goes to 3 and DOWN from 3 goes to 0.
            if (action == UP) {
                menuSelectedIndex--;
                if (menuSelectedIndex < 0) {
                    menuSelectedIndex = menuItems.length - 1;
                }
            } else if (action == DOWN) {
                menuSelectedIndex++;
                if (menuSelectedIndex >= menuItems.length) {
                    menuSelectedIndex = 0;
                }
            } else if (action == FIRE || action == RIGHT) {
                int idx = menuSelectedIndex;
                FileBrowser self = this;
                String selectedItem = menuItems[idx];
                // The item and entry are captured before the menu closes and its index resets;
                // with an empty listing the entry is "", which matches no extension.
                String selectedEntry = self.entryCount > 0 ? self.entries[self.selectedIndex] : "";
                self.menuSelectedIndex = 0;
                self.menuVisible = false;

                // Items are matched by text against Strings.values in this order, so if two of
                // those strings are equal the earlier branch wins.
                if (selectedItem.equals(Strings.values[1])) {
                    self.open(selectedEntry);
                    Config.lastDirectory = self.currentPath;
                } else if (selectedItem.equals(Strings.values[117])) {
                    Image img;
                    if (hasExtension(IMAGE_EXTENSIONS, selectedEntry)) {
                        img = ImageTools.loadImage(self.currentPath, selectedEntry);
                        PPM.host.baseName = selectedEntry.substring(0, selectedEntry.lastIndexOf('.'));
                        PPM.display.setCurrent(new ImageViewCanvas(img, self));
                    } else if (hasExtension(FONT_EXTENSIONS, selectedEntry)) {
                        img = ImageTools.loadFontSample(self.currentPath, selectedEntry);
                        PPM.display.setCurrent(new ImageViewCanvas(img, self));
                    }
                    Config.lastDirectory = self.currentPath;
                } else if (selectedItem.equals(Strings.values[47])) {
                    Config.lastDirectory = self.currentPath;
                    // The exit target goes first to the parent screen in parent-screen mode, then
                    // to the main screen when a layer exists, and otherwise to a new MenuCanvas.
                    if (self.menuItems[0].equals(Strings.values[48])) {
                        PPM.display.setCurrent(self.parentScreen);
                    } else if (Palette.currentLayer != null) {
                        PPM.display.setCurrent(PPM.host.mainScreen);
                    } else {
                        PPM.display.setCurrent(new MenuCanvas((byte) 0));
                    }
                } else if (selectedItem.equals(Strings.values[48])) {
                    Config.lastDirectory = self.currentPath;
                    // Config.showHelp decides between the form and the canvas variant of the
                    // file-name input.
                    if (Config.showHelp) {
                        PPM.display.setCurrent(new FileNameForm(self));
                    } else {
                        PPM.display.setCurrent(new FileNameCanvas(self));
                    }
                } else if (selectedItem.equals(Strings.values[46])) {
                    if (hasExtension(IMAGE_EXTENSIONS, selectedEntry) &&
                            Palette.currentLayer != null) {
                        Image ov = ImageTools.loadImage(self.currentPath, selectedEntry);
                        Palette.pasteImage(ov);
                        PPM.display.setCurrent(PPM.host.mainScreen);
                    }
                    Config.lastDirectory = self.currentPath;
                } else if (selectedItem.equals(Strings.values[2])) {
                    FileInfoForm props = new FileInfoForm(self, self.currentPath, selectedEntry);
                    PPM.display.setCurrent(props);
                } else if (selectedItem.equals(Strings.values[130])) {
                    // The last argument is true for any entry that is not a .gif, such as a .psd.
                    boolean isGif = selectedEntry.toLowerCase().endsWith(".gif");
                    SaveOptionsScreen convert = new SaveOptionsScreen(self, self.currentPath, selectedEntry, !isGif);
                    PPM.display.setCurrent(convert);
                } else if (selectedItem.equals(Strings.values[124])) {
                    GifSaveForm info = new GifSaveForm(self, self.currentPath, selectedEntry);
                    PPM.display.setCurrent(info);
                } else if (selectedItem.equals(Strings.values[153])) {
                    Config.lastDirectory = self.currentPath;
                    PPM.display.setCurrent(new UploadForm(self));
                } else if (selectedItem.equals(Strings.values[126])) {
                    NewFolderForm prog = new NewFolderForm(Strings.values[126], self, self.currentPath);
                    PPM.display.setCurrent(prog);
                } else if (selectedItem.equals(Strings.values[146])) {
                    if (hasExtension(IMAGE_EXTENSIONS, selectedEntry)) {
                        if (!self.menuItems[0].equals(Strings.values[48])) {
                            if (selectedEntry.toLowerCase().endsWith(".jpg") ||
                                    selectedEntry.toLowerCase().endsWith(".jpeg")) {
                                Image img = ImageTools.loadImageWithDecoder(self.currentPath, selectedEntry);
                                // If decoding returns null, the browser stays current and
                                // lastDirectory is left unchanged.
                                if (img != null) {
                                    PPM.host.baseName = selectedEntry.substring(0, selectedEntry.lastIndexOf('.'));
                                    Palette.setImage(img);
                                    PPM.display.setCurrent(PPM.host.mainScreen);
                                    Config.lastDirectory = self.currentPath;
                                }
                            } else {
                                Config.lastDirectory = self.currentPath;
                            }
                        }
                    } else {
                        Config.lastDirectory = self.currentPath;
                    }
                } else if (selectedItem.equals("AniGif->Png")) {
                    ImageTools.saveFrameStrip(self, self.currentPath, selectedEntry);
                    Config.lastDirectory = self.currentPath;
                    // The conversion writes into the current folder, so the listing is re-read to
                    // show the new files.
                    self.reloadEntries();
                }
            } else if (keyCode == KeyCodes.SOFT_LEFT) {
                menuVisible = !menuVisible;
            }
        } else {
            if (keyCode == KeyCodes.SOFT_LEFT) {
                menuVisible = true;
                menuSelectedIndex = 0;
                this.openMenu();
            } else if (action == LEFT || keyCode == KeyCodes.SOFT_RIGHT) {
                this.goUp();
            } else if ((action == FIRE || action == RIGHT) && entryCount > 0) {
                this.open(this.entries[this.selectedIndex]);
            } else if (action == UP) {
                this.scrollUp();
            } else if (action == DOWN) {
                this.scrollDown();
            }

            // This switch runs after the if-chain and apart from it; keys 3 and 9 move the
            // highlight by ten rows, each step wrapping as a single step does.
            switch (keyCode) {
                case KEY_NUM3:
                    for (int i = 0; i < 10; i++) {
                        this.scrollUp();
                    }
                    break;
                case KEY_NUM9:
                    for (int i = 0; i < 10; i++) {
                        this.scrollDown();
                    }
                    break;
            }
        }

        this.repaint();
    }

    /**
     * The bottom-left area, twice the bar height wide, always leaves an open, freshly built menu,
     * since the second test sets it visible after any toggle. The bottom-right area of the same
     * width goes up a folder.
     */
    protected final void pointerPressed(int x, int y) {
        int barH = Painter.getRowHeight();

        if (menuVisible && x < barH << 1 && y > screenHeight - barH) {
            menuVisible = !menuVisible;
        }

        if (x < barH << 1 && y > screenHeight - barH) {
            menuVisible = true;
            menuSelectedIndex = 0;
            this.openMenu();
        } else if (x > screenWidth - (barH << 1) && y > screenHeight - barH) {
            this.goUp();
        }

        this.repaint();
    }

    /**
     * Routing repeats through keyPressed lets a held key keep scrolling or navigating the menu.
     */
    public final void keyRepeated(int keyCode) {
        this.keyPressed(keyCode);
    }

    /**
     * From the last entry the selection wraps to the top. Otherwise the cursor moves down until
     * selectedIndex passes viewHeight / ROW_HEIGHT - 3 and cursorY reaches viewHeight -
     * 2*ROW_HEIGHT, after which the list scrolls instead. With viewHeight 286 and rows of 16, the
     * threshold index is 14 and the cursor stops at cursorY 256, the 17th visible row.
     */
    private void scrollDown() {
        if (entries.length > 0) {
            int viewHeight = screenHeight - 2 * ROW_TOP_OFFSET;

            if (selectedIndex == entries.length - 1) {
                cursorY = 0;
                selectedIndex = 0;
                topIndex = 0;
            } else if (selectedIndex > viewHeight / ROW_HEIGHT - 3) {
                if (cursorY >= viewHeight - 2 * ROW_HEIGHT) {
                    topIndex++;
                    selectedIndex++;
                } else {
                    selectedIndex++;
                    cursorY += ROW_HEIGHT;
                }
            } else {
                cursorY += ROW_HEIGHT;
                selectedIndex++;
            }
        }
    }

    /**
     * From the first entry the selection wraps to the last. When more entries exist than fit,
     * topIndex is set so the last one sits near the bottom: 30 entries with 17 fitting give
     * topIndex 14 and cursorY (29-14)*16 = 240. At cursorY 0 the list scrolls up instead of the
     * cursor moving.
     */
    private void scrollUp() {
        if (entries.length > 0) {
            if (selectedIndex == 0) {
                selectedIndex = entries.length - 1;
                int viewHeight = screenHeight - 2 * ROW_TOP_OFFSET;

                if (entries.length > viewHeight / ROW_HEIGHT) {
                    topIndex = entries.length - viewHeight / ROW_HEIGHT + 1;
                    cursorY = (entries.length - 1 - topIndex) * ROW_HEIGHT;
                } else {
                    cursorY = (entries.length - 1) * ROW_HEIGHT;
                }
            } else if (cursorY == 0 && selectedIndex > 0) {
                topIndex--;
                selectedIndex--;
            } else if (cursorY > 0) {
                cursorY -= ROW_HEIGHT;
                selectedIndex--;
            }
        }
    }

    /**
     * Matching ignores the case of the file name and needs the dot, so "a.GIF" matches "gif" but
     * "agif" or a bare "gif" does not.
     */
    private static boolean hasExtension(String[] extensions, String filename) {
        for (int i = 0; i < extensions.length; i++) {
            if (filename.toLowerCase().endsWith(new StringBuffer().append(".").append(extensions[i]).toString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Only the listing and its count change here; each caller resets the selection fields itself
     * when it needs to.
     */
    private void reloadEntries() {
        this.entries = ImageTools.listFiles(this.currentPath);
        this.entryCount = this.entries.length;
    }
}
