import javax.microedition.lcdui.Graphics;

/**
 * A part of the question screen that is cleared before it is drawn again.
 */
final class Region {

	 int x;
	 int y;
	 /**
	  * Width of the part in pixels.
	  */
	 int width;
	 /**
	  * Height of the part in pixels.
	  */
	 int height;

	 void setBounds(int x, int y, int width, int height) {
		 this.x = x;
		 this.y = y;
		 this.width = width;
		 this.height = height;
	 }

	 /**
	  * Clears the part and leaves the clip on it, so that a following drawFrame with drawNice
	  * draws only inside it.
	  */
	 void paint(Graphics g) {
		 g.setClip(x, y, width, height);
		 g.setColor(0);
		 g.fillRect(x, y, width, height);
	 }
}
