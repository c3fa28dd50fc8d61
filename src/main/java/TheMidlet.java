import javax.microedition.midlet.MIDlet;

/**
 * Application entry point and canvas lifecycle bridge for the game.
 */
public class TheMidlet extends MIDlet {

		 /**
		  * Shared game canvas instance.
		  */
		 QuizCanvas game = new QuizCanvas(this);
		 /**
		  * Starts the gameplay canvas.
		  */
		 public void startApp() {
		    // startApp runs again after every resume from pause, so initLayout must cope with
		    // being called more than once.
		    game.initLayout();
		 }

		 /**
		  * Saves state before pausing the game.
		  */
		 public void pauseApp() {
		    // Each check covers a field that may not exist yet or anymore; after destroyApp clears
		    // game, a later pause does nothing.
		    if (game!=null && game.gameRecord!=null && game.soundManager!=null) {
		        game.gameRecord.saveRecords();
		        if (game.gameRecord.soundOn==1) {
		            game.soundManager.stopPlayback();
		        }
		        game.pauseQuestionTimer();
		    }
		 }

		 /**
		  * Cleans up canvas resources when the application is destroyed.
		  *
		  * @param unconditional whether the container requested destruction unconditionally
		  */
		 public void destroyApp(boolean unconditional) {
		     if (game!=null) {
		         if (game.gameRecord!=null) {
		             System.out.println("----------------------------Wrighting Record");
		              game.gameRecord.saveRecords();
		         }
		         if (game.soundManager!=null) {
		             game.soundManager.stopPlayback();
		         }
		     }
		     // Clearing the reference is what makes pauseApp skip all work after destruction.
		     game = null;
		 }

		 /**
		  * Requests application shutdown.
		  */
		 public void exitApp() {
		    destroyApp(false);
	        notifyDestroyed();
		 }
}
