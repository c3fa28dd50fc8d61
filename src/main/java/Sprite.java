/*
 * Draws single frames cut from one sheet image, placed by a binary frame table. The constructor
 * loads both. drawFrame clips to the chosen frame, draws the whole sheet shifted under that clip,
 * then restores a full-canvas clip.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/** A sprite with several frames.
*/
class Sprite 
{
	public short width;
	public short height;

	int canvasWidth, canvasHeight;
	short frameCount;
	short offsetX[], offsetY[];
	short originX[], originY[];
	short frameWidths[], frameHeights[];

	public int getFrameHeight(int i)
	{
		return frameHeights[i];
	}
	public int getFrameWidth(int i)
	{
		return frameWidths[i];
	}

	Image image;

	/**
	 * The height comes before the width. Each table value is two bytes, low byte first, so 0x20
	 * 0x01 reads as 288. A header of count, width and height is followed by six values per frame.
	 * Any exception is caught and logged, and fields not yet read keep their defaults.
	 */
	Sprite(String imagePath, String filePath, int h, int w)
	{

	canvasWidth=w;
	canvasHeight=h;
		image = GameScreen.loadImage(imagePath);

		try {
			InputStream is = getClass().getResourceAsStream(filePath);
			frameCount = (short)(is.read() + 256 * is.read());
			width = (short)(is.read() + 256 * is.read());
			height = (short)(is.read() + 256 * is.read());
			offsetX = new short[frameCount];
			offsetY = new short[frameCount];
			originX = new short[frameCount];
			originY = new short[frameCount];
			frameWidths = new short[frameCount];
			frameHeights = new short[frameCount];
			int j;
			for (j=0; j<frameCount; j++) {
				offsetX[j] = (short)(is.read() + 256 * is.read());
				offsetY[j] = (short)(is.read() + 256 * is.read());
				originX[j] = (short)(is.read() + 256 * is.read());
				originY[j] = (short)(is.read() + 256 * is.read());
				frameWidths[j] = (short)(is.read() + 256 * is.read());
				frameHeights[j] = (short)(is.read() + 256 * is.read());
			}
			is.close();
		} catch (Exception e) {
			System.out.println("Execption in TheSprite");
		}
	}
	/** frame is a 0-based frame number **/
	/** @param drawNice intersect with the current clip instead of replacing it. **/
	void drawFrame(Graphics g, int x, int y, int frame, boolean centered,
		boolean drawNice, int anchor)
	{
		// Clip to the frame's rectangle.
		x += offsetX[frame];
		y += offsetY[frame];
		// With centered set, x,y mark the bottom middle of the sprite's overall width and height.
		if ((centered))
		{
		x -= (width)/2;
			y -= (height);
		}
		if(drawNice)
		g.clipRect(x, y,
			frameWidths[frame], frameHeights[frame]);
		else
		g.setClip(x , y,
				frameWidths[frame], frameHeights[frame]);
		// Shift the image so the frame's origin lands at the clip position.
		x -= originX[frame];
		// With offsetX 2, originX 40 and x 10, the clip starts at 12 and the sheet is drawn at
		// -28, so sheet column 40 lands at 12.
		y -= originY[frame];
	g.drawImage(image, x, y,anchor);

// Resets to the canvas size from the constructor, which replaces any clip the caller had set.
g.setClip(0,0,canvasWidth, canvasHeight);
	}
}
