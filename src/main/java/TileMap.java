import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* This class defines a tile map. 
*/
public final class TileMap {
	public boolean wallLayerEnabled = true;	//By default, walls (cell layer) are visible
	public boolean clampView = true;	//By default, the view is restricted on the map
	/**
	* The left-top point of the view.
	*/
	public int viewX;	                //The view x-coord.
	public int viewY;	                //The view y-coord.
	/**
	* The view size rounded up to whole tiles, plus one extra tile.
	*/
	public int extendedWidth;
	public int extendedHeight;
	/**
	* The active dimension of the map.
	*/
	public int mapPixelWidth;
	public int mapPixelHeight;
	/**
	* The image name, view size, tile width and height, map rows and columns.
	*/
	private String imageName;
	private int viewWidth;
	private int viewHeight;
    public int tileWidth;
    public int tileHeight;
    public int mapCols;
    public int mapRows;	
    /**
     * The tile array.
     */
    public byte[][] tiles;
   public byte[][] cells;
    public int[] items;
    public int[] portals;
    /**
     * Informations of the cell array.
     */
    public int cellSize = 8;
    public int cellCols;
    public int cellRows;    
    /**
     * the number of items in the map.
     */
    public int itemCount = 0;
    public int portalCount = 0;
    /**
     * Variables to store the coords of the arrow-in and arrow-out images.
     */
    public int arrowInX;
    public int arrowInY;
    public int arrowOutX;
    public int arrowOutY;    
    /**
     * Tick is used to control images' framerate, animFrame is used for 
     * animation frames' switch.
     */
    public int frameTick;
    public int animFrame;
    /**
     * Image objects used in the map.
     */
    private Image background;                   //Background image.
    private static Image[] wallImages;          //Wall images.
    private static Image arrowInImage;          //Arrow-in image.
    private static Image arrowOutImage;         //Arrow-out image.
    private static Image[] springImages;        //Spring images.
    private static Image[] iconImages;          //Icon images.
    private static Image lifeImage, healthImage, gotoInImage, extraImage,
    clockwiseImage, anticlockwiseImage, speedUpImage, speedDownImage;   //Special item images
    
    /**
    * Constructor
    */
    public TileMap(int viewX, int viewY, 
    			   int viewW, int viewH, 
    			   String mapName, String imageName,
    			   boolean clampView) {
    	// Process map data...
    	loadMap(mapName);
    	
    	this.clampView = clampView;
    	
		this.viewX = viewX;
		this.viewY = viewY;
		
    	this.animFrame = 0;
		this.frameTick = 0;
		
		// The view size must be set before initialize(), which derives extendedWidth and
		// extendedHeight from it.
		this.viewWidth = viewW;
		this.viewHeight = viewH;
		
		this.imageName = imageName;
		
		// Process the rendering tasks.
		initialize();
    }
    
	/**
	* Get the cell at a coordinate relative to the view, in pixels.
	* Outside the map (or at a coordinate <= 0), -1 is returned.
	*/
	public final int getTile(int x, int y) {
		//Check if exceed the map boundaries.
		if(x <= 0 || y <= 0 || x >= mapPixelWidth || y >= mapPixelHeight)
			return -1;
		// x and y are view-relative, so the view origin is added before dividing. For example, x
		// 20 with viewX 100 and cellSize 8 gives column 15. cells is indexed [column][row].
		return this.cells[(x + this.viewX) / this.cellSize]
		                  [(y + this.viewY) / this.cellSize];
	}
	
	/**
	* Set the cell at a coordinate relative to the view, in pixels.
	*/
	public final void setTile(int x, int y, byte tile) {
		// The position is relative to the view,
		// therefore viewX and viewY need to be added to x and y.
		if(x <= 0 || y <= 0 || x >= mapPixelWidth || y >= mapPixelHeight)
			return;
		// Takes the same view-relative coordinates as getTile. Out-of-range positions are ignored
		// silently.
		this.cells[(x + this.viewX) / this.cellSize]
		                [(y + this.viewY) / this.cellSize] = tile;
	}
	
	private void initialize() {    	
		//Make a assignment.
		this.mapPixelWidth = this.mapCols * this.tileWidth;
		this.mapPixelHeight = this.mapRows * this.tileHeight;

		//Set the map's actual rendering bounds.
		if(this.viewWidth % this.tileWidth == 0)
			this.extendedWidth = (this.viewWidth / this.tileWidth + 1) * this.tileWidth;
		else
			this.extendedWidth = (this.viewWidth / this.tileWidth + 2) * this.tileWidth;
        if(this.viewHeight % this.tileHeight == 0)
        	this.extendedHeight = (this.viewHeight / this.tileHeight + 1) * this.tileHeight;
        else
        	this.extendedHeight = (this.viewHeight / this.tileHeight + 2) * this.tileHeight;
        
    	try {
    		//Instantiate this background image.
    		this.background = 
    			GameCanvas.loadImage(this.getClass(), "/" + this.imageName + ".png");
    		//The shared images are loaded only once.
    		if(TileMap.wallImages == null) {      			
    			TileMap.wallImages = new Image[3];    			
    			TileMap.wallImages[0] = 
    				GameCanvas.loadImage(this.getClass(), "/wall0.png");
    			TileMap.wallImages[1] = 
    				GameCanvas.loadImage(this.getClass(), "/wall1.png");
    			TileMap.wallImages[2] = 
    				GameCanvas.loadImage(this.getClass(), "/wall2.png");
    			
    			TileMap.arrowInImage = GameCanvas.loadImage(this.getClass(), "/arrowIn.png");
    			TileMap.arrowOutImage = GameCanvas.loadImage(this.getClass(), "/arrowOut.png");
    			
    			TileMap.springImages = new Image[4];
    			for(int i = 0; i < TileMap.springImages.length; i++)
    				TileMap.springImages[i] = 
    					GameCanvas.loadImage(this.getClass(), "/spring" + i + ".png");
    			
    			TileMap.iconImages = new Image[27];
    			for(int i = 0; i < TileMap.iconImages.length; i++)
    				TileMap.iconImages[i] = 
    					GameCanvas.loadImage(this.getClass(), "/icon" + i + ".png");
    			
    			//Special item images
    	    	TileMap.lifeImage = GameCanvas.loadImage(this.getClass(), "/life.png");
    	    	TileMap.healthImage = GameCanvas.loadImage(this.getClass(), "/health.png");
    	    	TileMap.gotoInImage = GameCanvas.loadImage(this.getClass(), "/gotoIn.png");
    	    	TileMap.extraImage = GameCanvas.loadImage(this.getClass(), "/extra.png");
    	    	TileMap.clockwiseImage = GameCanvas.loadImage(this.getClass(), "/clockwise.png");
    	    	TileMap.anticlockwiseImage = GameCanvas.loadImage(this.getClass(), "/anticlockwise.png");
    	    	TileMap.speedUpImage = GameCanvas.loadImage(this.getClass(), "/speedUp.png");
    	    	TileMap.speedDownImage = GameCanvas.loadImage(this.getClass(), "/speedDown.png");
    		} 
    	} catch(Exception e) {
    		// Any load failure is only printed. Images not yet loaded stay null.
    		System.out.println(e.toString());
    	}
    }
	
	/**
	* Draw the map at a graphics context g.
	*/
	public final void draw(Graphics g) {
		// Advance the animation frame every second call.
		if(this.frameTick < 1)
			this.frameTick++;
		else {
			this.frameTick = 0;
			// animFrame cycles 0, 1, 2 and advances every second draw, so one full cycle takes six
			// draws. It indexes wallImages, which holds three images.
			if(this.animFrame < 2)
				this.animFrame++;
			else
				this.animFrame = 0;
		}
		
		//Keep the view inside the map's boundaries.
		this.clampViewToMap();
		
		//Sequential order needs to be preserved, springs need to
		//be drawn after walls.
		int x_TileNum, y_TileNum;
		// Example: viewX 100 with 32-pixel tiles starts at tile 3 with offset 4. Every tile is
		// then drawn 4 pixels left of its grid position.
		x_TileNum = this.viewX / this.tileWidth;
		y_TileNum = this.viewY / this.tileHeight;
		
		int x_OffSet, y_OffSet;
		x_OffSet = this.viewX % this.tileWidth;
		y_OffSet = this.viewY % this.tileHeight;
		
		int x_TileRenderingNum, y_TileRenderingNum;
		x_TileRenderingNum = this.extendedWidth / this.tileWidth;
		y_TileRenderingNum = this.extendedHeight / this.tileHeight;
		
		// Buffer of spring cells (x, y, type), drawn after the walls: room for every cell of the
		// 4x4 read per tile below.
		int[] springArray = new int[(x_TileRenderingNum + 1) * (y_TileRenderingNum + 1) * 4 * 4 * 3];
		int springArrayIndex = 0;
		
		g.setColor(255, 0, 0);
		
		int x, y;	//local parameters for drawing springs and walls.
		//Two nested loops render the background and walls tile by tile,
		//and collect the springs.
		for(int i = x_TileNum; i < x_TileNum + x_TileRenderingNum + 1; i++)
			for(int j = y_TileNum; j < y_TileNum + y_TileRenderingNum + 1; j++) {
				x = this.tileWidth * (i - x_TileNum);
				y = this.tileHeight * (j - y_TileNum);

				// Render background.
				g.setClip(x - x_OffSet, y - y_OffSet, this.tileWidth, this.tileHeight);
				g.drawImage(this.background, x - x_OffSet, y - y_OffSet, 0);

				//Skip the cell layer for tiles outside the map.
				if(i >= this.mapCols || j >= this.mapRows || i < 0 || j < 0) continue;

				//Render the middle layer.
				if(this.wallLayerEnabled) {
					for(int ii = 0; ii < 4; ii++){
						for(int jj = 0; jj < 4; jj++) {
							byte cellData;
							// Reads a 4x4 block of cells per tile. This matches one tile only when
							// the tile size is four cells, e.g. 32-pixel tiles with 8-pixel cells.
							cellData = this.cells[i * this.tileWidth / this.cellSize + ii]
							                      [j * this.tileHeight / this.cellSize + jj];

							// Values 1-16 are deferred so they paint over the walls. Values 17-22
							// are walls. Any other value draws nothing.
							if(cellData > 0 && cellData <= 16) {	//This is a spring!
								springArray[springArrayIndex] = x + ii * this.cellSize;
								springArray[springArrayIndex + 1] = y + jj * this.cellSize;
								springArray[springArrayIndex + 2] = cellData;
								springArrayIndex += 3;
							}
							else if(cellData > 16 && cellData < 23){
								this.drawWall(g, x + ii * this.cellSize - x_OffSet,
										y + jj * this.cellSize - y_OffSet, cellData);
							}
						}
					}
				}
			}

		//Render the springs and special items.
		for(int i = 0; i < springArray.length; i += 3) {
			// Unused slots are still zero from allocation. Spring types are 1-16, so zero marks
			// the end of the used entries.
			if(springArray[i + 2] != 0)
				this.drawSpring(g, springArray[i] - x_OffSet, springArray[i + 1] - y_OffSet,
					springArray[i + 2]);
		}

		//Render the top layer (item icons and arrows).
		g.setClip(0, 0, this.viewWidth, this.viewHeight);
		
		//Draw item icons.
		if(this.items != null) {
			for(int i = 0; i < this.items.length; i += 3) {
				//Check if inside the current view.
				if(this.items[i + 2] - 1 < iconImages.length &&
				   this.items[i] + this.iconImages[this.items[i + 2] - 1].getWidth() > this.viewX &&
				   this.items[i] < this.viewX + this.viewWidth &&
				   this.items[i + 1] + this.iconImages[this.items[i + 2] - 1].getHeight() > this.viewY &&
				   this.items[i + 1] < this.viewY + this.viewHeight)
					g.drawImage(this.iconImages[this.items[i + 2] - 1],
							this.items[i] - this.viewX, this.items[i + 1] - this.viewY, 
							0);
			}
		}
		
		//Render the arrow-in image.
		if(this.arrowInX - this.viewX > -40 && this.arrowInX - this.viewX < this.viewWidth + 40 &&
		   this.arrowInY - this.viewY > -40 && this.arrowInY - this.viewY < this.viewHeight + 40)
			g.drawImage(this.arrowInImage, this.arrowInX - this.viewX,
				this.arrowInY - this.viewY, Graphics.VCENTER | Graphics.HCENTER);

		//Render the arrow-out image.
		if(this.arrowOutX - this.viewX > -40 && this.arrowOutX - this.viewX < this.viewWidth + 40 &&
		   this.arrowOutY - this.viewY > -40 && this.arrowOutY - this.viewY < this.viewHeight + 40)
			g.drawImage(this.arrowOutImage, this.arrowOutX - this.viewX,
				this.arrowOutY - this.viewY, Graphics.VCENTER | Graphics.HCENTER);
	}
	
	/**
	* Render springs and special items.
	*/
	private void drawSpring(Graphics g, int x, int y, int springType) {
		// With a 16x16 clip, drawing an image 16 pixels left or up shows its second 16-pixel
		// section. Even types use this shifted frame.
		g.setClip(x, y, 16, 16);
		
		switch(springType) {
		case 1:{	//Spring image 0
			g.drawImage(this.springImages[0], x, y, 0);
			break; }
		case 2:{	//Spring image 0, shifted; resets the cell to 1
			g.drawImage(this.springImages[0], x - 16, y, 0);
			// Writing the odd type back means the shifted frame shows for one draw only. x and y
			// are already view-relative, as setTile expects.
			this.setTile(x, y, (byte) 1);
			break; }
		case 3:{	//Spring image 1
			g.drawImage(this.springImages[1], x, y, 0);
			break; }
		case 4:{	//Spring image 1, shifted; resets the cell to 3
			g.drawImage(this.springImages[1], x - 16, y, 0);
			this.setTile(x, y, (byte) 3);
			break; }
		case 5:{	//Spring image 3
			g.drawImage(this.springImages[3], x, y, 0);
			break; }
		case 6:{	//Spring image 3, shifted; resets the cell to 5
			g.drawImage(this.springImages[3], x, y - 16, 0);
			this.setTile(x, y, (byte) 5);
			break; }
		case 7:{	//Spring image 2
			g.drawImage(this.springImages[2], x, y, 0);
			break; }
		case 8:{	//Spring image 2, shifted; resets the cell to 7
			g.drawImage(this.springImages[2], x, y - 16, 0);
			this.setTile(x, y, (byte) 7);
			break; }
		case 9:{	//Life item
			// The clip is replaced by one centred on the cell and sized to the image. Otherwise
			// the 16x16 clip above would cut the item off.
			g.setClip(x + this.cellSize / 2 - lifeImage.getWidth() / 2,
					  y + this.cellSize / 2 - lifeImage.getHeight() / 2,
					  lifeImage.getWidth(), lifeImage.getHeight());
			g.drawImage(this.lifeImage, x + this.cellSize / 2,
						y + this.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;}
		case 10:{	//Health item
			g.setClip(x + this.cellSize / 2 - healthImage.getWidth() / 2,
					  y + this.cellSize / 2 - healthImage.getHeight() / 2,
					  healthImage.getWidth(), healthImage.getHeight());
			g.drawImage(this.healthImage, x + this.cellSize / 2,
						y + this.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;}
		case 11:{	//Go-in item
			g.setClip(x + this.cellSize / 2 - gotoInImage.getWidth() / 2,
					  y + this.cellSize / 2 - gotoInImage.getHeight() / 2,
					  gotoInImage.getWidth(), gotoInImage.getHeight());
			g.drawImage(this.gotoInImage, x + this.cellSize / 2,
						y + this.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;}
		case 12:{	//Extra item
			g.setClip(x + this.cellSize / 2 - extraImage.getWidth() / 2,
					  y + this.cellSize / 2 - extraImage.getHeight() / 2,
					  extraImage.getWidth(), extraImage.getHeight());
			g.drawImage(this.extraImage, x + this.cellSize / 2,
						y + this.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;}
		case 13:{	//Clockwise item
			g.setClip(x + this.cellSize / 2 - clockwiseImage.getWidth() / 2,
					  y + this.cellSize / 2 - clockwiseImage.getHeight() / 2,
					  clockwiseImage.getWidth(), clockwiseImage.getHeight());
			g.drawImage(this.clockwiseImage, x + this.cellSize / 2,
						y + this.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;}
		case 14:{	//Anticlockwise item
			g.setClip(x + this.cellSize / 2 - anticlockwiseImage.getWidth() / 2,
					  y + this.cellSize / 2 - anticlockwiseImage.getHeight() / 2,
					  anticlockwiseImage.getWidth(), anticlockwiseImage.getHeight());
			g.drawImage(this.anticlockwiseImage, x + this.cellSize / 2,
						y + this.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;}
		case 15:{	//Speed-up item
			g.setClip(x + this.cellSize / 2 - speedUpImage.getWidth() / 2,
					  y + this.cellSize / 2 - speedUpImage.getHeight() / 2,
					  speedUpImage.getWidth(), speedUpImage.getHeight());
			g.drawImage(this.speedUpImage, x + this.cellSize / 2,
						y + this.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;}
		case 16:{	//Speed-down item
			g.setClip(x + this.cellSize / 2 - speedDownImage.getWidth() / 2,
					  y + this.cellSize / 2 - speedDownImage.getHeight() / 2,
					  speedDownImage.getWidth(), speedDownImage.getHeight());
			g.drawImage(this.speedDownImage, x + this.cellSize / 2,
						y + this.cellSize / 2, Graphics.VCENTER | Graphics.HCENTER);
			break;}
		}
		// Restores the full-view clip for whatever draws next.
		g.setClip(0, 0, this.viewWidth, this.viewHeight);
	}
	
	/**
	* Render walls.
	*/
	private void drawWall(Graphics g, int x, int y, int wallType) {
		g.setClip(x, y, this.cellSize, this.cellSize);
		g.drawImage(this.wallImages[this.animFrame],
				x - 8 * (wallType - 17), y, 0);
		g.setClip(0, 0, 0, 0);
	}
	
	private void clampViewToMap() {
		if(!this.clampView) return;
		
		// Keeps the view's right edge inside the map. For example, a 640-pixel map with a
		// 176-pixel view caps viewX at 463. The negative checks run last, so a map narrower than
		// the view pins the view to 0.
		if(this.viewX >= this.mapPixelWidth - this.viewWidth)
			this.viewX = this.mapPixelWidth - this.viewWidth - 1;
		if(this.viewY >= this.mapPixelHeight - this.viewHeight)
			this.viewY = this.mapPixelHeight - this.viewHeight - 1;
		if(this.viewX < 0) this.viewX = 0;
    	if(this.viewY < 0) this.viewY = 0;
	}
	
	public final void loadMap(String file) {
    	try {
    		// Layout: "WZM", a flag byte, a tile-size byte, 16-bit columns and rows, a cell-size
    		// byte, 16-bit item and portal counts, then tiles column by column, cells, items and
    		// portals.
    		DataInputStream stream = new DataInputStream(this.getClass().getResourceAsStream("/" + file + ".map"));
    		byte[] headingBuffer = new byte[3];
    		stream.read(headingBuffer);
    		String header = "" + (char) headingBuffer[0] + (char) headingBuffer[1] + 
    			(char) headingBuffer[2];
    		
    		// On a wrong header the method returns with tiles, cells and sizes left at their
    		// defaults.
    		if(!header.equals("WZM")) {
    			System.out.println("Read file error!");
    			System.out.println("This is no a map file!");
    			stream.close();
    			return;
    		}
    		
    		boolean cellFlags = false;
    		boolean itemFlags = false;
    		boolean portalFlags = false;
    		
    		int infoHeader = stream.read();
    		if((infoHeader & 1) > 0)
    			cellFlags = true;
    		if((infoHeader & 2) > 0)
    			itemFlags = true;
    		if((infoHeader & 4) > 0)
    			portalFlags = true;
    		
    		byte[] widthBuffer = new byte[1];	//The Infomation about tiles.
    		stream.read(widthBuffer);
    		// Tiles are square, so one byte sets both sides. As a Java byte, values above 127 read
    		// as negative.
    		this.tileWidth = widthBuffer[0];
    		this.tileHeight = widthBuffer[0];
    		
    		// read() returns 0-255, so these are big-endian 16-bit values. For example, bytes 1
    		// and 44 give 1*256+44 = 300.
    		this.mapCols = stream.read() * 256 + stream.read();
    		this.mapRows = stream.read() * 256 + stream.read();
    		this.cellSize = stream.read();
    		this.itemCount = stream.read() * 256 + stream.read();
    		this.portalCount = stream.read() * 256 + stream.read();
    		
    		this.mapPixelWidth = this.mapCols * this.tileWidth;
    		this.mapPixelHeight = this.mapRows * this.tileHeight;
    		    		
    		/** The tiles layer.*/
    		tiles = new byte[this.mapCols][this.mapRows];
    		byte[] tileColumn = new byte[this.mapRows];    		
    		for(int i = 0; i < this.mapCols; i++) {
    			stream.read(tileColumn);
    			for(int j = 0; j < this.mapRows; j++)
        			tiles[i][j] = tileColumn[j];
    		}
    		
    		/** The middle layer. */
    		if(cellFlags) {
    			// The extra cell column and row give, for a 640-pixel map with 8-pixel cells,
    			// indexes 0 through 80.
    			this.cellCols = this.mapPixelWidth / this.cellSize + 1;
        		this.cellRows = this.mapPixelHeight / this.cellSize + 1;
    			this.cells = new byte[this.cellCols][this.cellRows];
    			byte[] cellColumn = new byte[this.cellRows];    		
        		for(int i = 0; i < this.cellCols; i++) {
        			stream.read(cellColumn);
        			for(int j = 0; j < this.cellRows; j++)
            			cells[i][j] = cellColumn[j];
        		}
    		}
    		else
    			this.wallLayerEnabled = false;
    		
    		/** The items data. */
    		if(itemFlags) {
    			// Three ints per item: x, y and icon number.
    			this.items = new int[this.itemCount * 3];
        		for(int i = 0; i < this.itemCount; i++) {
        			byte xCoordByte_High = (byte) stream.read();
    				byte xCoordByte_Low = (byte) stream.read();
    				items[3 * i] = xCoordByte_Low + xCoordByte_High * 128;
    				//3 * i + 1: y coordinate.
    				byte yCoordByte_High = (byte) stream.read();
    				byte yCoordByte_Low = (byte) stream.read();
    				items[3 * i + 1] = yCoordByte_Low + yCoordByte_High * 128;
    				//3 * i + 2: item index.
    				items[3 * i + 2] = stream.read();
        		}
    		}
    		
    		/** The portal data. */
    		if(portalFlags) {
    			this.portals = new int[this.portalCount * 3];
        		for(int i = 0; i < this.portalCount; i++) {
        			byte xCoordByte_High = (byte) stream.read();
    				byte xCoordByte_Low = (byte) stream.read();
    				portals[3 * i] = xCoordByte_Low + xCoordByte_High * 128;
    				//3 * i + 1: y coordinate.
    				byte yCoordByte_High = (byte) stream.read();
    				byte yCoordByte_Low = (byte) stream.read();
    				portals[3 * i + 1] = yCoordByte_Low + yCoordByte_High * 128;
    				//3 * i + 2: portal index.
    				portals[3 * i + 2] = stream.read();
        		}
    		}
    		
    		stream.close();
    	} catch (Exception e) {
    		System.err.print(e);
    	}
    }
}
